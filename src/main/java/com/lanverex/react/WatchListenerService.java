/*
 * Phone-side listener whose results go out through preferences and a local broadcast, never to JS
 * directly.
 */
package com.lanverex.react;

import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

// The phone's end of the Data Layer: tells WatchManager whether a watch is there, and answers the watch's requests for data.
public class WatchListenerService extends WearableListenerService {

  @Override
  public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
    // The flag is true while at least one node has the capability; the broadcast is sent after the
    // write so that the receiver reads the new value.
    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("connected", !capabilityInfo.getNodes().isEmpty()).apply();
    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("connectionEvent"));
  }

  @Override
  public void onMessageReceived(MessageEvent messageEvent) {
    // Messages on any other path are ignored.
    if (messageEvent.getPath().equals("/update-wear")) {
      WatchManager.updateWearOS(this, true);
    }
  }
}
