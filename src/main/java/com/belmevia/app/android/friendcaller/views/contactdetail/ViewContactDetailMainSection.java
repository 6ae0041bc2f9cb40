/*
 * Shows one contact's details: picture, name, online status, call, message and invite buttons, and
 * two flip-animated data tabs holding phone numbers and an address. After inflation,
 * onFinishInflate binds the child views and listeners and selects the phone tab. setData posts a
 * SetDataRunnable to the view's Handler, which swaps the contact and, if asked, refreshes the
 * picture, labels and buttons on the handler's thread. Per-number call buttons read the number
 * back from the displayed label, convert it and pass it to CallPane, while price info is computed
 * inside a LongBlockingTask and then written to per-number labels. setParentView must be called
 * before any refresh, because refreshButtonStates calls into the parent.
 */
package com.belmevia.app.android.friendcaller.views.contactdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.InviteActivity;
import com.belmevia.app.android.friendcaller.activities.MessagesHistoryActivity;
import com.belmevia.app.android.friendcaller.app.ConnectionGuard;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.globalcallpane.CallPane;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.core.MessageBox;
import com.belmevia.lib.android.friendcaller.ControlFoundation.LabeledTextView;
import com.belmevia.lib.android.friendcaller.ControlFoundation.animations.Flip3dAnimation;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.Currency;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.android.friendcaller.util.IThreadFinishedListener;
import com.belmevia.lib.android.friendcaller.util.extra.ContactExtra;
import com.belmevia.lib.android.friendcaller.util.extra.IntentExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.storage.BitmapCache;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.android.friendcaller.util.task.RunnableWithResult;

public class ViewContactDetailMainSection  extends RelativeLayout {
	
	private static final int __tabIndexProfile = 0;
	private static final int __tabIndexContact = 1;
	/**
	 * Phone and address indices drive getDataTabView and the flip direction in flipData, where
	 * moving from a lower to a higher index flips forward.
	 */
	private static final int __tabIndexPhone = 0;
	private static final int __tabIndexAddress = 1;
	
	/**
	 * Stays null until setParentView is called; flipData skips animating while it is null, and
	 * refreshButtonStates dereferences it unconditionally.
	 */
	private ViewContentContactDetail _parent = null;
	
	//Contact Data
	private Contact	_data = null;

	/**
	 * Normalizes raw label or contact numbers before they are called or priced; callNumber treats
	 * an empty result as unusable.
	 */
	private PhoneNumberConverter _numberConverter = PhoneNumberConverter.instanceE164();

	//Sub controls
	private ImageView _pictureView = null;
	private TextView _labelUserName = null;
	private TextView _labelUserStatus = null;
	private Button	_buttonUserCall = null;
	private Button	_buttonUserMsg = null;
	private Button _buttonInvite = null;
	private ToggleButton _tabPhone = null;
	private ToggleButton _tabAddress = null;
	private TextView _labelAddressCity = null;
	private TextView _labelAddressCountry = null;
	private TextView _labelAddressStreet = null;
	private TextView _labelAddressZip = null;
	private TextView _labelEmail = null;
	private Button _buttonPriceInfo;

	private Button _buttonCallWork = null;
	private Button _buttonCallMobile = null;
	private Button _buttonCallHome = null;
	private Button _buttonCallOther = null;

	private TextView _labelPhoneWork = null;
	private TextView _labelPhoneMobile = null;
	private TextView _labelPhoneHome = null;
	private TextView _labelPhoneOther = null;
	
	private TextView _labelPhoneWorkPrice = null;
	private TextView _labelPhoneMobilePrice = null;
	private TextView _labelPhoneHomePrice = null;
	private TextView _labelPhoneOtherPrice = null;
	
	private View _sectionData = null;
	private View _tabViewPhone = null;
	private View _tabViewAddress = null;
		
	//Local vars
	private Drawable _addContactImage = getResources().getDrawable(R.drawable.view_contact_detail_btn_add_src);
	/**
	 * Index of the data tab currently shown; it starts at the phone index and changes only in
	 * flipData when both tab views resolve.
	 */
	private int _curDataTab = 0;
	
