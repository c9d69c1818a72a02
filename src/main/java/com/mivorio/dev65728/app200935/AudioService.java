/*
 * Commands arrive as start intents, dispatched in onStartCommand, or as direct calls from bound
 * screens. Each new item goes through startRequest, which drops the old one with cancelItem and
 * then calls playItem or, for a live stream, first resolves the address on a MediaLookup thread.
 * AudioPlayer passes prepared, completion and error back to onPrepared, onCompletion and onError,
 * and a remote failure starts a StreamCheck thread. Background threads post their answers to
 * handler, which uses an answer only while its thread is still the one held in mediaLookup or
 * streamCheck.
 */
package com.mivorio.dev65728.app200935;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the items of a playlist one at a time, driven by start intents (see the get*Action
 * methods) and by the screens bound to it. An asset plays from the playlist's folder, a remote
 * file from the cache when the cache service holds it and otherwise from its URL, and a live
 * stream from the address its .pls/.m3u answer names. State, position, track, now-playing text
 * and errors are broadcast; a failed remote item is retried; audio focus pauses, ducks and
 * resumes; a notification names the track while one is loaded.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusCallback {

    /**
     * Each broadcast is sent with CATEGORY_DEFAULT added.
     */
    private static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev65728.app200935.broadcast.STATE_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev65728.app200935.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev65728.app200935.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev65728.app200935.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev65728.app200935.broadcast.ERROR";
    /**
     * Used both for incoming start intents and for outgoing broadcasts: TRACK_INDEX, for example,
     * is read by play and sent by broadcastTrackChanged.
     */
    private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev65728.app200935.extra.TRACK_INDEX";
    private static final String EXTRA_SEEK_TO = "com.mivorio.dev65728.app200935.extra.SEEK_TO";
    private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev65728.app200935.extra.PLAYER_TYPE";
    private static final String EXTRA_URL = "com.mivorio.dev65728.app200935.extra.URL";
    private static final String EXTRA_STATE = "com.mivorio.dev65728.app200935.extra.STATE";
    private static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev65728.app200935.extra.CURRENT_ITEM";
    private static final String EXTRA_SEEK_POSITION = "com.mivorio.dev65728.app200935.extra.SEEK_POSITION";
    private static final String EXTRA_FILE = "com.mivorio.dev65728.app200935.extra.FILE";
    private static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev65728.app200935.extra.ERROR_MESSAGE";
    /**
     * Created in onCreate on API 26 and later, where notifications need a channel.
     */
    private static final String NOTIFICATION_CHANNEL = "playback";
    /**
     * Milliseconds between progress broadcasts while playing.
     */
    private static final long PROGRESS_INTERVAL = 1000L;
    /**
     * Both channels drop to 0.2 while ducking; onFocusGained sets 1.0 again.
     */
    private static final float DUCK_VOLUME = 0.2f;

    /** Wait before a resolved live stream starts, by connectivity. */
    static final long playDelayConnected = 0L;
    static final long playDelayDisconnected = 2000L;
    /** Wait before a stream that answered with another address is tried there (at least 10 s). */
    static final long recheckDelayConnected = 4000L;
    static final long recheckDelayDisconnected = 25000L;
    /** Wait before a failed item is tried again at its fallback address (at most 60 s). */
    static final long retryDelayConnected = 3000L;
    static final long retryDelayDisconnected = 30000L;
    /** Fallback retries of one item before it is given up. */
    static final int maxRetriesConnected = 3;
    static final int maxRetriesDisconnected = 5;

    /**
     * NoFocus is what lets updateAudioFocus ask again.
     */
    AudioFocusState audioFocus = AudioFocusState.NoFocus;
    AudioFocusManager focusManager;
    /**
     * Null while nothing is loaded, and after retryItemDelayed until the retry runs.
     */
    AudioPlayer player;
    PlaybackState playbackState = PlaybackState.Stopped;
    /** The item asked for, as the playlist holds it. */
    AudioItem currentRequest;
    /** The item being played; its URL may be a resolved stream address. */
    AudioItem currentItem;
    /**
     * Failed tries of the current item.
     */
    int retryCount;

    private Playlist playlist;
    /**
     * -1 outside the playlist, as for playUrl, which makes onPlaybackCompleted stop instead of
     * moving on.
     */
    private int trackIndex = -1;
    /**
     * Kept when an intent has no PLAYER_TYPE extra.
     */
    private int playerMode = 2;
    private boolean active;
    private boolean playRequested;
    /**
     * Set by playItem for an asset or a cached file; decides whether onError gives up at once.
     */
    private boolean localSource;
    /** Where the current item starts when (re)prepared, in ms; a live stream starts where it is. */
    private int resumePosition;
    private String nowPlayingText;
    /**
     * Null until playback starts; updateNotification removes the notification while it is null.
     */
    private String notificationText;
    /**
     * The scheduled AudioPlayRunnable, or null; onStreamCheckFinished takes a non-null value to
     * mean a retry is waiting.
     */
    private Runnable pendingPlay;
    /**
     * The running lookup and check threads; setting either field to null makes that thread's
     * answer be dropped.
     */
    private Thread mediaLookup;
    private Thread streamCheck;
    private boolean cacheEnabled;
    private AudioCacheService cacheService;
    private final MediaSourceListener sourceListener = new MediaSourceListener(this);
    private final PlaybackErrorListener errorListener = new PlaybackErrorListener(this);
    private NotificationManager notificationManager;
    /**
     * Built on the thread that creates the service, the main thread, so every posted answer and
     * tick runs there.
     */
    private final Handler handler = new Handler();

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder has to be a LocalBinder whose service is an AudioCacheService; any other
            // binder throws ClassCastException.
            cacheService = (AudioCacheService) ((LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Until the service is bound again, playItem plays remote files from their addresses.
            cacheService = null;
        }
    };

    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            // Runs on handler; reportProgress schedules the next tick itself.
            reportProgress();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Focus changes come back through onFocusLost and onFocusGained.
        focusManager = new AudioFocusManager(this, this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel that already exists does nothing, so this can run on every create.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public void onDestroy() {
        // reset releases the player and removes the scheduled retry and the progress ticks before
        // focus is given back and the cache unbound.
        reset();
        abandonAudioFocus();
        // Unbinds only when bound; otherwise the early return skips it.
        setCacheEnabled(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Keeps the current mode when the binding intent has no PLAYER_TYPE extra; each bind
        // returns a new binder.
        playerMode = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerMode);
        return new ServiceBinder<AudioService>(this);
    }

    /**
     * The START action only makes sure the service runs.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent dispatches nothing.
        if (intent != null) {
            String action = intent.getAction();
            // Read before dispatch, so the state broadcasts that the command causes already carry
            // it.
            playerMode = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerMode);
            if (getPlayAction().equals(action)) {
                play(intent);
            } else if (getPauseAction().equals(action)) {
                pause(true);
            } else if (getStopAction().equals(action)) {
                stopPlayback();
            } else if (getSkipAction().equals(action)) {
                skipTrack();
            } else if (getPreviousAction().equals(action)) {
                previousTrack();
            } else if (getRewindAction().equals(action)) {
                rewindTrack();
            }
        }
        // The system does not recreate the service after killing it unless new start intents
        // arrive.
        return START_NOT_STICKY;
    }

    // COMMANDS

    /**
     * Plays playlist item TRACK_INDEX (default: the playlist's current item) from SEEK_TO ms. When
     * that item is already loaded, it only moves to SEEK_TO and resumes if paused or finished.
     */
    void play(Intent intent) {
        // Set before the playlist check, so even without a playlist the session counts as active.
        setPlayRequested(true);
        setActive(true);
        if (playlist == null) {
            return;
        }
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
        // -1 means no seek was asked for.
        int position = intent.getIntExtra(EXTRA_SEEK_TO, -1);
        AudioItem item = playlist.getItem(index);
        if (item == null) {
            return;
        }
        // Same uri with a player present: the item is not loaded again.
        if (item.matches(currentRequest) && player != null) {
            if (position >= 0) {
                seekTo(position);
            }
            // Example: when the player was paused while preparing, the state is Paused, so resume
            // calls start, which marks the player to start once prepared and sets Preparing again.
            if (playbackState != PlaybackState.Preparing && !player.isStarted()) {
                resume();
            }
            return;
        }
        // The playlist moves first; startRequest then broadcasts the new index.
        playlist.setCurrentIndex(index);
        startRequest(item, index, position);
    }

    /**
     * Plays the address in the URL extra, outside the playlist, from SEEK_TO ms.
     */
    void playUrl(Intent intent) {
        String url = intent.getStringExtra(EXTRA_URL);
        // A missing or empty URL changes nothing, not even the session flags.
        if (url == null || url.length() == 0) {
            return;
        }
        setPlayRequested(true);
        setActive(true);
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.url = url;
        // A URL ending in "/show.mp3" gets the title "show.mp3"; with no path segment the whole
        // URL becomes the title.
        String name = Uri.parse(url).getLastPathSegment();
        builder.title = name != null ? name : url;
        // Index -1 keeps this item out of the playlist: no track broadcast is sent, and playback
        // stops when the item ends.
        startRequest(builder.build(), -1, intent.getIntExtra(EXTRA_SEEK_TO, 0));
    }

    /**
     * A pause the user asked for also drops the play request, so regaining audio focus does not
     * resume; a pause for lost focus keeps it.
     */
    void pause(boolean userRequested) {
        if (userRequested) {
            setPlayRequested(false);
        }
        // There is nothing to pause when Paused or Stopped; a user pause has still cleared
        // playRequested above.
        if (player == null || (playbackState != PlaybackState.Playing && playbackState != PlaybackState.Preparing)) {
            return;
        }
        // Example: during Preparing the player only drops its start mark, so onPrepared leaves the
        // state Paused.
        player.pause();
        // resumePosition keeps the last position the ticker recorded.
        stopProgressTicker();
        setPlaybackState(PlaybackState.Paused);
    }

    /**
     * Ends the session: nothing is loaded any more, focus is given back and the service stops
     * unless screens are still bound to it.
     */
    void stopPlayback() {
        // reset comes first, so the player is gone before focus is given up.
        reset();
        abandonAudioFocus();
        setPlayRequested(false);
        setActive(false);
        stopSelf();
    }

    /**
     * Drops the loaded item, its player and any pending lookup or retry; the state becomes
     * Stopped, broadcast with the item that was loaded.
     */
    void reset() {
        // Also drops any scheduled retry, so it cannot play the old item again.
        cancelItem();
        currentRequest = null;
        // Cleared so a later state change shows no old title.
        notificationText = null;
        setPlaybackState(PlaybackState.Stopped);
        currentItem = null;
        // Clears the now-playing text and announces that.
        onPlaybackStopped();
    }

    /**
     * The next item of the playlist; it plays at once unless playback is stopped.
     */
    void skipTrack() {
        // changeTrack runs only when next reports true.
        if (playlist != null && playlist.next(AdvanceMode.MANUAL)) {
            changeTrack(playlist.getCurrentIndex());
        }
    }

    /**
     * The previous item of the playlist; it plays at once unless playback is stopped.
     */
    void previousTrack() {
        if (playlist == null) {
            return;
        }
        // previous returns nothing, so a move is seen by comparing the index before and after;
        // when the index stays, nothing follows.
        int index = playlist.getCurrentIndex();
        playlist.previous();
        if (playlist.getCurrentIndex() != index) {
            changeTrack(playlist.getCurrentIndex());
        }
    }

    /**
     * Back to the start of the current track.
     */
    void rewindTrack() {
        // Without a loaded item, seekTo does nothing.
        seekTo(0);
    }

    /**
     * Moves the current item to position (ms), at once or, while it prepares, for its start; the
     * screens are told the new position.
     */
    void seekTo(int position) {
        if (currentItem == null) {
            return;
        }
        // Kept so that a retry which prepares the item again starts here.
        resumePosition = position;
        if (player != null) {
            player.seekTo(position);
        }
        // Broadcast even when the player could not seek yet.
        onTrackProgress(currentItem.getUri(), position);
    }

    /**
     * Plays the current item, if it is still the one with this uri: from the cache or its
     * address, or from the playlist's folder for an asset.
     */
    void playItem(String uri) {
        // A call for an item that is no longer current finds another uri here and does nothing.
        if (currentItem == null || !currentItem.getUri().equals(uri)) {
            return;
        }
        // Either the scheduled play is running now or this is a direct call; in both cases no play
        // is pending any more.
        pendingPlay = null;
        AudioItem item = currentItem;
        // Any earlier player of the same item goes before the new one is made.
        releasePlayer();
        player = new AudioPlayer(this);
        try {
            if (item.isAsset()) {
                // Example: folder "p1" and uri "a.mp3" open the asset "p1/a.mp3".
                player.open(getAssets().openFd(playlist.getFolder() + "/" + item.getUri()));
                localSource = true;
            } else if (cacheService != null && cacheService.isReady(item.getUri())) {
                player.open(cacheService.getPath(item.getUri()));
                localSource = true;
            } else {
                player.open(item.getUrl());
                localSource = false;
            }
            // A live stream always starts at 0, which makes the player skip the seek.
            player.prepare(item.isLiveStream() ? 0 : resumePosition);
        } catch (IOException e) {
            // An asset, cached file or address that cannot be opened ends the session at once,
            // without retries.
            broadcastError(getString(R.string.error_unable_to_play, item.getTitle()));
            stopPlayback();
        }
    }

    void playItemDelayed(String uri, long delay) {
        // At most one play is scheduled: the earlier one is removed before the new one is posted.
        handler.removeCallbacks(pendingPlay);
        pendingPlay = new AudioPlayRunnable(this, uri);
        handler.postDelayed(pendingPlay, delay);
    }

    /**
     * The failed player goes at once; a new one is made when the retry runs.
     */
    void retryItemDelayed(String uri, long delay) {
        // Also stops the progress ticks; until the retry runs, isPrepared and isStreaming are
        // false.
        releasePlayer();
        playItemDelayed(uri, delay);
    }

    /**
     * Stops playback if the item with this uri is still the one asked for.
     */
    void stopItem(String uri) {
        // Compared with the item asked for, so a call for an item no longer asked for is ignored.
        if (currentRequest != null && currentRequest.getUri().equals(uri)) {
            stopPlayback();
        }
    }

    // PLAYLIST AND SETTINGS

    Playlist getPlaylist() {
        return playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * After the playlist was handed over again (reloaded, or another copy of it): finds the loaded
     * item in it, so getTrackIndex() points into it, and gives it the playback state.
     */
    void refreshPlaylist() {
        if (playlist == null) {
            return;
        }
        if (currentRequest != null) {
            // indexOf gives -1 when the playlist no longer holds the item, and trackIndex then
            // says so too.
            trackIndex = playlist.indexOf(currentRequest);
            // A playlist that no longer holds the item is not the one playing.
            playlist.setState(trackIndex != -1 ? playbackState : PlaybackState.Stopped);
        } else {
            playlist.setState(playbackState);
        }
    }

    /**
     * Gets the idle service ready for the playlist just handed to it: the playlist's current
     * index becomes the track, and the playlist learns the (stopped) state. Nothing is broadcast.
     */
    void prepare() {
        if (playlist == null) {
            return;
        }
        trackIndex = playlist.getCurrentIndex();
        playlist.setState(playbackState);
    }

    RepeatMode getRepeatMode() {
        // Without a playlist, OFF here and SEQUENTIAL below are the values reported.
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    PlayOrder getPlayOrder() {
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    /**
     * With the cache on, the service binds the cache service and plays a remote file from the
     * cache once it is downloaded there.
     */
    void setCacheEnabled(boolean enabled) {
        // Repeating the same setting does nothing, so the connection is never bound twice or
        // unbound when not bound.
        if (enabled == cacheEnabled) {
            return;
        }
        cacheEnabled = enabled;
        if (enabled) {
            // cacheService is set only later, once onServiceConnected runs, so items started
            // before then play from their addresses.
            bindService(new Intent("com.mivorio.dev65728.app200935.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        } else {
            unbindService(cacheConnection);
            // onServiceDisconnected is not called for an unbind, so the field is cleared here.
            cacheService = null;
        }
    }

    /**
     * Whether the user wants sound; regaining audio focus resumes only then.
     */
    void setPlayRequested(boolean playRequested) {
        this.playRequested = playRequested;
    }

    /**
     * A session is active from a play request until playback is stopped.
     */
    void setActive(boolean active) {
        this.active = active;
    }

    boolean isActive() {
        return active;
    }

    // STATE

    PlaybackState getState() {
        return playbackState;
    }

    /**
     * Also written into the service's playlist, shown in the notification and broadcast.
     */
    void setPlaybackState(PlaybackState state) {
        // There is no check for an unchanged state: every call updates the notification and
        // broadcasts again.
        playbackState = state;
        if (playlist != null) {
            playlist.setState(state);
        }
        updateNotification();
        broadcastState();
    }

    boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    boolean isPrepared() {
        return player != null && player.isPrepared();
    }

    /**
     * Playing from a network address.
     */
    boolean isStreaming() {
        // After retryItemDelayed drops the player, this and isPlayingFile are both false until the
        // retry runs.
        return player != null && !localSource;
    }

    /**
     * Playing from a file on the device (cached download or asset).
     */
    boolean isPlayingFile() {
        return player != null && localSource;
    }

    /**
     * The loaded item, or AudioItem.empty() when none is.
     */
    AudioItem getCurrentItem() {
        return currentItem != null ? currentItem : AudioItem.empty();
    }

    int getTrackIndex() {
        return trackIndex;
    }

    String getTrackTitle() {
        return currentItem != null ? currentItem.getTitle() : "";
    }

    /**
     * The no_track text while nothing has been announced.
     */
    String getNowPlayingText() {
        // An empty text counts as none.
        return nowPlayingText != null && nowPlayingText.length() > 0 ? nowPlayingText : getString(R.string.no_track);
    }

    /**
     * Position in ms, -1 when not known.
     */
    int getPosition() {
        return player != null ? player.getPosition() : -1;
    }

    /**
     * Length of the loaded track in ms, -1 when not known.
     */
    int getDuration() {
        return player != null ? player.getDuration() : -1;
    }

    /**
     * The player type that the screens asked for (PLAYER_TYPE extra); it goes out with every
     * state broadcast.
     */
    int getPlayerMode() {
        return playerMode;
    }

    /**
     * Tells the service kinds apart; it is also the id of the service's notification.
     */
    int getServiceType() {
        return 2;
    }

    // INTENT ACTIONS

    public String getPlayAction() {
        return "com.mivorio.dev65728.app200935.audio.action.PLAY";
    }

    public String getPauseAction() {
        return "com.mivorio.dev65728.app200935.audio.action.PAUSE";
    }

    public String getStopAction() {
        return "com.mivorio.dev65728.app200935.audio.action.STOP";
    }

    public String getSkipAction() {
        return "com.mivorio.dev65728.app200935.audio.action.SKIP";
    }

    public String getPreviousAction() {
        return "com.mivorio.dev65728.app200935.audio.action.PREVIOUS";
    }

    public String getRewindAction() {
        return "com.mivorio.dev65728.app200935.audio.action.REWIND";
    }

    // PLAYER CALLBACKS AND HOOKS

    /**
     * Called by the AudioPlayer once prepared; it has started by itself unless paused meanwhile.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs even when the player stays paused, so a paused item also has its retries reset and
        // its title announced.
        onPlaybackPrepared();
        // When the player was paused during preparing, the state that pause set stays Paused.
        if (player != null && player.isStarted()) {
            setPlaybackState(PlaybackState.Playing);
            onPlaybackStarted();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onPlaybackCompleted();
    }

    /**
     * A local file is given up at once. A remote item gets a check for another address, whose
     * answer goes to the PlaybackErrorListener, which schedules a retry.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopProgressTicker();
        if (localSource) {
            // The title comes from currentRequest, the item as the playlist holds it.
            broadcastError(getString(R.string.error_unable_to_play, currentRequest.getTitle()));
            stopPlayback();
        } else {
            // Checked with the address that failed, which for a live stream may be a resolved one
            // rather than the playlist's.
            startStreamCheck(currentRequest, currentItem.getUrl());
        }
        // True marks the error handled, so MediaPlayer calls no completion after it.
        return true;
    }

    /**
     * The item now plays, so it starts again with no failed tries, and its title is announced.
     */
    protected void onPlaybackPrepared() {
        retryCount = 0;
        onTrackTitle(getTrackTitle());
    }

    protected void onPlaybackStarted() {
        startProgressTicker();
        // The text is the title followed by the audio_notification_playing string in brackets.
        showNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
    }

    protected void onPlaybackStopped() {
        nowPlayingText = null;
        broadcastNowPlayingText();
    }

    /**
     * At the end of a track the playlist moves on by its repeat mode (ONE_TRACK stays, ALL_TRACKS
     * wraps); past the last item with OFF, or outside a playlist, playback stops. The finished
     * track is reported at 0, so it starts from the beginning next time.
     */
    protected void onPlaybackCompleted() {
        stopProgressTicker();
        onTrackProgress(currentItem.getUri(), 0);
        // A trackIndex of -1, as for a playUrl item, always stops, whatever the playlist's repeat
        // mode.
        if (playlist != null && trackIndex != -1 && playlist.next(AdvanceMode.AUTOMATIC)) {
            int index = playlist.getCurrentIndex();
            // The next item starts at 0, with its own focus request and broadcasts.
            startRequest(playlist.getItem(index), index, 0);
        } else {
            stopPlayback();
        }
    }

    protected void onTrackProgress(String trackKey, long progress) {
        Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sent as an int extra, with the item's uri under FILE.
        intent.putExtra(EXTRA_SEEK_POSITION, (int) progress);
        intent.putExtra(EXTRA_FILE, trackKey);
        sendBroadcast(intent);
    }

    protected void onTrackTitle(String trackTitle) {
        nowPlayingText = trackTitle;
        broadcastNowPlayingText();
    }

    // AUDIO FOCUS

    /**
     * Asks for focus once per session; a refused request is asked again on the next play.
     */
    void updateAudioFocus() {
        // Short-circuit: focus is requested only from NoFocus, so nothing is asked while Focused
        // or Ducking.
        if (audioFocus == AudioFocusState.NoFocus && focusManager.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            audioFocus = AudioFocusState.Focused;
        }
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        if (canDuck) {
            // Ducking keeps playing, only quieter.
            audioFocus = AudioFocusState.Ducking;
            if (player != null) {
                player.setVolume(DUCK_VOLUME);
            }
        } else {
            audioFocus = AudioFocusState.NoFocus;
            // pause(false) keeps playRequested, so onFocusGained can resume.
            pause(false);
        }
    }

    @Override
    public void onFocusGained() {
        audioFocus = AudioFocusState.Focused;
        if (player != null) {
            player.setVolume(1.0f);
        }
        // Example: a user pause cleared playRequested, so regaining focus leaves the item paused;
        // after a pause for lost focus it resumes.
        if (playbackState == PlaybackState.Paused && playRequested) {
            resume();
        }
    }

    // MEDIA LOOKUP AND RETRIES

    void finishMediaLookup() {
        // An answer still to come from that lookup then fails the identity check and is dropped.
        mediaLookup = null;
    }

    void finishStreamCheck() {
        streamCheck = null;
    }

    /**
     * The check found another address for the failed stream: it will be connected there.
     */
    void onStreamUrlResolved() {
        setPlaybackState(PlaybackState.Preparing);
    }

    /**
     * With a retry scheduled the item is preparing again; without one it is given up.
     */
    void onStreamCheckFinished() {
        // pendingPlay is set by playItemDelayed and cleared when the play runs, so a non-null
        // value means a retry is waiting.
        if (pendingPlay != null) {
            // Avoids a repeated Preparing broadcast.
            if (playbackState != PlaybackState.Preparing) {
                setPlaybackState(PlaybackState.Preparing);
            }
        } else if (currentRequest != null) {
            // The stop runnable is posted with the uri; broadcastError posts after it, so the
            // handler runs the stop first.
            handler.post(new AudioStopRunnable(this, currentRequest.getUri()));
            broadcastError(getString(R.string.error_unable_to_play, currentRequest.getTitle()));
        }
    }

    /**
     * The request's item (its uri, description and date, which AudioItemBuilder copies lack),
     * playing from currentItem's address.
     */
    AudioItem buildCurrentItem() {
        // The seven-field constructor sets url from the uri, so it is replaced below with
        // currentItem's address.
        AudioItem item = new AudioItem(currentRequest.sourceType, currentRequest.getUri(), currentRequest.getTitle(),
                currentRequest.getDescription(), currentRequest.getDate(), currentRequest.getArtist(),
                currentRequest.getDuration());
        item.album = currentRequest.getAlbum();
        item.genre = currentRequest.getGenre();
        item.artworkUrl = currentRequest.artworkUrl;
        // currentItem must be set here, as it is while an item is loaded.
        item.url = currentItem.getUrl();
        return item;
    }

    /**
     * The same track, now played from another address.
     */
    void updateItem(AudioItem item) {
        currentItem = item;
    }

    /**
     * The screens get the changed item with a state broadcast.
     */
    void notifyItemChanged() {
        // currentItem goes out as the CURRENT_ITEM extra.
        broadcastState();
    }

    // NOTIFICATION

    void showNotification(String text) {
        notificationText = text;
        updateNotification();
    }

    /**
     * Posts the notification while an item is loaded, and removes it once playback has stopped.
     */
    void updateNotification() {
        // A Stopped state or a missing text cancels the notification under the same id it is
        // posted with.
        if (playbackState == PlaybackState.Stopped || notificationText == null) {
            notificationManager.cancel(getServiceType());
            return;
        }
        // API 26 and later need the channel id created in onCreate.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, NOTIFICATION_CHANNEL)
                : new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notificationText)
                .setOngoing(playbackState == PlaybackState.Playing);
        notificationManager.notify(getServiceType(), builder.build());
    }

    // INTERNALS

    /**
     * Loads item (index in the playlist, or -1 outside it) and starts it at position (ms); a live
     * stream is looked up first.
     */
    private void startRequest(AudioItem item, int index, int position) {
        // Drops the old item first, so its scheduled retry and any lookup or check answer cannot
        // reach the new one.
        cancelItem();
        currentRequest = item;
        currentItem = item;
        trackIndex = index;
        retryCount = 0;
        // Example: position -1 from a start intent without SEEK_TO becomes 0.
        resumePosition = Math.max(position, 0);
        notificationText = null;
        if (index != -1) {
            // Outside the playlist, no track change is broadcast.
            broadcastTrackChanged(index);
        }
        // The Preparing broadcast already carries the new item, set as currentItem above.
        setPlaybackState(PlaybackState.Preparing);
        updateAudioFocus();
        if (item.isLiveStream()) {
            startMediaLookup(item);
        } else {
            playItem(item.getUri());
        }
    }

    private void changeTrack(int index) {
        // While stopped, only the index moves and is announced; nothing is loaded.
        if (playbackState == PlaybackState.Stopped) {
            trackIndex = index;
            broadcastTrackChanged(index);
        } else {
            startRequest(playlist.getItem(index), index, 0);
        }
    }

    private void resume() {
        updateAudioFocus();
        // player must be non-null; while preparing, start only marks it to start once prepared, so
        // the state becomes Preparing.
        player.start();
        if (player.isStarted()) {
            setPlaybackState(PlaybackState.Playing);
            onPlaybackStarted();
        } else {
            setPlaybackState(PlaybackState.Preparing);
        }
    }

    /**
     * Drops the player and every pending lookup, check and retry of the loaded item.
     */
    private void cancelItem() {
        handler.removeCallbacks(pendingPlay);
        pendingPlay = null;
        // The threads are not interrupted; clearing the fields makes their answers be dropped.
        mediaLookup = null;
        streamCheck = null;
        releasePlayer();
    }

    private void releasePlayer() {
        stopProgressTicker();
        if (player != null) {
            // The MediaPlayer itself is released on a thread of its own.
            player.release();
            player = null;
        }
    }

    private void abandonAudioFocus() {
        if (audioFocus != AudioFocusState.NoFocus) {
            focusManager.abandonFocus();
            audioFocus = AudioFocusState.NoFocus;
        }
    }

    /**
     * The stream addresses that the item's .pls/.m3u names, read on the calling thread; none when
     * it cannot be read.
     */
    private static List readEntries(AudioItem request) {
        try {
            // A network read that blocks, so it is called only from the lookup and check threads.
            return new MediaInfoParser().parse(request.getUri()).entries;
        } catch (IOException e) {
            return new ArrayList();
        }
    }

    /**
     * Resolves the stream's .pls/.m3u address on a thread of its own; the first entry is handed
     * to the MediaSourceListener on the main thread.
     */
    private void startMediaLookup(final AudioItem request) {
        mediaLookup = new Thread(new Runnable() {
            @Override
            public void run() {
                List entries = readEntries(request);
                // An empty list gives MediaSource.empty(); otherwise the first entry is used as a
                // non-asset source.
                final MediaSource result = entries.isEmpty() ? MediaSource.empty()
                        : new MediaSource((String) entries.get(0), false);
                // Captured so the posted answer can tell whether this lookup is still the current
                // one.
                final Thread lookup = Thread.currentThread();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A lookup dropped meanwhile (stop, another item) answers nothing.
                        if (mediaLookup == lookup) {
                            if (result == MediaSource.empty()) {
                                // The listener still receives the empty source after the error is
                                // sent.
                                broadcastError(getString(R.string.error_unable_to_play, request.getTitle()));
                            }
                            sourceListener.onMediaResolved(result);
                        }
                    }
                });
            }
        }, "MediaLookup");
        mediaLookup.start();
    }

    /**
     * After failedUrl failed: a file is tried again at its own address; a live stream's playlist
     * is read again for another address (the entry after the failed one, or the first when the
     * failed one is gone) and its first entry as the fallback.
     */
    private void startStreamCheck(final AudioItem request, final String failedUrl) {
        if (!request.isLiveStream()) {
            // A file needs no thread: onPlaybackFailed gets null and the item's own URL.
            errorListener.onPlaybackFailed(null, request.getUrl());
            return;
        }
        streamCheck = new Thread(new Runnable() {
            @Override
            public void run() {
                List entries = readEntries(request);
                // Example: with entries A, B, C a failed B gives primary C and fallback A, and a
                // failed C gives no primary; a failed URL not in the list gives index 0, so A is
                // both.
                int next = entries.indexOf(failedUrl) + 1;
                final String primary = next < entries.size() ? (String) entries.get(next) : null;
                // An empty list leaves both null.
                final String fallback = entries.isEmpty() ? null : (String) entries.get(0);
                final Thread check = Thread.currentThread();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A check dropped meanwhile (stop, another item) answers nothing.
                        if (streamCheck == check) {
                            errorListener.onPlaybackFailed(primary, fallback);
                        }
                    }
                });
            }
        }, "StreamCheck");
        streamCheck.start();
    }

    private void startProgressTicker() {
        // Removing first keeps a single chain of ticks.
        stopProgressTicker();
        // The first tick runs as soon as the handler gets to it.
        handler.post(progressTicker);
    }

    private void stopProgressTicker() {
        handler.removeCallbacks(progressTicker);
    }

    /**
     * Broadcasts the position once a second while playing; it is also where a retry resumes.
     */
    private void reportProgress() {
        // -1 while not prepared, which leaves resumePosition and the screens as they were.
        int position = player.getPosition();
        if (position >= 0) {
            resumePosition = position;
            onTrackProgress(currentItem.getUri(), position);
        }
        // Only Playing reschedules; pausing or stopping also removes the pending tick.
        if (playbackState == PlaybackState.Playing) {
            handler.postDelayed(progressTicker, PROGRESS_INTERVAL);
        }
    }

    private void broadcastState() {
        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATE, playbackState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, getPlayerMode());
        // Null when nothing is loaded.
        intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
        sendBroadcast(intent);
    }

    private void broadcastTrackChanged(int index) {
        Intent intent = new Intent(BROADCAST_TRACK_CHANGED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_TRACK_INDEX, index);
        sendBroadcast(intent);
    }

    private void broadcastNowPlayingText() {
        Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // No text travels with it; getNowPlayingText gives the current value.
        sendBroadcast(intent);
    }

    /**
     * Sent after the work under way, so it follows the Stopped state of the stop that goes with
     * the error and the screens show the error last.
     */
    private void broadcastError(String message) {
        final Intent intent = new Intent(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(intent);
            }
        });
    }
}
