/*
 * Switches a launch icon between an idle and an active drawable instead of animating. Both
 * drawables come from the SwitcherIcon styleable. The idle one is shown from construction when
 * present. The enable call shows the active drawable, and the disable call clears selection and
 * returns to idle.
 */
package net.braremex.flavacover.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import net.braremex.flavacover.R;

/**
 * 图标切换
 */
public class SwitcherIcon extends LaunchIcon {

	private Drawable iconActive;
	
	private Drawable iconIdle;

	public SwitcherIcon(Context context) {
		super(context);
		initDrawables(context, null);
	}
	
	public SwitcherIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDrawables(context, attrs);
	}
	
	public SwitcherIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDrawables(context, attrs);
	}
	
	private void initDrawables(Context context, AttributeSet attrs) {
		// A missing attribute gives a null drawable. The check below then leaves whatever image
		// the parent constructor set.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitcherIcon);
		iconActive = a.getDrawable(R.styleable.SwitcherIcon_icon_active);
		iconIdle = a.getDrawable(R.styleable.SwitcherIcon_icon_idle);
		a.recycle();
		
		if (iconIdle != null) {
			setImageDrawable(iconIdle);
		}
	}
	
	/**
	 * This does not change the shown image; the new drawable appears on the next
	 * startEnableAnimation.
	 */
	public void setIconActive(Drawable iconActive) {
		this.iconActive = iconActive;
	}
	
	/**
	 * Unlike the active setter, this shows the drawable at once, even while the active one is
	 * displayed.
	 */
	public void setIconIdle(Drawable iconIdle) {
		this.iconIdle = iconIdle;
		setImageDrawable(iconIdle);
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
	}

	@Override
	public void startDisableAnimation() {
		setSelected(false);
		setImageDrawable(iconIdle);
	}

	@Override
	public void startEnableAnimation() {
		setImageDrawable(iconActive);
	}
}
