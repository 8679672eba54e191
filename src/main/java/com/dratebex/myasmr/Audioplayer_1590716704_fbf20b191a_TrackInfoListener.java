/*
 * Copies fetched artist, album and genre into the activity and opens dialog 2. The title and the
 * description always come from the bound item.
 */
package com.dratebex.myasmr;

final class Audioplayer_1590716704_fbf20b191a_TrackInfoListener implements TrackInfoListener
{
  final Audioplayer_1590716704_fbf20b191a activity;
  final AudioItem item;

  Audioplayer_1590716704_fbf20b191a_TrackInfoListener(Audioplayer_1590716704_fbf20b191a activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Swaps dialog 3 for dialog 2 once track info arrives.
    this.activity.removeDialog(3);
    // The request is ended before any field is written.
    this.activity.endTrackInfoRequest();
    this.activity.infoTitle = this.item.title;
    if (trackInfo != null)
    {
      this.activity.infoArtist = trackInfo.artist;
      this.activity.infoAlbum = trackInfo.album;
      this.activity.infoGenre = trackInfo.genre;
    }
    else
    {
      // Null info clears artist, album and genre so values from an earlier track do not show.
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoGenre = "";
    }
    // The comment is blank on both branches.
    this.activity.infoComment = "";
    this.activity.infoDescription = this.item.description;
    this.activity.showTrackInfo();
    // All info fields are set before trackInfoReady and showDialog(2), so the dialog finds them
    // filled in.
    this.activity.trackInfoReady = true;
    // Runs after the flag, the reverse of the no-info runnable.
    this.activity.refreshControls();
    this.activity.showDialog(2);
  }
}
