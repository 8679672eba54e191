package com.dratebex.myasmr;

final class Audioplayer_1590715257_5e42df724b$18
  implements Runnable
{
  final Audioplayer_1590715257_5e42df724b this$0;
  final AudioItem val$item;

  Audioplayer_1590715257_5e42df724b$18(Audioplayer_1590715257_5e42df724b activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }

  /**
   * Dialog 2 gets only the item's title and path. The other fields are emptied so earlier values
   * don't remain.
   */
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    this$0.endTrackInfoRequest();
    this$0.refreshControls();
    this$0.trackTitle = val$item.title;
    this$0.trackArtist = "";
    this$0.trackAlbum = "";
    this$0.trackComment = "";
    this$0.trackDetails = "";
    this$0.trackPath = val$item.path;
    this$0.showTrackInfo();
    // Set after the fields are filled and before dialog 2 opens.
    this$0.trackInfoReady = true;
    this$0.showDialog(2);
  }
}
