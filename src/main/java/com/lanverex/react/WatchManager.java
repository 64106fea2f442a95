/*
 * Carries schedule and cafeteria data from the React Native side to a paired Wear OS device
 * through the Wearable data layer. setWatchData stores each data set as a JSON array string in the
 * "MyPreferences" shared preferences, and updateWearOS then publishes both strings with a refresh
 * date under the "/update-wear" path. When that put fails, removeOneDay trims the data to a
 * shrinking window of upcoming days and retries, tracking the window in the static noOfDaysToAdd.
 * A local "connectionEvent" broadcast triggers sendConnectionEvent, which pushes the data if the
 * "connected" preference is set and notifies JavaScript.
 */
package com.lanverex.react;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import javax.annotation.Nonnull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WatchManager extends ReactContextBaseJavaModule {

  /**
   * Parses the "yyyy/MM/dd" schedule titles and meal dates and formats the refreshDate sent to the
   * watch.
   */
  private final static SimpleDateFormat reactFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.GERMAN);
  private ConnectionReceiver localBroadcastReceiver = new ConnectionReceiver();
  private LocalBroadcastManager localBroadcastManager;
  /**
   * Look-ahead window in days used by removeOneDay and shared across calls. Each failed put lowers
   * it by one, and a successful put or a failure at zero resets it to 6.
   */
  private static int noOfDaysToAdd = 6;

  public WatchManager(ReactApplicationContext reactContext) {
    super(reactContext);

    localBroadcastManager = LocalBroadcastManager.getInstance(reactContext);
    // Unregistered in onCatalystInstanceDestroy, so connection events reach this module only while
    // its React instance is alive.
    localBroadcastManager.registerReceiver(localBroadcastReceiver, new IntentFilter("connectionEvent"));
  }

  // Sends only the entries before the look-ahead date; on failure retries with one day less, down
  // to today. "noData" is sent on as it is.
  private static void removeOneDay(final Context context, String schedule, String cafeteria, boolean time) {
    // Takes the same class lock as the static synchronized updateWearOS, so the two never build
    // requests at the same time.
    synchronized (WatchManager.class) {
      JsonArray parsedSchedule = schedule.equals("noData") ? new JsonArray() : new Gson().fromJson(schedule, JsonElement.class).getAsJsonArray();
      JsonArray parsedCafeteria = cafeteria.equals("noData") ? new JsonArray() : new Gson().fromJson(cafeteria, JsonElement.class).getAsJsonArray();

      JsonArray futureSchedule = new JsonArray();
      JsonArray futureCafeteria = new JsonArray();

      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date());
      calendar.add(Calendar.DATE, noOfDaysToAdd);
      // Entries dated strictly before now plus noOfDaysToAdd days are kept, and parsed dates fall
      // at midnight. With 6, an entry six days ahead is kept because the cut-off includes the
      // current time of day, while one seven days ahead is dropped.
      Date futureDate = calendar.getTime();

      for (int i = 0; i < parsedSchedule.size(); i++) {
        JsonObject sectionData = parsedSchedule.get(i).getAsJsonObject();
        String dateString = sectionData.get("title").getAsString();

        // A title that fails to parse is dropped from the result rather than kept.
        try {
          Date formatedDate = reactFormat.parse(dateString);
          if (formatedDate.before(futureDate))
            futureSchedule.add(sectionData);
        } catch (ParseException e) {
          e.printStackTrace();
        }
      }

      for (int i = 0; i < parsedCafeteria.size(); i++) {
        JsonObject mensaData = parsedCafeteria.get(i).getAsJsonObject();
        JsonArray mealList = mensaData.get("meals").getAsJsonArray();
        JsonArray futureMealList = new JsonArray();

        for (int j = 0; j < mealList.size(); j++) {
          JsonObject mealData = mealList.get(j).getAsJsonObject();
          String mealDate = mealData.get("date").getAsString();
          try {
            Date formatedMealDate = reactFormat.parse(mealDate);
            if (formatedMealDate.before(futureDate))
              futureMealList.add(mealData);
          } catch (ParseException e) {
            e.printStackTrace();
          }
        }
        // Every cafeteria object is kept even when none of its meals fall inside the window; only
        // its "meals" array is replaced by the filtered one.
        mensaData.remove("meals");
        mensaData.add("meals", futureMealList);
        futureCafeteria.add(mensaData);
      }
      // refreshDate is one day past the cut-off, that is today plus noOfDaysToAdd plus one, so
      // seven days ahead with the initial 6.
      calendar.add(Calendar.DATE, 1);
      Date newestdate = calendar.getTime();
      String refreshDate = reactFormat.format(newestdate);
      // These strings also become the input of the next retry, so each retry filters the already
      // trimmed arrays again.
      final String nextSchedule = schedule.equals("noData") ? schedule : futureSchedule.toString();
      final String nextCafeteria = cafeteria.equals("noData") ? cafeteria : futureCafeteria.toString();

      final PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/update-wear");

      putDataMapReq.getDataMap().putString("schedule", nextSchedule);
      putDataMapReq.getDataMap().putString("cafeteria", nextCafeteria);
      putDataMapReq.getDataMap().putString("refreshDate", refreshDate);

      if (time) {
        putDataMapReq.getDataMap().putLong("time", new Date().getTime());
      }

      final PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
      // Marked urgent so the data layer sends it without batching delay.
      putDataReq.setUrgent();
      final Task<DataItem> dataItemTask = Wearable.getDataClient(context).putDataItem(putDataReq);
      // A successful put restores the full window for the next update.
      dataItemTask.addOnSuccessListener(dataItem -> noOfDaysToAdd = 6);
      dataItemTask.addOnFailureListener(task -> {
        // Each failure narrows the window by one and retries recursively; once a put with window 0
        // fails, the counter resets and no further retry is made. Starting from 6, this gives at
        // most seven attempts with windows 6, 5, 4, 3, 2, 1 and 0.
        if (noOfDaysToAdd > 0) {
          noOfDaysToAdd--;
          removeOneDay(context, nextSchedule, nextCafeteria, time);
        } else {
          noOfDaysToAdd = 6;
        }
      });
    }
  }

  /**
   * Publishes the stored strings unfiltered; only when this put fails does removeOneDay take over
   * with its trimming retries. Missing preference keys fall back to "noData".
   */
  public static synchronized void updateWearOS(final Context context, final boolean time) {
    SharedPreferences sharedPref = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

    String watchSchedule = sharedPref.getString("ScheduleData", "noData");
    String watchCafeteria = sharedPref.getString("CafeteriaData", "noData");

    if (watchSchedule == null || watchCafeteria == null)
      return;

    final PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/update-wear");

    putDataMapReq.getDataMap().putString("schedule", watchSchedule);
    putDataMapReq.getDataMap().putString("cafeteria", watchCafeteria);

    // With time set and neither data set stored, refreshDate is sent as null. Otherwise it is
    // today plus 8 days, one day later than the seven-day refreshDate of removeOneDay's first
    // retry.
    if (time && watchSchedule.equals("noData") && watchCafeteria.equals("noData")) {
      putDataMapReq.getDataMap().putString("refreshDate", null);
    } else {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date());
      calendar.add(Calendar.DATE, 8);
      Date futureDate = calendar.getTime();

      String refreshDate = reactFormat.format(futureDate);
      putDataMapReq.getDataMap().putString("refreshDate", refreshDate);
    }

    if (time) {
      // The timestamp differs on every call, so the data item's content changes even when both
      // strings are unchanged.
      putDataMapReq.getDataMap().putLong("time", new Date().getTime());
    }

    final PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
    putDataReq.setUrgent();
    final Task<DataItem> dataItemTask = Wearable.getDataClient(context).putDataItem(putDataReq);
    // Only failure is handled here, and a success leaves noOfDaysToAdd as it was.
    dataItemTask.addOnFailureListener(task -> {
      removeOneDay(context, watchSchedule, watchCafeteria, time);
    });
  }

  /**
   * Forwards every "connectionEvent" local broadcast to sendConnectionEvent. As an inner class, it
   * is bound to the module instance that registered it.
   */
  public class ConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      sendConnectionEvent();
    }
  }

  @Nonnull
  @Override
  public String getName() {
    return "WatchManager";
  }

  @Override
  public void onCatalystInstanceDestroy() {
    super.onCatalystInstanceDestroy();
    localBroadcastManager.unregisterReceiver(localBroadcastReceiver);
  }

  @ReactMethod
  public void sendConnectionEvent() {
    WritableMap payload = Arguments.createMap();
    // The "connected" flag is read from the default shared preferences, not from "MyPreferences"
    // where the data lives, and is sent as the string "true" or "false".
    payload.putString("supported", String.valueOf(PreferenceManager.getDefaultSharedPreferences(getReactApplicationContext()).getBoolean("connected", false)));

    if (PreferenceManager.getDefaultSharedPreferences(getReactApplicationContext()).getBoolean("connected", false)) {
      // Passes time as true, so the push carries a timestamp and, when no data is stored, a null
      // refreshDate.
      updateWearOS(getReactApplicationContext(), true);
    }

    getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onSessionConnect", payload);
  }

  @ReactMethod
  public void setWatchData(ReadableArray watchData, String watchDataType) {
    // Re-serialises the bridge array through Gson so the stored value is a JSON array string that
    // removeOneDay can read back with getAsJsonArray.
    String formatedString = new Gson().fromJson(watchData.toString(), JsonElement.class).getAsJsonArray().toString();

    SharedPreferences sharedPref = getReactApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();

    // Any type other than "schedule" is stored as cafeteria data.
    if (watchDataType.equals("schedule")) {
      editor.putString("ScheduleData", formatedString);
    } else {
      editor.putString("CafeteriaData", formatedString);
    }
    // apply writes to disk asynchronously, but the in-memory preferences already hold the new
    // value, so the read in updateWearOS below sees it.
    editor.apply();

    // Passes time as false, so no timestamp is added and refreshDate is always eight days ahead.
    updateWearOS(getReactApplicationContext(), false);
  }
}
