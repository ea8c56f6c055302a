/*
 * An LRU map from cache keys to CachedBitmap entries, bounded by total byte size instead of entry
 * count. Each entry's weight is its stored size. Every entry that leaves the map, whether evicted,
 * removed or replaced, is written to the owning SizeBoundedBitmapCache's delegate.
 */
package bitmap.cache;

import androidx.collection.LruCache;

public final class BitmapLruCache extends LruCache {
	public final SizeBoundedBitmapCache owner;
	// Every removed or replaced entry is handed on to the owner's delegate cache.
	public void onEntryEvicted(boolean evicted, BitmapCache.CacheKey key,
	                              SizeBoundedBitmapCache.CachedBitmap oldValue,
	                              SizeBoundedBitmapCache.CachedBitmap newValue) {
		// The stored size is passed along, so the delegate receives the same byte count the LRU
		// charged for the entry.
		SizeBoundedBitmapCache.getDelegate(this.owner).put(key, oldValue.getBitmap(), oldValue.getMetadata(), oldValue.getSize());
	}
	public int entrySize(BitmapCache.CacheKey key, SizeBoundedBitmapCache.CachedBitmap value) {
		// These weights add up against maxSize, which the owner sets in bytes.
		return value.getSize();
	}

	@Override
	public void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
		// LruCache calls this untyped hook, which casts and forwards to the typed method.
		onEntryEvicted(evicted, (BitmapCache.CacheKey) key, (SizeBoundedBitmapCache.CachedBitmap) oldValue,
				(SizeBoundedBitmapCache.CachedBitmap) newValue);
	}

	@Override
	public int sizeOf(Object key, Object value) {
		return entrySize((BitmapCache.CacheKey) key, (SizeBoundedBitmapCache.CachedBitmap) value);
	}

	public BitmapLruCache(int maxSize, SizeBoundedBitmapCache owner) {
		super(maxSize);
		this.owner = owner;
	}
}
