/*
 * Runs the podcast episode list screen: it builds or loads a playlist, shows it through
 * EpisodeListAdapter, and drives playback, downloads, sharing and a track info dialog from the
 * list, its context menu, the options menu and the on-screen buttons. onStart binds AudioService
 * and AudioCacheService and registers four broadcast receivers, and onStop unbinds and unregisters
 * them, so both service fields may be null at any moment and the code checks them before use.
 * Playback commands reach the audio service as intents built from the action names the service
 * reports, and the screen's Playlist is handed to the service through updateServicePlaylist and
 * playTrack. Loading, expanding and saving the playlist are delegated by intent to
 * Podcast4086_PlaylistManager, with a refresh spinner tied to the options menu. Scroll position,
 * the title line and the track info dialog survive recreation through private preferences and the
 * saved instance state bundle.
 */
package com.mivorio.dev65728.app200935;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * onClick serves the screen's transport buttons and indicator boxes, telling them apart by the
 * clicked view's id.
 */
public class Podcast4086 extends SherlockListActivity implements View.OnClickListener {
	
    /**
     * -1 marks the theme as not yet looked up, so onCreate asks ActionBarHelper once; onStart and
     * the share text fallback reuse the value.
     */
    int themeId = -1;
    /**
     * Playlist shown in the list; onCreate builds it from resources only when the playlist is not
     * expandable, so every method here treats it as possibly null.
     */
    Playlist playlist;
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    /**
     * Last text given to showTrackTitle; kept so onSaveInstanceState can store it as "StatusText"
     * and onCreate can show it again.
     */
    private String statusText;

    /**
     * One toast is created lazily and reused, so repeated repeat-mode taps replace its text
     * instead of stacking toasts.
     */
    private Toast toast = null;
    
    CacheManager episodeSource;
	AudioService audioService;
    /**
     * audioBound is cleared only in onStop, after unbindService; bindingRequested keeps
     * bindAudioService and playTrack from calling bindService a second time while a binding is
     * still pending.
     */
    boolean audioBound = false;
    private boolean bindingRequested = false;
    
    AudioCacheService audioCacheService;
    /**
     * Same pairing as audioBound and bindingRequested, for the cache service binding made in
     * onStart.
     */
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    
    /**
     * Feature switches: the first three gate the ringtone, notification and alarm context actions
     * in onContextItemSelected.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * Gates the Share context menu entry and its handler (group 4).
     */
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring a
     * ShareActionProvider.
     */
    private boolean shareActionEnabled = false;
    
    /**
     * A null receiver means it is not registered; onStart creates and registers each one, onStop
     * unregisters and nulls it so the next onStart registers again.
     */
    private PodcastAudioCacheServiceReceiver audioCacheReceiver;
    private PodcastAudioServiceReceiver audioServiceReceiver;
    private PodcastSetRingtoneReceiver setRingtoneReceiver;
    private PodcastPlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * List view state read in onRestoreInstanceState and applied once in onResume, after the
     * adapter exists.
     */
    private Parcelable listState;
    
    /**
     * Refresh action item from the options menu; null until the menu is created, or when the menu
     * has no refresh action.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when showRefreshProgress runs before the menu exists, so onCreateOptionsMenu can start
     * the spinner later; saved across recreation.
     */
    private boolean startProgressWhenActionReady;
    /**
     * Whether the options menu keeps its refresh item; true only for an expandable playlist.
     */
    private boolean needRefreshAction;

    TextView currentTimeView;
    /**
     * Looked up again in each updateSeekBarState call and cleared in onStop.
     */
    SeekBar seekBar;
    
    /**
     * blinkVisible holds the next blink state of the time view, flipped by PodcastBlinkTask. The rest is
     * track info dialog state. It is written in onSaveInstanceState and read back in onCreate, so
     * the dialog can be refilled after recreation.
     */
    boolean blinkVisible = false;
    boolean showingTrackInfo;
    TrackInfoTask trackInfoTask;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    
    /**
     * Whether the playlist comes from Podcast4086_PlaylistManager rather than from resources; it
     * controls loading in onCreate, saving in onStop and the onRestart hook.
     */
    private boolean playlistExpandable;
    
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean configurationRetained;
    
    /**
     * Root view of dialog 2, inflated in onCreateDialog and searched by updateTrackInfoViews,
     * refreshTrackInfoDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    
    private TextView trackTitleView;

    /**
     * Bound to the thread that constructs the activity; onPrepareDialog posts its error and
     * fallback runnables through it so they run after the dialog has been prepared.
     */
    private final Handler handler = new Handler();

	/**
	 * Added to every list row position to get a playlist index, in the context menu handlers and
	 * in onListItemClick.
	 */
	private int listOffset;
    
    /**
     * Its drawables are released in onDestroy.
     */
    private ImageView backgroundImageView;
    
    /**
     * Connection objects hold this activity so their callbacks can update its fields.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection(this);
    
    private ServiceConnection audioCacheConnection = new PodcastCacheConnection(this);

	/**
	 * Item whose info dialog 3 should fetch; kept in the saved state as "GettingTrackInfo" so a
	 * recreated screen knows a lookup was in progress.
	 */
	AudioItem pendingTrackInfoItem;
    private DownloadMonitor downloadMonitor = new DownloadMonitor(new PodcastBlinkTask(this));
    
	/**
	 * Posted to the seek bar by updateSeekBarState.
	 */
	Runnable updateRunnable = new PlaybackProgressUpdater(this);
    
    /**
     * Cancelled and dropped in onStop.
     */
    CacheStatusTask loadTask;
    
