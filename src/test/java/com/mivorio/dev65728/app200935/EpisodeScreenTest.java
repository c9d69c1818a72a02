package com.mivorio.dev65728.app200935;

import static com.mivorio.dev65728.app200935.DownloadCacheTest.choose;
import static com.mivorio.dev65728.app200935.DownloadCacheTest.launch;
import static com.mivorio.dev65728.app200935.DownloadCacheTest.open;
import static com.mivorio.dev65728.app200935.DownloadCacheTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;

import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class EpisodeScreenTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Host host;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3723000, 0));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A copy of the feed, without episode files, that a test may change. */
    private File feedCopy() throws Exception {
        File folder = temp.newFolder();
        new File(folder, "episodes").mkdir();
        Files.copy(new File(Host.FEED, "feed.xml").toPath(), new File(folder, "feed.xml").toPath());
        return folder;
    }

    static List<String> visibleOptions(Podcast4086_Episode episode) {
        MenuBuilder menu = new MenuBuilder(episode);
        episode.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        episode.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                titles.add(item.getTitle().toString());
            }
        }
        return titles;
    }

    @Test
    public void episodeScreenShowsTheEpisodeAndFollowsTheService() throws Exception {
        host = new Host().serve(Host.FEED);
        Podcast4086_Episode episode = open(host, launch(host), 1);
        assertEquals("Episode 2: Behind the Scenes", text(episode, R.id.title_text));
        assertEquals("2 of 3", text(episode, R.id.track_text));
        assertTrue(text(episode, R.id.date_text).matches("Feb 2[34], 2014"));
        assertEquals("How an episode is recorded, edited and published.", text(episode, R.id.description_text));
        assertEquals("62:03", text(episode, R.id.time_total));
        assertEquals(List.of("Now playing", "Download", "Stop", "Rewind", "About", "Preferences"), visibleOptions(episode));
        shadowOf(episode).clickMenuItem(R.id.goto_current_track);
        assertEquals("Episode 3: Looking Ahead", text(episode, R.id.title_text));
        assertEquals("1 of 3", text(episode, R.id.track_text));
        View play = episode.findViewById(R.id.play);
        View pause = episode.findViewById(R.id.pause);
        play.showContextMenu();
        assertEquals(List.of("Download and play", "Download", "Stream"), choose(null));

        play.performClick();
        host.settle();
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals("Playing", text(episode, R.id.status_text));
        assertTrue(host.audioService.isStreaming());
        assertEquals(3723000, ((SeekBar) episode.findViewById(R.id.seekbar)).getMax());
        shadowOf(episode).clickMenuItem(R.id.stop);
        host.settle();
        assertEquals(PlaybackState.Stopped, host.audioService.getState());
        // the status line shows STOPPED, which resolveState gives for a streamed episode, as empty
        assertEquals("", text(episode, R.id.status_text));
        play.performClick();
        host.settle();
        pause.showContextMenu();
        assertEquals(List.of("Download and play", "Download", "Stream", "Pause", "Stop", "Rewind"), choose("Pause"));
        host.settle();
        assertEquals(PlaybackState.Paused, host.audioService.getState());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals("Paused", text(episode, R.id.status_text));

        shadowOf(episode).clickMenuItem(R.id.about);
        assertEquals("About Podcast 4086", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        shadowOf(episode).clickMenuItem(R.id.preferences);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        episode.onBackPressed();
        assertTrue(episode.isFinishing());
    }

    @Test
    public void anEpisodeWithoutDescriptionSaysSo() throws Exception {
        File feed = feedCopy();
        Path xml = new File(feed, "feed.xml").toPath();
        Files.writeString(xml, Files.readString(xml).replace("<description>The hosts introduce themselves and the podcast.</description>", ""));
        host = new Host().serve(feed);
        assertEquals("No description", text(open(host, launch(host), 2), R.id.description_text));
    }

    @Test
    public void theChosenPlayModeIsStoredAndTheNextPlayUsesIt() throws Exception {
        File feed = feedCopy();
        Files.write(new File(feed, "episodes/episode3.mp3").toPath(), new byte[40000]);
        host = new Host().serve(feed);
        PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ListPreference mode = (ListPreference) preferences.findPreference("DEFAULT_PLAY_MODE");
        assertEquals("Stream", mode.getSummary());
        preferences.getListView().performItemClick(null, 0, 0);
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(List.of("Stream", "Download and play"), List.of(shadowOf(choices).getItems()));
        shadowOf(choices).clickOnItem(1);
        // The dismiss that the choice posts to the dialog's window does not run here.
        choices.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download and play", mode.getSummary());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Podcast4086_Episode episode = open(host, launch(host), 0);
        episode.findViewById(R.id.play).performClick();
        FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class).create().get();
        downloader.onHandleIntent(shadowOf(host.app).getNextStartedService());
        View progress = episode.findViewById(R.id.download_progress);
        for (int i = 0; i < 50 && progress.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(text(episode, R.id.status_text).matches("Downloading .+ of 40.00 kB"));
        host.settle();
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(host.audioService.isPlayingFile());
        assertEquals(PlaybackState.Playing, host.audioService.getState());
    }
}
