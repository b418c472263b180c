/*
 * Robolectric tests of MyService: a refresh started the way the hourly alarm starts it, text drawn
 * into a bitmap, and weather icon codes mapped to drawables. WeatherStandIn routes this JVM's
 * HTTPS requests to a loopback proxy that answers from stubs/places.csv. The AsyncTask executor is
 * overridden to run background work on the calling thread, while results wait for the main looper.
 */
package com.weather.live.LiveWeather.widgetsdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.weather.live.LiveWeather.R;
import com.weather.live.LiveWeather.extra.PreferenceHelper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.format.TextStyle;
import java.util.TimeZone;

import standin.WeatherStandIn;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the service as the hourly alarm starts it and lets its requests finish. */
    private void runHourlyRefresh() {
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        // The service gets the Intent saved in the next scheduled alarm's PendingIntent, so a
        // widget must be placed first for an alarm to exist.
        Intent alarm = shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(MyService.class, alarm).create().startCommand(0, 1);
        // Delivers the results the tasks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hourlyRefreshSavesThePlaceZoneAndNamesDaysInIt() throws Exception {
        WeatherStandIn.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TimeZone device = TimeZone.getDefault();
        // Noon in Tokyo is still the day before in this device's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        try {
            MyWidgetTest.saveLocation("35.6762\n139.6503\n");
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int id = shadowOf(widgetManager).createWidget(MyWidget.class, R.layout.widget_layout);
            View widget = shadowOf(widgetManager).getViewFor(id);

            // The zone is checked after one refresh and the day names after a second, which runs
            // with the zone already saved.
            runHourlyRefresh();
            assertEquals("Asia/Tokyo", PreferenceHelper.getFromUserDefaults(context, "PRF_TIMEZOONE_ID"));

            runHourlyRefresh();
            assertEquals("Tokyo", MyWidgetTest.text(widget, R.id.tv_city));
            assertEquals(MyWidgetTest.dayName("Asia/Tokyo", 1, TextStyle.FULL), MyWidgetTest.text(widget, R.id.tv_day1));
            // Tokyo in stubs/places.csv: 283.6 K, one kelvin warmer each day.
            assertEquals("52\u00B0", MyWidgetTest.text(widget, R.id.tv_weather1));

            // Far from every place the lookup finds no zone, and the saved one stays.
            MyWidgetTest.saveLocation("0\n-140\n");
            runHourlyRefresh();
            assertEquals("Asia/Tokyo", PreferenceHelper.getFromUserDefaults(context, "PRF_TIMEZOONE_ID"));
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void glyphIsDrawnWithTheWeatherFont() {
        Bitmap glyph = new MyService().buildUpdate(context, "W");

        // The glyph is expected at 100 by 84 pixels. The loop only needs one pixel that is not 0
        // (fully transparent), and native graphics mode is what lets the font render.
        assertEquals(100, glyph.getWidth());
        assertEquals(84, glyph.getHeight());
        boolean drawn = false;
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 84; y++) {
                drawn |= glyph.getPixel(x, y) != 0;
            }
        }
        assertTrue(drawn);
    }

    @Test
    public void iconCodeMapsToItsDrawableOrToNothing() {
        assertNotEquals(0, MyService.setWeatherBG(context, "10n"));
        Bitmap icon = MyService.setWeatherBG(context, "10n", 50, 40);
        assertEquals(50, icon.getWidth());
        assertEquals(40, icon.getHeight());

        // An unknown code gives 0 from the resource-id overload and null from the sized-bitmap
        // overload.
        assertEquals(0, MyService.setWeatherBG(context, "99x"));
        assertNull(MyService.setWeatherBG(context, "99x", 50, 40));
    }
}
