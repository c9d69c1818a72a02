/*
 * Holds the items of one list, the position in them and the play settings, and moves the position
 * with next() and previous() under the repeat mode. A list is built from fields, from a
 * PlaylistSerializer that read a saved file, or from a Parcel. writeToParcel() and the Parcel
 * constructor must keep the same field order. The three comparisons differ: isSameAs() compares
 * instanceId, isSamePlaylist() compares id, and hasSameContent() compares id and then each item.
 */
package com.mivorio.dev65728.app200935;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The podcast's episodes in order, with the current index, the play and repeat modes and the
 * playback state of the list. instanceId tells one built list from another with the same id; it
 * survives parcelling, so a copy handed to another component still counts as the same list.
 */
public class Playlist implements Parcelable {
    /**
     * Android looks up this public static field to rebuild parcelled lists.
     */
    public static final Parcelable.Creator CREATOR = new PlaylistCreator();

    /** Track type of an entry that names an RSS feed to be expanded into its episodes. */
    static final String FEED_TYPE = "feed";

    /**
     * One shared generator gives each newly built list its instanceId.
     */
    private static final Random RANDOM = new Random();
    /**
     * Set by the field constructor, which the PlaylistSerializer constructor also goes through;
     * the Parcel constructor leaves it unchanged. It is volatile so a flag set on one thread is
     * seen on others.
     */
    private static volatile boolean loaded;

    final long instanceId;
    final String id;
    final String folder;
    final String activityClassName;
    final String displayName;
    final String sortOrder;
    final int limit;
    /**
     * The list passed in is stored as is, not copied, so the caller and
     * PlaylistSerializer(Playlist) share it with this playlist.
     */
    final List<AudioItem> items;
    PlayOrder playOrder;
    RepeatMode repeatMode;
    PlaybackState state;
    int currentIndex;

    Playlist(String id, String folder, String activityClassName, String displayName, String sortOrder, int limit,
            PlayOrder playOrder, RepeatMode repeatMode, List<AudioItem> items) {
        this.instanceId = RANDOM.nextLong();
        this.id = id;
        this.folder = folder;
        this.activityClassName = activityClassName;
        this.displayName = displayName;
        this.sortOrder = sortOrder;
        this.limit = limit;
        this.playOrder = playOrder;
        this.repeatMode = repeatMode;
        this.items = items;
        this.state = PlaybackState.Stopped;
        // An empty list starts at -1, which isValidIndex() rejects, so getCurrentItem() returns
        // null.
        this.currentIndex = items.isEmpty() ? -1 : 0;
        loaded = true;
    }

    /**
     * Builds the list that serializer has read from a saved file.
     */
    Playlist(PlaylistSerializer serializer, Context context) {
        this(serializer.id, serializer.folder, serializer.activityClassName, serializer.displayName, serializer.sortOrder,
                serializer.limit, serializer.playOrder, serializer.repeatMode, serializer.items);
    }

    /**
     * Reads in exactly the order writeToParcel() writes. instanceId comes back unchanged, so the
     * copy isSameAs() the original.
     */
    Playlist(Parcel in) {
        instanceId = in.readLong();
        id = in.readString();
        folder = in.readString();
        activityClassName = in.readString();
        displayName = in.readString();
        sortOrder = in.readString();
        limit = in.readInt();
        playOrder = PlayOrder.valueOf(in.readString());
        repeatMode = RepeatMode.valueOf(in.readString());
        state = PlaybackState.valueOf(in.readString());
        currentIndex = in.readInt();
        int count = in.readInt();
        // Items are read one by one, up to the count written before them.
        items = new ArrayList<AudioItem>(count);
        for (int i = 0; i < count; i++) {
            items.add(new AudioItem(in));
        }
    }

    /**
     * True once any playlist has been built or loaded in this process.
     */
    static boolean isLoaded() {
        return loaded;
    }

