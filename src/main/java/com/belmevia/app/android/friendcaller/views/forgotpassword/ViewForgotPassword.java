/*
 * Provides the forgot-password screen. It inflates ViewContentForgotPassword as its content. The
 * left header button finishes the activity. The right button runs a blocking task that asks the
 * service mediator to send a password email for the entered address. The task is given a success
 * string and an error string, and it finishes the activity through its positive runnable.
 */
package com.belmevia.app.android.friendcaller.views.forgotpassword;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.android.friendcaller.util.task.RunnableWithResult;

public class ViewForgotPassword extends BaseView{
    private ViewContentForgotPassword _content;
    
    public ViewForgotPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
   
    
    @Override
    protected BaseContent createContent(Context context) {
        // The layout is inflated with no parent, and its root must be a ViewContentForgotPassword
        // or the cast fails. The reference is kept so the right-button task can read the email.
        _content = (ViewContentForgotPassword)View.inflate(context, R.layout.view_content_forgot_password, null);
        return _content;
    }



    @Override
    protected void onButtonLeftClick(View v) {
        ((Activity)getContext()).finish();
    }

    @Override
    protected void onButtonRightClick(View v) {
        LongBlockingTask task = new LongBlockingTask(getContext(), new RunnableWithResult() {
            
            @Override
            public boolean run() {
                // The mediator's boolean result becomes the task's result.
                return FriendCallerServiceMediator.instance().sendPasswordEmail(_content.getEmail());                  
            }
        }, getResources().getString(R.string.ForgotPasswordSuccess), getResources().getString(R.string.ForgotPasswordError));
        
        // The activity is closed only through the positive runnable, so the screen is finished
        // from this path only when the task takes its positive branch.
        task.setPositiveRunnable(new Runnable(){
            @Override
            public void run(){
                ((Activity)getContext()).finish();}
        });
        
        task.run();        
    }

}
