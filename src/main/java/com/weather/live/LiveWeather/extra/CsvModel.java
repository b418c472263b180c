package com.weather.live.LiveWeather.extra;

/**
 * One row of a CSV file: its first field.
 */
public class CsvModel {

    /**
     * When built by CsvFileReader, the value is trimmed and holds no comma.
     */
    private String strValue;

    public CsvModel(String strValue) {
        this.strValue = strValue;
    }

    public String getStrValue() {
        return strValue;
    }
}
