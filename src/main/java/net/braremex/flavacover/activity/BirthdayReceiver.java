package net.braremex.flavacover.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.Date;

import net.braremex.flavacover.view.LockScreenControlBoxView;
import net.braremex.flavacover.view.LockScreenTopContainer;

/**
 * Receiver that switches the lock screen views into or out of birthday mode. It holds the views
 * only weakly so the receiver does not keep them alive.
 */
class BirthdayReceiver extends BroadcastReceiver {

    /** The birthday date. */
    private Date birthday;

    /** The birthday image id. */
    int birthdayImageId;

    /** Reference to the Container. */
    private WeakReference<LockScreenTopContainer> containerRef;

    /** Reference to the View. */
    private WeakReference<LockScreenControlBoxView> viewRef;

    /** Reference to the Context. */
    private Context context;

    /**
     * Instantiates a new birthday receiver.
     *
     * @param container the container
     * @param view the view
     */
    public BirthdayReceiver(LockScreenTopContainer container, LockScreenControlBoxView view,
            Date birthday, int birthdayImageId) {
        containerRef = new WeakReference<LockScreenTopContainer>(container);
        viewRef = new WeakReference<LockScreenControlBoxView>(view);
        // Keeps the application context, not the view's context. onReceive unregisters through it
        // after the views are gone.
        this.context = container.getContext().getApplicationContext();

        this.birthday = birthday;
        this.birthdayImageId = birthdayImageId;
    }

    /**
     * Checks if is birthday today.
     *
     * @return true, if is birthday today
     */
    public boolean isBirthdayToday() {
        boolean birthdayToday = false;

        if (birthday != null) {
            Date today = new Date();
            // Compares only month and day of month, so the year of the birthday is ignored and it
            // matches every year.
            if (birthday.getMonth() == today.getMonth()) {
                if (birthday.getDate() == today.getDate()) {
                    birthdayToday = true;
                }
            }
        }

        return birthdayToday;
    }

    /**
     * Updates the birthday mode of the views, or unregisters this receiver
     * once the views are gone.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        final LockScreenTopContainer container = containerRef.get();
        final LockScreenControlBoxView view = viewRef.get();

        final boolean birthdayToday = isBirthdayToday();
        // Both views must still exist. If either one has been collected, the receiver unregisters
        // itself.
        if (container != null && view != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    container.getDateTimeView().setBirthdayMode(birthdayToday);
                    if (birthdayToday) {
                        view.setDragPointerBirthdayImage(birthdayImageId);
                    } else {
                        view.clearDragPointerBirthdayImage();
                    }
                    
                }
            };
            // Posts to the date view's handler so the view changes run on that handler's thread,
            // not directly in onReceive.
            container.getDateTimeView().handler.post(runnable);

        } else {
            try {
                // The exception is caught and printed, so an unregister that fails, for example on
                // a receiver that is not registered, does not crash the broadcast.
                this.context.unregisterReceiver(this);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
