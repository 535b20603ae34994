/*
 * Plain holder for a call contact's name, number and photo, each null until set.
 */
package net.braremex.flavacover.types;

import android.graphics.Bitmap;

public class DirectCallProfile {
	public String name = null;
	public String number = null;
	public Bitmap photo = null;
}
