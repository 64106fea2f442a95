// Stand-in for play-services-wearable's DataItem (see Wearable.java): the item's serialized data map.
package com.google.android.gms.wearable;

public interface DataItem {

  byte[] getData();
}
