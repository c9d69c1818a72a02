/*
 * Holds a parsed title, artist, album and genre, all defaulting to empty strings, plus a list of
 * entries, for MediaInfoParser.
 */
package com.mivorio.dev65728.app200935;

import java.util.ArrayList;
import java.util.List;

final class MediaInfo {
   final MediaInfoParser owner;
   String title;
   String artist;
   String album;
   String genre;
   List entries;

   MediaInfo(MediaInfoParser owner) {
      this.owner = owner;
      this.title = "";
      this.artist = "";
      this.album = "";
      this.genre = "";
      this.entries = new ArrayList();
   }
}
