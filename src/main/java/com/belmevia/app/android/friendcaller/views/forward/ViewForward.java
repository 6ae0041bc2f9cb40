/*
 * Provides the call-forwarding screen around ViewContentForward. The left button closes the
 * activity. The right button, when handleMustBeOnline() returns false, runs a blocking task. That
 * task saves the number or deletes the forward on the service, depending on the radio state, and
 * treats a zero status code in the response as success. The positive runnable writes the form's
 * current state into the cached user profile, signals the change, logs an analytics event and
 * closes.
 */
package com.belmevia.app.android.friendcaller.views.forward;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.common.ApiResponseParser;
import com.belmevia.lib.android.friendcaller.common.CallForward;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.android.friendcaller.util.task.RunnableWithResult;

public class ViewForward extends BaseView{
    private ViewContentForward _content;
    
    public ViewForward(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
   
    
    @Override
    protected BaseContent createContent(Context context) {
        // The layout root must be a ViewContentForward. The reference is kept for the button
        // handler and the task.
        _content = (ViewContentForward)View.inflate(context, R.layout.view_content_forward, null);
        return _content;
    }



    @Override
    protected void onButtonLeftClick(View v) {
        close();        
    }

    @Override
    protected void onButtonRightClick(View v) {
        if(_content == null){
            assert false;
        }
        else if(!handleMustBeOnline()){
            

            
            // Runs only when handleMustBeOnline() returns false.
            LongBlockingTask task = new LongBlockingTask(getContext(), new RunnableWithResult() {
                
                @Override
                public boolean run() {
                    boolean error = false;
                    CallForward callForward = _content.getCallForward();
                    
                    // An enabled forward sends its number to be saved, and a disabled one deletes
                    // the existing forward. Both calls return the raw response text.
                    String res = callForward.isEnabled()
                            ? FriendCallerServiceMediator.instance().saveCallForward(callForward.getForwardTo())
                            : FriendCallerServiceMediator.instance().deleteCallForward();
                    ApiResponseParser apiResponse = new ApiResponseParser(res);
                    // A status code of 0 is success, and any other value marks an error.
                    if(apiResponse.getStatusCode() != 0) error = true;
                    
                    return error == false;
                }
            }, getResources().getString(R.string.ForwardCallsSuccess), getResources().getString(R.string.ForwardCallsError));
            
            //Do not show toast on failure
            task.showNegativeFinishMessageAsToast(false);        
            // The profile is updated from a fresh getCallForward() call, so it reflects the form
            // as it stands when this runnable executes.
            task.setPositiveRunnable(new Runnable(){
                @Override
                public void run(){
                    Profile profile = FriendCallerServiceMediator.instance().getEventListener().getUserProfileProvider().getData();
                    profile.setCallForward(_content.getCallForward());
                    // Signals that the profile data was changed outside the provider.
                    FriendCallerServiceMediator.instance().getEventListener().getUserProfileProvider().notifyExternalChange();                    
                    // The analytics event is logged only on this success path.
                    Flurry.onEvent(FlurryEventType.SetCallForward);
                    close();
                }
            });
            
            task.run();
        }
    }
    
    private void close(){
        ((Activity)getContext()).finish();
    }

}
