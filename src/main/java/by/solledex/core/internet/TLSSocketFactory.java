package by.solledex.core.internet;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The platform's default TLS socket factory, with TLS 1.2 (and 1.1 where supported) switched on
 * for every socket it makes; older devices support them but leave them off. Trust and host checks
 * stay the platform defaults.
 */
public class TLSSocketFactory extends SSLSocketFactory {

    /**
     * Only these are added; they go after the protocols already enabled, in this order.
     */
    private static final String[] PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory delegate;

    public TLSSocketFactory() {
        try {
            // The default context is made once by the platform, so this is cheap per request.
            delegate = SSLContext.getDefault().getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked so the constructor needs no throws clause; a missing default
            // context fails here, not at the first connection.
            throw new IllegalStateException(e);
        }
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
    public Socket createSocket() throws IOException {
        // Every overload passes its socket through enableTls; one left out would hand out sockets
        // with only the platform's enabled protocols.
        return enableTls(delegate.createSocket());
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
     * Adds the protocols the socket supports to those already enabled; none is switched off.
     */
    private static Socket enableTls(Socket socket) {
        // Plain sockets are returned unchanged.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            // A set keeps the current order and drops a protocol that is already enabled.
            Set<String> enabled = new LinkedHashSet<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            for (String protocol : PROTOCOLS) {
                // setEnabledProtocols rejects a name the socket does not support, so unsupported
                // ones are skipped.
                if (supported.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
        }
        return socket;
    }
}
