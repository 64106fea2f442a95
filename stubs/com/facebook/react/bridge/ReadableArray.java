// Stand-in for React Native's ReadableArray (see ReactPackage.java): an array that JS hands in. Its
// toString() is its JSON, as React Native's is.
package com.facebook.react.bridge;

/**
 * Only size here; React Native's also has typed getters.
 */
public interface ReadableArray {

  int size();
}
