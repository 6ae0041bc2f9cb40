/*
 * Shows the details of one OpenInvite handed to the activity as extra data. The invite-detail
 * layout is inflated, the invite is passed to its content view, and that inflated view becomes the
 * screen that getView reports to the base class.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.invitedetail.ViewContentInviteDetail;
import com.belmevia.app.android.friendcaller.views.invitedetail.ViewInviteDetail;
import com.belmevia.lib.android.friendcaller.common.OpenInvite;

public class InviteDetailActivity extends OnlineSensitiveBaseActivity {
	private BaseView _view = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_invitedetail);

		// The layout is inflated separately so the activity keeps a reference to the root it
		// finally shows. The cast requires the layout's root to be a ViewInviteDetail.
		_view = (ViewInviteDetail) LayoutInflater.from(this).inflate(R.layout.view_invitedetail, null);
		
		ViewContentInviteDetail content = (ViewContentInviteDetail) _view.getContent();
		if(content != null) {
			// The extra data must be an OpenInvite; any other type makes this cast throw
			// ClassCastException.
			OpenInvite openInvite = (OpenInvite) getExtraData();
			assert openInvite != null;
			content.setData(openInvite );
		} else {
			assert false;
		}
		setContentView(_view);
	}

	@Override
	public BaseView getView() {
		return _view;
	}

}
