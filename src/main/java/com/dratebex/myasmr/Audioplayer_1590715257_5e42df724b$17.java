package com.dratebex.myasmr;

final class Audioplayer_1590715257_5e42df724b$17
  implements TrackInfoListener
{
  final Audioplayer_1590715257_5e42df724b this$0;
  final AudioItem val$item;

  Audioplayer_1590715257_5e42df724b$17(Audioplayer_1590715257_5e42df724b activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }

  /**
   * Dialog 3 is removed before the track fields are filled and dialog 2 is shown.
   */
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this$0.removeDialog(3);
    this$0.endTrackInfoRequest();
    this$0.trackTitle = val$item.title;
    // Without track info, artist, album and comment become empty so values from a previous track
    // never show.
    if (trackInfo != null)
    {
      this$0.trackArtist = trackInfo.artist;
      this$0.trackAlbum = trackInfo.album;
      this$0.trackComment = trackInfo.comment;
    }
    else
    {
      this$0.trackArtist = "";
      this$0.trackAlbum = "";
      this$0.trackComment = "";
    }
    this$0.trackDetails = "";
    this$0.trackPath = val$item.path;
    this$0.showTrackInfo();
    // Set only after all track fields are filled, and before dialog 2 opens.
    this$0.trackInfoReady = true;
    this$0.refreshControls();
    this$0.showDialog(2);
  }
}