    /**
     * Builds the share text for one item: the title, any artist, album and date in parentheses,
     * then the URI, all placed into the listening_to string; with no title only the URI is used.
     */
    private String describeTrack(AudioItem audioItem) {
        String selected = "";
        if (audioItem != null) {
            // Maybe return something specific to the selected track
            String trackTitle = audioItem.getTitle();
            if ((trackTitle != null) && (trackTitle.length() > 0)) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String releaseDate = audioItem.getDate();

                boolean haveArtist = (artist != null) && (artist.length() > 0);
                boolean haveAlbum = (album != null) && (album.length() > 0);
                boolean haveReleaseDate = (releaseDate != null) && (releaseDate.length() > 0);

                // Worked example: title "Intro", no artist, album "Live", no date gives "Intro
                // (Live)"; with artist "A", album "Live" and a date it gives "Intro (A, Live,
                // <date>)".
                if (haveArtist || haveAlbum || haveReleaseDate) {
                    // We have artist, album or release date
                    StringBuilder builder = new StringBuilder();
                    builder.append(trackTitle);
                    builder.append(" (");
                    if (haveArtist) {
                        builder.append(artist);
                        if (haveAlbum) {
                            builder.append(", ");
                            builder.append(album);
                        }
                        if (haveReleaseDate) {
                            builder.append(", ");
                            // The stored date text goes through DateParser and is shown as an
                            // abbreviated locale date, for example a short month name instead of
                            // digits.
                            builder.append(DateUtils.formatDateTime(this, DateParser.parse(releaseDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                        }
                    } else if (haveAlbum) {
                        builder.append(album);
                        if (haveReleaseDate) {
                            builder.append(", ");
                            builder.append(DateUtils.formatDateTime(this, DateParser.parse(releaseDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                        }
                    } else if (haveReleaseDate) {
                        builder.append(DateUtils.formatDateTime(this, DateParser.parse(releaseDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                    }
                    builder.append(")");
                    trackTitle = builder.toString();
                }
                
                // The decorated title and the URI are joined by one space.
                String showTitle = trackTitle.length() > 0 ? trackTitle + " " : trackTitle;
                selected = showTitle + audioItem.getUri();
            } else {
                String info = audioItem.getUri();
                if ((info != null) && (info.length() > 0)) {
                    selected = audioItem.getUri();
                }
            }
        }
        // The result is always the listening_to template, so callers get non-empty text only if
        // that string resource is non-empty.
        return getString(R.string.listening_to, selected);
    }
    
	/**
	 * Checks in order storage, playlist, index, live stream and phone capability, showing a toast
	 * at the first failure; only when all pass is SetRingtoneService started.
	 */
	private void setRingtone(int position, int ringtoneType) {
		// External storage must be mounted for all three types; the toast names the type through
		// ringtoneTypeName.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem selectedAudioItem = null;
				// An out-of-range position leaves the item null and ends in the could-not-get-item
				// toast.
				if (playlist.isValidIndex(position)) {
					selectedAudioItem = playlist.getItem(position);
				}
				if (selectedAudioItem != null) {
					// We have selected audio item
					if (selectedAudioItem.isLiveStream()) {
						// Live streams can't be set as a ringtone
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// Defaults to true, so only a device that positively reports
						// PHONE_TYPE_NONE is refused.
						boolean isTelephony = true;
						if (telephonyManager != null) {
							isTelephony = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
						}
						// Only TYPE_RINGTONE needs a phone; notification and alarm sounds are
						// allowed on a device without one.
						if (!isTelephony && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// The item, the playlist folder and the type travel as extras; onStart
							// registers setRingtoneReceiver for this service's RINGTONE_SET and
							// ERROR actions.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev65728.app200935.SetRingtoneService.AUDIO_ITEM", selectedAudioItem);
							intent.putExtra("com.mivorio.dev65728.app200935.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev65728.app200935.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				} else {
					// Selection not found
					Toast.makeText(
							this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				// No playlist
				Toast.makeText(
						this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			// ringtoneTypeName throws IllegalArgumentException for any type other than the three
			// RingtoneManager types.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Attaches the playlist to the list and then scrolls back to the position saved by
	 * savePlaybackState.
	 */
	void bindListView(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls keep it and only swap the playlist,
			// so the list keeps its adapter across reloads.
			if (getListAdapter() == null) {
				setListAdapter(new EpisodeListAdapter(this, playlist, audioCacheService));
			} else {
				EpisodeListAdapter adapter = (EpisodeListAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					// A null cache service leaves the adapter's current cache manager in place;
					// onStop is where it is cleared.
					if (audioCacheService != null) {
						adapter.setCacheManager(audioCacheService);
					}
				}
			}
			// "listIndex" is the first visible row and "listTop" its pixel offset, both written by
			// savePlaybackState; with no saved values the list goes to row 0 at offset 0.
			SharedPreferences p = getPreferences(MODE_PRIVATE);
			if (p != null) {
				int lastIndex = p.getInt("listIndex", 0);
				int lastOffset = p.getInt("listTop", 0);
				getListView().setSelectionFromTop(lastIndex, lastOffset);
			}
		}
	}
	
    /**
     * Applies the mode to the service, the screen's playlist and the stored preferences, then
     * shows the toast only when text is given; the options menu passes null to skip it.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}
    	// The mode is stored by enum name under "REPEAT_MODE" and committed synchronously.
    	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev65728.app200935.SoundBoardActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("REPEAT_MODE", mode.name());
    			editor.commit();
    		}
    	}
    	if ((toastText != null) && (toastText.length() > 0)) {
    		if ((toastText != null) && (toastText.length() > 0)) {
    			// The toast is made with empty text once and reused, so a fast second tap replaces
    			// the message of the first.
    			if (toast == null) {
    				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    			}
    			if (toast != null) {
    				toast.setText(toastText);
    				toast.show();
    			}
    		}
    	}
    }
    
	/**
	 * Sets the title line and remembers the text in statusText for onSaveInstanceState.
	 */
	void showTrackTitle(String title) {
		statusText = title;
		// The looked-up view is cached; playTrack and onStop set it back to null so the next call
		// searches the current layout again.
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
    	}
	}

	/**
	 * Hands this screen's playlist to the audio service when it plays the same playlist or none.
	 */
	void syncPlaylistState() {
		updateServicePlaylist(playlist);
	}

	/**
	 * The rows show cache statuses, so they are redrawn once the cache service is bound.
	 */
	static void onAudioCacheConnected(Podcast4086 podcast) {
		// The cast assumes the adapter is a BaseAdapter, as EpisodeListAdapter set by bindListView
		// is used here.
		BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The field is cleared before the redraw so rows stop querying a service that is gone.
	 */
	static void onAudioCacheDisconnected(Podcast4086 podcast) {
		podcast.audioCacheService = null;
		onAudioCacheConnected(podcast);
	}

	/**
	 * Looks up the seek bar, sizes it to the playing track and starts the progress updates.
	 */
	void updateSeekBarState() {
		// The bar is sized in the service's duration units and updateRunnable is posted so it runs
		// on the UI thread after the bar is laid out.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if ((seekBar != null) && (audioService != null)) {
			seekBar.setMax(audioService.getDuration());
			seekBar.post(updateRunnable);
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the file at the cache
	 * path for that URI exists.
	 */
	boolean isCachedFileAvailable(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getPath(uri)).exists();
	}
    
	/**
	 * Makes trackIndex current, hands the playlist to the service and asks it to play that index,
	 * resuming from a saved cache position when there is one.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		// The item is taken from the adapter at the same index that was set on the playlist.
		AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setPlayRequested(true);
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.mivorio.dev65728.app200935.extra.TRACK_INDEX", trackIndex);
				if (audioCacheService != null) {
			        // The cache service keeps a saved position per URI; only a value of 0 or more
			        // is sent as SEEK_TO, so a negative result starts from the beginning.
			        int seekTo = audioCacheService.getInt(item.getUri());
			        if (seekTo >= 0) {
			        	playIntent.putExtra("com.mivorio.dev65728.app200935.extra.SEEK_TO", seekTo);
			        }
				}
				startService(playIntent);
	    		// The service may now show a different title, so the view is looked up again on
	    		// the next showTrackTitle.
	    		trackTitleView = null;
	    		// Binding here covers a screen whose earlier binding was released;
	    		// bindingRequested stops bindAudioService from binding a second time.
	    		if (!audioBound) {
	    			bindingRequested = true;
	        		bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
	    		}
			}
		}
	}

	/**
	 * Hands newPlaylist to the audio service without disturbing what it is playing: if the service
	 * holds an unrelated playlist the call returns and changes nothing.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				// When the service's playlist is not the same as this screen's playlist, it must
				// at least be the same playlist as newPlaylist, or the service keeps what it has.
				if (!currentPlaylist.isSameAs(playlist)) {
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Keep the item that is playing now selected in the new playlist
					int index = currentPlaylist.getCurrentIndex();
					// Otherwise the playing item is looked up in newPlaylist, first as an item and
					// then by its URI; for example, after a reload that moves the playing episode
					// from index 4 to index 6, the new playlist gets index 6.
					if ((index == -1) || !currentPlaylist.getItem(index).matches(audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								// Not found by item, search by its path
								index = newPlaylist.indexOfPath(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 (not found, or nothing playing) leaves newPlaylist's own
					// current index untouched.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's repeat mode is copied onto newPlaylist, so the mode in effect
				// during playback is kept.
				newPlaylist.setRepeatMode(audioService.getRepeatMode());
			}
			// With no playlist in the service yet, newPlaylist is handed over directly, together
			// with a refresh and caching switched on.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
			audioService.setCacheEnabled(true);
		}
	}

    /**
     * Maps a RingtoneManager type to the text used in the error toasts of setRingtone.
     */
    private String ringtoneTypeName(int ringtoneType) {
    	switch (ringtoneType) {
    	case RingtoneManager.TYPE_RINGTONE:
    		return getString(R.string.ringtone);
    	case RingtoneManager.TYPE_NOTIFICATION:
    		return getString(R.string.notification_sound);
    	case RingtoneManager.TYPE_ALARM:
    		return getString(R.string.alarm_sound);
    	}
    	throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
	
    /**
     * Asks Podcast4086_PlaylistManager to rebuild the playlist from the track resource arrays and
     * to save it as "Podcast4086_playlist.json", showing the refresh spinner while that runs.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.action.EXPAND", null, this,
                Podcast4086_PlaylistManager.class);
        // An empty playlist carries the folder, source, play order, repeat mode and detail
        // activity; the manager fills in the tracks from the four resource arrays passed below.
        Playlist emptyPlaylist = new PlaylistBuilder(this).setFolder("Podcast4086/podcast_playlist_200935_65728_4086").setSource(PlaylistSource.MANUAL).setPlayOrder(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity(Podcast4086_Episode.class.getCanonicalName()).build();
        if (emptyPlaylist != null) {
            intent.putExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.PLAYLIST", emptyPlaylist);
            intent.putExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4086_track_files);
            intent.putExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4086_track_titles);
            intent.putExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4086_track_descriptions);
            intent.putExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4086_track_types);
            intent.putExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.FILENAME", "Podcast4086_playlist.json");
            intent.putExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until hideRefreshProgress runs; if the menu does not exist yet it
            // is started later by onCreateOptionsMenu.
            showRefreshProgress();
        } else {
            // When no playlist can be built, the list is rebound to its current playlist so it
            // still shows something.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListView(getListView());
        }
    }
    
    /**
     * Returns SEQUENTIAL, the order onCreate and expandPlaylist pass to PlaylistBuilder.
     */
    final PlayOrder getPlayOrder() {
    	PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	    if (playOrder == null) {
	    	if (playlist != null) {
	    		playOrder = playlist.getPlayOrder();
	    	} else if (audioService != null) {
	    		playOrder = audioService.getPlayOrder();
	    	} else {
	    	    playOrder = PlayOrder.SEQUENTIAL;
	    	}
	    }
	    return playOrder;
    }
    
    /**
     * Writes the scroll position read back by bindListView, plus the playlist's state name and
     * current index, to this activity's private preferences.
     */
    private void savePlaybackState() {
        int position = getListView().getFirstVisiblePosition();
        View firstVisibleView = getListView().getChildAt(0);
        int offset = 0;
        if (firstVisibleView != null) {
            // getTop is the first row's pixel offset; for a row scrolled 30 pixels out of view it
            // is -30, and setSelectionFromTop later restores that same partial scroll.
            offset = firstVisibleView.getTop();
        }
        SharedPreferences p = getPreferences(MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor e = p.edit();
            if (e != null) {
                e.putInt("listIndex", position);
                e.putInt("listTop", offset);
                if (playlist != null) {
                    // Stored only when a playlist exists; the state is stored by enum name.
                    e.putString("playerState", playlist.getState().name());
                    e.putInt("currentTrack", playlist.getCurrentIndex());
                }
                e.commit();
            }
        }
    }

    /**
     * True only when both exist and the service holds the same playlist, which decides whether
     * prev and next go to the service or only move this screen's selection.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null)
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    	    
	/**
	 * Builds the share text from what the service is playing, else from this playlist's current
	 * item, else from the activity title.
	 */
	private Intent createShareIntent() {
		String message = "";
		if ((audioService != null) && audioService.isActive()) {
			String nowPlayingText = audioService.getNowPlayingText();
			// The service's now-playing text is skipped when it equals the no_track placeholder;
			// the current item's URI is appended either way.
			if ((nowPlayingText != null) && (nowPlayingText.length() > 0) && !nowPlayingText.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (message.length() > 0) {
					message += " ";
				}
				message += audioItem.getUri();
			}
		} else {
			// A current index of -1 means no track is selected, so the activity title fallback is
			// used.
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				message = describeTrack(playlist.getCurrentItem());
			}
		}
		// This fallback runs only when neither branch produced text.
		if (message.length() == 0) {
			message = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND); 
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		return shareIntent;
	}
	
    /**
     * Puts an indeterminate progress view on the refresh item, or records the request so
     * onCreateOptionsMenu can show it once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenActionReady = false;
        } else {
            startProgressWhenActionReady = true;
        }
    }
    
    /**
     * Clearing the pending flag as well keeps a later onCreateOptionsMenu from starting the
     * spinner again.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenActionReady = false;
    }
    
    /**
     * The manager writes the current playlist to the same file name that onCreate loads and
     * expandPlaylist saves to.
     */
    final void savePlaylist() {
        // Save the playlist
        Intent saveIntent = new Intent(
        		"com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.action.SAVE", null, this,
                Podcast4086_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.FILENAME",
                "Podcast4086_playlist.json");
        saveIntent.putExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.PLAYLIST",
                playlist);
        startService(saveIntent);
    }
    
    /**
     * Binds only when no binding exists or is pending; the START action and PLAYER_TYPE extra go
     * with the bind intent, and PLAYER_TYPE carries the same value as the play button's intent.
     */
    final void bindAudioService() {
    	if (!audioBound && !bindingRequested) {
    		bindingRequested = true;
	        Intent startServiceIntent = new Intent(
	                "com.mivorio.dev65728.app200935.audio.action.START", null, this,
	                AudioService.class);
	        startServiceIntent.putExtra("com.mivorio.dev65728.app200935.extra.PLAYER_TYPE", 2);
	        bindService(startServiceIntent, audioConnection, BIND_AUTO_CREATE);
    	}
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * LifecycleHelper is told before the superclass handles back, because the superclass may
     * finish the activity.
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.onActivityBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Play and pause, stop, previous and next, and the repeat box are told apart by view id; a
     * null view is ignored.
     */
    @Override
    public void onClick(View clickedView) {
    	if (clickedView != null) {
	        int id = clickedView.getId();
	        if (id == R.id.play) {
		        if (audioService != null) {
		        	// The playlist is handed to the service before play so the intent's
		        	// TRACK_INDEX refers to this screen's playlist; with no playlist index 0 is
		        	// sent.
		        	audioService.setPlaylist(playlist);
		        	audioService.refreshPlaylist();
			        Intent playPauseIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		            playPauseIntent.putExtra(
		                    "com.mivorio.dev65728.app200935.extra.TRACK_INDEX",
		                (playlist != null) ? playlist.getCurrentIndex() : 0);
			        playPauseIntent.putExtra("com.mivorio.dev65728.app200935.extra.PLAYER_TYPE", 2);
			        startService(playPauseIntent);
		        }
	        } else if (id == R.id.pause) {
		        if (audioService != null) {
			        Intent playPauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
			        startService(playPauseIntent);
		        }
	        } else if (id == R.id.stop) {
		        if (audioService != null) {
			        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			        startService(stopIntent);
		        }
	        } else if (id == R.id.prev) {
		        // While the service plays this playlist the step goes to the service; otherwise
		        // only the selection inside this playlist moves and the rows are redrawn to show
		        // it.
		        if (isPlayingThisPlaylist()) {
			        Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
			        startService(prevIntent);
		        } else {
		        	if (playlist != null) {
		        		playlist.previous();
		        		BaseAdapter adapter = (BaseAdapter)getListAdapter();
		        		if (adapter != null) {
		        			adapter.notifyDataSetChanged();
		        		}
		        	} else {
		        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		        	}
		        }
	        } else if (id == R.id.next) {
		        if (isPlayingThisPlaylist()) {
			        Intent nextIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
			        startService(nextIntent);
		        } else {
		        	if (playlist != null) {
		                playlist.next(AdvanceMode.MANUAL);
		        		BaseAdapter adapter = (BaseAdapter)getListAdapter();
		        		if (adapter != null) {
		        			adapter.notifyDataSetChanged();
		        		}
		        	} else {
		        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		        	}
		        }
	        } else if (id == R.id.indicator_shuffle_box) {
		        // The play order is fixed (see getPlayOrder), so the shuffle box changes nothing.
	        } else if (id == R.id.indicator_repeat_box) {
		        // Each tap moves OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a
		        // playlist the mode counts as OFF, so the first tap sets ONE_TRACK.
		        RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
		        switch (repeatMode) {
		        case OFF:
		            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
		        	break;
		        case ONE_TRACK:
		            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
		        	break;
		        case ALL_TRACKS:
		            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
		        	break;
		        }
	        }
    	}
    }

    /**
     * Context menu items carry the action in their group id and the row position in their item id
     * (see onCreateContextMenu), so the group picks the action and the item id picks the track.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
    	boolean consumed = false;
    	int id = menuItem.getItemId();
    	// Items without an id (-1) are passed to the superclass.
    	if (id != -1) {
        	// Each case that handles its group falls through to consumed = true; unknown groups
        	// return the superclass result directly.
        	Intent intent = null;
        	int groupId = menuItem.getGroupId();
        	// Converts the row position into a playlist index; for example, a long press on row 3
        	// with listOffset 0 acts on playlist item 3.
        	id += listOffset;
    		switch (groupId) {
    		case 1: // Save ringtone
        		if (ringtoneEnabled) {
        			setRingtone(id, RingtoneManager.TYPE_RINGTONE);
        		}
    			break;
    		case 2: // Save notification sound
        		if (notificationEnabled) {
            		setRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
        		}
    			break;
    		case 3: // Save alarm sound
        		if (alarmEnabled) {
        			setRingtone(id, RingtoneManager.TYPE_ALARM);
        		}
    			break;
    		case 4: // Share
        		if (shareEnabled) {
            		if (playlist != null) {
                    	// The item may be null, which is reported with a toast instead of sharing.
                    	AudioItem selectedAudioItem = playlist.getItem(id);
                    	if (selectedAudioItem != null) {
                    		String message = describeTrack(selectedAudioItem);
                    		if (message.length() == 0) {
                    			message = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
                    		}
        					intent = new Intent(Intent.ACTION_SEND); 
        					intent.setType("text/plain");
        					intent.putExtra(Intent.EXTRA_TEXT, message);
                    	} else {
                    		// Could not get selected item
                			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    	}
            		} else {
            			// No playlist
            			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            		}
            		// The chooser starts only when a message was built, so the error paths just
            		// show their toast.
            		if (intent != null) {
            			startActivity(intent);
            		}
        		}
    			break;
    		case 6: // Show track info
        		if (playlist != null) {
                	AudioItem audioItem = playlist.getItem(id);
                	if (audioItem != null) {
                		// The item is parked for onPrepareDialog, which starts the lookup when
                		// progress dialog 3 is shown.
                		pendingTrackInfoItem = audioItem;
                		showDialog(3);
                	}
        		}
    			break;
    		case 11: // Download and play now
        		if (playlist != null) {
        			AudioItem audioItem = playlist.getItem(id);
        			if ((audioItem != null) &&
        					audioItem.isCacheable() &&
        					!audioItem.isLiveStream()) {
            			// We have an audio item that may be cached
            			if (audioCacheService != null) {
            				// Arguments follow the bound cache service's download signature; the
            				// last is true here and false for a plain download, matching the
            				// AUTOPLAY extra used when the service is not bound.
            				audioCacheService.download(audioItem.getUri(), false, true);
            			} else {
            				// Cache service not running
                	        Intent downloadIntent = new Intent("com.mivorio.dev65728.app200935.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                	        // Without a bound cache service the request is sent as a DOWNLOAD
                	        // intent, which also starts the service.
                	        downloadIntent.putExtra("com.mivorio.dev65728.app200935.extra.FROM_URI", audioItem.getUri());
                	        downloadIntent.putExtra("com.mivorio.dev65728.app200935.extra.AUTOPLAY", true);
                	        startService(downloadIntent);
            			}
        			}
        		}
    			break;
    		case 12: // Download
        		if (playlist != null) {
        			AudioItem audioItem = playlist.getItem(id);
        			if ((audioItem != null) &&
        					audioItem.isCacheable() &&
        					!audioItem.isLiveStream()) {
            			// We have an audio item that may be cached
            			if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, false);
            			} else {
            				// Cache service not running
                	        Intent downloadIntent = new Intent("com.mivorio.dev65728.app200935.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                	        downloadIntent.putExtra("com.mivorio.dev65728.app200935.extra.FROM_URI", audioItem.getUri());
                	        downloadIntent.putExtra("com.mivorio.dev65728.app200935.extra.AUTOPLAY", false);
                	        startService(downloadIntent);
            			}
        			}
        		}
    			break;
    		case 13: // Cancel download
        		if ((playlist != null) && (audioCacheService != null)) {
        			AudioItem audioItem = playlist.getItem(id);
        			if (audioItem != null) {
        				audioCacheService.cancelDownload(audioItem.getUri());
        			}
        		}
    			break;
    		case 14: // Stream
    			playTrack(id);
    			break;
    		case 15: // Play
    			playTrack(id);
    			break;
    		case 16: // Pause
    			// Pause and stop act only on the track the service is playing from this same
    			// playlist; on any other row they do nothing.
    			if ((audioService != null) &&
    					(playlist != null) &&
    					(playlist.isSamePlaylist(audioService.getPlaylist()) &&
    					playlist.isCurrentIndex(id))) {
    				audioService.refreshPlaylist();
    				audioService.setPlayRequested(true);
			        Intent playPauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
			        startService(playPauseIntent);
    			}
    			break;
    		case 17: // Stop
    			if ((audioService != null) &&
    					(playlist != null) &&
    					(playlist.isSamePlaylist(audioService.getPlaylist()) &&
    					playlist.isCurrentIndex(id))) {
    				audioService.refreshPlaylist();
    				audioService.setPlayRequested(true);
			        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			        startService(stopIntent);
    			}
    			break;
    		case 18: // Rewind
    			if ((audioService != null) && (playlist != null)) {
    				// done records whether anything changed, so the rows are redrawn only then.
    				boolean done = false;
    				if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
    					playlist.isCurrentIndex(id)) {
    					audioService.refreshPlaylist();
    					audioService.setPlayRequested(true);
    					audioService.seekTo(0);
                        // The saved resume position, keyed by the item's path, is reset so the
                        // next playTrack starts at 0.
                        if (audioCacheService != null) {
                            String fileName = playlist.getPath(id);
                            audioCacheService.putInt(fileName, 0);
                        }
                        done = true;
    				} else {
                        // For a track that is not playing, only the saved position is reset, and
                        // only when the cache service is bound.
                        if (audioCacheService != null) {
                            String fileName = playlist.getPath(id);
                            audioCacheService.putInt(fileName, 0);
                            done = true;
                        }
                    }
                    if (done) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
    			}
    			break;
    		case 19: // Delete downloaded file
        		if (playlist != null) {
        			AudioItem audioItem = playlist.getItem(id);
        			if (audioItem != null) {
        				if (audioCacheService != null) {
        					audioCacheService.deleteCachedFile(audioItem.getUri());
        				} else {
        					// Cache service not running
                	        Intent deleteIntent = new Intent("com.mivorio.dev65728.app200935.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                	        deleteIntent.putExtra("com.mivorio.dev65728.app200935.extra.FROM_URI", audioItem.getUri());
                	        startService(deleteIntent);
        				}
        			}
        		}
    			break;
    		// Unknown groups go to the superclass and skip the consumed flag below.
    		default:
    			return super.onContextItemSelected(menuItem);
    		}
    		consumed = true;
    	} else {
			// Let parent class try to handle it
            consumed = super.onContextItemSelected(menuItem);
    	}
        return consumed;
    }

	/**
	 * Sets up the layout, action bar and context menu, restores saved dialog and title state, then
	 * starts or waits for the playlist load; services are bound later, in onStart.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // themeId is -1 on a fresh instance, so the action bar mode is read once per instance.
        if (themeId == -1) {
        	themeId = ActionBarHelper.getActionBarMode(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.setDisplayHomeAsUpEnabled(actionBar, false);
    		ActionBarHelper.applyActionBarMode(actionBar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        
        // 0x7f333333 is ARGB: alpha 0x7f makes the dark gray frosting about half transparent over
        // the background.
        View backgroundFrostingView = findViewById(R.id.background_frosting);
        if (backgroundFrostingView != null) {
        	backgroundFrostingView.setBackgroundColor(0x7f333333);
        }
        
        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
        	// Restore track info state
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	// A saved pending item or a shown dialog both mean the track info dialog is being
        	// restored, which onCreate uses below to pick the playlist age.
        	pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = (pendingTrackInfoItem != null) || showingTrackInfo;
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // Restore playlist title
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
            	showTrackTitle(statusText);
            }
            // Restore refresh progress action
            startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // If the manager is already loading, a second LOAD is not sent; this screen then only
        // restores flags and the spinner.
        if (!Podcast4086_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Reload at once while track info is shown, otherwise accept a playlist up to a day old
                long maxAge = 0L;
                if (!showingTrackInfo && !restoringTrackInfo) {
                    maxAge = DateUtils.DAY_IN_MILLIS;
                }
                Intent intent = new Intent("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.action.LOAD", null, this, Podcast4086_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.FILENAME", "Podcast4086_playlist.json");
                intent.putExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent);
            } else {
                // A non-expandable playlist is built straight from resources with the same
                // settings as expandPlaylist and bound at once.
                playlist = new PlaylistBuilder(this).setFolder("Podcast4086/podcast_playlist_200935_65728_4086").fromResources(this).setSource(PlaylistSource.MANUAL).setPlayOrder(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity(Podcast4086_Episode.class.getCanonicalName()).build();
                bindListView(listView);
            }
        } else {
            // On a fresh start the expandable flag is read now; after recreation the saved values
            // are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this);
                needRefreshAction = playlistExpandable;
            }
			// A running expansion gets its spinner back after recreation.
			if (Podcast4086_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
        }
        
        // Volume keys on this screen control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.attach(this, (LinearLayout)findViewById(R.id.contentLayout));
        AnalyticsTracker.onActivityCreated(this);

    }

    /**
     * Builds the long-press menu for one row; every entry uses the action as group id and the row
     * position as item id, which onContextItemSelected decodes.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        // The row position is shifted by listOffset to find the playlist item; an invalid index
        // produces a menu with no entries.
        int index = listOffset + position;
        if (playlist != null) {
        	if (playlist.isValidIndex(index)) {
        	    AudioItem item = playlist.getItem(index);
        	    if (item != null) {
        	    	menu.setHeaderTitle(item.getTitle());
        	    } else {
        	    	menu.setHeaderTitle(R.string.audio_context_menu_title);
        	    }
        		// All playback and cache entries need the bound cache service; without it only
        		// Track info and Share are offered.
        		if (audioCacheService != null) {
        			boolean uncached = false;
        			if (item != null) {
        				// An item counts as uncached only if it is cacheable, not an asset and not
        				// ready in the cache; everything else takes the else branch.
        				if (item.isCacheable() && !item.isAsset()) {
                    		if (!audioCacheService.isReady(item.getUri())) {
                    			uncached = true;
                    		}
        				}
        			}
            		if (uncached) {
            			// Item is eligible to be cached
            			String uri = item.getUri();
                        CacheStatus status;
                		boolean offer = false;
                		if (audioCacheService != null) {
                        	status = audioCacheService.getItem(uri);
                        	// Download is offered unless the item is already queued, downloading,
                        	// downloaded or playing from the cache.
                        	if ((status != CacheStatus.QUEUED) &&
                        			(status != CacheStatus.DOWNLOADING) &&
                        			(status != CacheStatus.DOWNLOADED) &&
                        			(status != CacheStatus.PLAYING)) {
                        		offer = true;
                        	}
                		}
                		if (offer) {
                			// Download and play is also hidden while the item is streaming,
                			// leaving only the plain download.
                			if (audioCacheService.getItem(item.getUri()) != CacheStatus.STREAMING) {
                				menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                			}
                			menu.add(12, position, 0, R.string.audio_context_menu_download);
                		}
                		offer = false;
                		uri = item.getUri();
                		if (audioCacheService != null) {
                        	status = audioCacheService.getItem(uri);
                        	// Cancel appears only while a download is in progress.
                        	if (status == CacheStatus.DOWNLOADING) {
                        		offer = true;
                        	}
                		}
                		if (offer) {
                			menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                		}
                		offer = false;
                		uri = item.getUri();
                		if (audioCacheService != null) {
                        	status = audioCacheService.getItem(uri);
                        	// Stream is offered unless the item is already streaming, downloading,
                        	// downloaded or playing.
                        	if ((status != CacheStatus.STREAMING) &&
                        			(status != CacheStatus.DOWNLOADING) &&
                        			(status != CacheStatus.DOWNLOADED) &&
                        			(status != CacheStatus.PLAYING)) {
                        		offer = true;
                        	}
                		}
                		if (offer) {
                			menu.add(14, position, 0, R.string.audio_context_menu_stream);
                		}
                		// The row is the current item only when the service plays this same
                		// playlist and the row is its current index.
                		boolean playing = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist());
                	    boolean isCurrentItem = playing && playlist.isCurrentIndex(index);
            			if (isCurrentItem && audioService.isPlaying()) {
            				menu.add(16, position, 0, R.string.audio_context_menu_pause);
            			}
            			// Rewind needs a position above 0 in the service; for any other row it
            			// depends on the cache service's saved position for the URI.
            			if (isCurrentItem && (audioService.isPlaying() || audioService.isPaused())) {
            				menu.add(17, position, 0, R.string.audio_context_menu_stop);
            				if ((audioService != null) && (audioService.getPosition() > 0)) {
            					menu.add(18, position, 0, R.string.audio_context_menu_rewind);
            				}
            			} else if (audioCacheService.getInt(item.getUri()) > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
            			}
            		} else {
                		// For cached, asset and non-cacheable items the choices follow the
                		// playlist's PlaybackState instead of the cache status.
                		boolean playing = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist());
                	    boolean isCurrentItem = playing && playlist.isCurrentIndex(index);
                		PlaybackState state = playlist.getState();
        				// Play is offered on every row except the current one while it is Playing.
        				if (!isCurrentItem || (state != PlaybackState.Playing)) {
        					menu.add(15, position, 0, R.string.audio_context_menu_play);
        				}
            			if (isCurrentItem) {
            				if ((state == PlaybackState.Playing) || (state == PlaybackState.Preparing)) {
            					menu.add(16, position, 0, R.string.audio_context_menu_pause);
            				}
            				if (state != PlaybackState.Stopped) {
            					menu.add(17, position, 0, R.string.audio_context_menu_stop);
            				}
            				if ((audioService != null) && (audioService.getPosition() > 0)) {
            					menu.add(18, position, 0, R.string.audio_context_menu_rewind);
            				}
            			} else if (audioCacheService.getInt(item.getUri()) > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
            			}
                    	// Delete is offered only when the cache service reports the file as ready.
                    	if ((item != null) && audioCacheService.isReady(item.getUri())) {
        		    		menu.add(19, position, 0, R.string.audio_context_menu_delete);
                    	}
            		}
        		}
    			// Track info and Share are added for every valid row, after the optional entries.
    			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
    			if (shareEnabled) {
    				menu.add(4, position, 0, R.string.audio_context_menu_share);
    			}
        	}
    	}
    }
    
    /**
     * Builds the three managed dialogs: 0 is a generic progress dialog, 2 shows track info and 3
     * is the progress shown while info is fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
        switch (id) {
        case 0:
            // General purpose progress dialog
            dialog = DialogFactory.createProgressDialog(this);
            break;
        case 2:
        	// Show track info
            LayoutInflater factory = LayoutInflater.from(this);
            // The inflated view is kept in trackInfoView so updateTrackInfoViews and
            // onSaveInstanceState can reach it.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
            	.setTitle(R.string.track_info_dialog_title)
            	.setView(trackInfoView)
            	.setPositiveButton(android.R.string.ok,  new ProgressDismissClickListener(this))
            	.setOnCancelListener(new ProgressDismissCancelListener(this))
                .create();
            break;
        case 3:
            // Progress while the track info is fetched
            ProgressDialog progress = new ProgressDialog(this);
            // Indeterminate, because the lookup reports no progress.
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            dialog = progress;
            // Cancelling the progress dialog is handled by LookupCancelListener, which receives
            // this activity.
            dialog.setOnCancelListener(new LookupCancelListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

	/**
	 * Inflates the options menu, then wires or removes the share and refresh items depending on
	 * the switches and flags.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // Share action provider
		if (shareActionEnabled) {
			// The share intent is built once, when the menu is created.
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				// Set file with share history to the provider and set the share intent.
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
        ActionBarHelper.addCommonMenuItems(inflater, menu, true);
        // refreshMenuItem is set only here; a spinner requested before the menu existed is started
        // now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
	}

    /**
     * Cancels any running track info task and drops references to the service, the pending item
     * and the background image.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onActivityDestroyed(this);
        super.onDestroy();
        // cancel(true) may interrupt the task's thread; the field is cleared so nothing later uses
        // the cancelled task.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
    	audioService = null;
        // Both drawable slots are cleared before the view reference is dropped.
        if (backgroundImageView != null) {
        	backgroundImageView.setImageDrawable(null);
        	backgroundImageView.setBackgroundDrawable(null);
            backgroundImageView = null;
        }
    }
    
	/**
	 * Opens the episode screen for the tapped row, passing the playlist index and the playlist;
	 * CLEAR_TOP reuses an episode screen already on the stack.
	 */
	@Override
	protected void onListItemClick(ListView listView, View selectedView, int position, long id) {
		int index = listOffset + position;
		// A negative index is ignored; the superclass is called either way.
		if (index >= 0) {
	        Intent intent = new Intent(this, Podcast4086_Episode.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.putExtra("TRACK_INDEX", index);
            intent.putExtra("PLAYLIST", playlist);
	        startActivity(intent);
		}
		super.onListItemClick(listView, selectedView, position, id);
	}


	/**
	 * Handles this screen's items, then offers unhandled ones to ActionBarHelper and finally to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean consumed = false;
    	Intent intent = null;
		switch (menuItem.getItemId()) {
		case R.id.stop:
	        if (audioService != null) {
		        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		        startService(stopIntent);
	        }
			consumed = true;
			break;
		case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            consumed = true;
			break;
		case R.id.refresh:
	        // The scroll position is saved before the playlist is rebuilt, so bindListView can
	        // restore it afterwards.
	        savePlaybackState();
	        expandPlaylist();
	        consumed = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			consumed = true;
			break;
		// The shuffle items leave consumed false, so they fall through to ActionBarHelper and the
		// superclass.
		case R.id.shuffle_mode_on:
	        break;
		case R.id.shuffle_mode_off:
	        break;
		case R.id.repeat_mode_off:
	    	if (playlist != null) {
		        setRepeatMode(RepeatMode.OFF, null);
		        consumed = true;
	    	}
			break;
		case R.id.repeat_mode_single:
	    	if (playlist != null) {
		        setRepeatMode(RepeatMode.ONE_TRACK, null);
		        consumed = true;
	    	}
			break;
		case R.id.repeat_mode_all:
	    	if (playlist != null) {
		        setRepeatMode(RepeatMode.ALL_TRACKS, null);
		        consumed = true;
	    	}
			break;
		case R.id.goto_current_track:
	    	boolean playing;
	    	int currentIndex;
	    	if ((playlist != null) && (audioService != null)) {
	    		playing = playlist.isSamePlaylist(audioService.getPlaylist());
		    	currentIndex = playlist.getCurrentIndex();
		    	if (playing && (currentIndex != -1)) {
			        intent = new Intent(this, Podcast4086_Episode.class);
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        intent.putExtra("TRACK_INDEX", currentIndex);
		            intent.putExtra("PLAYLIST", playlist);
			        startActivity(intent);
		    	} else {
		            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		    	}
	    	} else {
	            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	}
	    	consumed = true;
			break;
		}
		// Stop, preferences, refresh, share and go-to-current always consume; repeat items consume
		// only with a playlist.
		if (!consumed) {
			consumed = ActionBarHelper.handleOptionsItem(this, menuItem);
		}
		if (!consumed) {
			consumed = super.onOptionsItemSelected(menuItem);
		}
		return consumed;
	}

	/**
	 * Saves the scroll position and playlist state on every pause, so they survive even if the
	 * process is killed afterwards.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onActivityPausing();
		LifecycleHelper.onActivityPaused();
		super.onPause();
	    savePlaybackState();
	    // Reset on every pause; onRetainNonConfigurationInstance sets it again during a
	    // configuration change.
	    configurationRetained = false;
	}

	/**
	 * Fills dialog 2's views from the trackInfo* fields once the dialog is built.
	 */
	void updateTrackInfoViews() {
		// The title is always shown, with track_has_no_title as its text when empty; the other
		// five fields show their heading, divider and text only when non-empty and hide all three
		// otherwise.
		if (trackInfoView != null) {
			TextView tv;
			View heading, line;

			tv = trackInfoView.findViewById(R.id.title_text);
			if (tv != null) {
		    	// Each lookup is checked for null, so a layout missing a view just skips that
		    	// field.
		    	if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
		    		tv.setText(trackInfoTitle);
		    	} else {
		    		tv.setText(getString(R.string.track_has_no_title));
		    	}
	    	}
			
			heading = trackInfoView.findViewById(R.id.artist_heading);
			line = trackInfoView.findViewById(R.id.artist_line);
	    	tv = trackInfoView.findViewById(R.id.artist_text);
		    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
		    	if (heading != null) {
		    		heading.setVisibility(View.VISIBLE);
		    	}
		    	if (line != null) {
		    		line.setVisibility(View.VISIBLE);
		    	}
		    	if (tv != null) {
		    		tv.setText(trackInfoArtist);
		    		tv.setVisibility(View.VISIBLE);
		    	}
		    } else {
		    	if (heading != null) {
		    		heading.setVisibility(View.GONE);
		    	}
		    	if (line != null) {
		    		line.setVisibility(View.GONE);
		    	}
		    	if (tv != null) {
		    		tv.setVisibility(View.GONE);
		    	}
		    }
			
			heading = trackInfoView.findViewById(R.id.album_heading);
			line = trackInfoView.findViewById(R.id.album_line);
	    	tv = trackInfoView.findViewById(R.id.album_text);
		    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
		    	if (heading != null) {
		    		heading.setVisibility(View.VISIBLE);
		    	}
		    	if (line != null) {
		    		line.setVisibility(View.VISIBLE);
		    	}
		    	if (tv != null) {
		    		tv.setText(trackInfoAlbum);
		    		tv.setVisibility(View.VISIBLE);
		    	}
		    } else {
		    	if (heading != null) {
		    		heading.setVisibility(View.GONE);
		    	}
		    	if (line != null) {
		    		line.setVisibility(View.GONE);
		    	}
		    	if (tv != null) {
		    		tv.setVisibility(View.GONE);
		    	}
		    }

			heading = trackInfoView.findViewById(R.id.year_heading);
			line = trackInfoView.findViewById(R.id.year_line);
	    	tv = trackInfoView.findViewById(R.id.year_text);
		    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
		    	if (heading != null) {
		    		heading.setVisibility(View.VISIBLE);
		    	}
		    	if (line != null) {
		    		line.setVisibility(View.VISIBLE);
		    	}
		    	if (tv != null) {
		    		tv.setText(trackInfoYear);
		    		tv.setVisibility(View.VISIBLE);
		    	}
		    } else {
		    	if (heading != null) {
		    		heading.setVisibility(View.GONE);
		    	}
		    	if (line != null) {
		    		line.setVisibility(View.GONE);
		    	}
		    	if (tv != null) {
		    		tv.setVisibility(View.GONE);
		    	}
		    }

			heading = trackInfoView.findViewById(R.id.shoutcast_heading);
			line = trackInfoView.findViewById(R.id.shoutcast_line);
	    	tv = trackInfoView.findViewById(R.id.shoutcast_text);
		    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
		    	if (heading != null) {
		    		heading.setVisibility(View.VISIBLE);
		    	}
		    	if (line != null) {
		    		line.setVisibility(View.VISIBLE);
		    	}
		    	if (tv != null) {
		    		tv.setText(trackInfoShoutcast);
		    		tv.setVisibility(View.VISIBLE);
		    	}
		    } else {
		    	if (heading != null) {
		    		heading.setVisibility(View.GONE);
		    	}
		    	if (line != null) {
		    		line.setVisibility(View.GONE);
		    	}
		    	if (tv != null) {
		    		tv.setVisibility(View.GONE);
		    	}
		    }

			heading = trackInfoView.findViewById(R.id.description_heading);
			line = trackInfoView.findViewById(R.id.description_line);
	    	tv = trackInfoView.findViewById(R.id.description_text);
		    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
		    	if (heading != null) {
		    		heading.setVisibility(View.VISIBLE);
		    	}
		    	if (line != null) {
		    		line.setVisibility(View.VISIBLE);
		    	}
		    	if (tv != null) {
		    		tv.setText(trackInfoDescription);
		    		tv.setVisibility(View.VISIBLE);
		    	    // Only the description is long enough to scroll; the scroll is posted so it
		    	    // runs after the new text has been laid out.
		    	    ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
			    	if (scrollView != null) {
			    		scrollView.post(new ScrollToPositionRunnable(this, scrollView));
		    		}
		    	}
		    } else {
		    	if (heading != null) {
		    		heading.setVisibility(View.GONE);
		    	}
		    	if (line != null) {
		    		line.setVisibility(View.GONE);
		    	}
		    	if (tv != null) {
		    		tv.setVisibility(View.GONE);
		    	}
		    }
		}
	}

	/**
	 * Ends a track info lookup: the task and the pending item are dropped, so a recreated screen
	 * does not restart it, and the fields of the last lookup are emptied.
	 */
	static void clearTrackInfo(Podcast4086 podcast) {
		podcast.trackInfoTask = null;
		podcast.pendingTrackInfoItem = null;
		podcast.trackInfoTitle = null;
		podcast.trackInfoArtist = null;
		podcast.trackInfoAlbum = null;
		podcast.trackInfoYear = null;
		podcast.trackInfoShoutcast = null;
		podcast.trackInfoDescription = null;
	}

	/**
	 * Dialog 2 opens at the top again for new content.
	 */
	static void refreshTrackInfoDialog(Podcast4086 podcast) {
		podcast.trackInfoScrollY = 0;
		if (podcast.trackInfoView != null) {
			View scrollView = podcast.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				scrollView.scrollTo(0, 0);
			}
		}
	}

	/**
	 * For dialog 2 it refills the views; for dialog 3 it starts the lookup that fits the pending
	 * item's kind.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// The fields are filled only while showingTrackInfo is set; otherwise the dialog keeps
			// its current views.
			if (showingTrackInfo) {
				updateTrackInfoViews();
			}
		} else if (id == 3) {
			AudioItem pendingItem = pendingTrackInfoItem;
			if (pendingItem != null) {
				// Live streams go to RemoteTrackLoadTask with their URI; the task is kept in
				// trackInfoTask so onDestroy can cancel it.
				if (pendingItem.isLiveStream()) {
					pendingTrackInfoItem = pendingItem;
					TrackInfoCallback callback = new TrackInfoCallback(this, pendingItem);
					RemoteTrackLoadTask remoteTask = new RemoteTrackLoadTask(callback);
					trackInfoTask = remoteTask;
					remoteTask.execute(pendingItem.getUri());
				} else {
					pendingTrackInfoItem = pendingItem;
					TrackInfoLoadedHandler loadedHandler = new TrackInfoLoadedHandler(this, pendingItem);
					// Assets are read from the app's assets through an AssetFileDescriptor; other
					// items go to TrackDownloadTask by URI.
					if (pendingItem.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(loadedHandler);
						trackInfoTask = metadataTask;
						try {
					    	String fileName = pendingItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
					    	// A non-empty playlist folder is prefixed; for example, folder "f" and
					    	// URI "a.mp3" open "f/a.mp3".
					    	if ((folder != null) && !"".equals(folder)) {
					    		fileName = folder + '/' + fileName;
					    	}
							AssetFileDescriptor assetFileDescriptor = getAssets().openFd(fileName);
							metadataTask.execute(new AssetFileDescriptor[] { assetFileDescriptor });
						} catch (IOException e) {
							// When the asset cannot be opened, the lookup state is cleared and
							// TrackInfoFallbackRunnable is posted with the item, so the dialog
							// flow still ends.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoFallbackRunnable(this, pendingItem));
							}
						}
					} else {
						TrackDownloadTask downloadTask = new TrackDownloadTask(loadedHandler);
						trackInfoTask = downloadTask;
						downloadTask.execute(pendingItem.getUri());
					}
				}
			} else {
				// With no pending item the error runnable is posted instead of starting a task.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	/**
	 * Shows "go to current track" only when the service plays this same playlist and it has a
	 * current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.goto_current_track);
		if (menuItem != null) {
			boolean visible = false;
	    	if ((playlist != null) && (audioService != null)) {
	    		boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
		    	int currentIndex = playlist.getCurrentIndex();
		    	if (playing && (currentIndex != -1)) {
		    		visible = true;
		    	}
	    	}
			menuItem.setVisible(visible);
		}
    	return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * LifecycleHelper.restart is called only for an expandable playlist.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	    if (playlistExpandable) {
	        LifecycleHelper.restart();
	    }
	}


	/**
	 * Only the list state is taken here; it is applied in onResume.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
    protected void onResume() {
        super.onResume();
    	if (listState != null) {
    		getListView().onRestoreInstanceState(listState);
    		// Cleared after use so a later resume does not jump the list back.
    		listState = null;
    	}
        LifecycleHelper.onActivityResumed(this);
    }
    
    /**
     * Marks that the instance is being retained across a configuration change; the superclass
     * result is returned unchanged.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
    	 configurationRetained = true;
    	 return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Saves the list state, the track info dialog fields, the refresh flags and the title text
     * that onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle instanceState) {
		super.onSaveInstanceState(instanceState);
		listState = getListView().onSaveInstanceState();
		instanceState.putParcelable("listState", listState);
        // Save track info dialog state
        if (pendingTrackInfoItem != null) {
            // Present only during a lookup; onCreate treats its presence as a dialog being
            // restored.
            instanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        instanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is taken only while it is shown and laid out; otherwise the
        // last stored trackInfoScrollY is not written.
        if (showingTrackInfo && (trackInfoView != null)) {
            View v = trackInfoView.findViewById(R.id.scrollview); 
            if (v != null) {
            	trackInfoScrollY = v.getScrollY();
            	instanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        instanceState.putString("TrackInfoTitle", trackInfoTitle);
        instanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        instanceState.putString("TrackInfoArtist", trackInfoArtist);
        instanceState.putString("TrackInfoYear", trackInfoYear);
        instanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        instanceState.putString("TrackInfoDescription", trackInfoDescription);
        
        // Save refresh progress action
        instanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
        instanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        instanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        // Save playlist title
        instanceState.putString("StatusText", statusText);
    }

	/**
	 * Restores the action bar mode, binds both services and registers the four receivers, each
	 * guarded so a repeated onStart does not bind or register twice.
	 */
	@Override
	protected void onStart() {
        super.onStart();
        LifecycleHelper.onActivityStarted();
        
		// Restore action bar theme
	    ActionBarHelper.updateActionBarMode(getSupportActionBar(), themeId);
	    
		// Start the audio service
		playbackMode = PodcastPreferences.getDefaultPlayMode(this);
		// The play mode preference is read before binding so it is current when the service
		// connects.
		bindAudioService();
		
		// Bind the audio cache service
		if (!audioCacheBound && !audioCacheBinding) {
			// The flag marks the bind as pending until onStop clears it after unbinding.
			audioCacheBinding = true;
	        Intent audioCacheServiceIntent = new Intent(
	        		"com.mivorio.dev65728.app200935.AudioCache.action.START", null, this,
	                AudioCacheService.class);
	        bindService(audioCacheServiceIntent, audioCacheConnection, BIND_AUTO_CREATE);
		}
    
	    // Register audio cache service receiver
	    if (audioCacheReceiver == null) {
	    	// The cache receiver hears downloads, status changes, deletions, loads, cancellations
	    	// and errors from the cache service.
	    	IntentFilter filter = new IntentFilter("com.mivorio.dev65728.app200935.AudioCache.broadcast.DOWNLOADED");
	    	filter.addAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.STATUS_CHANGE");
	    	filter.addAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.ALREADY_IN_CACHE");
	    	filter.addAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.DELETED");
	    	filter.addAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.LOADED");
	    	filter.addAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.CANCELLED");
        	filter.addAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioCacheReceiver = new PodcastAudioCacheServiceReceiver(this);
	    	if (audioCacheReceiver != null) {
	    		registerReceiver(audioCacheReceiver, filter);
	    	}
	    }

	    // Register audio service receiver
	    if (audioServiceReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.mivorio.dev65728.app200935.broadcast.STATE_CHANGED");
	    	filter.addAction("com.mivorio.dev65728.app200935.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	filter.addAction("com.mivorio.dev65728.app200935.broadcast.POSITION_CHANGED");
	    	filter.addAction("com.mivorio.dev65728.app200935.broadcast.TRACK_CHANGED");
	    	filter.addAction("com.mivorio.dev65728.app200935.broadcast.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioServiceReceiver = new PodcastAudioServiceReceiver(this);
	    	if (audioServiceReceiver != null) {
	    		registerReceiver(audioServiceReceiver, filter);
	    	}
	    }
	    // Register set ringtone receiver
	    if (setRingtoneReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.mivorio.dev65728.app200935.SetRingtoneService.RINGTONE_SET");
	    	filter.addAction("com.mivorio.dev65728.app200935.SetRingtoneService.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	setRingtoneReceiver = new PodcastSetRingtoneReceiver(this);
	    	if (setRingtoneReceiver != null) {
	    		registerReceiver(setRingtoneReceiver, filter);
	    	}
	    }
	    // Register playlist manager receiver
	    if (playlistManagerReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    	filter.addAction("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    	filter.addAction("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    	filter.addAction("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    	filter.addAction("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.broadcast.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	playlistManagerReceiver = new PodcastPlaylistManagerReceiver(this);
	    	if (playlistManagerReceiver != null) {
	    		registerReceiver(playlistManagerReceiver, filter);
	    	}
	    }
	}

    /**
     * Saves an expandable playlist, cancels the status task and releases both services and all
     * four receivers, mirroring onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // No second save is sent while the manager is already saving.
        if (playlistExpandable &&
        		!Podcast4086_PlaylistManager.isSaving(this)) {
        	savePlaylist();
        }
        // Stop the cache status task if it is running
        if (loadTask != null) {
        	// cancel(true) may interrupt the task; the field is cleared so onStop does not cancel
        	// it again.
        	loadTask.cancel(true);
        	loadTask = null;
        }
    	// Both flags are cleared after unbinding so the next onStart binds again.
    	if (audioBound) {
    		unbindService(audioConnection);
    		audioBound = false;
    		bindingRequested = false;
    	}
        // The adapter drops the cache manager so the rows stop using the unbound service.
        EpisodeListAdapter adapter = (EpisodeListAdapter)getListAdapter();
        if (adapter != null) {
        	adapter.setCacheManager(null);
        }
        if (audioCacheBound) {
        	unbindService(audioCacheConnection);
        	audioCacheBound = false;
        	audioCacheBinding = false;
        }
        if (audioCacheReceiver != null) {
        	unregisterReceiver(audioCacheReceiver);
        	audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
        	unregisterReceiver(setRingtoneReceiver);
        	setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
        	unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
        }
	    // Views are looked up again next time, because the layout may change before the next
	    // start.
	    trackTitleView = null;
	    seekBar = null;
	    // Removes any spinner and clears the pending flag, so a later onCreateOptionsMenu does not
	    // start it again.
	    hideRefreshProgress();
    	LifecycleHelper.onActivityStopped();
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
