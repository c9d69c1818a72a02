/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. onHandleIntent dispatches on the intent action: a load
 * goes through loadSavedPlaylist and its age check, an expand builds a Playlist from a template
 * plus four string-array resources with PlaylistBuilder and can then save it, and a save writes
 * through savePlaylist. Every branch records its status both in the volatile field and in a
 * private preferences file, which the static isLoading, isSaving and isExpanding read from other
 * contexts. CANCEL is acted on in onStartCommand on the main thread, which flags the shared
 * serializer and builder; the worker checks those flags after each operation, and onDestroy flags
 * them too unless a save is underway.
 */
package com.mivorio.dev65728.app200935;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass that loads, expands and saves playlists on a
 * separate handler thread and broadcasts the results.
 */
public class Podcast4086_PlaylistManager extends IntentService 
{
	// Status
	private volatile CacheError status = CacheError.UNKNOWN;

	// Cancellation flag
	private volatile boolean cancelled;
	
	// Cache objects used for serialization/deserialization (loading/saving)
	// Keep references to these so we can set a cancelled status when onDestroy is called before thread completes
	private volatile PlaylistSerializer playlistSerializer;   
	/**
	 * Set by an EXPAND request on the worker thread but read and cancelled from onStartCommand and
	 * onDestroy on the main thread, which is why it and the serializer are volatile.
	 */
	private volatile PlaylistBuilder playlistBuilder;
	
	/**
	 * The name passed to super names the worker thread that runs onHandleIntent.
	 */
	public Podcast4086_PlaylistManager() {
		super("Podcast4086_PlaylistManager");
	}

