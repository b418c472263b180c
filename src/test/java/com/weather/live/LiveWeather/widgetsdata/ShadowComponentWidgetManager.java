package com.weather.live.LiveWeather.widgetsdata;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Completes the host: Robolectric does not shadow the update by provider that the widget uses.
 */
@Implements(AppWidgetManager.class)
public class ShadowComponentWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // Updates every widget id of this provider. With none placed, the array is empty and
        // nothing changes.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
