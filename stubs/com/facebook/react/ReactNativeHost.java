// Stand-in for React Native's ReactNativeHost (see ReactPackage.java): the application's packages, and
// the host's side of starting React Native, which creates every package's modules on one context.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public abstract class ReactNativeHost {

  /**
   * Ignores the application, which React Native's host keeps for getApplication.
   */
  protected ReactNativeHost(final Application application) {
  }

  protected abstract List<ReactPackage> getPackages();

  public List<NativeModule> createNativeModules(final ReactApplicationContext reactContext) {
    final List<NativeModule> modules = new ArrayList<>();
    for (final ReactPackage reactPackage : getPackages()) {
      modules.addAll(reactPackage.createNativeModules(reactContext));
    }
    return modules;
  }
}
