/*
 * A callback with a single method, handed a TrackInfo or null.
 */
package com.dratebex.myasmr;

/** Told the metadata read from a loaded track, or null when the track has none. */
public interface TrackInfoListener {
    void onTrackInfo(TrackInfo info);
}
