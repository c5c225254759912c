package network.connection

import network.http.ConnectionSpec
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ProtocolException
import java.net.UnknownServiceException
import java.security.cert.CertificateException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSocket

/**
 * ConnectionSpecSelector is responsible for selecting the most suitable protocol/cipher configuration
 * for an SSL socket connection during a TLS/SSL handshake. It iterates through a list of connection
 * specifications and chooses one that is compatible.
 *
 * @property connectionSpecs The list of preferred connection specifications to be considered.
 */
class ConnectionSpecSelector(private val connectionSpecs: List<ConnectionSpec>) {

    /**
     * Index of the next spec to try; it only moves forward, so each retry starts after the last
     * chosen spec.
     */
    private var connectionSpecIndex: Int = 0

    private var isTlsCompatible: Boolean = false

    /**
     * Set by the first failed attempt and passed to configure on every later selection.
     */
    private var isFallback = false

    private fun hasSupportedSpec(socket: SSLSocket): Boolean {
        for (elIndex in connectionSpecIndex until connectionSpecs.size) {
            val connectionSpec = connectionSpecs[elIndex]
            if (connectionSpec.isCompatible(socket)) return true
        }
        return false
    }

    fun selectConnectionSpec(sslSocket: SSLSocket): ConnectionSpec {
        for (elIndex in connectionSpecIndex until connectionSpecs.size) {
            val connectionSpec = connectionSpecs[elIndex]
            if (connectionSpec.isCompatible(sslSocket)) {
                // Advanced before the check below, so that check looks only at specs after the
                // chosen one.
                connectionSpecIndex = elIndex + 1
                return connectionSpec.apply {
                    isTlsCompatible = hasSupportedSpec(sslSocket)
                    configure(sslSocket, isFallback)
                }
            }
        }
        throw UnknownServiceException("Unable to find acceptable protocols. isFallback=$isFallback, modes=$connectionSpecs, " + "supported protocols=${sslSocket.enabledProtocols!!.contentToString()}")
    }

    fun shouldRetry(e: IOException): Boolean {
        // Set even when no retry is allowed.
        isFallback = true

        // Retry only for TLS errors while a later spec fits; handshake failures caused by
        // certificates and unverified peers are final.
        return isTlsCompatible && e !is ProtocolException && e !is InterruptedIOException &&
                (e !is SSLHandshakeException || e.cause !is CertificateException) && e !is SSLPeerUnverifiedException && e is SSLException
    }
}
