package net.braremex.flavacover;

import java.lang.ref.WeakReference;

/**
 * Holds the receiver weakly so a pending post does not keep it alive; does nothing once it has
 * been collected.
 */
class WeakReceiverRunnable implements Runnable {
 
    private WeakReference receiverRef;
 
    public WeakReceiverRunnable(FCoverReceiver receiver)
    {
        receiverRef = new WeakReference(receiver);
    }
 
    @Override
    public void run()
    {
        if (receiverRef.get() != null)
        {
            ((FCoverReceiver)receiverRef.get()).publishBestLocation();
        }
    }
 
}
