/*
 * Mutable pair of an index and a path string, with no behaviour.
 */
package net.braremex.flavacover.types;

public class SlideItem {
	public int idx;
	public String path;
}
