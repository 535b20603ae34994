/*
 * Plain holder for a user's name, birthday and an int gender value.
 */
package net.braremex.flavacover.types;

import java.util.Date;

public class FlavaUserProfile {
	public String name;
	public Date birthday;
	public int gender;
}
