/*
 * Callback bound to one item: it copies duration, format and size from the TrackInfo, and the
 * title and path from the item, into the screen's trackInfo fields. It then renders them through
 * showTrackInfo and opens dialog 2. With a null TrackInfo the fields end up with the same values
 * the no-info runnable writes.
 */
package com.dratebex.myasmr;

/**
 * Removes the progress dialog and shows the track information dialog
 * once the track information is available.
 */
final class Audioplayer_1590711219_8006513e4b_TrackInfoListener  implements TrackInfoListener {
  final Audioplayer_1590711219_8006513e4b activity;
  final AudioItem item;

  Audioplayer_1590711219_8006513e4b_TrackInfoListener(Audioplayer_1590711219_8006513e4b activity, AudioItem item)
  {
    super();
    this.activity = activity;
    this.item = item;
  }

  /**
   * Fills in the track information and shows it.
   * @param trackInfo the track information, or null if there is none. 
   */
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    activity.removeDialog(3);
    // The request is ended before any field is written, and refreshControls runs only after
    // trackInfoShown is set, the reverse of the no-info runnable's order.
    activity.endTrackInfoRequest();
    activity.trackInfoTitle = item.title;
    if (trackInfo != null) {
      activity.trackInfoDuration = trackInfo.duration;
      activity.trackInfoFormat = trackInfo.format;
      activity.trackInfoSize = trackInfo.size;
    } else {
      // Without track info, the fields are cleared rather than keeping values from a previously
      // shown item.
      activity.trackInfoDuration = "";
      activity.trackInfoFormat = "";
      activity.trackInfoSize = "";
    }
    activity.trackInfoNotes = "";
    activity.trackInfoLocation = item.path;
    activity.showTrackInfo();
    // trackInfoShown is set before the dialog is shown. The notes are always empty on this path.
    activity.trackInfoShown = true;
    activity.refreshControls();
    activity.showDialog(2);
  }
}
