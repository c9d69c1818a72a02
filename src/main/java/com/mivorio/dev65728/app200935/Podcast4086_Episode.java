/*
 * Shows one episode from a playlist received by intent and lets the user play, pause, stop,
 * rewind, stream, download or delete it. onStart reads the playlist and track index, binds
 * AudioService and AudioCacheService and registers three broadcast receivers. onStop saves the
 * cache, unbinds and unregisters, so the service fields are non-null only in between. loadTrack
 * fills the views and picks status, progress and buttons from the services, while
 * syncPlaybackProgress aligns the seek bar with the player or with the position saved per URI in
 * the cache. When the cache is unbound, requests go out as startService intents.
 */
package com.mivorio.dev65728.app200935;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

/**
 * audioService and cacheService are set while bound and cleared in onStop, and playlist may be
 * null until an intent supplies it. Nearly every method here checks these for null first, so the
 * screen still renders and the menus simply hide entries when a service is missing.
 */
public class Podcast4086_Episode extends SherlockActivity {

    AudioService audioService;
    boolean serviceBound;
    private EpisodeAudioServiceReceiver audioReceiver;
    /**
     * Stays -1 until onCreate searches the activity_classes array. It stays -1 if no entry
     * matches, and the action bar title then falls back to the app name.
     */
    int activityIndex = -1;
    Playlist playlist;
    /**
     * Index into playlist of the episode on screen, with -1 meaning none is loaded. loadTrack sets
     * it only after getItem returns a non-null item, and onSaveInstanceState stores it under
     * "Track" so onCreate can restore it.
     */
    int trackIndex = -1;
    private MenuItem gotoCurrentItem;
    private boolean showShareAction = false;
    /**
     * Refreshed from preferences on every onStart and used by the context Play entry (id 15). In
     * playWithMode, a cacheable item that is not cached yet is streamed only when the mode is
     * STREAM; with any other mode it is downloaded instead, if canDownload allows it.
     */
    PlaybackMode streamMode = PlaybackMode.STREAM;
    final Handler handler = new Handler();
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    /**
     * Set just before bindService and cleared only in onStop. Together with serviceBound it stops
     * onStart from issuing a second bind while one is still pending.
     */
    private boolean serviceConnecting;
    /**
     * updatePlayButtons swaps these two on the buttons container: playClickListener while nothing
     * plays, pauseClickListener while playing. onCreate also attaches them directly to the play
     * and pause buttons.
     */
    private EpisodeModeClickListener playClickListener = new EpisodeModeClickListener(this);
    private EpisodePlayClickListener pauseClickListener = new EpisodePlayClickListener(this);

    boolean loaded;
    private ImageView frostingView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    ProgressBar downloadProgress;
    AudioCacheService cacheService;
    boolean cacheBound;
    private boolean cacheConnecting;
    private EpisodeAudioCacheServiceReceiver cacheReceiver;
    private EpisodeFileDownloaderReceiver fileDownloaderReceiver;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private ServiceConnection audioConnection = new EpisodeAudioConnection(this);
    private ServiceConnection cacheConnection = new EpisodeCacheConnection(this);
    /**
     * Its running flag, handler, task and interval are touched only through startProgressTicker
     * and stopProgressTicker. loadTrack starts it for a paused player and stops it for every other
     * state.
     */
    private DownloadMonitor progressTicker = new DownloadMonitor(new EpisodeBlinkTask(this));
    /**
     * Posted on the seek bar 1000 ms after syncPlaybackProgress finds the service playing this
     * track.
     */
    Runnable progressUpdater = new EpisodeProgressUpdater(this);
    boolean blinkVisible;

