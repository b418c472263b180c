package com.weather.live.LiveWeather.models;

import java.util.ArrayList;

/**
 * Gson holder for the daily-forecast reply; every value, the code included, is kept as a string.
 */
public class DailyWeatherModels {

    private String cod;

    /**
     * The type named List hides java.util.List in this file. Gson leaves the field null when the
     * reply has no list.
     */
    private ArrayList<List> list;

    public String getCod() {
        return cod;
    }

    public ArrayList<List> getList() {
        return list;
    }

    /**
     * One day of the forecast.
     */
    public static class List {
        /**
         * Seconds since the epoch, for example "1797044400". Multiply by 1000 before giving it to
         * Util.getDateNew.
         */
        private String dt;

        private Temp temp;

        private ArrayList<SingleWeatherModel.Weather> weather;

        public String getDt() {
            return dt;
        }

        public Temp getTemp() {
            return temp;
        }

        public ArrayList<SingleWeatherModel.Weather> getWeather() {
            return weather;
        }
    }

    public static class Temp {
        /**
         * Kelvin, as TempUnitConverter expects. Null when the reply omits it.
         */
        private String max;

        private String min;

        public String getMax() {
            return max;
        }

        public String getMin() {
            return min;
        }
    }
}
