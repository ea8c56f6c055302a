/*
 * Stores URL-keyed cache entries in a DiskLruCache, each under the SHA-256 hex of its key. Every
 * entry has two files: index 0 holds metadata and index 1 holds data. openSnapshot gives read
 * access and openEditor gives write access. A snapshot can open an editor, and an editor's
 * commitAndGet returns a new snapshot. Null results from the underlying cache are passed through
 * as null.
 */
package app.urlcache

import okio.ByteString.Companion.encodeUtf8
import okio.FileSystem
import okio.Path
import v5.j0_2

/**
 * Disk cache backed by [DiskLruCache]; each entry holds two files (metadata and data).
 */

class UrlDiskCache(
    val maxSize: Long,
    val directory: Path,
    override val fileSystem: FileSystem,
    taskRunner: j0_2,
) : CacheBackend {
    /**
     * valueCount = 2 matches the file(0) and file(1) slots used by the snapshot and editor
     * wrappers.
     */
    private val cache =
        DiskLruCache(
            fileSystem,
            directory,
            taskRunner = taskRunner,
            maxSize = maxSize,
            appVersion = 1,
            valueCount = 2,
        )

    /**
     * A missing entry gives null instead of a snapshot.
     */
    override fun openSnapshot(key: String): CacheBackend.CacheSnapshot? {
        return cache.get(hashKey(key))?.let { UrlCacheSnapshot(it) }
    }

    override fun openEditor(key: String): CacheBackend.CacheEditor? {
        return cache.edit(hashKey(key))?.let { UrlCacheEditor(it) }
    }

    /** Entries are stored under the SHA-256 hex of [key]. */
    fun hashKey(key: String): String {
        // Any key, however long, becomes 64 lowercase hex characters, so it stays fixed-length and
        // safe to use as a file name.
        return key.encodeUtf8().sha256().hex()
    }

    companion object {
    }

    class UrlCacheSnapshot(private val snapshot: DiskLruCache.DiskLruCacheSnapshot) : CacheBackend.CacheSnapshot {
        override val metadata: Path
            get() = snapshot.file(0)
        override val data: Path
            get() = snapshot.file(1)

        /**
         * A null edit from the snapshot is returned as null.
         */
        override fun edit(): UrlCacheEditor? {
            return snapshot.edit()?.let { UrlCacheEditor(it) }
        }

        /**
         * Aborting only closes the underlying snapshot.
         */
        override fun abort() {
            snapshot.close()
        }
    }

    class UrlCacheEditor(private val entry: DiskLruCache.DiskLruCacheEntry) : CacheBackend.CacheEditor {
        override val metadata: Path
            get() = entry.file(0)
        override val data: Path
            get() = entry.file(1)

        override fun commitAndGet(): UrlCacheSnapshot? {
            // The entry's snapshot is wrapped so the caller can read the files just written.
            return entry.snapshot()?.let { UrlCacheSnapshot(it) }
        }

        override fun close() {
            entry.close()
        }
    }

}
