/*
 * Hosts the message board: it inflates the board view, makes its list fill from the bottom like a
 * chat transcript, and hands loading to a BoardLoaderHandler created after the view is set. The
 * activity acts as mediator for both the view and the loader handler, giving them itself as loader
 * activity and the shared handler. Activity results go first to the new-message handler; video or
 * audio recordings are then sent as rich media to the currently selected friend. On destroy the
 * list adapter is detached before the loader handler is torn down.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.common.ActivityRequestCodes;
import com.belmevia.app.android.friendcaller.activities.loaderhandlers.BoardLoaderHandler;
import com.belmevia.app.android.friendcaller.activities.resulthandlers.NewMessageResultHandler;
import com.belmevia.app.android.friendcaller.activities.resulthandlers.RichMediaResultHandler;
import com.belmevia.app.android.friendcaller.views.board.ViewBoard;
import com.belmevia.app.android.friendcaller.views.board.ViewContentBoard;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.util.SelectionManager;
import com.belmevia.lib.android.friendcaller.util.extra.ToastExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.Iterator;
import java.util.Set;

public class BoardActivity extends BaseTabActivity implements BoardLoaderHandler.Mediator, ViewBoard.Mediator {
	private ViewBoard _view;
	
	private BoardLoaderHandler _loaderHandler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        _view = (ViewBoard) LayoutInflater.from(this).inflate(R.layout.view_board, null);
		_view.setMediator(this);
		ViewContentBoard content = (ViewContentBoard)_view.getContent();
		// Normal transcript mode scrolls to new rows only when the last row is already visible,
		// and stack-from-bottom keeps a short list anchored at the bottom.
		content.getListView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		content.getListView().setStackFromBottom(true);

        setContentView(_view);
        _loaderHandler = new BoardLoaderHandler(this, _view);
        _loaderHandler.onCreate();		
	}

	@Override
	public BaseView getView() {
		return _view;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		_view.handlePrevButtonState();
	}	
	
	@Override
	protected void onDestroy() {
		ViewContentBoard content = (ViewContentBoard)_view.getContent();
		content.getListView().setAdapter(null);
		_loaderHandler.onDestroy();
		
		super.onDestroy();
	}


	@Override
	public FragmentActivity getLoaderActivity() {
		return this;
	}
	
	@Override
	protected boolean ignoreSearchPressedHandling() {
		return false;
	}

	@Override
	protected boolean ignoreBackPressedHandling() {
		// Back handling stays active here, unlike the base tab rule that skips it when
		// MainActivity is not visible.
		return false;
	}
	

	@Override
	protected boolean getShowNewMessageNotification() {
		return false;
	}

	@Override
	public BoardLoaderHandler getLoaderHandler() {
		return _loaderHandler;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Ln.d("fc_tmp", "BoardActivity.onActivityResult() - request code: %d", requestCode);
		
		NewMessageResultHandler.instance().onActivityResult(this, requestCode, resultCode, data);
		handleOfflineCommunicationResult(requestCode, resultCode, data);
	}
	
	/**
	 * Only recorded video and recorded audio are forwarded; other request codes fall through with
	 * nothing done.
	 */
	private void handleOfflineCommunicationResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case ActivityRequestCodes.TAKE_VIDEO:
			case ActivityRequestCodes.RECORD_AUDIO:
			// The target is the first id the set's iterator yields; with several entries, which
			// one comes first depends on the set implementation.
			Set<String> selection = SelectionManager.instance().getSelection("active_friend");
			// A null or empty selection means no friend is chosen, so the recording is not sent
			// and no toast appears.
			if(null != selection && false == selection.isEmpty()) {
				try {
					Iterator<String> it = selection.iterator();
					String userId = it.next();
					Ln.d("fc_tmp", "BoardActivity.onActivityResult() - send rich message to: %s", userId);
					ToastExtra.showToast(this, R.string.message_sending_message, Toast.LENGTH_SHORT, Gravity.CENTER);
					RichMediaResultHandler.instance().onActivityResult(this, userId, requestCode, resultCode, data);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			break;
		}
	}
}
