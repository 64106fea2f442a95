/*
 * Shows a fixed "no data" screen whose icon and message come from two intent extras. A "Content"
 * of "cafeteria" selects the cafeteria icon, and any other value selects the schedule icon. Within
 * each, a "Type" of "noData" picks the message for missing cafeteria or schedule data, and any
 * other value picks the one for missing meals or events.
 */
package com.lanverex;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.wearable.activity.WearableActivity;

import com.lanverex.ism.R;

/**
 * The activity presenting a message that no data is available.
 */
public class NoDataActivity extends WearableActivity {

  @Override
  public void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_no_data);
    final TextView textView = this.findViewById(R.id.noDataText);
    final ImageView imageView = this.findViewById(R.id.noDataIcon);

    this.setAmbientEnabled();

    // Get content and type from the intent.
    final Intent intent = this.getIntent();
    final String content = intent.getStringExtra("Content");
    final String type = intent.getStringExtra("Type");

    // Both extras must be present, since equals is called on them directly; the comparisons are
    // case-sensitive.
    if (content.equals("cafeteria")) {
      imageView.setImageResource(R.drawable.no_data_cafeteria);
      if (type.equals("noData")) {
        textView.setText(R.string.noCafeteria);
      } else {
        // Any type other than "noData" lands here, such as the "noMeals" that
        // CafeteriaOverviewActivity sends.
        textView.setText(R.string.noMeals);
      }
    } else {
      imageView.setImageResource(R.drawable.no_data_schedule);
      if (type.equals("noData")) {
        textView.setText(R.string.noSchedule);
      } else {
        textView.setText(R.string.noEvents);
      }
    }

  }

  @Override
  public void onPause() {

    // While the flag is false, DataLayerListenerService does not restart LaunchActivity on new
    // data or connection changes.
    super.onPause();
    // Deactivate app.
    PreferenceManager.getDefaultSharedPreferences(this)
                     .edit()
                     .putBoolean("isActive", false)
                     .apply();
  }

  @Override
  public void onResume() {

    // Setting the flag again lets updates that arrive while this screen is visible restart
    // LaunchActivity.
    super.onResume();
    // Activate app.
    PreferenceManager.getDefaultSharedPreferences(this)
                     .edit()
                     .putBoolean("isActive", true)
                     .apply();
  }
}
