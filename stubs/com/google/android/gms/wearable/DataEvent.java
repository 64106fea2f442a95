// Stand-in for play-services-wearable's DataEvent (see Wearable.java): a changed data item.
package com.google.android.gms.wearable;

public interface DataEvent {

  DataItem getDataItem();
}
