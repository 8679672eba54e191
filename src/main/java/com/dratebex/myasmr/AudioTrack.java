package com.dratebex.myasmr;

/** A playlist entry loaded and ready to play: its item and the path or address to play. */
public class AudioTrack {
    public final AudioItem item;
    public final String path;

    public AudioTrack(AudioItem item, String path) {
        this.item = item;
        this.path = path;
    }
}
