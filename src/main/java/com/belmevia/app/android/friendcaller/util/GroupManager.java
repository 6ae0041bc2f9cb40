/*
 * Creates a group from a set of member ids. The first `createGroup` asks the user for a name
 * through an input dialog and passes it on to the second `createGroup`. The second runs
 * `CreateGroupTask` inside a `LongBlockingTask` with the caller's positive and negative runnables
 * and logs an analytics event. The task builds the group with a random UUID, makes the profile
 * owner a member, and sends the group as XML to the service mediator.
 */
package com.belmevia.app.android.friendcaller.util;

import android.content.Context;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.lib.android.friendcaller.common.FriendCallerGroup;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.InputCallback;
import com.belmevia.lib.android.friendcaller.util.extra.InputDialogExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.task.IRunnableWithResult;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.androidlog.Ln;

import java.util.Set;
import java.util.UUID;

public class GroupManager {



	/**
	 * Returns false at once for null or empty members. Otherwise it returns true as soon as the
	 * dialog is requested, before any name has been entered or any group created.
	 */
	public static boolean createGroup(final Context context, final Set<String> members, final Runnable positiveRunnable, final Runnable negativeRunnable) {
		if(members == null || members.isEmpty())
			return false;

		try {
			InputDialogExtra.getIntput(context, context.getString(R.string.enter_group_name), new InputCallback() {
				@Override
				public void onInputResult(boolean isPositiveResult, String result) {
					if (isPositiveResult) {
						// An empty name with no negative runnable falls through to the else
						// branch. `CreateGroupTask` then refuses the empty name, and its `run`
						// returns false.
						if(StringExtra.isNullOrEmpty((result)) && negativeRunnable != null) {
							negativeRunnable.run();
						} else {
							GroupManager.createGroup(context, result, members, positiveRunnable, negativeRunnable);
						}

					} else {
						if(negativeRunnable != null)
							negativeRunnable.run();
					}
				}
			});
			return true;
		} catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * Returns true unless building or running the blocking task throws. The analytics event is
	 * sent after `lbt.run()` returns, whatever the task's result.
	 */
	public static boolean createGroup(final Context context,final String name, final Set<String> members, final Runnable positileRunnable, final Runnable negativeRunnable) {
		try {
			CreateGroupTask task = new CreateGroupTask(name, members);
			LongBlockingTask lbt = new LongBlockingTask(context, task);

			lbt.setPositiveRunnable(positileRunnable);
			lbt.setNegativeRunnable(negativeRunnable);
			lbt.run();

			try {
				Flurry.onEvent(FlurryEventType.CreateGroup);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		} catch (Exception e){
			e.printStackTrace();
		}

		return false;
	}

	private static class CreateGroupTask implements IRunnableWithResult {
		private final String _name;
		private final Set<String> _members;


		public CreateGroupTask(String name, Set<String> members) {
			_name = name;
			_members = members;
		}

		@Override
		public int getResultCode() {
			return 0;
		}

		@Override
		public boolean run() {
			// Returns false, sending nothing, when the name is empty, members is null, or there is
			// no profile or owner id. The owner's own id is added to the members alongside the
			// given ones.
			if (!StringExtra.isNullOrEmpty(_name) && _members != null) {
				String id = UUID.randomUUID().toString();
				Profile profile = Providers.getProfileProvider().getData();
				if(profile != null) {
					String owner = profile.getId();
					if(!StringExtra.isNullOrEmpty(owner)) {
						FriendCallerGroup group = new FriendCallerGroup(id, owner, _name);
						group.getMembers().addAll(_members);
						group.getMembers().add(profile.getId());

						String xml = group.toXml();
						if(!StringExtra.isNullOrEmpty(xml)) {
							Ln.d("fc_tmp", "GroupManager.CreateGroupTask: %s", xml);
							FriendCallerServiceMediator.instance().createGroup(xml);
							return true;
						}
					}
				}
			}
			return false;
		}
	}
}
