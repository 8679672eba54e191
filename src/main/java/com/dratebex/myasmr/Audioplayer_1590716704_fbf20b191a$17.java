package com.dratebex.myasmr;

final class Audioplayer_1590716704_fbf20b191a$17 implements TrackInfoListener
{
  final Audioplayer_1590716704_fbf20b191a this$0;
  final AudioItem item;

  Audioplayer_1590716704_fbf20b191a$17(Audioplayer_1590716704_fbf20b191a paramAudioplayer_1590716704_fbf20b191a, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1590716704_fbf20b191a;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    // Swaps dialog 3 for dialog 2 once track info arrives.
    this.this$0.removeDialog(3);
    this.this$0.endTrackInfoRequest();
    this.this$0.infoTitle = this.item.title;
    if (paramTrackInfo != null)
    {
      this.this$0.infoArtist = paramTrackInfo.artist;
      this.this$0.infoAlbum = paramTrackInfo.album;
      this.this$0.infoGenre = paramTrackInfo.genre;
    }
    else
    {
      // Null info clears artist, album and genre so values from an earlier track do not show.
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoGenre = "";
    }
    this.this$0.infoComment = "";
    this.this$0.infoDescription = this.item.description;
    this.this$0.showTrackInfo();
    // All info fields are set before trackInfoReady and showDialog(2), so the dialog finds them
    // filled in.
    this.this$0.trackInfoReady = true;
    this.this$0.refreshControls();
    this.this$0.showDialog(2);
  }
}
