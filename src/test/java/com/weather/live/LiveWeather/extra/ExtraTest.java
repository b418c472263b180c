/*
 * Unit tests for TempUnitConverter and for how Util.getDateNew handles time zones.
 */
package com.weather.live.LiveWeather.extra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.TimeZone;

public class ExtraTest {

    @Test
    public void kelvinBecomesFahrenheitTruncatedTowardZero() {
        // 250 K is -9.67 °F; intValue truncates toward zero to -9, where flooring would give -10.
        assertEquals(71, TempUnitConverter.convertToFahrenheit("295.15").intValue());
        assertEquals(-9, TempUnitConverter.convertToFahrenheit("250").intValue());
    }

    @Test
    public void dayNameFollowsTheGivenZoneOrTheDevice() {
        // 2026-12-12 03:00 UTC: still Friday in New York, already Saturday in Tokyo.
        long millis = 1797044400000L;
        assertEquals("Sat", Util.getDateNew(millis, "EEE", "Asia/Tokyo"));
        assertEquals("Fri", Util.getDateNew(millis, "EEE", "America/New_York"));

        // The default zone is set to New York so the null-zone case has a known answer, and it is
        // restored in finally so later tests keep the device zone.
        TimeZone device = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            assertEquals("Fri", Util.getDateNew(millis, "EEE", null));
        } finally {
            TimeZone.setDefault(device);
        }
    }
}
