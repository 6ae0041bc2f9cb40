/*
 * Lets the user review new relations and, on the done button, removes every contact left
 * unselected. The click starts a background DeleteThread and closes the Activity at once, so
 * deletion goes on after the screen is gone. That thread submits one SingleDeleteThread per
 * contact to a pool shared by all instances. It then blocks on a lock until the shared listener
 * has counted as many finished deletions as were submitted. The listener reports progress to a
 * background task and wakes the waiter on each finish; afterwards the task is finished and the
 * mediator refreshes the friends.
 */
package com.belmevia.app.android.friendcaller.views.newrelations;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.util.CallbackThread;
import com.belmevia.lib.android.friendcaller.util.IThreadFinishedListener;
import com.belmevia.lib.android.friendcaller.util.LOG;
import com.belmevia.lib.android.friendcaller.util.backgroundtask.BackgroundTaskHandler;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ViewNewRelations extends BaseView {

	// //////////////////////////////////////////////////////////////////////
	// Data
	// //////////////////////////////////////////////////////////////////////
	
	private static ExecutorService __deleteThreadPool = Executors.newFixedThreadPool(8);
	/**
	 * One listener is reused for every deletion round and reset before each one.
	 */
	private DeleteThreadFinishedListener _deleteThreadFinishedListener = new DeleteThreadFinishedListener();
	/**
	 * Monitor that waitForDeleteThreads waits on and onFinish notifies.
	 */
	private Object _deleteThreadLock = new Object();
	/**
	 * Number of single deletions finished in the current round, compared against the listener's
	 * delete count.
	 */
	private int _finishedDeleteThreads = 0;
	
	// //////////////////////////////////////////////////////////////////////
	// Child Views
	// //////////////////////////////////////////////////////////////////////
	private ViewContentNewRelations _content;

	// //////////////////////////////////////////////////////////////////////
	// Constructors
	// //////////////////////////////////////////////////////////////////////

	public ViewNewRelations(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// //////////////////////////////////////////////////////////////////////
	// Public Interface
	// //////////////////////////////////////////////////////////////////////


	public void onSelectionChanged() {}

	// //////////////////////////////////////////////////////////////////////
	// overrides
	// //////////////////////////////////////////////////////////////////////

	@Override
	protected void initRightButtonText(TypedArray styledAttrs) {
		// The right button gets the done drawable as its background.
		getHeader().getButtonRight().setBackgroundResource(R.drawable.view_contacts_btn_done_background);
	}
	
	@Override
	protected BaseContent createContent(Context context) {
		// Kept so the delete thread can read the unselected items.
		_content = (ViewContentNewRelations)View.inflate(context, R.layout.view_content_newrelations, null);
		return _content;
	}


	
	@Override
	protected synchronized void onButtonRightClick(View v) {
		// The deletion runs on its own thread because waitForDeleteThreads blocks until every
		// removal finishes.
		new DeleteThread().start();
		((Activity)getContext()).finish();
	}
	@Override
	protected void onButtonLeftClick(View v) {}

	// //////////////////////////////////////////////////////////////////////
	// Helpers
	// //////////////////////////////////////////////////////////////////////
	
	
	private class DeleteThread extends Thread{

		@Override
		public void run() {
			if(_content == null)
				assert(false);
			
			else if(!handleMustBeOnline()){
				// delete all unselected contacts
				List<Contact> toDelete = _content.getUnselectedItems();
				if(!toDelete.isEmpty()){
					// The progress values set later are percentages of the unselected contacts.
					long taskId = BackgroundTaskHandler.instance().addTask("Deleting friends", 100);
					// Reset before anything is submitted, so no finish from this round is counted
					// against old totals.
					_deleteThreadFinishedListener.reset(taskId, toDelete.size());
					for(Contact curItem : toDelete){
						try {
							__deleteThreadPool.execute(new SingleDeleteThread(curItem, _deleteThreadFinishedListener));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Blocks this delete thread, not the UI thread, until the finished count
					// reaches the number submitted.
					waitForDeleteThreads();
					BackgroundTaskHandler.instance().finishTask(taskId);
					FriendCallerServiceMediator.instance().refreshFriends();
				}
			}
		}
	}
	
	private class DeleteThreadFinishedListener implements IThreadFinishedListener {
		private long _taskId;
		private int _successCount = 0;
		private int _failedCount = 0;
		private int _deleteCount = 0;
		
		/**
		 * Also zeroes the outer view's finished counter, which waitForDeleteThreads compares
		 * against invitationCount.
		 */
		public void reset(long taskId, int invitationCount){
			_taskId = taskId;
			_successCount = _failedCount = 0;
			_finishedDeleteThreads = 0;
			_deleteCount = invitationCount; 
		}
		
		@Override
		public synchronized void onFinish(Thread finishedThread) {
			try{
				SingleDeleteThread thread = (SingleDeleteThread)finishedThread;
				Contact contact = thread.getContact();

				// A thread without a contact counts as failed and skips the progress update.
				if(contact == null)
					_failedCount++;
					
				else{
					boolean success = thread.success();
					try{
						// Progress uses the results counted before this one. With 4 deletions
						// onePercent is 0.04, and on the third finish allCount is 2, giving
						// (int)(2 / 0.04) = 50.
						float onePercent = (float)_deleteCount / 100;
						int allCount = _successCount + _failedCount;
						int relProgress = (int)(allCount / onePercent);
						BackgroundTaskHandler.instance().setProgress(_taskId, relProgress);
						LOG.d("tmp", "deleting progress: " + relProgress + " - " + success);
						if(success)
							_successCount++;
						else
							_failedCount++;
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}finally{
				// wake up waitForDeleteThreads, even if this delete failed
				_finishedDeleteThreads++;
				synchronized(_deleteThreadLock){
					_deleteThreadLock.notify();
				}
			}
		}
		
		public int getSuccessConut(){
			return _successCount;
		}
		
		public int getFailedCount(){
			return _failedCount;
		}
		
		
		public int getDeleteCount(){
			return _deleteCount;
		}
	}

	private class SingleDeleteThread extends CallbackThread{
		private boolean _success = false;
		private Contact _contact;
		
		public SingleDeleteThread(Contact contact, IThreadFinishedListener listener) {
			super(listener);
			_contact = contact;
		}

		@Override
		protected void internalRun() {
			// _success stays false when the contact is null or removeFriend throws.
			try {
				if(_contact != null){
					_success = FriendCallerServiceMediator.instance().removeFriend(_contact, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}
		
		/**
		 * onFinish casts the finished thread to this class and reads this result and getContact.
		 */
		public boolean success(){
			return _success;
		}
		
		public Contact getContact(){
			return _contact;
		}
	}
	
	private void waitForDeleteThreads(){
		// The loop rechecks the count after every wake-up, because one notify arrives per finished
		// deletion and wait may also return spuriously. An interrupt is printed and the wait
		// resumes.
		synchronized (_deleteThreadLock) {
			while(_finishedDeleteThreads < _deleteThreadFinishedListener.getDeleteCount()){
				try {
					_deleteThreadLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
			}
		}
	}
}
