package com.lantemex.core.util;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Static utility methods for working with {@link MemoryCache} keys.
 */
public final class CacheKeys {

  /**
   * Appends the size to the key in the form key_WIDTHxHEIGHT.
   *
   * @param key  Unique id for the item
   * @param size Size associated with the item
   * @return The modified key
   */
  public static String sizedKey(String key, ImageSize size) {
    // For example, key "a" with a 100x50 size gives "a_100x50".
    return new StringBuilder(key).append("_").append(size.getWidth()).append("x").append(size.getHeight()).toString();
  }

  /**
   * Returns a {@link Comparator} for cache keys.
   *
   * @return The comparator
   */
  public static Comparator<String> keyComparator() {
    // Each call returns a new comparator instance.
    return MemoryCacheUtils.createFuzzyKeyComparator();
  }


  /**
   * List all cache keys which begin with given prefix.
   *
   * @param prefix The prefix to search for
   * @return The list of keys
   */
  public static List<String> listKeysWithPrefix(String prefix, MemoryCache diskCache) {
    // Returns a new list, which is empty when no key matches.
    List<String> keys = new ArrayList<String>();
    for (String key : diskCache.keys()) {
      if (key.startsWith(prefix)) {
        keys.add(key);
      }
    }
    return keys;
  }

  /**
   * Removes all cache entries whose key starts with given prefix
   *
   * @param prefix key prefix
   */
  public static void removeWithPrefix(String prefix, MemoryCache cache) {
    // Matching keys are collected first and removed in a second loop, so nothing is removed while
    // cache.keys() is being iterated.
    List<String> keys = new ArrayList<String>();
    for (String key : cache.keys()) {
      if (key.startsWith(prefix)) {
        keys.add(key);
      }
    }
    for (String key : keys) {
      cache.remove(key);
    }
  }
}
