/*
 * Manages two detail sections inflated from one layout and stacked in a shared container: a
 * profile side and a contact side, switched by a 3D flip. setData splits an incoming contact
 * across the two sections through its friend and contact links, and refresh fills an empty side
 * from the other. A tab change first updates the header button, then posts the flip to the
 * parent's async handler, where the active tab is recorded. An animation flag guarded by a lock
 * lets data and header updates made off the UI thread wait until a running flip ends.
 */
package com.belmevia.app.android.friendcaller.views.contactdetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.animations.Flip3dAnimation;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.util.LOG;

public class ContactDetailMainTab {
	private ViewGroup _parentGroup;
	private ViewContactDetailMainSection _viewProfile;
	private ViewContactDetailMainSection _viewContact;
	private ViewContentContactDetail _parent;
	private MainTabType _activeTab = MainTabType.None;
	/**
	 * Set when the flip animation starts and cleared when it ends; it is read and written only
	 * while holding _updateLock.
	 */
	private boolean _isAnimationRunning;
	private Object _updateLock = new Object();
	
	public ContactDetailMainTab(Context context, ViewContentContactDetail parent, ViewGroup parentGroup){
		// Every argument is required; any null one fails with IllegalArgumentException before any
		// view is inflated.
		if(context == null || parent == null || parentGroup == null){
			throw new IllegalArgumentException();
		}
		
		_parent = parent;
		_parentGroup = parentGroup;
		
		_viewProfile = (ViewContactDetailMainSection)View.inflate(context, R.layout.view_content_contact_detail_section_main, null);
		_viewContact = (ViewContactDetailMainSection)View.inflate(context, R.layout.view_content_contact_detail_section_main, null);
		
		parentGroup.removeAllViews();
		parentGroup.addView(_viewProfile);
		parentGroup.addView(_viewContact);
		
		_viewProfile.setParentView(parent);
		_viewContact.setParentView(parent);
	}
	
	public ViewContactDetailMainSection getProfile(){
		return _viewProfile;
	}
	
	public ViewContactDetailMainSection getContact(){
		return _viewContact;
	}
	
	public Contact getProfileData(){
		return _viewProfile == null ? null : _viewProfile.getData();
	}
	
	public Contact getContactData(){		
		return _viewContact == null ? null : _viewContact.getData();
	}
	
	/**
	 * The check crosses sides: the contact section's data must carry a user link, while
	 * isContactLinkValid below checks the profile section for a contact link.
	 */
	public boolean isUserLinkValid(){
		Contact contact = getContactData();
		return contact != null && contact.getUserLink() != null;
	}
	
	public boolean isContactLinkValid(){
		Contact profile = getProfileData();
		return profile != null && profile.getContactLink() != null;
	}
		
	public void setActiveTab(MainTabType tabType, boolean animate){
		// The header is refreshed on every call, but a flip is posted only when the requested type
		// differs from the recorded active tab.
		refreshHeaderButtons(tabType);
		
		if(tabType != _activeTab){			
			flipTabs(tabType, animate);		
		}
	}

	public MainTabType getActiveTab(){
		return _activeTab;
	}

	public synchronized void setData(Contact data, boolean doRefresh, boolean animate){
		if(data != null){
			// Off the UI thread, section data is changed only after a running flip has ended.
			waitForAnimationEnd();
			// A friend entry fills the profile side itself and a contact entry fills the contact
			// side; otherwise the matching link is used. For example, data that is a contact but
			// not a friend puts data.getUserLink() in the profile section and data in the contact
			// section.
			Contact profile = data.isFriend() ? data : data.getUserLink();
			Contact contact = data.isContact() ? data : data.getContactLink();

			_viewProfile.setData(profile, doRefresh);
			_viewContact.setData(contact, doRefresh);
		} 
	}
	
