/*
 * Lists a day's schedule events on the watch. onCreate parses the "Context" extra as a JSON array
 * of event objects and gives it to EventAdapter, which fills one row per event with a title, a
 * time line, an optional location row and a color marker. Optional fields that are missing or hold
 * JSON null are shown empty or hidden rather than read. onPause and onResume write the shared
 * "isActive" flag, as the other activities here do.
 */
package com.lanverex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import android.support.wearable.activity.WearableActivity;

import com.lanverex.ism.R;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * The activity for the schedule overview view.
 */
@SuppressWarnings({"TypeMayBeWeakened"})
public class ScheduleOverviewActivity extends WearableActivity {

  @Override
  public void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_schedule_overview);
    this.setAmbientEnabled();
    // Get intent and schedule data.
    final Intent intent = this.getIntent();
    // The extra must hold a JSON array; any other JSON value makes getAsJsonArray throw
    // IllegalStateException.
    final JsonArray events = new Gson().fromJson(intent.getStringExtra("Context"), JsonElement.class).getAsJsonArray();

    // Set custom adapter for ListView with schedule data.
    final ListView eventList = this.findViewById(R.id.eventList);
    eventList.setAdapter(new EventAdapter(this, R.layout.event_row, events));
  }

  /**
   * Defines custom event row appearance in list view.
   */
  public static class EventAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and to load the row background; the activity passes itself here.
     */
    public Context        context;
    public int            layoutRes;
    /**
     * Each element must be a JSON object with a "title" key.
     */
    public JsonArray events;

    public EventAdapter(final Context context, final int layoutRes, final JsonArray events) {

      this.context = context;
      this.layoutRes = layoutRes;
      this.events = events;
    }

    @Override
    public int getCount() {

      // An empty array gives an empty list.
      return this.events.size();
    }

    @Override
    public Object getItem(final int position) {

      return this.events.get(position);
    }

    @Override
    public long getItemId(final int position) {

      // Ids are positions, not event identities.
      return position;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

      View curView = convertView;

      // A new row is inflated only when ListView has no recycled one to pass in.
      if (curView == null) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        curView = layoutInflater.inflate(layoutRes, null);
      }
      // Get event.
      final JsonObject event = this.events.get(position).getAsJsonObject();

      // Views for event details in row layout.
      final TextView titleView = curView.findViewById(R.id.eventTitle);
      final TextView timeView = curView.findViewById(R.id.eventTime);
      final TextView locationView = curView.findViewById(R.id.eventLocation);
      final ImageView typeView = curView.findViewById(R.id.eventType);
      // The whole location row is toggled, not only its text view.
      final LinearLayout locationRow = curView.findViewById(R.id.eventLocationRow);

      // A missing key or one holding a JsonNull value counts as absent for allDay, start, end,
      // location and color. allDay takes precedence over start and end.
      titleView.setText(event.get("title").getAsString());

      // Check for optional event data.
      if (event.get("allDay") != null && !(event.get("allDay") instanceof JsonNull) &&
          event.get("allDay").getAsBoolean()) {
        // allDay must be a JSON boolean; false falls through to the start/end check.
        timeView.setText(R.string.allDay);
      } else if (event.get("start") != null && !(event.get("start") instanceof JsonNull) &&
                 event.get("end") != null && !(event.get("end") instanceof JsonNull)) {
        // Takes characters 11 to 15 of each value. For text shaped like yyyy-MM-ddTHH:mm:ss that
        // is HH:mm, so starts at T09:30:00 and ends at T11:00:00 show "09:30 - 11:00". Each value
        // must have at least 16 characters, or substring throws StringIndexOutOfBoundsException.
        timeView.setText(event.get("start").getAsString().substring(11, 16) +
                         " - " +
                         event.get("end").getAsString().substring(11, 16));
      } else {
        // Both start and end are needed, and clearing the text removes any time a recycled row
        // still shows.
        timeView.setText("");
      }

      if (event.get("location") != null && !(event.get("location") instanceof JsonNull)) {
        // Made visible again because a recycled row may have had it hidden.
        locationRow.setVisibility(View.VISIBLE);
        locationView.setText(event.get("location").getAsString());
      } else {
        // GONE takes the row out of the layout, so no blank line is left behind.
        locationRow.setVisibility(View.GONE);
      }

      // Set event type color.
      if (event.get("color") != null && !(event.get("color") instanceof JsonNull)) {
        // parseColor accepts forms such as #RRGGBB or #AARRGGBB, so "#FF0000" paints the marker
        // red; text it cannot parse throws IllegalArgumentException.
        typeView.setBackgroundColor(Color.parseColor(event.get("color").getAsString()));
      } else {
        // Clearing the background removes a color left over from the event a recycled row showed
        // before.
        typeView.setBackground(null);
      }

      // Define background drawable for event row.
      curView.setBackground(this.context.getDrawable(R.drawable.rounded_background));

      // The row is returned with every optional part set, whichever event it showed before.
      return curView;
    }
  }

  @Override
  public void onPause() {

    // Once this is false, DataLayerListenerService stops restarting LaunchActivity on updates.
    super.onPause();
    // Deactivate app.
    PreferenceManager.getDefaultSharedPreferences(this)
                     .edit()
                     .putBoolean("isActive", false)
                     .apply();
  }

  @Override
  public void onResume() {

    // Set back to true so updates received while this list is visible restart LaunchActivity.
    super.onResume();
    // Activate app.
    PreferenceManager.getDefaultSharedPreferences(this)
                     .edit()
                     .putBoolean("isActive", true)
                     .apply();
  }
}
