/*
 * Tests the schedule and cafeteria widgets through the app's WidgetManager module and
 * WidgetHostShadow. Each test places a widget and sends JSON arrays as JS would, then reads the
 * widget's views, list rows, click intents and the events that reached JS. A tap clicks a view and
 * idles the main looper so the provider's broadcast runs before the assertions, and resize changes
 * only the minimum width option.
 */
package com.lanverex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.lanverex.ism.R;
import com.lanverex.react.JsSide;
import com.lanverex.react.WidgetManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class WidgetTest {

  private final Application context = RuntimeEnvironment.getApplication();
  private final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
  private final WidgetHostShadow host = Shadow.extract(appWidgetManager);
  /**
   * JUnit makes a new instance per test, so each test gets its own modules and an empty event list
   * before placing widgets.
   */
  private final JsSide js = new JsSide();
  private final WidgetManager widgetManager = (WidgetManager) js.modules.get("WidgetManager");

  private static Calendar inDays(final int days) {
    // Relative to the current time, so a run across midnight can see two different todays.
    final Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.DATE, days);
    return calendar;
  }

  private static String date(final String pattern, final Locale locale, final Calendar day) {
    return new SimpleDateFormat(pattern, locale).format(day.getTime());
  }

  private View view(final int widgetId, final int viewId) {
    return host.getViewFor(widgetId).findViewById(viewId);
  }

  private String text(final int widgetId, final int viewId) {
    return ((TextView) view(widgetId, viewId)).getText().toString();
  }

  /** Taps a widget's button, whose broadcast goes to the widget's provider. */
  private void tap(final int widgetId, final int viewId) {
    view(widgetId, viewId).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void resize(final int widgetId, final int minWidth) {
    final Bundle options = new Bundle();
    options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
    appWidgetManager.updateAppWidgetOptions(widgetId, options);
  }

  /**
   * Reads every row from a fresh factory, giving for example "Lecture 10:00 - 11:30" for a timed
   * event.
   */
  private List<String> rows(final Class<? extends RemoteViewsService> service, final Class<?> provider) {
    final RemoteViewsService.RemoteViewsFactory rows = host.rows(service, provider);
    final List<String> texts = new ArrayList<>();
    for (int i = 0; i < rows.getCount(); i++) {
      texts.add(WidgetHostShadow.text(rows.getViewAt(i)));
    }
    return texts;
  }

  @Test
  public void scheduleWidgetShowsOneDayAndMovesByDays() {
    final int id = host.createWidget(WidgetScheduleProvider.class, R.layout.base_widget_schedule);
    final String today = date("yyyy/MM/dd", Locale.GERMAN, inDays(0));
    // One section titled today with one untimed event, so today is not empty.
    widgetManager.updateWidget("schedule", JsSide.array("[{\"title\":\"" + today + "\",\"data\":[{\"title\":\"Lecture\"}]}]"),
                               "update");
    assertEquals("Calendar", text(id, R.id.textViewWidgetHeader));
    // Robolectric's default locale is English, hence "Calendar" and an English weekday.
    assertEquals(date("EEE, dd.MM.yyyy", Locale.ENGLISH, inDays(0)), text(id, R.id.subTitle));
    assertEquals(View.INVISIBLE, view(id, R.id.emptyViewTitle).getVisibility());

    // Tomorrow has no section, so the empty view appears; the left arrow then goes back to today.
    tap(id, R.id.arrow_right);
    assertEquals(date("EEE, dd.MM.yyyy", Locale.ENGLISH, inDays(1)), text(id, R.id.subTitle));
    assertEquals(View.VISIBLE, view(id, R.id.emptyViewTitle).getVisibility());
    tap(id, R.id.arrow_left);
    assertEquals(date("EEE, dd.MM.yyyy", Locale.ENGLISH, inDays(0)), text(id, R.id.subTitle));

    // The resize below redraws the widget, which then reads its header in German.
    Locale.setDefault(Locale.GERMAN);
    // At width 110 the date drops its year and the layout has no icon view at all; at 300 the year
    // returns.
    resize(id, 110);
    assertEquals("Kalender", text(id, R.id.textViewWidgetHeader));
    assertEquals(date("EEE, dd.MM", Locale.GERMAN, inDays(0)), text(id, R.id.subTitle));
    assertNull(view(id, R.id.icon));
    resize(id, 300);
    assertEquals(date("EEE, dd.MM.yyyy", Locale.GERMAN, inDays(0)), text(id, R.id.subTitle));
  }

  @Test
  public void cafeteriaWidgetCyclesThroughCafeteriasAndShowsWhenThereAreNone() {
    final int id = host.createWidget(WidgetCafeteriaProvider.class, R.layout.base_widget_cafeteria);
    widgetManager.updateWidget("cafeteria", JsSide.array("[{\"shortName\":\"North\",\"meals\":[{\"title\":\"Pasta\"}]},"
                                                         + "{\"shortName\":\"South\",\"meals\":[]},{\"shortName\":\"East\",\"meals\":[]}]"),
                               "update");
    assertEquals("North", text(id, R.id.textViewWidgetHeader));
    // The adapter intent carries the shown cafeteria's meals as JSON, here North's one meal.
    assertEquals("[{\"title\":\"Pasta\"}]", host.adapterIntent(WidgetCafeteriaProvider.class).getStringExtra("customExtras"));
    assertEquals(View.INVISIBLE, view(id, R.id.emptyViewTitle).getVisibility());
    resize(id, 110);
    // Narrow widgets keep the icon view, but without a background.
    assertNull(view(id, R.id.icon).getBackground());
    resize(id, 300);
    assertNotNull(view(id, R.id.icon).getBackground());
    // Right from North runs South, East, then wraps to North; left from North wraps to East, then
    // South, then North.
    final String[] taps = {"South", "East", "North", "East", "South", "North"};
    for (int i = 0; i < taps.length; i++) {
      tap(id, i < 3 ? R.id.arrow_right : R.id.arrow_left);
      assertEquals(taps[i], text(id, R.id.textViewWidgetHeader));
    }
    // At the third when an update brings two: the widget starts over at the first.
    tap(id, R.id.arrow_left);
    // Before this update the widget shows East at index 2; with only two cafeterias it falls back
    // to the first.
    widgetManager.updateWidget("cafeteria", JsSide.array("[{\"shortName\":\"North\",\"meals\":[]},{\"shortName\":\"South\",\"meals\":[]}]"),
                               "update");
    assertEquals("North", text(id, R.id.textViewWidgetHeader));
    // The header opens a deep link that names the shown cafeteria by its shortName.
    tap(id, R.id.layoutHeader);
    assertEquals(Uri.parse("lanverex://cafeteria?mensa=North"), shadowOf(context).getNextStartedActivity().getData());

    // "noContent" hides the header and the list even though the array has a cafeteria.
    widgetManager.updateWidget("cafeteria", JsSide.array("[{\"shortName\":\"North\",\"meals\":[]}]"), "noContent");
    assertEquals(View.INVISIBLE, view(id, R.id.textViewWidgetHeader).getVisibility());
    assertEquals(View.INVISIBLE, view(id, R.id.listViewWidget).getVisibility());
    assertEquals(View.VISIBLE, view(id, R.id.emptyViewTitle).getVisibility());
    // An empty array in update mode also shows the empty view.
    widgetManager.updateWidget("cafeteria", JsSide.array("[]"), "update");
    assertEquals(View.INVISIBLE, view(id, R.id.listViewWidget).getVisibility());
    assertEquals(View.VISIBLE, view(id, R.id.emptyViewTitle).getVisibility());
  }

  @Test
  public void placingOrRemovingAWidgetReportsTheWidgetStatus() {
    final int id = host.createWidget(WidgetCafeteriaProvider.class, R.layout.base_widget_cafeteria);
    // Placing the widget alone has already sent one event to JS.
    assertEquals(1, js.events.size());
    // Removal arrives as the deleted broadcast to the provider, which is delivered once the main
    // looper idles.
    context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(context, WidgetCafeteriaProvider.class)
                                                                                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, js.events.size());
    assertTrue(js.events.get(1).startsWith("onWidgetStatusChanged "));
  }

  @Test
  public void widgetServicesGiveOneRowPerEventOrMeal() throws Exception {
    host.createWidget(WidgetScheduleProvider.class, R.layout.base_widget_schedule);
    final String day = date("yyyy-MM-dd'T'", Locale.GERMAN, inDays(0));
    widgetManager.updateWidget("schedule", JsSide.array("[{\"title\":\"" + date("yyyy/MM/dd", Locale.GERMAN, inDays(0))
        + "\",\"data\":[{\"title\":\"Lecture\",\"start\":\"" + day + "10:00:00\",\"end\":\"" + day + "11:30:00\",\"id\":\"7\"},"
        + "{\"title\":\"Holiday\",\"allDay\":true}]}]"), "update");
    // Times print as HH:mm - HH:mm, and an all-day event prints All day.
    assertEquals(Arrays.asList("Lecture 10:00 - 11:30", "Holiday All day"), rows(WidgetScheduleService.class, WidgetScheduleProvider.class));
    final RemoteViewsService.RemoteViewsFactory factory = host.rows(WidgetScheduleService.class, WidgetScheduleProvider.class);
    // Sends the template with the first row's fill-in intent, as a launcher does on a tap.
    host.clickTemplate(WidgetScheduleProvider.class).send(context, 0, WidgetHostShadow.fillInIntent(factory.getViewAt(0)));
    final Intent opened = shadowOf(context).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    // The event's id 7 becomes the deep link's id.
    assertEquals(Uri.parse("lanverex://schedule/detail?id=7"), opened.getData());
    // The all-day event has no id, and its fill-in intent has no data.
    assertNull(WidgetHostShadow.fillInIntent(factory.getViewAt(1)).getData());

    host.createWidget(WidgetCafeteriaProvider.class, R.layout.base_widget_cafeteria);
    widgetManager.updateWidget("cafeteria", JsSide.array("[{\"shortName\":\"North\",\"meals\":[{\"title\":\"Pasta\","
        + "\"priceStudents\":\"2,50\"},{\"title\":\"Soup\"}]}]"), "update");
    // A meal without priceStudents leaves an empty row text, hence the trailing space.
    assertEquals(Arrays.asList("Pasta 2,50", "Soup "), rows(WidgetCafeteriaService.class, WidgetCafeteriaProvider.class));
  }

  @Test
  public void widgetStatusTellsWhichWidgetsArePlaced() {
    host.createWidget(WidgetScheduleProvider.class, R.layout.base_widget_schedule);
    // Drops the event that placing the widget sent, so only the explicit status event remains.
    js.events.clear();
    WidgetManager.sendWidgetStatusEvent();
    // Both flags are strings in a map printed in insertion order, one per widget kind.
    assertEquals(Collections.singletonList("onWidgetStatusChanged {scheduleActive=true, cafeteriaActive=false}"), js.events);
  }
}
