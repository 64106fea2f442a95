// Stand-in for React Native's WritableMap (see ReactPackage.java): string values by key.
package com.facebook.react.bridge;

/**
 * Strings only; React Native's also takes numbers, booleans, maps and arrays.
 */
public interface WritableMap {

  void putString(String key, String value);

  String getString(String key);
}
