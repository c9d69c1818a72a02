/*
 * Wraps one MediaPlayer for AudioService and guards it with a PlayerState kept in step with the
 * calls made. The usual order is open, then prepare. After that the player's callbacks arrive here
 * first, are checked against the state, and only then reach the service. While preparing, seekTo,
 * start and pause only record startPosition and startWhenPrepared, which onPrepared applies. After
 * release the instance is done, and a new one must be made.
 */
package com.mivorio.dev65728.app200935;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import java.io.IOException;

/**
 * One MediaPlayer and the PlayerState it is in. Once prepared it seeks to the start position and
 * starts by itself, unless it was paused while preparing; prepared, completion and error are then
 * handed on to the service. Calls that the state does not allow are not passed to the player.
 */
final class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private final AudioService service;
    private MediaPlayer mediaPlayer;
    PlayerState state;
    private int startPosition;
    private boolean startWhenPrepared;

    AudioPlayer(AudioService service) {
        this.service = service;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // A partial wake lock keeps the CPU running during playback with the screen off.
        mediaPlayer.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        // IDLE until a source is opened.
        state = PlayerState.IDLE;
    }

    /**
     * A file path or a stream URL.
     */
    void open(String path) throws IOException {
        mediaPlayer.setDataSource(path);
        state = PlayerState.INITIALIZED;
    }

    /**
     * An asset; the descriptor is closed once the player has taken it.
     */
    void open(AssetFileDescriptor descriptor) throws IOException {
        try {
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        } finally {
            descriptor.close();
        }
        state = PlayerState.INITIALIZED;
    }

    /**
     * Prepares in the background; playback starts at position (ms) when that is done.
     */
    void prepare(int position) {
        // Both start values are set afresh here, so values left from an earlier preparation do not
        // carry over.
        startPosition = position;
        startWhenPrepared = true;
        // Set before prepareAsync so that the onPrepared guard accepts the callback.
        state = PlayerState.PREPARING;
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Drops a late callback after release or an error.
        if (state != PlayerState.PREPARING) {
            return;
        }
        state = PlayerState.PREPARED;
        // Example: prepare(30000) seeks to 30 s before starting; prepare(0) skips the seek.
        if (startPosition > 0) {
            mp.seekTo(startPosition);
        }
        if (startWhenPrepared) {
            mp.start();
            state = PlayerState.STARTED;
        }
        // Called after the state is final, so the service's isStarted check sees the outcome.
        service.onPrepared(mp);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A player that is being released or has failed reports nothing more.
        if (state == PlayerState.STARTED) {
            state = PlayerState.PLAYBACK_COMPLETED;
            service.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (state == PlayerState.RELEASING) {
            // Returning true marks the error handled, so MediaPlayer does not go on to call
            // onCompletion.
            return true;
        }
        // Set before the service is told, so any completion that follows is ignored by
        // onCompletion.
        state = PlayerState.ERROR;
        return service.onError(mp, what, extra);
    }

    boolean supports(PlayerCapability capability) {
        // Seeking is the only capability, and only once prepared.
        return capability == PlayerCapability.SEEK_TO && isPrepared();
    }

    /**
     * True once prepared and until stopped, failed or released.
     */
    boolean isPrepared() {
        return state == PlayerState.PREPARED || state == PlayerState.STARTED || state == PlayerState.PAUSED
                || state == PlayerState.PLAYBACK_COMPLETED;
    }

    boolean isStarted() {
        return state == PlayerState.STARTED;
    }

    /**
     * Seeks now, or, while preparing, sets where playback will start.
     */
    void seekTo(int position) {
        if (supports(PlayerCapability.SEEK_TO)) {
            mediaPlayer.seekTo(position);
        } else if (state == PlayerState.PREPARING) {
            // Example: seekTo(5000) while preparing stores 5000, which onPrepared then seeks to.
            startPosition = position;
        }
    }

    /**
     * Starts or resumes; while preparing, playback will start once prepared.
     */
    void start() {
        if (isPrepared()) {
            // From PLAYBACK_COMPLETED this starts over from the beginning.
            mediaPlayer.start();
            state = PlayerState.STARTED;
        } else if (state == PlayerState.PREPARING) {
            // onPrepared will start the player; in the remaining states start does nothing.
            startWhenPrepared = true;
        }
    }

    /**
     * Pauses; while preparing, the player will stay prepared without starting.
     */
    void pause() {
        if (state == PlayerState.STARTED) {
            mediaPlayer.pause();
            state = PlayerState.PAUSED;
        } else if (state == PlayerState.PREPARING) {
            // onPrepared then leaves the state PREPARED, and the service sees the player not
            // started.
            startWhenPrepared = false;
        }
    }

    void setVolume(float volume) {
        if (state != PlayerState.ERROR) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Playback position in ms, -1 when not known.
     */
    int getPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : -1;
    }

    /**
     * Length of the track in ms, -1 when not known (also for a live stream).
     */
    int getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : -1;
    }

    /**
     * Releases the MediaPlayer on a thread of its own, because releasing a network stream can
     * block. From then on the state stays RELEASING and callbacks still queued are dropped.
     */
    void release() {
        state = PlayerState.RELEASING;
        new Thread(new MediaPlayerReleaser(mediaPlayer), "MediaPlayerReleaser").start();
        // The releaser thread now holds the MediaPlayer; this object keeps no reference.
        mediaPlayer = null;
    }
}
