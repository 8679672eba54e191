package com.dratebex.myasmr;

final class Audioplayer_1590714311_f5cb6bf5dd$17
  implements TrackInfoListener
{
  final Audioplayer_1590714311_f5cb6bf5dd this$0;
  final AudioItem val$a;

  Audioplayer_1590714311_f5cb6bf5dd$17(Audioplayer_1590714311_f5cb6bf5dd activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$a = item;
  }

  /**
   * Fills the info fields for this item and then shows dialog 2 in place of dialog 3.
   */
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.this$0.removeDialog(3);
    this.this$0.endTrackInfoRequest();
    this.this$0.infoTitle = this.val$a.title;
    // A null trackInfo leaves album, artist and genre empty instead of null.
    if (trackInfo != null)
    {
      this.this$0.infoAlbum = trackInfo.album;
      this.this$0.infoArtist = trackInfo.artist;
      this.this$0.infoGenre = trackInfo.genre;
    }
    else
    {
      this.this$0.infoAlbum = "";
      this.this$0.infoArtist = "";
      this.this$0.infoGenre = "";
    }
    // The comment is always cleared; trackInfo does not supply it.
    this.this$0.infoComment = "";
    this.this$0.infoPath = this.val$a.path;
    this.this$0.showTrackInfo();
    // Set before showDialog(2), whose creation callbacks run synchronously, so they see this flag
    // already true.
    this.this$0.trackInfoReady = true;
    this.this$0.refreshControls();
    this.this$0.showDialog(2);
  }
}
