package com.lanverex;

import a1.c_2;
import a1.d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.common.api.internal.BasePendingResult;
import com.lanverex.ism.R;

import d1.d0_2;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import q1.g_2;
import q1.i_2;
import q1.s_2;

import r1.m_2;

import s1.n1_2;
import s1.q1_2;
import s1.t1_2;
import s1.w1_2;
import s1.x1_2;

import w.b;

/**
 * Opens the main activity with the stored data or requests new data from the connected device.
 */
public class LaunchActivity extends c.a_2 {

  @Override
  public void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_launch);

    // App is now active in foreground.
    PreferenceManager.getDefaultSharedPreferences(this)
                     .edit()
                     .putBoolean("isActive", true)
                     .apply();

    this.a();

    // Get stored pref data.
    final SharedPreferences sharedPreferences = this.getApplicationContext().getSharedPreferences(
        "MyPreferences",
        Context.MODE_PRIVATE);
    final String scheduleDataString = sharedPreferences.getString("ScheduleData", null);
    final String cafeteriaDataString = sharedPreferences.getString("CafeteriaData", null);
    final String refreshDate = sharedPreferences.getString("RefreshDate", null);
    // Check if a device with the capability is connected.
    final boolean isConnected = PreferenceManager.getDefaultSharedPreferences(
        this.getApplicationContext()).getBoolean("isConnected", true);
    // Create current date.
    final Date currentDate = new Date();
    // If there is a date set, save the date from string, because it is saved as string in preferences.
    Date refreshDateParsed = null;
    // A date that cannot be parsed is logged and then treated like no date.
    if (refreshDate != null) {
      try {
        refreshDateParsed = MainActivity.DATE_FORMAT.parse(refreshDate);
      } catch (final ParseException e) {
        e.printStackTrace();
      }
    }
    // isConnected defaults to true, so a device is assumed until the listener service stores
    // otherwise. When it is false, only the layout is shown.
    if (isConnected) {
      // Missing data triggers a request to the device. Stored data is used only while the refresh
      // date lies strictly in the future; at or after that date the restart message appears. With
      // no usable date, the message appears only when both strings are "noData", and any other
      // stored data is opened as is.
      if ((scheduleDataString != null) && (cafeteriaDataString != null)) {
        // If the stored data is outdated or there is no data, ask to restart the app.
        if (((refreshDateParsed != null) && (currentDate.equals(refreshDateParsed) || currentDate.after(
            refreshDateParsed)))
            || ((refreshDateParsed == null) && scheduleDataString.equals("noData")
                && cafeteriaDataString.equals("noData"))) {
          ((TextView) this.findViewById(R.id.noDataText)).setText(R.string.restartApp);
        } else {
          // Intent to call MainActivity with the stored data in a new task.
          final Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
          // CLEAR_TASK with NEW_TASK makes MainActivity the only screen in the task, and finish()
          // ends this one as well.
          mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          mainActivityIntent.putExtra("Cafeteria", cafeteriaDataString);
          mainActivityIntent.putExtra("Schedule", scheduleDataString);
          startActivity(mainActivityIntent);
          this.finish();
        }
      } else {
        // Data not found, request data from the connected device.
        new DataLoadTask(this).execute();
      }
    }
  }

  /**
   * Runs the node lookup and the message send off the main thread. It holds the activity weakly so
   * a pending task does not keep a closed screen in memory.
   */
  public static class DataLoadTask extends AsyncTask<Void, Void, Void> {

    public WeakReference<LaunchActivity> activityRef;

    public DataLoadTask(final LaunchActivity launchActivity) {

      this.activityRef = new WeakReference<>(launchActivity);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Void doInBackground(final Void... params) {

      // Get the ids of the connected nodes.
      final List<String> nodes = new ArrayList<>();
      final Activity activity = this.activityRef.get();
      final x1_2 nodeClient = new x1_2(activity, c_2.a_2.c);
      final d nodeApi = nodeClient.h;
      final BasePendingResult nodesResult = nodeApi.a(new t1_2(nodeApi));
      final g_2 nodesSource = new g_2<>();
      nodesResult.b(new d0_2(nodesResult, nodesSource, w1_2.a, d1.n.a));
      final s_2 nodesTask = nodesSource.a;

      try {
        // Blocks this background thread until the node list is ready. On failure the list stays
        // empty and no request is sent.
        for (final m_2 node : (List<m_2>) (List) i_2.a(nodesTask)) {
          nodes.add(node.a());
        }
      } catch (final ExecutionException | InterruptedException e) {
        e.printStackTrace();
      }

      // Ask the first node for new data.
      if (nodes.size() > 0) {
        final Activity messageActivity = this.activityRef.get();
        final c_2 mWearableClient = new q1_2(messageActivity, c_2.a_2.c);
        // Only the first listed node is asked, with path "/update-wear" and an empty payload.
        final String nodeId = nodes.get(0);
        final d messageApi = mWearableClient.h;
        final BasePendingResult sendResult = messageApi.a(new n1_2(messageApi, nodeId, "/update-wear", new byte[0]));
        final g_2 sendSource = new g_2<>();
        // The send result is not awaited, and no reply is read here.
        sendResult.b(new d0_2(sendResult, sendSource, b.Q, d1.n.a));
      }
      return null;
    }
  }

  @Override
  public void onPause() {

    // Clears isActive while this screen is in the background.
    super.onPause();
    // Deactivate app.
    PreferenceManager.getDefaultSharedPreferences(this)
                     .edit()
                     .putBoolean("isActive", false)
                     .apply();
  }

  @Override
  public void onResume() {

    super.onResume();
    // Activate app.
    PreferenceManager.getDefaultSharedPreferences(this)
                     .edit()
                     .putBoolean("isActive", true)
                     .apply();
  }
}
