/*
 * Each request runs on IntentService's worker thread, one at a time. onHandleIntent reads the
 * item, folder and type extras, opens the source stream, inserts the MediaStore row, copies the
 * audio into it and only then sets the default sound. The result action starts as ERROR and
 * becomes RINGTONE_SET only after every step succeeded, and exactly one broadcast is sent per
 * request.
 */
package com.mivorio.dev65728.app200935;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes an audio item the default ringtone, notification or alarm sound: adds a MediaStore entry in
 * the shared Ringtones/Notifications/Alarms folder, copies the item's audio (an asset under the
 * playlist folder, or the remote file) into it and sets it through RingtoneManager. Reports
 * RINGTONE_SET or ERROR by broadcast.
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "com.mivorio.dev65728.app200935.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // Without RINGTONE_TYPE the item becomes the phone ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);

        // Starts as the error action so any early exit broadcasts ERROR.
        String result = PREFIX + "ERROR";
        try {
            // The source is opened before a MediaStore row is made, so an unreadable source
            // creates no row.
            InputStream in = openAudio(item, folder);
            try {
                Uri uri = addToMediaStore(item, type);
                // A null uri from insert means no row was made; nothing is copied or set and ERROR
                // is sent.
                if (uri != null) {
                    copy(in, getContentResolver().openOutputStream(uri));
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                    result = PREFIX + "RINGTONE_SET";
                }
            } finally {
                // The source stream is closed whether the insert and copy succeed or throw.
                in.close();
            }
        } catch (IOException e) {
            // reported as ERROR
        } catch (SecurityException e) {
            // no permission to write the settings: reported as ERROR
        }

        // The broadcast carries no extras, only the action and the default category.
        Intent broadcast = new Intent(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }

    private InputStream openAudio(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            // Assets are read below the folder, e.g. folder "audio" and uri "tone.mp3" open
            // "audio/tone.mp3".
            return getAssets().open(folder + "/" + item.getUri());
        }
        // Remote items are read from getUrl, not from getUri.
        return new URL(item.getUrl()).openStream();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Only the output is closed here; the caller closes the input.
            out.close();
        }
    }

    /**
     * From Android 10 the MediaStore names the file from its folder and display name (Android 14
     * rejects a given _data path); before, the entry points at a file in the public folder.
     */
    private Uri addToMediaStore(AudioItem item, int type) {
        String uri = item.getUri();
        // Example: uri "a/b/tone.mp3" gives name "tone.mp3"; a uri without '/' is used whole
        // because lastIndexOf returns -1.
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        // The type is guessed from the name's extension; an unknown extension gives null and
        // audio/mpeg is stored.
        String mimeType = URLConnection.guessContentTypeFromName(name);
        ContentValues values = new ContentValues();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directoryFor(type));
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        } else {
            File directory = Environment.getExternalStoragePublicDirectory(directoryFor(type));
            // The folder is created when absent so that the _data path below lies inside it.
            directory.mkdirs();
            values.put(MediaStore.MediaColumns.DATA, new File(directory, name).getAbsolutePath());
        }
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
        // Exactly one of the three flags is true for the three known types; any other type sets
        // none but still uses the Ringtones folder.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        return getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Types other than notification and alarm fall back to the Ringtones folder.
     */
    private static String directoryFor(int type) {
        switch (type) {
        case RingtoneManager.TYPE_NOTIFICATION:
            return Environment.DIRECTORY_NOTIFICATIONS;
        case RingtoneManager.TYPE_ALARM:
            return Environment.DIRECTORY_ALARMS;
        default:
            return Environment.DIRECTORY_RINGTONES;
        }
    }
}
