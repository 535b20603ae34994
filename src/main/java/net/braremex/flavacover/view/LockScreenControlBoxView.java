/*
 * Turns a drag of the pointer into a launch action. A press starts every icon's enable animation;
 * each move shifts the pointer by the finger's offset and selects the icon whose centre lies
 * within the hit radius. Release or cancel resets the pointer and disables the icons, and only a
 * release with a selected icon reports that icon's action to the listener. The pointer shows the
 * profile photo, a dummy image, or a birthday image set from outside.
 */
package net.braremex.flavacover.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;

import net.braremex.flavacover.AppEnv;
import net.braremex.flavacover.FCoverPreference;
import net.braremex.flavacover.R;
import net.braremex.flavacover.interfaces.OnDropLaunchIcon;
import net.braremex.flavacover.types.DirectCallProfile;
import net.braremex.flavacover.types.Types.LaunchAction;
import net.braremex.flavacover.util.Logger;

/**
 * The drag pointer and the launch icons around it: the pointer follows the finger, and letting it
 * go on an icon launches that icon's action.
 */
public class LockScreenControlBoxView extends FrameLayout implements View.OnTouchListener {

	/**
	 * Parallel to ICON_ACTIONS: the icon at index i triggers ICON_ACTIONS[i], so both arrays must
	 * keep the same order and length.
	 */
	private static final int[] ICON_IDS = {
		R.id.launch_icon_call, R.id.launch_icon_text, R.id.launch_icon_flava, R.id.launch_icon_place,
		R.id.launch_icon_unlock, R.id.launch_icon_video, R.id.launch_icon_photo, R.id.launch_icon_voice
	};
	private static final LaunchAction[] ICON_ACTIONS = {
		LaunchAction.LAUNCH_ACTION_CALL, LaunchAction.LAUNCH_ACTION_TEXT, LaunchAction.LAUNCH_ACTION_FLAVA,
		LaunchAction.LAUNCH_ACTION_PLACE, LaunchAction.LAUNCH_ACTION_UNLOCK, LaunchAction.LAUNCH_ACTION_VIDEO,
		LaunchAction.LAUNCH_ACTION_PHOTO, LaunchAction.LAUNCH_ACTION_VOICE
	};

	private final LaunchIcon[] icons = new LaunchIcon[ICON_IDS.length];
	private View dragPointer;
	private ImageView dragPointerImage;
	private OnDropLaunchIcon onDropLaunchIcon;
	/**
	 * The hit radius in pixels, read once from the dimension resource.
	 */
	private final int hitRadius;
	/**
	 * -1 means no icon is selected.
	 */
	private int selectedIndex = -1;
	/**
	 * Raw screen coordinates at the press; the pointer itself moves, so coordinates relative to it
	 * would drift.
	 */
	private float downX;
	private float downY;

	public LockScreenControlBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.view_lockscreen_control_box, this);
		for (int i = 0; i < ICON_IDS.length; i++) {
			icons[i] = (LaunchIcon) findViewById(ICON_IDS[i]);
		}
		dragPointer = findViewById(R.id.drag_pointer);
		dragPointerImage = (ImageView) findViewById(R.id.drag_pointer_image);
		dragPointer.setOnTouchListener(this);
		hitRadius = getResources().getDimensionPixelSize(R.dimen.launch_icon_hit_radius);

		// A saved call profile with a photo replaces the call icon's idle image; this cast needs
		// that view to be a SwitcherIcon.
		DirectCallProfile profile = FCoverPreference.getInstance(context).getDirectCallProfile();
		if (profile != null && profile.photo != null) {
			((SwitcherIcon) findViewById(R.id.launch_icon_call))
					.setIconIdle(new BitmapDrawable(getResources(), profile.photo));
		}
		clearDragPointerBirthdayImage();
	}

	public void setOnDropLaunchIcon(OnDropLaunchIcon onDropLaunchIcon) {
		this.onDropLaunchIcon = onDropLaunchIcon;
	}

	public void setDragPointerBirthdayImage(int imageId) {
		dragPointerImage.setImageResource(imageId);
	}

	/**
	 * Back to Flava's profile photo, or the dummy when Flava has none.
	 */
	public void clearDragPointerBirthdayImage() {
		Bitmap photo = null;
		try {
			// Any failure, such as a missing provider or a null stream, is caught below and leaves
			// the dummy image.
			InputStream in = getContext().getContentResolver().openInputStream(AppEnv.PROFILE_IMAGE_CONTENT_URI);
			photo = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			Logger.e("no profile photo: " + e);
		}
		if (photo == null) {
			dragPointerImage.setImageResource(R.drawable.profile_dummy);
		} else {
			dragPointerImage.setImageBitmap(photo);
		}
	}

	@Override
	public boolean onTouch(View pointer, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The finger's offset from this point becomes the pointer's translation on each move.
			downX = event.getRawX();
			downY = event.getRawY();
			for (LaunchIcon icon : icons) {
				icon.startEnableAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Down at (100, 900) and move to (160, 700) gives translation (60, -200).
			pointer.setTranslationX(event.getRawX() - downX);
			pointer.setTranslationY(event.getRawY() - downY);
			select(findIconUnder(pointer));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a release launches; a cancel drops the selection without any action.
			int dropped = event.getActionMasked() == MotionEvent.ACTION_UP ? selectedIndex : -1;
			select(-1);
			pointer.setTranslationX(0);
			pointer.setTranslationY(0);
			for (LaunchIcon icon : icons) {
				icon.startDisableAnimation();
			}
			// The callback runs after the reset, so a launch that finishes the cover leaves no
			// icon selected.
			if (dropped != -1 && onDropLaunchIcon != null) {
				onDropLaunchIcon.onDropLaunchIcon(ICON_ACTIONS[dropped]);
			}
			break;
		}
		// Returning true for every event keeps the move and up events of this gesture coming.
		return true;
	}

	private void select(int index) {
		// Clears the old selection before setting the new one; select(-1) only clears.
		if (selectedIndex != -1) {
			icons[selectedIndex].setSelected(false);
		}
		selectedIndex = index;
		if (index != -1) {
			icons[index].setSelected(true);
		}
	}

	/**
	 * The icon whose centre lies within the hit radius of the pointer's centre, or -1.
	 */
	private int findIconUnder(View pointer) {
		// The centre adds the translation, which getLeft and getTop leave out.
		float x = pointer.getLeft() + pointer.getWidth() / 2f + pointer.getTranslationX();
		float y = pointer.getTop() + pointer.getHeight() / 2f + pointer.getTranslationY();
		for (int i = 0; i < icons.length; i++) {
			float dx = icons[i].getLeft() + icons[i].getWidth() / 2f - x;
			float dy = icons[i].getTop() + icons[i].getHeight() / 2f - y;
			// Squared distances skip the square root; with radius 50, offsets 30 and 40 give 2500,
			// just a hit. On overlap the first icon in array order wins.
			if (dx * dx + dy * dy <= hitRadius * hitRadius) {
				return i;
			}
		}
		return -1;
	}
}
