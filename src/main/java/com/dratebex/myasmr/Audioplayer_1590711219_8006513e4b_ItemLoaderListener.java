/*
 * Ties one screen and one item together for a track load. A loaded track starts playback of that
 * item. A failure with a kept code is recorded in the screen's lastErrorMessage, which
 * keptLoadError returns.
 */
package com.dratebex.myasmr;

/**
 * Receives the result of loading the track of an item.
 */
final class Audioplayer_1590711219_8006513e4b_ItemLoaderListener implements ItemLoader.ItemLoaderListener {
  final Audioplayer_1590711219_8006513e4b activity;

  final AudioItem item;

  Audioplayer_1590711219_8006513e4b_ItemLoaderListener(Audioplayer_1590711219_8006513e4b activity, AudioItem item)
  {
    super();
    this.activity = activity;
    this.item = item;
  }

  /**
   * Passes the loaded track of the item on to the activity.
   * @param track the loaded track.
   */
  @Override
  public final void onLoaded(AudioTrack track) {
    // The item is the one given at construction, so each result goes with the item that started
    // the load.
    activity.playTrack(item, track);
  }

  /**
   * Keeps the error message for the error codes -3 and -1.
   * @param errMsg description of the error.
   * @param errCode the error code.
   */
  @Override
  public final void onError(String errMsg, int errCode) {
    // All other codes are ignored. A later error with one of these codes overwrites the earlier
    // message.
    if (errCode == ItemLoader.ERROR_TRACK_TYPE || errCode == ItemLoader.ERROR_ADDRESS) {
      // Nothing here clears the field, so after a load fails with another code it can still hold
      // an earlier item's message.
      activity.lastErrorMessage = errMsg;
    }
  }
}
