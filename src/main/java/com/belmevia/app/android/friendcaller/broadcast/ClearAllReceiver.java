/*
 * Gives a wake-up alarm that, when it fires, re-enables the keyguard and releases every wake lock
 * held through WakeLockExtra. setCancel arms the alarm, removeCancel disarms it, and the broadcast
 * comes back to this receiver's onReceive. All entry points are class-synchronized, so arming,
 * disarming and clearing do not interleave.
 */
package com.belmevia.app.android.friendcaller.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmevia.lib.android.friendcaller.util.extra.KeyguardExtra;
import com.belmevia.lib.android.friendcaller.util.extra.WakeLockExtra;

public class ClearAllReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context ctx, Intent intent) {
        clearAll();        
    }
    
    /**
     * Passing false keeps the keyguard as it is and releases only the wake locks.
     */
    public static synchronized void clearAll(boolean reenableKeyguard) {
        
        if(reenableKeyguard)
            KeyguardExtra.reenableKeyguard();
        
        WakeLockExtra.instance().releaseAll();
    }

    public static synchronized void clearAll() {
        clearAll(true);
    }
    
    /**
     * Request code 0 and the same explicit intent give an equal PendingIntent on each call, which
     * lets removeCancel match the alarm that setCancel set.
     */
    private static PendingIntent getPendingIntent(Context ctx )
    {
        return PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, ClearAllReceiver.class), 0);
    }

    /**
     * timeout is in milliseconds from now, on the wall clock: 30000 fires about 30 seconds later,
     * waking the device if needed. Any earlier timeout is cancelled first, so only the newest one
     * stays pending.
     */
    public static synchronized void setCancel(Context ctx, long timeout) {
        
        removeCancel(ctx);
        AlarmManager myAM = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        myAM.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeout, getPendingIntent(ctx));
    }
    
    public static synchronized void removeCancel(Context ctx) {

        AlarmManager myAM = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        myAM.cancel(getPendingIntent(ctx));
    }
}
