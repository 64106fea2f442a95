// Stand-in for play-services-wearable's Node (see Wearable.java): only its id is read.
package com.google.android.gms.wearable;

public interface Node {

  String getId();
}
