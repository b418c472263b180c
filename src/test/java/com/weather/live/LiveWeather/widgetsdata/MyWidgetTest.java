/*
 * Robolectric tests of placing the widget, its sync button and its removal. A test writes the
 * location file under external storage, places a widget through the shadow AppWidgetManager and
 * idles the main looper. It then reads the host's views back. Weather replies come from
 * WeatherStandIn's loopback proxy, set up before each test, and the static helpers here are shared
 * with MyServiceTest.
 */
package com.weather.live.LiveWeather.widgetsdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.live.LiveWeather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.Date;
import java.util.Locale;

import standin.WeatherStandIn;

@RunWith(RobolectricTestRunner.class)
public class MyWidgetTest {

    /**
     * Latitude and longitude of Paris, one per line, the layout saveLocation writes.
     */
    static final String PARIS = "48.8566\n2.3522\n";

    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
    private final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

    @Before
    public void serveWeather() throws Exception {
        // Calls after the first reuse the running proxy and its TLS key and only set the proxy
        // properties again, since setup is guarded by port being 0.
        WeatherStandIn.start();
        // The tasks' background work runs at once; their results wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void saveLocation(String rows) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), ".data");
        dir.mkdirs();
        Files.write(new File(dir, "weather.csv").toPath(), rows.getBytes());
    }

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /**
     * Names the day a given number of days after today in the given zone, in the default locale.
     * Near midnight, tomorrow in Paris can differ from tomorrow on the device.
     */
    static String dayName(String zone, int days, TextStyle style) {
        return LocalDate.now(ZoneId.of(zone)).plusDays(days).getDayOfWeek().getDisplayName(style, Locale.getDefault());
    }

    /**
     * Idling lets the update's tasks deliver their results before the views are read.
     */
    private View place() {
        int id = shadowOf(widgetManager).createWidget(MyWidget.class, R.layout.widget_layout);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(widgetManager).getViewFor(id);
    }

    @Test
    public void placingWithOnlyALatitudeShowsDateAndSchedulesHourlyRefresh() throws Exception {
        // Only a latitude row is saved. The test expects the date but no city, and the hourly
        // alarm is still scheduled.
        saveLocation("48.8566\n");

        View widget = place();

        // These formatters use the device zone, so the date header is expected in the device zone,
        // not the place's.
        assertEquals(new SimpleDateFormat("EEEE").format(new Date()), text(widget, R.id.tv_dayname));
        assertEquals(new SimpleDateFormat("MMMM,dd").format(new Date()), text(widget, R.id.tv_date));
        assertEquals("", text(widget, R.id.tv_city));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        // The alarm must repeat hourly and start MyService, which MyServiceTest relies on to
        // replay the refresh.
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        assertEquals(MyService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void placingWithLocationShowsWeatherAndForecast() throws Exception {
        saveLocation(PARIS);

        View widget = place();

        // Paris in stubs/places.csv: 280.4 K, wind 4.6 m/s, icon 04d, one kelvin warmer each day.
        assertEquals("Paris", text(widget, R.id.tv_city));
        // 280.4 K is 45.05 °F, shown truncated as 45.
        assertEquals("45\u00B0", text(widget, R.id.current_temperature));
        // The wind speed in m/s times 3.6 gives km/h: 4.6 becomes 16.56, formatted with two
        // decimals in the default locale.
        assertEquals(String.format("%.2f", 4.6 * 3.6) + " km/h", text(widget, R.id.tv_mph));
        assertEquals(R.drawable.bg_04d, shadowOf(((ImageView) widget.findViewById(R.id.tv_icon_current)).getDrawable()).getCreatedFromResId());
        int[] days = {R.id.tv_day1, R.id.tv_day2, R.id.tv_day3, R.id.tv_day4, R.id.tv_day5};
        int[] temperatures = {R.id.tv_weather1, R.id.tv_weather2, R.id.tv_weather3, R.id.tv_weather4, R.id.tv_weather5};
        // Each value is the truncated Fahrenheit of 281.4 K plus one kelvin per day, the midpoint
        // of that day's max and min in the forecast reply. For example, 281.4 K is 46.85 °F,
        // giving 46.
        String[] expected = {"46\u00B0", "48\u00B0", "50\u00B0", "52\u00B0", "54\u00B0"};
        for (int i = 0; i < 5; i++) {
            // After placing, the five day names are expected in Paris's zone in FULL style; after
            // a sync they are expected in SHORT style.
            assertEquals(dayName("Europe/Paris", i + 1, TextStyle.FULL), text(widget, days[i]));
            assertEquals(expected[i], text(widget, temperatures[i]));
        }
        // Prints the main fields to the test output and asserts nothing.
        System.out.println("Widget: " + text(widget, R.id.tv_dayname) + " " + text(widget, R.id.tv_date) + ", "
                + text(widget, R.id.tv_city) + " " + text(widget, R.id.current_temperature) + ", wind "
                + text(widget, R.id.tv_mph) + ", " + text(widget, R.id.tv_day1) + " " + text(widget, R.id.tv_weather1));
    }

    @Test
    public void latitudeThatIsNoNumberLeavesOnlyTheDate() throws Exception {
        saveLocation("north\n2.3522\n");

        View widget = place();

        assertEquals(new SimpleDateFormat("EEEE").format(new Date()), text(widget, R.id.tv_dayname));
        assertEquals("", text(widget, R.id.tv_city));
        assertEquals("", text(widget, R.id.tv_weather1));

        // The refused request still gives the sync button back.
        widget.findViewById(R.id.sync_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, widget.findViewById(R.id.sync_button).getVisibility());
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void syncButtonPlacedWithoutLocationRefreshesWhileShowingProgress() throws Exception {
        // The location is saved only after placing, so the weather shown later comes from the
        // click's refresh.
        View widget = place();
        saveLocation(PARIS);

        widget.findViewById(R.id.sync_button).performClick();
        // runOneTask handles only the click and leaves the refresh's results queued. This lets the
        // in-progress state, with the button hidden and the progress bar shown, be checked before
        // idle() delivers them.
        shadowOf(Looper.getMainLooper()).runOneTask();

        assertEquals(View.INVISIBLE, widget.findViewById(R.id.sync_button).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.progressBar1).getVisibility());

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, widget.findViewById(R.id.sync_button).getVisibility());
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.progressBar1).getVisibility());
        assertEquals("Paris", text(widget, R.id.tv_city));
        assertEquals("45\u00B0", text(widget, R.id.current_temperature));
        assertEquals(String.format("%.2f", 4.6 * 3.6) + " km/h", text(widget, R.id.tv_mph));
        assertEquals(dayName("Europe/Paris", 1, TextStyle.SHORT), text(widget, R.id.tv_day1));
        assertEquals("46\u00B0", text(widget, R.id.tv_weather1));
        ImageView icon = widget.findViewById(R.id.tv_icon5);
        // Forecast icons are expected as bitmaps 50 pixels wide, the width MyServiceTest also asks
        // setWeatherBG for.
        assertEquals(50, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void syncButtonOfflineSaysNotConnected() throws Exception {
        saveLocation(PARIS);
        View widget = place();
        // With a null active network, ConnectionDetector reports offline. The click is then
        // expected to show the not_connected toast and leave the button usable.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        widget.findViewById(R.id.sync_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(context.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.sync_button).getVisibility());
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void removingTheLastWidgetCancelsTheRefresh() {
        place();

        // The host hands the last removal to a new receiver instance.
        new MyWidget().onDisabled(context);

        // Removing the last widget must cancel the hourly alarm, leaving none scheduled.
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }
}
