/*
 * Holds a screen's playlist as a Serializable object: an id, text fields, playback settings and a
 * list of AudioItem tracks. PlaylistLoader writes a saved-at time followed by the serialized
 * Playlist into the app's private files and reads both back. It tracks progress in a LoaderState
 * that CANCELLED freezes. PlaylistExpander is itself a Playlist: addTracks fills its tracks from
 * parallel arrays, and build copies id, title, the other fields and the tracks into a plain
 * Playlist. copyFields is the one list of copied fields, so a new field must be added there too.
 */
package com.dratebex.myasmr;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A screen's playlist: its id, title and other fields, and its tracks. A PlaylistLoader reads and
 * writes it in the app's files; a PlaylistExpander builds it from the screen's string arrays.
 */
public class Playlist implements Serializable {
    /**
     * With the version fixed, a file saved before a field was added still reads, and the new field
     * takes its Java default; field initializers do not run on deserialization, so a missing
     * volume would read as 0, not 1.
     */
    private static final long serialVersionUID = 1L;

    public final String id;
    public String title;
    public String description;
    public String author;
    public String category;
    public String artwork;
    public String copyright;
    public String version;
    public String language;
    public String settings;
    public String tags;
    public String albumId;
    public String metadata;
    public String extras;
    public String details;
    public String info;
    // Playback settings.
    public int seekAmount;
    public boolean deleteAfterPlayingOption;
    public int repeatMode;
    public String playlistType;
    public boolean shuffle;
    public boolean repeat;
    public int currentIndex;
    public long currentPosition;
    public int position;
    /**
     * New playlists start at full volume; copyFields carries the value over.
     */
    public float volume = 1f;
    /**
     * The reference is final, so copies and expanders add to this list rather than replace it.
     */
    public final List<AudioItem> tracks = new ArrayList<>();

    public Playlist(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /** Copies every field but the id and the tracks from another playlist. */
    void copyFields(Playlist from) {
        // Only the id and the list are left alone; everything copied is a primitive or an
        // immutable String, so the two playlists share no mutable state through these fields.
        title = from.title;
        description = from.description;
        author = from.author;
        category = from.category;
        artwork = from.artwork;
        copyright = from.copyright;
        version = from.version;
        language = from.language;
        settings = from.settings;
        tags = from.tags;
        albumId = from.albumId;
        metadata = from.metadata;
        extras = from.extras;
        details = from.details;
        info = from.info;
        seekAmount = from.seekAmount;
        deleteAfterPlayingOption = from.deleteAfterPlayingOption;
        repeatMode = from.repeatMode;
        playlistType = from.playlistType;
        shuffle = from.shuffle;
        repeat = from.repeat;
        currentIndex = from.currentIndex;
        currentPosition = from.currentPosition;
        position = from.position;
        volume = from.volume;
    }

    /**
     * Reads a playlist file of the app's files (load, then getPlaylist) or writes one (save). The
     * file holds the time of saving, then the playlist.
     */
    public static class PlaylistLoader {
        public enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        /** Set to CANCELLED from another thread to stop a load. */
        public volatile LoaderState state = LoaderState.PENDING;
        /** When the loaded file was saved, in milliseconds since the epoch. */
        public long timestamp;
        /**
         * Set by the second constructor for saving, or by load once a read finishes without a
         * cancel; null until then.
         */
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads the file. A missing file throws FileNotFoundException, a damaged one IOException.
         */
        public void load(Context context, String filename) throws IOException {
            // If the loader was already cancelled this does nothing, because setState never leaves
            // CANCELLED.
            setState(LoaderState.RUNNING);
            try (ObjectInputStream in = new ObjectInputStream(
                    new BufferedInputStream(context.openFileInput(filename)))) {
                // The read order must match save: the long first, then the object.
                long savedAt = in.readLong();
                Playlist read = (Playlist) in.readObject();
                // A cancel that arrives during the read discards the result and leaves timestamp
                // and playlist as they were, yet the method still returns normally.
                if (!isCancelled()) {
                    timestamp = savedAt;
                    playlist = read;
                }
                setState(LoaderState.DONE);
            } catch (ClassNotFoundException | ClassCastException e) {
                setState(LoaderState.FAILED);
                throw new IOException(e);
            } catch (IOException e) {
                setState(LoaderState.FAILED);
                throw e;
            }
        }

        public Playlist getPlaylist(Context context) {
            return playlist;
        }

        /** Writes the playlist with the time of saving. */
        public void save(Context context, String filename) throws IOException {
            setState(LoaderState.RUNNING);
            try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(
                    context.openFileOutput(filename, Context.MODE_PRIVATE)))) {
                // The clock is read at write time, and load later exposes this value as timestamp.
                out.writeLong(System.currentTimeMillis());
                out.writeObject(playlist);
                setState(LoaderState.DONE);
            } catch (IOException e) {
                setState(LoaderState.FAILED);
                throw e;
            }
        }

        /**
         * CANCELLED is terminal: once set, later RUNNING, DONE or FAILED updates are dropped, so a
         * caller polling state still sees the cancel.
         */
        private void setState(LoaderState next) {
            if (state != LoaderState.CANCELLED) {
                state = next;
            }
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }
    }

    /**
     * Builds a playlist from a base playlist's id, title and the fields copied onto it, with one
     * track per file of the arrays given to addTracks.
     */
    public static class PlaylistExpander extends Playlist {
        /**
         * Reuses PlaylistLoader's states, though only PENDING, RUNNING, DONE and CANCELLED are
         * ever set here.
         */
        private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

        public PlaylistExpander(String id, String title) {
            super(id, title);
        }

        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions,
                                          String[] trackTypes) {
            if (!isCancelled()) {
                state = PlaylistLoader.LoaderState.RUNNING;
            }
            // The arrays are read by the same index, so titles, descriptions and trackTypes must
            // be at least as long as files, or ArrayIndexOutOfBoundsException is thrown. Each call
            // appends more tracks.
            for (int i = 0; i < files.length; i++) {
                tracks.add(new AudioItem(titles[i], descriptions[i], files[i], trackTypes[i]));
            }
            return this;
        }

        public Playlist build() {
            // A fresh plain Playlist is returned, so it serializes as Playlist rather than as the
            // expander, and later addTracks calls do not change it. The AudioItem objects
            // themselves are shared.
            Playlist playlist = new Playlist(id, title);
            playlist.copyFields(this);
            playlist.tracks.addAll(tracks);
            // A cancel does not stop build; it only keeps the state at CANCELLED.
            if (!isCancelled()) {
                state = PlaylistLoader.LoaderState.DONE;
            }
            return playlist;
        }

        public void cancel() {
            state = PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isPending() {
            return state == PlaylistLoader.LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoaderState.RUNNING;
        }
    }
}
