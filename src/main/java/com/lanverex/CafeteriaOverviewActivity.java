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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.wearable.activity.WearableActivity;

import com.lanverex.ism.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * The activity for the cafeteria overview view.
 */
@SuppressWarnings({"TypeMayBeWeakened"})
public class CafeteriaOverviewActivity extends WearableActivity {

  public JsonArray cafeterias;

  @Override
  public void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_cafeteria_overview);
    this.setAmbientEnabled();
    // Get intent and cafeteria data.
    final Intent intent = this.getIntent();
    // Kept in a field because the click listener reads the same parsed list by position.
    this.cafeterias = new Gson().fromJson(intent.getStringExtra("Context"), JsonElement.class).getAsJsonArray();

    // Set custom adapter for ListView with cafeteria data.
    final ListView cafeteriaList = this.findViewById(R.id.cafeteriaList);
    cafeteriaList.setAdapter(new CafeteriaAdapter(this, R.layout.cafeteria_row, this.cafeterias));

    // Get cafeteria meal row in ListView and load respective meal data.
    cafeteriaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        // Create new JsonArray to save today's meal data.
        // The meal data contains the meals of all available days.
        // But today's view will show only those of the current date.
        final JsonArray meals = cafeterias.get(position).getAsJsonObject().get(
            "meals").getAsJsonArray();
        final JsonArray todaysMeals = new JsonArray();

        // Fill todaysMeals array with meals from current day.
        int k = 0;
        // Only meals whose "date" text equals MainActivity.DATE_STRING exactly are kept. The same
        // day written in any other form does not match.
        while (k < meals.size()) {
          final JsonObject meal = meals.get(k).getAsJsonObject();
          if (meal.get("date").getAsString().equals(MainActivity.DATE_STRING)) {
            todaysMeals.add(meal);
          }
          k++;
        }
        // Intent to call CafeteriaDetailActivity with array of meal in this cafeteria of this day as string.
        final Intent intent;

        // A day with no meals opens the no-data screen with Type "noMeals" instead of an empty
        // list.
        if (todaysMeals.size() > 0) {
          intent = new Intent(getApplicationContext(), CafeteriaDetailActivity.class);
          // The detail screen parses this string back, so it must be the serialized form of
          // todaysMeals.
          intent.putExtra("Context", String.valueOf(todaysMeals));
        } else { // No data available.
          intent = new Intent(getApplicationContext(), NoDataActivity.class);
          intent.putExtra("Content", "cafeteria");
          intent.putExtra("Type", "noMeals");
        }
        startActivity(intent);
      }
    });
  }

  /**
   * Defines custom cafeteria row appearance in list view.
   */
  public static class CafeteriaAdapter extends BaseAdapter {

    public Context        context;
    public int            layoutRes;
    public JsonArray cafeterias;

    public CafeteriaAdapter(final Context context, final int layoutRes, final JsonArray cafeterias) {

      this.context = context;
      this.layoutRes = layoutRes;
      this.cafeterias = cafeterias;
    }

    @Override
    public int getCount() {

      return this.cafeterias.size();
    }

    @Override
    public Object getItem(final int position) {

      return this.cafeterias.get(position);
    }

    @Override
    public long getItemId(int position) {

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
      // Get cafeteria.
      final JsonObject cafeteria = this.cafeterias.get(position).getAsJsonObject();

      // Views for cafeteria title clock icon in row layout.
      final TextView titleView = curView.findViewById(R.id.cafeteriaTitle);
      final ImageView clockView = curView.findViewById(R.id.clockImage);

      titleView.setText(cafeteria.get("shortName").getAsString());

      // Cafeteria is closed.
      if (cafeteria.get("closedUntil") != null && !(cafeteria.get("closedUntil") instanceof JsonNull)) {
        // A value under "closedUntil" other than null marks the row red. Openings are not read
        // then.
        clockView.setColorFilter(Color.argb(255, 255, 55, 95)); // Red.
      } else {
        // Check if there are any opening hours in this cafeteria.
        final JsonArray openings = cafeteria.get("openings").getAsJsonArray();

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar counts Sunday as 1 and Saturday as 7, and the next step shifts this so Monday
        // is 0. The +7 keeps the result non-negative: Sunday gives (1 - 2 + 7) % 7 = 6, where (1 -
        // 2) % 7 would be -1 in Java. "openings" must therefore hold one entry per weekday in
        // Monday-first order.
        final int calendarDay = calendar.get(Calendar. DAY_OF_WEEK);

        // Change calendar day to start at Monday which is 0 and end with Sunday which is 6.
        final int weekDay = (calendarDay - 2 + 7) % 7;

        // Calendar day -> Position in openings array
        //     Sunday 1     ->     6
        //     Monday 2     ->     0
        //     Tuesday 3    ->     1
        //     Wednesday 4  ->     2
        //     Thursday 5   ->     3
        //     Friday 6     ->     4
        //     Saturday 7   ->     5

        // Check today's opening times until one of them sets the clock color.
        final JsonArray todaysOpenings = openings.get(weekDay).getAsJsonArray();
        // With no openings today the clock is red.
        if (todaysOpenings.size() > 0) {
          boolean clockColorSet = false;
          int l = 0;
          // Openings are tried in order, and the loop stops at the first one that sets green or
          // orange. If none does, the color from the last parsed opening stays.
          do {
            final JsonObject opening = todaysOpenings.get(l).getAsJsonObject();
            final String startTimeString = opening.get("start").getAsString(); // Get opening start time string.
            final String endTimeString = opening.get("end").getAsString(); // Get opening end time string.

            final Date openingStartTime;
            final Date openingEndTime;
            final Date curTime;

            try {
              // Parse to time.
              openingStartTime = MainActivity.TIME_FORMAT.parse(startTimeString);
              openingEndTime = MainActivity.TIME_FORMAT.parse(endTimeString);
              // Formatting the current time and parsing it back with the same format keeps only
              // the fields that format holds. This puts now on the same footing as start and end.
              curTime = MainActivity.TIME_FORMAT.parse(MainActivity.TIME_FORMAT.format(new Date()));

              // Check if the cafeteria is open at the moment.
              if ((curTime.after(openingStartTime) && curTime.before(openingEndTime)) || curTime.equals(
                  openingStartTime)) {
                // Reached when now is at or after the start and strictly before the end. At the
                // exact end time the row is red.
                clockView.setColorFilter(Color.argb(255, 48, 209, 88)); // Green.
                clockColorSet = true;
              } else {
                clockView.setColorFilter(Color.argb(255, 255, 55, 95)); // Red.
              }
              // Check if the cafeteria will open or close in less than 15 minutes.
              // Then change clock color to orange.
              final long timeDiffStart = openingStartTime.getTime() - curTime.getTime();
              final long timeDiffEnd = openingEndTime.getTime() - curTime.getTime();
              final long fifteenMinutes = TimeUnit.MINUTES.toMillis(15);
              // Orange overrides green or red when the start or the end is less than 15 minutes
              // ahead, strictly. Example: start 11:00 and now 10:50 give a start difference of 10
              // minutes, so the row is orange. At exactly 11:00 the difference is 0, so the row
              // stays green.
              if (((timeDiffStart < fifteenMinutes) && (timeDiffStart > 0)) || ((timeDiffEnd < fifteenMinutes) && (
                  timeDiffEnd > 0))) {
                clockView.setColorFilter(Color.argb(255, 255, 159, 10)); // Orange.
                clockColorSet = true;
              }

            } catch (ParseException e) {
              // An opening that cannot be parsed leaves the clock color unchanged, and the loop
              // moves on to the next opening.
              e.printStackTrace();
            }
            l++;
          } while (!clockColorSet && (l < todaysOpenings.size()));
        } else {
          clockView.setColorFilter(Color.argb(255, 255, 55, 95)); // Red.
        }
      }

      // Define background drawable for cafeteria row.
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
