/*
 * Builds an SSL socket factory from the platform's default trust store. Every socket it creates
 * goes through enableTls, which narrows the enabled protocols to TLS 1.2 and 1.3 where the socket
 * supports them. All five createSocket overloads and both cipher-suite queries delegate to the
 * factory of an SSLContext set up once in the constructor. The trust manager used there is also
 * returned by trustManager() for callers that need it next to the factory.
 */
package app.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Socket factory for the server connections: the system's trusted certificates, with TLS 1.2 and
 * 1.3 enabled on every socket (older devices leave them switched off by default).
 */
public class TlsSocketFactory extends SSLSocketFactory {

    private static final String[] PROTOCOLS = {"TLSv1.2", "TLSv1.3"};

    private final X509TrustManager trustManager;
    private final SSLSocketFactory delegate;

    public TlsSocketFactory() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trusted certificates.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        // If more than one X509TrustManager is returned, the last one in the array is kept.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
            }
        }
        if (found == null) {
            throw new GeneralSecurityException("No X509TrustManager available");
        }
        trustManager = found;
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom selects
        // the default source.
        context.init(null, new TrustManager[]{trustManager}, null);
        delegate = context.getSocketFactory();
    }

    public X509TrustManager trustManager() {
        return trustManager;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Keeps only the entries of PROTOCOLS that the socket reports as supported. Example: a socket
     * supporting TLSv1, TLSv1.1 and TLSv1.2 ends up with only TLSv1.2 enabled.
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            List<String> supported = Arrays.asList(((SSLSocket) socket).getSupportedProtocols());
            List<String> enabled = new ArrayList<>();
            for (String protocol : PROTOCOLS) {
                if (supported.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            ((SSLSocket) socket).setEnabledProtocols(enabled.toArray(new String[0]));
        }
        // A socket that is not an SSLSocket is returned unchanged.
        return socket;
    }
}
