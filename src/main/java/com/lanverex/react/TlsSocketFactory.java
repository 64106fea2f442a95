/*
 * Wraps the socket factory of a newly initialised TLS context and sends every socket it creates
 * through one configuration step. That step limits the handshake to TLSv1.2 with the context's
 * default cipher suites. Each createSocket overload forwards its arguments unchanged to the
 * delegate and hands the result to configureSocket, so callers get the delegate's sockets with
 * only the protocol narrowed.
 */
package com.lanverex.react;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TlsSocketFactory extends SSLSocketFactory {
  /**
   * Assigned once in the constructor, and every override depends on it, so it is set on any
   * constructed instance.
   */
  private SSLSocketFactory delegate;

  public TlsSocketFactory(boolean useDefaultTrustManager) throws KeyManagementException, NoSuchAlgorithmException {
    // Server certificates are checked by the platform's default trust manager
    TrustManager trustManagers[] = null;

    SSLContext sslContext = SSLContext.getInstance("TLS");
    // A null key manager array means no client certificate is offered, and a fresh SecureRandom
    // seeds the context.
    sslContext.init(null, trustManagers, new SecureRandom());

    delegate = sslContext.getSocketFactory();
  }

  private Socket configureSocket(Socket s) {
    // Null and plain, non-SSL sockets pass through untouched. With only TLSv1.2 enabled, a peer
    // that lacks TLSv1.2 fails the handshake.
    if (s != null && s instanceof SSLSocket) {
      SSLSocket ss = (SSLSocket) s;
      ss.setEnabledProtocols(new String[]{"TLSv1.2"});
      // getDefaultCipherSuites returns the delegate's defaults, so the socket's suite list is
      // reset to what the context enables by default.
      ss.setEnabledCipherSuites(getDefaultCipherSuites());
    }
    return s;
  }

  @Override
  public Socket createSocket() throws IOException {
    return configureSocket(delegate.createSocket());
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
    return configureSocket(delegate.createSocket(s, host, port, autoClose));
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
    return configureSocket(delegate.createSocket(host, port));
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
    return configureSocket(delegate.createSocket(host, port, localHost, localPort));
  }

  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException {
    return configureSocket(delegate.createSocket(host, port));
  }

  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
    return configureSocket(delegate.createSocket(address, port, localAddress, localPort));
  }

}
