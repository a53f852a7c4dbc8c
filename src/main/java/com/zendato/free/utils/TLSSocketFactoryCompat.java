/*
 * Wraps a default TLS socket factory so that every SSL socket it hands out has exactly TLSv1.1 and
 * TLSv1.2 enabled. getInstance builds one shared instance on first use and returns it afterwards,
 * and the public constructor can still make separate ones. Cipher suite queries go straight to the
 * wrapped factory. Every createSocket overload delegates to the wrapped factory and then passes
 * the result through enableTlsProtocols before returning it.
 */
package com.zendato.free.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory that enables TLS v1.1 and TLS v1.2 on every socket it creates.
 */
public class TLSSocketFactoryCompat extends SSLSocketFactory {
    private SSLSocketFactory socketFactory;
    /**
     * Set by the first getInstance call and returned unchanged by every later one.
     */
    private static TLSSocketFactoryCompat instance;

    public static TLSSocketFactoryCompat getInstance()
            throws KeyManagementException, NoSuchAlgorithmException {

        if(instance != null){
            return instance;
        }
        return instance = new TLSSocketFactoryCompat();
    }

    public TLSSocketFactoryCompat() throws KeyManagementException, NoSuchAlgorithmException {

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make the context use the platform
        // defaults for each.
        sslContext.init(null, null, null);
        socketFactory = sslContext.getSocketFactory();
    }

    //--------------------------------------------------------------------------
    // Abstract method implementations from SSLSocketFactory.
    //--------------------------------------------------------------------------

    @Override
    public String[] getDefaultCipherSuites() {
        return socketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return socketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {

        // The socket comes back unconnected, so the protocols set here are already in place for
        // the handshake after a later connect.
        return enableTlsProtocols(socketFactory.createSocket());
    }

    @Override
    public Socket createSocket(final Socket socket,
                               final String host,
                               final int port,
                               final boolean autoClose) throws IOException {

        // Layers TLS over an already connected socket; autoClose decides whether closing the
        // returned socket also closes the one underneath.
        return enableTlsProtocols(socketFactory.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(final String host,
                               final int port) throws IOException {

        return enableTlsProtocols(socketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final String host,
                               final int port,
                               final InetAddress localAddress,
                               final int localPort) throws IOException {

        return enableTlsProtocols(socketFactory.createSocket(host, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(final InetAddress host,
                               final int port) throws IOException {

        return enableTlsProtocols(socketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final InetAddress address,
                               final int port,
                               final InetAddress localAddress,
                               final int localPort) throws IOException {

        return enableTlsProtocols(socketFactory.createSocket(address, port, localAddress, localPort));
    }

    //--------------------------------------------------------------------------
    // PRIVATE helper methods.
    //--------------------------------------------------------------------------

    /**
     * Sets TLS v1.1 and TLS v1.2 as the enabled protocols of an SSL socket.
     *
     * @param socket the socket to configure.
     * @return the same socket.
     */
    private Socket enableTlsProtocols(Socket socket) {

        // Only SSLSocket instances are changed; any other socket is returned as it is.
        // setEnabledProtocols replaces the whole enabled set, so TLSv1.0 and any other version are
        // off for these sockets. It throws IllegalArgumentException if the platform does not
        // support one of the names, and the createSocket call then fails.
        if (socket != null && (socket instanceof SSLSocket)) {

            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }
}
