package net.braremex.flavacover.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

/**
 * Shows each bitmap as a new slide that fades in over the last one while it slowly zooms and pans.
 */
public class KenBurnsEffect {

	public interface KenBurnsEffectAnimationListener {
		/** The slide has had its time; the next one may come. */
		public void onAnimationing();

		/** Nothing could be animated. */
		public void onStopped();
	}

	/**
	 * Holds the slide that the last animation left in the body, removed once the next has faded in.
	 */
	public static class KenBurnsEffectGarbage {
		View slide;
	}

	/**
	 * The fade lasts 1 s and the zoom 5 s. onAnimationing fires only when the zoom ends, so a new
	 * slide comes at most every 5 s.
	 */
	static final long FADE_DURATION = 1000;
	static final long SLIDE_DURATION = 5000;
	static final float MAX_ZOOM = 0.2f;

	private final Random random = new Random();
	private KenBurnsEffectAnimationListener listener;

	public void setKenBurnsEffectAnimationListener(KenBurnsEffectAnimationListener listener) {
		this.listener = listener;
	}

	/**
	 * Adds the bitmap as a new top slide and returns the same holder, now pointing at that slide.
	 * With no bitmap, or a body not in a window, it calls onStopped and leaves the body unchanged.
	 * The listener must be set first.
	 */
	public KenBurnsEffectGarbage animate(final FrameLayout body, KenBurnsEffectGarbage garbage, Bitmap bitmap) {
		if (bitmap == null || body.getWindowToken() == null) {
			listener.onStopped();
			return garbage;
		}

		final View previous = garbage.slide;
		ImageView slide = new ImageView(body.getContext());
		slide.setScaleType(ImageView.ScaleType.CENTER_CROP);
		slide.setImageBitmap(bitmap);
		slide.setAlpha(0f);
		body.addView(slide, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		ObjectAnimator fade = ObjectAnimator.ofFloat(slide, View.ALPHA, 0f, 1f);
		fade.setDuration(FADE_DURATION);
		fade.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The slide below is removed only once the new one is fully opaque, so the body
				// never shows a gap.
				body.removeView(previous);
			}
		});

		// Zoom lies in [1, 1.2). For example, zoom 1.2 on a 1000 px wide body overhangs by 100 px
		// on each side, so panX lies in [-100, 100).
		float zoom = 1f + MAX_ZOOM * random.nextFloat();
		// Pans no further than the zoom lets the slide overhang the body on each side.
		float panX = (random.nextFloat() - 0.5f) * (zoom - 1f) * body.getWidth();
		float panY = (random.nextFloat() - 0.5f) * (zoom - 1f) * body.getHeight();
		ObjectAnimator zoomPan = ObjectAnimator.ofPropertyValuesHolder(slide,
				PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, zoom),
				PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, zoom),
				PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f, panX),
				PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, panY));
		zoomPan.setDuration(SLIDE_DURATION);
		zoomPan.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onAnimationing();
			}
		});

		fade.start();
		zoomPan.start();

		// The next call removes this slide once its own fade ends.
		garbage.slide = slide;
		return garbage;
	}
}
