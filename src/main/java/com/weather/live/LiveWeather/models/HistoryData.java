/*
 * Holds a city name with its cityLat and cityLog values, all kept as strings exactly as passed to
 * the constructor.
 */
package com.weather.live.LiveWeather.models;

public class HistoryData {
    public String cityName;
    public String cityLat;
    public String cityLog;
    public HistoryData(String cityName, String cityLat, String cityLog) {
        this.cityName = cityName;
        this.cityLat = cityLat;
        this.cityLog = cityLog;
    }
}
