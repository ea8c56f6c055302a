package bitmap.cache;

import android.graphics.Bitmap;

import bitmap.util.BitmapSizes;

import java.util.Map;

/**
 * A MemoryBitmapCache that holds nothing in memory and sends each put straight to its delegate,
 * along with the bitmap's byte size.
 */
public final class PassthroughBitmapCache implements MemoryBitmapCache {

    public final SizedBitmapCache delegate;

    public PassthroughBitmapCache(SizedBitmapCache delegate) {
        this.delegate = delegate;
    }

    @Override
    public BitmapCache.CacheValue get(BitmapCache.CacheKey key) {
        // Nothing is stored here, so lookups always miss at this level.
        return null;
    }

    @Override
    public void put(BitmapCache.CacheKey key, Bitmap bitmap, Map metadata) {
        // The size comes from BitmapSizes, so callers never supply it.
        delegate.put(key, bitmap, metadata, BitmapSizes.sizeInBytes(bitmap));
    }

    @Override
    public void trimMemory(int level) {}

    @Override
    public void clear() {}
}
