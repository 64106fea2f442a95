/*
 * Runs the whole watch flow on Robolectric and prints the visible text of each screen. It stores
 * sample schedule and cafeteria data with a refresh date a week ahead, starts LaunchActivity, and
 * then follows each started intent through MainActivity, the schedule overview, the cafeteria
 * overview and one cafeteria's detail. show builds a screen and collects its texts through the
 * recursive texts walk.
 */
package com.lanverex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverex.ism.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the watch app on Robolectric with what the phone would have sent, and prints each screen.
 * Run it with: mvn test -Dtest=WatchAppExample
 */
@RunWith(RobolectricTestRunner.class)
public class WatchAppExample {

  @Test
  public void run() {
    final String today = MainActivity.DATE_FORMAT.format(Calendar.getInstance().getTime());
    final Calendar inAWeek = Calendar.getInstance();
    inAWeek.add(Calendar.DATE, 7);
    // Event times use dashes and a T (today's date with each / turned into -, followed by
    // T10:00:00), while section titles keep the slashes of DATE_FORMAT.
    final String day = today.replace('/', '-') + "T";
    // A refresh date a week ahead makes LaunchActivity treat the data as fresh and start
    // MainActivity; a date of today or earlier would stop at the restart message.
    RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
        .putString("ScheduleData", "[{\"title\":\"" + today + "\",\"data\":["
            + "{\"title\":\"Algorithms\",\"start\":\"" + day + "10:00:00\",\"end\":\"" + day + "11:30:00\","
            + "\"location\":\"Room 101\",\"color\":\"#0A84FF\"},"
            + "{\"title\":\"Study day\",\"allDay\":true,\"color\":\"#30D158\"}]}]")
        .putString("CafeteriaData", "[{\"shortName\":\"Main Hall\",\"openings\":[[],[],[],[],[],[],[]],"
            + "\"meals\":[{\"title\":\"Pasta\",\"date\":\"" + today + "\",\"priceStudents\":\"2,90 €\"},"
            + "{\"title\":\"Soup\",\"date\":\"" + today + "\"}]}]")
        .putString("RefreshDate", MainActivity.DATE_FORMAT.format(inAWeek.getTime()))
        .commit();

    final Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    final Activity main = show(MainActivity.class, shadowOf(launch).getNextStartedActivity());
    main.findViewById(R.id.scheduleButton).performClick();
    show(ScheduleOverviewActivity.class, shadowOf(main).getNextStartedActivity());
    // The same MainActivity is tapped a second time, and getNextStartedActivity now returns the
    // intent for the cafeteria overview.
    main.findViewById(R.id.cafeteriaButton).performClick();
    final Activity cafeterias = show(CafeteriaOverviewActivity.class, shadowOf(main).getNextStartedActivity());
    ((ListView) cafeterias.findViewById(R.id.cafeteriaList)).performItemClick(null, 0, 0);
    show(CafeteriaDetailActivity.class, shadowOf(cafeterias).getNextStartedActivity());
  }

  private static Activity show(final Class<? extends Activity> screen, final Intent intent) {
    final Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
    final List<String> texts = new ArrayList<>();
    texts(activity.getWindow().getDecorView(), texts);
    System.out.println(screen.getSimpleName() + ": " + texts);
    return activity;
  }

  private static void texts(final View view, final List<String> texts) {
    // Hidden views and everything under them are left out, so a location row set to GONE prints
    // nothing.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // ListView is tested before the ViewGroup branch, because ListView extends ViewGroup; this way
    // its rows come from the adapter rather than from its laid-out children.
    if (view instanceof TextView) {
      texts.add(((TextView) view).getText().toString());
    } else if (view instanceof ListView) {
      final ListView list = (ListView) view;
      for (int i = 0; i < list.getAdapter().getCount(); i++) {
        texts(list.getAdapter().getView(i, null, list), texts);
      }
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }
}
