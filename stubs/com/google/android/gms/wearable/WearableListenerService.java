// Stand-in for play-services-wearable's WearableListenerService (see Wearable.java): while created, the
// service receives the Data Layer's events of its application.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

  @Override
  public void onCreate() {
    super.onCreate();
    final Wearable layer = Wearable.of(this);
    synchronized (layer) {
      layer.listeners.add(this);
    }
  }

  @Override
  public void onDestroy() {
    final Wearable layer = Wearable.of(this);
    synchronized (layer) {
      layer.listeners.remove(this);
    }
    super.onDestroy();
  }

  @Override
  public IBinder onBind(final Intent intent) {
    // Returns null here; the real service returns the binder through which Google Play services
    // delivers its events.
    return null;
  }

  public void onDataChanged(final DataEventBuffer dataEvents) {
  }

  public void onMessageReceived(final MessageEvent messageEvent) {
  }

  public void onCapabilityChanged(final CapabilityInfo capabilityInfo) {
  }
}
