// Stand-in for React Native's Arguments (see ReactPackage.java): makes the maps that go to JS.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class Arguments {

  public static WritableMap createMap() {
    final Map<String, String> values = new LinkedHashMap<>();
    return new WritableMap() {
      @Override
      public void putString(final String key, final String value) {
        values.put(key, value);
      }

      @Override
      public String getString(final String key) {
        return values.get(key);
      }

      @Override
      public String toString() {
        return values.toString();
      }
    };
  }
}
