/*
 * Runs FCoverService and its triggers under Robolectric, using Host's app(), idle() and field()
 * helpers. The tests check that creating the service disables the keyguard lock and listens for
 * screen-off, and that destroying it undoes both and restarts it after the alarm delay. They also
 * check that a cover started with the pattern-lock flag set restarts the service, that boot starts
 * it, and that screen-off opens the cover unless a call is ringing.
 */
package net.braremex.flavacover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import net.braremex.flavacover.activity.CoverScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CoverServiceTest extends Host {

	/**
	 * Takes the next queued started-service intent off the queue and returns its class name, or
	 * null when none is queued.
	 */
	private static String nextStartedService() {
		Intent started = shadowOf(app()).getNextStartedService();
		return started == null ? null : started.getComponent().getClassName();
	}

	@Test
	public void serviceDisablesKeyguardListensAndComesBackAfterDestroy() throws Exception {
		// Lets the restart alarm set on destroy fire once idle advances the clock.
		ShadowAlarmManager.setAutoSchedule(true);
		ServiceController<FCoverService> controller = Robolectric.buildService(FCoverService.class).create();
		assertTrue(FCoverService.isRunning());
		KeyguardManager.KeyguardLock lock = (KeyguardManager.KeyguardLock) field(controller.get(), "keyguardLock");
		assertFalse(shadowOf(lock).isEnabled());
		assertTrue(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));

		controller.destroy();
		assertFalse(FCoverService.isRunning());
		assertTrue(shadowOf(lock).isEnabled());
		assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
		// Nothing restarts at once; the service only comes back after idle(3000).
		assertNull(nextStartedService());
		idle(3000);
		assertEquals(FCoverService.class.getName(), nextStartedService());
	}

	// the cover restarts the service once the pattern-lock setting has changed
	@Test
	public void coverRestartsServiceWhenPatternLockChanged() {
		Robolectric.buildActivity(CoverScreenActivity.class).setup();
		// With the flag false, a cover starts no service.
		assertNull(nextStartedService());

		FCoverApplication.isPatternLock = true;
		Robolectric.buildActivity(CoverScreenActivity.class).setup();
		assertEquals(FCoverService.class.getName(), nextStartedService());
		// The flag is cleared, so the restart happens once per change.
		assertFalse(FCoverApplication.isPatternLock);
	}

	@Test
	public void bootStartsService() {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(0);
		assertEquals(FCoverService.class.getName(), nextStartedService());
	}

	@Test
	public void screenOffOpensCoverUnlessCallIsRinging() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		Robolectric.buildService(FCoverService.class).create();

		// While a call rings, screen-off opens no cover.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(0);
		assertNull(shadowOf(app()).getNextStartedActivity());

		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(0);
		Intent cover = shadowOf(app()).getNextStartedActivity();
		assertEquals(CoverScreenActivity.class.getName(), cover.getComponent().getClassName());
		// The cover intent carries isCoverRunner set to true.
		assertTrue(cover.getBooleanExtra("isCoverRunner", false));
	}
}
