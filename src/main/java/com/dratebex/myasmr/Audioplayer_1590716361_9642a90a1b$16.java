package com.dratebex.myasmr;

/**
 * Listener bound to one AudioItem. A loaded track is passed to playTrack together with that
 * item.
 */
final class Audioplayer_1590716361_9642a90a1b$16 implements ItemLoader.ItemLoaderListener {
    final Audioplayer_1590716361_9642a90a1b outer;
    final AudioItem item;

    Audioplayer_1590716361_9642a90a1b$16(Audioplayer_1590716361_9642a90a1b audioplayer,
                                    AudioItem audioItem) {
        outer = audioplayer;
        item = audioItem;
    }    

    @Override
    public final void onLoaded(AudioTrack track) {
        outer.playTrack(item, track);
    }

    @Override
    public final void onError(String item, int errorcode) {
        // remember the failed item only for error codes -3 and -1
        if ( (errorcode == -3)
             ||
             (errorcode == -1) ) {
            
            outer.failedItem = item;
        }
    }    
}
