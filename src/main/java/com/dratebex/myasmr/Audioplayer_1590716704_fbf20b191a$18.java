package com.dratebex.myasmr;

final class Audioplayer_1590716704_fbf20b191a$18 implements Runnable
{
  final Audioplayer_1590716704_fbf20b191a this$0;
  final AudioItem item;

  Audioplayer_1590716704_fbf20b191a$18(Audioplayer_1590716704_fbf20b191a paramAudioplayer_1590716704_fbf20b191a, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1590716704_fbf20b191a;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    // Shows dialog 2 with only title and description from the item.
    this.this$0.removeDialog(3);
    this.this$0.endTrackInfoRequest();
    this.this$0.refreshControls();
    this.this$0.infoTitle = this.item.title;
    // The other fields are cleared so nothing from a previous track remains; every field is set
    // before trackInfoReady and showDialog(2).
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoGenre = "";
    this.this$0.infoComment = "";
    this.this$0.infoDescription = this.item.description;
    this.this$0.showTrackInfo();
    this.this$0.trackInfoReady = true;
    this.this$0.showDialog(2);
  }
}
