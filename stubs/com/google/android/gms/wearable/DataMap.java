// Stand-in for play-services-wearable's DataMap (see Wearable.java): string and long values, serialized
// to the bytes that a data item carries.
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

public class DataMap {

  private LinkedHashMap<String, Object> values = new LinkedHashMap<>();

  public void putString(final String key, final String value) {
    values.put(key, value);
  }

  public void putLong(final String key, final long value) {
    values.put(key, value);
  }

  public String getString(final String key) {
    return values.get(key) instanceof String ? (String) values.get(key) : null;
  }

  /**
   * Uses Java object serialization, unlike the real DataMap's own byte format, so real item bytes
   * won't read back here.
   */
  public byte[] toByteArray() {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(values);
    } catch (final IOException e) {
      throw new IllegalStateException(e);
    }
    return bytes.toByteArray();
  }

  @SuppressWarnings("unchecked")
  public static DataMap fromByteArray(final byte[] bytes) {
    final DataMap dataMap = new DataMap();
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
      dataMap.values = (LinkedHashMap<String, Object>) in.readObject();
    } catch (final IOException | ClassNotFoundException e) {
      throw new IllegalArgumentException(e);
    }
    return dataMap;
  }
}
