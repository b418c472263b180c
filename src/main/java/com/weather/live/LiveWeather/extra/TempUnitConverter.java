package com.weather.live.LiveWeather.extra;

public class TempUnitConverter {

    /**
     * The weather replies come in Kelvin; for example 295.15 K gives 71.6 °F.
     */
    public static Double convertToFahrenheit(String kelvin) {
        // A non-numeric string throws NumberFormatException, and null throws NullPointerException.
        return (Double.parseDouble(kelvin) - 273.15) * 9 / 5 + 32;
    }
}
