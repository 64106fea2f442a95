/*
 * Registers WatchManager and WidgetManager as React Native modules; MainApplication's host returns
 * this package as its only one.
 */
package com.lanverex.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

public class ManagerPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.asList(new WatchManager(reactContext), new WidgetManager(reactContext));
  }
}
