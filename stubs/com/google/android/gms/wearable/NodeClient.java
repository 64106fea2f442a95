// Stand-in for play-services-wearable's NodeClient (see Wearable.java): the paired nodes.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class NodeClient {

  private final Wearable layer;

  NodeClient(final Wearable layer) {
    this.layer = layer;
  }

  public Task<List<Node>> getConnectedNodes() {
    return Tasks.forResult(layer.connectedNodes());
  }
}
