/*
 * Bound to one item: a loaded track is played with that item, and an error message is kept only
 * for the two listed codes.
 */
package com.dratebex.myasmr;

final class Audioplayer_1590716704_fbf20b191a_ItemLoaderListener implements ItemLoader.ItemLoaderListener
{
  final Audioplayer_1590716704_fbf20b191a outer;
  final AudioItem item;

  Audioplayer_1590716704_fbf20b191a_ItemLoaderListener(Audioplayer_1590716704_fbf20b191a outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onLoaded(AudioTrack track)
  {
    // The stored item, not the activity's current one, goes to playTrack.
    this.outer.playTrack(this.item, track);
  }

  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 keep their message in loadErrorMessage; any other error code is
    // dropped.
    if ((code == ItemLoader.ERROR_TRACK_TYPE) || (code == ItemLoader.ERROR_ADDRESS))
      this.outer.loadErrorMessage = message;
  }
}
