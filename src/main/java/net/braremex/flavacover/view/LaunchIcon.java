package net.braremex.flavacover.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon of the control box: enabled while the pointer is dragged, disabled when it is let go.
 */
public abstract class LaunchIcon extends ImageView {

	public LaunchIcon(Context context) {
		super(context);
	}

	public LaunchIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LaunchIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Called on every icon when the pointer is pressed; the disable call follows on every icon at
	 * release or cancel.
	 */
	public abstract void startEnableAnimation();

	public abstract void startDisableAnimation();
}
