/*
 * Edit-profile screen content. After inflation it finds its child controls, sets keyboard types
 * and click handlers, and requires non-empty first and last names. It then fills every control
 * from a Profile, either passed to setData or pushed by the profile provider through
 * onDataChanged. Each validation result enables or disables the right header button of the
 * enclosing BaseView. getProfileCopy builds a new Profile from the edited names and phone boxes
 * and carries the other fields over from the current data. The picture is loaded from a local
 * media file or, when that file is missing, downloaded and reloaded once.
 */
package com.belmevia.app.android.friendcaller.views.editprofile;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.CallmeLinkActivity;
import com.belmevia.app.android.friendcaller.activities.ChangePasswordActiviy;
import com.belmevia.app.android.friendcaller.activities.DIDActivity;
import com.belmevia.app.android.friendcaller.activities.ForwardActivity;
import com.belmevia.app.android.friendcaller.activities.VerifyNumberActivity;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.Address;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadManager;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessageStatusListener;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessagingManager;
import com.belmevia.app.android.friendcaller.util.ProfileHandler;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogUserPictureChoiceHandler;
import com.belmevia.lib.android.friendcaller.ControlFoundation.GenericLabeledButton;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;
import com.belmevia.lib.android.friendcaller.ControlFoundation.LabeledTextBox;
import com.belmevia.lib.android.friendcaller.ControlFoundation.LabeledTextView;
import com.belmevia.lib.android.friendcaller.common.CallForward;
import com.belmevia.lib.android.friendcaller.common.Particulars;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.inputvalidation.MinLengthValidator;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberAnalysis;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberFormatter;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberLocation;
import com.belmevia.lib.android.friendcaller.thirdparty.facebook.FacebookManager;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;
import com.belmevia.lib.android.friendcaller.util.extra.MediaExtra;
import com.belmevia.lib.android.friendcaller.util.extra.RichMessageExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ViewContentEditProfile extends BaseContent implements IDataChangedListener<Profile> {
		
	/**
	 * Profile last given to setData and null until then. Besides filling the controls, it supplies
	 * the id, email, own number and images that getProfileCopy does not read from the controls.
	 */
	private Profile _data;
	
	//Controls
	private LabeledTextBox _editFirstName;
	private LabeledTextBox _editLastName;
	private LabeledTextBox _editPhoneWork;
	private LabeledTextBox _editPhoneMobile;
	private LabeledTextBox _editPhoneHome;
	private LabeledTextBox _editPhoneOther;
	private LabeledTextView _editEmail;
	
	private GenericLabeledButton _controlChangePassword;
	private GenericLabeledButton _controlCallForward;
	private GenericLabeledButton _controlCallmeLink;
	private GenericLabeledButton _controlManageDID;
	private GenericLabeledButton _controlOwnNumber;
	
	private ImageView _imagePicture;
	private ImageView _imagePictureOverlay;

	private TextView _labelOwnNumber;
	private TextView _labelManageDID;
	private TextView _labelCallmeLink;
	private TextView _labelCallForward;
	
	/**
	 * Handler bound to the thread that builds the view. refreshUserPicture posts its ImageView
	 * updates through it, so even a call from the download status callback changes the pictures on
	 * that thread.
	 */
	private final Handler _handler = new Handler();
	public ViewContentEditProfile(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Looks children up by id, so it must run after inflation; onFinishInflate calls it. The four
	 * labels are the text views inside the labeled buttons that refresh fills later. The init
	 * steps at the end use these fields, so they must come after the lookups.
	 */
	private void initChildren() {
		this._imagePicture = (ImageView)findViewById(R.id.edit_profile_picture);
		this._imagePictureOverlay = (ImageView)findViewById(R.id.edit_profile_picture_overlay);
		this._editFirstName = (LabeledTextBox)findViewById(R.id.edit_profile_edit_firstname);
		this._editLastName = (LabeledTextBox)findViewById(R.id.edit_profile_edit_lastname);
	
		this._controlChangePassword = (GenericLabeledButton)findViewById(R.id.edit_profile_button_changePassword);
		this._controlCallForward = (GenericLabeledButton)findViewById(R.id.edit_profile_button_callForward);		
		this._controlCallmeLink = (GenericLabeledButton)findViewById(R.id.edit_profile_button_callmelink);				
		this._controlManageDID = (GenericLabeledButton)findViewById(R.id.edit_profile_button_manage_did);
		this._controlOwnNumber = (GenericLabeledButton)findViewById(R.id.edit_profile_button_own_number);
		
		this._labelCallForward = (TextView)_controlCallForward.findViewById(R.id.std_labeled_button_text);		
		this._labelCallmeLink = (TextView)_controlCallmeLink.findViewById(R.id.std_labeled_button_text);		
		this._labelManageDID = (TextView)_controlManageDID.findViewById(R.id.std_labeled_button_text);
		this._labelOwnNumber = (TextView)_controlOwnNumber.findViewById(R.id.std_labeled_button_text);
		
		this._editEmail = (LabeledTextView)findViewById(R.id.edit_profile_edit_email);		
		this._editPhoneWork = (LabeledTextBox)findViewById(R.id.edit_profile_edit_phoneWork);
		this._editPhoneMobile = (LabeledTextBox)findViewById(R.id.edit_profile_edit_phoneMobile);
		this._editPhoneHome = (LabeledTextBox)findViewById(R.id.edit_profile_edit_phoneHome);		
		this._editPhoneOther = (LabeledTextBox)findViewById(R.id.edit_profile_edit_phoneOther);
				
		// With a valid Facebook session the change-password control is hidden; INVISIBLE still
		// keeps its space in the layout.
		if(FacebookManager.instance().getFacebook().isSessionValid())
			_controlChangePassword.setVisibility(View.INVISIBLE);
		
		// The hint texts are set once here; refreshForwardCalls only toggles whether the forward
		// hint is shown.
		_controlCallForward.getHintView().setText(getContext().getString(R.string.InvalidHintInactive));
		_controlOwnNumber.getHintView().setText(getContext().getString(R.string.InvalidHintUnverified));
		
		initInputTypes();
		initActionListeners();
		initValidators();
		initRequiredControls();
	}	
	
	private void initInputTypes() {
		try {
			this._editFirstName.getTextBox().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			this._editLastName.getTextBox().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			
			this._editPhoneWork.getTextBox().setInputType(InputType.TYPE_CLASS_PHONE);
			this._editPhoneMobile.getTextBox().setInputType(InputType.TYPE_CLASS_PHONE);
			this._editPhoneHome.getTextBox().setInputType(InputType.TYPE_CLASS_PHONE);
			this._editPhoneOther.getTextBox().setInputType(InputType.TYPE_CLASS_PHONE);
			
			// Initial focus goes to the change-password control rather than to the first text box.
			_controlChangePassword.requestFocus();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Only first and last name are registered as required controls; the phone boxes are not.
	 */
	private void initRequiredControls() {
		addRequiredControl(_editFirstName);
		addRequiredControl(_editLastName);
	}
	
	private void initValidators() {
		String s = getResources().getString(R.string.InvalidHintEnterFirstName);
		// A minimum length of 1 makes an empty first name invalid and shows the hint string loaded
		// above. The last name gets the same rule with its own hint.
		this._editFirstName.setOnTextChangeValidator(new MinLengthValidator(s, 1, true), true);
		s = getResources().getString(R.string.InvalidHintEnterLastName);
		this._editLastName.setOnTextChangeValidator(new MinLengthValidator(s, 1, true), true);
	}
	
	public void setData(Profile data) {
		setData(data, true);
	}
	
	public Profile getData() {
		return _data;
	}
	
	/**
	 * With refresh false only the field changes, and the controls keep showing the older profile
	 * until refresh runs.
	 */
	public void setData(Profile data, boolean refresh) {		
		this._data = data;
		
		if(refresh) refresh();		
	}	
	
	/**
	 * Copies each profile value through toNiceString into its control. The call-me link label
	 * shows the active text in green or the inactive text in red. The four refresh helpers then
	 * update DID, forward, own number and picture. Without a profile it returns before touching
	 * any control.
	 */
	private void refresh() {		
		if(this._data == null) {
			assert(false);
			return;
		}
				
		this._editFirstName.setText(StringExtra.toNiceString(this._data.getFirstName()));
		this._editLastName.setText(StringExtra.toNiceString(this._data.getLastName()));
		this._editEmail.setText(StringExtra.toNiceString(this._data.getEmail()));
		
		this._editPhoneWork.setText(StringExtra.toNiceString(this._data.getPhoneWork()));
		this._editPhoneMobile.setText(StringExtra.toNiceString(this._data.getPoneMobile()));
		this._editPhoneHome.setText(StringExtra.toNiceString(this._data.getPhoneHome()));
		this._editPhoneOther.setText(StringExtra.toNiceString(this._data.getPhoneOther()));
		
		String s; int color;
		if(this._data.isCallMeLinkActive()) {
			s = getContext().getString(R.string.ProfileCallmeLinkActive);
			color = getContext().getResources().getColor(R.color.green);
		}
		else {
			s = getContext().getString(R.string.ProfileCallmeLinkInactive);
			color = getContext().getResources().getColor(R.color.red);
		}
		
		_labelCallmeLink.setText(s);
		_labelCallmeLink.setTextColor(color);
		
		refreshManageDID();
		refreshForwardCalls();
		refreshOwnNumber();		
		refreshUserPicture();
	}
	
	private void refreshForwardCalls() {
		// the "inactive" hint is only shown for a configured but disabled forward
		boolean visibilityHint = true;
		// Every early return and every exception keeps visibilityHint true, so the hint ends up
		// GONE; the label text is then left empty.
		try {
			_labelCallForward.setText("");
			if(this._data == null)
				return;
			
			CallForward cf = this._data.getCallForward();
			if(cf == null)
				return;
			
			String s = cf.getForwardTo();
			if(StringExtra.isNullOrEmpty(s))
				return;
			
			// A number whose location cannot be found is shown unformatted.
			PhoneNumberLocation loc = PhoneNumberAnalysis.instance().getLocation(getContext(), s);
			if(loc != null) {
				s = PhoneNumberFormatter.instance().format(s, loc);
			}
			
			_labelCallForward.setText(s);
			// An enabled forward gives true, so the hint goes GONE. A disabled one gives false, so
			// the hint shows the inactive text set in initChildren next to the number.
			visibilityHint = cf.isEnabled();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {
			_controlCallForward.getHintView().setVisibility(visibilityHint ? GONE : VISIBLE);
		}	
	}
	
	private void refreshManageDID() {
		if(this._data == null)
			return;
		
		try {
			String s = StringExtra.toNiceString(this._data.getDidNumber());
			// An empty DID number skips formatting, so the label is cleared.
			if(s.length() != 0) {
				PhoneNumberLocation loc = PhoneNumberAnalysis.instance().getLocation(getContext(), s);
				if(loc != null) {
					s = PhoneNumberFormatter.instance().format(s, loc);
				}
			}
			
			_labelManageDID.setText(s);			
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void refreshOwnNumber() {
		if(this._data == null)
			return;
		
		try {
			String s = StringExtra.toNiceString(this._data.getOwnNumber());
			// An unverified number is not shown; the label shows the unverified string in red
			// instead.
			if(this._data.isOwnNumberVerified()) {
				_labelOwnNumber.setText(s);
				_labelOwnNumber.setTextColor(getContext().getResources().getColor(R.color.std_data_label_color));					
			}
			else {
				_labelOwnNumber.setText(R.string.InvalidHintUnverified);
				_labelOwnNumber.setTextColor(getContext().getResources().getColor(R.color.red));					
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * If the forward or password control was not found, no listener at all is wired.
	 */
	private void initActionListeners() {
		if(_controlCallForward == null || _controlChangePassword == null) {
			assert(false);
			return;
		}
		
		this._imagePicture.setOnClickListener(new OnPictureClicked());
		this._controlCallForward.getClickableView().setOnClickListener(new OnCallForwardClicked());
		this._controlChangePassword.getClickableView().setOnClickListener(new OnChangPasswrdClicked());
		this._controlCallmeLink.getClickableView().setOnClickListener(new OnCallmeLinkClicked());
		this._controlManageDID.getClickableView().setOnClickListener(new OnManageDidClicked());
		this._controlOwnNumber.getClickableView().setOnClickListener(new OnOwnNumberClicked());
	}
	
	/**
	 * Names and phones are read from the controls, while id, email, own number and images come
	 * from _data, which therefore must be set. Each non-empty phone is converted with the E.164
	 * converter and an empty one becomes "". The address is four empty strings, and call forward,
	 * call-me link and DID are not set on the new Profile.
	 */
	public Profile getProfileCopy() {
		String lastname = _editLastName.getText();
		String firstname = _editFirstName.getText();
		String username = _data.getEmail();		
		String myUserId = _data.getId();
		String homePhone = StringExtra.isNullOrEmpty(_editPhoneHome.getText()) ? "" : PhoneNumberConverter.instanceE164().convert(_editPhoneHome.getText());
		String workPhone = StringExtra.isNullOrEmpty(_editPhoneWork.getText()) ? "" : PhoneNumberConverter.instanceE164().convert(_editPhoneWork.getText());
		String mobilePhone = StringExtra.isNullOrEmpty(_editPhoneMobile.getText()) ? "" : PhoneNumberConverter.instanceE164().convert(_editPhoneMobile.getText());
		String otherPhone = StringExtra.isNullOrEmpty(_editPhoneOther.getText()) ? "" : PhoneNumberConverter.instanceE164().convert(_editPhoneOther.getText());
		
		Address address = new Address("", "", "", "");
		
		Particulars particulars = new Particulars(
				firstname,
				lastname,
				address,
				username, 
				homePhone, 
				workPhone,
				mobilePhone,
				otherPhone				
			);
	
		Profile profile = new Profile(myUserId, particulars);
		profile.setOwnNumberVerified(_data.isOwnNumberVerified());
		profile.setOwnNumber(_data.getOwnNumber());		
		profile.setLargeImage(_data.getLargeImage());
		profile.setSmalImage(_data.getSmallImage());
		return profile;
	}
	
	/**
	 * initChildren needs the inflated children, which exist once this callback fires.
	 */
	@Override
	protected void onFinishInflate() {
		initChildren();
		super.onFinishInflate();
	}
	
	@Override
	public void onDataChanged(final Profile data) {
		// Every provider change refreshes all controls, replacing any unsaved edits. The provider
		// fires on the thread that fetched the profile, so the refresh is posted to the view's thread.
		post(new Runnable() {
			@Override
			public void run() {
				setData(data);
			}
		});
	}
	
	/**
	 * The picture file name is the profile user id plus ".png", or a fixed temporary name when no
	 * id is known. The cast requires the hosting context to be an Activity.
	 */
	private void onPictureClicked() {
		String filename = ProfileHandler.instance().getProfileUserId();
		if(!(StringExtra.isNullOrEmpty(filename)))
			filename += ".png";
		else
			filename = ".friendcaller_tmp_picture.png";
		
		DialogUserPictureChoiceHandler.startNewDialog((Activity)getContext(), filename);
	}
	
	private void onChangePasswordClicked() {
		ActivityExtra.startActivity(getContext(), ChangePasswordActiviy.class);	
	}
	
	private void onCallmeLinkClicked() {
		Profile p = FriendCallerServiceMediator.instance().getEventListener().getUserProfileProvider().getData();
		if(this._data == null) {
			assert(false);
			return;
		}
		
		// Hands this._data's call-me link to CallmeLinkActivity through ActivityExtra.
		ActivityExtra.startActivity(getContext(), CallmeLinkActivity.class, this._data.getCallMeLink());				
	}
	
	private void onCallForwardClicked() {
		Profile p = FriendCallerServiceMediator.instance().getEventListener().getUserProfileProvider().getData();
		if(this._data == null) {
			assert(false);
			return;
		}
		
		// Hands this._data's call-forward settings to ForwardActivity in the same way.
		ActivityExtra.startActivity(getContext(), ForwardActivity.class, this._data.getCallForward());			
	}
	
	private void onManageDidClicked() {
		ActivityExtra.startActivity(getContext(), DIDActivity.class);		
	}
	
	private void onOwnNumberlicked() {
		ActivityExtra.startActivity(getContext(), VerifyNumberActivity.class);		
	}
	
	/**
	 * The save button follows BaseContent's overall validity, so an empty first or last name
	 * disables saving.
	 */
	@Override
	protected void onValidation(boolean isValid) {
		enableSaveButton(isValid);
	}
	
	/**
	 * Does nothing when no BaseView encloses this content; otherwise it sets the right header
	 * button's state and asks the header to lay out again.
	 */
	private void enableSaveButton(boolean enable) {
		BaseView baseView = getBaseView();
		if(baseView != null) {
			baseView.getHeader().getButtonRight().setEnabled(enable);
			getBaseView().getHeader().requestLayout();
		}
	}
	
	/**
	 * Each listener class only forwards its click to the matching private handler of the outer
	 * view.
	 */
	private class OnPictureClicked implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ViewContentEditProfile.this.onPictureClicked();
		}				
	}
	
	private class OnChangPasswrdClicked implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ViewContentEditProfile.this.onChangePasswordClicked();
		}				
	}	
	
	private class OnCallmeLinkClicked implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ViewContentEditProfile.this.onCallmeLinkClicked();
		}				
	}
	
	private class OnCallForwardClicked implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ViewContentEditProfile.this.onCallForwardClicked();
		}				
	}
	
	private class OnManageDidClicked implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ViewContentEditProfile.this.onManageDidClicked();
		}				
	}	
	
	private class OnOwnNumberClicked implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ViewContentEditProfile.this.onOwnNumberlicked();
		}				
	}	
	
	public void refreshUserPicture() {
		refreshUserPicture(true);
	}
	/**
	 * With no image key it shows the default picture. With a key but no local file it starts a
	 * download when allowed and leaves the current picture. With a file it opens a stream and
	 * decodes it on the handler's thread, then closes the stream and hides the overlay. Any
	 * exception, including one from a null _data, posts the default picture.
	 */
	public void refreshUserPicture(boolean tryDownloadIfNotExist) {
		try {
			Ln.d("fc_tmp", "refreshUserPicture() - %s", _data.toXml());	

			String imageKey = this._data.getLargeImage();			
			if(StringExtra.isNullOrEmpty(imageKey)) {
				setDefaultPicture();
				return;
			}
			
			// The local file sits under the profile id's media folder, named by the key extracted
			// from the large-image value. tryDownloadImage computes the same path as its download
			// target.
			String filename = RichMessageExtra.extractKey(imageKey);
			File file = MediaExtra.getProfileMediaFile(this._data.getId(), filename);
			
			if(!file.exists()) {
				if(tryDownloadIfNotExist) {
					tryDownloadImage();
				}
				return;
			}			
			
			// The stream is opened here but read later inside the posted runnable, which closes it
			// after decoding.
			final InputStream stream = new BufferedInputStream(new FileInputStream(file));
			_handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						_imagePicture.setImageBitmap(BitmapFactory.decodeStream(stream));
					}
					finally {
						try {
							stream.close();
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
					_imagePictureOverlay.setVisibility(GONE);
				}			
			});
		}
		catch(Exception ex) {
			ex.printStackTrace();
			_handler.post(new Runnable() {
				@Override
				public void run() {
					setDefaultPicture();
				}
			});
		}
	}
	
	/**
	 * Downloads the large image to the path refreshUserPicture checks. On Finished it reloads with
	 * downloading turned off, so a file still missing then starts no second download; other states
	 * are only logged.
	 */
	private void tryDownloadImage() {		
		String imageKey = this._data.getLargeImage();
		
		Ln.d("fc_tmp", "ViewContentEditProfile.tryDownloadImage() - %s", imageKey);
		
		if(StringExtra.isNullOrEmpty(imageKey)) 
			return;
		
		String filename = RichMessageExtra.extractKey(imageKey);
		File file = MediaExtra.getProfileMediaFile(this._data.getId(), filename);		
		String destPath = file.getAbsolutePath();
		
		RichMessagingManager.instance().loadFile(imageKey, destPath, new RichMessageStatusListener() {
			@Override
			public void onRichMessageStatus(String key, String uri, DownloadManager.State ret, Object[] args) {
				Ln.d("fc_tmp", "ViewContentEditProfile.onRichMessageStatus() - %s / %s / %s", ret, key, uri);					

                if(ret == DownloadManager.State.Finished) {
                	refreshUserPicture(false);
                }
			}
		});
	}
	
	
	/**
	 * Placeholder picture used when there is no image key or loading fails.
	 */
	private void setDefaultPicture() {
		this._imagePicture.setImageResource(R.drawable.std_image_addphoto);		
	}
}
