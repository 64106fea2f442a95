/*
 * Entry screen of the watch app: it takes the schedule and cafeteria JSON that LaunchActivity put
 * in its intent and turns each button press into an intent for the matching overview screen or for
 * NoDataActivity. The shared date formats and DATE_STRING are also read by the other screens and
 * by the tests. onResume and onPause keep the isActive preference up to date, and the watch's data
 * listener checks that flag before it starts the app again.
 */
package com.lanverex;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import android.support.wearable.activity.WearableActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanverex.ism.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The main activity with one entry for the schedule and one for the cafeterias.
 */
public class MainActivity extends WearableActivity {

  // The form in which the phone writes the refresh date, the schedule's days and the meals' dates.
  public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd", Locale.GERMAN);
  // The form of the cafeterias' opening times.
  public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.GERMAN);
  // Today in DATE_FORMAT, set again whenever the main screen is created.
  public static String DATE_STRING = DATE_FORMAT.format(new Date());

  @Override
  public void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_main);
    this.setAmbientEnabled();
    // The static initialiser runs once per process, so today is worked out again here;
    // scheduleIntent compares section titles against this value.
    DATE_STRING = DATE_FORMAT.format(new Date());
    // Get the stored data that LaunchActivity passed on.
    final String schedule = this.getIntent().getStringExtra("Schedule");
    final String cafeteria = this.getIntent().getStringExtra("Cafeteria");

    this.findViewById(R.id.scheduleButton).setOnClickListener(view -> this.startActivity(this.scheduleIntent(schedule)));
    this.findViewById(R.id.cafeteriaButton).setOnClickListener(view -> this.startActivity(this.cafeteriaIntent(cafeteria)));
  }

  /**
   * Opens today's events, or the no-data screen when the phone sent no schedule or today has no events.
   */
  public Intent scheduleIntent(final String schedule) {

    if (schedule.equals("noData")) {
      return this.noDataIntent("schedule", "noData");
    }
    // Sections are checked in order, and the first whose title is today and whose data is not
    // empty wins; with a tomorrow section first and today's three events second, the loop skips
    // the first and returns the second.
    for (final JsonElement section : new Gson().fromJson(schedule, JsonElement.class).getAsJsonArray()) {
      final JsonObject day = section.getAsJsonObject();
      if (day.get("title").getAsString().equals(DATE_STRING) && day.get("data").getAsJsonArray().size() > 0) {
        final Intent intent = new Intent(getApplicationContext(), ScheduleOverviewActivity.class);
        intent.putExtra("Context", day.get("data").toString());
        return intent;
      }
    }
    // Reached when no section is today, or when today's section has an empty data array.
    return this.noDataIntent("schedule", "noEvents");
  }

  /**
   * Opens the cafeteria list, or the no-data screen when the phone sent no cafeterias.
   */
  public Intent cafeteriaIntent(final String cafeteria) {

    if (cafeteria.equals("noData")) {
      return this.noDataIntent("cafeteria", "noData");
    }
    final Intent intent = new Intent(getApplicationContext(), CafeteriaOverviewActivity.class);
    intent.putExtra("Context", cafeteria);
    return intent;
  }

  public Intent noDataIntent(final String content, final String type) {

    final Intent intent = new Intent(getApplicationContext(), NoDataActivity.class);
    intent.putExtra("Content", content);
    intent.putExtra("Type", type);
    return intent;
  }

  /**
   * isActive is false whenever this activity is not in front, so new data that arrives then is
   * only stored and does not start the app again.
   */
  @Override
  public void onPause() {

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
