/*
 * Notified with the key and the new CacheStatus when a cache item changes.
 */
package com.mivorio.dev65728.app200935;

public interface CacheListener {
   void onItemChanged(String key, CacheStatus status);
}
