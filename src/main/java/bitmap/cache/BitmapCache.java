package bitmap.cache;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * Bitmap cache keyed by {@link CacheKey}; TwoLevelBitmapCache is the implementation.
 */
public interface BitmapCache {

    CacheValue get(CacheKey key);

    void put(CacheKey key, CacheValue value);

    void trimMemory(int level);

    void clear();

    /**
     * A key string plus extras; equal when both are equal.
     */
    final class CacheKey {
        private final String key;
        private final Map extras;

        public CacheKey(String key, Map extras) {
            this.key = key;
            this.extras = extras;
        }

        public Map getExtras() {
            return extras;
        }

        /**
         * Copy with defaults: bit 1 of mask keeps this key's string, bit 2 keeps its extras.
         */
        public static CacheKey copy$default(CacheKey from, String key, Map extras, int mask, Object unused) {
            return new CacheKey((mask & 1) != 0 ? from.key : key, (mask & 2) != 0 ? from.extras : extras);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof CacheKey
                    && key.equals(((CacheKey) other).key) && extras.equals(((CacheKey) other).extras);
        }

        @Override
        public int hashCode() {
            return 31 * key.hashCode() + extras.hashCode();
        }
    }

    final class CacheValue {
        private final Bitmap bitmap;
        private final Map metadata;

        public CacheValue(Bitmap bitmap, Map metadata) {
            this.bitmap = bitmap;
            this.metadata = metadata;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Map getMetadata() {
            return metadata;
        }
    }
}
