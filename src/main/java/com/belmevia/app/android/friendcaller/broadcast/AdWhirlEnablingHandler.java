/*
 * Turns ad display off or on from the user's credit balance. Once start() registers the singleton
 * with the credits update provider, each credit change reaches onDataChanged, which calls
 * AdWhirl's forceDisabled with true when the amount is at least the threshold. stop() removes the
 * listener.
 */
package com.belmevia.app.android.friendcaller.broadcast;

import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;
import com.belmevia.lib.android.friendcaller.common.Credits;
import com.belmevia.lib.android.friendcaller.thirdparty.adwhirl.AdWhirl;
import com.belmevia.lib.androidlog.Ln;

public class AdWhirlEnablingHandler implements 
  IDataChangedListener<Credits> {

    private static AdWhirlEnablingHandler __instance =new AdWhirlEnablingHandler();
    
    /**
     * Credit amount from which ads are forced off. The boundary is inclusive: 25000 gives true and
     * 24999 gives false.
     */
    private static final int __minCreditToDisable = 25000;
    
    /**
     * Returns the one instance created when the class loads. That same object is both added in
     * start() and removed in stop().
     */
    public static AdWhirlEnablingHandler instnace() {
        return __instance;
    }
    
    public void start() {
        FriendCallerServiceMediator.instance().getEventListener().getCreditsUpdateProvider().addDataChangedListener(this);        
    }
    
    public void stop() {
        FriendCallerServiceMediator.instance().getEventListener().getCreditsUpdateProvider().removeDataChangedListener(this);
    }
    @Override
    public void onDataChanged(Credits data) {
        boolean b;
        Ln.d("fc_adwhirl", "AdWhirlEnablingHandler.onDataChanged() - %s", data);
        if(data != null) {
            Ln.d("fc_adwhirl", "... AdWhirlEnablingHandler.onDataChanged() - %d", data.getMoneyAmount().getAmount());
            b = data.getMoneyAmount().getAmount() < __minCreditToDisable ? false : true;
            AdWhirl.instance().forceDisabled(b);
        }

    }
    
}
