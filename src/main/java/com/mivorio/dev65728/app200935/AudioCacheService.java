/*
 * Holds an in-memory audio cache map and drives separate started services that download files,
 * save the map to a file and load it back. Every CacheManager method delegates to the current map,
 * with a fallback value when the map is null. Results from the downloader, saver and loader come
 * back as broadcasts to three receivers registered in onCreate. These receivers write the shared
 * loading, saving and pending fields directly and call the broadcast helpers below, which announce
 * status to the rest of the app. Changing cache files goes through requestCacheFile: it saves the
 * current file first, and the saver receiver then loads the pending one.
 */
package com.mivorio.dev65728.app200935;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheManager {

	/**
	 * Name of the file whose contents are in cache; empty until the loader receiver accepts a
	 * LOADED result.
	 */
	String loadedFileName = "";
	boolean loading;
	/**
	 * Name of the load in progress, which the loader receiver matches replies against; reset to
	 * empty in onCreate and when a load finishes.
	 */
	String loadingFileName;
	boolean saving;
	/**
	 * Name of the save in progress, which the saver receiver matches replies against; empty when
	 * no save is running.
	 */
	String savingFileName;
	/**
	 * File to load once the current save finishes; empty means none is queued.
	 */
	String pendingFileName = "";
	/**
	 * Replaced wholesale by the map the loader sends back and set to null in onDestroy, which is
	 * why each delegating method checks for null.
	 */
	CacheManager cache = new AudioCacheMap();
	/**
	 * Only stored by addListener; it is not passed on to the map.
	 */
	CacheListener listener;
	private final Handler handler = new Handler();
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;

	@Override
	public final CacheItem getCacheItem(final String fileName) {
		return cache != null ? cache.getCacheItem(fileName) : CacheItem.empty();
	}

	@Override
	public final CacheStatus getItem(final String fileName) {
		return cache != null ? cache.getItem(fileName) : CacheStatus.NONE;
	}

	@Override
	public final String getCacheDirectory() {
		return cache != null ? cache.getCacheDirectory() : "";
	}

	@Override
	public final String getPath(final String fileName) {
		return cache != null ? cache.getPath(fileName) : "";
	}

	@Override
	public final boolean isReady(final String fileName) {
		return cache != null ? cache.isReady(fileName) : false;
	}

	@Override
	public final boolean contains(final String fileName) {
		return cache != null ? cache.contains(fileName) : false;
	}

	@Override
	public final void addListener(final CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final void putItem(final String fileName, final CacheStatus cacheStatus) {
		if(cache != null) cache.putItem(fileName, cacheStatus);
	}

	@Override
	public final void putItemWithPosition(final String fileName, final int position, final CacheStatus cacheStatus) {
		if(cache != null) cache.putItemWithPosition(fileName, position, cacheStatus);
	}

	@Override
	public final String getName(final String fileName) {
		return cache != null ? cache.getName(fileName) : "";
	}

	@Override
	public final void putBoolean(final String fileName, final boolean flag) {
		if(cache != null) cache.putBoolean(fileName, flag);
	}

	@Override
	public final int getInt(final String fileName) {
		// -1 is the fallback when there is no map.
		return cache != null ? cache.getInt(fileName) : -1;
	}

	@Override
	public final void putInt(final String fileName, final int position) {
		if(cache != null) cache.putInt(fileName, position);
	}

	@Override
	public final void putString(final String key, final String value) {
		if(cache != null) cache.putString(key, value);
	}

	@Override
	public final String getString(final String key) {
		return cache != null ? cache.getString(key) : "";
	}

	/**
	 * A repeat request for the file already being saved is ignored. The cast means cache must be
	 * an AudioCacheMap at this point.
	 */
	final void saveCache(final String fileName) {
		if(fileName == null || fileName.length() <= 0 || cache == null || fileName.equals(savingFileName))
			return;

		Intent intent = new Intent(this, AudioCacheSaver.class);
		intent.putExtra("com.mivorio.dev65728.app200935.extra.AUDIO_CACHE", (AudioCacheMap)cache);
		intent.putExtra("com.mivorio.dev65728.app200935.extra.FILENAME", fileName);

		// The saving fields are set before the saver starts so that its result broadcast matches
		// savingFileName.
		saving = true;
		savingFileName = fileName;
		startService(intent);
	}

	/**
	 * Unlike saveCache, this sends no map; the map comes back in the loader's LOADED broadcast.
	 */
	final void loadCache(final String fileName) {
		if(fileName == null || fileName.length() <= 0 || cache == null || fileName.equals(loadingFileName))
			return;

		Intent intent = new Intent(this, AudioCacheLoader.class);
		intent.putExtra("com.mivorio.dev65728.app200935.extra.FILENAME", fileName);

		loading = true;
		loadingFileName = fileName;
		startService(intent);

		// A queued request for this same file is now being served, so the queue is cleared.
		if(fileName.equals(pendingFileName)) pendingFileName = "";
	}

	// Saves the currently loaded cache first; the requested one is loaded once saving finishes.
	public final void requestCacheFile(final String fileName) {
		if(fileName == null || fileName.length() <= 0) return;

		// With no file loaded there is nothing to save, so the load starts at once.
		if(loadedFileName == null || loadedFileName.length() == 0) {
			loadCache(fileName);
			return;
		}

		// Example: with "a.dat" loaded, requesting "b.dat" sets pending to "b.dat" and saves
		// "a.dat". The saver receiver then calls loadCache("b.dat"). Requesting the file already
		// loaded drops any queued switch.
		if(!fileName.equals(loadedFileName)) {
			pendingFileName = fileName;
			saveCache(loadedFileName);
		}
		else
			pendingFileName = "";
	}

	/**
	 * Only entries currently DOWNLOADING get a cancel request; QUEUED and all other statuses
	 * return without effect. The outcome arrives as the downloader's CANCELLED broadcast, which
	 * FileDownloaderReceiver turns into CacheStatus.CANCELLED.
	 */
	public final void cancelDownload(final String fromUri) {
		if(cache == null || fromUri == null || fromUri.length() <= 0) return;

		final CacheStatus item = cache.getItem(fromUri);
		if(item == CacheStatus.QUEUED)
			return;

		if(item != CacheStatus.DOWNLOADING)
			return;

		Intent intent = new Intent("com.mivorio.dev65728.app200935.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
		intent.putExtra("com.mivorio.dev65728.app200935.extra.FROM_URI", fromUri);
		startService(intent);
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// Each bind returns a new binder wrapping this service.
		return new ServiceBinder(this);
	}

	@Override
	public void onCreate() {
		// NetworkChecker gets its context here, before download and deleteCachedFile query it.
		NetworkChecker.setContext(this);
		// EMPTY_CACHE is compared by reference and replaced with a fresh map.
		if(cache == null || cache == AudioCacheMap.EMPTY_CACHE)
			cache = new AudioCacheMap();
		cache.addListener(new ServiceCacheListener(this));

		// Each receiver stays registered until onDestroy unregisters it and nulls the field.
		if(downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev65728.app200935.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev65728.app200935.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev65728.app200935.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev65728.app200935.FileDownloader.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new FileDownloaderReceiver(this);
			if(downloaderReceiver != null) registerAppReceiver(downloaderReceiver, filter);
		}

		if(saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev65728.app200935.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev65728.app200935.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev65728.app200935.AudioCacheSaver.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			saverReceiver = new AudioCacheSaverReceiver(this);

			if(saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);

				// Saving and loading state are reset when their receivers are registered, so no
				// earlier name can match a reply.
				saving = false;
				savingFileName = "";
			}
		}

		if(loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev65728.app200935.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.mivorio.dev65728.app200935.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev65728.app200935.AudioCacheLoader.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			loaderReceiver = new AudioCacheLoaderReceiver(this);

			if(loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);

				loading = false;
				loadingFileName = "";
			}
		}
	}

	private void registerAppReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
		// From API 33, RECEIVER_NOT_EXPORTED keeps other apps from delivering broadcasts to these
		// receivers.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		// Receivers are unregistered before the map is nulled, so FileDownloaderReceiver, which
		// reads service.cache without a null check, cannot run against a null map.
		if(downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if(saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}

		if(loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}

		// With no file loaded, saveCache returns at once.
		saveCache(loadedFileName);

		// The map's listener is detached so the map no longer refers to this service.
		if(cache != null)
			cache.addListener(null);
		cache = null;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Dispatches on the action. START and SET_ITEM do nothing beyond starting the service.
		final String action = intent.getAction();
		String fileName;

		if(action.equals("com.mivorio.dev65728.app200935.AudioCache.action.START")) {
		}
		else if(action.equals("com.mivorio.dev65728.app200935.AudioCache.action.SAVE_CACHE")) {
			fileName = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FILENAME");
			// A missing or empty filename falls back to the default cache file name, for both
			// saving and loading.
			if (fileName == null || fileName.length() == 0)
				fileName = "com.mivorio.dev65728.app200935_cache.dat";

			saveCache(fileName);
		}
		else if(action.equals("com.mivorio.dev65728.app200935.AudioCache.action.LOAD_CACHE")) {
			fileName = intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FILENAME");
			if (fileName == null || fileName.length() == 0)
				fileName = "com.mivorio.dev65728.app200935_cache.dat";

			loadCache(fileName);
		}
		else if(action.equals("com.mivorio.dev65728.app200935.AudioCache.action.SET_ITEM")) {
		}
		else if(action.equals("com.mivorio.dev65728.app200935.AudioCache.action.DOWNLOAD")) {
			download(
				intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FROM_URI"),
				intent.getBooleanExtra("com.mivorio.dev65728.app200935.extra.OVERWRITE", false),
				intent.getBooleanExtra("com.mivorio.dev65728.app200935.extra.AUTOPLAY", false)
			);
		}
		else if(action.equals("com.mivorio.dev65728.app200935.AudioCache.action.DELETE")) {
			deleteCachedFile(intent.getStringExtra("com.mivorio.dev65728.app200935.extra.FROM_URI"));
		}

		// START_NOT_STICKY: the system does not recreate the service to redeliver a command after
		// killing it.
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		return true;
	}

	/**
	 * Returns true when a cached copy was announced or a download was started. Returns false for
	 * empty input, no map or no network.
	 */
	public final boolean download(final String fromUri, final boolean overwrite, final boolean autoplay) {

		if(cache == null || fromUri == null || fromUri.length() <= 0)
			return false;

		// A cached copy is reused only if the map marks it ready and the file still exists on
		// disk; otherwise a fresh download follows.
		if(!overwrite && cache.isReady(fromUri)) {
			final String to = cache.getPath(fromUri);
			if(new File(to).exists()) {
				// The entry is set back to READY before ALREADY_IN_CACHE is broadcast.
				cache.putItem(fromUri, CacheStatus.READY);

				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);

				intent.putExtra("com.mivorio.dev65728.app200935.extra.FROM_URI", fromUri);
				intent.putExtra("com.mivorio.dev65728.app200935.extra.TO_PATH", to);
				intent.putExtra("com.mivorio.dev65728.app200935.extra.AUTOPLAY", autoplay);

				sendBroadcast(intent);

				return true;
			}
		}

		if(!NetworkChecker.isNetworkAvailable())
			return false;

		// The entry is marked QUEUED before the downloader starts.
		cache.putItem(fromUri, CacheStatus.QUEUED);

		// The result of mkdirs is ignored; an existing directory is fine.
		new File(cache.getCacheDirectory()).mkdirs();
		final String fileName = cache.getName(fromUri);
		// The generated file name is stored under the URI key before getPath supplies TO_PATH.
		cache.putString(fromUri, fileName);

		Intent intent = new Intent(this, FileDownloader.class);
		intent.putExtra("com.mivorio.dev65728.app200935.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev65728.app200935.extra.TO_PATH", cache.getPath(fromUri));
		intent.putExtra("com.mivorio.dev65728.app200935.extra.ACCEPT_HEADER", "audio/*");
		intent.putExtra("com.mivorio.dev65728.app200935.extra.AUTOPLAY", autoplay);
		// The overwrite argument only decides whether a cached copy is reused above; the
		// downloader is always sent false.
		intent.putExtra("com.mivorio.dev65728.app200935.extra.OVERWRITE", false);
		ArrayList<String> mimeTypes = new ArrayList<>();
		// text/html is listed as unacceptable, so the downloader can refuse an HTML page served
		// instead of audio.
		mimeTypes.add("text/html");
		intent.putStringArrayListExtra("com.mivorio.dev65728.app200935.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
		startService(intent);

		return true;
	}

	/**
	 * Returns false for empty input, no map, no network or an entry that is not ready. An empty
	 * path counts as done and returns true.
	 */
	public final boolean deleteCachedFile(final String fromUri) {
		if(cache == null || fromUri == null || fromUri.length() <= 0 || !NetworkChecker.isNetworkAvailable())
			return false;

		if(!cache.isReady(fromUri))
			return false;

		final String path = cache.getPath(fromUri);
		if(path == null || path.length() <= 0)
			return true;

		if(new File(path).exists()) {
			// An existing file is deleted in a background task, and DeleteResultCallback handles
			// the result.
			new DeleteFileTask(new DeleteResultCallback(this, fromUri, path)).execute(path);
		}
		else {
			// The file is already gone, so the downloaded flag is cleared and the entry is set to
			// READY directly.
			cache.putBoolean(fromUri, false);
			cache.putItem(fromUri, CacheStatus.READY);
		}

		return true;
	}

	final void broadcastSaved(final String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev65728.app200935.extra.FILENAME", fileName);

		sendBroadcast(intent);
	}

	/**
	 * Sends an empty FILE extra. broadcastErrorMessage and broadcastFileError share this ERROR
	 * action and differ only in extras, so a listener must check which extras are present.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev65728.app200935.extra.FILE", "");

		sendBroadcast(intent);
	}

	final void broadcastEvent(final String filename, final CacheStatus status) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// The status travels as the enum constant's name, not as the enum itself.
		intent.putExtra("com.mivorio.dev65728.app200935.extra.STATUS", status.name());
		intent.putExtra("com.mivorio.dev65728.app200935.extra.FILE", filename);

		sendBroadcast(intent);
	}

	final void broadcastDownloading(final String fromUri, final String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.mivorio.dev65728.app200935.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev65728.app200935.extra.TO_PATH", toPath);

		sendBroadcast(intent);
	}

	final void broadcastDownloaded(final String fromUri, final String toPath, final boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.mivorio.dev65728.app200935.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev65728.app200935.extra.TO_PATH", toPath);
		intent.putExtra("com.mivorio.dev65728.app200935.extra.AUTOPLAY", autoplay);

		sendBroadcast(intent);
	}

	final void broadcastDeleted(final String fromUri, final String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.mivorio.dev65728.app200935.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev65728.app200935.extra.TO_PATH", toPath);

		sendBroadcast(intent);
	}

	final void broadcastCancelled(final String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev65728.app200935.extra.FILENAME", fileName);

		sendBroadcast(intent);
	}

	final void broadcastErrorMessage(final String fromUri, final String message) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev65728.app200935.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.mivorio.dev65728.app200935.extra.FROM_URI", fromUri);

		sendBroadcast(intent);
	}

	final void broadcastFileError(final String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev65728.app200935.extra.FILE", fileName);

		sendBroadcast(intent);
	}

	final void broadcastLoaded(final String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev65728.app200935.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev65728.app200935.extra.FILENAME", fileName);

		sendBroadcast(intent);
	}
}
