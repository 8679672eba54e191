/*
 * Loader callback whose final fields tie it to one activity and one item for its whole life.
 * onError stores the message in the activity's loadErrorMessage, where keptLoadError returns it. A
 * later qualifying error replaces an earlier one, and other codes leave the stored message as it
 * was.
 */
package com.dratebex.myasmr;

/**
 * Listener bound to one AudioItem. A loaded track is passed to playTrack together with that
 * item.
 */
final class Audioplayer_1590716361_9642a90a1b_ItemLoaderListener implements ItemLoader.ItemLoaderListener {
    final Audioplayer_1590716361_9642a90a1b outer;
    final AudioItem item;

    Audioplayer_1590716361_9642a90a1b_ItemLoaderListener(Audioplayer_1590716361_9642a90a1b audioplayer,
                                    AudioItem audioItem) {
        outer = audioplayer;
        item = audioItem;
    }    

    @Override
    public final void onLoaded(AudioTrack track) {
        outer.playTrack(item, track);
    }

    @Override
    public final void onError(String message, int errorcode) {
        // remember the message only for error codes -3 and -1
        if ( (errorcode == ItemLoader.ERROR_TRACK_TYPE)
             ||
             (errorcode == ItemLoader.ERROR_ADDRESS) ) {
            
            outer.loadErrorMessage = message;
        }
    }    
}