    /**
     * True when an entry of the podcast's track list is a feed that must be fetched and expanded.
     */
    static boolean isExpandable(Context context) {
        for (String type : context.getResources().getStringArray(R.array.Podcast4086_track_types)) {
            if (FEED_TYPE.equals(type)) {
                return true;
            }
        }
        return false;
    }

    String getId() {
        return id;
    }

    String getFolder() {
        return folder;
    }

    String getActivityClassName() {
        return activityClassName;
    }

    /**
     * The simple name of the detail activity.
     */
    String getActivityTag() {
        // "a.b.Foo" gives "Foo". With no dot, lastIndexOf returns -1, so the whole name is
        // returned.
        return activityClassName.substring(activityClassName.lastIndexOf('.') + 1);
    }

    String getDisplayName() {
        return displayName;
    }

    String getSortOrder() {
        return sortOrder;
    }

    int getLimit() {
        return limit;
    }

    int size() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    AudioItem getItem(int index) {
        // Out-of-range indexes, including -1, give null instead of throwing.
        return isValidIndex(index) ? items.get(index) : null;
    }

    String getPath(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = index;
    }

    boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Returns the first item that matches by AudioItem.matches(), or -1 when none does.
            if (items.get(i).matches(item)) {
                return i;
            }
        }
        return -1;
    }

    int indexOfPath(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // Compares the uri with equals; the first match wins.
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    PlayOrder getPlayOrder() {
        return playOrder;
    }

    void setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    PlaybackState getState() {
        return state;
    }

    void setState(PlaybackState state) {
        this.state = state;
    }

    /**
     * Moves to the next item. At the end of a track ONE_TRACK stays on it; past the last item
     * ALL_TRACKS goes on from the first, otherwise the index stays and false is returned.
     */
    boolean next(AdvanceMode mode) {
        // When a track ends by itself under ONE_TRACK, the index stays, so the same track is
        // chosen again. Any other mode moves on as below.
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK) {
            return isValidIndex(currentIndex);
        }
        // Example with 3 items: from index 1 this goes to 2; from index 2 it falls through to the
        // repeat check.
        if (currentIndex + 1 < items.size()) {
            currentIndex++;
            return true;
        }
        // From the last of 3 items, ALL_TRACKS wraps to 0, while other modes keep index 2 and
        // return false. An empty list at -1 also returns false.
        if (repeatMode == RepeatMode.ALL_TRACKS && !items.isEmpty()) {
            currentIndex = 0;
            return true;
        }
        return false;
    }

    /**
     * Moves to the previous item; before the first, ALL_TRACKS goes to the last.
     */
    void previous() {
        // At index 0 without ALL_TRACKS, the index stays 0.
        if (currentIndex > 0) {
            currentIndex--;
        } else if (repeatMode == RepeatMode.ALL_TRACKS && !items.isEmpty()) {
            currentIndex = items.size() - 1;
        }
    }

    boolean isSameAs(Playlist other) {
        // True only for the same build and its parcelled copies.
        return other != null && other.instanceId == instanceId;
    }

    boolean isSamePlaylist(Playlist other) {
        // Compares ids only, so two separate builds for the same screen count as the same
        // playlist.
        return other != null && id.equals(other.id);
    }

    boolean hasSameContent(Playlist other) {
        // Same id and size come first. Then each item must match the other's item at the same
        // position, so reordered items count as different content.
        if (!isSamePlaylist(other) || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).matches(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the contract with Playlist(Parcel). Enums go out by name() and come back
        // through valueOf().
        out.writeLong(instanceId);
        out.writeString(id);
        out.writeString(folder);
        out.writeString(activityClassName);
        out.writeString(displayName);
        out.writeString(sortOrder);
        out.writeInt(limit);
        out.writeString(playOrder.name());
        out.writeString(repeatMode.name());
        out.writeString(state.name());
        out.writeInt(currentIndex);
        out.writeInt(items.size());
        for (AudioItem item : items) {
            item.writeToParcel(out, flags);
        }
    }
}
