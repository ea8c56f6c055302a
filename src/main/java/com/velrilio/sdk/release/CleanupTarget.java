package com.velrilio.sdk.release;

/**
 * Something that can release its files or caches when asked.
 */
public interface CleanupTarget {
    /**
     * Releases what the target holds. What, if anything, survives the call is up to the
     * implementation.
     */
    void cleanup();
}
