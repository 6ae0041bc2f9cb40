/*
 * Handles boot and shutdown broadcasts and decides whether the app keeps running. A quick-boot
 * power-off intent ends the process at once. Any other intent goes to triggerRestart, which checks
 * a compile-time switch and the start-at-boot preference. It then either shuts down or starts the
 * service manager and an optional saved login on a background thread.
 */
package com.belmevia.app.android.friendcaller.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.app.FriendCallerServiceManager;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.lib.android.friendcaller.debug.CompileTimeCondition;
import com.belmevia.lib.androidlog.Ln;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        
        String action = intent.getAction();
        if(action != null) {
            Ln.d("fc_tmp", "BootAction: %s", action);            
            // fastClose kills this process, so triggerRestart below is not reached for this
            // action.
            if( intent.getAction().equals("android.intent.action.QUICKBOOT_POWEROFF")) {
               fastClose(ctx);                
            }            
        }
        triggerRestart(ctx);
    }

    /**
     * With the compile-time switch off, the app is closed and no preference is read. With the
     * switch on but the start-at-bootup preference false (its default), the process is killed.
     */
    public static void triggerRestart(Context ctx) {

        if(!CompileTimeCondition.ENABLE_START_ON_BOOT) {
            FriendCallerApp.close(ctx);
            return;
        }            

        Ln.d("fc_tmp", "________________BOOT____________");

        boolean startOnBoot = GlobalPrefs.instance().getBoolean("key_start_at_bootup", false);
        if(!startOnBoot) {
            Ln.d("fc_tmp", "Starting on boot up is disabled.");
            fastClose(ctx);
        }
        else {
            // Service start and login run off the broadcast thread, because login returns only
            // after it gets a result code.
            BootThread t = new BootThread();
            t.start();
        }
    }

    /**
     * Cleanup and stopping the service come before the kill, because nothing runs after
     * killProcess on the own pid.
     */
    public static void fastClose(Context ctx) {
        FriendCallerApp.cleanBeforeExit(ctx);
        FriendCallerServiceMediator.instance().stopService();
        android.os.Process.killProcess(android.os.Process.myPid());        
    }
    
    private static class BootThread extends Thread {
        public void run() {
            FriendCallerServiceManager.instance().start();       
            String email = GlobalPrefs.instance().getString("key_login_email", null);
            String password = GlobalPrefs.instance().getString("key_login_password", null);
            Boolean loginOnStartup = GlobalPrefs.instance().getBoolean(FriendCallerApp.getAppContext().getString(R.string.PrefLoginOnStartp), false);            
            // A login is tried only when the login-on-startup preference is true and both an email
            // and a password are stored. If either value is missing, only the service is started.
            if(loginOnStartup && email != null && password != null) {
                int res = FriendCallerServiceManager.instance().login(FriendCallerApp.getAppContext(), email, password);
                Ln.d("fc_tmp", "Initial login after boot: %d", res);
            }
        }    
    }
}
