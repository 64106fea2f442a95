// Stand-in for React Native's ReactContext (see ReactPackage.java). The JavaScript modules are the JS
// side's: whoever plays it registers them, and what a module emits reaches it.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {

  private final Map<Class<?>, Object> jsModules = new HashMap<>();

  public ReactContext(final Context base) {
    super(base);
  }

  public <T> T getJSModule(final Class<T> jsInterface) {
    // Throws for an unregistered interface; React Native instead hands out a proxy for any
    // JavaScriptModule.
    final T module = jsInterface.cast(jsModules.get(jsInterface));
    if (module == null) {
      throw new IllegalStateException("JS side has no " + jsInterface.getSimpleName());
    }
    return module;
  }

  /** The host's side: the JS side's implementation of a JavaScript module. */
  public <T> void registerJSModule(final Class<T> jsInterface, final T module) {
    jsModules.put(jsInterface, module);
  }
}
