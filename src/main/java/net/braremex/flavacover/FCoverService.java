/*
 * Runs as a foreground service that, while active, keeps a screen-off receiver registered and
 * holds a keyguard lock, and arranges its own restart whenever it is destroyed. onCreate cancels
 * any pending restart alarm, then, unless the stop preference is set, publishes the static
 * instance, registers the receiver and takes the lock. onDestroy undoes those steps and schedules
 * a 3-second repeating alarm to RestartServiceReceiver, which the next onCreate cancels again.
 */
package net.braremex.flavacover;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import net.braremex.flavacover.util.Logger;

public class FCoverService extends Service
{
    private static final int notificationId = 6553;
    /**
     * Set only when onCreate gets past the stop-preference check and cleared in onDestroy, so
     * isRunning can be false while the service exists.
     */
    private static FCoverService instance;
    Handler mainHandler;

    private FCoverReceiver screenOffReceiver;

    private KeyguardManager.KeyguardLock keyguardLock;
    private boolean keyguardDisabled;
    /**
     * onDestroy re-enables the keyguard only while this stays true; callers clear it through
     * reenableKeyguardOnDestroy before stopping.
     */
    private boolean reenableKeyguard = true;

    private boolean screenOffRegistered;

    public boolean isStarted;
    public String pendingUrl;

    protected boolean isAwake;
    public boolean isShouldLock = true;

    // 잠금 처리: 패턴 잠금이면 키가드를 다시 켜고, 아니면 키가드를 끈다.
    private KeyguardManager.KeyguardLock replaceLock(Context context)
    {
        KeyguardManager keyguardManager = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE));
        KeyguardManager.KeyguardLock theLock = keyguardManager.newKeyguardLock("flava.lockscreen");

        if(FCoverApplication.isLockPattern(context)){
            theLock.reenableKeyguard();
            Logger.p("replaceLock - disableKeyguard");
        }else {
            theLock.disableKeyguard();
            Logger.p("replaceLock - reenableKeyguard");
        }
        // The caller stores this object so onDestroy can call reenableKeyguard on the same lock.
        return theLock;
    }

    private void scheduleRestartAlarm() {
        Intent intent = new Intent(this, RestartServiceReceiver.class);
        intent.setAction("FCOVER.ACTION.Restart.PersistentService");
        // Same component, action and request code as cancelRestartAlarm, so both build matching
        // PendingIntents and the cancel finds this alarm.
        PendingIntent pintent = PendingIntent.getBroadcast(this, 0, intent, 0);
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 3 * 1000; // 3 seconds
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // The alarm wakes the device; with now at 10000 ms it fires at 13000, 16000 and so on
        // until cancelled.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,  firstTime, 3*1000, pintent);
    }

    public static FCoverService getInstance()
    {
        return instance;
    }

    public static boolean isRunning()
    {
        return instance != null;
    }

    void cancelRestartAlarm(){

        Intent intent = new Intent(this, RestartServiceReceiver.class);
        intent.setAction("FCOVER.ACTION.Restart.PersistentService");
        PendingIntent pintent = PendingIntent.getBroadcast(this, 0, intent, 0);

        AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarm.cancel(pintent);
    }

    @Override
    public IBinder onBind(Intent unused)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        //사용자 Preference로 서비스 종료 여부 확인.
        Notification notification = new Notification();
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
        // Runs before the stop-preference check, so even a stopped service enters the foreground.
        startForeground(notificationId, notification);

        // Stops the alarm left by the previous onDestroy once the service is alive again.
        cancelRestartAlarm();

        super.onCreate();

        Logger.p("FCoverService: onCreate");

        if(FCoverPreference.getInstance(this).isStopCover())
        {
            // Leaves the receiver and lock null, so onDestroy skips unregistering and re-enabling
            // but still schedules the restart alarm.
            return;
        }else{
            //인스턴스 변수
            instance = this;

            //핸들러
            mainHandler = new Handler(this.getMainLooper());

            // Screen-off broadcasts reach only receivers registered at runtime, hence registration
            // here instead of the manifest.
            IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            screenOffFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

            screenOffReceiver = new FCoverReceiver();
            registerReceiver(screenOffReceiver, screenOffFilter);

            keyguardLock = replaceLock(this);
        }
    }

    @Override
    public void onDestroy()
    {
        instance = null;

        if(screenOffReceiver !=null)
        {
            unregisterReceiver(screenOffReceiver);
        }

        if(keyguardLock != null && reenableKeyguard){
            keyguardLock.reenableKeyguard();
        }

        // Runs on every destroy, including the stopped-preference path.
        scheduleRestartAlarm();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return super.onStartCommand(intent, flags, startId);
    }

    public void reenableKeyguardOnDestroy(boolean reenable) {
        reenableKeyguard = reenable;
    }
}
