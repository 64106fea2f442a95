/*
 * Runs the watch's DataLayerListenerService and the phone's WatchListenerService together in one
 * Robolectric process, so a put or a message on one side reaches the other through Wearable. Both
 * sides share the MyPreferences file and the default preferences. Each test drives one side and
 * checks the result: what the other side stored, the flags it wrote, the events JsSide recorded,
 * or whether LaunchActivity was started again.
 */
package com.lanverex.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.lanverex.DataLayerListenerService;
import com.lanverex.LaunchActivity;
import com.lanverex.MainActivity;

import java.util.Calendar;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The watch and the phone in one process: both listener services run, and the Data Layer joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLinkTest {

  private final Application context = RuntimeEnvironment.getApplication();
  private final SharedPreferences stored = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
  private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

  @Before
  public void startListeners() {
    // Both listeners are set up before each test, so the puts and messages from either side have a
    // receiver.
    Robolectric.setupService(DataLayerListenerService.class);
    Robolectric.setupService(WatchListenerService.class);
  }

  private static void idle() {
    // Delivery runs on the main looper, so each step is followed by idle before its results are
    // checked.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static String inDays(final int days) {
    final Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.DATE, days);
    return MainActivity.DATE_FORMAT.format(calendar.getTime());
  }

  private void assertRelaunched(final boolean relaunched) {
    // A relaunch starts LaunchActivity as a new task on top of a cleared one; no relaunch means no
    // started intent at all.
    final Intent next = shadowOf(context).getNextStartedActivity();
    if (!relaunched) {
      assertNull(next);
      return;
    }
    assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
  }

  @Test
  public void launchWithoutDataAsksTheFirstConnectedNode() {
    // LaunchActivity's background work waits on this executor until runAll, so each launch's
    // request finishes before the checks.
    final PausedExecutorService background = new PausedExecutorService();
    ShadowPausedAsyncTask.overrideExecutor(background);
    Robolectric.buildActivity(LaunchActivity.class).setup();
    background.runAll();
    idle();
    // With no node paired, the request reaches no one and nothing is stored.
    assertFalse(stored.contains("ScheduleData"));

    Wearable.pairNode(context, "phone");
    Robolectric.buildActivity(LaunchActivity.class).setup();
    background.runAll();
    idle();
    // The phone answered with what it has: nothing yet.
    assertEquals("noData", stored.getString("ScheduleData", null));
    assertEquals("noData", stored.getString("CafeteriaData", null));
  }

  @Test
  public void dataItemIsStoredAndRelaunchesOnlyWhileActive() {
    final PutDataMapRequest request = PutDataMapRequest.create("/update-wear");
    // The keys schedule, cafeteria and refreshDate end up in ScheduleData, CafeteriaData and
    // RefreshDate.
    request.getDataMap().putString("schedule", "[1]");
    request.getDataMap().putString("cafeteria", "[2]");
    request.getDataMap().putString("refreshDate", "2030/01/01");
    Wearable.getDataClient(context).putDataItem(request.asPutDataRequest());
    idle();
    assertEquals("[1]", stored.getString("ScheduleData", null));
    assertEquals("[2]", stored.getString("CafeteriaData", null));
    assertEquals("2030/01/01", stored.getString("RefreshDate", null));
    // isActive is not set, as after MainActivity has paused, so the data is only stored.
    assertRelaunched(false);

    settings.edit().putBoolean("isActive", true).commit();
    request.getDataMap().putString("refreshDate", "2030/01/02");
    Wearable.getDataClient(context).putDataItem(request.asPutDataRequest());
    idle();
    assertEquals("2030/01/02", stored.getString("RefreshDate", null));
    assertRelaunched(true);

    // An item without entries leaves none stored, so LaunchActivity asks for data again.
    final PutDataMapRequest empty = PutDataMapRequest.create("/update-wear");
    empty.getDataMap().putString("refreshDate", "2030/01/03");
    Wearable.getDataClient(context).putDataItem(empty.asPutDataRequest());
    idle();
    assertFalse(stored.contains("ScheduleData"));
  }

  @Test
  public void capabilityChangeStoresIsConnectedAndRelaunchesOnlyWhileActive() {
    Wearable.pairNode(context, "phone");
    idle();
    // The watch's listener stores isConnected, a different key from the phone's connected.
    assertTrue(settings.getBoolean("isConnected", false));
    assertRelaunched(false);

    // Once isActive is set, as MainActivity's onResume does, the next capability change also
    // starts LaunchActivity again.
    settings.edit().putBoolean("isActive", true).commit();
    Wearable.unpairNode(context, "phone");
    idle();
    assertFalse(settings.getBoolean("isConnected", true));
    assertRelaunched(true);
  }

  @Test
  public void setWatchDataStoresItAndPutsItForTheWatch() {
    final WatchManager watchManager = (WatchManager) new JsSide().modules.get("WatchManager");
    // JsSide.array builds the module's array argument from JSON text.
    watchManager.setWatchData(JsSide.array("[{\"title\":\"" + inDays(0) + "\",\"data\":[]}]"), "schedule");
    idle();
    assertEquals("[{\"title\":\"" + inDays(0) + "\",\"data\":[]}]", stored.getString("ScheduleData", null));
    // Only the watch's listener writes the refresh date.
    assertEquals(inDays(8), stored.getString("RefreshDate", null));

    watchManager.setWatchData(JsSide.array("[{\"shortName\":\"Main\",\"meals\":[]}]"), "cafeteria");
    idle();
    assertEquals("[{\"shortName\":\"Main\",\"meals\":[]}]", stored.getString("CafeteriaData", null));
  }

  @Test
  public void itemOverTheLimitIsPutAgainWithFewerDaysDownToToday() {
    final WatchManager watchManager = (WatchManager) new JsSide().modules.get("WatchManager");
    // No cafeterias stored yet. Eight days of 20 KB each: 160 KB, over the Data Layer's 100 KB.
    final String event = "{\"title\":\"" + String.join("", Collections.nCopies(20000, "x")) + "\"}";
    // Day i has the title inDays(i) and one event of about 20,000 characters, so the size grows by
    // that much for each day.
    final JsonArray days = new JsonArray();
    for (int i = 0; i < 8; i++) {
      days.add(new Gson().fromJson("{\"title\":\"" + inDays(i) + "\",\"data\":[" + event + "]}", JsonElement.class));
    }
    watchManager.setWatchData(JsSide.array(days.toString()), "schedule");
    idle();
    final JsonArray received = new Gson().fromJson(stored.getString("ScheduleData", null), JsonElement.class).getAsJsonArray();
    // Six days, about 120,000 characters, are still over the limit, while five fit. The test
    // expects days 0 to 4 with today first, and a refresh date of day 5, the first day left out.
    assertEquals(5, received.size());
    assertEquals(inDays(0), received.get(0).getAsJsonObject().get("title").getAsString());
    assertEquals(inDays(5), stored.getString("RefreshDate", null));
    // No cafeterias were stored on the phone, so the watch receives noData for them.
    assertEquals("noData", stored.getString("CafeteriaData", null));

    // Today alone is over 100 KB: the retries end at today, and the watch keeps what it has.
    watchManager.setWatchData(JsSide.array("[{\"title\":\"" + inDays(0) + "\",\"data\":[" + event.replace("x", "xxxxxx") + "]}]"), "schedule");
    idle();
    // Today's single event of about 120,000 characters cannot be sent, so the refresh date from
    // the last successful put stays.
    assertEquals(inDays(5), stored.getString("RefreshDate", null));
  }

  @Test
  public void connectionEventEmitsSupportedAndPushesDataOnlyWhenConnected() {
    final JsSide js = new JsSide();
    stored.edit().putString("ScheduleData", "[]").putString("CafeteriaData", "[]").commit();
    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("connectionEvent"));
    idle();
    // Without the connected flag, the module emits supported=false and pushes nothing, so the
    // watch writes no refresh date.
    assertEquals(Collections.singletonList("onSessionConnect {supported=false}"), js.events);
    assertFalse(stored.contains("RefreshDate"));

    settings.edit().putBoolean("connected", true).commit();
    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("connectionEvent"));
    idle();
    assertEquals("onSessionConnect {supported=true}", js.events.get(1));
    // With connected set, it emits supported=true and pushes the data, and the watch's listener
    // sets the refresh date eight days ahead.
    assertEquals(inDays(8), stored.getString("RefreshDate", null));
  }

  @Test
  public void phoneListenerStoresConnectedAndAnswersTheWatchsRequest() {
    Wearable.pairNode(context, "watch");
    idle();
    // Pairing a node makes WatchListenerService store connected.
    assertTrue(settings.getBoolean("connected", false));

    stored.edit().putString("ScheduleData", "[]").putString("CafeteriaData", "[]").commit();
    Wearable.getMessageClient(context).sendMessage("watch", "/other", new byte[0]);
    idle();
    // A message on any other path is ignored, so no data reaches the watch.
    assertFalse(stored.contains("RefreshDate"));
    Wearable.getMessageClient(context).sendMessage("watch", "/update-wear", new byte[0]);
    idle();
    // /update-wear makes the phone push its stored data, after which the watch's listener writes
    // the refresh date.
    assertEquals(inDays(8), stored.getString("RefreshDate", null));

    // Created after the earlier events, so its list holds only the event from unpairing.
    final JsSide js = new JsSide();
    Wearable.unpairNode(context, "watch");
    idle();
    assertFalse(settings.getBoolean("connected", true));
    assertEquals(Collections.singletonList("onSessionConnect {supported=false}"), js.events);
  }
}
