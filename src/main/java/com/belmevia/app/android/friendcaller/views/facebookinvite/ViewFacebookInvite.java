/*
 * A screen that hosts the friend list and sends invites from its header's right button. A
 * selection observer is added in the constructor and removed on detach, and it enables that button
 * only while at least one friend is selected. The right button opens a four-line text dialog
 * prefilled with the standard message. A positive close starts a LongBlockingTask whose
 * InvitationRunnable posts the message to each selected id in turn, and the positive runnable
 * finishes the activity. The left button disables the invite button and reloads the friend list.
 */
package com.belmevia.app.android.friendcaller.views.facebookinvite;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.DialogResult;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.InputTextDialog;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.OnDialogCloseListener;
import com.belmevia.lib.android.friendcaller.thirdparty.facebook.FacebookManager;
import com.belmevia.lib.android.friendcaller.thirdparty.fbconnect.FBExtra;
import com.belmevia.lib.android.friendcaller.util.SelectionManager;
import com.belmevia.lib.android.friendcaller.util.task.IRunnableWithResult;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.androidlog.Ln;

import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class ViewFacebookInvite extends BaseView{
    private ViewContentFacebookInvite _content;
    private final Object _messageDialogMutex = new Object();
    /**
     * Set to false just before the message dialog shows; set back to true and notified under
     * _messageDialogMutex when it is dismissed.
     */
    private boolean _isMessageDialogClosed = true;

	
	public ViewFacebookInvite (final Context context, final AttributeSet attrs){
		super(context, attrs);
		
		// Paired with the removal in onDetachedFromWindow so the shared SelectionManager does not
		// keep this view registered.
		SelectionManager.instance().addObserver("facebook_invite", selectionObserver);
	}
	

	private void startInviteThread(final String message){
		// The task is given resource strings for the success message and the general error
		// message.
		final LongBlockingTask task = new LongBlockingTask(getContext(), 
				new InvitationRunnable(message), 
				getContext().getString(R.string.FacebookInviteSuccessfullyPosted), 
				getContext().getString(R.string.GeneralError));
        task.setPositiveRunnable(new Runnable() {
            public void run() {
            	((Activity)getContext()).finish();
            }
        });
        task.run();		
	}
	
	private class InvitationRunnable implements IRunnableWithResult{
		private int _error = 0;
		private final String _message; 
		
		public InvitationRunnable(final String message){
			_message = message;
		}
		
		@Override
		public boolean run() {
			boolean result = true;
			try{
				Set<String> selectedItems = SelectionManager.instance().getSelection("facebook_invite");
				
				for(String curId : selectedItems){
					// Null ids in the selection are skipped rather than posted.
					if(curId==null)
						continue;

					// A fresh invite bundle is built for each friend from the same message.
					final Bundle inviteBundle = FBExtra.getDefaultInviteBundle(getContext(), _message);
					_error = FacebookManager.instance().feedUser(curId, inviteBundle);
					// Stops at the first nonzero code: with three ids and a failure on the second,
					// the third is never posted, run returns false and getResultCode returns that
					// code; the first post stays sent.
					if(_error != 0){
						result = false;
						break;
					}
				}
			}
			catch(Exception ex){
				// Any exception marks the whole run as failed; _error keeps the last code returned
				// by feedUser.
				ex.printStackTrace();
				result = false;
			}
			
			return result;
		}

		@Override
		public int getResultCode() {
			return _error;
		}		
	}
		
	private final Observer selectionObserver= new Observer() {
		
		@Override
		public void update(Observable observable, Object data) {
			onSelectionChanged();
		}
	};
	
	public void onSelectionChanged(){
		Ln.d("fc_fb","ViewFacebookInvite.onSelectionChanged()...");
		final int selectionCount = SelectionManager.instance().getSelectionCount("facebook_invite");
		Ln.d("fc_fb","ViewFacebookInvite.onSelectionChanged() - %d", selectionCount);
		// For example, zero selected friends disables the invite button and one or more enables
		// it.
		final boolean enabled = selectionCount > 0;
		
		getHeader().getButtonRight().setEnabled(enabled);
	}
	
	@Override
	protected void onDetachedFromWindow () {
		super.onDetachedFromWindow();
		Ln.d("fc_fb","ViewFacebookInvite.onDetachedFromWindow()");
		SelectionManager.instance().deleteObserver("facebook_invite", selectionObserver);
	}

	
	@Override
	protected BaseContent createContent(Context context) {
		// Kept in a field so the left button can call refreshFriends on it.
		_content = (ViewContentFacebookInvite)inflate(context, R.layout.view_content_facebookinvite, null);
		return _content;
	}
	
	
	@Override
	protected synchronized void onButtonRightClick(View v){
		onInviteSelectedFriends();
	}
	
	private void onInviteSelectedFriends(){
		final InputTextDialog dialog = new InputTextDialog(getContext());
		dialog.getInput().setGravity(Gravity.TOP);
		dialog.getInput().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		dialog.getInput().setLines(4);
		dialog.getInput().setVerticalScrollBarEnabled(true);
		dialog.getInput().setText(getContext().getString(R.string.InviteFriendStdMessage));
		dialog.setTitle(R.string.FBMessageTitle);
		dialog.setCloseListener(new OnDialogCloseListener() {

			@Override
			public void onDismiss(DialogResult result, Object... data) {
				try{
					// Only a positive close sends invites; any other result just closes the
					// dialog.
					if(result == DialogResult.Positive){
						final String message = dialog.getInputText();						
						startInviteThread(message);
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
				finally{				
					// In finally, so the flag is cleared and waiters are woken even if starting
					// the invite task throws.
					synchronized (_messageDialogMutex) {
						_isMessageDialogClosed = true;
						_messageDialogMutex.notify();
					}
				}
			}
			
		});
		_isMessageDialogClosed = false;
		dialog.show();
	}
	
	@Override
	protected void onButtonLeftClick(final View v){
		// Stays disabled until the next selection change runs onSelectionChanged and enables it
		// again.
		getHeader().getButtonRight().setEnabled(false);
		_content.refreshFriends();
	}
}
