// Stand-in for React Native's ReactPackage (react-android is not served, and the old react-native AAR
// that is needs the native bridge and a JS engine): the native modules that a package creates.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/**
 * Lacks createViewManagers, which React Native's ReactPackage also declares.
 */
public interface ReactPackage {

  List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