	// Blocks until a running tab flip animation has ended, except on the UI thread, which must stay free to deliver the end callback
	private synchronized void waitForAnimationEnd() {
		synchronized (_updateLock) {
			try {
				if(_isAnimationRunning && Looper.myLooper() != Looper.getMainLooper())
					_updateLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
		
	}

	public void setData(Contact data){
		setData(data, true, true);
	}
	
	
	public Contact getData(){
		Contact data = null;
		
		switch(_activeTab){
		case Profile:
			data = _viewProfile.getData();
			break;
		case Contact:
			data = _viewContact.getData();
			break;
		default:
			data = null;
			break;
		}
		
		return data;
	}

	public Contact getData(MainTabType type){
		Contact data = null;

		switch(type){
		case Profile:
			data = _viewProfile.getData();
			break;
		case Contact:
			data = _viewContact.getData();
			break;
		default:
			data = null;
			break;
		}

		return data;
	}	
	
	public synchronized void refresh(){
		// Only one empty side is filled, from the other side's link; when both sides or neither
		// side hold data, nothing is copied before both sections refresh.
		if(_viewProfile.getData() != null && _viewContact.getData() == null){
			_viewContact.setData(_viewProfile.getData().getContactLink());
		} else if(_viewProfile.getData() == null && _viewContact.getData() != null){						
			_viewProfile.setData(_viewContact.getData().getUserLink());
		}
		
		_viewProfile.refresh();
		_viewContact.refresh();
	} 
	
	private class AnimationRunnable implements Runnable 
	{
		private MainTabType _tabType;
		private boolean _animate;
		
		public AnimationRunnable(MainTabType tabType, boolean animate){
			_tabType = tabType;
			_animate = animate;
		}
		
		@Override
		public void run() {
			if(_animate){
				// The flip rotates around the container's centre; forward is true only when
				// switching to the contact side.
				float centerX = _parentGroup.getWidth() / 2.0f;
				float centerY = _parentGroup.getHeight() / 2.0f;
				boolean forward = _tabType == MainTabType.Contact ? true : false;

				Flip3dAnimation anim = new Flip3dAnimation(_viewProfile, _viewContact, (int)centerX, (int)centerY, forward);			
				anim.setAnimationListener(new TabSwitchAnimationListener());
				anim.setOnVisibilitySwappedListener(new OnVisibilityListener(_tabType));
				anim.setDuration(700);

				_parentGroup.startAnimation(anim);
			} else {
				switch(_tabType){
				case Profile:					
					_viewContact.setVisibility(View.GONE);
					_viewProfile.setVisibility(View.VISIBLE);
					break;
				case Contact:
					_viewProfile.setVisibility(View.GONE);
					_viewContact.setVisibility(View.VISIBLE);
					break;
				default:
					assert(false);
					break;
				}
			}			
			// In the animated case this runs right after startAnimation, so the tab counts as
			// active while the flip is still running.
			_activeTab = _tabType;
		}
	}

	private class OnVisibilityListener implements Flip3dAnimation.OnVisibilitySwappedListener {
		private MainTabType _tabType;

		public OnVisibilityListener(MainTabType tabType){
			_tabType = tabType;
		}

		@Override
		public void onVisibilitySwapped(View visibleView) {
			// Called once the flip swaps which section is visible; the background of the parent's
			// own parent view switches to the profile or contact drawable that matches the target
			// tab.
			int backgroundRes = _tabType == MainTabType.Profile ? R.drawable.view_contact_detail_profile_background : R.drawable.view_contact_detail_contact_background; 
			((View)_parent.getParent()).setBackgroundResource(backgroundRes);			
		}		
	}
	
	
	private synchronized void flipTabs(MainTabType tabType, boolean animate){
		 // The switch runs later on the parent's async handler, so callers return before the tab
		 // changes.
		 _parent.getAsyncHandler().post(new AnimationRunnable(tabType, animate));
	}
	
	public synchronized void refreshHeaderButtons(MainTabType tabType){
		if(_parent == null){
			assert(false);
			return;
		} else {
			waitForAnimationEnd();
		}
				
		Button btnRight =  _parent.getBaseView().getHeader().getButtonRight();			
		// The add button is offered only on the profile tab when profile data exists without a
		// contact link; every other case uses the edit background.
		boolean isAddContactButtonAvailable = (tabType == MainTabType.Profile && getProfileData() != null && getProfileData().getContactLink() == null);
		
		if(isAddContactButtonAvailable){
			btnRight.setText("");
			Drawable background = _parent.getResources().getDrawable(R.drawable.view_contact_detail_btn_add_background);
			btnRight.setBackgroundDrawable(background);			
		} else {
			btnRight.setText("");
			Drawable background = _parent.getResources().getDrawable(R.drawable.std_header_btn_edit_background);
			btnRight.setBackgroundDrawable(background);			
		}
				
		// The button is shown on the contact tab or when adding is possible, so a profile that
		// already has a contact link leaves it hidden.
		boolean showButton = tabType == MainTabType.Contact || isAddContactButtonAvailable;
		LOG.d("tmp", "Show button: " + showButton);
		_parent.getBaseView().getHeader().showButtonRight(showButton);
	}
	
	private class TabSwitchAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			synchronized (_updateLock) {
				_isAnimationRunning = false;
				// Wakes every thread blocked in waitForAnimationEnd once the flag is cleared.
				_updateLock.notifyAll();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {	
		}

		@Override
		public void onAnimationStart(Animation animation) {
			synchronized (_updateLock) {
				_isAnimationRunning = true;
			}
		}
	}

}
