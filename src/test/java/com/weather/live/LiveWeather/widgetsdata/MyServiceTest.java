package com.weather.live.LiveWeather.widgetsdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void glyphIsDrawnWithTheWeatherFont() {
        Bitmap glyph = new MyService().buildUpdate(context, "W");

        assertEquals(100, glyph.getWidth());
        assertEquals(84, glyph.getHeight());
        boolean drawn = false;
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 84; y++) {
                drawn |= glyph.getPixel(x, y) != 0;
            }
        }
        assertTrue(drawn);
    }

    @Test
    public void iconCodeMapsToItsDrawableOrToNothing() {
        assertNotEquals(0, MyService.setWeatherBG(context, "10n"));
        Bitmap icon = MyService.setWeatherBG(context, "10n", 50, 40);
        assertEquals(50, icon.getWidth());
        assertEquals(40, icon.getHeight());

        assertEquals(0, MyService.setWeatherBG(context, "99x"));
        assertNull(MyService.setWeatherBG(context, "99x", 50, 40));
    }
}
