/*
 * Shows a zero-size, undimmed system-alert dialog at the bottom of the screen that can appear over
 * the lock screen and forwards back and menu keys to its CoverScreenActivity.
 */
package net.braremex.flavacover;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.WindowManager;

import net.braremex.flavacover.activity.CoverScreenActivity;

public class TransparentDialog extends Dialog {

	private CoverScreenActivity activity;

	public TransparentDialog(Context context, int theme) {
		super(context, theme);

		// The context must be a CoverScreenActivity, or this cast throws ClassCastException.
		activity = (CoverScreenActivity) context;

		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.dimAmount = 0.0f;
		params.width = 0;
		params.height = 0;
		params.gravity = Gravity.BOTTOM;

		getWindow().setAttributes(params);
		// With this mask, setFlags clears every flag it covers that is not in the value, leaving
		// only these two set.
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
								| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
						0xffffff);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this.setOwnerActivity(activity);
	}

	public void destroy() {
		activity = null;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		// Back and menu are consumed here and handled by the activity; all other keys return
		// false.
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			activity.dispatchKeyEvent(event);
			return true;

		default:
			return false;
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return getOwnerActivity().onCreateOptionsMenu(menu);
    }
}
