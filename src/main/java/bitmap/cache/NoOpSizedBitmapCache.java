package bitmap.cache;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * A SizedBitmapCache that keeps nothing: get always returns null and the other methods do nothing.
 */
public final class NoOpSizedBitmapCache implements SizedBitmapCache {
    @Override
    public BitmapCache.CacheValue get(BitmapCache.CacheKey key) {
        return null;
    }

    @Override
    public void put(BitmapCache.CacheKey key, Bitmap bitmap, Map metadata, int sizeInBytes) {}

    @Override
    public void trimMemory(int level) {}

    @Override
    public void clear() {}
}
