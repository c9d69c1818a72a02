/*
 * Drives SoundboardService under Robolectric by handing it start intents directly. setUp gives it
 * a two-sound sequential playlist: bell at 2000 ms and horn at 3000 ms. send() builds each action
 * intent and then advances time through AudioServiceTest.idle. The first test walks play, pause,
 * rewind, skip, stop and play-a-URL, checking state, position, track index, duration and
 * notification 1. The second checks that PLAY on the index already sounding restarts it from zero.
 */
package com.mivorio.dev65728.app200935;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
    static final String SOUNDS = "http://podcast.example/sounds/";

    private SoundboardService service;

    @Before
    public void setUp() {
        service = Robolectric.buildService(SoundboardService.class).create().get();
        // Sequential order with repeat off, so the SKIP in the first test moves from index 0 to
        // index 1, and the 3000 ms checked there is the horn's.
        service.setPlaylist(new Playlist("Soundboard", "sounds", "", "", "", 0, PlayOrder.SEQUENTIAL, RepeatMode.OFF,
                new ArrayList<AudioItem>(Arrays.asList(AudioServiceTest.item(SourceType.URI, SOUNDS + "bell.mp3", 2000),
                        AudioServiceTest.item(SourceType.URI, SOUNDS + "horn.mp3", 3000)))));
    }

    /** Sends the soundboard action, with TRACK_INDEX when not negative, and idles. */
    void send(String action, int index) {
        Intent intent = new Intent("com.mivorio.dev65728.app200935.soundboard.action." + action);
        if (index >= 0) {
            intent.putExtra(AudioServiceTest.EXTRA + "TRACK_INDEX", index);
        }
        // The URL extra goes on every action, not only URL; only the URL action's result is
        // checked against it.
        intent.putExtra(AudioServiceTest.EXTRA + "URL", SOUNDS + "gong.mp3");
        // Flags 0 and start id 1 are the same for every call.
        service.onStartCommand(intent, 0, 1);
        AudioServiceTest.idle(0);
    }

    @Test
    public void actionsPlayPauseSkipRewindStopAndPlayAnAddress() throws Exception {
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        send("PLAY", 0);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Title bell.mp3 (Playing)", shadowOf(notifications.getNotification(1)).getContentText());
        AudioServiceTest.idle(500);
        // Pausing after 500 ms of play leaves a non-zero position, so the REWIND below has
        // something to bring back to 0.
        send("PAUSE", -1);
        assertEquals(PlaybackState.Paused, service.getState());
        send("REWIND", -1);
        assertEquals(0, service.getPosition());
        send("SKIP", -1);
        assertEquals(1, service.getTrackIndex());
        assertEquals(3000, service.getDuration());
        send("STOP", -1);
        assertEquals(PlaybackState.Stopped, service.getState());
        // After STOP, the notification with id 1 that playing posted is gone.
        assertNull(notifications.getNotification(1));
        // gong.mp3 is not in the playlist; the 4000 ms checked after the URL action is the value
        // given here.
        AudioServiceTest.media(SOUNDS + "gong.mp3", 4000);
        send("URL", -1);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(SOUNDS + "gong.mp3", service.getCurrentItem().getUrl());
        assertEquals(4000, service.getDuration());
    }

    @Test
    public void playWhileASoundPlaysRestartsItFromZero() throws Exception {
        send("PLAY", 0);
        AudioServiceTest.idle(1500);
        // This second PLAY comes 1500 ms into the 2000 ms bell; position 0 shows it restarted
        // rather than being ignored.
        send("PLAY", 0);
        assertEquals(0, service.getPosition());
        // 2500 ms after the restart is past the bell's 2000 ms, yet the state is still Playing.
        AudioServiceTest.idle(2500);
        assertEquals(PlaybackState.Playing, service.getState());
        // PLAY on index 0 starts the bell from 0 again, so 500 ms of idle gives exactly position
        // 500.
        send("PLAY", 0);
        AudioServiceTest.idle(500);
        assertEquals(500, service.getPosition());
    }
}
