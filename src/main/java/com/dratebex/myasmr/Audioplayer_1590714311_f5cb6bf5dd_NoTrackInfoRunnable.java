/*
 * Fallback for an item with no track info: it closes dialog 3, ends the request and refreshes the
 * controls. It then fills the screen's info fields from the item's title and path, blanks the
 * rest, renders them and opens dialog 2. It writes the same fields and trackInfoReady flag as this
 * screen's TrackInfoListener.
 */
package com.dratebex.myasmr;

final class Audioplayer_1590714311_f5cb6bf5dd_NoTrackInfoRunnable
  implements Runnable
{
  final Audioplayer_1590714311_f5cb6bf5dd activity;
  final AudioItem item;

  Audioplayer_1590714311_f5cb6bf5dd_NoTrackInfoRunnable(Audioplayer_1590714311_f5cb6bf5dd activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  /**
   * Fallback that shows the info dialog with only the title and path filled in.
   */
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.endTrackInfoRequest();
    // Unlike the listener, refreshControls runs here before the fields are filled.
    this.activity.refreshControls();
    this.activity.infoTitle = this.item.title;
    // Fields are cleared so no values from an earlier item remain.
    this.activity.infoAlbum = "";
    this.activity.infoArtist = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoPath = this.item.path;
    this.activity.showTrackInfo();
    this.activity.trackInfoReady = true;
    this.activity.showDialog(2);
  }
}
