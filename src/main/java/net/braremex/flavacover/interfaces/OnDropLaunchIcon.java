/*
 * Callback interface that receives the LaunchAction of a dropped launch icon.
 */
package net.braremex.flavacover.interfaces;

import net.braremex.flavacover.types.Types.LaunchAction;

public interface OnDropLaunchIcon {
	public void onDropLaunchIcon(LaunchAction actionInfo);
}
