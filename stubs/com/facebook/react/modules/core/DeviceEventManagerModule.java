// Stand-in for React Native's DeviceEventManagerModule (see ReactPackage.java): the JS event emitter.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

  /**
   * Not a JavaScriptModule here, unlike React Native's.
   */
  public interface RCTDeviceEventEmitter {

    void emit(String eventName, Object data);
  }
}
