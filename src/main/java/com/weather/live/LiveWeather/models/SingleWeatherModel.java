/*
 * Holds the parsed current-weather reply as nested objects for place, time, coordinates, wind and
 * weather entries, each read through getters. A value the reply lacks stays null, so callers must
 * null-check nested objects such as coord or wind before reading them.
 */
package com.weather.live.LiveWeather.models;

import java.util.ArrayList;

/**
 * Gson holder for the current-weather reply; every value, the code included, is kept as a string.
 */
public class SingleWeatherModel {

    private String cod;

    private String name;

    /**
     * Unix time in seconds, as a string.
     */
    private String dt;

    private Coord coord;

    private Wind wind;

    private ArrayList<Weather> weather;

    public String getCod() {
        return cod;
    }

    public String getName() {
        return name;
    }

    public String getDt() {
        return dt;
    }

    public Coord getCoord() {
        return coord;
    }

    public Wind getWind() {
        return wind;
    }

    public ArrayList<Weather> getWeather() {
        return weather;
    }

    public static class Coord {
        private String lat;

        private String lon;

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }
    }

    public static class Wind {
        private String speed;

        private String deg;

        public String getSpeed() {
            return speed;
        }

        public String getDeg() {
            return deg;
        }
    }

    /**
     * DailyWeatherModels also uses this type for each day's entries, so a change here reaches both
     * replies.
     */
    public static class Weather {
        private String icon;

        public String getIcon() {
            return icon;
        }
    }
}
