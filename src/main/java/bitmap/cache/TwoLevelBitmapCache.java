/*
 * Combines a memory cache and a size-aware cache. Reads try memory first, then fall back to the
 * second cache. Trimming and clearing reach both caches.
 */
package bitmap.cache;

import bitmap.util.KeyUtils;

public final class TwoLevelBitmapCache implements BitmapCache {

    public final MemoryBitmapCache memoryCache;
    public final SizedBitmapCache diskCache;

    public TwoLevelBitmapCache(MemoryBitmapCache memoryCache, SizedBitmapCache diskCache) {
        this.memoryCache = memoryCache;
        this.diskCache = diskCache;
    }

    @Override
    public CacheValue get(CacheKey key) {
        CacheValue memoryValue = memoryCache.get(key);
        // The second cache is consulted only when memory misses.
        return memoryValue != null ? memoryValue : diskCache.get(key);
    }

    @Override
    public void put(CacheKey key, CacheValue value) {
        // Writes go only to the memory cache, using a key rebuilt from the original with its
        // extras passed through KeyUtils.copyMap, and with the metadata also passed through
        // copyMap.
        memoryCache.put(CacheKey.copy$default(key, null, KeyUtils.copyMap(key.getExtras()), 1, null), value.getBitmap(), KeyUtils.copyMap(value.getMetadata()));
    }

    @Override
    public void trimMemory(int level) {
        // Memory is trimmed first, then the second cache at the same level.
        memoryCache.trimMemory(level);
        diskCache.trimMemory(level);
    }

    @Override
    public void clear() {
        memoryCache.clear();
        diskCache.clear();
    }
}
