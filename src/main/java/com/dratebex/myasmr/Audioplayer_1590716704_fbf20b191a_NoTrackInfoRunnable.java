/*
 * Fallback when info is unavailable. It ends the request and refreshes the controls before
 * anything else, then shows the item's own text with blank metadata.
 */
package com.dratebex.myasmr;

final class Audioplayer_1590716704_fbf20b191a_NoTrackInfoRunnable implements Runnable
{
  final Audioplayer_1590716704_fbf20b191a activity;
  final AudioItem item;

  Audioplayer_1590716704_fbf20b191a_NoTrackInfoRunnable(Audioplayer_1590716704_fbf20b191a activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    // Shows dialog 2 with only title and description from the item.
    this.activity.removeDialog(3);
    this.activity.endTrackInfoRequest();
    // Refreshes before the fields change, unlike the info listener, which refreshes after setting
    // trackInfoReady.
    this.activity.refreshControls();
    this.activity.infoTitle = this.item.title;
    // The other fields are cleared so nothing from a previous track remains; every field is set
    // before trackInfoReady and showDialog(2).
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    // Description and title are the only values taken from the item.
    this.activity.infoDescription = this.item.description;
    this.activity.showTrackInfo();
    this.activity.trackInfoReady = true;
    this.activity.showDialog(2);
  }
}
