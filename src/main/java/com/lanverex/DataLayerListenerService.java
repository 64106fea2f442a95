package com.lanverex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.Iterator;
import java.util.Set;

/**
 * Listens for changes to the device connection and changes to the synced data layer.
 */
public class DataLayerListenerService extends WearableListenerService {

  @Override
  public void onCapabilityChanged(final CapabilityInfo capabilityInfo) {

    // Check for connected nodes.
    final Set<Node> nodes = capabilityInfo.getNodes();
    // Connected means at least one node is listed.
    final boolean isConnected = nodes.size() > 0;
    // Save the data to PreferenceManager.
    PreferenceManager.getDefaultSharedPreferences(this)
                     .edit()
                     .putBoolean("isConnected", isConnected)
                     .apply();

    // If the app is active, restart the launch activity to load the data.
    if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isActive", false)) {
      // Call for data request from the launch activity class.
      final Intent intent = new Intent(this, LaunchActivity.class);
      // NEW_TASK is required to start an activity from a service. CLEAR_TASK drops the current
      // screens, so LaunchActivity starts over from the stored data.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
    }
  }

  @Override
  public void onDataChanged(final DataEventBuffer dataEvents) {

    // Run through each event and save its data.
    final Iterator<DataEvent> eventIterator = dataEvents.iterator();
    while (eventIterator.hasNext()) {
      final DataEvent event = eventIterator.next();
      final String scheduleDataString = DataMapItem.fromDataItem(event.getDataItem())
                                                                    .getDataMap().getString("schedule");
      final String cafeteriaDataString = DataMapItem.fromDataItem(event.getDataItem())
                                                                      .getDataMap().getString("cafeteria");
      final String refreshDate = DataMapItem.fromDataItem(event.getDataItem())
                                               .getDataMap().getString("refreshDate");

      // Save data in preferences.
      final SharedPreferences sharedPreferences = this.getApplicationContext().getSharedPreferences("MyPreferences",
                                                                                                    Context.MODE_PRIVATE);
      // Data goes to the "MyPreferences" file, which is separate from the default preferences
      // holding isActive and isConnected.
      final SharedPreferences.Editor myEdit = sharedPreferences.edit();
      // A missing value removes its key, so LaunchActivity asks for new data. A null refresh date
      // removes the "RefreshDate" key as well.
      myEdit.putString("ScheduleData", scheduleDataString);
      myEdit.putString("CafeteriaData", cafeteriaDataString);
      myEdit.putString("RefreshDate", refreshDate);
      myEdit.apply();

      // If the app is active, restart the launch activity to load the new data.
      if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isActive", false)) {
        // Call for data request from the launch activity class.
        final Intent intent = new Intent(this, LaunchActivity.class);
        // Every event in the batch triggers its own relaunch while isActive is true.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
      }
    }
  }
}
