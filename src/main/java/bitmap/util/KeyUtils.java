package bitmap.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class KeyUtils {
    private KeyUtils() {}

    /**
     * A read-only copy, so later changes to the given map do not reach the cache.
     */
    public static Map copyMap(Map map) {
        return Collections.unmodifiableMap(new LinkedHashMap(map));
    }
}
