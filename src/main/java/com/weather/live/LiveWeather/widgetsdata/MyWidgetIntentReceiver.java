/*
 * Refreshes a home-screen weather widget when a broadcast with the WIDGET_BUTTON action arrives.
 * buildUpdate fills a shared RemoteViews with today's weekday and date and reads the saved
 * latitude and longitude through MyWidget. When the device is online, it starts two AsyncTasks
 * that query OpenWeatherMap for current conditions and a daily forecast. Each task fetches text
 * through the shared FileOperation in the background, then parses it with Gson and org.json on the
 * main thread. It writes into the same RemoteViews and pushes it to every MyWidget instance
 * through AppWidgetManager, so each push also carries the views set by earlier steps.
 */
package com.weather.live.LiveWeather.widgetsdata;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weather.live.LiveWeather.R;
import com.weather.live.LiveWeather.extra.ConnectionDetector;
import com.weather.live.LiveWeather.extra.PreferenceHelper;
import com.weather.live.LiveWeather.extra.TempUnitConverter;
import com.weather.live.LiveWeather.extra.Util;
import com.weather.live.LiveWeather.fileuploadingoperation.FileOperation;
import com.weather.live.LiveWeather.models.DailyWeatherModels;
import com.weather.live.LiveWeather.models.SingleWeatherModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Each buildUpdate call replaces mContext, fileOperation and remoteViews, and the inner tasks read
 * these fields when they run, not when they were created.
 */
