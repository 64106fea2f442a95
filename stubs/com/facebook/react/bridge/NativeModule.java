// Stand-in for React Native's NativeModule (see ReactPackage.java): a module that JS calls by its name.
package com.facebook.react.bridge;

/**
 * Declares only getName; React Native's also declares initialize.
 */
public interface NativeModule {

  String getName();
}
