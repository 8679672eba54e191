package com.dratebex.myasmr;

final class Audioplayer_1590714311_f5cb6bf5dd$18
  implements Runnable
{
  final Audioplayer_1590714311_f5cb6bf5dd this$0;
  final AudioItem val$a;

  Audioplayer_1590714311_f5cb6bf5dd$18(Audioplayer_1590714311_f5cb6bf5dd activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$a = item;
  }

  /**
   * Fallback that shows the info dialog with only the title and path filled in.
   */
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    this.this$0.endTrackInfoRequest();
    // Unlike the listener, refreshControls runs here before the fields are filled.
    this.this$0.refreshControls();
    this.this$0.infoTitle = this.val$a.title;
    // Fields are cleared so no values from an earlier item remain.
    this.this$0.infoAlbum = "";
    this.this$0.infoArtist = "";
    this.this$0.infoGenre = "";
    this.this$0.infoComment = "";
    this.this$0.infoPath = this.val$a.path;
    this.this$0.showTrackInfo();
    this.this$0.trackInfoReady = true;
    this.this$0.showDialog(2);
  }
}
