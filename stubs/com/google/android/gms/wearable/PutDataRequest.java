// Stand-in for play-services-wearable's PutDataRequest (see Wearable.java): the bytes to put at a path.
package com.google.android.gms.wearable;

public class PutDataRequest {

  final String path;
  private final byte[] data;

  PutDataRequest(final String path, final byte[] data) {
    this.path = path;
    this.data = data;
  }

  public byte[] getData() {
    return data;
  }

  /** Every item is handed on at once here, so urgency changes nothing. */
  public PutDataRequest setUrgent() {
    return this;
  }
}
