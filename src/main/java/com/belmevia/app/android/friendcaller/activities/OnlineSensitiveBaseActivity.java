/*
 * Base activity that keeps its view in step with the device's online status and shows incoming
 * notifications in a context slider. A listener registered with OnlineStatusDispatcher for the
 * whole create-to-destroy span stores each status change in _status. It then posts a view update
 * to the main thread through _handler. The NotificationQueue is observed only between onStart and
 * onStop. Each change there hands the queue's last entry to onNewNotification, which shows it in
 * the slider unless a subclass turns that off, and then empties the queue.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.globalcallpane.CallPane;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.core.NotificationContextSlider;
import com.belmevia.app.android.friendcaller.views.sliders.ContextSlider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsChangedListener;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsProvider;
import com.belmevia.lib.android.friendcaller.common.BaseNotification;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.thirdparty.gcm.NotificationQueue;
import com.belmevia.lib.android.friendcaller.util.ConnectivityStatus;
import com.belmevia.lib.android.friendcaller.util.IConnectivityListener;
import com.belmevia.lib.android.friendcaller.util.OnlineStatusDispatcher;
import com.belmevia.lib.android.friendcaller.util.extra.ThreadExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public abstract class OnlineSensitiveBaseActivity extends BaseActivity  {
	
	/**
	 * Incremented in onResume and decremented in onPause, so it counts the resumed instances of
	 * all subclasses together, because the field is static.
	 */
	private static int __count = 0;
	public static int getCount() {
		return __count;
	}	
	
	private static boolean __isC2dmHandled = false;
	/**
	 * Read once at construction; onResume and the connectivity listener overwrite it later.
	 */
	private ConnectivityStatus _status = OnlineStatusDispatcher.instance().getCurrentStatus();
	/**
	 * Created while the activity is constructed on the main thread, so every Runnable posted
	 * through it runs on the main thread and may touch views.
	 */
	private final Handler  			_handler 			= new Handler();
	private final OnlineListener _onlineListener = new OnlineListener();
	private final FriendsChangedListener _friendsListener = new FriendsChangedListener();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks the system to drop touches that look like a cheek pressing the screen while the
		// phone is held to the ear.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
		// Paired with removeListener in onDestroy, so status callbacks reach this activity for its
		// whole lifetime, not only while it is visible.
		OnlineStatusDispatcher.instance().addListener(_onlineListener);
	}

	@Override
	protected void onDestroy() {
		OnlineStatusDispatcher.instance().removeListener(_onlineListener);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with deleteObserver in onStop, so notifications are shown only while the activity
		// is started.
		NotificationQueue.instance().addObserver(_notificationObserver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		NotificationQueue.instance().deleteObserver(_notificationObserver);
	}

	/**
	 * A view can have only one parent, and Android throws if it is added again, so the slider is
	 * first detached from any parent before it fills the content area; null is ignored.
	 */
	private void addSlider(SlidingDrawer slider){
		if(slider != null){
			removeSlider(slider);
			addContentView(slider, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		}
	}

	private void removeSlider(SlidingDrawer slider){
		if(slider.getParent() != null && slider.getParent() instanceof ViewGroup){
			final ViewGroup vg = (ViewGroup)slider.getParent();
			vg.removeView(slider);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The status is read fresh on every resume and applied with delayOfflineActions false, so
		// the view is correct at once instead of waiting for the next callback.
		_status = OnlineStatusDispatcher.instance().getCurrentStatus();
		setOnline(_status == ConnectivityStatus.Online, false);
		CallPane.instance();
		++__count;
	}

	@Override
	protected void onPause() {
		super.onPause();
		--__count;
	}

	/**
	 * Forwards to the view returned by getView; does nothing while a subclass has no view yet.
	 */
	private void setOnline(boolean isOnline, boolean delayOfflineActions) {
		final BaseView v = getView();

		if (v != null){
			v.setOnline(isOnline, delayOfflineActions);
		}
	}

	protected ConnectivityStatus getOnlineStatus() {
		return _status;
	}

	protected synchronized void handleC2dm() {
		Ln.d("fc_tmp", "--- handleC2dm()");
		Ln.e("fc_error", "# # # Warning: list_refactoring : \n%s", ThreadExtra.getCallStack());
	}

	private class OnlineListener implements IConnectivityListener {
		/**
		 * Starts as None, so the first refresh that reports Online differs from it and is handled.
		 */
		private ConnectivityStatus _lastChangedStatus = ConnectivityStatus.None;


		@Override
		public synchronized void onConnectivityChanged(
				ConnectivityStatus newStatus) {
			_lastChangedStatus = newStatus;
			handleNewStatus(newStatus);
		}

		/**
		 * Fallback path that only promotes to Online: with a last change of Offline, a refresh of
		 * Online is handled and recorded, while a refresh of Offline, or of Online after an Online
		 * change, is ignored.
		 */
		@Override
		public synchronized void onConnectivityRefresh(
				ConnectivityStatus newStatus) {
			if(newStatus != _lastChangedStatus && newStatus == ConnectivityStatus.Online){
				Ln.d("fc_onlinestatus", "OnlineSensitiveBaseActivity - Refreshing online status (fallback): %s", newStatus);
				handleNewStatus(newStatus);

				_lastChangedStatus = newStatus;
			}
		}

		/**
		 * _status is set on the caller's thread, but the view update is posted. The Runnable reads
		 * _status when it runs, so two changes that arrive before it runs both apply the newer
		 * status. A null status is stored but posts nothing.
		 */
		private synchronized void handleNewStatus(ConnectivityStatus newStatus) {
			Ln.d("fc_onlinestatus", "OnlineSensitiveBaseActivity.handleNewStatus() - status: %s / %s", newStatus, OnlineSensitiveBaseActivity.this.getClass().getName());

			_status = newStatus;
			if (newStatus != null){
				_handler.post(new Runnable() {
					@Override
					public void run() {
						setOnline(_status == ConnectivityStatus.Online, true);
					}
				});

			}
		}
	}

	private class FriendsChangedListener implements IItemsChangedListener<String, Contact>{
		@Override
		public void onItemsChanged(
				IItemsProvider<String, Contact> sender,
				Map<String, Contact> items) {
			// A non-null item map posts handleC2dm to the main thread; a null map is ignored.
			if(items != null){
				_handler.post(new Runnable() {					
					@Override
					public void run() {
						OnlineSensitiveBaseActivity.this.handleC2dm();					
					}
				});
			}
		}
	}

	/**
	 * Subclasses return false to stop onNewNotification from opening the slider.
	 */
	protected boolean getShowNewMessageNotification(){
		return true;
	}

	/**
	 * May be called from the queue's notifying thread, so all slider work is posted to the main
	 * thread. The slider is closed, switched to the notification layout, filled and reopened, and
	 * only then is the queue cleared.
	 */
	public void onNewNotification(final BaseNotification notifictaion){
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if(getShowNewMessageNotification()){
					showContextSlider(false);
					activateContextSlider(R.layout.slider_context_notification);
					ContextSlider slider = getContextSlider();
					// When no slider exists the error is logged and the queue is left uncleared.
					if(slider == null){
						Ln.e("fc_error", "* * * Error: onNewNotification - Context Slider is null!");
					}else{
						// Assumes the notification layout puts a NotificationContextSlider in the
						// slider; any other content throws ClassCastException here.
						NotificationContextSlider ncs = (NotificationContextSlider)slider.getSliderContent();
						ncs.setData(notifictaion);
						showContextSlider(true);
						NotificationQueue.instance().clear();		
					}
				}
			}
		});

	}

	/**
	 * Reacts to any change of the queue by showing only its newest entry; an update that leaves
	 * the queue empty shows nothing.
	 */
	private class NotificaationObserver implements Observer{
		@Override
		public void update(Observable src, Object arg) {
			if(!NotificationQueue.instance().isEmpty()){
				onNewNotification(NotificationQueue.instance().getLast());
			}
		}		
	};
	
	/**
	 * Initialised at construction, so it exists before onStart registers it.
	 */
	NotificaationObserver _notificationObserver = new NotificaationObserver();
}
