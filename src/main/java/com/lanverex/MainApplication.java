/*
 * Keeps the running application in a static field so that widget code can get a context, and gives
 * React Native the native modules from ManagerPackage.
 */
package com.lanverex;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.lanverex.react.ManagerPackage;

import java.util.Collections;
import java.util.List;

/**
 * The application: hands its context to the widget code and its native modules to React Native.
 */
public class MainApplication extends Application implements ReactApplication {

  /**
   * Set in onCreate, which Android runs before any activity, service or receiver of the app.
   */
  private static MainApplication instance;

  private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {

      // This is the only package, so the JS side sees just WatchManager and WidgetManager.
      return Collections.singletonList(new ManagerPackage());
    }
  };

  /**
   * The application context, for code that has no context of its own.
   */
  public static Context getAppContext() {

    return instance.getApplicationContext();
  }

  @Override
  public void onCreate() {

    super.onCreate();
    instance = this;
  }

  @Override
  public ReactNativeHost getReactNativeHost() {

    return this.reactNativeHost;
  }
}
