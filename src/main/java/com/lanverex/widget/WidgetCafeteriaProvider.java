/*
 * Cafeteria widget: the schedule provider's handling, run with type "cafeteria".
 */
package com.lanverex.widget;

public class WidgetCafeteriaProvider extends WidgetScheduleProvider {

  @Override
  protected String type() {
    return "cafeteria";
  }
}
