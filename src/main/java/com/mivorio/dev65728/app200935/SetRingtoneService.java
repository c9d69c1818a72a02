package com.mivorio.dev65728.app200935;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes an audio item the default ringtone, notification or alarm sound: copies its audio (an
 * asset under the playlist folder, or the remote file) to the shared Ringtones/Notifications/Alarms
 * folder, adds it to the MediaStore and sets it through RingtoneManager. Reports RINGTONE_SET or
 * ERROR by broadcast.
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
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);

        String result = PREFIX + "ERROR";
        try {
            File file = copyAudio(item, folder, type);
            Uri uri = addToMediaStore(file, item, type);
            if (uri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                result = PREFIX + "RINGTONE_SET";
            }
        } catch (IOException e) {
            // reported as ERROR
        } catch (SecurityException e) {
            // no permission to write the settings: reported as ERROR
        }

        Intent broadcast = new Intent(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }

    private File copyAudio(AudioItem item, String folder, int type) throws IOException {
        String uri = item.getUri();
        File directory = Environment.getExternalStoragePublicDirectory(directoryFor(type));
        directory.mkdirs();
        File file = new File(directory, uri.substring(uri.lastIndexOf('/') + 1));

        InputStream in;
        if (item.isAsset()) {
            in = getAssets().open(folder + "/" + uri);
        } else {
            in = new URL(item.getUrl()).openStream();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file;
    }

    private Uri addToMediaStore(File file, AudioItem item, int type) {
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
        values.put(MediaStore.Audio.AudioColumns.ARTIST, item.getArtist());
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        return getContentResolver().insert(
                MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
    }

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
