/*
 * IOException reporting a stream reset and carrying its error code.
 */
package net.lorralin

import java.io.IOException
import okhttp3.internal.http2.ErrorCode

class StreamResetException(@JvmField val errorCode: ErrorCode) : IOException("stream was reset: $errorCode")
