/*
 * Callback interface that receives the int index of the clicked top content.
 */
package net.braremex.flavacover.interfaces;

public interface OnClickTopContents {
	public void onClickTopContents(int index);
}
