/*
 * Shows the meals of one cafeteria for one day as a scrolling list on the watch. onCreate reads
 * the "Context" extra, which CafeteriaOverviewActivity fills with the JSON array of the chosen
 * cafeteria's meals for the current date, and hands it to MealAdapter, which builds one row per
 * array element. Each row shows the meal title and, when present, the student price, with the
 * title's margins set by whether a price is shown. onPause and onResume keep the "isActive" flag
 * in the default shared preferences current; DataLayerListenerService reads it before restarting
 * LaunchActivity.
 */
package com.lanverex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import android.support.wearable.activity.WearableActivity;

import com.lanverex.ism.R;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * The activity for the cafeteria detail view.
 */
@SuppressWarnings({"TypeMayBeWeakened"})
public class CafeteriaDetailActivity extends WearableActivity {

  @Override
  public void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_cafeteria_detail);
    this.setAmbientEnabled();
    // Get intent and meal data.
    final Intent intent = this.getIntent();
    // The extra must hold a JSON array; a JSON object or primitive here makes getAsJsonArray throw
    // IllegalStateException.
    final JsonArray meals = new Gson().fromJson(intent.getStringExtra("Context"), JsonElement.class).getAsJsonArray();

    // Set adapter for ListView with meal data.
    ((ListView) this.findViewById(R.id.mealList)).setAdapter(new MealAdapter(this, R.layout.meal_row, meals));
  }

  /**
   * Defines custom meal row appearance in list view.
   */
  public static class MealAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, to convert dp values and to load the row background; the activity
     * passes itself here.
     */
    public Context        context;
    public int            layoutRes;
    /**
     * Each element must be a JSON object with a "title" key; "priceStudents" is optional.
     */
    public JsonArray meals;

    public MealAdapter(final Context context, final int layoutRes, final JsonArray meals) {

      this.context = context;
      this.layoutRes = layoutRes;
      this.meals = meals;
    }

    @Override
    public int getCount() {

      // The row count is the array size, so an empty array gives an empty list.
      return this.meals.size();
    }

    @Override
    public Object getItem(final int position) {

      return this.meals.get(position);
    }

    @Override
    public long getItemId(final int position) {

      // Positions double as ids, so an id names a slot in the array, not a particular meal.
      return position;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

      // ListView passes a row it has used before in convertView when it can, and a new row is
      // inflated from layoutRes only when none is given.
      View curView = convertView;
      if (curView == null) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        curView = layoutInflater.inflate(layoutRes, null);
      }
      // Get meal.
      final JsonObject meal = this.meals.get(position).getAsJsonObject();

      // Views for meal title and price in row layout.
      final TextView titleView = curView.findViewById(R.id.mealTitle);
      final TextView priceView = curView.findViewById(R.id.mealPrice);

      titleView.setText(meal.get("title").getAsString());

      // Define layout parameters for views.
      final Resources resources = this.context.getResources();
      // applyDimension scales dp by the screen density and the cast truncates, so at density 1.5
      // this gives 12 px and the 4 dp below gives 6 px.
      final int leftRightMarginDip = (int) TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP,
          8f,
          resources.getDisplayMetrics());
      final int topBottomMarginDip = (int) TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP,
          4f,
          resources.getDisplayMetrics());
      // Left unassigned here so that each branch below must set it exactly once before it is
      // applied.
      final LinearLayout.LayoutParams layoutParams;

      // A missing key and a key holding a JsonNull value are both treated as no price.
      if (meal.get("priceStudents") != null && !(meal.get("priceStudents") instanceof JsonNull)) {
        // Visibility is set in both branches because a recycled row may still carry the state of
        // the meal it showed before.
        priceView.setVisibility(View.VISIBLE);
        // getAsString also accepts a JSON number, so a numeric price is shown in its string form.
        priceView.setText(meal.get("priceStudents").getAsString());
        // Smaller bottom margin, because the price is shown below the title.
        layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        // At density 1.5 this is 3 px, half of the 6 px top margin.
        final int betweenMarginDip = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            2f,
            resources.getDisplayMetrics());
        layoutParams.setMargins(
            leftRightMarginDip,
            topBottomMarginDip,
            leftRightMarginDip,
            betweenMarginDip);
      }
      else {
        // GONE rather than INVISIBLE, so the hidden price takes no space in the row.
        priceView.setVisibility(View.GONE);
        // No price, so the title gets the same margin at top and bottom.
        layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(
            leftRightMarginDip,
            topBottomMarginDip,
            leftRightMarginDip,
            topBottomMarginDip);
      }
      // New LayoutParams on every call replace whatever margins a recycled row had.
      titleView.setLayoutParams(layoutParams);

      // Define background drawable for meal row.
      curView.setBackground(this.context.getDrawable(R.drawable.rounded_background));

      // A reused row is returned as the same object that came in as convertView.
      return curView;
    }
  }

  @Override
  public void onPause() {

    super.onPause();
    // Deactivate app.
    PreferenceManager.getDefaultSharedPreferences(this)
                     .edit()
                     .putBoolean("isActive", false)
                     .apply();
  }

  @Override
  public void onResume() {

    super.onResume();
    // Activate app.
    PreferenceManager.getDefaultSharedPreferences(this)
                     .edit()
                     .putBoolean("isActive", true)
                     .apply();
  }
}