public class MyWidgetIntentReceiver extends BroadcastReceiver {
    private String[] msg = null;
    public static int clickCount = 0;
    RemoteViews remoteViews;
    /**
     * onReceive reacts only to intents whose action equals this string; any other action is
     * ignored.
     */
    public static String WIDGET_BUTTON = "com.weather.paris11.MyWidget.ACTION_WIDGET_RECEIVER";
    Context mContext;
    FileOperation fileOperation;
    /**
     * Forecast days appended by GetForecastData; it is never cleared, so a second reply in the
     * same instance leaves indices 1 to 5 pointing at the first reply's days.
     */
    ArrayList<DailyWeatherModels.List> weatherlisttemp = new ArrayList<>();
    private boolean screenOff;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(WIDGET_BUTTON)) {
            buildUpdate(context);
        }
    }

    public void buildUpdate(Context context) {
        mContext = context;
        fileOperation = new FileOperation(mContext);

        // A fresh RemoteViews from widget_layout; updateAppWidget replaces the widget's whole view
        // set, so the temperature and forecast fields show the layout's defaults until a task
        // pushes again.
        remoteViews = new RemoteViews(mContext.getPackageName(),
                R.layout.widget_layout);

        Calendar cal = Calendar.getInstance();
        // Both formats use the default locale and time zone; "EEEE" gives the full weekday name,
        // and "MMMM,dd" gives the full month name, a comma and a two-digit day.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        SimpleDateFormat sdf1 = new SimpleDateFormat("MMMM,dd");
        String currentDateTimeString = sdf.format(cal.getTime());
        remoteViews.setTextViewText(R.id.tv_dayname, currentDateTimeString);
        remoteViews.setTextViewText(R.id.tv_date, sdf1.format(cal.getTime()));

        // Shows the sync button and hides the progress bar; GetAddData swaps them while its
        // request runs.
        remoteViews.setViewVisibility(R.id.sync_button, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.progressBar1, View.INVISIBLE);

        // Loads the saved location into MyWidget.data. Without both rows no request starts, and the
        // widget gets only the date and the sync button.
        MyWidget.ReadFile();
        if (MyWidget.data.size() > 1) {

            Boolean isInternetPresent = false;
            ConnectionDetector cd = new ConnectionDetector(mContext);

            // This result alone decides whether the two requests start or only a toast is shown.
            isInternetPresent = cd.isConnectingToInternet();
            // Expects latitude at index 0 and longitude at index 1.
            String currentlat = MyWidget.data.get(0).getStrValue();
            String currentlog = MyWidget.data.get(1).getStrValue();
            Log.e("TAG", "buildUpdate:.... " + currentlat + " >>> " + currentlog);
            if (isInternetPresent) {
                // With execute(), AsyncTask runs both tasks one after the other on its serial
                // executor, so the forecast request starts only after the current-weather request
                // has returned.
                GetAddData data = new GetAddData();
                data.execute(currentlat, currentlog);
                GetForecastData data1 = new GetForecastData();
                data1.execute(currentlat, currentlog);
            } else {
                // When offline, the widget is still pushed below with the date and the visible
                // sync button.
                Toast.makeText(mContext, mContext.getResources().getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
            }

        }
        // This push happens right away, before either task has finished.
        ComponentName thisWidget = new ComponentName(mContext,
                MyWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
        manager.updateAppWidget(thisWidget, remoteViews);
    }

    /**
     * Returns the msg entry at clickCount, first wrapping clickCount to 0 once it reaches the
     * array length; with three entries, a count of 3 becomes 0. It never advances clickCount
     * itself.
     */
    private String getDesc(Context context) {
        if (clickCount >= msg.length) {
            clickCount = 0;
        }
        return msg[clickCount];
    }

    private String getTitle() {
        return "Funny Jokes";
    }

    /**
     * Fetches current conditions, then fills temperature, wind speed and city name.
     */
    private class GetAddData extends AsyncTask<String, Integer, String> {
        protected void onPreExecute() {
            // onPreExecute runs synchronously inside execute(), before buildUpdate reaches its own
            // updateAppWidget, so that first push shows the progress bar in place of the sync
            // button.
            remoteViews.setViewVisibility(R.id.sync_button, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.progressBar1, View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... param) {
            Log.e("TAG", "doInBackground: " + param[0] + " > " + param[1]);
            // Latitude and longitude are joined into the URL as given. Whatever finish returns
            // becomes the args passed to onPostExecute.
            fileOperation.UploadModuleInitializeGET("https://api.openweathermap.org/data/2.5/weather?lat="
                    + param[0] + "&lon=" + param[1] + "&cnt=10&appid=" + "YOUR_OPENWEATHERMAP_APP_ID");
            return fileOperation.finish();
        }

        protected void onPostExecute(String args) {
            Log.e("TAG", "onPostExecute: " + args);
            try {
                // Gson is used only for cod, wind, name and icon; the temperature is read
                // separately with org.json from the "main" object.
                SingleWeatherModel singleWeatherInfo = new Gson().fromJson(new String(args), SingleWeatherModel.class);
                // The weather views change only when the reply code is "200"; the finally block
                // below brings the sync button back either way.
                if (singleWeatherInfo.getCod().equalsIgnoreCase("200")) {
                    JSONObject reader = new JSONObject(args);
                    JSONObject main = reader.getJSONObject("main");
                    // intValue drops the fraction, so a converted 71.9 is shown as 71.
                    String newtemp = String.valueOf(TempUnitConverter.convertToFahrenheit(main.getString("temp")).intValue());

                    remoteViews.setTextViewText(R.id.current_temperature, newtemp + "\u00B0");

                    // deg is parsed but never put on the widget. A missing wind field
                    // throws and skips the whole update.
                    int deg = (int) Double.parseDouble(singleWeatherInfo.getWind().getDeg());

                    double cspeed = Double.parseDouble(singleWeatherInfo.getWind().getSpeed());
                    // For example, a speed of 5 becomes 18.0 and is shown as "18.00 km/h".
                    double dspead = cspeed * 3.6;  // in km/h
                    String strspeed = String.format("%.2f", dspead) + " km/h";
                    remoteViews.setTextViewText(R.id.tv_mph, strspeed);
                    remoteViews.setTextViewText(R.id.tv_city, singleWeatherInfo.getName());

                    remoteViews.setViewVisibility(R.id.sync_button, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
                    ComponentName thisWidget = new ComponentName(mContext,
                            MyWidget.class);
                    AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
                    manager.updateAppWidget(thisWidget, remoteViews);
                    Log.e("TAG", "onPostExecute:=====" + singleWeatherInfo.getWeather().get(0).getIcon());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                remoteViews.setViewVisibility(R.id.sync_button, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
                // The finally block also runs after a successful update, so a good reply pushes
                // the views twice.
                AppWidgetManager.getInstance(mContext).updateAppWidget(new ComponentName(mContext, MyWidget.class), remoteViews);
            }
        }
    }

    /**
     * Fetches up to 16 daily entries and fills five day columns from entries 1 to 5, leaving entry
     * 0 unused.
     */
    private class GetForecastData extends AsyncTask<String, Integer, String> {
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... param) {
            Log.e("TAG", "doInBackground: " + param[0] + " >> " + param[1]);
            fileOperation.UploadModuleInitializeGET("https://api.openweathermap.org/data/2.5/forecast/daily?lat="
                    + param[0] + "&lon=" + param[1] + "&cnt=16&appid=YOUR_OPENWEATHERMAP_APP_ID");
            return fileOperation.finish();
        }

        protected void onPostExecute(String args) {
            Log.e("TAG", "onPostExecute: " + args);
            try {
                DailyWeatherModels dailyWeatherModel = new Gson().fromJson(new String(args), DailyWeatherModels.class);
                if (dailyWeatherModel.getCod().equalsIgnoreCase("200")) {
                    weatherlisttemp.addAll(dailyWeatherModel.getList());
                    // The time zone id saved under this key lets Util.getDateNew format each day's
                    // abbreviated weekday ("EEE").
                    String zoneid = PreferenceHelper.getFromUserDefaults(mContext, "PRF_TIMEZOONE_ID");

                    // dt is multiplied by 1000 before formatting, so "86400" becomes 86400000.
                    // Nothing is pushed until the final updateAppWidget; a list with fewer than
                    // six entries throws here or below, and the catch leaves the widget as it was.
                    remoteViews.setTextViewText(R.id.tv_day1, Util.getDateNew(Long.parseLong(weatherlisttemp.get(1).getDt()) * 1000, "EEE", zoneid) + "");
                    remoteViews.setTextViewText(R.id.tv_day2, Util.getDateNew(Long.parseLong(weatherlisttemp.get(2).getDt()) * 1000, "EEE", zoneid) + "");
                    remoteViews.setTextViewText(R.id.tv_day3, Util.getDateNew(Long.parseLong(weatherlisttemp.get(3).getDt()) * 1000, "EEE", zoneid) + "");
                    remoteViews.setTextViewText(R.id.tv_day4, Util.getDateNew(Long.parseLong(weatherlisttemp.get(4).getDt()) * 1000, "EEE", zoneid) + "");
                    remoteViews.setTextViewText(R.id.tv_day5, Util.getDateNew(Long.parseLong(weatherlisttemp.get(5).getDt()) * 1000, "EEE", zoneid) + "");

                    double max1 = Double.parseDouble(weatherlisttemp.get(1).getTemp().getMax());
                    double min1 = Double.parseDouble(weatherlisttemp.get(1).getTemp().getMin());
                    // The shown value is the daily mean; for example max 20 and min 10 give 15.
                    double avg1 = (max1 + min1) / 2;
                    double max2 = Double.parseDouble(weatherlisttemp.get(2).getTemp().getMax());
                    double min2 = Double.parseDouble(weatherlisttemp.get(2).getTemp().getMin());
                    double avg2 = (max2 + min2) / 2;
                    double max3 = Double.parseDouble(weatherlisttemp.get(3).getTemp().getMax());
                    double min3 = Double.parseDouble(weatherlisttemp.get(3).getTemp().getMin());
                    double avg3 = (max3 + min3) / 2;
                    double max4 = Double.parseDouble(weatherlisttemp.get(4).getTemp().getMax());
                    double min4 = Double.parseDouble(weatherlisttemp.get(4).getTemp().getMin());
                    double avg4 = (max4 + min4) / 2;
                    double max5 = Double.parseDouble(weatherlisttemp.get(5).getTemp().getMax());
                    double min5 = Double.parseDouble(weatherlisttemp.get(5).getTemp().getMin());
                    double avg5 = (max5 + min5) / 2;
                    // Each mean goes through the same conversion as the current temperature; an
                    // average of 15 is passed as the string "15.0".
                    remoteViews.setTextViewText(R.id.tv_weather1, TempUnitConverter.convertToFahrenheit(String.valueOf(avg1)).intValue() + "\u00B0");
                    remoteViews.setTextViewText(R.id.tv_weather2, TempUnitConverter.convertToFahrenheit(String.valueOf(avg2)).intValue() + "\u00B0");
                    remoteViews.setTextViewText(R.id.tv_weather3, TempUnitConverter.convertToFahrenheit(String.valueOf(avg3)).intValue() + "\u00B0");
                    remoteViews.setTextViewText(R.id.tv_weather4, TempUnitConverter.convertToFahrenheit(String.valueOf(avg4)).intValue() + "\u00B0");
                    remoteViews.setTextViewText(R.id.tv_weather5, TempUnitConverter.convertToFahrenheit(String.valueOf(avg5)).intValue() + "\u00B0");

                    // Each day's image is the result of MyService.setWeatherBG applied to the icon
                    // code of that day's first weather entry.
                    remoteViews.setImageViewBitmap(R.id.tv_icon1, MyService.setWeatherBG(mContext, weatherlisttemp.get(1).getWeather().get(0).getIcon().toString(), 50, 50));
                    remoteViews.setImageViewBitmap(R.id.tv_icon2, MyService.setWeatherBG(mContext, weatherlisttemp.get(2).getWeather().get(0).getIcon().toString(), 50, 50));
                    remoteViews.setImageViewBitmap(R.id.tv_icon3, MyService.setWeatherBG(mContext, weatherlisttemp.get(3).getWeather().get(0).getIcon().toString(), 50, 50));
                    remoteViews.setImageViewBitmap(R.id.tv_icon4, MyService.setWeatherBG(mContext, weatherlisttemp.get(4).getWeather().get(0).getIcon().toString(), 50, 50));
                    remoteViews.setImageViewBitmap(R.id.tv_icon5, MyService.setWeatherBG(mContext, weatherlisttemp.get(5).getWeather().get(0).getIcon().toString(), 50, 50));
                    ComponentName thisWidget = new ComponentName(mContext,
                            MyWidget.class);
                    AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
                    // Because both tasks write to one RemoteViews, this push also carries the
                    // current-weather fields that GetAddData set before it.
                    manager.updateAppWidget(thisWidget, remoteViews);
                }
            } catch (Exception e) {
                // Unlike GetAddData, this task has no finally block, so on any failure no push is
                // made.
                e.printStackTrace();
            }

        }
    }
}
