/*
 * Reads an HTTP header block from a buffered source into okhttp Headers, line by line until a
 * blank line. The file-level suppression allows the call to addLenient. A 256 KiB byte budget is
 * shared across all lines read.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.net.headers

import okhttp3.Headers
import okio.BufferedSource
import java.io.IOException

internal class HeadersReader(private val source: BufferedSource) {
    private var headerLimit = 256 * 1024L // 256 KiB.

    @Throws(IOException::class)
    fun readHeaders(): Headers {
        val result = Headers.Builder()
        while (true) {
            val line = readLine()
            if (line.isEmpty()) break

            result.addLenient(line)
        }
        return result.build()
    }

    @Throws(IOException::class)
    fun readLine(): String {
        val line = source.readUtf8LineStrict(headerLimit)
        // Budget shrinks per line, so later reads get a lower strict limit.
        headerLimit -= line.length

        return line
    }
}
