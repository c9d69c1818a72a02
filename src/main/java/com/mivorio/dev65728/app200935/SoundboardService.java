/*
 * A soundboard variant of AudioService that maps its own action strings to play, pause, skip,
 * stop, rewind and URL playback. When the player becomes prepared it marks playback as playing and
 * shows a notification. A play request that arrives during playback restarts the current sound
 * from the beginning. It requests audio focus on the music stream and leaves the progress and
 * state callbacks empty.
 */
package com.mivorio.dev65728.app200935;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService
{

	@Override
	protected final void onPlaybackCompleted()
	{}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// Marks the state Playing and shows the notification with the track title as soon as the
		// player is prepared.
		setPlaybackState(PlaybackState.Playing);
		showNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		updateNotification();
	}

	@Override
	protected final void onPlaybackPrepared()
	{}

	@Override
	protected final void onPlaybackStarted()
	{}

	@Override
	protected final void onPlaybackStopped()
	{}

	@Override
	protected final void onTrackProgress(String pTrackKey, long pProgress)
	{}

	@Override
	protected final void onTrackTitle(String pTrackTitle)
	{}

	@Override
	public IBinder onBind(Intent intent)
	{
		return (new ServiceBinder<SoundboardService>(this));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();

			// Each action string here matches the value returned by the matching get...Action
			// method below.
			if ("com.mivorio.dev65728.app200935.soundboard.action.PLAY".equals(action))
			{
				play(intent);
			}
			else if ("com.mivorio.dev65728.app200935.soundboard.action.PAUSE".equals(action))
			{
				pause(true);
			}
			else if ("com.mivorio.dev65728.app200935.soundboard.action.SKIP".equals(action))
			{
				skipTrack();
			}
			else if ("com.mivorio.dev65728.app200935.soundboard.action.STOP".equals(action))
			{
				stopPlayback();
			}
			else if ("com.mivorio.dev65728.app200935.soundboard.action.REWIND".equals(action))
			{
				rewindTrack();
			}
			else if ("com.mivorio.dev65728.app200935.soundboard.action.URL".equals(action))
			{
				playUrl(intent);
			}
		}

		// START_NOT_STICKY means the system does not recreate the service after killing it.
		return (Service.START_NOT_STICKY);
	}

	// Soundboard changes
	@Override
	final void updateAudioFocus()
	{
		// Focus is requested only when not already held; a refused request leaves the state
		// unchanged, so the next call tries again.
		if (audioFocus != AudioFocusState.Focused && focusManager != null)
		{
			if (focusManager.requestFocus(AudioManager.STREAM_MUSIC))
			{
				audioFocus = AudioFocusState.Focused;
			}
		}
	}

	@Override
	final int getServiceType()
	{
		return 1;
	}

	// Player type
	@Override
	final int getPlayerMode()
	{
		return 2;
	}

	// Soundboard changes: restart the current sound before playing
	@Override
	final void play(Intent intent)
	{
		if (playbackState == PlaybackState.Playing)
		{
			// Rewinds to 0 only when the player reports it can seek, then lets the base play
			// handle the intent.
			if (player != null && player.supports(PlayerCapability.SEEK_TO))
			{
				player.seekTo(0);
			}
		}
		super.play(intent);
	}

	// INTENT ACTIONS
	@Override
	public final String getPlayAction()
	{
		return ("com.mivorio.dev65728.app200935.soundboard.action.PLAY");
	}
	
	@Override
	public final String getPauseAction()
	{
		return ("com.mivorio.dev65728.app200935.soundboard.action.PAUSE");
	}

	@Override
	public final String getStopAction()
	{
		return ("com.mivorio.dev65728.app200935.soundboard.action.STOP");
	}
	
	@Override
	public final String getSkipAction()
	{
		return ("com.mivorio.dev65728.app200935.soundboard.action.SKIP");
	}

	@Override
	public final String getRewindAction()
	{
		return ("com.mivorio.dev65728.app200935.soundboard.action.REWIND");
	}

}
