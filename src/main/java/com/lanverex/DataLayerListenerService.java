package com.lanverex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import r1.a_2;
import r1.e_2;
import r1.f_2;
import r1.i_2;
import r1.j;
import r1.m_2;
import r1.q_2;

import s1.b;

/**
 * Listens for changes to the device connection and changes to the synced data layer.
 */
public class DataLayerListenerService extends q_2 {

  @Override
  public void e(final a_2 capabilityInfo) {

    // Check for connected nodes.
    final b watchDeviceInfo = (b) capabilityInfo;
    final Set<m_2> nodes;
    // The node set is built once under the lock on watchDeviceInfo.b and reused on later calls.
    synchronized (watchDeviceInfo.b) {
      if (watchDeviceInfo.e == null) {
        watchDeviceInfo.e = new HashSet<>(watchDeviceInfo.d);
      }
      nodes = watchDeviceInfo.e;
    }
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
  public void f(final f_2 dataEvents) {

    // Run through each event and save its data.
    final c1.b eventIterator = new c1.b<>(dataEvents);
    while (eventIterator.hasNext()) {
      final e_2 event = (e_2) eventIterator.next();
      final String scheduleByteArrayString = ((i_2) j.b(event.h())
                                                                    .a).a("schedule");
      final String cafeteriaByteArrayString = ((i_2) j.b(event.h())
                                                                      .a).a("cafeteria");
      final String refreshDate = ((i_2) j.b(event.h())
                                               .a).a("refreshDate");

      // Save data in preferences.
      final SharedPreferences sharedPreferences = this.getApplicationContext().getSharedPreferences("MyPreferences",
                                                                                                    Context.MODE_PRIVATE);
      // Data goes to the "MyPreferences" file, which is separate from the default preferences
      // holding isActive and isConnected.
      final SharedPreferences.Editor myEdit = sharedPreferences.edit();
      // String.valueOf turns a missing value into the text "null", which LaunchActivity then sees
      // as stored data. A null refresh date, by contrast, removes the "RefreshDate" key.
      myEdit.putString("ScheduleData", String.valueOf(scheduleByteArrayString));
      myEdit.putString("CafeteriaData", String.valueOf(cafeteriaByteArrayString));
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
