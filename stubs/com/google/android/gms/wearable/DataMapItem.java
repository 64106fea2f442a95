// Stand-in for play-services-wearable's DataMapItem (see Wearable.java): a data item read as a DataMap.
package com.google.android.gms.wearable;

public class DataMapItem {

  private final DataMap dataMap;

  private DataMapItem(final DataMap dataMap) {
    this.dataMap = dataMap;
  }

  public static DataMapItem fromDataItem(final DataItem dataItem) {
    return new DataMapItem(DataMap.fromByteArray(dataItem.getData()));
  }

  public DataMap getDataMap() {
    return dataMap;
  }
}
