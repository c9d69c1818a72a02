/*
 * Tests AudioCacheService and FileDownloader end to end. Cache intents go straight to
 * onStartCommand, downloads fetch the feed files over HTTP, and the assertions read the broadcasts
 * and the screens that react to them. The nested Server is set as the JVM's HTTP proxy, so a test
 * can read the request headers, force an HTML reply, or hold an episode halfway. launch and open
 * build the list and episode screens the way the app starts them. sent, statuses and choose read
 * back the broadcasts and context menu entries. Each test makes its own Host, which tearDown stops
 * along with any Server.
 */
package com.mivorio.dev65728.app200935;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadCacheTest {
    /**
     * Prefix for actions and extras, used for example as P plus "extra.FROM_URI".
     */
    static final String P = "com.mivorio.dev65728.app200935.";
    /**
     * URI3 is the episode on row 0 of the served feed, as open(..., 0) followed by a download
     * shows.
     */
    static final String URI3 = "http://podcast.example/episodes/episode3.mp3";
    static final String URI2 = "http://podcast.example/episodes/episode2.mp3";
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Host host;
    private Server server;

    @After
    public void tearDown() {
        host.stop();
        // Only some tests start a Server. stop(0) closes it without waiting for open exchanges.
        if (server != null) {
            server.http.stop(0);
        }
    }

    /**
     * Serves the feed folder like FeedServer, and records the Accept header of episode requests,
     * answers the path in html as text/html and, with hold set, sends half of an episode and
     * waits for go.
     */
    static final class Server implements HttpHandler {
        final HttpServer http;
        /**
         * Counted down once the first half of a held episode has been written; go lets the rest
         * follow.
         */
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch go = new CountDownLatch(1);
        /**
         * These are volatile because the server's handler thread writes them and the test thread
         * reads them.
         */
        volatile String accept;
        volatile String html = "";
        volatile boolean hold;

        Server() throws IOException {
            // Port 0 lets the system choose a free port on the loopback interface.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", this);
            http.start();
            // As the HTTP proxy for the whole JVM, the server receives the requests addressed to
            // the feed's host. The path of a proxied URI still names the feed file.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            // The request path is resolved under Host.FEED, so "/episodes/episode3.mp3" reads that
            // file.
            byte[] body = Files.readAllBytes(new File(Host.FEED, path).toPath());
            boolean episode = path.endsWith(".mp3");
            if (episode) {
                // Only episode requests record the Accept header, so other requests cannot
                // overwrite it.
                accept = exchange.getRequestHeaders().getFirst("Accept");
            }
            // Only the path equal to html is labelled text/html, which the downloader refuses.
            exchange.getResponseHeaders().set("Content-Type", path.equals(html) ? "text/html" : "audio/mpeg");
            // Content-Length is always the full size, so while the body is held the client has
            // half of it and keeps reading.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            // With hold set on an episode of 1251 bytes, the first write sends 625 bytes.
            int half = hold && episode ? body.length / 2 : body.length;
            out.write(body, 0, half);
            out.flush();
            if (half < body.length) {
                asked.countDown();
                try {
                    // The wait is bounded at 10 s, so a test that never counts go down still
                    // finishes.
                    go.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            // Writes the remaining bytes, which is zero bytes when nothing was held back.
            out.write(body, half, body.length - half);
            out.close();
        }
    }

    /** The launcher, with its playlist loaded and the services bound. */
    static Podcast4086 launch(Host host) throws Exception {
        // setup runs create, start, resume and visible on the activity.
        Podcast4086 list = Robolectric.buildActivity(Podcast4086.class).setup().get();
        host.settle();
        return list;
    }

    /** The episode screen, started as a click on the list's row index starts it. */
    static Podcast4086_Episode open(Host host, Podcast4086 list, int index) throws Exception {
        ListView view = list.getListView();
        // No child view is passed, and both the position and the id are index.
        view.performItemClick(null, index, index);
        // The intent the click started is taken from the recorded activities and used to build the
        // episode screen.
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        Podcast4086_Episode episode = Robolectric.buildActivity(Podcast4086_Episode.class, intent).setup().get();
        host.settle();
        return episode;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Intent cacheIntent(Host host, String action, String uri) {
        // The intent is explicit to AudioCacheService and carries the episode's URI in FROM_URI.
        return new Intent(P + "AudioCache.action." + action, null, host.app, AudioCacheService.class)
                .putExtra(P + "extra.FROM_URI", uri);
    }

    static List<Intent> sent(Host host, String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            // Actions must match exactly here, unlike the suffix match in
            // AudioServiceTest.broadcast.
            if ((P + action).equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** The statuses broadcast for uri, in order. */
    static List<String> statuses(Host host, String uri) {
        List<String> found = new ArrayList<>();
        for (Intent intent : sent(host, "AudioCache.broadcast.STATUS_CHANGE")) {
            // The FILE extra filters out status broadcasts for other files.
            if (uri.equals(intent.getStringExtra(P + "extra.FILE"))) {
                found.add(intent.getStringExtra(P + "extra.STATUS"));
            }
        }
        return found;
    }

    /** The titles of the latest context menu; a click on the one titled title, when given. */
    static List<String> choose(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter adapter = dialog.getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The context menu shows as a list dialog whose items are the MenuItems.
            titles.add(((MenuItem) adapter.getItem(i)).getTitle().toString());
        }
        if (title != null) {
            // Clicks the position of the first entry whose title matches.
            shadowOf(dialog).clickOnItem(titles.indexOf(title));
        }
        return titles;
    }

    static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void downloadGoesQueuedDownloadingDownloadedThenAnswersFromTheCache() throws Exception {
        host = new Host().serve(Host.FEED);
        // Called directly with start id 1 and with AUTOPLAY, which comes back on the DOWNLOADED
        // broadcast.
        host.cacheService.onStartCommand(cacheIntent(host, "DOWNLOAD", URI3).putExtra(P + "extra.AUTOPLAY", true), 0, 1);
        host.settle();
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses(host, URI3));
        String path = host.cacheService.getPath(URI3);
        assertArrayEquals(bytes(new File(Host.FEED, "episodes/episode3.mp3")), bytes(new File(path)));
        Intent done = sent(host, "AudioCache.broadcast.DOWNLOADED").get(0);
        assertEquals(URI3, done.getStringExtra(P + "extra.FROM_URI"));
        assertEquals(path, done.getStringExtra(P + "extra.TO_PATH"));
        assertTrue(done.getBooleanExtra(P + "extra.AUTOPLAY", false));
        Intent progress = sent(host, "FileDownloader.broadcast.PROGRESS").get(0);
        // There is one progress broadcast, with both counts at 1251, so the whole file arrived in
        // one step.
        assertEquals(1251L, progress.getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        assertEquals(1251L, progress.getLongExtra(P + "extra.TOTAL_BYTES", 0));

        // Cached: answered without the server.
        host.stop();
        // With the server stopped, only the cache can answer this request, and the DOWNLOADING
        // count stays at one.
        host.cacheService.onStartCommand(cacheIntent(host, "DOWNLOAD", URI3), 0, 2);
        host.settle();
        Intent cached = sent(host, "AudioCache.broadcast.ALREADY_IN_CACHE").get(0);
        assertEquals(path, cached.getStringExtra(P + "extra.TO_PATH"));
        assertEquals(1, sent(host, "FileDownloader.broadcast.DOWNLOADING").size());

        // No network: refused, nothing queued.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the request is dropped: URI2 stays NONE and no download starts.
        host.cacheService.onStartCommand(cacheIntent(host, "DOWNLOAD", URI2), 0, 3);
        host.settle();
        assertEquals(CacheStatus.NONE, host.cacheService.getItem(URI2));
        assertEquals(1, sent(host, "FileDownloader.broadcast.DOWNLOADING").size());

        // Wi-Fi, not roaming: the download is tried.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        // The count rising to 2 shows that the download began; its outcome is not checked.
        host.cacheService.onStartCommand(cacheIntent(host, "DOWNLOAD", URI2), 0, 4);
        host.settle();
        assertEquals(2, sent(host, "FileDownloader.broadcast.DOWNLOADING").size());
    }

    @Test
    public void downloaderSendsAcceptAndRefusesHtmlWithAMessageTheScreensShow() throws Exception {
        host = new Host();
        server = new Server();
        // The server labels the served episode text/html.
        server.html = "/episodes/episode3.mp3";
        Podcast4086_Episode episode = open(host, launch(host), 0);
        shadowOf(episode).clickMenuItem(R.id.download);
        host.settle();
        // The downloader asked for audio only.
        assertEquals("audio/*", server.accept);
        assertEquals(CacheStatus.ERROR, host.cacheService.getItem(URI3));
        // The refused reply leaves no file at the cache path, and the same message reaches the
        // status line and a toast.
        assertFalse(new File(host.cacheService.getPath(URI3)).exists());
        assertEquals("Error: Unacceptable content-type.", text(episode, R.id.status_text));
        assertEquals("Unacceptable content-type.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloaderChecksItsParametersAndKeepsAnExistingFile() throws Exception {
        host = new Host().serve(Host.FEED);
        // There is no TO_PATH extra, so the downloader refuses the parameters.
        Intent intent = new Intent(host.app, FileDownloader.class).putExtra(P + "extra.FROM_URI", URI3);
        // handleIntent runs onHandleIntent on this thread, so the broadcast is already there
        // afterwards.
        Robolectric.buildIntentService(FileDownloader.class, intent).create().handleIntent();
        Intent error = sent(host, "FileDownloader.broadcast.ERROR").get(0);
        assertEquals("Invalid download parameters", error.getStringExtra(P + "extra.ERROR_MESSAGE"));

        File file = temp.newFile();
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // OVERWRITE is false and a file already sits at TO_PATH: the file keeps its three bytes,
        // and DOWNLOADED is still sent with its path.
        intent.putExtra(P + "extra.TO_PATH", file.getPath()).putExtra(P + "extra.OVERWRITE", false);
        Robolectric.buildIntentService(FileDownloader.class, intent).create().handleIntent();
        assertArrayEquals(new byte[] {1, 2, 3}, bytes(file));
        assertEquals(file.getPath(), sent(host, "FileDownloader.broadcast.DOWNLOADED").get(0).getStringExtra(P + "extra.TO_PATH"));
    }

    @Test
    public void cancellingTheRunningDownloadStopsItWithCancelled() throws Exception {
        host = new Host();
        server = new Server();
        server.hold = true;
        Podcast4086_Episode episode = open(host, launch(host), 0);
        shadowOf(episode).clickMenuItem(R.id.download);
        // The test builds the downloader itself so that it controls which thread runs it.
        FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class).create().get();
        Intent start = shadowOf(host.app).getNextStartedService();
        // The download runs on its own thread because the held server blocks it mid-body, while
        // the main looper must stay free to deliver the cancel.
        Thread worker = new Thread(() -> downloader.onHandleIntent(start));
        worker.start();
        // Half the episode has been written; idling the main looper then delivers the DOWNLOADING
        // status.
        assertTrue(server.asked.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CacheStatus.DOWNLOADING, host.cacheService.getItem(URI3));
        shadowOf(episode).clickMenuItem(R.id.cancel_download);
        // The cancel intent goes, with start id 2, to the same instance that is running the
        // download.
        downloader.onStartCommand(shadowOf(host.app).getNextStartedService(), 0, 2);
        // Lets the rest of the body through; join waits for onHandleIntent to return before
        // settling.
        server.go.countDown();
        worker.join();
        host.settle();
        // Cancelled mid-body: the partial file is removed and DOWNLOADED is never sent.
        assertEquals(CacheStatus.CANCELLED, host.cacheService.getItem(URI3));
        assertEquals("Download cancelled", text(episode, R.id.status_text));
        assertFalse(new File(host.cacheService.getPath(URI3)).exists());
        assertTrue(sent(host, "FileDownloader.broadcast.DOWNLOADED").isEmpty());
    }

    @Test
    public void deletingACachedFileRemovesItOrBroadcastsWhyNot() throws Exception {
        host = new Host().serve(Host.FEED);
        Podcast4086_Episode episode = open(host, launch(host), 0);
        // Downloads both episodes, then removes URI3's file through the episode menu.
        host.cacheService.onStartCommand(cacheIntent(host, "DOWNLOAD", URI3), 0, 1);
        host.cacheService.onStartCommand(cacheIntent(host, "DOWNLOAD", URI2), 0, 2);
        host.settle();
        File file = new File(host.cacheService.getPath(URI3));
        assertTrue(file.exists());
        assertTrue(EpisodeScreenTest.visibleOptions(episode).contains("Delete download"));
        shadowOf(episode).clickMenuItem(R.id.delete);
        host.settle();
        assertFalse(file.exists());
        // After a delete the status becomes READY, not NONE.
        assertEquals(CacheStatus.READY, host.cacheService.getItem(URI3));
        assertEquals(URI3, sent(host, "AudioCache.broadcast.DELETED").get(0).getStringExtra(P + "extra.FROM_URI"));
        assertEquals("Deleted", text(episode, R.id.status_text));

        // A folder with content in the file's place cannot be deleted.
        File other = new File(host.cacheService.getPath(URI2));
        // other.delete removes the downloaded file first, then mkdirs creates other/x in its
        // place.
        assertTrue(other.delete() && new File(other, "x").mkdirs());
        host.cacheService.onStartCommand(cacheIntent(host, "DELETE", URI2), 0, 3);
        host.settle();
        Intent error = sent(host, "AudioCache.broadcast.ERROR").get(0);
        assertEquals("Unable to delete file " + other.getPath(), error.getStringExtra(P + "extra.ERROR_MESSAGE"));
        // The failed delete leaves URI2 marked DOWNLOADED.
        assertEquals(CacheStatus.DOWNLOADED, host.cacheService.getItem(URI2));
    }

    @Test
    public void cacheFilesKeepTheMapAndASwitchSavesTheLoadedOneFirst() throws Exception {
        host = new Host();
        AudioCacheService cache = host.cacheService;
        // The default cache file's name: the package name plus "_cache.dat".
        String main = "com.mivorio.dev65728.app200935_cache.dat";
        // Stores position 5000, the ready flag and the file name, then saves them.
        cache.putItemWithPosition(URI3, 5000, CacheStatus.DOWNLOADED);
        cache.putBoolean(URI3, true);
        cache.putString(URI3, "episode3.mp3");
        cache.onStartCommand(new Intent(P + "AudioCache.action.SAVE_CACHE", null, host.app, AudioCacheService.class), 0, 1);
        host.settle();
        assertEquals(main, sent(host, "AudioCache.broadcast.SAVED").get(0).getStringExtra(P + "extra.FILENAME"));

        // Changes the values in memory after the save; loading must bring back the saved ones.
        cache.putItemWithPosition(URI3, 0, CacheStatus.ERROR);
        cache.putBoolean(URI3, false);
        cache.putString(URI3, "");
        cache.onStartCommand(new Intent(P + "AudioCache.action.LOAD_CACHE", null, host.app, AudioCacheService.class), 0, 2);
        host.settle();
        // The LOADED broadcast carries the loaded map, and the service's own values agree with it.
        AudioCacheMap loaded = sent(host, "AudioCacheLoader.broadcast.LOADED").get(0).getParcelableExtra(P + "extra.AUDIO_CACHE");
        assertEquals(CacheStatus.DOWNLOADED, loaded.getItem(URI3));
        assertEquals(CacheStatus.DOWNLOADED, cache.getItem(URI3));
        assertTrue(cache.isReady(URI3));
        assertEquals("episode3.mp3", cache.getString(URI3));
        assertEquals(5000, cache.getInt(URI3));

        // The episode screen asks for its own file: the loaded one is saved first.
        shadowOf(host.app).clearBroadcastIntents();
        // The episode screen is built without an intent.
        ActivityController<Podcast4086_Episode> episode = Robolectric.buildActivity(Podcast4086_Episode.class).setup();
        host.settle();
        List<String> order = new ArrayList<>();
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            if (intent.getAction().startsWith(P + "AudioCache.broadcast.")) {
                // Strips P and the 21 characters of "AudioCache.broadcast.", leaving for example
                // "SAVED" followed by the file name.
                order.add(intent.getAction().substring(P.length() + 21) + " " + intent.getStringExtra(P + "extra.FILENAME"));
            }
        }
        // The switch saves the default file before it loads the episode screen's file.
        assertEquals(List.of("SAVED " + main, "LOADED Podcast4086_cache.dat"), order);
        // The episode screen's file holds no position for URI3, so getInt returns -1.
        assertEquals(-1, cache.getInt(URI3));

        shadowOf(host.app).clearBroadcastIntents();
        // Stopping the screen saves its own file.
        episode.stop();
        host.settle();
        assertEquals("Podcast4086_cache.dat", sent(host, "AudioCache.broadcast.SAVED").get(0).getStringExtra(P + "extra.FILENAME"));
    }

    @Test
    public void positionsAreStoredReadResetAndPlayedFrom() throws Exception {
        host = new Host().serve(Host.FEED);
        // Every source lasts 1800000 ms, which is 30 minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1800000, 0));
        Podcast4086 list = launch(host);
        Podcast4086_Episode episode = open(host, list, 0);
        KeyEvent right = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
        // A seek bar's key step becomes max/20 for a large max: 1800000 / 20 = 90000, which is
        // stored as the position.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, right);
        assertEquals(90000, host.cacheService.getInt(URI3));

        ListView rows = list.getListView();
        // The list creates its child views only during layout, so getChildAt(0) needs this to give
        // a row for the menu.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.showContextMenuForChild(rows.getChildAt(0));
        choose("Rewind");
        // The list's Rewind sets the stored position to 0.
        assertEquals(0, host.cacheService.getInt(URI3));

        // The bar still stood at 90000, so this step stores 180000, which shows as "3:00" when the
        // screen opens again.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, right);
        episode.finish();
        episode = open(host, list, 0);
        assertEquals("3:00", text(episode, R.id.time_current));
        episode.findViewById(R.id.play).performClick();
        host.settle();
        // Play starts from the stored 180000 ms.
        assertEquals(180, host.audioService.getPosition() / 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second later the stored position has followed playback to 181 s.
        assertEquals(181, host.cacheService.getInt(URI3) / 1000);

        shadowOf(episode).clickMenuItem(R.id.rewind);
        host.settle();
        // The episode menu's rewind resets both the stored value and the label.
        assertEquals(0, host.cacheService.getInt(URI3));
        assertEquals("0:00", text(episode, R.id.time_current));
    }
}
