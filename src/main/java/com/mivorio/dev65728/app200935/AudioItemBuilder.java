/*
 * Collects the fields of an AudioItem so that one field can be changed and a new item built. build
 * passes the builder itself to the AudioItem constructor.
 */
package com.mivorio.dev65728.app200935;

public final class AudioItemBuilder {
   String title;
   String url;
   String artist;
   SourceType sourceType;
   String album;
   String genre;
   String artworkUrl;
   int duration;

   public AudioItemBuilder() {
      this.title = "";
      this.url = "";
      this.artist = "";
      this.sourceType = SourceType.URI;
      this.album = "";
      this.genre = "";
      this.artworkUrl = "";
      this.duration = 0;
   }

   /**
    * Copies every field of item over the defaults, so a built copy differs only in the fields
    * changed afterwards.
    */
   public AudioItemBuilder(AudioItem item) {
      this.title = "";
      this.url = "";
      this.artist = "";
      this.sourceType = SourceType.URI;
      this.album = "";
      this.genre = "";
      this.artworkUrl = "";
      this.duration = 0;
      this.title = item.title;
      this.url = item.url;
      this.artist = item.artist;
      this.sourceType = item.sourceType;
      this.album = item.album;
      this.genre = item.genre;
      this.artworkUrl = item.artworkUrl;
      this.duration = item.duration;
   }

   public final AudioItem build() {
      return new AudioItem(this);
   }
}
