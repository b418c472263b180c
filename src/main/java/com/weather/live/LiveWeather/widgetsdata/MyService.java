/*
 * Refreshes the app widget of MyWidget. Each start rebuilds shared RemoteViews with today's
 * weekday and date, pushes them at once and, when MyWidget.ReadFile leaves at least two stored
 * values, starts two fetches from the saved latitude and longitude. GetAddData fills current
 * temperature, wind, city and icon, then starts GetTimezoneTask, which saves the place's zone id
 * in preferences; GetForecastData fills five forecast days using whatever zone id is saved when it
 * finishes. buildUpdate sets mContext, remoteViews and fileOperation, which the tasks share, so it
 * must run before them; each task pushes the whole views again.
 */
package com.weather.live.LiveWeather.widgetsdata;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.weather.live.LiveWeather.R;
import com.weather.live.LiveWeather.extra.PreferenceHelper;
import com.weather.live.LiveWeather.extra.TempUnitConverter;
import com.weather.live.LiveWeather.extra.Util;
import com.weather.live.LiveWeather.fileuploadingoperation.FileOperation;
import com.weather.live.LiveWeather.models.DailyWeatherModels;
import com.weather.live.LiveWeather.models.SingleWeatherModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends Service {
    /**
     * Set by buildUpdate and read by all three tasks when they set images, push views or save
     * preferences.
     */
    Context mContext;
    /**
     * Recreated on each buildUpdate; the tasks read this field only when they finish, so they
     * write into whichever RemoteViews the latest buildUpdate created.
     */
    RemoteViews remoteViews;
    /**
     * Replaced with a fresh copy of the forecast list on each successful forecast result.
     */
    ArrayList<DailyWeatherModels.List> weatherlisttemp = new ArrayList<>();
    /**
     * Created in buildUpdate, and that one instance carries the requests of both GetAddData and
     * GetForecastData.
     */
    FileOperation fileOperation;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command triggers a full rebuild; the value returned is the default Service
        // result.
        buildUpdate(getApplicationContext());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Builds fresh views for widget_layout, fills day and date, starts the fetches when
     * coordinates are stored, and pushes the partial views before any fetch returns.
     */
    public void buildUpdate(Context con) {
        mContext = con;
        fileOperation = new FileOperation(mContext);

        remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_layout);

        Calendar cal = Calendar.getInstance();
        // EEEE gives the full weekday name and MMMM,dd the full month name, a comma and a
        // two-digit day, both in the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM,dd");

        String formattedDate = sdf.format(cal.getTime());
        remoteViews.setTextViewText(R.id.tv_dayname, formattedDate);
        remoteViews.setTextViewText(R.id.tv_date, sdf2.format(cal.getTime()));


        // ReadFile must run first so MyWidget.data is filled; index 0 is read as latitude and
        // index 1 as longitude, so fewer than two entries skips both fetches and leaves only the
        // date shown.
        MyWidget.ReadFile();
        if (MyWidget.data.size() > 1) {
            String currentlat = MyWidget.data.get(0).getStrValue();
            String currentlog = MyWidget.data.get(1).getStrValue();
            Log.e("TAG", "buildUpdate:.... " + currentlat + " >>> " + currentlog);
            new GetAddData().execute(currentlat, currentlog);
            new GetForecastData().execute(currentlat, currentlog);
        }

        // Updates every instance of the MyWidget provider at once rather than a single widget id.
        ComponentName thisWidget = new ComponentName(mContext, MyWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
        manager.updateAppWidget(thisWidget, remoteViews);

    }

    /**
     * Returns the body with line breaks removed, since readLine drops them and nothing is added
     * between lines. Any failure while connecting or reading is logged and yields an empty string,
     * while an IOException from closing the stream in finally still propagates.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.e("Exception while", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }


    /**
     * Loads the bundled weather-icons font from assets on each call and draws the text as a white
     * glyph on a new 100x84 bitmap, size 45, centered on x=60 with its baseline at y=60.
     */
    public Bitmap buildUpdate(Context mContext, String time) {

        Bitmap myBitmap = Bitmap.createBitmap(100, 84, Bitmap.Config.ARGB_4444);
        Canvas myCanvas = new Canvas(myBitmap);
        Paint paint = new Paint();
        Typeface clock = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/weathericonsfont.ttf");
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(clock);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(45);
        paint.setTextAlign(Paint.Align.CENTER);
        myCanvas.drawText(time, 60, 60, paint);

        return myBitmap;
    }

    /**
     * Same drawing as the 100x84 variant but on a 100x100 bitmap with text size 55, centered on
     * x=70 with its baseline at y=90.
     */
    public Bitmap buildUpdate2(Context mContext, String time) {

        Bitmap myBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_4444);
        Canvas myCanvas = new Canvas(myBitmap);
        Paint paint = new Paint();
        Typeface clock = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/weathericonsfont.ttf");
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(clock);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(55);
        paint.setTextAlign(Paint.Align.CENTER);
        myCanvas.drawText(time, 70, 90, paint);

        return myBitmap;
    }

    /**
     * Looks up a drawable named bg_ plus the given code, so code x becomes bg_x, and returns its
     * resource id, or 0 when no such drawable exists; the tasks pass this id straight to
     * setImageViewResource.
     */
    public static int setWeatherBG(Context context, String bgname) {
        final String filename = "bg_" + bgname;
        int resdID = context.getResources().getIdentifier(filename, "drawable", context.getPackageName());
        if (resdID != 0) {
            Drawable image = context.getResources().getDrawable(resdID);
        }
        return resdID;
    }

    /**
     * Same bg_ lookup as above, but returns the drawable as a bitmap of the given size, or null
     * when no drawable matches.
     */
    public static Bitmap setWeatherBG(Context context, String bgname , int width , int height) {
        final String filename = "bg_" + bgname;
        int resdID = context.getResources().getIdentifier(filename, "drawable", context.getPackageName());
        Bitmap bitmap = null;
        if (resdID != 0) {
            Drawable image = context.getResources().getDrawable(resdID);
            bitmap = createBitmap(context, resdID, width, height);
        }
        return bitmap;
    }

    /**
     * The returned bitmap is the resource decoded by BitmapFactory and resized to exactly width by
     * height with filtering off, so the aspect ratio is not kept.
     */
    public static Bitmap createBitmap(Context context, int resdID, int width, int height) {
        Drawable mDrawable = context.getResources().getDrawable(resdID);
        mDrawable.setColorFilter(new PorterDuffColorFilter(0x2CA7B4, PorterDuff.Mode.MULTIPLY));
        mDrawable.setBounds(0, 0, width, height);
        Bitmap mIcon1 = BitmapFactory.decodeResource(context.getResources(),
                resdID);
        Bitmap mutableBitmap = Bitmap.createScaledBitmap(mIcon1, width, height, false);
        return mutableBitmap;
    }

    /**
     * Fetches current weather for the stored coordinates, fills the current-conditions views and
     * then starts the time-zone lookup.
     */
    private class GetAddData extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("TAG", "doInBackground: " + params[0] + " > " + params[1]);

            // params[0] is latitude and params[1] longitude; the request goes through the shared
            // fileOperation, and finish() supplies the body that onPostExecute receives.
            fileOperation.UploadModuleInitializeGET("https://api.openweathermap.org/data/2.5/weather?lat=" + params[0] + "&lon=" + params[1] + "&cnt=10" + "&appid=YOUR_OPENWEATHERMAP_APP_ID");


            return fileOperation.finish();
        }

        @Override
        protected void onPostExecute(String res) {
            Log.e("TAG", "onPostExecute: " + res);

            // A null or malformed body or a missing field throws here and is only printed, and a
            // cod other than 200 skips the block; either way nothing is pushed and the widget
            // keeps what it showed.
            try {
                Gson gson = new Gson();
                String Json = new String(res);
                SingleWeatherModel singleWeatherInfo = gson.fromJson(Json, SingleWeatherModel.class);
                if (singleWeatherInfo.getCod().equalsIgnoreCase("200")) {

                    // temp is read again from the raw JSON rather than the Gson model, passed
                    // through TempUnitConverter.convertToFahrenheit, and its intValue is shown
                    // with a degree sign.
                    JSONObject reader = new JSONObject(res);
                    JSONObject main = reader.getJSONObject("main");
                    String newtemp = String.valueOf((TempUnitConverter.convertToFahrenheit(main.getString("temp"))).intValue());

                    remoteViews.setTextViewText(R.id.current_temperature, newtemp + "°");

                    // Wind direction is parsed, but only the speed in km/h is
                    // displayed.
                    double degree = Double.parseDouble(singleWeatherInfo.getWind().getDeg());
                    double cspeed = Double.parseDouble(singleWeatherInfo.getWind().getSpeed());

                    // Multiplying by 3.6 turns metres per second into km/h, so 5 m/s gives 18.00
                    // km/h; %.2f uses the default locale, so the decimal separator may be a comma.
                    double kmSpeed = cspeed * 3.6;
                    String s = String.format("%.2f", kmSpeed) + " km/h";
                    remoteViews.setTextViewText(R.id.tv_mph, s);
                    remoteViews.setTextViewText(R.id.tv_city, singleWeatherInfo.getName());

                    // Only the first weather entry's icon picks the image.
                    remoteViews.setImageViewResource(R.id.tv_icon_current, setWeatherBG(mContext, singleWeatherInfo.getWeather().get(0).getIcon().toString()));

                    GetTimezoneTask placesTask = new GetTimezoneTask();

                    // The reading's dt is passed as the timestamp the time-zone request needs
                    // along with the coordinates.
                    placesTask.execute(singleWeatherInfo.getCoord().getLat(),
                            singleWeatherInfo.getCoord().getLon(), singleWeatherInfo.getDt());




                    ComponentName thisWidget = new ComponentName(mContext, MyWidget.class);
                    AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
                    // Pushes everything set so far, including the day and date from buildUpdate,
                    // because the same RemoteViews object is reused.
                    manager.updateAppWidget(thisWidget, remoteViews);


                    Log.e("TAG", "onPostExecute:=====" + singleWeatherInfo.getWeather().get(0).getIcon());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Asks the Google time-zone service for the zone at the given coordinates and saves its id for
     * GetForecastData to use when naming days.
     */
    private class GetTimezoneTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... place) {
            // For storing data from web service
            String data = "";

            String key = "key=YOUR_GOOGLE_API_KEY";

            String lat = place[0].toString();
            String lon = place[1].toString();
            String timestamp = place[2].toString();

            String urlmain = "https://maps.googleapis.com/maps/api/timezone/json?location=";

            // place must hold latitude, longitude and timestamp in that order, giving
            // location=lat,lon&timestamp=ts followed by the key parameter.
            String url = urlmain + lat + "," + lon + "&timestamp=" + timestamp + "&" + key;
            Log.e("TAG", "doInBackground: " + url);
            try {
                // Fetching the data from web service in background
                data = downloadUrl(url);

            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("TAG", "doInBackground: " + result);
            try {
                JSONObject job = new JSONObject(result);
                // Any status other than ZERO_RESULTS reads timeZoneId; if that field is absent, or
                // the body is empty after a failed download, the JSONException is caught and the
                // id saved earlier stays.
                if (!(job.getString("status").equalsIgnoreCase("ZERO_RESULTS"))) {
                    PreferenceHelper.setValue(mContext, "PRF_TIMEZOONE_ID", job.getString("timeZoneId"));
                    Log.e("TAG", "onPostExecute:timeZoneId " + job.getString("timeZoneId"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Fetches a 16-day daily forecast and fills the five day slots from entries 1 to 5, so entry 0
     * is never shown.
     */
    private class GetForecastData extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("TAG", "doInBackground: " + params[0] + " >> " + params[1]);

            fileOperation.UploadModuleInitializeGET("https://api.openweathermap.org/data/2.5/forecast/daily?lat=" + params[0] + "&lon=" + params[1] + "&cnt=16" + "&appid=YOUR_OPENWEATHERMAP_APP_ID");


            return fileOperation.finish();
        }

        @Override
        protected void onPostExecute(String res) {
            Log.e("TAG", "onPostExecute: " + res);
            try {
                Gson gson = new Gson();
                String Json = new String(res);
                DailyWeatherModels dailyWeatherModel = gson.fromJson(Json, DailyWeatherModels.class);
                // Fewer than six entries makes get(5) throw before any view is pushed, so a short
                // list leaves the widget unchanged.
                if (dailyWeatherModel.getCod().equalsIgnoreCase("200")) {

                    weatherlisttemp = new ArrayList<>();
                    weatherlisttemp.addAll(dailyWeatherModel.getList());

                    // Reads whatever id GetTimezoneTask last saved, which may come from an earlier
                    // refresh, since that task starts only after the current-weather result
                    // arrives.
                    String zoneid = PreferenceHelper.getFromUserDefaults(mContext, "PRF_TIMEZOONE_ID");

                    // dt is in seconds, so multiplying by 1000 gives milliseconds before it is
                    // formatted as a full weekday name in the saved zone.
                    remoteViews.setTextViewText(R.id.tv_day1, Util.getDateNew(Long.parseLong(weatherlisttemp.get(1).getDt()) * 1000, "EEEE" , zoneid)+ "");
                    remoteViews.setTextViewText(R.id.tv_day2, Util.getDateNew(Long.parseLong(weatherlisttemp.get(2).getDt()) * 1000, "EEEE" , zoneid)+ "");
                    remoteViews.setTextViewText(R.id.tv_day3, Util.getDateNew(Long.parseLong(weatherlisttemp.get(3).getDt()) * 1000, "EEEE" , zoneid)+ "");
                    remoteViews.setTextViewText(R.id.tv_day4, Util.getDateNew(Long.parseLong(weatherlisttemp.get(4).getDt()) * 1000, "EEEE" , zoneid)+ "");
                    remoteViews.setTextViewText(R.id.tv_day5, Util.getDateNew(Long.parseLong(weatherlisttemp.get(5).getDt()) * 1000, "EEEE" , zoneid)+ "");

                    remoteViews.setImageViewResource(R.id.tv_icon1, setWeatherBG(mContext, weatherlisttemp.get(1).getWeather().get(0).getIcon().toString()));
                    remoteViews.setImageViewResource(R.id.tv_icon2, setWeatherBG(mContext, weatherlisttemp.get(2).getWeather().get(0).getIcon().toString()));
                    remoteViews.setImageViewResource(R.id.tv_icon3, setWeatherBG(mContext, weatherlisttemp.get(3).getWeather().get(0).getIcon().toString()));
                    remoteViews.setImageViewResource(R.id.tv_icon4, setWeatherBG(mContext, weatherlisttemp.get(4).getWeather().get(0).getIcon().toString()));
                    remoteViews.setImageViewResource(R.id.tv_icon5, setWeatherBG(mContext, weatherlisttemp.get(5).getWeather().get(0).getIcon().toString()));
                    // Each day's shown temperature is the midpoint of its max and min, so max 300
                    // and min 290 give 295, which is then converted and reduced with intValue
                    // below.
                    double daytemp1 = Double.parseDouble(weatherlisttemp.get(1).getTemp().getMax());
                    double nighttemp1 = Double.parseDouble(weatherlisttemp.get(1).getTemp().getMin());
                    double avgtemp1 = (daytemp1 + nighttemp1) / 2;

                    double daytemp2 = Double.parseDouble(weatherlisttemp.get(2).getTemp().getMax());
                    double nighttemp2 = Double.parseDouble(weatherlisttemp.get(2).getTemp().getMin());
                    double avgtemp2 = (daytemp2 + nighttemp2) / 2;

                    double daytemp3 = Double.parseDouble(weatherlisttemp.get(3).getTemp().getMax());
                    double nighttemp3 = Double.parseDouble(weatherlisttemp.get(3).getTemp().getMin());
                    double avgtemp3 = (daytemp3 + nighttemp3) / 2;


                    double daytemp4 = Double.parseDouble(weatherlisttemp.get(4).getTemp().getMax());
                    double nighttemp4 = Double.parseDouble(weatherlisttemp.get(4).getTemp().getMin());
                    double avgtemp4 = (daytemp4 + nighttemp4) / 2;


                    double daytemp5 = Double.parseDouble(weatherlisttemp.get(5).getTemp().getMax());
                    double nighttemp5 = Double.parseDouble(weatherlisttemp.get(5).getTemp().getMin());
                    double avgtemp5 = (daytemp5 + nighttemp5) / 2;



                    remoteViews.setTextViewText(R.id.tv_weather1,((TempUnitConverter.convertToFahrenheit(String.valueOf(avgtemp1))).intValue()+"")+"°");
                    remoteViews.setTextViewText(R.id.tv_weather2,((TempUnitConverter.convertToFahrenheit(String.valueOf(avgtemp2))).intValue()+"")+"°");
                    remoteViews.setTextViewText(R.id.tv_weather3,((TempUnitConverter.convertToFahrenheit(String.valueOf(avgtemp3))).intValue()+"")+"°");
                    remoteViews.setTextViewText(R.id.tv_weather4,((TempUnitConverter.convertToFahrenheit(String.valueOf(avgtemp4))).intValue()+"")+"°");
                    remoteViews.setTextViewText(R.id.tv_weather5,((TempUnitConverter.convertToFahrenheit(String.valueOf(avgtemp5))).intValue()+"")+"°");



                    ComponentName thisWidget = new ComponentName(mContext, MyWidget.class);
                    AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
                    manager.updateAppWidget(thisWidget, remoteViews);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        /**
         * Reads a string from the named preferences of another installed package; returns an empty
         * string when the key is missing and null when that package is not found.
         */
        public String getPrefDetail(Context context, String packagename, String prefname, String key) {
            String data = null;
            try {
                Context packageContext = context.createPackageContext(packagename, 0);
                SharedPreferences prefs = packageContext.getSharedPreferences(
                        prefname,
                        Context.MODE_PRIVATE);
                data = prefs.getString(key, "");
                Log.e("wallpapaername", "" + data);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("wallpapaername", "" + e.toString());
            }
            return data;
        }

    }


}
