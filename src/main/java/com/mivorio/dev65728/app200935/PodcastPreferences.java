/*
 * A preference screen built from podcast_prefs that shows each list preference's chosen entry as
 * its summary, refreshing the summary when a value changes while the screen is resumed. The static
 * getDefaultPlayMode reads the same play-mode setting from the default preferences for other code.
 */
package com.mivorio.dev65728.app200935;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private ListPreference playModePreference;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_prefs);

		final ActionBar actionBar = getSupportActionBar();

		if (actionBar != null)
		{
			ActionBarHelper.setDisplayHomeAsUpEnabled( actionBar, true );
			ActionBarHelper.setTitle( actionBar, getString( R.string.app_name ) );
			actionBar.setHomeButtonEnabled(false);
		}
		
		// Kept so onResume can refresh this summary without looking it up again.
		playModePreference = (ListPreference) this.getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume()
	{
		super.onResume();

		// Set on resume because the change listener only sees changes made after it is registered.
		playModePreference.setSummary(playModePreference.getEntry().toString());

		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( this );
		if ( settings != null )
		{
			// The listener is registered only between onResume and onPause, so summaries update
			// only while the screen is in the foreground.
			settings.registerOnSharedPreferenceChangeListener( this );
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences( this ).unregisterOnSharedPreferenceChangeListener( this );
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		Preference pref = findPreference(key);

		// Only list preferences get their summary replaced; any other key that changes is ignored.
		if (pref instanceof ListPreference)
		{
			ListPreference listPref = (ListPreference) pref;
			pref.setSummary(listPref.getEntry());
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		LifecycleHelper.onActivityStopped();
	}

	public static PlaybackMode getDefaultPlayMode(Context context)
	{
		PlaybackMode playMode = PlaybackMode.STREAM;

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( context );

		if ( settings != null )
		{
			// The stored string is mapped to a PlaybackMode by name, and STREAM is used when no
			// value has been stored.
			playMode = PlaybackMode.valueOf(settings.getString("DEFAULT_PLAY_MODE", PlaybackMode.STREAM.name()));
		}

		return(playMode);
	}
}
