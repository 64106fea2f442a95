/*
 * Checks that an unconnected socket from TlsSocketFactory enables exactly TLSv1.2 and the
 * factory's own default cipher suites, with Robolectric's Conscrypt turned off.
 */
package com.lanverex.react;

import static org.junit.Assert.assertArrayEquals;

import javax.net.ssl.SSLSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * On the JDK's own TLS provider, the same in every test order: Robolectric's Conscrypt, once
 * installed, stays for the rest of the JVM.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TlsSocketFactoryTest {

  @Test
  public void socketsHaveOnlyTlsOnePointTwoAndTheDefaultCipherSuites() throws Exception {
    final TlsSocketFactory factory = new TlsSocketFactory(true);
    // try-with-resources closes the socket even when an assertion fails.
    try (SSLSocket socket = (SSLSocket) factory.createSocket()) {
      // Array equality checks order and length, so any extra protocol, such as TLSv1.3, fails.
      assertArrayEquals(new String[]{"TLSv1.2"}, socket.getEnabledProtocols());
      assertArrayEquals(factory.getDefaultCipherSuites(), socket.getEnabledCipherSuites());
    }
  }
}
