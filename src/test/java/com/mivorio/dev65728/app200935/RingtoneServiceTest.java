/*
 * Runs SetRingtoneService once per test with an intent carrying an AudioItem, a folder name and a
 * RingtoneManager type, then reads the action of the last broadcast. An item with a URI is fetched
 * through the feed server that Host starts. It must become the default notification sound, with
 * identical bytes, stored under Notifications. An asset item that cannot be read must give ERROR
 * and leave the default ringtone unset.
 */
package com.mivorio.dev65728.app200935;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SetRingtoneService makes an item's audio the default sound, or answers ERROR. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneServiceTest {
    private static final String PREFIX = "com.mivorio.dev65728.app200935.SetRingtoneService.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * host stays null in the test that needs no server, which is why tearDown checks it.
     */
    private Host host;

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    private String run(AudioItem item, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class).putExtra(PREFIX + "AUDIO_ITEM", item)
                .putExtra(PREFIX + "AUDIO_FOLDER", "Podcast4086").putExtra(PREFIX + "RINGTONE_TYPE", type);
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        // Idling the main looper lets anything the service posted run before the broadcasts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The full action is returned and compared with PREFIX plus the result name, RINGTONE_SET
        // or ERROR.
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void setsTheEpisodeAsNotificationSound() throws Exception {
        host = new Host().serve(Host.FEED);
        // Through the proxy, the path /episodes/episode1.mp3 is served from the file of that name
        // under the feed folder.
        AudioItem item = new AudioItem(SourceType.URI, "http://podcast.example/episodes/episode1.mp3",
                "Episode 1: Welcome", "", "", "Carol Example", 60);
        assertEquals(PREFIX + "RINGTONE_SET", run(item, RingtoneManager.TYPE_NOTIFICATION));
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        try (InputStream in = app.getContentResolver().openInputStream(sound)) {
            // A byte-for-byte match shows the whole download was stored unchanged behind the
            // default notification URI.
            assertArrayEquals(Files.readAllBytes(new File(Host.FEED, "episodes/episode1.mp3").toPath()), in.readAllBytes());
        }
        try (Cursor row = app.getContentResolver().query(sound, new String[] {"relative_path", "is_notification", "is_ringtone"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            // The slashes are removed so that "Notifications/" and "Notifications" both match, and
            // the flags must read notification 1, ringtone 0.
            assertEquals("Notifications 1 0", row.getString(0).replace("/", "") + " " + row.getInt(1) + " " + row.getInt(2));
        }
    }

    @Test
    public void anItemItCannotReadGivesError() {
        AudioItem missing = new AudioItem(SourceType.ASSET, "missing.mp3", "Missing", "", "", "", 5);
        assertEquals(PREFIX + "ERROR", run(missing, RingtoneManager.TYPE_RINGTONE));
        // A failed run sets no default ringtone.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
