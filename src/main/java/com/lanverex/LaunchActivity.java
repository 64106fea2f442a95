package com.lanverex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import android.support.wearable.activity.WearableActivity;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.lanverex.ism.R;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Opens the main activity with the stored data or requests new data from the connected device.
 */
public class LaunchActivity extends WearableActivity {

  @Override
  public void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_launch);

    // App is now active in foreground.
    PreferenceManager.getDefaultSharedPreferences(this)
                     .edit()
                     .putBoolean("isActive", true)
                     .apply();

    this.setAmbientEnabled();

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
    public Void doInBackground(final Void... params) {

      // Get the ids of the connected nodes.
      final List<String> nodes = new ArrayList<>();
      final Activity activity = this.activityRef.get();

      try {
        // Blocks this background thread until the node list is ready. On failure the list stays
        // empty and no request is sent.
        for (final Node node : Tasks.await(Wearable.getNodeClient(activity).getConnectedNodes())) {
          nodes.add(node.getId());
        }
      } catch (final ExecutionException | InterruptedException e) {
        e.printStackTrace();
      }

      // Ask the first node for new data.
      if (nodes.size() > 0) {
        // Only the first listed node is asked, with path "/update-wear" and an empty payload.
        final String nodeId = nodes.get(0);
        // The send result is not awaited, and no reply is read here.
        Wearable.getMessageClient(activity).sendMessage(nodeId, "/update-wear", new byte[0]);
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
