// Stand-in for play-services-wearable's PutDataMapRequest (see Wearable.java): a DataMap to put at a path.
package com.google.android.gms.wearable;

public class PutDataMapRequest {

  private final String path;
  private final DataMap dataMap = new DataMap();

  private PutDataMapRequest(final String path) {
    this.path = path;
  }

  public static PutDataMapRequest create(final String path) {
    return new PutDataMapRequest(path);
  }

  public DataMap getDataMap() {
    return dataMap;
  }

  public PutDataRequest asPutDataRequest() {
    return new PutDataRequest(path, dataMap.toByteArray());
  }
}