	// LIFECYCLE METHODS
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is never marked cancelled here; only a serializer that is pending or
		// running while the status is not SAVING is.
		if ((status != CacheError.SAVING) && (playlistSerializer != null) &&
			((playlistSerializer.state == SerializerState.PENDING) || (playlistSerializer.state == SerializerState.RUNNING))) {
			playlistSerializer.state = SerializerState.CANCELLED;
		}
		// Only a builder that has neither finished nor failed is cancelled, so a completed result
		// is left as it is.
		if ((playlistBuilder != null) && !playlistBuilder.isFinished() && !playlistBuilder.isFailed()) {
			playlistBuilder.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.action.LOAD".equals(action)) {
				updateStatus(CacheError.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.FILENAME");
				// Default maximum age: 24 hours
				long maxAge = intent.getLongExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
			
				// A missing or empty filename skips the load entirely and reports ERROR_LOADING.
				if ((filename != null) && !("".equals(filename))) {
					Playlist loadedPlaylist = loadSavedPlaylist(filename, maxAge);
					
					// Cancellation is checked after the load returns: the CANCEL flag, a
					// serializer still busy, or a cancelled builder all report CANCELLED_LOADING
					// and override whatever status the load set.
					if (cancelled 
							|| ((playlistSerializer != null) && playlistSerializer.isBusy()) 
							|| ((playlistBuilder != null) && playlistBuilder.isCancelled())) {
						updateStatus(CacheError.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (loadedPlaylist != null) {
						broadcastLoaded(loadedPlaylist, filename);
					}
					else {
						// A null result covers stale, missing and unreadable files alike; the
						// broadcast carries the status loadSavedPlaylist set, so receivers can
						// tell these cases apart.
						broadcastNotLoaded(filename);
					}
				}
				else {
					updateStatus(CacheError.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.action.EXPAND".equals(action)) {
				updateStatus(CacheError.EXPANDING);
				Playlist template = (Playlist) intent.getParcelableExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.PLAYLIST");
				String templateId = null;
				
				if (template != null) { 
					templateId = template.getId();
					// Each resource id defaults to 0 when its extra is absent.
					int filesResId = intent.getIntExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.FILENAME");
					Playlist expandedPlaylist = null;
					boolean saveAfterExpanding = false;
					
					// The save flag is read only when the filename is not empty; a null filename
					// still passes this test, and savePlaylist then reports ERROR_SAVING.
					if (!("".equals(filename))) {
						saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					
					if (cancelled) {
						updateStatus(CacheError.CANCELLED_EXPANDING);
						broadcastError(null, template.getId());
					}
					else if (template != null) {
						// If we can't get resources, then error
						Resources res = getResources();
						if (res != null) {
							// Stored in the field before building, so CANCEL or onDestroy can
							// reach the builder while build runs.
							playlistBuilder = new PlaylistBuilder(template.getId(), template.getActivityClassName());
							if (playlistBuilder != null) {
								String[] tempFiles = null;
								String[] tempTitles = null;
								String[] tempDescriptions = null;
								String[] tempTrackTypes = null;
								
								// Load res arrays  
								tempFiles = res.getStringArray(filesResId);
								tempTitles = res.getStringArray(titlesResId);
								tempDescriptions = res.getStringArray(descriptionsResId);
								tempTrackTypes = res.getStringArray(trackTypesResId);
								
								// The expanded playlist copies the template's display name,
								// folder, sort order and limit, and takes its tracks from the four
								// parallel resource arrays.
								expandedPlaylist = playlistBuilder
										.withDisplayName(template.getDisplayName())
										.setFolder(template.getFolder())
										.withSortOrder(template.getSortOrder())
										.withLimit(template.getLimit())
										.withTexts(tempFiles, tempTitles, tempDescriptions, tempTrackTypes)
										.build();
							}
						}
					}
					
					// A cancelled builder takes precedence, so a playlist built before
					// cancellation is not broadcast.
					if ((playlistBuilder != null) && playlistBuilder.isCancelled()) {
						updateStatus(CacheError.CANCELLED_EXPANDING);
						broadcastError(null, templateId);
					}
					else if (expandedPlaylist != null) {
						updateStatus(CacheError.EXPANDED);
						broadcastExpanded(expandedPlaylist);
						
						// The expanded broadcast goes out before the save, so receivers get the
						// playlist first and the save outcome in a later broadcast.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename); 
						}
					}
					else {
						updateStatus(CacheError.ERROR_EXPANDING);
						broadcastError(null, templateId);
					}
				}
				else {
					updateStatus(CacheError.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} 
			else if ("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.action.SAVE".equals(action)) {
				updateStatus(CacheError.SAVING);
				
				Playlist playlist = (Playlist) intent.getParcelableExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.PLAYLIST");
				String filename = intent.getStringExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.FILENAME");
				
				// savePlaylist checks the playlist and filename itself and broadcasts an error
				// when either is missing.
				savePlaylist(playlist, filename);
			}
			else if ("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			
			// onStartCommand runs on the main thread, while onHandleIntent requests wait on the
			// worker, so CANCEL reaches the current job at once. The intent is still passed to
			// super, so it is also queued and does nothing when handled.
			if ("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistSerializer != null) {
					playlistSerializer.state = SerializerState.CANCELLED;
				}
				if (playlistBuilder != null) {
					playlistBuilder.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	// MESSAGE HANDLING
	
	private Playlist loadSavedPlaylist(String filename, long pMaxAge)
	{
		// Returns a playlist only when the file was read completely and is fresh; otherwise it
		// returns null with the status explaining why.
		Playlist loadedPlaylist = null;
		
		playlistSerializer = new PlaylistSerializer();
		if (playlistSerializer != null) {
			try {
				// The time is taken before the load, so the load's own duration does not count
				// toward the file's age.
				long now = System.currentTimeMillis();
				
				// Load here
				playlistSerializer.load(this, filename); 
				
				// A serializer still busy after load returns did not finish, so no playlist is
				// built from it.
				if (playlistSerializer.isBusy() || (playlistSerializer.state == SerializerState.ERROR)) {
					// Error loading
					loadedPlaylist = null;
				}
				else {
					// Age is only checked when maxAge > 0
					long age = now - playlistSerializer.timestamp;
					
					// With the default max age of 86,400,000 ms, a file saved two hours ago has an
					// age of 7,200,000 and is FRESH. One saved 25 hours ago is STALE, and so is a
					// timestamp later than now, whose age is negative.
					if ((pMaxAge <= 0) || ((age >= 0) && (age <= pMaxAge))) {
						loadedPlaylist = new Playlist(playlistSerializer, this);
						updateStatus(CacheError.FRESH);
					}
					else {
						updateStatus(CacheError.STALE);
					}
				}
			} 
			catch (FileNotFoundException e) {
				Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
				// A missing file gets its own NOT_FOUND status, separate from read errors.
				updateStatus(CacheError.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				updateStatus(CacheError.ERROR_LOADING);
			}
		}
		
		return loadedPlaylist;
	}
	
	private void savePlaylist(Playlist pPlaylist, String pFilename) {
		if ((pPlaylist == null) || (pFilename == null) || "".equals(pFilename)) {
			updateStatus(CacheError.ERROR_SAVING);
			broadcastError(pFilename, null);
		}
		else {
			updateStatus(CacheError.SAVING);
			
			playlistSerializer = new PlaylistSerializer(pPlaylist);
			if (playlistSerializer != null) {
				try {
					playlistSerializer.state = SerializerState.RUNNING;
					// Save here
					DataOutputStream oos = null;
					try {
						// MODE_PRIVATE replaces any existing contents of the file.
						oos = new DataOutputStream(new BufferedOutputStream(openFileOutput(pFilename, Context.MODE_PRIVATE)));
						// Write out the playlist
						playlistSerializer.write(oos); 
						playlistSerializer.state = SerializerState.DONE;
					} 
					catch (IOException e) {
						// Marks the serializer failed, then rethrows so the outer catch sends the
						// error broadcast.
						playlistSerializer.state = SerializerState.ERROR;
						throw e;
					} 
					finally
					{
						// Flush sits in a try with close in the finally, so the stream is closed
						// even when flush throws; an exception from either reaches the outer
						// catch.
						if (oos != null) {
							try {
								oos.flush();
							} finally {
								oos.close();
							}
						}
					}
					
					// Reached only when the write, flush and close all succeeded.
					updateStatus(CacheError.SAVED);
					broadcastSaved(pFilename);
				}
				catch (IOException e) {
					e.printStackTrace();
					updateStatus(CacheError.ERROR_SAVING);
					broadcastError(pFilename, null);
				}
			}
		}
	}

	// Methods for updating state and broadcasting messages
	
	private void updateStatus(CacheError pStatus) {
		// The status goes into preferences as well, so the static getters can read it from another
		// context; commit writes synchronously before returning.
		status = pStatus;
		
		// Store the status in preferences
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", pStatus.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String pFilename, String pPlaylistId)
	{
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status is included so receivers can tell which operation failed and how.
		broadcast.putExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.STATUS", status.name());
		if (pFilename != null) {
			broadcast.putExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.FILENAME", pFilename);
		}
		if (pPlaylistId != null) {
			broadcast.putExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.PLAYLIST_ID", pPlaylistId);
		}
		sendBroadcast(broadcast);
	}
	
	private void broadcastLoaded(Playlist pPlaylist, String pFilename)
	{
		// A null playlist sends nothing.
		if (pPlaylist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.broadcast.PLAYLIST_LOADED");
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.PLAYLIST", pPlaylist);
			broadcast.putExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.FILENAME", pFilename);
			sendBroadcast(broadcast);
		}
	}
	
	private void broadcastNotLoaded(String pFilename)
	{
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.STATUS", status.name());
		broadcast.putExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.FILENAME", pFilename);
		sendBroadcast(broadcast);
	}
	
	private void broadcastExpanded(Playlist pPlaylist)
	{
		if (pPlaylist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.PLAYLIST", pPlaylist);
			broadcast.putExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.PLAYLIST_ID", pPlaylist.getId());
			sendBroadcast(broadcast);
		}
	}
	
	private void broadcastSaved(String pFilename)
	{
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev65728.app200935.PlaylistManager.extra.FILENAME", pFilename);
		sendBroadcast(broadcast);
	}
	
	static boolean isExpanding(ContextWrapper pContext) {
		return (getStatus(pContext) == CacheError.EXPANDING);
	}

	static boolean isLoading(ContextWrapper pContext) {
		CacheError status = getStatus(pContext);
		// An expansion also counts as loading.
		return ((status == CacheError.LOADING) || (status == CacheError.EXPANDING));
	}

	static boolean isSaving(ContextWrapper pContext) {
		CacheError status = getStatus(pContext);
		// An expansion also counts as saving, since it can save its result.
		return ((status == CacheError.SAVING) || (status == CacheError.EXPANDING));
	}

	private static CacheError getStatus(ContextWrapper pContext) {
		CacheError status = CacheError.UNKNOWN;
		
		SharedPreferences prefs = pContext.getSharedPreferences("com.mivorio.dev65728.app200935.Podcast4086.PlaylistManager", Context.MODE_PRIVATE);
		// Without a stored status the result stays UNKNOWN; a stored value is mapped back to the
		// enum constant of that name.
		if ((prefs != null) && prefs.contains("STATUS")) {
			status = CacheError.valueOf(prefs.getString("STATUS", CacheError.UNKNOWN.name()));
		}
		
		return status;
	}

}
