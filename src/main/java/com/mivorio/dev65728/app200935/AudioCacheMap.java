/*
 * Maps each episode uri to a CacheItem holding its CacheStatus, a cached flag, the downloaded
 * file's name and a play position. The same five fields are written in one fixed order in two
 * ways: to a Parcel so the cache can travel in intents, and to a data stream for AudioCacheSaver;
 * the matching constructors read them back. Every access to the map goes through synchronized
 * methods, and the single listener hears of a status change only when the status really differs.
 */
package com.mivorio.dev65728.app200935;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: a CacheItem per episode uri, kept across runs by AudioCacheSaver and
 * AudioCacheLoader. Downloaded files live in the app's external podcasts folder under names made
 * from their uris. Status changes are reported to the listener.
 */
public class AudioCacheMap implements CacheManager, Parcelable {
    /**
     * Android finds a Parcelable's creator through a static field of exactly this name.
     */
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

    static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap();

    /**
     * Keyed by uri; once constructed, touched only under this object's lock.
     */
    private final HashMap<String, CacheItem> items = new HashMap<>();
    private CacheListener listener;

    AudioCacheMap() {
    }

    AudioCacheMap(Parcel in) {
        // Reads key, status name, cached flag as an int, file name and position, the order
        // writeToParcel writes them; an unknown status name makes valueOf throw
        // IllegalArgumentException.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            CacheItem item = new CacheItem();
            String key = in.readString();
            item.status = CacheStatus.valueOf(in.readString());
            item.cached = in.readInt() != 0;
            item.name = in.readString();
            item.position = in.readInt();
            items.put(key, item);
        }
    }

    /**
     * Reads a cache written by writeTo.
     */
    AudioCacheMap(DataInputStream in) throws IOException {
        // The count comes first, then each entry in writeTo's order; a truncated stream throws
        // EOFException.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            CacheItem item = new CacheItem();
            String key = in.readUTF();
            item.status = CacheStatus.valueOf(in.readUTF());
            item.cached = in.readBoolean();
            item.name = in.readUTF();
            item.position = in.readInt();
            items.put(key, item);
        }
    }

    synchronized void writeTo(DataOutputStream out) throws IOException {
        // Entries come out in HashMap order, which is arbitrary; readers put them back by key, so
        // the order does not matter.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.status.name());
            out.writeBoolean(item.cached);
            out.writeUTF(item.name);
            out.writeInt(item.position);
        }
    }

    @Override
    public synchronized void writeToParcel(Parcel out, int flags) {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeString(entry.getKey());
            out.writeString(item.status.name());
            out.writeInt(item.cached ? 1 : 0);
            out.writeString(item.name);
            out.writeInt(item.position);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // The entry for key, added when missing.
    private CacheItem itemFor(String key) {
        // Called only from synchronized methods, so the get and the put act as one step.
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    @Override
    public synchronized void putItem(String key, CacheStatus status) {
        CacheItem item = itemFor(key);
        CacheStatus previous = item.status;
        item.status = status;
        // Setting the same status again is silent; the listener is called with the lock still
        // held.
        if (previous != status && listener != null) {
            listener.onItemChanged(key, status);
        }
    }

    /**
     * Stores the status together with a play position (ms).
     */
    @Override
    public synchronized void putItemWithPosition(String key, int position, CacheStatus status) {
        // The position is stored first, so the listener, if called, already sees it; putItem
        // re-enters the lock, which Java allows.
        itemFor(key).position = position;
        putItem(key, status);
    }

    @Override
    public synchronized CacheItem getCacheItem(String key) {
        CacheItem item = items.get(key);
        // A missing key yields CacheItem.empty() without adding an entry, so contains stays false.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public synchronized CacheStatus getItem(String key) {
        return getCacheItem(key).getStatus();
    }

    @Override
    public synchronized boolean isReady(String key) {
        return getCacheItem(key).isCached();
    }

    @Override
    public synchronized boolean contains(String key) {
        // Any put call for a key creates its entry, so this is true even when only a name is
        // stored.
        return items.containsKey(key);
    }

    /**
     * Null detaches the current listener.
     */
    @Override
    public synchronized void addListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the file name of the key's download.
     */
    @Override
    public synchronized void putString(String key, String value) {
        itemFor(key).name = value;
    }

    @Override
    public synchronized String getString(String key) {
        return getCacheItem(key).name;
    }

    @Override
    public synchronized void putBoolean(String key, boolean value) {
        itemFor(key).cached = value;
    }

    @Override
    public synchronized void putInt(String key, int value) {
        itemFor(key).position = value;
    }

    @Override
    public synchronized int getInt(String key) {
        return getCacheItem(key).position;
    }

    /**
     * The app's external podcasts folder, or "" while external storage is not available.
     */
    @Override
    public String getCacheDirectory() {
        File directory = NetworkChecker.appContext.getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
        // getExternalFilesDir returns null while external storage is not mounted.
        return directory != null ? directory.getAbsolutePath() : "";
    }

    /**
     * The full path of the key's stored file name, or "" when none is stored.
     */
    @Override
    public synchronized String getPath(String key) {
        String name = getString(key);
        // For a stored name "a.mp3" the result is the podcasts folder, a separator, then "a.mp3".
        return name.length() > 0 ? getCacheDirectory() + File.separator + name : "";
    }

    /**
     * A file name for the uri: its last path segment, prefixed with the uri's hash so that equal
     * segments of different uris do not share a file.
     */
    @Override
    public String getName(String key) {
        // A uri whose hashCode is -1 gives "ffffffff_" followed by the guessed name; negative
        // hashes print as eight hex digits.
        return Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null);
    }
}
