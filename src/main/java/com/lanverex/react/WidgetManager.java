/*
 * Drives the schedule and cafeteria home-screen widgets from data that JavaScript passes to
 * updateWidget. The action first moves shared navigation state, either the day in currentDate or
 * the cafeteria in currentIndex. The type then picks scheduleSetUp or cafeteriaSetUp, which build
 * a RemoteViews tree, pass the selected JSON section to a list service, wire arrow and header
 * taps, and push the views to every widget of that provider. Data, flags and navigation live in
 * static fields that outlast a single call, and sendWidgetStatusEvent reports which widget kinds
 * are placed.
 */
package com.lanverex.react;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanverex.MainApplication;
import com.lanverex.ism.R;
import com.lanverex.widget.WidgetCafeteriaProvider;
import com.lanverex.widget.WidgetCafeteriaService;
import com.lanverex.widget.WidgetScheduleProvider;
import com.lanverex.widget.WidgetScheduleService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Nonnull;

public class WidgetManager extends ReactContextBaseJavaModule {

  /**
   * Written by each constructed module so the static sendWidgetStatusEvent can reach the bridge;
   * it stays null until a module exists.
   */
  public static ReactApplicationContext staticReactApplicationContext;

  /**
   * Per-instance scratch for the current render, overwritten on every call.
   */
  private RemoteViews views;
  private String deepLink;
  private ReadableArray widgetData;

