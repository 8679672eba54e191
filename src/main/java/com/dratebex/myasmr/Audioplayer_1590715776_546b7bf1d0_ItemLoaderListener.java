/*
 * Loader callback that sends a loaded track through the activity's playLoadedTrack wrapper, which
 * calls playTrack. It keeps a qualifying error message in lastError for keptLoadError, and a later
 * message replaces an earlier one. Both fields are final, so one listener always serves the same
 * activity and item.
 */
package com.dratebex.myasmr;

/**
 * Load listener bound to one item, so a loaded track is played against the item it was requested
 * for.
 */
final class Audioplayer_1590715776_546b7bf1d0_ItemLoaderListener
    implements ItemLoader.ItemLoaderListener
{

    final Audioplayer_1590715776_546b7bf1d0 audioplayer;
    final AudioItem item;

    @Override
    public final void onLoaded(AudioTrack audiotrack)
    {
        audioplayer.playLoadedTrack(item, audiotrack);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 keep the message
        if(code == ItemLoader.ERROR_TRACK_TYPE || code == ItemLoader.ERROR_ADDRESS)
            audioplayer.lastError = message;
    }

    /**
     * Stores the player and the item the callbacks act on.
     */
    Audioplayer_1590715776_546b7bf1d0_ItemLoaderListener(Audioplayer_1590715776_546b7bf1d0 audioplayer1, AudioItem audioitem)
    {
        audioplayer = audioplayer1;
        item = audioitem;
    }
}
