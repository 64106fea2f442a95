// Stand-in for Google Play services' Wearable Data Layer (play-services-wearable): the real one needs
// Google Play services and a paired device, which no machine here has. One Data Layer per running
// application: the paired nodes, the kept data items and the live listener services.
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

public class Wearable {

  private static final Map<Context, Wearable> LAYERS = new WeakHashMap<>();

  final Set<String> nodes = new LinkedHashSet<>();
  final Map<String, byte[]> items = new HashMap<>();
  final List<WearableListenerService> listeners = new ArrayList<>();

  static synchronized Wearable of(final Context context) {
    return LAYERS.computeIfAbsent(context.getApplicationContext(), key -> new Wearable());
  }

  public static DataClient getDataClient(final Context context) {
    return new DataClient(of(context));
  }

  public static NodeClient getNodeClient(final Context context) {
    return new NodeClient(of(context));
  }

  public static MessageClient getMessageClient(final Context context) {
    return new MessageClient(of(context));
  }

  /** The host's side: a device with this node id connects to this one. */
  public static void pairNode(final Context context, final String nodeId) {
    of(context).changeNodes(nodes -> nodes.add(nodeId));
  }

  /** The host's side: the device with this node id goes away. */
  public static void unpairNode(final Context context, final String nodeId) {
    of(context).changeNodes(nodes -> nodes.remove(nodeId));
  }

  private void changeNodes(final Consumer<Set<String>> change) {
    final Set<Node> connected;
    synchronized (this) {
      change.accept(nodes);
      connected = new LinkedHashSet<>(connectedNodes());
    }
    // Any node change reaches every listener with all connected nodes; the real layer reports
    // changes only per declared capability.
    deliver(listener -> listener.onCapabilityChanged(() -> connected));
  }

  synchronized List<Node> connectedNodes() {
    final List<Node> connected = new ArrayList<>();
    for (final String id : nodes) {
      connected.add(() -> id);
    }
    return connected;
  }

  /** Hands an event to each live listener service on the main thread, as a service's callbacks run. */
  void deliver(final Consumer<WearableListenerService> event) {
    // Callbacks run on the main looper here, while the real service calls them on a background
    // thread.
    new Handler(Looper.getMainLooper()).post(() -> {
      final List<WearableListenerService> live;
      synchronized (this) {
        live = new ArrayList<>(listeners);
      }
      for (final WearableListenerService listener : live) {
        event.accept(listener);
      }
    });
  }
}
