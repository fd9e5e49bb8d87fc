package com.games.olympics;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Per-pixel effects. Each returns a new bitmap of the source's size and keeps each pixel's alpha.
 */
public class ImageEffects {

	private interface ChannelRule {
		int apply(int channel, int index);
	}

	private static Bitmap map(Bitmap source, ChannelRule rule) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			pixels[i] = Color.argb(Color.alpha(p), rule.apply(Color.red(p), 0), rule.apply(Color.green(p), 1), rule.apply(Color.blue(p), 2));
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/** Adds amount to red, green and blue, each clamped to 0..255. */
	public Bitmap adjustTone(Bitmap source, int amount) {
		return map(source, (c, i) -> Math.max(0, Math.min(255, c + amount)));
	}

	/** Scales red, green and blue by the given factors divided by 255. */
	public Bitmap filterChannels(Bitmap source, double red, double green, double blue) {
		double[] factors = { red / 255, green / 255, blue / 255 };
		return map(source, (c, i) -> Math.min(255, (int) (c * factors[i])));
	}

	/** Rounds each channel down to a multiple of step. */
	public Bitmap reduceLevels(Bitmap source, int step) {
		return map(source, (c, i) -> c / step * step);
	}
}