    /**
     * Looks the view up lazily. onStop sets the field back to null, so the first call after a
     * restart finds the view again.
     */
    final SeekBar getSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        return this.seekBar;
    }

    /**
     * The cache's own entry for the URI wins unless it is NONE or the cache is unbound, in which
     * case the caller's fallback is returned. For example, a cached DOWNLOADED stays DOWNLOADED,
     * while NONE with fallback PLAYING yields PLAYING.
     */
    final CacheStatus resolveState(String currentUri, CacheStatus state) {
        CacheStatus cacheState;
        if (cacheService != null) {
            cacheState = cacheService.getItem(currentUri);
        } else {
            cacheState = CacheStatus.NONE;
        }

        if (cacheState == CacheStatus.NONE) {
            cacheState = state;
        }

        return cacheState;
    }

    /**
     * Central refresh for one episode: fills title, position, date and description, then status,
     * saved position and duration, then menu visibility. Last comes the player state from
     * audioService. Other methods call it again when the playlist, the index or the services
     * change.
     */
    void loadTrack(int index) {
        if (playlist == null)
            return;

        AudioItem item = playlist.getItem(index);
        // An index with no item leaves trackIndex and every view unchanged.
        if (item != null) {
            trackIndex = index;

            String title = item.getTitle();
            String desc = item.getDescription();
            String date;

            // A parseable date becomes a relative span with minute resolution and abbreviated
            // units and months. An unparseable one is shown raw, and a missing or empty one hides
            // the date view.
            if (item.getDate() != null && item.getDate().length() > 0) {
                Date d = DateParser.parse(item.getDate());
                Date now = new Date();
                if (d != null) {
                    date = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                            DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                } else {
                    date = item.getDate();
                }
            } else {
                date = "";
            }

            TextView title_text = (TextView) findViewById(R.id.title_text);
            if (title_text != null) {
                title_text.setText(title);
            }

            TextView track_text = (TextView) findViewById(R.id.track_text);
            if (trackIndex != -1 && playlist != null) {
                // Shows a one-based position. For example, trackIndex 2 in a playlist of 10 passes
                // 3 and 10 to the x_of_y string.
                String track_info = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                if (track_text != null) {
                    track_text.setText(track_info);
                    track_text.setVisibility(View.VISIBLE);
                }
            } else {
                if (track_text != null) {
                    track_text.setVisibility(View.GONE);
                }
            }

            TextView date_text = (TextView) findViewById(R.id.date_text);
            if (date != null && date.length() > 0) {
                if (date_text != null) {
                    date_text.setText(date);
                    date_text.setVisibility(View.VISIBLE);
                }
            } else {
                if (date_text != null) {
                    date_text.setVisibility(View.GONE);
                }
            }

            TextView description_text = (TextView) findViewById(R.id.description_text);
            if (description_text != null) {
                if (desc != null && desc.length() > 0) {
                    description_text.setText(desc);
                } else {
                    description_text.setText(getString(R.string.no_description));
                }
            }

            TextView artist_head = (TextView) findViewById(R.id.artist_heading);
            View artist_line = findViewById(R.id.artist_line);

            TextView artist_text = (TextView) findViewById(R.id.artist_text);

            String artist = "";
            if (artist.length() > 0) {
                if (artist_head != null)
                    artist_head.setVisibility(View.VISIBLE);

                if (artist_line != null)
                    artist_line.setVisibility(View.VISIBLE);

                if (artist_text != null) {
                    artist_text.setText(artist);
                    artist_text.setVisibility(View.VISIBLE);
                }
            } else {
                if (artist_head != null)
                    artist_head.setVisibility(View.GONE);

                if (artist_line != null)
                    artist_line.setVisibility(View.GONE);

                if (artist_text != null) {
                    artist_text.setVisibility(View.GONE);
                }
            }

            // Status comes from the cache entry for the URI, and the saved position is restored
            // before the duration is applied below.
            refreshStatus(item.getUri());

            updateCachedProgress(item.getUri());

            // Durations are in seconds, but the seek bar works in milliseconds to match
            // formatMillis and SEEK_TO. A 90-second item gets a max of 90000. With no positive
            // duration the previous max and total text stay as they were.
            if (item.getDuration() > 0) {
                setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));

                SeekBar bar = getSeekBar();
                if (bar != null) {
                    bar.setMax(item.getDuration() * 1000);
                }
            }

            updateGotoTrackItem();
            updateCacheMenuItems();

            // Only with a bound player does the state decide progress and blinking. Playing syncs
            // live progress and stops the blink ticker, Paused starts the ticker, and Stopped
            // zeroes the progress.
            if (audioService != null) {
                updatePlayButtons(audioService.isPlaying());

                PlaybackState status = audioService.getState();

                if (status == PlaybackState.Playing) {
                    syncPlaybackProgress();

                    stopProgressTicker();

                    // The cache status is preferred here, so an item the cache reports as, say,
                    // DOWNLOADED keeps that label; PLAYING appears only when the cache has no
                    // entry.
                    updateStatus(resolveState(this.getCurrentUri(), CacheStatus.PLAYING));
                } else if (status == PlaybackState.Paused) {
                    startProgressTicker();

                    updateStatus(CacheStatus.PAUSED);
                } else if (status == PlaybackState.Stopped) {
                    this.resetProgress();

                    stopProgressTicker();

                    updateStatus(resolveState(this.getCurrentUri(), CacheStatus.STOPPED));
                } else if (status == PlaybackState.Preparing) {
                    // While preparing, "buffering" appears only for a cacheable item that has no
                    // ready local copy. Otherwise the status set by refreshStatus above is left in
                    // place.
                    stopProgressTicker();

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);

                        if (audioItem != null && audioItem.isCacheable() && (cacheService == null || !cacheService.isReady(audioItem.getUri()))) {
                            showStatus(this.getString(R.string.buffering));
                        }
                    }
                }
            }
        }
    }

    /**
     * startService keeps the player running on its own terms, independent of this activity's
     * binding. Binding is requested only when not yet bound, and serviceConnecting is raised so
     * onStart does not bind again. An already bound service just gets the seek bar resynced.
     */
    void startPlaybackService(Intent intent) {
        startService(intent);

        if (!serviceBound) {
            serviceConnecting = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            syncPlaybackProgress();
        }
    }

    /**
     * Adds a new menu item to a context menu, unless an item with the same id is already there.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int textId) {
        if (menu.findItem(itemId) == null) {
            menu.add(0, itemId, 0, textId);
        }
    }

    /**
     * STOPPED and READY blank the status line, while every other state shows its label. The view
     * is looked up lazily because onStop clears the cached reference.
     */
    void updateStatus(CacheStatus state) {
        if (statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);

        if (statusText != null) {
            if (state != CacheStatus.STOPPED && state != CacheStatus.READY) {
                statusText.setText(state.getLabel(this));
            } else {
                statusText.setText("");
            }
        }
    }

    /**
     * Does nothing without a playlist or with an index the playlist rejects. Assets and live
     * streams always go to the player. Cacheable items play from the file when ready, stream when
     * the mode is STREAM, and otherwise start a download.
     */
    void playWithMode(PlaybackMode mode) {
        if (playlist == null)
            return;

        if (!playlist.isValidIndex(trackIndex))
            return;

        // Hands the playlist to the bound player and resets it before the PLAY intent is sent, so
        // the intent starts from a fresh player state.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setActive(true);
        }

        AudioItem audioItem = playlist.getItem(trackIndex);

        if (audioItem != null) {
            if (audioItem.isAsset() || audioItem.isLiveStream()) {
                // handled by audio service

                Intent serviceIntent = new Intent("com.mivorio.dev65728.app200935.audio.action.PLAY", null, this, AudioService.class);
                serviceIntent.putExtra("com.mivorio.dev65728.app200935.extra.TRACK_INDEX", trackIndex);
                serviceIntent.putExtra("com.mivorio.dev65728.app200935.extra.PLAYER_TYPE", 2);
                // The seek bar position in milliseconds becomes SEEK_TO. It is also stored per URI
                // in the cache, where updateCachedProgress and syncPlaybackProgress read it back
                // later.
                int seekPosition = getSeekPosition();
                serviceIntent.putExtra("com.mivorio.dev65728.app200935.extra.SEEK_TO", seekPosition);

                if (cacheService != null) {
                    cacheService.putInt(audioItem.getUri(), seekPosition);
                }
                updateStatus(CacheStatus.PLAYING);

                startPlaybackService(serviceIntent);

            } else if (audioItem.isCacheable()) {
                // handled by audio cache

                if (cacheService != null) {

                    if (cacheService.isReady(audioItem.getUri())) {
                        // download is already done, play from file
                        Intent serviceIntent = new Intent("com.mivorio.dev65728.app200935.audio.action.PLAY", null, this, AudioService.class);
                        serviceIntent.putExtra("com.mivorio.dev65728.app200935.extra.TRACK_INDEX", trackIndex);
                        serviceIntent.putExtra("com.mivorio.dev65728.app200935.extra.PLAYER_TYPE", 2);
                        int seekPosition = getSeekPosition();
                        serviceIntent.putExtra("com.mivorio.dev65728.app200935.extra.SEEK_TO", seekPosition);

                        cacheService.putInt(audioItem.getUri(), seekPosition);

                        // The file is ready, yet if the player is already streaming this same URI
                        // the status says STREAMING, because the running playback is still a
                        // stream.
                        if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
                            updateStatus(CacheStatus.STREAMING);
                        } else {
                            updateStatus(CacheStatus.PLAYING);
                        }

                        startPlaybackService(serviceIntent);
                    } else if (mode == PlaybackMode.STREAM) {
                        Intent serviceIntent = new Intent("com.mivorio.dev65728.app200935.audio.action.PLAY", null, this, AudioService.class);
                        serviceIntent.putExtra("com.mivorio.dev65728.app200935.extra.TRACK_INDEX", trackIndex);
                        serviceIntent.putExtra("com.mivorio.dev65728.app200935.extra.PLAYER_TYPE", 2);
                        int seekPosition = getSeekPosition();
                        serviceIntent.putExtra("com.mivorio.dev65728.app200935.extra.SEEK_TO", seekPosition);

                        cacheService.putInt(audioItem.getUri(), seekPosition);

                        // The mirror case: when the player is already playing this URI from a
                        // file, the label stays PLAYING rather than STREAMING.
                        if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingFile()) {
                            updateStatus(CacheStatus.PLAYING);
                        } else {
                            updateStatus(CacheStatus.STREAMING);
                        }

                        startPlaybackService(serviceIntent);
                    } else if (canDownload(audioItem.getUri())) {
                        String path = audioItem.getUri();
                        if (path != null && path.length() > 0) {
                            if (NetworkChecker.isStorageAvailable()) {
                                // The current position is stored first, so playback after the
                                // download can start from where the seek bar was.
                                cacheService.putInt(audioItem.getUri(), getSeekPosition());

                                if (!cacheService.download(path, false, true)) {
                                    Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * The play and pause buttons are mutually exclusive: exactly one is VISIBLE. The container's
     * click listener is swapped too, so a tap anywhere on it toggles the same way the visible
     * button does.
     */
    void updatePlayButtons(boolean isPlaying) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }

        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }

        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Any state except QUEUED, DOWNLOADING, DOWNLOADED or PLAYING allows a download, so NONE,
     * READY or PAUSED return true. An unbound cache always returns false.
     */
    private boolean canDownload(String currentUri) {
        boolean canDownload = false;

        if (cacheService != null) {
            CacheStatus state = cacheService.getItem(currentUri);

            canDownload = state != CacheStatus.QUEUED && state != CacheStatus.DOWNLOADING
                    && state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING;
        }

        return canDownload;
    }

    /**
     * Compares playlists only, so it is true even when the service plays a different track of this
     * playlist. Stop and rewind rely on this looser test.
     */
    private boolean isServicePlayingTrack() {
        boolean playingTrack = false;

        if (audioService != null && playlist != null) {
            playingTrack = playlist.isSameAs(audioService.getPlaylist());
        }

        return playingTrack;
    }

    private boolean isQueuedOrDownloading(String currentUri) {
        boolean queuedOrDownloading = false;

        if (cacheService != null) {
            CacheStatus status = cacheService.getItem(currentUri);

            queuedOrDownloading = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
        }

        return queuedOrDownloading;
    }

    /**
     * Stricter than isServicePlayingTrack: the service must also be on the same track index as the
     * one shown.
     */
    private boolean isCurrentTrackActive() {
        boolean currentTrackActive = false;

        if (audioService != null && playlist != null) {
            currentTrackActive = playlist.isSameAs(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
        }

        return currentTrackActive;
    }

    /**
     * A null or empty URL never counts as current, even when getCurrentUri itself returns an empty
     * string because no playlist is set.
     */
    final boolean isCurrentTrack(String url) {
        return url != null && url.length() > 0 && url.equals(getCurrentUri());
    }

    /**
     * Pauses only when the service plays exactly the shown track. The cache entry is marked PAUSED
     * before the PAUSE intent goes out, so a status read in between already shows PAUSED.
     */
    final void pausePlayback() {
        if (audioService != null && playlist != null) {
            boolean servicePlayingTrack = playlist.isSameAs(audioService.getPlaylist())
                    && audioService.getTrackIndex() == trackIndex;

            if (servicePlayingTrack) {
                if (cacheService != null) {
                    cacheService.putItem(getCurrentUri(), CacheStatus.PAUSED);
                }

                Intent serviceIntent = new Intent("com.mivorio.dev65728.app200935.audio.action.PAUSE", null, this, AudioService.class);
                startService(serviceIntent);
            }
        }
    }

    final void showStatus(String text) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if (statusText != null) {
            statusText.setText(text);
        }
    }

    /**
     * Returns 0 when no seek bar can be found. Otherwise it returns the progress in milliseconds.
     */
    private int getSeekPosition() {
        SeekBar bar = getSeekBar();
        return bar != null ? seekBar.getProgress() : 0;
    }

    final void refreshStatus(String uri) {
        if (cacheService != null) {
            updateStatus(cacheService.getItem(uri));
        }
    }

    /**
     * Returns an empty string when there is no playlist. Otherwise the URI of the item at
     * trackIndex.
     */
    final String getCurrentUri() {
        return playlist != null ? playlist.getItem(trackIndex).getUri() : "";
    }

    /**
     * A saved value of 0 or less leaves the bar untouched. For example, a saved 65000 moves the
     * bar to 65000 and sets the time text from formatMillis(65000).
     */
    final void updateCachedProgress(String currentUri) {
        if (cacheService != null) {
            int seekTo = cacheService.getInt(currentUri);
            if (seekTo > 0) {
                SeekBar bar = getSeekBar();
                if (bar != null) {
                    bar.setProgress(seekTo);

                    setCurrentTime(TimeFormatter.formatMillis(seekTo));
                }
            }
        }
    }

    /**
     * The "go to current track" entry is visible only while the bound player uses this playlist
     * and the playlist's current index differs from the shown track. The options menu is
     * invalidated only when visibility actually flips.
     */
    final void updateGotoTrackItem() {
        if (gotoCurrentItem != null) {
            boolean oldVisibility = gotoCurrentItem.isVisible();
            boolean newVisibility = audioService != null
                    && trackIndex != -1
                    && isServicePlayingTrack() && !(playlist != null && playlist.getCurrentIndex() == trackIndex);

            if (oldVisibility != newVisibility) {
                gotoCurrentItem.setVisible(newVisibility);

                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String timeText) {
        if (totalTimeText == null)
            totalTimeText = (TextView) findViewById(R.id.time_total);

        if (totalTimeText != null) {
            totalTimeText.setText(timeText);
        }
    }


    /**
     * Keeps download, cancel and delete in step with the cache state of the shown item.
     * invalidateOptionsMenu runs at most once, and only if some visibility changed.
     */
    final void updateCacheMenuItems() {
        boolean invalidateRequired = false;

        if (cacheService != null && playlist != null) {
            String currentUri = getCurrentUri();
            AudioItem audioItem = playlist.getItem(trackIndex);
            // True for a cacheable item that has no ready local copy. Download and cancel are
            // offered only in that case.
            boolean noCacheInfo = audioItem != null && audioItem.isCacheable() && !cacheService.isReady(currentUri);

            if (downloadItem != null) {
                boolean oldVisibility = downloadItem.isVisible();
                boolean newVisibility = noCacheInfo && canDownload(currentUri);

                if (oldVisibility != newVisibility) {
                    downloadItem.setVisible(newVisibility);
                    invalidateRequired = true;
                }
            }

            if (cancelDownloadItem != null) {
                boolean oldVisibility = cancelDownloadItem.isVisible();
                // Unlike onPrepareOptionsMenu, this check shows cancel only for DOWNLOADING, not
                // for QUEUED.
                boolean newVisibility = noCacheInfo && cacheService != null
                        && cacheService.getItem(currentUri) == CacheStatus.DOWNLOADING;
                if (oldVisibility != newVisibility) {
                    cancelDownloadItem.setVisible(newVisibility);
                    invalidateRequired = true;
                }
            }

            if (deleteItem != null) {
                boolean oldVisibility = deleteItem.isVisible();
                boolean newVisibility = audioItem != null && audioItem.isCacheable() && cacheService.isReady(getCurrentUri());
                if (oldVisibility != newVisibility) {
                    deleteItem.setVisible(newVisibility);
                    invalidateRequired = true;
                }
            }
        } else {
            // Without a bound cache or a playlist, all three cache entries are hidden.
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                invalidateRequired = true;
            }

            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                invalidateRequired = true;
            }

            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                invalidateRequired = true;
            }
        }

        if (invalidateRequired) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String timeText) {
        if (currentTimeText == null)
            currentTimeText = (TextView) findViewById(R.id.time_current);

        if (currentTimeText != null) {
            currentTimeText.setText(timeText);
        }
    }

    /**
     * Puts the bar at 0 and the time text at "0:00". loadTrack uses it when the player reports
     * Stopped.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    /**
     * Called from onStart, from startPlaybackService and from loadTrack. The seek bar is always
     * looked up again here. Without the view or a bound player it returns before touching
     * anything.
     */
    final void syncPlaybackProgress() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar == null || audioService == null)
            return;

        boolean servicePlayingTrack = playlist != null && playlist.isSameAs(audioService.getPlaylist())
                && audioService.getTrackIndex() == trackIndex;

        // With a prepared player on the shown track, max, position and total time come from the
        // service in milliseconds. A position or duration of 0 or less shows "0:00".
        if (audioService.isPrepared() && servicePlayingTrack) {
            seekBar.setMax(audioService.getDuration());

            int position = audioService.getPosition();
            if (position > 0) {
                seekBar.setProgress(position);
                setCurrentTime(TimeFormatter.formatMillis(position));
            } else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }

            int max = audioService.getDuration();
            if (max > 0) {
                setTotalTime(TimeFormatter.formatMillis(max));
            } else {
                setTotalTime("0:00");
            }

            if (audioService.isPlaying()) {
                // Progress updates continue only while playing. A paused or stopped player
                // schedules nothing.
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            // When the player is on another track or not prepared, the position saved in the cache
            // for this URI is shown instead. Without that, the bar is zeroed.
            AudioItem audioItem = playlist != null ? playlist.getItem(trackIndex) : null;

            if (cacheService != null && audioItem != null) {
                int seekTo = cacheService.getInt(audioItem.getUri());
                if (seekTo > 0) {
                    seekBar.setProgress(seekTo);
                    setCurrentTime(TimeFormatter.formatMillis(seekTo));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            } else {
                seekBar.setProgress(0);
            }

        }

        // A fresh listener is attached on every sync, replacing the previous one.
        seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener(this));

        // The pause button shows only when the service is playing and on the shown track.
        updatePlayButtons(audioService.isPlaying() && servicePlayingTrack);
    }

    /**
     * Posts the task once after the monitor's interval. The running flag stops a second call from
     * queueing it twice.
     */
    final void startProgressTicker() {
        if (progressTicker != null) {
            if (!progressTicker.running) {
                progressTicker.handler.postDelayed(progressTicker.task, progressTicker.interval);
                progressTicker.running = true;
            }
        }
    }

    /**
     * Acts only once currentTimeText has been looked up. It removes the pending task, clears the
     * flag and makes the current time visible again.
     */
    final void stopProgressTicker() {
        if (progressTicker != null && currentTimeText != null) {
            progressTicker.handler.removeCallbacks(progressTicker.task);
            progressTicker.running = false;
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onActivityBackPressed(this);

        finish();
    }

    /**
     * The ids are those added by onCreateContextMenu: 11 download and play, 12 download, 13
     * cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind and 19 delete.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean processed = true;

        switch (item.getItemId()) {
            case 14:
                playWithMode(PlaybackMode.STREAM);
                break;

            case 15:
                playWithMode(streamMode);
                break;

            case 11:
                // With the cache unbound, the request goes to AudioCacheService as a DOWNLOAD
                // intent carrying the URI and AUTOPLAY true. Otherwise the bound service is called
                // with the same flag.
                if (cacheService == null) {
                    Intent serviceIntent =
                            new Intent("com.mivorio.dev65728.app200935.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    serviceIntent.putExtra("com.mivorio.dev65728.app200935.extra.FROM_URI", getCurrentUri());
                    serviceIntent.putExtra("com.mivorio.dev65728.app200935.extra.AUTOPLAY", true);

                    startService(serviceIntent);
                } else {
                    cacheService.download(getCurrentUri(), false, true);
                }
                break;

            case 12:
                if (cacheService == null) {
                    Intent serviceIntent =
                            new Intent("com.mivorio.dev65728.app200935.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    serviceIntent.putExtra("com.mivorio.dev65728.app200935.extra.FROM_URI", getCurrentUri());
                    serviceIntent.putExtra("com.mivorio.dev65728.app200935.extra.AUTOPLAY", false);

                    startService(serviceIntent);
                } else {
                    cacheService.download(getCurrentUri(), false, false);
                }
                break;

            case 13:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                break;

            case 19:
                if (cacheService == null) {
                    Intent serviceIntent =
                            new Intent("com.mivorio.dev65728.app200935.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                    serviceIntent.putExtra("com.mivorio.dev65728.app200935.extra.FROM_URI", getCurrentUri());

                    startService(serviceIntent);
                } else {
                    cacheService.deleteCachedFile(getCurrentUri());
                }
                break;

            case 16:
                // Pause is forwarded only when the service is on exactly the shown track.
                if (isCurrentTrackActive()) {
                    pausePlayback();
                }
                break;

            case 17:
                if (isServicePlayingTrack()) {
                    Intent serviceIntent = new Intent("com.mivorio.dev65728.app200935.audio.action.STOP", null, this, AudioService.class);
                    startService(serviceIntent);
                }
                break;

            case 18:
                if (isServicePlayingTrack()) {
                    // Rewinds the player and zeroes the saved position of the playlist's current
                    // item. The seek bar is reset only when the shown track is the active one, so
                    // browsing another episode keeps its own position.
                    audioService.seekTo(0);

                    if (cacheService != null && playlist != null) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null) {
                            cacheService.putInt(audioItem.getUri(), 0);
                        }
                    }

                    SeekBar bar = getSeekBar();
                    if (bar != null && isCurrentTrackActive()) {
                        bar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;

            default:
                // Any other id, including those of the options menu, goes to the superclass.
                processed = super.onContextItemSelected(item);
        }

        return processed;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_episode_podcast4086);

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // Finds the entry whose package-prefixed name equals the fixed activity class name. Its
        // position selects the action bar title through ActionBarHelper.getActivityTitle.
        if (activityIndex == -1) {
            Resources res = getResources();
            String[] activityClasses = res.getStringArray(R.array.activity_classes);
            String prefix = getPackageName() + ".";

            int index = -1;

            for (int i = 0, l = activityClasses.length; i < l; ++i) {
                if ("com.mivorio.dev65728.app200935.Podcast4086".equals(prefix + activityClasses[i])) {
                    index = i;
                    break;
                }
            }

            activityIndex = index;
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setDisplayHomeAsUpEnabled(bar, true);

            if (activityIndex >= 0) {
                String label = ActionBarHelper.getActivityTitle(this, activityIndex);
                ActionBarHelper.setTitle(bar, label);
            } else {
                ActionBarHelper.setTitle(bar, getString(R.string.app_name));
            }
        }

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // Both halves are ORed into a single ARGB value, with the alpha set in the top byte.
            frostingView.setBackgroundColor(0x7F000000 | 0x00333333);
        }

        if (savedInstanceState != null) {
            // Restores the index saved by onSaveInstanceState. With no playlist yet, the track is
            // loaded later by onStart.
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = intent.getParcelableExtra("PLAYLIST");
                loadTrack(index);
            }
        }

        LifecycleHelper.attach(this, (LinearLayout) findViewById(R.id.contentLayout));

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (cacheService != null && playlist != null) {
                AudioItem audioItem = playlist.getItem(trackIndex);
                boolean noCacheInfo = audioItem != null && audioItem.isCacheable() && !cacheService.isReady(getCurrentUri());

                // For a cacheable item with no local copy, the menu offers download, cancel,
                // stream, pause and stop according to the cache state.
                if (noCacheInfo) {
                    if (canDownload(getCurrentUri())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }

                    if (isQueuedOrDownloading(getCurrentUri())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }

                    CacheStatus state;

                    String currentUri = getCurrentUri();

                    boolean showStreaming;

                    if (cacheService != null) {
                        state = cacheService.getItem(currentUri);
                        // Streaming is offered only when the item is not already streaming,
                        // downloading, downloaded, playing or paused. For example, NONE or QUEUED
                        // shows it.
                        showStreaming = state != CacheStatus.STREAMING && state != CacheStatus.DOWNLOADING
                                && state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING
                                && state != CacheStatus.PAUSED;
                    } else {
                        showStreaming = false;
                    }

                    if (showStreaming) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }

                    if (isCurrentTrackActive() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else {
                    // For items that are local, non-cacheable or already cached, the menu offers
                    // Play, plus Pause and Stop when the service is on this track.
                    if (audioService != null) {
                        if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }

                        if (isCurrentTrackActive() && audioService.isPlaying()) {
                            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                        }

                        if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                        }
                    } else {
                        // With no player bound, isCurrentTrackActive is false, so the condition
                        // short-circuits to true and Play is added without calling audioService.
                        if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }
                    }
                }

                // Rewind appears only once the seek bar has moved past 0.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }

                // Delete appears whenever the cache reports a ready file, cacheable or not.
                if (cacheService.isReady(getCurrentUri())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg;
        switch (id) {
            case 0:
                dlg = AboutDialogFactory.createAboutDialog(this);
                break;

            default:
                dlg = super.onCreateDialog(id);
        }

        return dlg;
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoCurrentItem = menu.findItem(R.id.goto_current_track);

        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // The share text is built once here from the shown item: title, then optional artist,
        // album and date in parentheses, then the URI.
        if (showShareAction) {
            com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider) shareItem.getActionProvider();

                shareActionProvider.setShareHistoryFileName("share_history.xml");

                String shareText = "";
                String title = this.getTitle().toString();

                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        title = item.getTitle();

                        String artist = item.getArtist();
                        String album = item.getAlbum();
                        String date = item.getDate();

                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;

                        // For example, title "Ep 5", artist "Host", album "Show" and a parseable
                        // date give "Ep 5 (Host, Show, <short date>) <uri>". This is then wrapped
                        // in the listening_to string.
                        if (hasArtist || hasAlbum || hasDate) {
                            title += " (";
                            if (hasArtist) {
                                title += artist;

                                if (hasAlbum) {
                                    title += ", " + album;
                                }

                                if (hasDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null) {
                                        title += ", " + DateUtils.formatDateTime(this, d.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                title += album;

                                if (hasDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null) {
                                        title += ", " + DateUtils.formatDateTime(this, d.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                Date d = DateParser.parse(date);
                                if (d != null) {
                                    title += DateUtils.formatDateTime(this, d.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }

                            title += ")";
                        }

                        title += " ";
                        title += item.getUri();
                        shareText = title;
                    }
                } else {
                    shareText = title;
                }

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));

                shareActionProvider.setShareIntent(sendIntent);
            }

        } else {
            // The share entry is removed outright rather than hidden when sharing is off.
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addCommonMenuItems(inflater, menu, true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
	protected void onDestroy() {
        LifecycleHelper.onActivityDestroyed(this);

        super.onDestroy();

        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);

            frostingView = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);

            Playlist newList = intent.getParcelableExtra("PLAYLIST");
            if (newList != null) {
                playlist = newList;
            }

            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.preferences:
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;

            case R.id.download:
                if (cacheService == null) {
                    Intent serviceIntent =
                            new Intent("com.mivorio.dev65728.app200935.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    serviceIntent.putExtra("com.mivorio.dev65728.app200935.extra.FROM_URI", getCurrentUri());
                    serviceIntent.putExtra("com.mivorio.dev65728.app200935.extra.AUTOPLAY", false);

                    startService(serviceIntent);
                } else {
                    cacheService.download(getCurrentUri(), false, false);
                }
                break;

            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                break;

            case R.id.stop:
                if (isServicePlayingTrack()) {
                    Intent serviceIntent = new Intent("com.mivorio.dev65728.app200935.audio.action.STOP", null, this, AudioService.class);
                    startService(serviceIntent);
                }
                break;

            case R.id.rewind:
                if (isServicePlayingTrack()) {
                    audioService.seekTo(0);

                    if (cacheService != null && playlist != null) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null) {
                            cacheService.putInt(audioItem.getUri(), 0);
                        }
                    }

                    SeekBar bar = getSeekBar();
                    if (bar != null && isCurrentTrackActive()) {
                        bar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;

            case R.id.delete:
                if (cacheService == null) {
                    Intent serviceIntent =
                            new Intent("com.mivorio.dev65728.app200935.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                    serviceIntent.putExtra("com.mivorio.dev65728.app200935.extra.FROM_URI", getCurrentUri());

                    startService(serviceIntent);
                } else {
                    cacheService.deleteCachedFile(getCurrentUri());
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    int index = playlist.getCurrentIndex();
                    // The playlist's current index is -1 when nothing is current, and a toast is
                    // shown instead.
                    if (index != -1) {
                        loadTrack(index);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

                break;

            default:
                if (!ActionBarHelper.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item)) {
                    handled = false;
                }
                break;
        }

        return handled;
    }


    @Override
	protected void onPause() {
        LifecycleHelper.onActivityPausing();

        LifecycleHelper.onActivityPaused();

        super.onPause();
    }

	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentItem != null) {
            boolean visible = false;

            if (playlist != null && audioService != null) {
                boolean servicePlayingTrack = playlist.isSameAs(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                visible = servicePlayingTrack && index != -1 && index != trackIndex;
            }

            gotoCurrentItem.setVisible(visible);
        }

        if (cacheService != null && playlist != null) {

            String currentUri = getCurrentUri();

            AudioItem audioItem = playlist.getItem(trackIndex);
            boolean noCacheInfo = audioItem != null && audioItem.isCacheable() && !cacheService.isReady(currentUri);

            if (downloadItem != null) {
                downloadItem.setVisible(noCacheInfo && canDownload(currentUri));
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(noCacheInfo && isQueuedOrDownloading(currentUri));
            }

            if (deleteItem != null) {
                deleteItem.setVisible(audioItem != null && audioItem.isCacheable() && cacheService.isReady(getCurrentUri()));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }

            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
	protected void onResume() {
        super.onResume();

        LifecycleHelper.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("Track", trackIndex);
    }

    @Override
	protected void onStart() {
        super.onStart();

        LifecycleHelper.onActivityStarted();

        if (playlist == null) {
            playlist = getIntent().getParcelableExtra("PLAYLIST");
        }

        if (playlist != null) {
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        loadTrack(index);
                    }
                }
            }
        }

        streamMode = PodcastPreferences.getDefaultPlayMode(this);

        // Skipped while bound or while a bind is pending. onStop clears both flags, so every start
        // binds again.
        if (!serviceBound && !serviceConnecting) {
            serviceConnecting = true;
            Intent intent = new Intent("com.mivorio.dev65728.app200935.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev65728.app200935.extra.PLAYER_TYPE", 2);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheConnecting) {
            cacheConnecting = true;

            Intent intent = new Intent("com.mivorio.dev65728.app200935.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null. onStop unregisters it and nulls
        // the field, so registrations stay paired one to one with starts.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev65728.app200935.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev65728.app200935.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev65728.app200935.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev65728.app200935.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev65728.app200935.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new EpisodeAudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev65728.app200935.FileDownloader.broadcast.DOWNLOADED");

            filter.addAction("com.mivorio.dev65728.app200935.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev65728.app200935.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev65728.app200935.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            fileDownloaderReceiver = new EpisodeFileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, filter);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev65728.app200935.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.ERROR");
            filter.addAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.DOWNLOADING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new EpisodeAudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }

        // Runs even before the bind completes. In that case audioService is still null and the
        // sync returns at once.
        syncPlaybackProgress();
    }

    @Override
	protected void onStop() {
        super.onStop();

        if (cacheService != null) {
            cacheService.saveCache("Podcast4086_cache.dat");
        } else {
            Intent intent = new Intent("com.mivorio.dev65728.app200935.AudioCache.action.SAVE_CACHE", null, this, AudioCacheService.class);
            intent.putExtra("com.mivorio.dev65728.app200935.extra.FILENAME", "Podcast4086_cache.dat");
            startService(intent);
        }

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceConnecting = false;

            audioService = null;
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheConnecting = false;

            cacheService = null;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Dropping the cached views makes updateStatus, showStatus and getSeekBar look them up
        // again after the next start.
        statusText = null;
        seekBar = null;

        LifecycleHelper.onActivityStopped();

    }
}
