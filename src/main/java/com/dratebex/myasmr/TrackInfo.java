/*
 * Reads a track's metadata with MediaMetadataRetriever into a TrackInfo whose fields are never
 * null. read chooses the data-source form by whether the path is absolute and builds the fields
 * through value. It returns null when every read field is empty, and it always releases the
 * retriever.
 */
package com.dratebex.myasmr;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/** A track's metadata; a field with no metadata key, or no value, is "". */
public class TrackInfo {
    public final String artist;
    public final String album;
    public final String genre;
    public final String year;
    public final String comment = "";
    public final String title;
    public final String duration;
    public final String format;
    public final String size = "";
    public final String author;
    public final String summary = "";
    public final String details = "";

    private TrackInfo(MediaMetadataRetriever retriever) {
        artist = value(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
        album = value(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
        genre = value(retriever, MediaMetadataRetriever.METADATA_KEY_GENRE);
        year = value(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
        title = value(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE);
        duration = value(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
        format = value(retriever, MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        author = value(retriever, MediaMetadataRetriever.METADATA_KEY_AUTHOR);
    }

    private static String value(MediaMetadataRetriever retriever, int key) {
        // extractMetadata returns null for a key the source lacks; mapping null to "" lets read
        // detect "no metadata" by string length alone.
        String value = retriever.extractMetadata(key);
        return value == null ? "" : value;
    }

    /**
     * Reads the metadata of a file or an address; null when it has none. Throws
     * IllegalArgumentException or RuntimeException when it cannot be read.
     */
    static TrackInfo read(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An absolute path is opened as a local file; anything else goes to the overload that
            // takes request headers, here an empty map, which also accepts network addresses.
            if (path.startsWith("/")) {
                retriever.setDataSource(path);
            } else {
                retriever.setDataSource(path, new HashMap<String, String>());
            }
            TrackInfo info = new TrackInfo(retriever);
            // The eight read fields joined have length 0 only when all are ""; an artist of "X"
            // with everything else empty gives length 1, so that info is kept.
            return (info.artist + info.album + info.genre + info.year + info.title + info.duration
                    + info.format + info.author).length() == 0 ? null : info;
        } finally {
            // release is guarded so an exception from it cannot replace the returned value or an
            // exception already thrown by the try block.
            try {
                retriever.release();
            } catch (Exception e) {
                // Nothing is left to free.
            }
        }
    }
}
