package net.lorralin

import java.io.IOException

/**
 * The message embeds errorCode; the same LoadState stays readable through the field.
 */
class StreamResetException(@JvmField val errorCode: LoadState) : IOException("stream was reset: $errorCode")
