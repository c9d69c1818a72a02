/*
 * Drives AudioService through start intents and Robolectric's media players, then checks its
 * state, position, broadcasts and notification. setUp builds a three-episode sequential playlist
 * on a fresh Host. A create listener keeps the newest ShadowMediaPlayer, so a test can raise
 * errors on the player the service made. send starts the service and settles before the asserts.
 * idle advances the paused main looper's clock, which is how playback time and retry delays pass.
 * await polls for results computed on other threads. The last test drives the list and episode
 * screens instead of the service.
 */
package com.mivorio.dev65728.app200935;

import static com.mivorio.dev65728.app200935.DownloadCacheTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    static final String HOST = "http://podcast.example/";
    /**
     * This is the prefix of the service's extra keys. send and the assertions append the key name
     * to it, for example TRACK_INDEX.
     */
    static final String EXTRA = "com.mivorio.dev65728.app200935.extra.";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Host host;
    private AudioService service;
    private Playlist playlist;
    /**
     * The create listener replaces this on every new player, so after a retry or a track change it
     * points to the replacement.
     */
    private ShadowMediaPlayer lastPlayer;

    @Before
    public void setUp() {
        host = new Host();
        service = host.audioService;
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = shadow);
        AudioItem[] items = new AudioItem[3];
        // Episodes 1 to 3 last 10000, 20000 and 30000 ms. Index 1 is episode2.mp3 at 20000 ms,
        // which the transport and end-of-track tests rely on.
        for (int i = 0; i < 3; i++) {
            items[i] = item(SourceType.URI, HOST + "episodes/episode" + (i + 1) + ".mp3", (i + 1) * 10000);
        }
        playlist = playlist(items);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** An item of that kind at uri; a non-zero duration (ms) registers its URL with the player. */
    static AudioItem item(SourceType type, String uri, int duration) {
        // Streams and assets pass 0, because the address they play is not the item URI; their
        // media is registered separately.
        if (duration > 0) {
            media(uri, duration);
        }
        // The title is "Title " plus the last path segment, for example "Title episode2.mp3". A
        // URI with no slash keeps the whole string, since lastIndexOf gives -1 and substring
        // starts at 0.
        return new AudioItem(type, uri, "Title " + uri.substring(uri.lastIndexOf('/') + 1), "", "", "", 0);
    }

    static void media(String source, int duration) {
        // ShadowMediaPlayer needs info for each data source it opens. The second argument is the
        // preparation delay, which is 0 here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    Playlist playlist(AudioItem... items) {
        // The order is sequential with repeat off. The items go into a new ArrayList rather than
        // the fixed-size Arrays.asList view.
        Playlist list = new Playlist("Podcast4086", "podcast", Podcast4086_Episode.class.getName(), "", "", 0,
                PlayOrder.SEQUENTIAL, RepeatMode.OFF, new ArrayList<AudioItem>(Arrays.asList(items)));
        // The playlist is installed on the service at once, so the next send plays from it.
        service.setPlaylist(list);
        return list;
    }

    /** Sends the action to the service with TRACK_INDEX and SEEK_TO when not negative, and settles. */
    void send(String action, int index, int seekTo) throws Exception {
        // The intent is explicit to AudioService, and its action is the service's action prefix
        // plus the name, for example PLAY.
        Intent intent = new Intent("com.mivorio.dev65728.app200935.audio.action." + action, null, host.app,
                AudioService.class);
        if (index >= 0) {
            intent.putExtra(EXTRA + "TRACK_INDEX", index);
        }
        if (seekTo >= 0) {
            intent.putExtra(EXTRA + "SEEK_TO", seekTo);
        }
        host.app.startService(intent);
        host.settle();
    }

    /** The last broadcast sent with the action ending in name. */
    Intent broadcast(String name) {
        Intent last = null;
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            // Each match overwrites the last one, so the latest broadcast wins, and null comes
            // back when none matched. endsWith lets a short name such as ERROR match the full
            // action.
            last = intent.getAction().endsWith(name) ? intent : last;
        }
        return last;
    }

    static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles until condition holds; lookups run on threads of their own. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms each, about five seconds. Each round sleeps so the
        // background thread can progress, then runs what it posted to the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The test fails here if the condition never held within those rounds.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void playStartsTheIndexedItemAtSeekTo() throws Exception {
        // Index 1 is episode2.mp3, and 4000 becomes its start position.
        send("PLAY", 1, 4000);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(1, service.getTrackIndex());
        assertEquals(DataSource.toDataSource(HOST + "episodes/episode2.mp3"), lastPlayer.getDataSource());
        assertEquals(4000, service.getPosition());
    }

    @Test
    public void playReadsACachedFileOrAnAssetFromDisk() throws Exception {
        String uri = playlist.getPath(0);
        // Marks the first episode as cached with a file name and the ready flag, then creates an
        // empty file at the cache path and registers media info for it so the player can open it.
        host.cacheService.putString(uri, "episode1.mp3");
        host.cacheService.putBoolean(uri, true);
        File cached = new File(host.cacheService.getPath(uri));
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        media(cached.getPath(), 1000);
        service.setCacheEnabled(true);
        send("PLAY", 0, -1);
        assertEquals(DataSource.toDataSource(cached.getPath()), lastPlayer.getDataSource());
        assertTrue(service.isPlayingFile());

        // "podcast" is the folder given to the Playlist constructor, so the asset sits at that
        // folder plus the file name.
        addAsset(host.app.getAssets(), temp.newFile("assets.apk"), "podcast/clip.mp3");
        // The asset is not registered by URI, so a provider answers every source with 7000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7000, 0));
        playlist(item(SourceType.ASSET, "clip.mp3", 0));
        send("PLAY", 0, -1);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(7000, service.getDuration());
        assertTrue(service.isPlayingFile());
    }

    /** Adds an empty asset at name to assets, through the apk file given. */
    static void addAsset(AssetManager assets, File apk, String name) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // A STORED entry needs its size and CRC before putNextEntry. A fresh CRC32's value is
            // the checksum of no bytes, which matches the empty entry.
            ZipEntry entry = new ZipEntry("assets/" + name);
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(0);
            entry.setCrc(new CRC32().getValue());
            zip.putNextEntry(entry);
        }
        // try-with-resources has already closed the zip stream, so the archive is complete when
        // the asset manager opens it.
        assets.addAssetPath(apk.getPath());
    }

    /** Serves live.pls (two entries) and live.m3u through the feed server stand-in; gone.pls is missing. */
    void serveStreams() throws Exception {
        File feed = temp.newFolder("server");
        // The .pls file names a.mp3 by an absolute path and c.mp3 by a relative one. The
        // assertions expect both to resolve against the server root: HOST plus stream/a.mp3, and
        // HOST plus c.mp3.
        Files.write(new File(feed, "live.pls").toPath(), "[playlist]\nFile1=/stream/a.mp3\nFile2=c.mp3\n".getBytes());
        Files.write(new File(feed, "live.m3u").toPath(), "#EXTM3U\n#EXTINF:-1,B\nhttp://radio.example/b\n".getBytes());
        host.serve(feed);
        // Each address that a playlist file names needs its own media info.
        media(HOST + "stream/a.mp3", 100000);
        media(HOST + "c.mp3", 100000);
        media("http://radio.example/b", 100000);
        // The folder holds no gone.pls, so fetching that item's playlist fails.
        playlist(item(SourceType.STREAM, HOST + "live.pls", 0), item(SourceType.STREAM, HOST + "live.m3u", 0),
                item(SourceType.STREAM, HOST + "gone.pls", 0));
    }

    @Test
    public void liveStreamPlaysTheAddressItsPlsOrM3uNames() throws Exception {
        serveStreams();
        send("PLAY", 0, -1);
        await(() -> service.isPlaying());
        // getUrl is the address read from the playlist file, while getUri keeps the item's own
        // .pls address.
        assertEquals(HOST + "stream/a.mp3", service.getCurrentItem().getUrl());
        assertEquals(HOST + "live.pls", service.getCurrentItem().getUri());
        send("PLAY", 1, -1);
        await(() -> service.isPlaying());
        assertEquals(DataSource.toDataSource("http://radio.example/b"), lastPlayer.getDataSource());
        send("PLAY", 2, -1);
        // The unreadable playlist ends in Stopped and an ERROR broadcast whose message is "Unable
        // to play " plus the item title.
        await(() -> service.getState() == PlaybackState.Stopped);
        assertEquals("Unable to play Title gone.pls", broadcast("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE"));
    }

    @Test
    public void failedStreamMovesToTheNextEntryOfItsPlaylist() throws Exception {
        serveStreams();
        send("PLAY", 0, -1);
        await(() -> service.isPlaying());
        // Raises a server-died error on the first entry of live.pls.
        lastPlayer.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        await(() -> service.getCurrentItem().getUrl().equals(HOST + "c.mp3"));
        // The switch to the next entry waits ten seconds: the state is still Preparing at 9999 ms
        // and playing at 10000 ms.
        assertEquals(PlaybackState.Preparing, service.getState());
        idle(9999);
        assertEquals(PlaybackState.Preparing, service.getState());
        idle(1);
        assertTrue(service.isPlaying());
        assertEquals(DataSource.toDataSource(HOST + "c.mp3"), lastPlayer.getDataSource());
    }

    @Test
    public void transportActionsMoveThePlayerAndTheStateScreensRead() throws Exception {
        send("PLAY", 0, -1);
        // Plays for 2000 ms, then pauses; the further 1000 ms idle must not move the position.
        idle(2000);
        send("PAUSE", -1, -1);
        assertTrue(service.isPaused());
        idle(1000);
        assertEquals(2000, service.getPosition());
        // PLAY on the current index resumes at the given 7000 ms.
        send("PLAY", 0, 7000);
        assertTrue(service.isPlaying());
        assertEquals(7000, service.getPosition());
        send("SKIP", -1, -1);
        assertEquals(1, service.getTrackIndex());
        assertEquals(20000, service.getDuration());
        assertEquals("Title episode2.mp3", service.getNowPlayingText());
        idle(1000);
        // One second into episode 2, REWIND returns to 0 in the same track rather than going to
        // the previous one.
        send("REWIND", -1, -1);
        assertEquals(0, service.getPosition());
        send("PREVIOUS", -1, -1);
        assertEquals(playlist.getItem(0), service.getCurrentItem());
        assertEquals(PlaybackState.Playing, service.getState());
        // STOP clears the current item: the position becomes -1 and the now-playing text becomes
        // "No track".
        send("STOP", -1, -1);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(AudioItem.empty(), service.getCurrentItem());
        assertEquals(-1, service.getPosition());
        assertEquals("No track", service.getNowPlayingText());
        // SKIP while stopped moves the index from 0 to 1 but does not start playback.
        send("SKIP", -1, -1);
        assertEquals(1, service.getTrackIndex());
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void endOfTrackFollowsTheRepeatMode() throws Exception {
        // Starts at 19000 of 20000 ms, so one more second reaches the end and track 2 starts.
        send("PLAY", 1, 19000);
        idle(1000);
        assertEquals(2, service.getTrackIndex());
        assertTrue(service.isPlaying());
        // The last track ends with repeat off, so playback stops.
        send("PLAY", 2, 29000);
        idle(1000);
        assertEquals(PlaybackState.Stopped, service.getState());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS, the end of index 2 wraps to index 0.
        send("PLAY", 2, 29000);
        idle(1000);
        assertEquals(0, service.getTrackIndex());
        assertTrue(service.isPlaying());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        // Index 0 lasts 10000 ms. At its end, ONE_TRACK replays it on a new player from 0.
        ShadowMediaPlayer first = lastPlayer;
        idle(10000);
        assertEquals(0, service.getTrackIndex());
        assertTrue(first != lastPlayer && service.isPlaying());
        assertEquals(0, service.getPosition());
    }

    @Test
    public void focusLossPausesOrDucksAndGainResumesWhatItPaused() throws Exception {
        send("PLAY", 0, -1);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(
                (AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // Ducking keeps playback going at volume 0.2, and regaining focus restores 1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(service.isPlaying());
        assertEquals(0.2f, lastPlayer.getLeftVolume(), 0);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, lastPlayer.getLeftVolume(), 0);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(service.isPaused());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());
        // A pause made by the user before a permanent loss stays in place after the later gain;
        // only playback that a focus loss paused resumes.
        send("PAUSE", -1, -1);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPaused());
    }

    @Test
    public void notificationNamesThePlayingTrackUntilStopped() throws Exception {
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        send("PLAY", 2, -1);
        // Notification 2 shows the title with the state in brackets, and STOP removes every
        // notification.
        assertEquals("Title episode3.mp3 (Playing)",
                shadowOf(notifications.getNotification(2)).getContentText());
        send("STOP", -1, -1);
        assertEquals(0, notifications.size());
    }

    @Test
    public void failedSourceIsRetriedAfterItsDelayThenGivenUpWithAnError() throws Exception {
        // Registers the first episode with a preparation delay of -1, so each attempt below ends
        // with the error the test raises.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playlist.getPath(0)),
                new ShadowMediaPlayer.MediaInfo(10000, -1));
        send("PLAY", 0, -1);
        // After each failure the same player stays for 2999 ms. At 3000 ms a new player appears
        // after attempts 1 and 2, while the third failure stops with no new player. That makes two
        // retries, 3000 ms apart.
        for (int attempt = 1; attempt <= 3; attempt++) {
            ShadowMediaPlayer failed = lastPlayer;
            failed.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            idle(2999);
            assertEquals(attempt < 3 ? PlaybackState.Preparing : PlaybackState.Stopped, service.getState());
            assertEquals(failed, lastPlayer);
            idle(1);
            assertEquals(attempt < 3, failed != lastPlayer);
        }
        assertEquals("Unable to play Title episode1.mp3", broadcast("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE"));
    }

    @Test
    public void listAndEpisodeScreensFollowTheBroadcasts() throws Exception {
        // With no preset playlist, the list screen loads the served feed's playlist itself.
        service.setPlaylist(null);
        host.serve(Host.FEED);
        Podcast4086 list = DownloadCacheTest.launch(host);
        Podcast4086_Episode episode = DownloadCacheTest.open(host, list, 0);
        list.findViewById(R.id.play).performClick();
        host.settle();
        // The feed's first row is episode3.mp3, so pressing play on the list starts it.
        Intent state = broadcast("STATE_CHANGED");
        assertEquals("Playing", state.getStringExtra(EXTRA + "STATE"));
        assertEquals(2, state.getIntExtra(EXTRA + "PLAYER_TYPE", 0));
        assertEquals(HOST + "episodes/episode3.mp3", ((AudioItem) state.getParcelableExtra(EXTRA + "CURRENT_ITEM")).getUri());
        // After 3500 ms of playback, POSITION_CHANGED reports about 3 s, and both seek bars and
        // the "0:03" label match it.
        idle(3500);
        int position = broadcast("POSITION_CHANGED").getIntExtra(EXTRA + "SEEK_POSITION", 0);
        assertEquals(3, position / 1000);
        assertEquals(position, list.seekBar.getProgress());
        assertEquals(position, episode.getSeekBar().getProgress());
        assertEquals("0:03", text(episode, R.id.time_current));
        assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
        assertEquals("Playing", text(episode, R.id.status_text));

        list.findViewById(R.id.pause).performClick();
        host.settle();
        assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
        assertEquals("Paused", text(episode, R.id.status_text));
        // Next moves from row 0 to index 1, episode 2. The episode screen shows the new title, and
        // the list marks row 1 as current.
        list.findViewById(R.id.next).performClick();
        host.settle();
        assertEquals(1, broadcast("TRACK_CHANGED").getIntExtra(EXTRA + "TRACK_INDEX", -1));
        assertEquals("Episode 2: Behind the Scenes", text(episode, R.id.title_text));
        assertNotNull(broadcast("NOW_PLAYING_TEXT_CHANGED"));
        View row = list.getListAdapter().getView(1, null, list.getListView());
        assertEquals(View.VISIBLE, row.findViewById(R.id.episode_current).getVisibility());

        // The second Next reaches episode1.mp3, whose data source now throws IOException, so both
        // screens show the error.
        ShadowMediaPlayer.addException(DataSource.toDataSource(HOST + "episodes/episode1.mp3"), new IOException());
        list.findViewById(R.id.next).performClick();
        host.settle();
        assertEquals("Unable to play Episode 1: Welcome", text(list, R.id.track_title));
        assertEquals("Error", text(episode, R.id.status_text));
    }
}
