/*
 * Deletes a batch of friends and contacts by id in the background and reports progress as a
 * background task. `delete` starts one `DeleteThread`, which submits one `SingleDeleteThread` per
 * id to a shared pool. It then blocks until the listener has counted a completion for every id,
 * and finally refreshes the friend and contact lists. The `DeleteThread` and the pool threads
 * share three things: the `_finishedDeleteThreads` counter, the `_deleteThreadLock` monitor and
 * the single `_deleteThreadFinishedListener`. The listener's `reset` must run before any deletion
 * is submitted.
 */
package com.belmevia.app.android.friendcaller.util;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.util.CallbackThread;
import com.belmevia.lib.android.friendcaller.util.IThreadFinishedListener;
import com.belmevia.lib.android.friendcaller.util.backgroundtask.BackgroundTaskHandler;
import com.belmevia.lib.androidlog.Ln;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BatchDeleteHandler {
    /**
     * Static, so it is shared by every `BatchDeleteHandler` instance: at most eight single
     * deletions run at the same time across all batches. The coordinating `DeleteThread` is a
     * plain thread outside this pool.
     */
    private static ExecutorService __deleteThreadPool = Executors.newFixedThreadPool(8);
    private final DeleteThreadFinishedListener _deleteThreadFinishedListener = new DeleteThreadFinishedListener();
    private final Object _deleteThreadLock = new Object();
    /**
     * Completions counted for the current batch. `reset` zeroes it at the start of each batch,
     * each listener callback adds one, and `waitForDeleteThreads` compares it against the
     * listener's delete count.
     */
    private int _finishedDeleteThreads = 0;


    /**
     * Runs a whole batch off the caller's thread, so that waiting for the pool never blocks the
     * caller of `delete`.
     */
    private class DeleteThread extends Thread {
        private final Collection<String> _userIds;
        private final Collection<String> _contactIds;


        public DeleteThread(Collection<String> userIds, Collection<String> contactIds) {
            _userIds = userIds;
            _contactIds = contactIds;
        }

        public void run() {
            // `finishTask` runs in the `finally` block, so this background task is closed even
            // when submitting, waiting or refreshing throws.
            long taskId = BackgroundTaskHandler.instance().addTask("Deleting friends", 100);

            try {
                int userIdCount = _userIds != null ? _userIds.size() : 0;
                int contactIdCount = _contactIds != null ? _contactIds.size() : 0;

                Ln.d("fc_tmp", "DeleteThread : %d / %d", userIdCount, contactIdCount);

                // Serves both as the wait target and as the progress denominator. `delete` only
                // starts this thread when at least one collection is non-empty, so the total is at
                // least 1; for example, 3 friends plus 5 contacts gives 8.
                int deleteCount = userIdCount + contactIdCount;
                // Must come before the first submission, because `reset` zeroes the shared finish
                // counter; a completion counted earlier would be wiped out.
                _deleteThreadFinishedListener.reset(taskId, deleteCount);

                if (_userIds != null) {
                    for (final String curId : _userIds) {
                        try {
                            Ln.d("fc_tmp", "Deleting friend... : %s", curId);
                            // The `true` flag selects the friends lookup. An exception from
                            // `execute` is caught per id, so the remaining ids are still
                            // submitted.
                            __deleteThreadPool.execute(new SingleDeleteThread(curId, true, _deleteThreadFinishedListener));
                            Ln.d("fc_tmp", "Deleting friend... - done");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (_contactIds != null) {
                    for (final String curId : _contactIds) {
                        try {
                            Ln.d("fc_tmp", "Deleting contact... : %s", curId);
                            __deleteThreadPool.execute(new SingleDeleteThread(curId, false, _deleteThreadFinishedListener));
                            Ln.d("fc_tmp", "Deleting contact... - done");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Blocks until every submitted deletion has reported back. The refreshes run only
                // afterwards, so the reloaded lists reflect the removals.
                waitForDeleteThreads();
                FriendCallerServiceMediator.instance().refreshFriends();
                FriendCallerServiceMediator.instance().refreshContacts();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                BackgroundTaskHandler.instance().finishTask(taskId);
            }
        }
    }


    /**
     * Handed to the pool as a `Runnable`. `_contact` stays null when the id is null, when the
     * lookup finds nothing, or when the lookup throws. `_success` stays false unless the remove
     * call returns true.
     */
    private class SingleDeleteThread extends CallbackThread {
        private ContactData _contact;
        private boolean _isFriend = false;
        private boolean _success = false;
        private final String _userid;


        public SingleDeleteThread(String userid, boolean isFriend, IThreadFinishedListener callback) {
            super(callback);
            _userid = userid;
            _isFriend = isFriend;
        }


        @Override
        protected void internalRun() {
            try {
                if (_userid != null) {


                    if (_isFriend) {
                        _contact = ContactContentProvider.getContactDataById(FriendCallerApp.getAppContext(),
                                ContactContentProvider.CONTENT_URI_FRIENDS, _userid);
                        if (_contact != null) {
                            Ln.d("fc_tmp", "Deleting friend: %s", _contact.getDisplayName());
                            _success = FriendCallerServiceMediator.instance().removeFriend(_contact, false);
                        }
                    } else {
                        _contact = ContactContentProvider.getContactDataById(FriendCallerApp.getAppContext(),
                                ContactContentProvider.CONTENT_URI_CONTACTS, _userid);
                        if (_contact != null) {
                            Ln.d("fc_tmp", "Deleting contact: %s", _contact.getDisplayName());
                            _success = FriendCallerServiceMediator.instance().removeContact(_contact, false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public boolean success() {
            return _success;
        }

        public ContactData getContact() {
            return _contact;
        }
    }


    private class DeleteThreadFinishedListener implements IThreadFinishedListener {
        private long _taskId;
        private int _successCount = 0;
        private int _failedCount = 0;
        private int _deleteCount = 0;


        /**
         * The `invitationCount` parameter carries the total number of deletions in the batch. This
         * also clears the outer handler's finish counter for the new batch.
         */
        public void reset(long taskId, int invitationCount) {
            _taskId = taskId;
            _successCount = 0;
            _failedCount = 0;
            _deleteCount = invitationCount;
            _finishedDeleteThreads = 0;
        }

        @Override
        public synchronized void onThreadFinished(Thread thread) {
            try {
                SingleDeleteThread sdt = (SingleDeleteThread) thread;
                ContactData contact = sdt.getContact();
                if (contact != null) {


                    boolean success = sdt.success();
                    try {

                        if (success) {
                            _successCount++;
                        } else {
                            _failedCount++;
                        }
                        // Percent equals finished times 100 divided by the total. With 8
                        // deletions, `percentFloat` is 0.08; after 2 have finished, 2 / 0.08 gives
                        // 25.
                        float percentFloat = _deleteCount / 100.0f;
                        int count = _successCount + _failedCount;
                        int percent = (int) (count / percentFloat);
                        BackgroundTaskHandler.instance().setProgress(_taskId, percent);
                        Ln.d("fc_tmp", "deleting progress: %d - %b", percent, success);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // A deletion whose contact was never found counts as failed, but no progress
                    // update is sent for it.
                    _failedCount++;
                }

            } finally {
                _finishedDeleteThreads++;
                synchronized (_deleteThreadLock) {
                    // Wakes `waitForDeleteThreads` so that it re-checks the finish count.
                    _deleteThreadLock.notify();
                }
            }
        }

        public int getSuccessConut() {
            return _successCount;
        }

        public int getFailedCount() {
            return _failedCount;
        }


        public int getDeleteCount() {
            return _deleteCount;
        }
    }


    private void waitForDeleteThreads() {
        synchronized (_deleteThreadLock) {

            // The condition is re-checked after every wake-up. An interrupt is only logged, and
            // waiting continues.
            while (_finishedDeleteThreads < _deleteThreadFinishedListener.getDeleteCount()) {
                try {
                    _deleteThreadLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Ignores the call when both collections are null or empty. Otherwise it returns at once,
     * while the deletions run on the new thread.
     */
    public void delete(Collection<String> userIds, Collection<String> contactIds) {
        try {
            boolean hasUserId = userIds != null && !userIds.isEmpty();
            boolean hasContactId = contactIds != null && !contactIds.isEmpty();

            if (!hasUserId && !hasContactId)
                return;

            new DeleteThread(userIds, contactIds).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
