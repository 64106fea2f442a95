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

import com.lanverex.ism.R;

import t1.h_2;
import t1.j;
import t1.m_2;
import t1.o_2;
import t1.p_2;

/**
 * The activity for the schedule overview view.
 */
@SuppressWarnings({"TypeMayBeWeakened"})
public class ScheduleOverviewActivity extends c.a_2 {

  @Override
  public void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_schedule_overview);
    this.a();
    // Get intent and schedule data.
    final Intent intent = this.getIntent();
    // The "Context" extra must hold a serialized event list; it is parsed once, and the adapter
    // keeps the result.
    final j events = new h_2().b(intent.getStringExtra("Context"), m_2.class).d();

    // Set custom adapter for ListView with schedule data.
    final ListView eventList = this.findViewById(R.id.eventList);
    eventList.setAdapter(new EventAdapter(this, R.layout.event_row, events));
  }

  /**
   * Defines custom event row appearance in list view.
   */
  public static class EventAdapter extends BaseAdapter {

    public Context        context;
    public int            layoutRes;
    public j events;

    public EventAdapter(final Context context, final int layoutRes, final j events) {

      this.context = context;
      this.layoutRes = layoutRes;
      this.events = events;
    }

    @Override
    public int getCount() {

      return this.events.size();
    }

    @Override
    public Object getItem(final int position) {

      return this.events.b.get(position);
    }

    @Override
    public long getItemId(final int position) {

      return position;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

      View curView = convertView;

      if (curView == null) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        curView = layoutInflater.inflate(layoutRes, null);
      }
      // Get event.
      final p_2 event = this.events.b.get(position).h();

      // Views for event details in row layout.
      final TextView titleView = curView.findViewById(R.id.eventTitle);
      final TextView timeView = curView.findViewById(R.id.eventTime);
      final TextView locationView = curView.findViewById(R.id.eventLocation);
      final ImageView typeView = curView.findViewById(R.id.eventType);
      final LinearLayout locationRow = curView.findViewById(R.id.eventLocationRow);

      // A missing key or one holding an o_2 value counts as absent for allDay, start, end and
      // location. allDay takes precedence over start and end.
      titleView.setText(event.k("title").j());

      // Check for optional event data.
      if (event.k("allDay") != null && !(event.k("allDay") instanceof o_2) &&
          event.k("allDay").c()) {
        timeView.setText(R.string.allDay);
      } else if (event.k("start") != null && !(event.k("start") instanceof o_2) &&
                 event.k("end") != null && !(event.k("end") instanceof o_2)) {
        // Characters 11 to 15 of each timestamp are shown, so both strings must be at least 16
        // characters long.
        timeView.setText(event.k("start").j().substring(11, 16) +
                         " - " +
                         event.k("end").j().substring(11, 16));
      }

      if (event.k("location") != null && !(event.k("location") instanceof o_2)) {
        // Visibility is set in both branches because a recycled row may come from an event with
        // the other state.
        locationRow.setVisibility(View.VISIBLE);
        locationView.setText(event.k("location").j());
      } else {
        locationRow.setVisibility(View.GONE);
      }

      // Set event type color.
      if (event.k("color") != null) {
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on text it cannot read.
        typeView.setBackgroundColor(Color.parseColor(event.k("color").j()));
      }

      // Define background drawable for event row.
      curView.setBackground(this.context.getDrawable(R.drawable.rounded_background));

      return curView;
    }
  }

  @Override
  public void onPause() {

    // Clears isActive so the listener service does not relaunch LaunchActivity while this screen
    // is in the background.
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