  /**
   * Assigned the last data rendered by each widget type whenever that type is set up.
   */
  public static ReadableArray staticWidgetDataSchedule;
  public static ReadableArray staticWidgetDataCafeteria;
  public static final SimpleDateFormat reactFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.GERMAN);

  /**
   * Not assigned in this class. When true, the widget type uses its compact layout and the short
   * date format.
   */
  public static boolean smallScheduleLayout;
  public static boolean smallCafeteriaLayout;
  /**
   * Start true and are cleared by the first setup of the matching widget type.
   */
  public static boolean initializeSchedule = true;
  /**
   * Day shown by the schedule widget, as "yyyy/MM/dd". It starts at the day the class loads and is
   * moved only by incrementDate and decrementDate.
   */
  private static String currentDate = reactFormat.format(new Date());

  public static boolean initializeCafeteria = true;
  public static boolean noCafeteriaContent;
  /**
   * currentIndex selects one cafeteria in the data array. cafeteriaCount is that array's size from
   * the last cafeteria setup and bounds the wrap-around when stepping.
   */
  private static int cafeteriaCount = 0;
  private static int currentIndex = 0;

  /**
   * English or German weekday abbreviation followed by the date; the small variants drop the year.
   */
  private final SimpleDateFormat widgetFormatScheduleEn = new SimpleDateFormat("EEE, dd.MM.yyyy", Locale.ENGLISH);
  private final SimpleDateFormat widgetFormatScheduleDe = new SimpleDateFormat("EEE, dd.MM.yyyy", Locale.GERMAN);
  private final SimpleDateFormat widgetFormatScheduleEnSmall = new SimpleDateFormat("EEE, dd.MM", Locale.ENGLISH);
  private final SimpleDateFormat widgetFormatScheduleDeSmall = new SimpleDateFormat("EEE, dd.MM", Locale.GERMAN);

  /**
   * Set by whichever setup ran last. They choose the list service and the provider whose widgets
   * receive the views.
   */
  private Class serviceClass;
  private Class providerClass;

  public WidgetManager(ReactApplicationContext reactContext) {
    super(reactContext);

    staticReactApplicationContext = getReactApplicationContext();
  }

  /**
   * Does nothing until a module instance exists. Each flag is the string "true" when at least one
   * widget of that provider is placed.
   */
  @ReactMethod
  public static void sendWidgetStatusEvent() {
    if (staticReactApplicationContext != null) {
      AppWidgetManager manager = AppWidgetManager.getInstance(staticReactApplicationContext);

      int[] cafeteria_ids = manager.getAppWidgetIds(new ComponentName(staticReactApplicationContext, WidgetCafeteriaProvider.class));
      int[] schedule_ids = manager.getAppWidgetIds(new ComponentName(staticReactApplicationContext, WidgetScheduleProvider.class));

      WritableMap payload = Arguments.createMap();
      payload.putString("scheduleActive", String.valueOf(schedule_ids.length > 0));
      payload.putString("cafeteriaActive", String.valueOf(cafeteria_ids.length > 0));
      staticReactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onWidgetStatusChanged", payload);
    }
  }

  /**
   * widgetData is stored before the null check, but a null action returns without redrawing. An
   * unknown action redraws without moving navigation state. noCafeteriaContent is reset on every
   * call, so "noContent" forces the empty view for that call only.
   */
  @ReactMethod
  public void updateWidget(String type, ReadableArray widgetData, String action) {
    this.widgetData = widgetData;
    noCafeteriaContent = false;

    if (action == null)
      return;

    switch (action) {
      case "left_schedule":
        decrementDate();
        break;
      case "right_schedule":
        incrementDate();
        break;
      case "left_cafeteria":
        decrementIndex();
        break;
      case "right_cafeteria":
        incrementIndex();
        break;
      case "noContent":
        noCafeteriaContent = true;
        break;
    }
    // Any type other than "schedule" renders the cafeteria widget.
    if (type.equals("schedule"))
      scheduleSetUp();
    else
      cafeteriaSetUp();
  }

  @Nonnull
  @Override
  public String getName() {
    return "WidgetManager";
  }

  /**
   * Rebuilds the whole RemoteViews tree on each call, so every visibility, text and click target
   * is set again rather than patched.
   */
  private void cafeteriaSetUp() {
    initializeCafeteria = false;
    staticWidgetDataCafeteria = widgetData;
    serviceClass = WidgetCafeteriaService.class;
    providerClass = WidgetCafeteriaProvider.class;

    if (smallCafeteriaLayout)
      views = new RemoteViews(getReactApplicationContext().getPackageName(), R.layout.base_widget_cafeteria_small);
    else {
      views = new RemoteViews(getReactApplicationContext().getPackageName(), R.layout.base_widget_cafeteria);
      // Only the full layout gets the header icon; the empty-state branch below clears it again.
      views.setInt(R.id.icon, "setBackgroundResource", R.drawable.apple);
    }

    JsonArray parsedData = new Gson().fromJson(widgetData.toString(), JsonElement.class).getAsJsonArray();
    cafeteriaCount = parsedData.size();

    // Empty state: the header and list are hidden, the empty title is shown, and the views are
    // pushed without any click targets.
    if (noCafeteriaContent || cafeteriaCount == 0) {
      views.setInt(R.id.icon, "setBackgroundResource", 0);
      views.setViewVisibility(R.id.textViewWidgetHeader, View.INVISIBLE);
      views.setViewVisibility(R.id.emptyViewTitle, View.VISIBLE);
      views.setViewVisibility(R.id.listViewWidget, View.INVISIBLE);
      AppWidgetManager.getInstance(getReactApplicationContext()).updateAppWidget(new ComponentName(getReactApplicationContext(), providerClass), views);
      return;
    }

    views.setViewVisibility(R.id.listViewWidget, View.VISIBLE);
    views.setViewVisibility(R.id.textViewWidgetHeader, View.VISIBLE);

    // Clamps an index left over from a longer previous list; for example, index 3 with a new list
    // of 2 cafeterias restarts at 0 rather than at the last entry.
    if (currentIndex >= cafeteriaCount)
      currentIndex = 0;
    JsonObject cateteriaData = parsedData.get(currentIndex).getAsJsonObject();
    String stringSectionData = cateteriaData.get("meals").toString();

    // The deep link names the shown cafeteria by its shortName.
    deepLink = "lanverex://cafeteria?mensa=" + cateteriaData.get("shortName").getAsString();

    Intent intent = new Intent(MainApplication.getAppContext(), serviceClass);
    intent.putExtra("customExtras", stringSectionData);
    intent.putExtra("Layout", smallCafeteriaLayout);
    // Setting the intent's own URI as its data makes intents that differ only in extras compare as
    // distinct, so the host does not reuse a list adapter bound to older extras.
    intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
    views.setRemoteAdapter(R.id.listViewWidget, intent);
    if (widgetData.size() == 0)
      views.setViewVisibility(R.id.emptyViewTitle, View.VISIBLE);
    else
      views.setViewVisibility(R.id.emptyViewTitle, View.INVISIBLE);

    Intent nextIntent = new Intent(MainApplication.getAppContext(), WidgetCafeteriaProvider.class);
    nextIntent.setAction("Right");
    // Both arrows use request code 0 but different actions, so they remain separate pending
    // intents that broadcast "Right" or "Left" to WidgetCafeteriaProvider.
    PendingIntent nextPendingIntent = PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, nextIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

    Intent previousIntent = new Intent(MainApplication.getAppContext(), WidgetCafeteriaProvider.class);
    previousIntent.setAction("Left");
    PendingIntent previousPendingIntent = PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, previousIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

    views.setOnClickPendingIntent(R.id.arrow_right, nextPendingIntent);
    views.setOnClickPendingIntent(R.id.arrow_left, previousPendingIntent);

    // Strip the surrounding quotes of the JSON string
    String shortName = cateteriaData.get("shortName").toString();
    shortName = shortName.substring(1, shortName.length() - 1);
    views.setTextViewText(R.id.textViewWidgetHeader, shortName);

    views.setInt(R.id.layoutHeader, "setBackgroundResource", R.drawable.gradient_background);
    Intent launchAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
    PendingIntent launchAppPendingIntent = PendingIntent.getActivity(MainApplication.getAppContext(), 0, launchAppIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    views.setOnClickPendingIntent(R.id.layoutHeader, launchAppPendingIntent);

    // The header's immutable launch intent doubles as the list template, and fill-in data cannot
    // change an immutable one, so every meal tap opens the same cafeteria link.
    views.setPendingIntentTemplate(R.id.listViewWidget, launchAppPendingIntent);

    // The component name selects every placed widget of the provider, so all of them are updated
    // at once.
    AppWidgetManager.getInstance(getReactApplicationContext()).updateAppWidget(new ComponentName(getReactApplicationContext(), providerClass), views);
  }

  /**
   * Shows the section whose "title" exactly equals the text of currentDate, so titles must be
   * written in the same "yyyy/MM/dd" form to match.
   */
  private void scheduleSetUp() {
    initializeSchedule = false;
    staticWidgetDataSchedule = widgetData;

    if (smallScheduleLayout)
      views = new RemoteViews(getReactApplicationContext().getPackageName(), R.layout.base_widget_schedule_small);
    else {
      views = new RemoteViews(getReactApplicationContext().getPackageName(), R.layout.base_widget_schedule);
      views.setInt(R.id.icon, "setBackgroundResource", R.drawable.calendar);
    }

    serviceClass = WidgetScheduleService.class;
    providerClass = WidgetScheduleProvider.class;
    // The deep link carries the displayed day, so opening the app lands on that day's overview.
    deepLink = "lanverex://schedule/overview?day=" + currentDate;
    JsonArray parsedData = new Gson().fromJson(widgetData.toString(), JsonElement.class).getAsJsonArray();
    String stringSectionData = null;
    boolean foundData = false;

    // Takes the first matching section; with no match, stringSectionData stays null and the list
    // service receives a null extra.
    for (int i = 0; i < parsedData.size(); i++) {
      JsonObject sectionData = parsedData.get(i).getAsJsonObject();
      String dateString = sectionData.get("title").getAsString();
      if (dateString.equals(currentDate)) {
        stringSectionData = sectionData.get("data").toString();
        foundData = true;
        break;
      }
    }

    if (foundData)
      views.setViewVisibility(R.id.emptyViewTitle, View.INVISIBLE);
    else
      views.setViewVisibility(R.id.emptyViewTitle, View.VISIBLE);

    Date formatedDate = null;
    try {
      // Parsed back into a Date only to format the subtitle in the widget's language.
      formatedDate = reactFormat.parse(currentDate);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    String title;

    // Any device language whose three-letter code is not "eng" gets the German header and date
    // format.
    if (Locale.getDefault().getISO3Language().equals("eng")) {
      title = "Calendar";
      views.setTextViewText(R.id.textViewWidgetHeader, title);
      if (smallScheduleLayout)
        views.setTextViewText(R.id.subTitle, widgetFormatScheduleEnSmall.format(formatedDate));
      else
        views.setTextViewText(R.id.subTitle, widgetFormatScheduleEn.format(formatedDate));
    } else {
      title = "Kalender";
      views.setTextViewText(R.id.textViewWidgetHeader, title);
      if (smallScheduleLayout)
        views.setTextViewText(R.id.subTitle, widgetFormatScheduleDeSmall.format(formatedDate));
      else
        views.setTextViewText(R.id.subTitle, widgetFormatScheduleDe.format(formatedDate));
    }

    Intent intent = new Intent(MainApplication.getAppContext(), serviceClass);
    intent.putExtra("customExtras", stringSectionData);
    // Only the link prefix ending in "id=" is passed; no id is appended here.
    intent.putExtra("deepLink", "lanverex://schedule/detail?id=");
    intent.putExtra("Date", currentDate);
    intent.putExtra("Layout", smallScheduleLayout);
    // Same distinct-data step as in cafeteriaSetUp, so a changed date or data set binds a fresh
    // adapter.
    intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
    views.setRemoteAdapter(R.id.listViewWidget, intent);

    Intent nextIntent = new Intent(MainApplication.getAppContext(), WidgetScheduleProvider.class);
    nextIntent.setAction("Right");
    PendingIntent nextPendingIntent = PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, nextIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

    Intent previousIntent = new Intent(MainApplication.getAppContext(), WidgetScheduleProvider.class);
    previousIntent.setAction("Left");
    PendingIntent previousPendingIntent = PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, previousIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

    views.setOnClickPendingIntent(R.id.arrow_right, nextPendingIntent);
    views.setOnClickPendingIntent(R.id.arrow_left, previousPendingIntent);

    views.setInt(R.id.layoutHeader, "setBackgroundResource", R.drawable.gradient_background);
    Intent launchAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
    PendingIntent launchAppPendingIntent = PendingIntent.getActivity(MainApplication.getAppContext(), 0, launchAppIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    views.setOnClickPendingIntent(R.id.layoutHeader, launchAppPendingIntent);

    Intent clickIntentTemplate = new Intent(Intent.ACTION_VIEW).setPackage(MainApplication.getAppContext().getPackageName());
    // Unlike the cafeteria template, this one is mutable and holds only the action and this
    // package, so fill-in intents from list items can add the data the bare ACTION_VIEW intent
    // lacks.
    PendingIntent clickPendingIntentTemplate = PendingIntent.getActivity(MainApplication.getAppContext(), 0, clickIntentTemplate, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    views.setPendingIntentTemplate(R.id.listViewWidget, clickPendingIntentTemplate);

    AppWidgetManager.getInstance(getReactApplicationContext()).updateAppWidget(new ComponentName(getReactApplicationContext(), providerClass), views);
  }

  /**
   * Adds one day through Calendar so month and year boundaries roll over; for example, the 31st of
   * a 31-day month becomes the 1st of the next. If the parse fails, the calendar still holds the
   * current time and the result is tomorrow.
   */
  private void incrementDate() {
    Calendar calendar = Calendar.getInstance();

    try {
      calendar.setTime(reactFormat.parse(currentDate));
    } catch (ParseException e) {
      e.printStackTrace();
    }

    calendar.add(Calendar.DATE, 1);
    currentDate = reactFormat.format(calendar.getTime());
  }

  /**
   * Mirrors incrementDate, stepping back one day. Neither direction has a bound on how far the
   * widget can move.
   */
  private void decrementDate() {
    Calendar calendar = Calendar.getInstance();

    try {
      calendar.setTime(reactFormat.parse(currentDate));
    } catch (ParseException e) {
      e.printStackTrace();
    }

    calendar.add(Calendar.DATE, -1);
    currentDate = reactFormat.format(calendar.getTime());
  }

  /**
   * Wraps forward, so with 3 cafeterias index 2 goes to 0. A count of 0 leaves the index
   * unchanged, which avoids a modulo by zero.
   */
  private void incrementIndex() {
    if (cafeteriaCount != 0)
      currentIndex = (currentIndex + 1) % cafeteriaCount;
  }

  /**
   * Adding cafeteriaCount before the modulo keeps the result non-negative: with 3 cafeterias,
   * index 0 gives (0 - 1 + 3) % 3 = 2. The count comes from the previous setup, because
   * updateWidget steps before cafeteriaSetUp reads the new data.
   */
  private void decrementIndex() {
    if (cafeteriaCount != 0)
      currentIndex = (currentIndex - 1 + cafeteriaCount) % cafeteriaCount;
  }
}
