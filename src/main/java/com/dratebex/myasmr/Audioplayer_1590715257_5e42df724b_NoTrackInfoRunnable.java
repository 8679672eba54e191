/*
 * Runnable for the case with no track info. It closes dialog 3, calls endTrackInfoRequest and
 * refreshControls, fills the activity's track fields from the item alone, shows them and opens
 * dialog 2.
 */
package com.dratebex.myasmr;

final class Audioplayer_1590715257_5e42df724b_NoTrackInfoRunnable
  implements Runnable
{
  final Audioplayer_1590715257_5e42df724b activity;
  final AudioItem item;

  Audioplayer_1590715257_5e42df724b_NoTrackInfoRunnable(Audioplayer_1590715257_5e42df724b activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  /**
   * Dialog 2 gets only the item's title and path. The other fields are emptied so earlier values
   * don't remain.
   */
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    activity.endTrackInfoRequest();
    // Called before the fields change, whereas the listener calls refreshControls after setting
    // trackInfoReady.
    activity.refreshControls();
    activity.trackTitle = item.title;
    activity.trackArtist = "";
    activity.trackAlbum = "";
    activity.trackComment = "";
    activity.trackDetails = "";
    activity.trackPath = item.path;
    activity.showTrackInfo();
    // Set after the fields are filled and before dialog 2 opens.
    activity.trackInfoReady = true;
    activity.showDialog(2);
  }
}
