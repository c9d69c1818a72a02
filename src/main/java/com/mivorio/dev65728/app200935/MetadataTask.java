/*
 * Reads tags from an audio file descriptor on a background thread and hands a MetadataResult to a
 * callback on the main thread. doInBackground reads the first descriptor with
 * MediaMetadataRetriever. onPostExecute delivers the result unless the task was cancelled, and
 * cancelling also drops the listener, so no callback follows.
 */
package com.mivorio.dev65728.app200935;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask implements MetadataTaskHandle {
   /**
    * Cleared by onCancelled and read by onPostExecute; AsyncTask runs both on the main thread.
    */
   private MetadataCallback listener;

   public MetadataTask(MetadataCallback listener) {
      this.listener = listener;
   }

   private static MetadataResult readMetadata(AssetFileDescriptor... descriptors) {
      try {
         MediaMetadataRetriever retriever = new MediaMetadataRetriever();
         // A null first descriptor, or a failure while reading tags, yields MetadataResult.empty()
         // rather than an error.
         if(descriptors[0] != null) {
            try {
               AssetFileDescriptor descriptor = descriptors[0];
               // METADATA_KEY_DURATION gives milliseconds.
               retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
               // artist falls back to the album artist
               return (new MetadataBuilder()).setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                     .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                     .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                     .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                     .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                     .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                     .build();
            } catch (IllegalArgumentException e) {
               e.printStackTrace();
            } catch (RuntimeException e) {
               e.printStackTrace();
            } finally {
               // Runs on every path, including after a successful build, so the retriever is never
               // left open.
               retriever.release();
            }
         }

         return MetadataResult.empty();
      } catch (Throwable thrown) {
         // Other throwables, such as errors, pass on unchanged instead of becoming an empty
         // result.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      return readMetadata((AssetFileDescriptor[])params);
   }

   @Override
   protected final void onCancelled() {
      this.listener = null;
   }

   @Override
   protected final void onPostExecute(Object result) {
      MetadataResult metadata = (MetadataResult)result;
      if(!this.isCancelled() && this.listener != null) {
         this.listener.onTrackInfo(metadata);
      }

   }

   // rethrows a checked exception from release() without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
