package com.velrilio.gdt;

import com.qq.e.comm.constants.LoadAdParams;

import java.util.Map;

/**
 * Helpers shared by the GDT adapters.
 */
public final class GdtUtil {

    private GdtUtil() {
    }

    /**
     * Request parameters for an adapter's load; null when the mediation layer sent no extras, so
     * the request goes out with the SDK defaults.
     */
    public static LoadAdParams getLoadAdParams(Class<?> adapterClass, Map<String, Object> extras) {
        if (extras == null) {
            return null;
        }
        // Even an empty map yields a new LoadAdParams rather than null.
        return new LoadAdParams();
    }
}
