// Stand-in for React Native's JavaOnlyArray (see ReactPackage.java): a ReadableArray of JSON-like values
// (lists, maps, strings, numbers, booleans), which is how the JS side's arrays arrive.
package com.facebook.react.bridge;

import com.google.gson.Gson;

import java.util.List;

public class JavaOnlyArray implements ReadableArray {

  private final List<?> values;

  private JavaOnlyArray(final List<?> values) {
    this.values = values;
  }

  public static JavaOnlyArray from(final List<?> values) {
    return new JavaOnlyArray(values);
  }

  @Override
  public int size() {
    return values.size();
  }

  @Override
  public String toString() {
    return new Gson().toJson(values);
  }
}
