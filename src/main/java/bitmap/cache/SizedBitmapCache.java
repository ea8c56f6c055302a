/*
 * Contract for a bitmap cache whose caller supplies each entry's byte size on put.
 */
package bitmap.cache;

import android.graphics.Bitmap;

import java.util.Map;

public interface SizedBitmapCache {
    BitmapCache.CacheValue get(BitmapCache.CacheKey key);

    void put(BitmapCache.CacheKey key, Bitmap bitmap, Map metadata, int sizeInBytes);

    void trimMemory(int level);

    void clear();
}
