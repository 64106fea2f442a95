// Stand-in for play-services-wearable's MessageEvent (see Wearable.java): only its path is read.
package com.google.android.gms.wearable;

public interface MessageEvent {

  String getPath();
}
