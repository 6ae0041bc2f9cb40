/*
 * Lets the user pick local contacts and invite those who are not already friends, in the
 * background. The right button starts InviteThread and closes the activity. InviteThread submits
 * one SingleInviteThread per remaining contact to a shared pool of eight threads, then waits until
 * every submitted invitation has been counted as finished. InviteThreadFinishedListener does that
 * counting, and it also updates the background task's progress. When the wait ends, InviteThread
 * posts a result toast to the main looper and re-registers with the service. The listener
 * counters, _finishedInviteThreads and _inviteFinishedLock are shared across these threads, and
 * reset must run before any invitation is submitted.
 */
package com.belmevia.app.android.friendcaller.views.localinvite;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.broadcast.RegistrationGuard;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.FilterableView;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueryType;
import com.belmevia.lib.android.friendcaller.common.Invitation;
import com.belmevia.lib.android.friendcaller.common.LocalContacts;
import com.belmevia.lib.android.friendcaller.common.LocalInviteData;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.CallbackThread;
import com.belmevia.lib.android.friendcaller.util.IThreadFinishedListener;
import com.belmevia.lib.android.friendcaller.util.SimpleLock;
import com.belmevia.lib.android.friendcaller.util.backgroundtask.BackgroundTaskHandler;
import com.belmevia.lib.android.friendcaller.util.extra.EmailExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ViewLocalInvite extends FilterableView {
    /**
     * Static, so all instances share it: at most eight invitations run at once and the rest queue.
     */
    private static ExecutorService __invitationThreadPool = Executors.newFixedThreadPool(8);

    /**
     * Set by createContent; InviteThread reads the selection from it and stops at once if it is
     * still null.
     */
    private ViewContentLocalInvite _content;
    /**
     * Runs the whole invite batch off the UI thread: it filters the selection, submits the
     * invitations, waits for all of them, then reports the result.
     */
    private class InviteThread extends Thread {
        @Override
        public void run() {
            if (_content == null) {
                assert false;
                return;
            }

            // check that we are still online, cancel process, if not
            if (handleMustBeOnline()) {
                return;
            }


            // do the invite
            List<LocalInviteData> invitations = _content.getSelectedItems();
            for (LocalInviteData curData : invitations) {
                Ln.d("fc_tmp", "InviteThread: %s / %s", curData.getName(), curData.getEmail());
            }
            // Contacts who are already friends are skipped. For example, with 5 selected and 2
            // already friends, invitationCount is 3.
            int alreadyFriendCount = 0;
            for (LocalInviteData curLocalInvitation : invitations) {
                if (LocalInviteData.isAlreadyFriend(curLocalInvitation)) {
                    ++alreadyFriendCount;
                }
            }
            int invitationCount = invitations.size() - alreadyFriendCount;
            // With nothing left to send, the activity is closed and no background task is created.
            if (invitations.isEmpty() || invitationCount <= 0) {
            	((Activity)getContext()).finish();
            	return;
            }
            LocalInviteData.clearFailedInvitations();
            String inviteMessage = PreferenceExtra.getString(getContext(),
                    getContext().getString(R.string.PrefDefaultInviteMessage),
                    getContext().getString(R.string.InviteFriendStdMessage));
            long taskId = BackgroundTaskHandler.instance().addTask("Inviting contacts", 100);
            // This must run before anything is submitted, so that the counters and
            // _finishedInviteThreads start at zero. The progress denominator then equals the
            // number of tasks actually submitted.
            _inviteThreadFinishedListener.reset(taskId, invitationCount);
            // The lock is cleared before submitting, so the wait below cannot pass early because
            // of a value left over from an earlier run.
            _inviteFinishedLock.setValue(false);
            for (LocalInviteData curLocalInvitation : invitations) {
                try {
                    if (!LocalInviteData.isAlreadyFriend(curLocalInvitation)) {
                        Invitation curInvitation = curLocalInvitation.toInvitation(inviteMessage);
                        __invitationThreadPool.execute(new SingleInviteThread(curInvitation, _inviteThreadFinishedListener));
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    synchronized (_inviteThreadFinishedListener) {
                        ++_finishedInviteThreads;
                        if (_finishedInviteThreads >= _inviteThreadFinishedListener.getInvitationCount()) {
                            _inviteFinishedLock.setValue(true);
                        }
                    }
                }
            }
            // Waits until the finished count has reached invitationCount and the listener or the
            // catch above has set the lock to true.
            _inviteFinishedLock.waitUntilTrue(0);
            BackgroundTaskHandler.instance().finishTask(taskId);
            Ln.d("fc_tmp", "Invite finished: %s/%s", _inviteThreadFinishedListener.getSuccessConut(), invitationCount);

            // For example, this reads "Successfully invited 2 of 3 contacts." when two of three
            // succeed.
            final ShowToast showToast = new ShowToast("Successfully invited " + _inviteThreadFinishedListener.getSuccessConut() + 
                    " of " + invitationCount + " contacts.");
            
			// Toast has to be shown from the UI thread, so it is posted to the main looper.
			new Handler(Looper.getMainLooper()).post(showToast);

            // A registration failure is only printed, so the analytics event below still fires.
            try{FriendCallerServiceMediator.instance().register(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL, false);}
            catch (Exception e){e.printStackTrace();}
            
            Flurry.onEvent(FlurryEventType.InviteLocalContacts);
        }

	}

	/**
	 * Sends one invitation through the service mediator and keeps the outcome. The listener casts
	 * the finished thread back to this type to read success() and getInvitation().
	 */
	private class SingleInviteThread extends CallbackThread {
        /**
         * Stays false when the invitation is null or inviteFriend throws, so the listener counts
         * those cases as failures.
         */
        private boolean _success = false;
        private final Invitation _invitation;

        public SingleInviteThread(Invitation invitation, IThreadFinishedListener listener) {
            super(listener);
            _invitation = invitation;
        }

        @Override
        protected void internalRun() {
            try {
                if(_invitation != null){

                    Ln.d("fc_tmp", "Invite: %s", _invitation.getEmail());
                    _success = FriendCallerServiceMediator.instance().inviteFriend(_invitation, false);
                    Ln.d("fc_tmp", "Done - Invite : %s / %b", _invitation.getEmail(), _success);

                    if(_success) {
                        Flurry.onEvent(FlurryEventType.InviteLocalContactSuccess);
                    }
                    else {
                        Flurry.onEvent(FlurryEventType.InviteLocalContactFailed);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public boolean success() {
            return _success;
        }

        public Invitation getInvitation() {
            return _invitation;
        }


	}

    /**
     * Collects the email addresses of contacts who are not yet friends and hands them, together
     * with the stored or default invite message, to the email helper in a single call.
     */
    private void sendInviteMails(List<LocalInviteData> invitations) {
        ArrayList<String> addresses = new ArrayList<String>(invitations.size());
        for (LocalInviteData curLocalInvitation : invitations) {
            try {
                if (!LocalInviteData.isAlreadyFriend(curLocalInvitation)) {
                    String curAddress = curLocalInvitation.getEmail();
                    addresses.add(curAddress);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Uses the same preference key and standard-message fallback as InviteThread.
        String inviteMessage = PreferenceExtra.getString(getContext(),
                getContext().getString(R.string.PrefDefaultInviteMessage),
                getContext().getString(R.string.InviteFriendStdMessage));
        EmailExtra.sendEmail(getContext(), "android@mailer.example", addresses.toArray(new String[addresses.size()]), inviteMessage, false);

    }

    /**
     * One listener per view, reused for every run through reset.
     */
    InviteThreadFinishedListener _inviteThreadFinishedListener = new InviteThreadFinishedListener();
    private final Object _inviteThreadLock = new Object();
    /**
     * Incremented in two places, both while holding the listener's monitor, and zeroed by reset.
     */
    private int _finishedInviteThreads = 0;
    private final SimpleLock _inviteFinishedLock = new SimpleLock();
    /**
     * Counts the results of the individual invitations, drives the progress of the background
     * task, and releases the waiting InviteThread when all invitations are done.
     */
    private class InviteThreadFinishedListener implements IThreadFinishedListener {
        private long _taskId;
        private int _successCount = 0;
        private int _failedCount = 0;
        private int _invitationCount = 0;

        public void reset(long taskId, int invitationCount) {
            _taskId = taskId;
            _successCount = 0;
            _failedCount = 0;
            _invitationCount = invitationCount;
            _finishedInviteThreads = 0;
        }

        @Override
        public synchronized void onThreadFinished(Thread thread) {
            try {
                SingleInviteThread inviteThread = (SingleInviteThread) thread;
                Invitation invitation = inviteThread.getInvitation();

                // A thread without an invitation counts as a failure, and the finally block still
                // counts it as finished.
                if (invitation == null) {
                    ++_failedCount;
                    return;
                }
                boolean success = inviteThread.success();
                try {
                    if (success) {
                        ++_successCount;
                    }
                    else {
                        ++_failedCount;
                        // The failed address goes into the shared failed list, which InviteThread
                        // clears at the start of each run.
                        LocalInviteData.getFailedInvitations().add(inviteThread.getInvitation().getEmail());
                    }
                    // For example, with 4 invitations onePercent is 0.04, so 1 finished gives 25
                    // and 4 finished give 100.
                    float onePercent = _invitationCount / 100.0f;
                    int allCount = _successCount + _failedCount;
                    int relProgress = (int) (allCount / onePercent);
                    BackgroundTaskHandler.instance().setProgress(_taskId, relProgress);
                    Ln.d("fc_tmp", "invite:  %d  %d, %d, %d, %d", _invitationCount, _successCount, _failedCount, allCount, relProgress);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                // count this thread as finished in any case
                ++_finishedInviteThreads;
                if (_finishedInviteThreads >= _inviteThreadFinishedListener.getInvitationCount()) {
                    _inviteFinishedLock.setValue(true);
                }
            }
        }

        public int getSuccessConut() {
            return _successCount;
        }

        public int getFailedCount() {
            return _failedCount;
        }

        public int getInvitationCount() {
            return _invitationCount;
        }
    }
	
	
	public ViewLocalInvite(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Requires createContent to have run first; until then _content is null.
	 */
	protected ListView getListView() {
		return _content.getListView();
	}
	
	@Override
	protected BaseContent createContent(Context context) {
		// The content view is inflated without a parent, and the reference is kept for the
		// selection and the list view.
		_content = (ViewContentLocalInvite)View.inflate(context, R.layout.view_content_localinvite, null);
		return _content;
	}
	
    @Override
    protected void onButtonRightClick(View v) {
		// The invite keeps running on its own thread after the activity finishes, and its result
		// reaches the user only through the toast posted to the main looper.
		new InviteThread().start();
		((Activity)getContext()).finish();
    }

	@Override
	protected void onButtonLeftClick(View v) {
		// The left button reloads the local contact list.
		LocalContacts.instance().refreshContacts();
	}

	/**
	 * Runnable posted to the main looper so the toast is created on the UI thread.
	 */
	public class ShowToast implements Runnable {
        private final String _message;

        public ShowToast(String message) {
            _message = message;
        }

        public void run() {
        	Toast.makeText(getContext(), _message, Toast.LENGTH_SHORT).show();
        }
	}

	@Override
	public FilterQueryType getFilterQueryType() {
		return FilterQueryType.LocalInvite;
	}
	
}
