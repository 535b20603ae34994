package net.braremex.flavacover.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapManager {

	/**
	 * ARGB_8888 keeps alpha at 4 bytes per pixel.
	 */
	public static BitmapFactory.Options defaultBitmapOption() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return options;
	}

	/**
	 * Null when the file is missing or can't be decoded.
	 */
	public static Bitmap decodeFromFile(String path) {
		return decodeFromFile(path, 1);
	}

	/**
	 * Decodes at 1/sampleSize of the width and height.
	 */
	public static Bitmap decodeFromFile(String path, int sampleSize) {
		BitmapFactory.Options options = defaultBitmapOption();
		// BitmapFactory rounds inSampleSize down to a power of two, and treats any value of 1 or
		// below as 1.
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The centre square of the bitmap, scaled to size x size; null for null.
	 */
	public static Bitmap cropImage(Bitmap bitmap, int size) {
		if (bitmap == null) {
			return null;
		}
		// For example, a 400x300 bitmap gives a 300x300 square taken from x=50, y=0.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, size, size, true);
	}
}
