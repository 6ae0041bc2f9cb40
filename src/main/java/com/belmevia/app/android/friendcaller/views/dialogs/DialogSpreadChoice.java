/*
 * Choice dialog for spreading the app. It always offers an invite entry and a create-group entry.
 * Between them it adds a Facebook call-me-link share entry only when a Facebook session is valid
 * and the user's profile has its call-me link active, so the list holds two or three items. None
 * is the default result, and no index-to-result mapping is overridden here, so that mapping is
 * left to DialogChoiceBase.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.content.Context;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.DialogChoiceBase;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.thirdparty.facebook.FacebookManager;

public class DialogSpreadChoice extends DialogChoiceBase <DialogSpreadChoice.Result> {
	// -------------------------------------------------------------------------
	// Public types
	// -------------------------------------------------------------------------
	public enum Result {
		/**
		 * The values 0 to 2 follow the full three-item order; None uses -1, which no list index
		 * takes.
		 */
		None(-1),
		Invite(0),
		FacebookShareCallMeLink(1),
		CreateGroup(2);

		private int _value;

		private Result(int value) {
			_value = value;
		}

		/**
		 * Returns None, never null, for any value without a matching constant.
		 */
		public static Result create(int value) {
			for (Result result : values()) {
				if (result._value == value)
					return result;
			}
			return None;
		}
	}
	// -------------------------------------------------------------------------
	// Ctor's
	// -------------------------------------------------------------------------
	public DialogSpreadChoice(Context context) {
		super(context);
	}

	// -------------------------------------------------------------------------
	// Protected methods
	// -------------------------------------------------------------------------
	@Override
	protected void initListData() {
		addItemToListData(Result.Invite, getContext().getString(
				R.string.DialogSpreadChoiceInviteTitle), getContext()
				.getString(R.string.DialogSpreadChoiceInviteSummary),
				R.drawable.std_dialog_icon_invite_user);
		// Both checks must pass for the share entry: first a valid Facebook session, then a
		// non-null profile with an active call-me link; a missing profile simply hides the item.
		if (FacebookManager.instance().getFacebook().isSessionValid()) {
			Profile profile = FriendCallerServiceMediator.instance()
					.getEventListener().getUserProfileProvider().getData();
			if (profile != null && profile.isCallMeLinkActive()) {
				addItemToListData(
						Result.FacebookShareCallMeLink,
						getContext().getString(
								R.string.DialogSpreadChoiceFBShareCallmeLinkTitle),
						getContext()
								.getString(
										R.string.DialogSpreadChoiceFBShareCallMeLinkSummary),
						R.drawable.std_dialog_icon_call_me_link);
			}
		}
		// Create group is always added last, whether or not the Facebook entry was shown.
		addItemToListData(Result.CreateGroup, getContext().getString(
				R.string.DialogSpreadChoiceCreateGroupTitle), getContext()
				.getString(R.string.DialogSpreadChoiceCreateGroupSummery), R.drawable.std_dialog_icon_create_group);

	}

	@Override
	protected Result getDefaultResult() {
		return Result.None;
	}

}
