package com.dratebex.myasmr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The full player screen. On start its playlist manager loads the screen's saved playlist; when
 * none is loaded, the screen sets a base playlist and has the manager expand it from the screen's
 * arrays and save it. A tap on a track loads and plays it; the info control shows the selected
 * track's metadata in dialog 2; the options menu downloads the selected track into the audio cache
 * or deletes the download. Screens of other playlists extend it with their manager, arrays and
 * helpers.
 */
public class AudioplayerActivity extends Activity {
    private static final String AUDIO_CACHE = "com.dratebex.myasmr.AudioCache.";
    private static final Executor INFO_READER = Executors.newSingleThreadExecutor();

    // Set by the helpers.
    String fetchError;
    String lastErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoGenre;
    String infoComment;
    String infoDescription;
    boolean trackInfoShown;
    boolean showingTrackInfo;

    TextView statusView;
    private Button playPauseButton;
    private Button infoButton;
    private ArrayAdapter<String> trackTitles;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Playlist playlist;
    private AudioItem selectedItem;
    private AudioTrack loadedTrack;
    private ItemLoader itemLoader;
    private boolean infoRequestRunning;
    private boolean paused;
    private String infoDialogTitle = "";
    private String infoDialogMessage = "";
    private AudioCacheService audioCache;

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String broadcast = intent.getAction().substring(managerPrefix().length());
            if ("broadcast.PLAYLIST_NOT_LOADED".equals(broadcast)) {
                expandBasePlaylist();
            } else if ("broadcast.PLAYLIST_LOADED".equals(broadcast)
                    || "broadcast.PLAYLIST_EXPANDED".equals(broadcast)) {
                showPlaylist(managerPlaylist());
            }
        }
    };

    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioService.BROADCAST_PLAYING.equals(intent.getAction())) {
                statusView.setText(getString(R.string.now_playing,
                        intent.getStringExtra(AudioService.EXTRA_TITLE)));
                statusView.setSelected(true);
                return;
            }
            String message = intent.getStringExtra("com.dratebex.myasmr.extra.ERROR_MESSAGE");
            if (message != null && message.length() > 0) {
                Toast.makeText(AudioplayerActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }
    };

    private final ServiceConnection audioCacheConnection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioCache = ((ServiceBinder<AudioCacheService>) binder).getService();
            audioCache.setCurrentCache(playlistName() + ".cache");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioCache = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioplayer);
        statusView = findViewById(R.id.status);
        playPauseButton = findViewById(R.id.play_pause);
        infoButton = findViewById(R.id.info);
        ListView trackList = findViewById(R.id.tracks);
        trackTitles = new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1);
        trackList.setAdapter(trackTitles);
        trackList.setOnItemClickListener((parent, view, position, id) ->
                loadTrack(playlist.tracks.get(position)));
        playPauseButton.setOnClickListener(view -> {
            if (paused) {
                resumePlayback();
            } else {
                startService(new Intent(AudioService.ACTION_PAUSE, null, this, AudioService.class));
                paused = true;
                refreshControls();
            }
        });
        infoButton.setOnClickListener(view -> requestTrackInfo());
        refreshControls();

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter playlistFilter = new IntentFilter();
        for (String broadcast : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED",
                "PLAYLIST_EXPANDED"}) {
            playlistFilter.addAction(managerPrefix() + "broadcast." + broadcast);
        }
        playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
        IntentFilter playerFilter = new IntentFilter(AudioService.BROADCAST_PLAYING);
        playerFilter.addAction(AUDIO_CACHE + "broadcast.ERROR");
        playerFilter.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.registerReceiver(playerReceiver, playerFilter);

        Intent audioCacheIntent =
                new Intent(AUDIO_CACHE + "action.START", null, this, AudioCacheService.class);
        startService(audioCacheIntent);
        bindService(audioCacheIntent, audioCacheConnection, BIND_AUTO_CREATE);
        startService(newLoadIntent(playlistName() + ".playlist"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);
        unbindService(audioCacheConnection);
        if (itemLoader != null) {
            itemLoader.cancel();
        }
        super.onDestroy();
    }

    // The screen's playlist manager and arrays.

    Class<? extends IntentService> playlistManager() {
        return AudioplayerPlaylistManager.class;
    }

    Intent newLoadIntent(String filename) {
        return AudioplayerPlaylistManager.createLoadIntent(this, filename);
    }

    String managerPrefix() {
        return AudioplayerPlaylistManager.getPrefix();
    }

    String extraPrefix() {
        return "com.example.myasmr.PlaylistManager.extra.";
    }

    Playlist managerPlaylist() {
        return AudioplayerPlaylistManager.getLoadedPlaylist();
    }

    void setManagerPlaylist(Playlist basePlaylist) {
        AudioplayerPlaylistManager.setLoadedPlaylist(basePlaylist);
    }

    int[] playlistArrays() {
        return new int[] {R.array.audioplayer_files, R.array.audioplayer_titles,
                R.array.audioplayer_descriptions, R.array.audioplayer_track_types};
    }

    /** Names the playlist, its file and the screen's cache file after the playlist manager. */
    final String playlistName() {
        return playlistManager().getSimpleName();
    }

    // The screen's helpers, and the load error message they keep.

    ItemLoader.ItemLoaderListener newItemLoaderListener(AudioItem item) {
        return new TrackFetchListener(this, item);
    }

    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new TrackInfoCallback(this, item);
    }

    Runnable newNoTrackInfoRunnable(AudioItem item) {
        return new TrackInfoReadyRunnable(this, item);
    }

    Runnable newTrackInfoErrorRunnable() {
        return new TrackInfoErrorRunnable(this);
    }

    String keptLoadError() {
        return fetchError;
    }

    // The hooks the helpers call.

    void onTrackFetched(AudioItem item, AudioTrack track) {
        playTrack(item, track);
    }

    void showTrackInfo() {
        setTrackInfo(infoTitle, infoArtist, infoAlbum, infoYear, infoGenre, infoComment,
                infoDescription);
    }

    // The screen's own behaviour.

    private void expandBasePlaylist() {
        setManagerPlaylist(new Playlist(playlistName(), getTitle().toString()));
        int[] arrays = playlistArrays();
        Intent expand = new Intent(managerPrefix() + "action.EXPAND", null, this, playlistManager());
        expand.putExtra(extraPrefix() + "FILES_RES_ID", arrays[0]);
        expand.putExtra(extraPrefix() + "TITLES_RES_ID", arrays[1]);
        expand.putExtra(extraPrefix() + "DESCRIPTIONS_RES_ID", arrays[2]);
        expand.putExtra(extraPrefix() + "TRACK_TYPES_RES_ID", arrays[3]);
        expand.putExtra(extraPrefix() + "FILENAME", playlistName() + ".playlist");
        expand.putExtra(extraPrefix() + "SAVE_AFTER_EXPANDING", true);
        startService(expand);
    }

    private void showPlaylist(Playlist shown) {
        if (shown == null) {
            return;
        }
        playlist = shown;
        trackTitles.clear();
        for (AudioItem item : shown.tracks) {
            trackTitles.add(item.title);
        }
    }

    private void loadTrack(AudioItem item) {
        selectedItem = item;
        if (itemLoader != null) {
            itemLoader.cancel();
        }
        itemLoader = new ItemLoader(this, playlistName() + ".cache");
        final ItemLoader.ItemLoaderListener helper = newItemLoaderListener(item);
        itemLoader.load(item, new ItemLoader.ItemLoaderListener() {
            @Override
            public void onLoaded(AudioTrack track) {
                helper.onLoaded(track);
            }

            @Override
            public void onError(String message, int code) {
                helper.onError(message, code);
                String kept = keptLoadError();
                if (kept != null) {
                    statusView.setText(kept);
                }
            }
        });
    }

    /** Hands a loaded track to AudioService. */
    void playTrack(AudioItem item, AudioTrack track) {
        loadedTrack = track;
        paused = false;
        startService(AudioService.newPlayIntent(this, playlist, playlist.tracks.indexOf(item),
                track.path, playlistName() + ".cache"));
        refreshControls();
    }

    void resumePlayback() {
        if (paused) {
            startService(new Intent(AudioService.ACTION_RESUME, null, this, AudioService.class));
            paused = false;
            refreshControls();
        }
    }

    /**
     * Shows dialog 3 and reads the selected track's info off the main thread, then runs the info
     * helper, the no-info helper when the selected track is not the loaded one, or the error
     * helper.
     */
    private void requestTrackInfo() {
        final AudioItem item = selectedItem;
        if (item == null) {
            return;
        }
        infoRequestRunning = true;
        refreshControls();
        showDialog(3);
        final AudioTrack track = loadedTrack != null && loadedTrack.item == item ? loadedTrack : null;
        if (track == null) {
            handler.post(newNoTrackInfoRunnable(item));
            return;
        }
        final TrackInfoListener listener = newTrackInfoListener(item);
        final Runnable error = newTrackInfoErrorRunnable();
        INFO_READER.execute(() -> {
            try {
                final TrackInfo info = TrackInfo.read(track.path);
                handler.post(() -> listener.onTrackInfo(info));
            } catch (RuntimeException e) {
                handler.post(() -> {
                    error.run();
                    endTrackInfoRequest();
                    refreshControls();
                });
            }
        });
    }

    void endTrackInfoRequest() {
        infoRequestRunning = false;
    }

    /** Puts the title and the info fields that are not empty into dialog 2. */
    void setTrackInfo(String title, String... fields) {
        infoDialogTitle = title == null ? "" : title;
        StringBuilder message = new StringBuilder();
        for (String field : fields) {
            if (field != null && field.length() > 0) {
                message.append(message.length() > 0 ? "\n" : "").append(field);
            }
        }
        infoDialogMessage = message.toString();
        // Dialog 2 is built again, with these fields, when it is next shown.
        removeDialog(2);
    }

    /** The info control is enabled while a track is loaded and no info request runs. */
    void refreshControls() {
        infoButton.setEnabled(loadedTrack != null && !infoRequestRunning);
        playPauseButton.setEnabled(loadedTrack != null);
        playPauseButton.setText(paused ? R.string.play : R.string.pause);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 3) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.reading_track_info));
            return progress;
        }
        if (id == 2) {
            return new AlertDialog.Builder(this).setTitle(infoDialogTitle)
                    .setMessage(infoDialogMessage).setPositiveButton(android.R.string.ok, null)
                    .create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.audioplayer, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean ready = audioCache != null && selectedItem != null;
        boolean cached = ready && audioCache.isCached(selectedItem.path);
        menu.findItem(R.id.download).setEnabled(ready && !cached);
        menu.findItem(R.id.delete_download).setEnabled(cached);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (audioCache != null && selectedItem != null) {
            if (item.getItemId() == R.id.download) {
                audioCache.download(selectedItem.path);
                return true;
            }
            if (item.getItemId() == R.id.delete_download) {
                audioCache.deleteItem(selectedItem.path);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
