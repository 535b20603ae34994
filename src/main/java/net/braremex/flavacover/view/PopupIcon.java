/*
 * Gives a launch icon enable and disable animations, chosen by the anim_enable and anim_disable
 * attributes of the LaunchIcon styleable. Each constructor loads both animations after the parent
 * constructor has run. The enable animation leaves the icon VISIBLE when it ends, and the disable
 * animation sets it GONE. So visibility changes only once an animation finishes, not when it
 * starts.
 */
package net.braremex.flavacover.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import net.braremex.flavacover.R;

/**
 * 载入动画
 */
public class PopupIcon extends LaunchIcon {

	private Animation enableAnimation;

	private Animation disableAnimation;

	public PopupIcon(Context context) {
		super(context);
		initAnimations(context, null);
	}

	public PopupIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimations(context, attrs);
	}

	public PopupIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnimations(context, attrs);
	}

	private void initAnimations(Context context, AttributeSet attrs) {
		// The one-argument constructor passes null attrs; the array is still obtained, and any
		// absent attribute yields resource id 0 below.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LaunchIcon);
		int enableAnimationId = a.getResourceId(R.styleable.LaunchIcon_anim_enable, 0);
		int disableAnimationId = a.getResourceId(R.styleable.LaunchIcon_anim_disable, 0);
		// Only the two ids are needed, so the array is released before the animations are loaded.
		a.recycle();

		enableAnimation = AnimationUtils.loadAnimation(getContext(), enableAnimationId);
		enableAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Set at the end rather than the start, so the icon keeps its earlier state while
				// the animation runs.
				setVisibility(View.VISIBLE);
			}
		});

		disableAnimation = AnimationUtils.loadAnimation(getContext(), disableAnimationId);
		disableAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE also removes the icon from layout, so neighbouring views can take its space
				// once it is hidden.
				setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void startDisableAnimation() {
		startAnimation(disableAnimation);
	}

	@Override
	public void startEnableAnimation() {
		startAnimation(enableAnimation);
	}
}
