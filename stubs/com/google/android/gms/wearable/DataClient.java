// Stand-in for play-services-wearable's DataClient (see Wearable.java): keeps the items put and hands
// a changed item to each live listener service. Like the real Data Layer it refuses an item over
// 100 KB and sends no event for an item that did not change.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Collections;

public class DataClient {

  static final int MAX_DATA_ITEM_SIZE_BYTES = 100 * 1024;
  static final int DATA_ITEM_TOO_LARGE = 4003;

  private final Wearable layer;

  DataClient(final Wearable layer) {
    this.layer = layer;
  }

  public Task<DataItem> putDataItem(final PutDataRequest request) {
    final byte[] data = request.getData();
    if (data.length > MAX_DATA_ITEM_SIZE_BYTES) {
      return Tasks.forException(new ApiException(new Status(DATA_ITEM_TOO_LARGE, "DATA_ITEM_TOO_LARGE")));
    }
    final DataItem item = () -> data;
    final byte[] previous;
    synchronized (layer) {
      // Keyed by path alone, unlike the real Data Layer, whose item URIs also name the node that
      // put them.
      previous = layer.items.put(request.path, data);
    }
    if (!Arrays.equals(previous, data)) {
      layer.deliver(listener -> listener.onDataChanged(new DataEventBuffer(Collections.singletonList(() -> item))));
    }
    return Tasks.forResult(item);
  }
}
