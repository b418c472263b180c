package com.weather.live.LiveWeather.widgetsdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.weather.live.LiveWeather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MyWidgetTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = context.getSystemService(AlarmManager.class);

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void placingWithoutLocationShowsDateAndSchedulesHourlyRefresh() {
        int id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(MyWidget.class, R.layout.widget_layout);
        View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id);

        assertEquals(new SimpleDateFormat("EEEE").format(new Date()), text(widget, R.id.tv_dayname));
        assertEquals(new SimpleDateFormat("MMMM,dd").format(new Date()), text(widget, R.id.tv_date));
        assertEquals("", text(widget, R.id.tv_city));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        assertEquals(MyService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void removingTheLastWidgetCancelsTheRefresh() {
        shadowOf(AppWidgetManager.getInstance(context)).createWidget(MyWidget.class, R.layout.widget_layout);

        // The host hands the last removal to a new receiver instance.
        new MyWidget().onDisabled(context);

        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }
}