	/**
	 * Filled by the price task's run body and read by its positive runnable; each is null when
	 * that number is missing or no price came back.
	 */
	private String _workPriceInfo;
	private String _mobilePriceInfo;
	private String _homePriceInfo;
	private String _otherPriceInfo;

    /**
     * One shared callback for every remote bitmap request, so a slower earlier load can still
     * replace the picture after a newer one.
     */
    private OnPictureUpdate _pictureUpdateCallback = new OnPictureUpdate();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, so every
     * posted runnable below runs on that thread.
     */
    private Handler         _handler = new Handler();
	
	
	public ViewContactDetailMainSection(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
		
	public void setParentView(ViewContentContactDetail parent){
		_parent = parent;
	}
	


	/**
	 * Must run before anything else touches the child fields; the four address fields hold the
	 * inner TextView of each LabeledTextView, not the wrapper.
	 */
	private void initChildren(){

		_pictureView          = (ImageView)findViewById(R.id.content_contact_detail_image_picture);
		_labelUserName      = (TextView)findViewById(R.id.content_contact_detail_label_user_name);
		_labelUserStatus    = (TextView)findViewById(R.id.content_contact_detail_label_user_status);
		_buttonUserCall     = (Button)findViewById(R.id.content_contact_detail_button_call);
		_buttonUserMsg      = (Button)findViewById(R.id.content_contact_detail_button_msg);
		_buttonInvite       = (Button)findViewById(R.id.content_contact_detail_button_invite);
		_tabPhone           = (ToggleButton)findViewById(R.id.view_content_contact_detail_tab_phone);
		_tabAddress         = (ToggleButton)findViewById(R.id.view_content_contact_detail_tab_address);
		_labelAddressStreet = ((LabeledTextView)findViewById(R.id.content_contact_detail_label_street)).getTextView();
		_labelAddressZip    = ((LabeledTextView)findViewById(R.id.content_contact_detail_label_zip)).getTextView();
		_labelAddressCity   = ((LabeledTextView)findViewById(R.id.content_contact_detail_label_city)).getTextView();
		_labelAddressCountry = ((LabeledTextView)findViewById(R.id.content_contact_detail_label_country)).getTextView();
		_labelEmail         = (TextView)findViewById(R.id.content_contact_detail_label_email);
		_buttonPriceInfo    = (Button)findViewById(R.id.content_contact_detail_button_price_info);
		_sectionData        = findViewById(R.id.content_contact_detail_sectionData);
		_tabViewPhone     = findViewById(R.id.content_contact_detail_tab_phone);
		_tabViewAddress   = findViewById(R.id.content_contact_detail_tab_address);


		// Order matters: initActionListeners attaches to the per-number call buttons that
		// initPhones assigns.
		initPhones();
		initActionListeners();
	}
	
	/**
	 * All four phone rows reuse the same child ids, so each lookup is scoped to its row view to
	 * get that row's own text, button and price label.
	 */
	private void initPhones(){
		View phoneDataWork = findViewById(R.id.content_contact_detail_phone_data_work);
		View phoneDataMobile = findViewById(R.id.content_contact_detail_phone_data_mobile);
		View phoneDataHome = findViewById(R.id.content_contact_detail_phone_data_home);
		View phoneDataOther = findViewById(R.id.content_contact_detail_phone_data_other);
		
		_labelPhoneWork = (TextView)phoneDataWork.findViewById(R.id.content_contact_detail_phone_data_text);
		_labelPhoneMobile = (TextView)phoneDataMobile.findViewById(R.id.content_contact_detail_phone_data_text);
		_labelPhoneHome = (TextView)phoneDataHome.findViewById(R.id.content_contact_detail_phone_data_text);
		_labelPhoneOther = (TextView)phoneDataOther.findViewById(R.id.content_contact_detail_phone_data_text);
		
		_buttonCallWork = (Button)phoneDataWork.findViewById(R.id.content_contact_detail_phone_data_call_button);
		_buttonCallMobile = (Button)phoneDataMobile.findViewById(R.id.content_contact_detail_phone_data_call_button);
		_buttonCallHome = (Button)phoneDataHome.findViewById(R.id.content_contact_detail_phone_data_call_button);
		_buttonCallOther = (Button)phoneDataOther.findViewById(R.id.content_contact_detail_phone_data_call_button);
		
		_labelPhoneWorkPrice = (TextView)phoneDataWork.findViewById(R.id.content_contact_detail_phone_data_label_priceinfo);
		_labelPhoneMobilePrice = (TextView)phoneDataMobile.findViewById(R.id.content_contact_detail_phone_data_label_priceinfo);
		_labelPhoneHomePrice = (TextView)phoneDataHome.findViewById(R.id.content_contact_detail_phone_data_label_priceinfo);
		_labelPhoneOtherPrice = (TextView)phoneDataOther.findViewById(R.id.content_contact_detail_phone_data_label_priceinfo);
	}
	
	private void initActionListeners(){
		_buttonUserCall.setOnClickListener(new OnUserCallClickListener());
		_buttonUserMsg.setOnClickListener(new OnUserMsgClickListener());
		_buttonInvite.setOnClickListener(new OnInviteClickListener());
		_tabPhone.setOnCheckedChangeListener(new OnDataTabChangedListener());
		_tabAddress.setOnCheckedChangeListener(new OnDataTabChangedListener());
		_buttonPriceInfo.setOnClickListener(new OnPriceInfoClickListener());
		_buttonCallWork.setOnClickListener(new OnCallWorkClickListener());
		_buttonCallMobile.setOnClickListener(new OnCallMobileClickListener());
		_buttonCallHome.setOnClickListener(new OnCallHomeClickListener());
		_buttonCallOther.setOnClickListener(new OnCallOtherClickListener());
	}
	
	
	/**
	 * The SetDataRunnable constructor runs here on the calling thread, so _data changes at once
	 * and getData returns the new contact immediately. Hiding prices and refreshing happen later,
	 * when the handler runs the posted runnable.
	 */
	public synchronized void setData(Contact data, boolean doRefresh){
		_handler.post(new SetDataRunnable(data, doRefresh));
	}

	public void setData(Contact data){
		setData(data, true);
	}
	
	public Contact getData(){
		return _data;
	}
	
	
	/**
	 * Does nothing until a contact has been set; the three steps read _data and update views
	 * directly, so they expect the handler's thread.
	 */
	public synchronized void refresh(){
		if(_data != null){
			refreshPicture();
			refreshLabels();
			refreshButtonStates();
		}
	}
	
	/**
	 * A null URL posts the default drawable. Otherwise the load is asynchronous and the current
	 * image stays until OnPictureUpdate receives a non-null bitmap.
	 */
	private void refreshPicture(){
		if(_data != null){
			String pictureUrl = ContactExtra.getContactPictureUrl(_data, true);
			
			if(pictureUrl == null){
			    _handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        _pictureView.setImageResource(R.drawable.view_contact_detail_picture);                      
                    }
                });
			}else{
			    
			    BitmapCache.instance().getRemoteBitmap(pictureUrl, _pictureUpdateCallback);
			}
		}
	}
		
	/**
	 * Rewrites every text label from _data; the phone labels set here are later read back by the
	 * callX methods as the numbers to dial.
	 */
	private void refreshLabels(){
		if(_data == null){
			assert(false);
			return;
		}
		String name = _data.getName();
		_labelUserName.setText(name);
		_labelUserStatus.setText(_data.getOnlineStatus().toString());
		_labelAddressStreet.setText(StringExtra.toNiceString(_data.getAddress().street));
		_labelAddressZip.setText(StringExtra.toNiceString(_data.getAddress().zip) + " ");
		_labelAddressCity.setText(StringExtra.toNiceString(_data.getAddress().city));
		_labelAddressCountry.setText(StringExtra.toNiceString(_data.getAddress().country));
		_labelEmail.setText(StringExtra.toNiceString(_data.getEmail()));
		_labelPhoneWork.setText(StringExtra.toNiceString(_data.getPhoneWork()));
		_labelPhoneMobile.setText(StringExtra.toNiceString(_data.getPhoneMobile()));
		_labelPhoneHome.setText(StringExtra.toNiceString(_data.getPhoneHome()));
		_labelPhoneOther.setText(StringExtra.toNiceString(_data.getPhoneOther()));
	
		// With onlyIfEmpty true, only the price labels of missing numbers are hidden. Prices
		// already fetched stay visible across a refresh of the same contact for numbers that are
		// still present.
		hidePrices(true);
		
		// The online status label is shown only for friends and removed from layout otherwise.
		int cv = _data.isFriend() ? View.VISIBLE : View.GONE;
		_labelUserStatus.setVisibility(cv);
	}
	
	/**
	 * With onlyIfEmpty false, all four price labels are hidden whatever numbers exist.
	 * SetDataRunnable uses this on a contact change so the previous contact's prices never show
	 * beside the new numbers.
	 */
	private void hidePrices(boolean onlyIfEmpty){
		if(!onlyIfEmpty || StringExtra.isNullOrEmpty(_data.getPhoneWork()))
			_labelPhoneWorkPrice.setVisibility(View.GONE);
		if(!onlyIfEmpty || StringExtra.isNullOrEmpty(_data.getPhoneMobile()))
			_labelPhoneMobilePrice.setVisibility(View.GONE);
		if(!onlyIfEmpty || StringExtra.isNullOrEmpty(_data.getPhoneHome()))
			_labelPhoneHomePrice.setVisibility(View.GONE);
		if(!onlyIfEmpty || StringExtra.isNullOrEmpty(_data.getPhoneOther()))
			_labelPhoneOtherPrice.setVisibility(View.GONE);
	}
	
	/**
	 * Updates the call and message buttons, then invite, then per-number calls, and finally lets
	 * the parent refresh its tab buttons. This last step requires setParentView to have been
	 * called.
	 */
	private void refreshButtonStates(){
		if(_data == null){
			assert(false);
			return;
		}
		
		refreshCallAndMsgButtons();
		refreshInviteButton();
		refreshPhoneCallButtons();
		_parent.refreshMainTabButtons();
	}
	
	/**
	 * A missing number makes its button INVISIBLE rather than GONE, so the row keeps its layout
	 * space and the rows stay aligned.
	 */
	private void refreshPhoneCallButtons(){
		boolean bCallWork = !StringExtra.isNullOrEmpty(_data.getPhoneWork());
		boolean bCallMobile = !StringExtra.isNullOrEmpty(_data.getPhoneMobile());
		boolean bCallHome = !StringExtra.isNullOrEmpty(_data.getPhoneHome());
		boolean bCallOther = !StringExtra.isNullOrEmpty(_data.getPhoneOther());
		
		_buttonCallWork.setVisibility(getCallButtonVisibilityState(bCallWork));
		_buttonCallMobile.setVisibility(getCallButtonVisibilityState(bCallMobile));
		_buttonCallHome.setVisibility(getCallButtonVisibilityState(bCallHome));
		_buttonCallOther.setVisibility(getCallButtonVisibilityState(bCallOther));
	}
	
	/**
	 * Invite is hidden when the contact is a friend or its linked user is a friend. It stays
	 * visible when there is no user link.
	 */
	private void refreshInviteButton(){
		int nViewIsVisible = View.VISIBLE;
		if(_data.isFriend() || (_data.getUserLink() != null && _data.getUserLink().isFriend()))
			nViewIsVisible = View.GONE;
		_buttonInvite.setVisibility(nViewIsVisible);
	}
	
	/**
	 * For friends, messaging needs a confirmed contact, and calling also needs a status other than
	 * Offline. The button text is switched even for non-friends, whose buttons are hidden.
	 */
	private void refreshCallAndMsgButtons(){
		if(_data.isFriend()){
			_buttonUserCall.setVisibility(View.VISIBLE);
			_buttonUserMsg.setVisibility(View.VISIBLE);
			_buttonUserCall.setEnabled(_data.isConfirmed() && isUserCallEnabled());
			_buttonUserMsg.setEnabled(_data.isConfirmed());
		}else{
			_buttonUserCall.setVisibility(View.GONE);
			_buttonUserMsg.setVisibility(View.GONE);
		}
		
		// A Push status relabels the call button, matching call(), which sends a push message in
		// that case instead of calling.
		String callButtonText = (_data.getOnlineStatus() == OnlineStatus.Push ? getResources().getString(R.string.DetailsPanePushBtn) :  getResources().getString(R.string.DetailsPaneCallBtn));
		_buttonUserCall.setText(callButtonText);
	}

	
	private static int getCallButtonVisibilityState(boolean bVisible){
		return (bVisible ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Only Offline disables calling; every other status, Push included, returns true.
	 */
	private boolean isUserCallEnabled(){
		boolean bOk = true;
		if(_data == null){
			assert(false);
			return false;
		}
		
		switch(_data.getOnlineStatus()){
		case Offline:
			bOk = false;
			break;
		default:
			bOk = true;
			break;
		}
		
		return bOk;
	}
	
	/**
	 * Dials the text shown in the label, not the value in _data, so it follows whatever
	 * refreshLabels last displayed.
	 */
	private void callHome(){
		callNumber(_labelPhoneHome.getText().toString());
	}
	
	private void callWork(){
		callNumber(_labelPhoneWork.getText().toString());
	}
	
	private void callMobile(){
		callNumber(_labelPhoneMobile.getText().toString());
	}
	
	private void callOther(){
		callNumber(_labelPhoneOther.getText().toString());
	}
	
	/**
	 * Returns false when the online check takes over or conversion yields null or empty. It
	 * returns true once the converted number is handed to CallPane.
	 */
	private boolean callNumber(String pstrRawNumber){
		if(BaseView.handleMustBeOnline(getContext()))
			return false;
		
		String strPhoneNumber = _numberConverter.convert(pstrRawNumber);
		if(StringExtra.isNullOrEmpty(strPhoneNumber)){
			assert(false);
			return false;
		}
		
		CallPane.instance().call(getContext(), strPhoneNumber, true);
		return true;
	}
	
	/**
	 * initChildren must come first so the toggles exist. setChecked(true) inside setTabPhoneActive
	 * fires OnDataTabChangedListener, which calls setTabPhoneActive again. That second pass finds
	 * the tab already checked, so the recursion stops there.
	 */
	@Override
	protected void onFinishInflate() {
		initChildren();
		setTabPhoneActive();
		super.onFinishInflate();
	}
	
	/**
	 * The current contact travels to InviteActivity as intent extra data.
	 */
	private void inviteContact(){
		Intent intent = new Intent(getContext(), InviteActivity.class);
		IntentExtra.sendExtraData(intent, _data);
		getContext().startActivity(intent);
	}
	
	/**
	 * Push-status contacts get a push message via push(); everyone else is called by user id
	 * through CallPane.
	 */
	private void call(){
		if(BaseView.handleMustBeOnline(getContext()))
			return;
		
		if(_data.getOnlineStatus() == OnlineStatus.Push)
			push();
		else{
		    CallPane.instance().call(getContext(), _data.getUserId(), false);
		}
	}
	
	/**
	 * The message text comes from the stored default-push preference, falling back to the string
	 * resource. The outcome is shown as an info or an error box.
	 */
	private void push(){
		if(ConnectionGuard.handleMustBeOnline(getContext()))
			return;
		
		String pushMsg = PreferenceExtra.getString(getContext(), getResources().getString(R.string.key_defaultPushMessage), getResources().getString(R.string.PushMessageText));
		boolean bOk = FriendCallerServiceMediator.instance().sendPushMessage(1, _data.getUserId(), pushMsg);
		if(bOk)
			MessageBox.showInfo(getContext(), getResources().getString(R.string.PushCallMessage));
		else{
			MessageBox.showError(getContext(), "Pushing Failed");
		}
	}
	
	private void sendMessage(){
		if(BaseView.handleMustBeOnline(getContext()))
			return;
		
		Intent intent = new Intent(getContext(), MessagesHistoryActivity.class);
		IntentExtra.sendExtraData(intent, _data);
		getContext().startActivity(intent);
	}

	
	/**
	 * Fetches prices for all four numbers in one LongBlockingTask and then shows them together.
	 * The run body always reports success, so the positive runnable is the path that writes the
	 * labels.
	 */
	private void handlePriceInfoClicked(){
		if(BaseView.handleMustBeOnline(getContext()))
			return;
		
		LongBlockingTask task = new LongBlockingTask(getContext(), 
				new RunnableWithResult() {
					
					@Override
					public boolean run() {
						_workPriceInfo = StringExtra.isNullOrEmpty(_data.getPhoneWork())
								? null : getPriceInfo(_numberConverter.convert(_data.getPhoneWork()));
						
						_mobilePriceInfo = StringExtra.isNullOrEmpty(_data.getPhoneMobile())
								? null : getPriceInfo(_numberConverter.convert(_data.getPhoneMobile()));
						
						_homePriceInfo = StringExtra.isNullOrEmpty(_data.getPhoneHome())
								? null : getPriceInfo(_numberConverter.convert(_data.getPhoneHome()));	
						
						_otherPriceInfo = StringExtra.isNullOrEmpty(_data.getPhoneOther())
								? null : getPriceInfo(_numberConverter.convert(_data.getPhoneOther()));
						
						return true;
					}
				});
		
		// Writes each label from the fields filled by the run body; a null or empty result hides
		// that label.
		task.setPositiveRunnable(new Runnable() {
			
			@Override
			public void run() {
				handleShowPriceInfo(_labelPhoneWorkPrice, _workPriceInfo);
				handleShowPriceInfo(_labelPhoneMobilePrice, _mobilePriceInfo);
				handleShowPriceInfo(_labelPhoneHomePrice, _homePriceInfo);
				handleShowPriceInfo(_labelPhoneOtherPrice, _otherPriceInfo);
			}
		});
		
		task.run();
	}
	
	/**
	 * The text is set even when empty, and the label is shown only for non-empty info; the return
	 * value says whether it ended up visible.
	 */
	private boolean handleShowPriceInfo(TextView price, String info){
		int visibility = View.GONE;
		if(StringExtra.isNullOrEmpty(info))
			visibility = View.GONE;
		else{
			visibility = View.VISIBLE;
		}
		
		price.setText(info);
		price.setVisibility(visibility);
		return visibility == View.VISIBLE;
	}
	
	/**
	 * Reads the VAT flag from the user profile provider and the currency from the credits
	 * provider. It asks the mediator for a formatted price with the per-minute resource text, and
	 * a non-empty result X is returned as "(X)". An empty number or empty price gives null.
	 */
	private String getPriceInfo(String number){
		String priceInfo = null;
		if(StringExtra.isNullOrEmpty(number))
			return null;
		else{
			boolean vat = FriendCallerServiceMediator.instance().getEventListener().getUserProfileProvider().getData().isVat();
			Currency curr = FriendCallerServiceMediator.instance().getEventListener().getCreditsUpdateProvider().getData().getCurrency();
			String tmp =  FriendCallerServiceMediator.instance().getPriceOfNumberString(number, curr, vat, getResources().getString(R.string.PriceInfoMinute));
			if(StringExtra.isNullOrEmpty(tmp))
				priceInfo = null;
			else
				priceInfo = "(" + tmp + ")";
		}
		
		return priceInfo;
	}
	
	/**
	 * The active tab is made non-clickable so a tap cannot uncheck it, leaving exactly one tab
	 * checked. The price button belongs to the phone tab only.
	 */
	private synchronized void setTabPhoneActive(){
		_tabAddress.setChecked(false);
		if(!_tabPhone.isChecked())
			_tabPhone.setChecked(true);
		
		_buttonPriceInfo.setVisibility(View.VISIBLE);
		_tabPhone.setClickable(false);
		_tabAddress.setClickable(true);
		
		flipData(_curDataTab, __tabIndexPhone);
	}
	
	/**
	 * Mirrors setTabPhoneActive. The price button is removed while the address tab is showing,
	 * since prices apply only to phone numbers.
	 */
	private synchronized void setTabAddressActive(){
		_tabPhone.setChecked(false);
		if(!_tabAddress.isChecked())
			_tabAddress.setChecked(true);
		
		_buttonPriceInfo.setVisibility(View.GONE);
		_tabAddress.setClickable(false);
		_tabPhone.setClickable(true);
		
		flipData(_curDataTab, __tabIndexAddress);
	}
	
	/**
	 * The pivot is the parent base view's horizontal centre at the top edge, and the animation
	 * runs for 400 ms on _sectionData. Phone to address (0 to 1) passes (phone, address, true).
	 * Address to phone (1 to 0) passes (phone, address, false), the same view order with the
	 * reverse direction. The first call from onFinishInflate is 0 to 0, which takes the else
	 * branch with the same view twice, if a parent is already set.
	 */
	private synchronized void flipData(int nIdxCurTab, int nIdxNewTab){
		if(_parent == null || _parent.getBaseView() == null)
			return;
		View viewCur = getDataTabView(nIdxCurTab);
		View viewNew = getDataTabView(nIdxNewTab);
		
		if(viewCur != null && viewNew != null){
			final float centerX = _parent.getBaseView().getWidth() / 2.0f;
			final float centerY = 0;
			
			Flip3dAnimation rotation = null;
			if (nIdxCurTab < nIdxNewTab) {
				rotation =
						new Flip3dAnimation(viewCur, viewNew, (int)centerX, (int)centerY, true);
			} else {
				rotation =
						new Flip3dAnimation(viewNew, viewCur, (int)centerX, (int)centerY, false);
			}	

			rotation.setDuration(400);

			_sectionData.startAnimation(rotation);
			
			_curDataTab = nIdxNewTab;
		}
	}
	
	/**
	 * Returns null for any index other than phone or address, and flipData then skips the
	 * animation.
	 */
	private View getDataTabView(int nTab){
		View v = null;
		switch(nTab){
		case __tabIndexPhone:
			v = _tabViewPhone;				
			break;
		case __tabIndexAddress:
			v = _tabViewAddress;				
			break;
		default:
			v = null;
			break;
		}
		
		return v;
	}


	
	private Contact getProfile(){
		return _data.isFriend() ? _data : _data.getUserLink();
	}
	
	private Contact getContact(){
		return _data.isContact() ? _data : _data.getContactLink();
	}
	
	
	//Inner classes
	private class OnUserMsgClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			sendMessage();
		}		
	}
	
	private class OnUserCallClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			call();
		}		
	}
	
	private class OnInviteClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			inviteContact();
		}		
	}
	
	/**
	 * Shared by both toggles. Unchecking only dims the text; checking brightens it and switches
	 * tabs, chosen by identity against the two toggle fields.
	 */
	private class OnDataTabChangedListener implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(!isChecked){
				buttonView.setTextColor(getResources().getColor(R.color.std_tab_inactive_color));
			}else{
				buttonView.setTextColor(getResources().getColor(R.color.std_tab_active_color));
                if(buttonView == _tabPhone)
                    setTabPhoneActive();
                else if(buttonView == _tabAddress)
                    setTabAddressActive();
                else
                    assert(false);
			}
			
		}
	}
	
	private class OnPriceInfoClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			handlePriceInfoClicked();
		}		
	}
	
	private class OnCallWorkClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			callWork();
		}		
	}
	
	private class OnCallMobileClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			callMobile();
		}		
	}
	
	private class OnCallHomeClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			callHome();
		}		
	}
	
	private class OnCallOtherClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			callOther();
		}		
	}
	
	/**
	 * The constructor runs on the caller's thread inside synchronized setData. run executes later
	 * on the handler's thread.
	 */
	private class SetDataRunnable implements Runnable
	{
		private boolean _refresh = false;
		private boolean _contactChanged = false;
		
		public SetDataRunnable(Contact data, boolean refresh){
	        _refresh = refresh;
	        // A reference comparison: passing the same Contact object again keeps prices already
	        // shown, while any other object, even an equal one, counts as a change.
	        _contactChanged = data != _data;
	        _data = data;
		}
		
		@Override
        public void run() {
	        // Prices are cleared before the refresh; refreshLabels then only hides prices for
	        // missing numbers, so stale prices must be cleared here first.
	        if(_contactChanged)
	            hidePrices(false);
	        if(_refresh)
	            refresh();
        }
	}

	/**
	 * Receives the finished BitmapCache.GetRemoteBitmapThread and takes its bitmap. A null thread
	 * or null bitmap leaves the picture unchanged. Posting to _handler keeps the ImageView update
	 * on the handler's thread, whichever thread calls onFinish.
	 */
	private class OnPictureUpdate implements IThreadFinishedListener{

		@Override
		public void onFinish(final Thread finishedThread) {
			if(finishedThread != null){
			    final BitmapCache.GetRemoteBitmapThread thread = (BitmapCache.GetRemoteBitmapThread)finishedThread;
				final Bitmap result = thread.getBitmap();
				if(result != null){
                    _handler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            _pictureView.setImageBitmap(result);                        
                        }
                    });
                }
			}
		}
	}
}
