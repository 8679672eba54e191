/*
 * Load callback bound to one AudioItem. A successful load goes to playTrack with that item, and a
 * qualifying error message is kept on the activity for keptLoadError to return.
 */
package com.dratebex.myasmr;

final class Audioplayer_1590715257_5e42df724b_ItemLoaderListener
  implements ItemLoader.ItemLoaderListener
{
  final Audioplayer_1590715257_5e42df724b activity;
  final AudioItem item;

  Audioplayer_1590715257_5e42df724b_ItemLoaderListener(Audioplayer_1590715257_5e42df724b activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onLoaded(AudioTrack result)
  {
    // The item captured at construction is the one paired with the loaded track.
    activity.playTrack(item, result);
  }

  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 record the message. Other codes are ignored, and a later message
    // replaces an earlier one.
    if ((code == ItemLoader.ERROR_TRACK_TYPE) || (code == ItemLoader.ERROR_ADDRESS))
    {
      activity.lastFetchError = message;
      return;
    }
  }
}
