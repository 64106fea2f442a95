// Stand-in for React Native's ReactApplication (see ReactPackage.java): where React Native finds the host.
package com.facebook.react;

public interface ReactApplication {

  ReactNativeHost getReactNativeHost();
}
