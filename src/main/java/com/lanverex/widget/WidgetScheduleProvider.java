/*
 * Handles widget broadcasts in two ways: it draws the widget again from the array WidgetManager
 * last kept for this type, or it tells WidgetManager that the set of widgets changed. The subclass
 * changes only type(), which picks the data field, the layout flag and the action suffix.
 */
package com.lanverex.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ReadableArray;
import com.lanverex.react.WidgetManager;

public class WidgetScheduleProvider extends AppWidgetProvider {

  // The widget's type for WidgetManager; WidgetCafeteriaProvider answers "cafeteria"
  protected String type() {
    return "schedule";
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    super.onReceive(context, intent);

    // A "Right" broadcast to the cafeteria provider redraws with the action "right_cafeteria"; any
    // other action stops after the super call.
    if ("Left".equals(intent.getAction()))
      redraw("left_" + type());
    else if ("Right".equals(intent.getAction()))
      redraw("right_" + type());
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    WidgetManager.sendWidgetStatusEvent();
  }

  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    WidgetManager.sendWidgetStatusEvent();
  }

  @Override
  public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    // Narrower than the four cells of the widget's minimum width
    boolean small = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) < 250;
    if (type().equals("schedule"))
      WidgetManager.smallScheduleLayout = small;
    else
      WidgetManager.smallCafeteriaLayout = small;
    // The layout flag is set before the redraw so that the new size is used.
    redraw("update");
  }

  // Draws the widget again from the data that JS sent last
  private void redraw(String action) {
    ReadableArray data = type().equals("schedule") ? WidgetManager.staticWidgetDataSchedule : WidgetManager.staticWidgetDataCafeteria;
    // Null until JS has sent this type's data; until then nothing is drawn.
    if (data != null)
      new WidgetManager(WidgetManager.staticReactApplicationContext).updateWidget(type(), data, action);
  }
}
