/*
 * Feeds a widget list: RowFactory parses the customExtras JSON array once in onCreate, and each
 * getViewAt fills the widget_row layout from one element. fillRow is the point to override; the
 * cafeteria service replaces it for meals, and both use has() so that missing and null fields are
 * treated alike.
 */
package com.lanverex.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanverex.ism.R;

public class WidgetScheduleService extends RemoteViewsService {

  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    return new RowFactory(getApplicationContext(), intent);
  }

  // One row per element of the "customExtras" JSON array; a schedule row shows an event
  public static class RowFactory implements RemoteViewsFactory {
    protected final Context context;
    protected final Intent intent;
    /**
     * Starts empty, so getCount is 0 when there is no customExtras.
     */
    private JsonArray rows = new JsonArray();

    public RowFactory(Context context, Intent intent) {
      this.context = context;
      this.intent = intent;
    }

    @Override
    public void onCreate() {
      String customExtras = intent.getStringExtra("customExtras");
      if (customExtras != null)
        rows = new Gson().fromJson(customExtras, JsonElement.class).getAsJsonArray();
    }

    @Override
    public RemoteViews getViewAt(int position) {
      RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_row);
      fillRow(row, rows.get(position).getAsJsonObject());
      return row;
    }

    protected void fillRow(RemoteViews row, JsonObject event) {
      row.setTextViewText(R.id.rowTitle, event.get("title").getAsString());

      String time = "";
      // allDay wins over the times. Otherwise characters 11 to 15 of an ISO date-time such as
      // …T10:00:00 are the hour and minute, so a start of 10:00 and an end of 11:30 give "10:00 -
      // 11:30". With neither allDay nor both times, the text stays empty.
      if (has(event, "allDay") && event.get("allDay").getAsBoolean())
        time = context.getString(R.string.allDay);
      else if (has(event, "start") && has(event, "end"))
        time = event.get("start").getAsString().substring(11, 16) + " - " + event.get("end").getAsString().substring(11, 16);
      row.setTextViewText(R.id.rowText, time);

      // The row's click opens the event through the list's click template
      Intent fillInIntent = new Intent();
      // The event id is added to the end of the deepLink extra; without an id, the fill-in intent
      // carries no data.
      if (has(event, "id"))
        fillInIntent.setData(Uri.parse(intent.getStringExtra("deepLink") + event.get("id").getAsString()));
      row.setOnClickFillInIntent(R.id.widgetRow, fillInIntent);
    }

    protected static boolean has(JsonObject object, String key) {
      return object.has(key) && !object.get(key).isJsonNull();
    }

    @Override
    public int getCount() {
      return rows.size();
    }

    @Override
    public void onDataSetChanged() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public RemoteViews getLoadingView() {
      return null;
    }

    @Override
    public int getViewTypeCount() {
      return 1;
    }

    @Override
    public long getItemId(int position) {
      // Positions serve as ids; the rows are read only in onCreate and onDataSetChanged does
      // nothing, so the rows stay fixed.
      return position;
    }

    @Override
    public boolean hasStableIds() {
      return true;
    }
  }
}
