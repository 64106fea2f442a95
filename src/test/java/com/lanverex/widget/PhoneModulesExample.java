/*
 * Drives the phone app end to end without asserting: it builds today's schedule and cafeteria
 * arrays as JS would send them and starts both Data Layer listener services and the app's modules.
 * It pushes the arrays to the watch and to two placed widgets, then prints the JS events, the
 * stored preferences, the watch launch intent and each widget's rows. Main-looper idling between
 * steps lets posted broadcasts and Data Layer callbacks run before their results are printed. A
 * tap on each right arrow then shows the widgets' next page.
 */
package com.lanverex.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableArray;
import com.google.android.gms.wearable.Wearable;
import com.lanverex.DataLayerListenerService;
import com.lanverex.LaunchActivity;
import com.lanverex.ism.R;
import com.lanverex.react.JsSide;
import com.lanverex.react.WatchListenerService;
import com.lanverex.react.WatchManager;
import com.lanverex.react.WidgetManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * Starts the phone app's native modules on Robolectric as React Native would, plays the JS side with
 * today's schedule and cafeterias, and prints what reached JS, the watch and the widgets.
 * Run it with: mvn test -Dtest=PhoneModulesExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class PhoneModulesExample {

  private final Application context = RuntimeEnvironment.getApplication();
  private final WidgetHostShadow host = Shadow.extract(AppWidgetManager.getInstance(context));

  @Test
  public void run() {
    // A fixed locale keeps the format independent of the machine's default locale.
    final String today = new SimpleDateFormat("yyyy/MM/dd", Locale.GERMAN).format(new Date());
    // Gives the ISO date plus T, so day + "10:00:00" reads as a local timestamp on today.
    final String day = today.replace('/', '-') + "T";
    final ReadableArray schedule = JsSide.array("[{\"title\":\"" + today + "\",\"data\":[{\"title\":\"Algorithms\","
        + "\"start\":\"" + day + "10:00:00\",\"end\":\"" + day + "11:30:00\",\"location\":\"Room 101\",\"id\":\"42\"},"
        + "{\"title\":\"Study day\",\"allDay\":true,\"id\":\"43\"}]}]");
    // Each cafeteria has seven empty openings lists and one meal dated today.
    final ReadableArray cafeterias = JsSide.array("[{\"shortName\":\"Main Hall\",\"openings\":[[],[],[],[],[],[],[]],"
        + "\"meals\":[{\"title\":\"Pasta\",\"date\":\"" + today + "\",\"priceStudents\":\"2,90 €\"}]},"
        + "{\"shortName\":\"Garden\",\"openings\":[[],[],[],[],[],[],[]],\"meals\":[{\"title\":\"Soup\",\"date\":\""
        + today + "\",\"priceStudents\":\"1,80 €\"}]}]");

    // The phone's and the watch's ends of the Data Layer, and the JS side with the app's modules.
    Robolectric.setupService(WatchListenerService.class);
    // Both listener services must be live before any put, since the Data Layer hands a changed
    // item only to live listener services.
    Robolectric.setupService(DataLayerListenerService.class);
    final JsSide js = new JsSide();
    final WatchManager watchManager = (WatchManager) js.modules.get("WatchManager");
    final WidgetManager widgetManager = (WidgetManager) js.modules.get("WidgetManager");

    Wearable.pairNode(context, "watch");
    idle();
    watchManager.setWatchData(schedule, "schedule");
    watchManager.setWatchData(cafeterias, "cafeteria");
    watchManager.sendConnectionEvent();
    // Delivers the queued Data Layer callbacks and events before they are printed.
    idle();
    System.out.println("Events that reached JS: " + js.events);
    // Phone and watch ends share one Robolectric application, so the watch's preferences are read
    // from this same context.
    System.out.println("Stored on the watch: "
        + context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getAll());
    // getNextStartedActivity gives null if LaunchActivity started nothing, and getStringExtra
    // gives null for a missing extra; either makes the print below throw.
    final Intent opened = shadowOf(Robolectric.buildActivity(LaunchActivity.class).setup().get()).getNextStartedActivity();
    System.out.println("The watch app opens " + opened.getComponent().getShortClassName() + " with "
        + opened.getStringExtra("Schedule").length() + " characters of schedule and "
        + opened.getStringExtra("Cafeteria").length() + " of cafeterias");

    // Places one widget of each provider; updates then reach them through WidgetHostShadow's
    // updateAppWidget.
    final int scheduleWidget = host.createWidget(WidgetScheduleProvider.class, R.layout.base_widget_schedule);
    final int cafeteriaWidget = host.createWidget(WidgetCafeteriaProvider.class, R.layout.base_widget_cafeteria);
    widgetManager.updateWidget("schedule", schedule, "update");
    widgetManager.updateWidget("cafeteria", cafeterias, "update");
    print(scheduleWidget, WidgetScheduleService.class, WidgetScheduleProvider.class);
    print(cafeteriaWidget, WidgetCafeteriaService.class, WidgetCafeteriaProvider.class);
    // performClick fires the arrow's pending intent; the broadcast reaches the provider only after
    // the idle below.
    host.getViewFor(scheduleWidget).findViewById(R.id.arrow_right).performClick();
    host.getViewFor(cafeteriaWidget).findViewById(R.id.arrow_right).performClick();
    idle();
    System.out.println("After one tap on each widget's right arrow:");
    print(scheduleWidget, WidgetScheduleService.class, WidgetScheduleProvider.class);
    print(cafeteriaWidget, WidgetCafeteriaService.class, WidgetCafeteriaProvider.class);
    System.out.println("Events that reached JS: " + js.events);
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Builds one line: the header, the subtitle if the layout has one, each list row, and the empty
   * view's text only when it shows.
   */
  private void print(final int widgetId, final Class<? extends RemoteViewsService> service, final Class<?> provider) {
    final View widget = host.getViewFor(widgetId);
    final StringBuilder line = new StringBuilder(provider.getSimpleName() + ": "
        + ((TextView) widget.findViewById(R.id.textViewWidgetHeader)).getText());
    final TextView subTitle = widget.findViewById(R.id.subTitle);
    if (subTitle != null) {
      line.append(" | ").append(subTitle.getText());
    }
    final RemoteViewsService.RemoteViewsFactory rows = host.rows(service, provider);
    for (int i = 0; i < rows.getCount(); i++) {
      line.append(" | ").append(WidgetHostShadow.text(rows.getViewAt(i)));
    }
    if (widget.findViewById(R.id.emptyViewTitle).getVisibility() == View.VISIBLE) {
      line.append(" | ").append(((TextView) widget.findViewById(R.id.emptyViewTitle)).getText());
    }
    System.out.println(line);
  }
}
