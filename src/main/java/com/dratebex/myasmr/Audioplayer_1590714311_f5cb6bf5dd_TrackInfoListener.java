/*
 * Receives the track info for one item and publishes it on the screen: title and path come from
 * the item, and album, artist and genre from the TrackInfo. It then renders them through
 * showTrackInfo, marks trackInfoReady, refreshes the controls and opens dialog 2.
 */
package com.dratebex.myasmr;

final class Audioplayer_1590714311_f5cb6bf5dd_TrackInfoListener
  implements TrackInfoListener
{
  final Audioplayer_1590714311_f5cb6bf5dd activity;
  final AudioItem item;

  Audioplayer_1590714311_f5cb6bf5dd_TrackInfoListener(Audioplayer_1590714311_f5cb6bf5dd activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  /**
   * Fills the info fields for this item and then shows dialog 2 in place of dialog 3.
   */
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(3);
    // The request is ended before any field changes, so even a null TrackInfo completes it.
    this.activity.endTrackInfoRequest();
    this.activity.infoTitle = this.item.title;
    // A null trackInfo leaves album, artist and genre empty instead of null.
    if (trackInfo != null)
    {
      this.activity.infoAlbum = trackInfo.album;
      this.activity.infoArtist = trackInfo.artist;
      this.activity.infoGenre = trackInfo.genre;
    }
    else
    {
      this.activity.infoAlbum = "";
      this.activity.infoArtist = "";
      this.activity.infoGenre = "";
    }
    // The comment is always cleared; trackInfo does not supply it.
    this.activity.infoComment = "";
    this.activity.infoPath = this.item.path;
    this.activity.showTrackInfo();
    // Set before showDialog(2), whose creation callbacks run synchronously, so they see this flag
    // already true.
    this.activity.trackInfoReady = true;
    this.activity.refreshControls();
    this.activity.showDialog(2);
  }
}
