/*
 * Routes the outcome of loading one item's track back to its screen: playTrack gets the track with
 * the item, and a failure may be stored in the screen's loadErrorMessage for keptLoadError to
 * return.
 */
package com.dratebex.myasmr;

/**
 * Listener bound to a single item; it passes each loaded track, together with that item, back to
 * the activity.
 */
final class Audioplayer_1590714311_f5cb6bf5dd_ItemLoaderListener
  implements ItemLoader.ItemLoaderListener
{
  final Audioplayer_1590714311_f5cb6bf5dd activity;
  final AudioItem item;

  Audioplayer_1590714311_f5cb6bf5dd_ItemLoaderListener(Audioplayer_1590714311_f5cb6bf5dd activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onLoaded(AudioTrack track)
  {
    this.activity.playTrack(this.item, track);
  }

  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 store the message; other codes are ignored.
    if ((code == ItemLoader.ERROR_TRACK_TYPE) || (code == ItemLoader.ERROR_ADDRESS))
      this.activity.loadErrorMessage = message;
  }
}
