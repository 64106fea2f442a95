/*
 * Builds the cafeteria widget's rows by reusing the schedule RowFactory and changing only how a
 * meal fills a row.
 */
package com.lanverex.widget;

import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.JsonObject;
import com.lanverex.ism.R;

public class WidgetCafeteriaService extends RemoteViewsService {

  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    // A cafeteria row shows a meal and its price for students
    return new WidgetScheduleService.RowFactory(getApplicationContext(), intent) {
      @Override
      protected void fillRow(RemoteViews row, JsonObject meal) {
        row.setTextViewText(R.id.rowTitle, meal.get("title").getAsString());
        // A priceStudents that is missing or JSON null leaves the text empty; for example, the
        // Soup meal in the tests has no price.
        row.setTextViewText(R.id.rowText, has(meal, "priceStudents") ? meal.get("priceStudents").getAsString() : "");
        // The row's click opens the cafeteria through the list's click template
        row.setOnClickFillInIntent(R.id.widgetRow, new Intent());
      }
    };
  }
}
