/*
 * Drives the playlist manager IntentService on its own, without Host: each test builds it with
 * Robolectric, hands it LOAD, SAVE, EXPAND or CANCEL intents, and reads the broadcasts it sends
 * through the shadow application. Each reply is reduced to an "ACTION STATUS" string. The cancel
 * test runs an expand on a second thread against a local HTTP server that holds back its answer.
 * That way the CANCEL arrives while the expand is still waiting on the feed.
 */
package com.mivorio.dev65728.app200935;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The playlist manager service on its own, driven by its intents.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Requests use PM plus "action." plus a name such as LOAD; every extra, including the STATUS
     * read back from replies, is named with the EXTRA prefix.
     */
    private static final String PM = "com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.";
    private static final String EXTRA = "com.mivorio.dev65728.app200935.PlaylistManager.extra.";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every request carries a FILENAME extra, even the CANCEL requests, which pass null.
     */
    private Intent intent(String action, String filename) {
        Intent intent = new Intent(PM + "action." + action, null, app, Podcast4086_PlaylistManager.class);
        return intent.putExtra(EXTRA + "FILENAME", filename);
    }

    /** Runs the intent on a new manager and returns the last broadcast sent. */
    private Intent handle(Intent intent) {
        // A new service instance is built for each call; the loading and saving flags are then
        // read through static methods given the application, not from an instance.
        Robolectric.buildIntentService(Podcast4086_PlaylistManager.class, intent).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // If the manager sent no broadcast at all, this index is -1 and the test fails with an
        // exception rather than an assertion.
        return sent.get(sent.size() - 1);
    }

    private static String answer(Intent broadcast) {
        // The suffix after the last dot is kept. An action ending in ".ERROR" with STATUS
        // "ERROR_LOADING" gives "ERROR ERROR_LOADING", and a reply without STATUS gives a suffix
        // followed by "null".
        String action = broadcast.getAction().substring(broadcast.getAction().lastIndexOf('.') + 1);
        return action + " " + broadcast.getStringExtra(EXTRA + "STATUS");
    }

    /**
     * The eleven item fields compared one by one after a round trip, in a fixed order, so lists
     * are equal only when each field matches.
     */
    private static List<Object> fields(AudioItem item) {
        return Arrays.asList(item.sourceType, item.uri, item.url, item.title, item.artist, item.album, item.genre,
                item.artworkUrl, item.description, item.date, item.duration);
    }

    @Test
    public void loadWithoutAFileNameOrSaveWithoutAPlaylistAnswersAnError() {
        // An empty filename on LOAD is answered with ERROR_LOADING, and the loading flag is clear
        // afterwards.
        assertEquals("ERROR ERROR_LOADING", answer(handle(intent("LOAD", ""))));
        assertFalse(Podcast4086_PlaylistManager.isLoading(app));
        // SAVE with a filename but no PLAYLIST extra is answered with ERROR_SAVING, and the saving
        // flag is clear afterwards.
        assertEquals("ERROR ERROR_SAVING", answer(handle(intent("SAVE", "saved.json"))));
        assertFalse(Podcast4086_PlaylistManager.isSaving(app));
    }

    @Test
    public void savedPlaylistLoadsBackWithTheSameItems() {
        // Between them, the three items cover the URI, ASSET and STREAM source types, and only the
        // first has an album, so the save-and-load round trip is checked for each kind.
        AudioItem episode = new AudioItem(SourceType.URI, "http://podcast.example/e.mp3", "Episode", "About it",
                "Mon, 03 Mar 2014 09:00:00 +0000", "Alice", 1800);
        episode.album = "Podcast 4086";
        Playlist playlist = new Playlist("list", "folder", "Detail", "Name", "", 0, PlayOrder.SEQUENTIAL,
                RepeatMode.OFF, Arrays.asList(episode, new AudioItem(SourceType.ASSET, "a.mp3", "Asset", "", "", "", 0),
                        new AudioItem(SourceType.STREAM, "http://radio.example/live.pls", "Live", "On air", "", "", 0)));
        // A successful save replies PLAYLIST_SAVED with no STATUS extra.
        assertEquals("PLAYLIST_SAVED null",
                answer(handle(intent("SAVE", "saved.json").putExtra(EXTRA + "PLAYLIST", playlist))));
        Intent loaded = handle(intent("LOAD", "saved.json"));
        assertEquals("PLAYLIST_LOADED null", answer(loaded));
        // The loaded playlist comes back as a Parcelable extra on the reply broadcast.
        Playlist copy = (Playlist) loaded.getParcelableExtra(EXTRA + "PLAYLIST");
        assertTrue(copy.hasSameContent(playlist));
        // The loop runs over the three items the playlist was built with.
        for (int i = 0; i < 3; i++) {
            assertEquals(fields(playlist.getItem(i)), fields(copy.getItem(i)));
        }
    }

    @Test
    public void cancelDuringWorkAnswersCancelled() throws Exception {
        // The CANCEL goes through onStartCommand and the LOAD is then handled directly on the same
        // instance, so the cancel is pending before the load starts; its reply is the first
        // broadcast of the test.
        Podcast4086_PlaylistManager manager = Robolectric.buildIntentService(Podcast4086_PlaylistManager.class)
                .create().get();
        manager.onStartCommand(intent("CANCEL", null), 0, 1);
        manager.onHandleIntent(intent("LOAD", "saved.json"));
        assertEquals("ERROR CANCELLED_LOADING", answer(shadowOf(app).getBroadcastIntents().get(0)));

        // The feed server holds its answer until the cancel has arrived.
        final CountDownLatch asked = new CountDownLatch(1);
        // asked tells the test that the request reached the server; cancelled releases the held
        // response once the CANCEL has been delivered.
        final CountDownLatch cancelled = new CountDownLatch(1);
        final byte[] feed = Files.readAllBytes(new File(Host.FEED, "feed.xml").toPath());
        // Port 0 lets the system pick a free port, which is read back for the proxy setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.countDown();
            try {
                // The wait is bounded at 10 seconds, so the handler thread cannot block forever if
                // the test fails before counting down.
                cancelled.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the response is still sent.
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, feed.length);
            exchange.getResponseBody().write(feed);
            exchange.close();
        });
        server.start();
        // The JVM's HTTP proxy properties send the manager's http requests to this server,
        // whatever host the feed URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        final Podcast4086_PlaylistManager expanding = Robolectric.buildIntentService(Podcast4086_PlaylistManager.class)
                .create().get();
        // SAVE_AFTER_EXPANDING makes the expand also load and save, which is why all three flags
        // are expected true while the request is held.
        final Intent expand = intent("EXPAND", "saved.json").putExtra(EXTRA + "PLAYLIST", new PlaylistBuilder(app).build())
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Podcast4086_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Podcast4086_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Podcast4086_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Podcast4086_track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        // The expand blocks on the held response, so it runs on its own thread while the test
        // thread checks the flags.
        Thread worker = new Thread(() -> expanding.onHandleIntent(expand));
        worker.start();
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        assertTrue(Podcast4086_PlaylistManager.isExpanding(app));
        assertTrue(Podcast4086_PlaylistManager.isLoading(app));
        assertTrue(Podcast4086_PlaylistManager.isSaving(app));
        // The cancel is delivered before the response is released, so the manager sees it as soon
        // as the feed arrives.
        expanding.onStartCommand(intent("CANCEL", null), 0, 1);
        cancelled.countDown();
        // The join is bounded at 10 seconds so a stuck worker fails the assertions below instead
        // of hanging the run.
        worker.join(10000);
        server.stop(0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Two broadcasts: the earlier CANCELLED_LOADING and one CANCELLED_EXPANDING, so the
        // cancelled expand sends no other reply and writes no saved file.
        assertEquals(2, sent.size());
        assertEquals("ERROR CANCELLED_EXPANDING", answer(sent.get(1)));
        assertFalse(Podcast4086_PlaylistManager.isExpanding(app));
        assertFalse(Podcast4086_PlaylistManager.isLoading(app));
        assertFalse(new File(app.getFilesDir(), "saved.json").exists());
    }
}
