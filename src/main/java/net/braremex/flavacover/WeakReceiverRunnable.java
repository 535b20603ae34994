/*
 * Calls publishBestLocation on an FCoverReceiver that is held only weakly, so a run after the
 * receiver has been collected does nothing.
 */
package net.braremex.flavacover;

import java.lang.ref.WeakReference;

class WeakReceiverRunnable implements Runnable {
 
    private WeakReference<FCoverReceiver> receiverRef;
 
    public WeakReceiverRunnable(FCoverReceiver receiver)
    {
        receiverRef = new WeakReference<FCoverReceiver>(receiver);
    }
 
    @Override
    public void run()
    {
        if (receiverRef.get() != null)
        {
            receiverRef.get().publishBestLocation();
        }
    }
 
}
