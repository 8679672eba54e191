/*
 * Callback that receives the TrackInfo for one AudioItem and copies it into the activity's track
 * fields, then shows them and opens dialog 2. Title and path always come from the item, and
 * artist, album and comment come from the TrackInfo when it is present. Details is always emptied.
 * The track-info request is ended before any field is written, and controls are refreshed only
 * after trackInfoReady is set.
 */
package com.dratebex.myasmr;

final class Audioplayer_1590715257_5e42df724b_TrackInfoListener
  implements TrackInfoListener
{
  final Audioplayer_1590715257_5e42df724b activity;
  final AudioItem item;

  Audioplayer_1590715257_5e42df724b_TrackInfoListener(Audioplayer_1590715257_5e42df724b activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  /**
   * Dialog 3 is removed before the track fields are filled and dialog 2 is shown.
   */
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    activity.removeDialog(3);
    activity.endTrackInfoRequest();
    activity.trackTitle = item.title;
    // Without track info, artist, album and comment become empty so values from a previous track
    // never show.
    if (trackInfo != null)
    {
      activity.trackArtist = trackInfo.artist;
      activity.trackAlbum = trackInfo.album;
      activity.trackComment = trackInfo.comment;
    }
    else
    {
      activity.trackArtist = "";
      activity.trackAlbum = "";
      activity.trackComment = "";
    }
    activity.trackDetails = "";
    activity.trackPath = item.path;
    activity.showTrackInfo();
    // Set only after all track fields are filled, and before dialog 2 opens.
    activity.trackInfoReady = true;
    activity.refreshControls();
    activity.showDialog(2);
  }
}
