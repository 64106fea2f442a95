// Stand-in for React Native's ReactContextBaseJavaModule (see ReactPackage.java): a module with its context.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {

  private final ReactApplicationContext reactContext;

  public ReactContextBaseJavaModule(final ReactApplicationContext reactContext) {
    this.reactContext = reactContext;
  }

  protected final ReactApplicationContext getReactApplicationContext() {
    return reactContext;
  }

  /** Called by the host when React Native's instance goes away. */
  public void onCatalystInstanceDestroy() {
  }
}
