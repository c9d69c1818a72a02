/*
 * Key-based cache store. Each key holds a CacheStatus, an optional position, and string, boolean
 * and int values. The store also answers path, name and cache-directory lookups, and addListener
 * registers a CacheListener.
 */
package com.mivorio.dev65728.app200935;

public interface CacheManager {
   void putItem(String key, CacheStatus status);

   CacheItem getCacheItem(String key);

   CacheStatus getItem(String key);

   boolean isReady(String key);

   void putItemWithPosition(String key, int position, CacheStatus status);

   void addListener(CacheListener listener);

   void putString(String key, String value);

   String getString(String key);

   boolean contains(String key);

   String getCacheDirectory();

   String getPath(String key);

   String getName(String key);

   void putBoolean(String key, boolean value);

   void putInt(String key, int value);

   int getInt(String key);
}
