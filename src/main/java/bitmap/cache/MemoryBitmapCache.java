package bitmap.cache;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * Contract for an in-memory bitmap cache keyed by CacheKey, where the cache computes each bitmap's
 * size itself.
 */
public interface MemoryBitmapCache {

    BitmapCache.CacheValue get(BitmapCache.CacheKey key);

    void put(BitmapCache.CacheKey key, Bitmap bitmap, Map metadata);

    void trimMemory(int level);

    void clear();
}
