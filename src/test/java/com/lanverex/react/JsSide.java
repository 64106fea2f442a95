/*
 * Stands in for the JS end of the bridge: the constructor builds a context on the Robolectric
 * application and registers an emitter that records each event. It then has the app's host create
 * every package's modules and indexes them by name, and array turns a JSON literal into a module
 * argument.
 */
package com.lanverex.react;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.lanverex.MainApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays React Native's JS side: starts the app's native modules as React Native does, through
 * MainApplication's packages, and keeps each event that they emit as "name payload".
 */
public class JsSide {

  public final List<String> events = new ArrayList<>();
  public final Map<String, NativeModule> modules = new HashMap<>();

  public JsSide() {
    final MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
    final ReactApplicationContext context = new ReactApplicationContext(application);
    // Registered before any module exists, because getJSModule throws for an interface that nobody
    // registered.
    context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                             (name, data) -> events.add(name + " " + data));
    for (final NativeModule module : application.getReactNativeHost().createNativeModules(context)) {
      modules.put(module.getName(), module);
    }
  }

  /** A JS array, written as JSON, as it reaches a native module. */
  public static ReadableArray array(final String json) {
    // Gson reads every JSON number as a Double, so [1] arrives as 1.0.
    return JavaOnlyArray.from(new Gson().fromJson(json, List.class));
  }
}
