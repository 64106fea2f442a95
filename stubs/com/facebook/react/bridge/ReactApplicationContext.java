// Stand-in for React Native's ReactApplicationContext (see ReactPackage.java).
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {

  public ReactApplicationContext(final Context context) {
    super(context.getApplicationContext());
  }
}
