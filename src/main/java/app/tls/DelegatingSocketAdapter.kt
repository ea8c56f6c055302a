/*
 * Wraps a SocketAdapterFactory so that a real adapter is built lazily from the first socket the
 * factory accepts and is then reused. Socket calls go through getDelegate. When there is no
 * delegate yet and the socket does not match, they return null or do nothing.
 */
package app.tls

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/** Creates a delegate from [socketAdapterFactory] for the first matching socket and caches it.  */
internal class DelegatingSocketAdapter(
    private val socketAdapterFactory: SocketAdapterFactory,
) : SocketAdapter {

    /**
     * Null until the first matching socket; never cleared afterwards.
     */
    private var delegate: SocketAdapter? = null

    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return socketAdapterFactory.matchesSocket(sslSocket)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        return getDelegate(sslSocket)?.getSelectedProtocol(sslSocket)
    }

    override fun trustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager? =
        SocketAdapter.SocketAdapterDefaults.trustManager(
            this,
            sslSocketFactory,
        )

    override fun matchesSocketFactory(sslSocketFactory: SSLSocketFactory): Boolean =
        SocketAdapter.SocketAdapterDefaults.matchesSocketFactory(
            this,
            sslSocketFactory,
        )

    override fun configureTlsExtensions(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<*>,
    ) {
        getDelegate(sslSocket)?.configureTlsExtensions(sslSocket, hostname, protocols)
    }

    /**
     * Synchronized so concurrent first calls build only one delegate; once cached, it is returned
     * even for sockets the factory would reject.
     */
    @Synchronized private fun getDelegate(socket: SSLSocket): SocketAdapter? {
        if (delegate == null && socketAdapterFactory.matchesSocket(socket)) {
            delegate = socketAdapterFactory.create(socket)
        }
        return delegate
    }

    /**
     * True regardless of the factory; per-socket support is left to the factory's matchesSocket.
     */
    override val isSupported: Boolean
        get() = true

    interface SocketAdapterFactory {
        fun matchesSocket(sslSocket: SSLSocket): Boolean

        fun create(sslSocket: SSLSocket): SocketAdapter
    }
}
