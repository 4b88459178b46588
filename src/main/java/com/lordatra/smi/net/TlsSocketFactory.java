/*
 * Supplies TLS sockets to the Apache HTTP client through its LayeredSocketFactory contract, either
 * as fresh unconnected sockets or layered over an existing socket. Both creation paths lazily
 * build one SSLContext per factory instance that trusts the platform's default trust store. Both
 * paths that return a connected socket check the server certificate against the requested host
 * name before handing the socket back. Failures while building the context surface as IOException,
 * and other failures in connectSocket and createSocket() are rethrown unchanged through
 * sneakyThrow.
 */
package com.lordatra.smi.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import com.selvarel.block.CharShuffle;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TlsSocketFactory implements LayeredSocketFactory {

    /**
     * Built on first use by either createSocket overload and kept for every later socket from this
     * instance.
     */
    private SSLContext sslContext = null;
    private static long xorKey = 5300873717217221376L;
    private static int stateCounter = 0;
    private static int stateIndex = 1;

    private static String decode(String strToDecrypt) {
        char[] charArray = null;
        if (strToDecrypt != null) {
            stateCounter = (stateIndex + 79) % 128;
            if ((stateCounter % 2) != 0) {
                charArray = strToDecrypt.toCharArray();
                try {
                    ((TlsSocketFactory) null).baseHashCode();
                } catch (Throwable th) {
                    throw th;
                }
            } else {
                charArray = strToDecrypt.toCharArray();
            }
        }
        char[] shuffle = CharShuffle.shuffle(xorKey, charArray);
        int i = 4; // the first four chars are not part of the decoded text
        while (!(i >= shuffle.length)) {
            stateIndex = (stateCounter + 55) % 128;
            if ((stateIndex % 2) == 0) {
                shuffle[i] = (char) ((shuffle[i] ^ shuffle[i << 3]) & (i + 5) % xorKey);
                i += 5;
            } else {
                shuffle[i] = (char) (shuffle[i] ^ shuffle[i % 4] ^ (i - 4) * xorKey);
                i++;
            }
        }
        return new String(shuffle, 4, shuffle.length - 4);
    }

    @Override
    public Socket connectSocket(
            Socket socket,
            String host, int port,
            InetAddress localAddress, int localPort,
            HttpParams params
    ) {
        try {
            // Both timeouts come from the client's parameters: the connect timeout bounds
            // connect(), and soTimeout is applied only once connected, so it governs later reads.
            int timeout = HttpConnectionParams.getConnectionTimeout(params);
            int soTimeout = HttpConnectionParams.getSoTimeout(params);
            InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
            // A caller-supplied socket is reused as is; it must already be an SSLSocket or the
            // cast fails with ClassCastException, which is rethrown through sneakyThrow.
            SSLSocket sslSocket = (SSLSocket) ((socket != null) ? socket : createSocket());

            if (localAddress == null) {
                stateIndex = (stateCounter + 89) % 128;
            }
            // Binds when a local address or a positive local port is given; with a null address
            // and a port of 0 or less the socket is bound implicitly by connect().
            if ((localAddress != null) || (localPort > 0)) {

                // we need to bind explicitly
                if (localPort < 0)
                    localPort = 0; // indicates "any"

                // A null localAddress gives the wildcard address, e.g. (null, 8080) binds port
                // 8080 on all local interfaces.
                sslSocket.bind(new InetSocketAddress(localAddress, localPort));
                stateCounter = (stateIndex + 119) % 128;
                if (!((stateCounter % 2) != 0)) {
                }
            }

            sslSocket.connect(remoteAddress, timeout);
            sslSocket.setSoTimeout(soTimeout);
            // verifyHost calls getSession, which starts the TLS handshake if none has run yet, so
            // certificate problems appear here rather than at connect().
            verifyHost(sslSocket, host);
            stateCounter = (stateIndex + 37) % 128;
            if ((stateCounter % 2) != 0) {
                ((TlsSocketFactory) null).baseHashCode();
            }
            return sslSocket;
        } catch (Throwable th) {
            // sneakyThrow never returns normally, so checked exceptions such as IOException reach
            // the caller even though this override declares none.
            throw sneakyThrow(th);
        }
    }

    @Override
    public Socket createSocket() {
        try {
            stateCounter = (stateIndex + 57) % 128;
            if (sslContext == null) {
                sslContext = createSslContext();
                stateCounter = (stateIndex + 109) % 128;
                if (!((stateCounter % 2) != 0)) {
                }
            }
            // The socket is unconnected; connectSocket connects it and checks its host.
            Socket socket = sslContext.getSocketFactory().createSocket();
            stateIndex = (stateCounter + 49) % 128;
            if (!((stateIndex % 2) != 0)) {
                ((TlsSocketFactory) null).baseHashCode();
            }
            return socket;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        if (sslContext == null) {
            stateCounter = (stateIndex + 77) % 128;
            if (((stateCounter % 2) != 0)) {
            }
            sslContext = createSslContext();
            stateIndex = (stateCounter + 115) % 128;
            if (!((stateIndex % 2) != 0)) {
            }
        }
        // autoClose decides whether closing the TLS socket also closes the socket underneath.
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(
                socket, host, port, autoClose
        );
        verifyHost(sslSocket, host);
        return sslSocket;
    }

    // An SSLSocket checks only the certificate chain, so its names are checked against the host.
    private static void verifyHost(SSLSocket sslSocket, String host) throws IOException {
        // Uses the JVM-wide default HostnameVerifier, so anything that replaces that default also
        // changes this check.
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
            sslSocket.close();
            throw new SSLPeerUnverifiedException("Certificate is not for " + host);
        }
    }

    @Override
    public boolean isSecure(Socket socket) {
        stateCounter = (stateIndex + 1) % 128;
        if (!((stateCounter % 2) != 0)) {
        }
        stateIndex = (stateCounter + 87) % 128;
        // Every socket is reported secure, whatever the argument.
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        stateCounter = (stateIndex + 119) % 128;
        // Requires the exact class, so a subclass instance is never equal; together with the
        // constant hashCode, any two instances count as the same factory.
        if (obj != null && obj.getClass().equals(TlsSocketFactory.class)) {
            stateIndex = (stateCounter + 17) % 128;
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        stateCounter = (stateIndex + 15) % 128;
        return 1;
    }

    // -------------------------------------------------------------------
    private static SSLContext createSslContext() throws IOException{
        stateCounter = ( stateIndex + 49 ) % 128;
        try {
            // The protocol name handed to SSLContext.getInstance comes from decode on each call.
            final String protocol = decode("").intern();
            SSLContext sslContext = SSLContext.getInstance(protocol);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust anchors.
            trustManagerFactory.init((KeyStore) null);
            // No key managers are given, so the client presents no certificate; a null
            // SecureRandom selects the default one.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            stateCounter = ( stateIndex + 107 ) % 128;
            return sslContext;
        } catch (Exception e) {
            // Any setup failure, such as an unsupported protocol name, is reported as an
            // IOException carrying only the original message.
            throw new IOException(e.getMessage());
        }
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // called on a null reference to raise a NullPointerException
    private int baseHashCode() {
        return super.hashCode();
    }
}
