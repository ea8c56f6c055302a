/*
 * A byte-bounded in-memory bitmap cache backed by a BitmapLruCache, with a SizedBitmapCache
 * delegate as overflow. Bitmaps that fit go into the LRU. Oversized ones skip it and go to the
 * delegate. Whatever the LRU evicts, removes or replaces is also sent to the delegate through the
 * LRU's removal hook, so clearing or trimming moves entries out instead of losing them.
 */
package bitmap.cache;

import android.graphics.Bitmap;

import bitmap.util.BitmapSizes;

import java.util.Map;

public final class SizeBoundedBitmapCache implements MemoryBitmapCache {

    public final BitmapLruCache lruCache;
    public final SizedBitmapCache delegate;

    public SizeBoundedBitmapCache(int maxSizeBytes, SizedBitmapCache diskCache) {
        this.delegate = diskCache;
        // The LRU gets this owner so its removal hook can reach the delegate through getDelegate.
        this.lruCache = new BitmapLruCache(maxSizeBytes, this);
    }

    public static final SizedBitmapCache getDelegate(SizeBoundedBitmapCache cache) {
        return cache.delegate;
    }

    @Override
    public BitmapCache.CacheValue get(BitmapCache.CacheKey key) {
        CachedBitmap cached = (CachedBitmap) lruCache.get(key);
        // The cached wrapper is unpacked into a CacheValue, and a miss returns null.
        return cached != null ? new BitmapCache.CacheValue(cached.getBitmap(), cached.getMetadata()) : null;
    }

    @Override
    public void put(BitmapCache.CacheKey key, Bitmap bitmap, Map metadata) {
        int size = BitmapSizes.sizeInBytes(bitmap);
        // A bitmap exactly as large as the whole cache is still accepted.
        if (size <= getMaxSize()) {
            lruCache.put(key, new CachedBitmap(bitmap, metadata, size));
        } else {
            // Removing the stale entry first sends it to the delegate, and the new oversized
            // bitmap then overwrites it there under the same key.
            lruCache.remove(key);
            delegate.put(key, bitmap, metadata, size);
        }
    }

    // Clears everything at level 40 and above, halves the cache for levels 10 to 19.
    @Override
    public void trimMemory(int level) {
        // Levels from 20 to 39 and below 10 change nothing.
        if (level >= 40) {
            clear();
        } else if (10 <= level && level < 20) {
            // Example: with 8 MB cached, the least recently used entries are evicted until at most
            // 4 MB remain, and each one is passed to the delegate.
            lruCache.trimToSize(getSize() / 2);
        }
    }

    @Override
    public void clear() {
        // Every entry goes through entryRemoved, so all of them are written to the delegate.
        lruCache.evictAll();
    }

    public int getMaxSize() {
        return lruCache.maxSize();
    }

    public int getSize() {
        return lruCache.size();
    }

    /**
     * An immutable entry that keeps the bitmap, its metadata and the byte size computed when it
     * was stored.
     */
    public static final class CachedBitmap {

        public final Bitmap bitmap;

        public final Map metadata;

        public final int size;

        public CachedBitmap(Bitmap bitmap, Map metadata, int size) {
            this.bitmap = bitmap;
            this.metadata = metadata;
            this.size = size;
        }

        public final Bitmap getBitmap() {
            return bitmap;
        }


        public final Map getMetadata() {
            return metadata;
        }


        public final int getSize() {
            return size;
        }
    }
}
