package com.dratebex.myasmr;

import java.io.Serializable;

/** An entry of a playlist: a track's title, description, address and type. */
public class AudioItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String title;
    public final String description;
    /** The track's address. */
    public final String path;
    public final String trackType;

    public AudioItem(String title, String description, String path, String trackType) {
        this.title = title;
        this.description = description;
        this.path = path;
        this.trackType = trackType;
    }
}
