package app.tls

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * Adapter for configuring a TLS socket.
 */
internal interface SocketAdapter {
    /** Returns true if this adapter handles [sslSocket].  */
    fun matchesSocket(sslSocket: SSLSocket): Boolean

    /** Returns the negotiated protocol, or null if no protocol was negotiated.  */
    fun getSelectedProtocol(sslSocket: SSLSocket): String?

    /** Returns true if this supports these features of [sslSocketFactory].  */
    fun matchesSocketFactory(sslSocketFactory: SSLSocketFactory): Boolean

    /** Returns the trust manager of [sslSocketFactory], or null.  */
    fun trustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager?

    /**
     * Call this method before the socket is used to set the list of protocols to use in the ALPN
     * extension.
     */
    fun configureTlsExtensions(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<*>,
    )

    val isSupported: Boolean

    /**
     * Shared fallbacks that implementations forward to. Both ignore the adapter and socket factory
     * they receive.
     */
    abstract class SocketAdapterDefaults {
        companion object {
            @JvmStatic
            fun matchesSocketFactory(
                adapter: SocketAdapter,
                sslSocketFactory: SSLSocketFactory,
            ): Boolean {
                // By default an adapter never claims a socket factory.
                return false
            }

            @JvmStatic
            fun trustManager(
                adapter: SocketAdapter,
                sslSocketFactory: SSLSocketFactory,
            ): X509TrustManager? {
                // By default no trust manager is taken from the socket factory.
                return null
            }
        }
    }
}
