package com.lanverex.react;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import javax.net.ssl.SSLSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * On the JDK's own TLS provider, which accepts the old versions as Android's does; Robolectric's
 * Conscrypt would drop them.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TlsSocketFactoryTest {

  @Test
  public void socketsHaveTlsOneToOnePointTwoAndEverySupportedCipherSuite() throws Exception {
    final TlsSocketFactory factory = new TlsSocketFactory(true);
    try (SSLSocket socket = (SSLSocket) factory.createSocket()) {
      assertEquals(new HashSet<>(Arrays.asList("TLSv1", "TLSv1.1", "TLSv1.2")),
                   new HashSet<>(Arrays.asList(socket.getEnabledProtocols())));
      assertArrayEquals(factory.getSupportedCipherSuites(), socket.getEnabledCipherSuites());
    }
  }
}
