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
    Audioplayer_1590714311_f5cb6bf5dd.access$5300(this.this$0);
    // Unlike the listener, access$5500 runs here before the fields are filled.
    Audioplayer_1590714311_f5cb6bf5dd.access$5500(this.this$0);
    this.this$0.infoTitle = this.val$a.title;
    // Fields are cleared so no values from an earlier item remain.
    this.this$0.infoAlbum = "";
    this.this$0.infoArtist = "";
    this.this$0.infoGenre = "";
    this.this$0.infoComment = "";
    this.this$0.infoPath = this.val$a.path;
    Audioplayer_1590714311_f5cb6bf5dd.access$5100(this.this$0);
    this.this$0.trackInfoReady = true;
    this.this$0.showDialog(2);
  }
}
