/*
 * Runs an IRunnableWithResult off the main thread and reports its outcome on the main thread. run
 * starts an AsyncTask whose background step calls the task. Before that, a Timer is armed so that
 * a progress dialog is built and shown if the task is still running after the dialog delay. When
 * the task returns, the timer is cancelled, any dialog is dismissed, a finish message is shown as
 * a toast or error dialog, and the positive or negative runnable is run. The timer path and the
 * completion path share the dialog flag and dialog field under the instance lock.
 */
package com.belmevia.lib.android.friendcaller.util.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class LongBlockingTask implements Runnable
{
	/**
	 * Counts instances that have been constructed and not yet finalized; the count is shared by
	 * every instance.
	 */
	private static int __count = 0;
	
	private ProgressDialog _progressDialog = null;
	private String _progressTitle = null;
	private String _progressMessage = null;
	private String _positivefinishMessage = null;
	private String _negativefinishMessage = null;
	/**
	 * The context is held weakly, and each use reads it and skips the UI work when it has been
	 * collected.
	 */
	private final WeakReference<Context> _contextRef;
	private final IRunnableWithResult _task;
	/**
	 * Holds the result of the task, set on the main thread before the finish message and the
	 * finish runnable read it.
	 */
	private boolean _taskResult;
	private boolean _showNegativeFinishMessageAsToast = true;
	private INegativeFinshMesageGetter _negativeFinshMessageGetter = null;
	private Runnable _positiveRunnable, _negativeRunnable;
	private final Timer _showDialogTimer = new Timer();
	/**
	 * Delay in milliseconds before the progress dialog appears; with a negative value no timer is
	 * armed and no dialog is shown.
	 */
	private long _dialogDelay = 0;
	private TimerTask _showDialogTimerTask;
	private boolean _isCancelable = false;
	private boolean _showProgressDialog = true;
	
	/**
	 * Only the task is required. A null progress message falls back to the default resource string
	 * when a context is given and to an empty string otherwise, so _progressMessage is never null.
	 */
	public LongBlockingTask(Context context, final IRunnableWithResult task, String progressTitle, String progressMessage, String positviveFinishMessage, String negativeFinishMessage ){
		if(task == null){
			throw new IllegalArgumentException();
		}
		
		if(progressMessage == null && context != null)
			progressMessage = context.getResources().getString(R.string.ProgressDefaultMessage);
		
		_task = task;
		_progressTitle = progressTitle;
		_progressMessage = progressMessage == null ? "" : progressMessage;
		_positivefinishMessage = positviveFinishMessage;
		_negativefinishMessage = negativeFinishMessage;
		_contextRef = new WeakReference<Context>(context);
		__count++;
	}
		
	@Override
	protected void finalize() throws Throwable{
		super.finalize();
		__count--;
	}
	
	/**
	 * Resolves both message resource ids through the context directly, so the context must be
	 * non-null for this constructor.
	 */
	public LongBlockingTask(Context context, final IRunnableWithResult task, int positiveFinishMessage, int negativeFinishMessage){
		this (context, task, context.getString(positiveFinishMessage), context.getString(negativeFinishMessage));
	}
	public LongBlockingTask(Context context, final IRunnableWithResult task, String positiveFinishMessage, String negativeFinishMessage){
		this (context, task, null, null, positiveFinishMessage, negativeFinishMessage);
	}

	public LongBlockingTask(Context context, final IRunnableWithResult task, String title, String positiveFinishMessage, String negativeFinishMessage){
		this (context, task, title, null, positiveFinishMessage, negativeFinishMessage);
	}

	public LongBlockingTask(Context context, final IRunnableWithResult task, String finishMessage){
		this (context, task, null, null, finishMessage, null);
	}
	
	public LongBlockingTask(Context context, final IRunnableWithResult task){
		this (context, task, null, null, null, null);
	}
	
	public void setNegativeFinshMessageGetter(final INegativeFinshMesageGetter messageGetter){
		_negativeFinshMessageGetter = messageGetter;
	}
	
	public void showNegativeFinishMessageAsToast(boolean value){
		_showNegativeFinishMessageAsToast = value;
	}
	
	public void setProgressMessage(String progressMessage){
		_progressMessage = progressMessage == null ? "" : progressMessage;
	}
	
	public void setPositiveRunnable(Runnable runnable){
		_positiveRunnable = runnable;
	}

	public void setNegativeRunnable(Runnable runnable){
		_negativeRunnable = runnable;
	}
	
	/**
	 * A new TimerTask is made for each scheduling. Timer runs it on its own background thread, so
	 * it starts an empty AsyncTask whose onPostExecute, running on the main thread, builds and
	 * shows the dialog.
	 */
	private void initShowDialogTimerTask(){
		_showDialogTimerTask = new TimerTask(){

			@Override
			public void run() {
				new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void... params) {						
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result){
						try {
							Context context = _contextRef.get();
							if(context != null && _showProgressDialog){
								initProgresDialog(context);
							}
							// The flag is checked again under the lock, so a dialog built after
							// completion has set _showProgressDialog to false is never shown.
							synchronized (LongBlockingTask.this) {
								if(_progressDialog != null && _showProgressDialog)
									_progressDialog.show();
							}
							
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}					
				}.execute();
			
			}
			
		};
	}
	/**
	 * Should be started from the main thread, as AsyncTask requires. Works once per instance:
	 * completion cancels the Timer, and scheduling on a cancelled Timer throws
	 * IllegalStateException.
	 */
	@Override
	public void run() {
		
			// On the thread pool, as AsyncTask ran before Honeycomb: on the one serial thread the
			// dialog's AsyncTask would wait for this task and show its dialog after it has ended.
			new AsyncTask<Void, Void, Boolean>(){
				@Override
				protected void onPreExecute(){
					if(_dialogDelay >= 0){
						initShowDialogTimerTask();
						_showDialogTimer.schedule(_showDialogTimerTask, _dialogDelay);
					}
				}
				
				@Override
				protected Boolean doInBackground(Void... params) {
					return _task.run();
				}
				
				@Override
				protected void onPostExecute(Boolean result) 
				{
					_taskResult = result;
					// Cancelling the whole Timer discards the dialog task if it has not fired yet.
					if(_showDialogTimer != null)
						_showDialogTimer.cancel();
					
					synchronized (LongBlockingTask.this) 
					{					
						// A dialog whose timer fired before the task ended is not shown after it.
						_showProgressDialog = false;
						if(_progressDialog !=null)
						{
							try
							{
								_progressDialog.cancel();
							}
							catch (Exception e) 
							{
								e.printStackTrace();
							}
							_progressDialog = null;
						}
					}
					
					// The message comes first and the runnable second; both read _taskResult,
					// which is already set.
					showFinshMessage();	
					startFinishRunnable();
					
					// Caller-supplied callbacks are dropped after completion, so the instance no
					// longer holds them.
					_negativeFinshMessageGetter = null;
					_negativeRunnable = null;
					_positiveRunnable = null;
					_showDialogTimerTask = null;
				}				
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}
	
	/**
	 * Leaves _progressDialog null when the application context is unavailable or creating the
	 * dialog throws, and the show step then skips it. Title and message are set only when
	 * non-empty.
	 */
	private void initProgresDialog(final Context context){
		if(FriendCallerApp.getAppContext() == null){
			_progressDialog = null;
		}
		else{
			try {
				_progressDialog = new ProgressDialog(context);
				_progressDialog.setCancelable(_isCancelable);
				if(StringExtra.isNullOrEmpty(_progressTitle) == false)
					_progressDialog.setTitle(_progressTitle);
				if(StringExtra.isNullOrEmpty(_progressMessage)  == false)
					_progressDialog.setMessage(_progressMessage);
			}
			catch (Exception e) {
				e.printStackTrace();
				_progressDialog = null;
			}
			
		}
	}
	
	/**
	 * Applies to a dialog already built and to any built later.
	 */
	public void setCancelable(boolean value){
		if(_progressDialog != null)
			_progressDialog.setCancelable(value);
		
		_isCancelable = value;
	}
	
	/**
	 * Nothing is shown when the chosen message is null. Success always uses a toast. Failure uses
	 * a toast unless showNegativeFinishMessageAsToast(false) was called; then it uses an error
	 * dialog, shown only while the context is still alive.
	 */
	private void showFinshMessage(){
		String finishMesage = getFinishMessageText();
		if(finishMesage != null)
		{
			if(_showNegativeFinishMessageAsToast || _taskResult)
				Toast.makeText(FriendCallerApp.getAppContext(), finishMesage, Toast.LENGTH_SHORT).show();
			else
				showFinshDialog(finishMesage);
		}
	}
	
	/**
	 * Success picks the positive message. On failure, a set getter takes precedence and is asked
	 * with the task's result code; otherwise the fixed negative message is used.
	 */
	private String getFinishMessageText(){
		String finishMessage = null;
		if(_taskResult)
			finishMessage = _positivefinishMessage;
		else if(_negativeFinshMessageGetter != null)
		{
			final int responseCode = _task.getResultCode();
			finishMessage = _negativeFinshMessageGetter.getNegativeFinishMessage(responseCode);
		}
		else
			finishMessage = _negativefinishMessage;
		
		return finishMessage;
	}
	
	/**
	 * The Ok button only closes the dialog.
	 */
	private void showFinshDialog(String message){
		Context context = _contextRef.get();
		if(context != null)
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(context)
				.setTitle("Error")
				.setMessage(message)
				.setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			dialog.show();
			
		}
	}
	
	/**
	 * Runs on the main thread right after the finish message; when no runnable is set for the
	 * outcome, nothing runs.
	 */
	private void startFinishRunnable(){
		if(_taskResult)
		{
			if(_positiveRunnable != null)
				_positiveRunnable.run();
		}
		else
		{
			if(_negativeRunnable != null)
				_negativeRunnable.run();
		}
	}
	
	public void setDialogDelay(long value){
		_dialogDelay = value;
	}
	
	/**
	 * Setting false before the timer fires keeps the dialog from appearing; completion also forces
	 * it to false.
	 */
	public void setShowProgressDialog(boolean value){
		_showProgressDialog = value;
	}
}
