/*
 * Configures and inspects TLS sockets created by the Conscrypt provider: it turns on session
 * tickets and ALPN and reads back the negotiated application protocol. Each socket call first
 * checks that the socket is a Conscrypt socket, and otherwise does nothing or returns null. The
 * companion factory lets DelegatingSocketAdapter create an instance only once a matching socket
 * appears.
 */
package app.tls

import okhttp3.internal.platform.ConscryptPlatform
import okhttp3.internal.platform.Platform
import org.conscrypt.Conscrypt
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

internal class ConscryptSocketAdapter : SocketAdapter {

    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return Conscrypt.isConscrypt(sslSocket)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        return if (matchesSocket(sslSocket)) {
            Conscrypt.getApplicationProtocol(sslSocket)
        } else {
            null
        }
    }

    /**
     * The shared defaults return null and false, so this adapter supplies neither a trust manager
     * nor socket-factory matching.
     */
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
        // hostname is not used; protocols are converted to their ALPN names before being offered.
        if (matchesSocket(sslSocket)) {
            // Enable session tickets.
            Conscrypt.setUseSessionTickets(sslSocket, true)

            // Enable ALPN.
            Conscrypt.setApplicationProtocols(
                sslSocket,
                Platform.alpnProtocolNames(protocols).toTypedArray(),
            )
        }
    }

    override val isSupported: Boolean
        get() = ConscryptPlatform.isSupported

    companion object {
        val factory: DelegatingSocketAdapter.SocketAdapterFactory =
            object : DelegatingSocketAdapter.SocketAdapterFactory {
                override fun matchesSocket(sslSocket: SSLSocket): Boolean {
                    // The support check comes first, so isConscrypt is not called when the
                    // platform lacks Conscrypt.
                    return ConscryptPlatform.isSupported && Conscrypt.isConscrypt(sslSocket)
                }

                override fun create(sslSocket: SSLSocket): SocketAdapter {
                    return ConscryptSocketAdapter()
                }
            }
    }
}
