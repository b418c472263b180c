/*
 * Home-screen widget provider that shows today's day name and date, the current temperature, wind
 * speed, place name and icon, and a five-day outlook. On update it builds a fresh RemoteViews,
 * reads latitude and longitude from a CSV file on external storage, and starts two background HTTP
 * requests. Each request's JSON result is parsed and written into that same RemoteViews, and each
 * task then pushes the whole view set to AppWidgetManager. It also schedules MyService on an
 * hourly repeating alarm, cancelled in onDisabled, and wires the sync button to a broadcast. The
 * remoteViews, mContext and fileOperation fields are set in buildUpdate and read later by the
 * tasks, so buildUpdate must run before either task.
 */
package com.weather.live.LiveWeather.widgetsdata;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.weather.live.LiveWeather.R;
import com.weather.live.LiveWeather.extra.CsvFileReader;
import com.weather.live.LiveWeather.extra.CsvModel;
import com.weather.live.LiveWeather.extra.PreferenceHelper;
import com.weather.live.LiveWeather.extra.TempUnitConverter;
import com.weather.live.LiveWeather.extra.Util;
import com.weather.live.LiveWeather.fileuploadingoperation.FileOperation;
import com.weather.live.LiveWeather.models.DailyWeatherModels;
import com.weather.live.LiveWeather.models.SingleWeatherModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class MyWidget extends AppWidgetProvider {

    /**
     * Caches the alarm's PendingIntent, but only for the life of this receiver instance, so it is
     * null at the start of each new broadcast.
     */
    private PendingIntent service = null;
    RemoteViews remoteViews;
    FileOperation fileOperation;
    /**
     * Static, so rows read by one widget instance stay visible to later instances; ReadFile
     * replaces the whole list.
     */
    public static ArrayList<CsvModel> data = new ArrayList<>();
    Context mContext;
    /**
     * Collects the forecast entries that GetForecastData reads by index.
     */
    ArrayList<DailyWeatherModels.List> weatherlisttemp = new ArrayList<>();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        AlarmManager m = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        // Drops minutes, seconds and milliseconds, so a call at 14:37:12.500 gives a first trigger
        // of 14:00:00.000.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Must run before setOnClickPendingIntent below, because buildUpdate is what creates the
        // remoteViews object used there.
        buildUpdate(context);

        Intent i = new Intent(context, MyService.class);
        if (service == null) {
            // FLAG_CANCEL_CURRENT drops any matching earlier PendingIntent and makes a new one, so
            // the alarm set next always holds a current token.
            service = PendingIntent.getService(context, 0, i,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // Run the service every hour, starting at the top of the current hour
        m.setRepeating(AlarmManager.RTC, calendar.getTime().getTime(), AlarmManager.INTERVAL_HOUR, service);

        //Manual Updating
        remoteViews.setOnClickPendingIntent(R.id.sync_button,
                buildButtonPendingIntent(context));
        // Pushes the views again so the click handler is attached; this call includes any text
        // already set in buildUpdate.
        appWidgetManager.updateAppWidget(new ComponentName(context, MyWidget.class), remoteViews);
    }

    /**
     * Returns a broadcast carrying only the WIDGET_BUTTON action, with no target component.
     */
    public static PendingIntent buildButtonPendingIntent(Context context) {

        // Increments the shared counter once each time the intent is built, on every onUpdate, not
        // on each tap.
        ++MyWidgetIntentReceiver.clickCount;

        Intent intent = new Intent();
        intent.setAction(MyWidgetIntentReceiver.WIDGET_BUTTON);

        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent
        // rather than piling up new ones.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        AlarmManager m = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A new receiver instance is used per broadcast, so look up the pending intent set in onUpdate
        if (service == null) {
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so nothing is
            // created only to be cancelled.
            service = PendingIntent.getService(context, 0, new Intent(context, MyService.class),
                    PendingIntent.FLAG_NO_CREATE);
        }
        if (service != null) {
            // Cancels the hourly alarm when the last widget instance is removed.
            m.cancel(service);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns widget broadcasts into calls to onUpdate, onEnabled, onDisabled and
        // onDeleted.
        super.onReceive(context, intent);
    }

    /**
     * This builds fresh RemoteViews with day name and date, loads the stored coordinates and
     * starts both network tasks when both rows exist. The tasks later write into the same
     * remoteViews field.
     */
    public void buildUpdate(Context context) {
        // These fields are kept for the async tasks, whose onPostExecute runs after this method
        // returns.
        mContext = context;
        fileOperation = new FileOperation(mContext);
        remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_layout);
        Calendar cal = Calendar.getInstance();
        // "EEEE" gives the full weekday name and "MMMM,dd" gives something like "March,05", both
        // in the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        SimpleDateFormat currentdate = new SimpleDateFormat("MMMM,dd");
        String currectDay = sdf.format(cal.getTime());
        remoteViews.setTextViewText(R.id.tv_dayname, currectDay);
        remoteViews.setTextViewText(R.id.tv_date, currentdate.format(cal.getTime()));


        ReadFile();
        // Row 0 is read as latitude and row 1 as longitude; with fewer rows, only the day and date
        // appear.
        if (data.size() > 1) {
            String currentlat = data.get(0).getStrValue();
            String currentlog = data.get(1).getStrValue();
            Log.e("TAG", "buildUpdate:.... " + currentlat + " >>> " + currentlog);


            // execute on both tasks runs them one after the other on AsyncTask's default serial
            // executor; both use the same fileOperation object.
            new GetAddData().execute(currentlat, currentlog);
            new GetForecastData().execute(currentlat, currentlog);
        }

        ComponentName thisWidget = new ComponentName(mContext, MyWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
        // This first push shows the day and date right away, before any network result arrives.
        manager.updateAppWidget(thisWidget, remoteViews);
    }

    /**
     * Ensures a hidden ".data" directory exists under external storage, then loads weather.csv
     * from it into the static list.
     */
    public static void ReadFile() {
        String path;
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard + "/.data");
        boolean doSave = true;
        if (!dir.exists()) {
            doSave = dir.mkdir();
        }
        // If the directory is missing and mkdir fails, data keeps whatever it held before.
        if (doSave) {
            path = dir.getAbsolutePath() + "/weather.csv";
            data = CsvFileReader.readCsvFile(path);
        }
    }

    private class GetAddData extends AsyncTask<String, Integer, String> {
        protected void onPreExecute() {

        }

        protected String doInBackground(String... params) {
            Log.e("TAG", "doInBackground: " + params[0] + " > " + params[1]);

            // Builds the current-weather request URL from the raw latitude and longitude strings,
            // without encoding them.
            String url = "https://api.openweathermap.org/data/2.5/weather?lat=" + params[0] + "&lon=" + params[1] + "&cnt=10&appid=YOUR_OPENWEATHERMAP_APP_ID";
            fileOperation.UploadModuleInitializeGET(url);
            // The response body returned here is passed to onPostExecute on the main thread.
            return fileOperation.finish();
        }

        protected void onPostExecute(String res) {
            Log.e("TAG", "onPostExecute: " + res);
            try {
                // An empty, null or non-matching response throws or yields null here, and the
                // catch below leaves the widget as buildUpdate set it.
                SingleWeatherModel singleWeatherInfo = new Gson().fromJson(new String(res), SingleWeatherModel.class);
                // The status code is compared as a string, so the views are updated only when it
                // is "200".
                if (singleWeatherInfo.getCod().equalsIgnoreCase("200")) {
                    JSONObject reader = new JSONObject(res);
                    JSONObject main = reader.getJSONObject("main");

                    // The raw "temp" value is passed through convertToFahrenheit, and intValue
                    // drops the fraction, so 71.8 is shown as "71°".
                    String newtemp = String.valueOf(TempUnitConverter.convertToFahrenheit(main.getString("temp")).intValue());
                    remoteViews.setTextViewText(R.id.current_temperature, newtemp + "\u00B0");
                    String Wspeed = "";
                    double Wangle = Double.parseDouble(singleWeatherInfo.getWind().getDeg());
                    double tempspeed = Double.parseDouble(singleWeatherInfo.getWind().getSpeed());
                    // Multiplying by 3.6 converts metres per second to km/h; for example, 5.0
                    // becomes 18.0 and is formatted as "18.00 km/h".
                    double convertedspeed = tempspeed * 3.6;
                    Wspeed = String.format("%.2f", convertedspeed) + " km/h";

                    remoteViews.setTextViewText(R.id.tv_mph, Wspeed);
                    remoteViews.setTextViewText(R.id.tv_city, singleWeatherInfo.getName());
                    // Maps the icon code of the first weather entry to a drawable resource id
                    // through MyService.setWeatherBG.
                    remoteViews.setImageViewResource(R.id.tv_icon_current, MyService.setWeatherBG(mContext, singleWeatherInfo.getWeather().get(0).getIcon().toString()));
                    Log.e("TAG", "onPostExecute:====="+singleWeatherInfo.getWeather().get(0).getIcon());
                    ComponentName thisWidget = new ComponentName(mContext, MyWidget.class);
                    AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
                    // Pushes the full RemoteViews, including views set by buildUpdate and by the
                    // forecast task if it ran first.
                    manager.updateAppWidget(thisWidget, remoteViews);


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class GetForecastData extends AsyncTask<String, Integer, String> {
        protected void onPreExecute() {

        }

        protected String doInBackground(String... params) {
            Log.e("TAG", "doInBackground: " + params[0] + " >> " + params[1]);

            // Asks for 16 daily entries, although only entries 1 through 5 are displayed.
            String url = "https://api.openweathermap.org/data/2.5/forecast/daily?lat=" + params[0] + "&lon=" +
                    params[1] + "&cnt=16&appid=YOUR_OPENWEATHERMAP_APP_ID";
            fileOperation.UploadModuleInitializeGET(url);
            return fileOperation.finish();
        }

        protected void onPostExecute(String res) {
            Log.e("TAG", "onPostExecute: " + res);
            try {
                DailyWeatherModels dailyWeatherModel = new Gson().fromJson(new String(res), DailyWeatherModels.class);
                if (dailyWeatherModel.getCod().equalsIgnoreCase("200")) {
                    ArrayList<DailyWeatherModels.List> listtemp = new ArrayList<>();
                    // Entries are appended, so the indices below read this list's contents in
                    // order.
                    weatherlisttemp.addAll(dailyWeatherModel.getList());


                    // The stored time-zone id is passed to Util.getDateNew so day names follow
                    // that zone rather than the device's.
                    String zoneid = PreferenceHelper.getFromUserDefaults(mContext,
                            "PRF_TIMEZOONE_ID");


                    // dt is in seconds and is multiplied by 1000 to get milliseconds, so 86400
                    // becomes 86400000; index 0 is skipped and indices 1 to 5 fill the five slots.
                    remoteViews.setTextViewText(R.id.tv_day1, Util.getDateNew(Long.parseLong(weatherlisttemp.get(1).getDt()) * 1000, "EEEE", zoneid) + "");
                    remoteViews.setTextViewText(R.id.tv_day2, Util.getDateNew(Long.parseLong(weatherlisttemp.get(2).getDt()) * 1000, "EEEE", zoneid) + "");
                    remoteViews.setTextViewText(R.id.tv_day3, Util.getDateNew(Long.parseLong(weatherlisttemp.get(3).getDt()) * 1000, "EEEE", zoneid) + "");
                    remoteViews.setTextViewText(R.id.tv_day4, Util.getDateNew(Long.parseLong(weatherlisttemp.get(4).getDt()) * 1000, "EEEE", zoneid) + "");
                    remoteViews.setTextViewText(R.id.tv_day5, Util.getDateNew(Long.parseLong(weatherlisttemp.get(5).getDt()) * 1000, "EEEE", zoneid) + "");

                    // Each slot's icon comes from the first weather entry of that day.
                    remoteViews.setImageViewResource(R.id.tv_icon1, MyService.setWeatherBG(mContext, weatherlisttemp.get(1).getWeather().get(0).getIcon().toString()));
                    remoteViews.setImageViewResource(R.id.tv_icon2, MyService.setWeatherBG(mContext, weatherlisttemp.get(2).getWeather().get(0).getIcon().toString()));
                    remoteViews.setImageViewResource(R.id.tv_icon3, MyService.setWeatherBG(mContext, weatherlisttemp.get(3).getWeather().get(0).getIcon().toString()));
                    remoteViews.setImageViewResource(R.id.tv_icon4, MyService.setWeatherBG(mContext, weatherlisttemp.get(4).getWeather().get(0).getIcon().toString()));
                    remoteViews.setImageViewResource(R.id.tv_icon5, MyService.setWeatherBG(mContext, weatherlisttemp.get(5).getWeather().get(0).getIcon().toString()));

                    String max1 = weatherlisttemp.get(1).getTemp().getMax();
                    String min1 = weatherlisttemp.get(1).getTemp().getMin();
                    // Uses the midpoint of the day's max and min, so max 30 and min 20 give 25.0.
                    double avg1 = (Double.parseDouble(max1) + Double.parseDouble(min1)) / 2;
                    String max2 = weatherlisttemp.get(2).getTemp().getMax();
                    String min2 = weatherlisttemp.get(2).getTemp().getMin();
                    double avg2 = (Double.parseDouble(max2) + Double.parseDouble(min2)) / 2;
                    String max3 = weatherlisttemp.get(3).getTemp().getMax();
                    String min3 = weatherlisttemp.get(3).getTemp().getMin();
                    double avg3 = (Double.parseDouble(max3) + Double.parseDouble(min3)) / 2;
                    String max4 = weatherlisttemp.get(4).getTemp().getMax();
                    String min4 = weatherlisttemp.get(4).getTemp().getMin();
                    double avg4 = (Double.parseDouble(max4) + Double.parseDouble(min4)) / 2;
                    String max5 = weatherlisttemp.get(5).getTemp().getMax();
                    String min5 = weatherlisttemp.get(5).getTemp().getMin();
                    double avg5 = (Double.parseDouble(max5) + Double.parseDouble(min5)) / 2;


                    // The average is passed as a string such as "25.0", converted, and truncated
                    // to a whole number before the degree sign is added.
                    remoteViews.setTextViewText(R.id.tv_weather1, TempUnitConverter.convertToFahrenheit(String.valueOf(avg1)).intValue() + "\u00B0");
                    remoteViews.setTextViewText(R.id.tv_weather2, TempUnitConverter.convertToFahrenheit(String.valueOf(avg2)).intValue() + "\u00B0");
                    remoteViews.setTextViewText(R.id.tv_weather3, TempUnitConverter.convertToFahrenheit(String.valueOf(avg3)).intValue() + "\u00B0");
                    remoteViews.setTextViewText(R.id.tv_weather4, TempUnitConverter.convertToFahrenheit(String.valueOf(avg4)).intValue() + "\u00B0");
                    remoteViews.setTextViewText(R.id.tv_weather5, TempUnitConverter.convertToFahrenheit(String.valueOf(avg5)).intValue() + "\u00B0");


                    ComponentName thisWidget = new ComponentName(mContext, MyWidget.class);
                    AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
                    manager.updateAppWidget(thisWidget, remoteViews);
                }
            } catch (Exception e) {
                // A forecast list shorter than six entries, or any parse failure, ends up here
                // with no further view update.
                e.printStackTrace();
            }
        }
    }
}
