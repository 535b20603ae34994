/*
 * Starts CoverScreenActivity when run, from whatever context it was given, and marks the launch
 * with the extra isCoverRunner set to true.
 */
package net.braremex.flavacover;

import android.content.Context;
import android.content.Intent;

import net.braremex.flavacover.activity.CoverScreenActivity;

public class FCoverRunner implements Runnable {
	private Context context = null;
	
	public FCoverRunner(Context context) {
		this.context = context;
	}
	
	@Override
	public void run() {
		//Flag setting for proper Animation
		Intent intent = new Intent(context, CoverScreenActivity.class);
		// NEW_TASK is needed because the context may be a receiver's and not an activity.
		// CLEAR_TOP with SINGLE_TOP reuses an existing cover instance rather than stacking a new
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("isCoverRunner", true);
		context.startActivity(intent);
	}
}
