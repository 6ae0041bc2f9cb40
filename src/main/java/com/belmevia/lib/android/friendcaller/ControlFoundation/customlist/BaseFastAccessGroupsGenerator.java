/*
 * Rebuilds fast-access groups for a list adapter inside a LongBlockingTask, then notifies a weakly
 * held listener. updateGroups gives the task a job that calls the subclass's generateEmptyGroups,
 * refreshes the groups from the items and removes empty groups. The task's positive runnable calls
 * onUpdateDone, which passes the groups and items on to the listener.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.customlist;

import com.belmevia.lib.android.friendcaller.util.task.IRunnableWithResult;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;

import java.lang.ref.WeakReference;
import java.util.Collection;

public abstract class BaseFastAccessGroupsGenerator<T extends Comparable>  
implements IFastAccessGroupsGenerator<T>{

	/**
	 * Held weakly so the generator does not keep the listener alive; once the listener is
	 * collected, notifications are skipped.
	 */
	private WeakReference<OnUpdateDoneListener<T>> _onUpdateDoneListener = null;

	@Override
	public abstract void generateEmptyGroups(final CustomExpandableListAdapter<T> listAdapter, final IFastAccessListGroups<T> groups, final Collection<T> items);

	@Override
	public void setOnUpdateDoneListener(OnUpdateDoneListener<T> listener){
		if(listener ==  null)
			_onUpdateDoneListener = null;
		else
			_onUpdateDoneListener = new WeakReference<OnUpdateDoneListener<T>>(listener);
	}

	@Override
	public final synchronized void updateGroups(final CustomExpandableListAdapter<T> listAdapter
			, final IFastAccessListGroups<T> groups
			, final Collection<T> items){

		// The three group steps run inside the task in this fixed order: create, then fill from
		// items, then prune. The task uses the adapter's context.
		LongBlockingTask task = new LongBlockingTask(listAdapter.getContext(), new IRunnableWithResult() {
			@Override
			public boolean run() {
				generateEmptyGroups(listAdapter, groups, items);
				groups.refresh(items);
				groups.removeEmptyGroups();
				return true;
			}

			@Override
			public int getResultCode() {
				return 0;
			}
		}); 

		task.setPositiveRunnable(new Runnable() {
			@Override
			public void run() {
				onUpdateDone(groups, items);
			}
		});

		task.setDialogDelay(5000l);
		task.setCancelable(true);
		task.run();
	}

	@Override
	public final synchronized void onUpdateDone(IFastAccessListGroups<T> groups, Collection<T> items) {
		try{
			if(_onUpdateDoneListener != null && _onUpdateDoneListener.get() != null)
				_onUpdateDoneListener.get().onUpdateDone(groups, items);
		}
		catch (Exception e) {
			// Exceptions thrown by the listener are printed and swallowed, so they never reach the
			// caller.
			e.printStackTrace();
		}
	}
}
