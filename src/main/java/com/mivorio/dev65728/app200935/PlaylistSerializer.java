/*
 * Moves a playlist to and from a binary file. write() lays out the header fields and then, for
 * each item, ten strings and a duration; load() reads the same sequence back into the fields.
 * Strings are UTF-8 preceded by an int byte length. state is volatile and is checked before and
 * during a load, so a cancel from another thread stops it between items.
 */
package com.mivorio.dev65728.app200935;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist to, and loads one from, an app-private file. A save takes a snapshot of the
 * playlist (with the time of saving, epoch ms) and write() puts it out; load() reads a file back
 * into the fields below, from which Playlist(PlaylistSerializer, Context) builds the list.
 * The playlist manager sets state to CANCELLED from the main thread; a load in progress then stops.
 */
class PlaylistSerializer {
    /**
     * PENDING until a load starts. A load moves it through RUNNING to DONE or ERROR, unless
     * CANCELLED is set first.
     */
    volatile SerializerState state = SerializerState.PENDING;
    String id;
    long timestamp;
    String folder;
    String activityClassName;
    String displayName;
    String sortOrder;
    int limit;
    PlayOrder playOrder;
    RepeatMode repeatMode;
    List<AudioItem> items;

    PlaylistSerializer() {
    }

    PlaylistSerializer(Playlist playlist) {
        this.id = playlist.getId();
        this.timestamp = System.currentTimeMillis();
        this.folder = playlist.getFolder();
        this.activityClassName = playlist.getActivityClassName();
        this.displayName = playlist.getDisplayName();
        this.sortOrder = playlist.getSortOrder();
        this.limit = playlist.getLimit();
        this.playOrder = playlist.getPlayOrder();
        this.repeatMode = playlist.getRepeatMode();
        // The playlist's own list is kept, not copied, so write() saves the items as they are when
        // it runs.
        this.items = playlist.items;
    }

    /**
     * True until a load or save has come to an end of its own (DONE or ERROR). A cancelled one
     * counts as busy: it never completed, so its data must not be used.
     */
    boolean isBusy() {
        // PENDING and RUNNING also count as busy.
        return (state != SerializerState.DONE) && (state != SerializerState.ERROR);
    }

    /**
     * The order here must match load() field for field. Every string written must be non-null,
     * since writeString() calls getBytes() on it.
     */
    void write(DataOutputStream out) throws IOException {
        writeString(out, id);
        out.writeLong(timestamp);
        writeString(out, folder);
        writeString(out, activityClassName);
        writeString(out, displayName);
        writeString(out, sortOrder);
        out.writeInt(limit);
        // Enums are stored by name and read back with valueOf().
        writeString(out, playOrder.name());
        writeString(out, repeatMode.name());
        out.writeInt(items.size());
        for (AudioItem item : items) {
            writeString(out, item.sourceType.name());
            writeString(out, item.uri);
            writeString(out, item.url);
            writeString(out, item.title);
            writeString(out, item.artist);
            writeString(out, item.album);
            writeString(out, item.genre);
            writeString(out, item.artworkUrl);
            writeString(out, item.description);
            writeString(out, item.date);
            // The duration is written last, after the ten strings, which is where load() reads it.
            out.writeInt(item.duration);
        }
    }

    /**
     * Reads the private file that write() produced. Ends in DONE, or ERROR with the exception
     * rethrown (FileNotFoundException when there is no such file); a load that finds the state
     * CANCELLED stops and leaves it so.
     */
    void load(Context context, String filename) throws IOException {
        // A cancel set before the load starts leaves every field untouched.
        if (state == SerializerState.CANCELLED) {
            return;
        }
        state = SerializerState.RUNNING;
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)));
            // If reading fails partway, the fields already read keep their new values.
            id = readString(in);
            timestamp = in.readLong();
            folder = readString(in);
            activityClassName = readString(in);
            displayName = readString(in);
            sortOrder = readString(in);
            limit = in.readInt();
            playOrder = PlayOrder.valueOf(readString(in));
            repeatMode = RepeatMode.valueOf(readString(in));
            int count = in.readInt();
            items = new ArrayList<AudioItem>(count);
            for (int i = 0; i < count; i++) {
                // A cancel mid-list returns with items holding only the items read so far; the
                // finally block still closes the file.
                if (state == SerializerState.CANCELLED) {
                    return;
                }
                SourceType sourceType = SourceType.valueOf(readString(in));
                String uri = readString(in);
                String url = readString(in);
                String title = readString(in);
                String artist = readString(in);
                String album = readString(in);
                String genre = readString(in);
                String artworkUrl = readString(in);
                String description = readString(in);
                String date = readString(in);
                // The readString calls above run first, and in.readInt() is evaluated as the last
                // argument, so the duration is read from its written place. url, album, genre and
                // artworkUrl are not constructor arguments, so they are set just after.
                AudioItem item = new AudioItem(sourceType, uri, title, description, date, artist, in.readInt());
                item.url = url;
                item.album = album;
                item.genre = genre;
                item.artworkUrl = artworkUrl;
                items.add(item);
            }
            // Only a load still RUNNING becomes DONE, so a cancel that arrives after the last item
            // is kept.
            if (state == SerializerState.RUNNING) {
                state = SerializerState.DONE;
            }
        } catch (IOException e) {
            // A truncated file ends in an EOFException, which also lands here.
            state = SerializerState.ERROR;
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /** UTF-8 with an int length, so texts longer than writeUTF's 64 KB limit fit. */
    private static void writeString(DataOutputStream out, String value) throws IOException {
        // "é" is two UTF-8 bytes, so it is written as the int 2 followed by those bytes.
        byte[] bytes = value.getBytes("UTF-8");
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readString(DataInputStream in) throws IOException {
        // The length read first sizes the array. readFully blocks until all the bytes arrive, or
        // throws EOFException at the end of the file.
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, "UTF-8");
    }
}
