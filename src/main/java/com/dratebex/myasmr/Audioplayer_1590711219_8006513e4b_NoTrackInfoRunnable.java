/*
 * Used when no track info can be fetched for an item: it ends the request and refreshes the
 * controls. It then fills the screen's six trackInfo fields from the item's title and path, leaves
 * the rest blank, and opens dialog 2. It shares those fields and trackInfoShown with the screen's
 * TrackInfoListener.
 */
package com.dratebex.myasmr;

/**
 * Removes the progress dialog and shows the track information dialog
 * without track details.
 */
final class Audioplayer_1590711219_8006513e4b_NoTrackInfoRunnable implements Runnable {
  final Audioplayer_1590711219_8006513e4b activity;
  final AudioItem item;

  Audioplayer_1590711219_8006513e4b_NoTrackInfoRunnable(Audioplayer_1590711219_8006513e4b activity, AudioItem item)
  {
    super();
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    activity.endTrackInfoRequest();
    activity.refreshControls();
    // This sets the same field values as the TrackInfoListener with null track info, but
    // refreshControls runs before the fields are set.
    activity.trackInfoTitle = item.title;
    activity.trackInfoDuration = "";
    activity.trackInfoFormat = "";
    activity.trackInfoSize = "";
    activity.trackInfoNotes = "";
    // Location is the item's path, where the base activity's runnable uses the item's description.
    activity.trackInfoLocation = item.path;
    activity.showTrackInfo();
    activity.trackInfoShown = true;
    activity.showDialog(2);
  }
}
