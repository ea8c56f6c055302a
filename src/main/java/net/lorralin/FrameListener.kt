/*
 * Receives per-stream HTTP/2 events: resets, request and response headers, and data frames read
 * from a buffered source. The Defaults companion holds a shared no-op listener that accepts every
 * event and discards data payloads.
 */
package net.lorralin

import java.io.IOException
import okhttp3.internal.http2.ErrorCode
import okio.BufferedSource

interface FrameListener {
    fun onReset(streamId: Int, errorCode: ErrorCode)

    fun onRequestHeaders(streamId: Int, requestHeaders: List<*>): Boolean

    fun onResponseHeaders(streamId: Int, responseHeaders: List<*>, inFinished: Boolean): Boolean

    @Throws(IOException::class)
    fun onData(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean): Boolean

    companion object Defaults {
        @JvmField
        val noOp: FrameListener = NoOpListener()

        class NoOpListener : FrameListener {
            override fun onReset(streamId: Int, errorCode: ErrorCode) {}

            override fun onRequestHeaders(streamId: Int, requestHeaders: List<*>): Boolean {
                return true
            }

            override fun onResponseHeaders(streamId: Int, responseHeaders: List<*>, inFinished: Boolean): Boolean {
                return true
            }

            @Throws(IOException::class)
            override fun onData(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean): Boolean {
                // Skips all length bytes of the payload without reading them, so nothing of this
                // frame is left unread in the source.
                source.skip(length.toLong())
                return true
            }
        }
    }
}
