/*
 * Extends Robolectric's widget manager shadow so tests can read what a launcher would.
 * updateAppWidget by provider records the last RemoteViews for each provider class and applies
 * them to that provider's placed widgets. The readers then dig the list adapter intent, the click
 * template and the row fill-in intents out of those RemoteViews by reflection. rows builds the
 * list from the named service, as a launcher does.
 */
package com.lanverex.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.lanverex.ism.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen that hosts the widgets, for tests. Robolectric's AppWidgetManager drops an update
 * by provider, which is how WidgetManager updates: this one applies it to the provider's widgets.
 * A launcher reads a widget's list rows from the service that the RemoteViews name, as rows does;
 * fillInIntent is the intent that a row adds to the list's click template.
 */
@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {

  /**
   * Only updates by ComponentName land here; a later update replaces the earlier one, and the
   * readers below see only the last.
   */
  private final Map<String, RemoteViews> lastViews = new HashMap<>();

  @Implementation
  protected void updateAppWidget(final ComponentName provider, final RemoteViews views) {
    lastViews.put(provider.getClassName(), views);
    // Stored even when the provider has no placed widget, in which case nothing is applied.
    updateAppWidget(getAppWidgetIds(provider), views);
  }

  public Intent adapterIntent(final Class<?> provider) {
    // Throws NullPointerException if the provider was never updated by ComponentName.
    return (Intent) field(action(lastViews.get(provider.getName()), "SetRemoteViewsAdapterIntent"), "mIntent");
  }

  /** The list's rows as a launcher gets them, from the service that the RemoteViews name. */
  public RemoteViewsService.RemoteViewsFactory rows(final Class<? extends RemoteViewsService> service, final Class<?> provider) {
    // A new service on every call, so each factory reads the adapter intent of the latest update.
    final RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(service).onGetViewFactory(adapterIntent(provider));
    rows.onCreate();
    return rows;
  }

  /** A row's title and text. */
  public static String text(final RemoteViews row) {
    final View view = row.apply(RuntimeEnvironment.getApplication(), null);
    // Title and text are joined by a space, so a row with empty text, as in "Soup ", keeps a
    // trailing space.
    return ((TextView) view.findViewById(R.id.rowTitle)).getText() + " " + ((TextView) view.findViewById(R.id.rowText)).getText();
  }

  /** What a tap on a row of the provider's list sends, with the row's fillInIntent. */
  public PendingIntent clickTemplate(final Class<?> provider) {
    return (PendingIntent) field(action(lastViews.get(provider.getName()), "SetPendingIntentTemplate"), "mPendingIntentTemplate");
  }

  public static Intent fillInIntent(final RemoteViews row) {
    return (Intent) field(field(action(row, "SetOnClickResponse"), "mResponse"), "mFillIntent");
  }

  private static Object action(final RemoteViews views, final String type) {
    for (final Object action : (List<?>) field(views, "mActions")) {
      if (action.getClass().getSimpleName().equals(type)) {
        return action;
      }
    }
    throw new AssertionError("no " + type + " in " + views);
  }

  private static Object field(final Object target, final String name) {
    try {
      // getDeclaredField looks only at the object's own class, so a field declared in a superclass
      // ends in AssertionError.
      final Field field = target.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(target);
    } catch (final ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
