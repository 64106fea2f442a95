// Stand-in for play-services-wearable's MessageClient (see Wearable.java): a message to a connected
// node reaches each live listener service; to any other node it fails.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.atomic.AtomicInteger;

public class MessageClient {

  static final int TARGET_NODE_NOT_CONNECTED = 4000;
  private static final AtomicInteger REQUEST_IDS = new AtomicInteger();

  private final Wearable layer;

  MessageClient(final Wearable layer) {
    this.layer = layer;
  }

  public Task<Integer> sendMessage(final String nodeId, final String path, final byte[] data) {
    synchronized (layer) {
      if (!layer.nodes.contains(nodeId)) {
        return Tasks.forException(new ApiException(new Status(TARGET_NODE_NOT_CONNECTED, "TARGET_NODE_NOT_CONNECTED")));
      }
    }
    // Drops the data and posts to this application's own listeners; the real client delivers to
    // the node.
    layer.deliver(listener -> listener.onMessageReceived(() -> path));
    return Tasks.forResult(REQUEST_IDS.incrementAndGet());
  }
}
