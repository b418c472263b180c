package com.weather.live.LiveWeather.extra;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Util {

    /**
     * Formats the instant with the pattern in the given zone; a null zone id keeps the device's
     * zone.
     */
    public static String getDateNew(long millis, String pattern, String zoneId) {
        // A new formatter on every call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        if (zoneId != null) {
            // An unknown zone id gives GMT, not an error.
            sdf.setTimeZone(TimeZone.getTimeZone(zoneId));
        }
        return sdf.format(new Date(millis));
    }
}
