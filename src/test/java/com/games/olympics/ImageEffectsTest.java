/*
 * Checks each ImageEffects method on a two-pixel bitmap: the opaque pixel's exact result, and that
 * the half-transparent pixel keeps alpha 0x80.
 */
package com.games.olympics;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEffectsTest {
    private final ImageEffects effects = new ImageEffects();
    private final Bitmap source = Bitmap.createBitmap(
            new int[] {Color.rgb(250, 100, 10), Color.argb(0x80, 0, 0, 0)}, 2, 1, Bitmap.Config.ARGB_8888);

    private static void assertPixels(Bitmap result, int opaque) {
        assertEquals(opaque, result.getPixel(0, 0));
        assertEquals(0x80, Color.alpha(result.getPixel(1, 0)));
    }

    @Test
    public void effectsClampScaleAndRoundDownEachChannelAndKeepAlpha() {
        assertPixels(effects.adjustTone(source, -80), Color.rgb(170, 20, 0));
        // Factors 510, 127.5 and 255 become 2, 0.5 and 1: 250×2 = 500 clamps to 255, 100 halves to
        // 50, 10 stays.
        assertPixels(effects.filterChannels(source, 510, 127.5, 255), Color.rgb(255, 50, 10));
        // 250, 100 and 10 round down to 3, 1 and 0 steps of 64.
        assertPixels(effects.reduceLevels(source, 64), Color.rgb(192, 64, 0));
    }
}
