/*
 * Checks each watch screen on Robolectric. launch stores data the way the phone would and starts
 * LaunchActivity; tap opens MainActivity with the extras LaunchActivity passes and presses one
 * button; open checks that an intent targets the expected screen before building it. The tests
 * follow the data from the stored preferences through MainActivity's intents to the event,
 * cafeteria, meal and no-data screens. Dates come from inDays, so every run compares against the
 * real today.
 */
package com.lanverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverex.ism.R;

import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchScreensTest {

  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Formats today plus the given number of days in DATE_FORMAT; 0 is today and -1 is yesterday.
   */
  private static String inDays(final int days) {
    final Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.DATE, days);
    return MainActivity.DATE_FORMAT.format(calendar.getTime());
  }

  private Activity launch(final String schedule, final String cafeteria, final String refreshDate) {
    // commit writes at once, so LaunchActivity sees the data when it is built on the next line.
    context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
           .putString("ScheduleData", schedule)
           .putString("CafeteriaData", cafeteria)
           .putString("RefreshDate", refreshDate)
           .commit();
    return buildActivity(LaunchActivity.class).setup().get();
  }

  /** Opens MainActivity as LaunchActivity does and taps one of its entries. */
  private Intent tap(final int entry, final String schedule, final String cafeteria) {
    final Intent intent = new Intent(context, MainActivity.class).putExtra("Schedule", schedule)
                                                                  .putExtra("Cafeteria", cafeteria);
    final Activity main = buildActivity(MainActivity.class, intent).setup().get();
    main.findViewById(entry).performClick();
    // Robolectric records the intent instead of starting the screen, so the caller builds that
    // screen with open.
    return shadowOf(main).getNextStartedActivity();
  }

  private static <T extends Activity> T open(final Class<T> screen, final Intent intent) {
    // If the tap led somewhere else, for example to NoDataActivity, this fails and shows both
    // class names.
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    return buildActivity(screen, intent).setup().get();
  }

  private static void assertNoData(final Intent intent, final String content, final String type) {
    assertEquals(NoDataActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals(content, intent.getStringExtra("Content"));
    assertEquals(type, intent.getStringExtra("Type"));
  }

  private static String text(final View view, final int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  @Test
  public void freshDataOpensMainActivityWithBothExtras() {
    // A refresh date of tomorrow counts as fresh, and the extras carry the stored strings
    // unchanged.
    final Activity launch = launch("[]", "[{}]", inDays(1));
    final Intent main = shadowOf(launch).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    assertEquals("[]", main.getStringExtra("Schedule"));
    assertEquals("[{}]", main.getStringExtra("Cafeteria"));
    // LaunchActivity finishes itself once it has handed the data over.
    assertTrue(launch.isFinishing());
    // Without a refresh date, data other than noData opens as it is.
    assertEquals(MainActivity.class.getName(),
                 shadowOf(launch("[]", "noData", null)).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void staleDataShowsTheRestartMessage() {
    // A refresh date of today or yesterday is stale, and so is noData for both with no refresh
    // date; in each case nothing is started and the launch screen shows the restart text.
    final String[][] stale = {{"[]", "[]", inDays(0)}, {"[]", "[]", inDays(-1)}, {"noData", "noData", null}};
    for (final String[] data : stale) {
      final Activity launch = launch(data[0], data[1], data[2]);
      assertNull(shadowOf(launch).getNextStartedActivity());
      assertEquals(context.getString(R.string.restartApp), text(launch.getWindow().getDecorView(), R.id.noDataText));
    }
  }

  @Test
  public void scheduleListsTodaysEventsOrOpensTheNoDataScreen() {
    final String today = inDays(0);
    final String day = today.replace('/', '-') + "T";
    // Tomorrow's section comes first, so the lecture list appears only if scheduleIntent skips
    // that section in favour of today's.
    final String schedule = "[{\"title\":\"" + inDays(1) + "\",\"data\":[{\"title\":\"Tomorrow\"}]},"
        + "{\"title\":\"" + today + "\",\"data\":[{\"title\":\"Lecture\",\"start\":\"" + day + "10:00:00\","
        + "\"end\":\"" + day + "11:30:00\",\"location\":\"Room 1\",\"color\":\"#FF0000\"},"
        + "{\"title\":\"Holiday\",\"allDay\":true,\"location\":null},{\"title\":\"Break\",\"color\":null}]}]";
    final ListView events = open(ScheduleOverviewActivity.class, tap(R.id.scheduleButton, schedule, "noData"))
        .findViewById(R.id.eventList);
    // Today's three events: a timed lecture, an all-day holiday with a null location, and a break
    // with a null colour.
    assertEquals(3, events.getAdapter().getCount());
    final View lecture = events.getAdapter().getView(0, null, events);
    assertEquals("Lecture", text(lecture, R.id.eventTitle));
    assertEquals("10:00 - 11:30", text(lecture, R.id.eventTime));
    assertEquals("Room 1", text(lecture, R.id.eventLocation));
    // #FF0000 becomes the colour of the row's colour bar, which equals Color.RED.
    assertEquals(Color.RED, ((ColorDrawable) lecture.findViewById(R.id.eventType).getBackground()).getColor());
    // The second row reuses the first one's views.
    final View holiday = events.getAdapter().getView(1, lecture, events);
    assertEquals("Holiday", text(holiday, R.id.eventTitle));
    assertEquals(context.getString(R.string.allDay), text(holiday, R.id.eventTime));
    assertEquals(View.GONE, holiday.findViewById(R.id.eventLocationRow).getVisibility());
    // The break has neither allDay nor start and end, so its time is empty, even in a view that
    // showed the holiday's text before.
    assertEquals("", text(events.getAdapter().getView(2, holiday, events), R.id.eventTime));

    assertNoData(tap(R.id.scheduleButton, "noData", "noData"), "schedule", "noData");
    // A today section with an empty data array falls through to noEvents rather than showing an
    // empty list.
    assertNoData(tap(R.id.scheduleButton, "[{\"title\":\"" + today + "\",\"data\":[]}]", "noData"), "schedule", "noEvents");
  }

  private static String cafeteria(final String name, final String closedUntil, final String opening) {
    // Every one of the seven days gets the same opening list, so the result does not depend on the
    // weekday. Two meals are dated today and one yesterday. closedUntil is inserted as given, so
    // an empty string leaves the key out.
    final String day = "[" + opening + "]";
    return "{\"shortName\":\"" + name + "\"," + closedUntil + "\"openings\":[" + String.join(",", day, day, day, day, day, day, day)
        + "],\"meals\":[{\"title\":\"Pasta\",\"date\":\"" + inDays(0) + "\",\"priceStudents\":\"2,50\"},"
        + "{\"title\":\"Soup\",\"date\":\"" + inDays(0) + "\"},{\"title\":\"Stew\",\"date\":\"" + inDays(-1) + "\"}]}";
  }

  /** An opening from and to the given minutes from now. */
  private static String opening(final int from, final int to) {
    final long now = System.currentTimeMillis();
    // For from = -60 and to = 60 this gives the hour before and the hour after now, formatted in
    // TIME_FORMAT's current zone.
    return "{\"start\":\"" + MainActivity.TIME_FORMAT.format(new Date(now + from * 60000L)) + "\",\"end\":\""
        + MainActivity.TIME_FORMAT.format(new Date(now + to * 60000L)) + "\"}";
  }

  @Test
  public void clockColourTellsWhetherEachCafeteriaIsOpen() {
    final TimeZone zone = MainActivity.TIME_FORMAT.getTimeZone();
    // A zone where it is noon now, so that the openings around now lie within one day.
    final long minuteOfDay = System.currentTimeMillis() / 60000L % 1440;
    MainActivity.TIME_FORMAT.setTimeZone(new SimpleTimeZone((int) (720 - minuteOfDay) * 60000, "Noon"));
    try {
      final String cafeterias = "[" + String.join(",", cafeteria("Closed", "\"closedUntil\":\"Monday\",", opening(-60, 60)),
          cafeteria("Open", "\"closedUntil\":null,", opening(-60, 60)), cafeteria("Opening", "", opening(10, 120)),
          cafeteria("Closing", "", opening(-60, 10)), cafeteria("Later", "", opening(60, 120)),
          cafeteria("Holiday", "", "")) + "]";
      final ListView list = open(CafeteriaOverviewActivity.class, tap(R.id.cafeteriaButton, "noData", cafeterias))
          .findViewById(R.id.cafeteriaList);
      final int red = Color.argb(255, 255, 55, 95);
      final int green = Color.argb(255, 48, 209, 88);
      final int orange = Color.argb(255, 255, 159, 10);
      // Closed has closedUntil set and shows red even though it is inside its opening; Open has a
      // null closedUntil and is green. Opening starts within 10 minutes and Closing ends within 10
      // minutes, so both are orange. Later opens in an hour and Holiday has no openings, so both
      // are red.
      final int[] colours = {red, green, orange, orange, red, red};
      for (int i = 0; i < colours.length; i++) {
        final View row = list.getAdapter().getView(i, null, list);
        // The row title is the failure message, so a wrong colour names its cafeteria.
        assertEquals(text(row, R.id.cafeteriaTitle), new PorterDuffColorFilter(colours[i], PorterDuff.Mode.SRC_ATOP),
                     ((ImageView) row.findViewById(R.id.clockImage)).getColorFilter());
      }
    } finally {
      // TIME_FORMAT is a static shared by every test and screen, so its zone is put back even when
      // an assertion fails.
      MainActivity.TIME_FORMAT.setTimeZone(zone);
    }
    assertNoData(tap(R.id.cafeteriaButton, "noData", "noData"), "cafeteria", "noData");
  }

  @Test
  public void tappedCafeteriaShowsTodaysMealsOrTheNoMealsScreen() {
    final String withoutMealsToday = "{\"shortName\":\"Old\",\"closedUntil\":\"Monday\",\"meals\":[{\"title\":\"Stew\",\"date\":\""
        + inDays(-1) + "\"}]}";
    // The overview is opened straight from a Context extra, with Main first and, second, a
    // cafeteria whose only meal was yesterday.
    final Activity overview = open(CafeteriaOverviewActivity.class,
        new Intent(context, CafeteriaOverviewActivity.class).putExtra("Context",
            "[" + cafeteria("Main", "", "") + "," + withoutMealsToday + "]"));
    final ListView list = overview.findViewById(R.id.cafeteriaList);
    list.performItemClick(null, 0, 0);
    final ListView meals = open(CafeteriaDetailActivity.class, shadowOf(overview).getNextStartedActivity())
        .findViewById(R.id.mealList);
    // Only Main's two meals dated today are listed; yesterday's stew is left out.
    assertEquals(2, meals.getAdapter().getCount());
    final View pasta = meals.getAdapter().getView(0, null, meals);
    assertEquals("Pasta", text(pasta, R.id.mealTitle));
    assertEquals("2,50", text(pasta, R.id.mealPrice));
    assertEquals(View.VISIBLE, pasta.findViewById(R.id.mealPrice).getVisibility());
    final View soup = meals.getAdapter().getView(1, pasta, meals);
    assertEquals("Soup", text(soup, R.id.mealTitle));
    // Soup has no priceStudents, so its price view is hidden even though the reused view showed
    // Pasta's price.
    assertEquals(View.GONE, soup.findViewById(R.id.mealPrice).getVisibility());

    // The second cafeteria has no meal today, so tapping it opens the noMeals screen instead of
    // the detail screen.
    list.performItemClick(null, 1, 1);
    assertNoData(shadowOf(overview).getNextStartedActivity(), "cafeteria", "noMeals");
  }

  @Test
  public void noDataScreenShowsIconAndTextForEachContentAndType() {
    final String[][] extras = {{"schedule", "noData"}, {"schedule", "noEvents"}, {"cafeteria", "noData"}, {"cafeteria", "noMeals"}};
    // Both schedule types share one icon and both cafeteria types share another, while each of the
    // four pairs has its own text.
    final int[] icons = {R.drawable.no_data_schedule, R.drawable.no_data_schedule, R.drawable.no_data_cafeteria,
        R.drawable.no_data_cafeteria};
    final int[] texts = {R.string.noSchedule, R.string.noEvents, R.string.noCafeteria, R.string.noMeals};
    for (int i = 0; i < extras.length; i++) {
      final Activity screen = buildActivity(NoDataActivity.class, new Intent(context, NoDataActivity.class)
          .putExtra("Content", extras[i][0]).putExtra("Type", extras[i][1])).setup().get();
      final ImageView icon = screen.findViewById(R.id.noDataIcon);
      // getCreatedFromResId tells which drawable resource the icon was loaded from.
      assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
      assertEquals(context.getString(texts[i]), text(screen.getWindow().getDecorView(), R.id.noDataText));
    }
  }
}
