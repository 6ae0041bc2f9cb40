/*
 * Models one address-book entry or online user: names, address, email, four phone slots,
 * friendship flags, online status and picture links, most of them held in a private Particulars
 * object. A contact can be tied to a user record through setUserLink, which also sets the back
 * reference on that user. Confirmation and online status are then read from the linked user.
 * Display names are built from a display style shared by all instances and combined with getId()
 * into a unique name. That unique name orders contacts in the comparator, while equality, hashing
 * and compareTo all go through getId().
 */
package com.belmevia.lib.android.friendcaller.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.belmevia.app.android.friendcaller.dataprocessing.contacts.Address;
import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.dataprocessing.lazyloading.ContactLazyLoader;
import com.belmevia.lib.android.friendcaller.dataprocessing.lazyloading.ILazyLoader;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.android.friendcaller.util.extra.ContactExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.UUID;

public class Contact extends AnonymousContact implements Comparable<Contact>, Cloneable, IPicturedFriend{


	private boolean _isLocal = false;
	/**
	 * The user link and contact link form a two-way pair. setUserLink fills both sides, and
	 * several getters read through the user link when it is set.
	 */
	private Contact _userLink = null;
	private Contact _contactLink = null;
	private String _facebookId = null;
	private String _smallPictureUrl = null;
	private String _largePictureUrl = null;
	/**
	 * Only the constructor that takes a contact-API contact creates a loader, so the lazyLoad
	 * methods do nothing on contacts built any other way.
	 */
	private ILazyLoader _lazyLoader = null;


	/**
	 * This field is static, so one style is shared by every Contact, and a change through
	 * setDisplayNameStyle affects all of them at the next getName call.
	 */
	private static DisplayNameStyle __displayNameStyle = DisplayNameStyle.FirstSecond;


	public static void setDisplayNameStyle(DisplayNameStyle newNameStyle){
		__displayNameStyle = newNameStyle;
	}


	private boolean _lastPictureLoadFailed = false;
	private final DisplayNameStyle _lastUsedNameStyle = null;
	private final String _displayName = null;
	private String _uniqueName = null;
	/**
	 * Starts out true. setFirstName, setLastName and setEmail set it again and also clear
	 * _uniqueName, so that name-based ordering is worked out afresh.
	 */
	private boolean _isDisplayNameDirty = true;
	private int _userType = TYPE_NONE;	

	public Contact() {
		super((String)null);
		this._particulars = new Particulars();
	}

	/**
	 * Builds a local, unconfirmed, offline contact that is not a friend, has an empty Address, and
	 * can lazy-load further details through a ContactLazyLoader bound to this instance.
	 */
	public Contact(com.belmevia.android.lib.contactapi.common.Contact c2callContact){
		// The contact id is the source id, a "%" and a random UUID, so two Contacts built from the
		// same source contact still get different ids.
		super(new StringBuilder().append(c2callContact.getId()).append("%").append(UUID.randomUUID().toString()).toString());

		String name = c2callContact.getDisplayName();
		name = StringExtra.toNiceString(name);
		// The name is split at its first space, and the last name keeps that space. For example,
		// "Ann Marie Lee" gives first "Ann" and last " Marie Lee". A name with no space, or one
		// that starts with a space (index 0), goes whole into the first name.
		int index = name.indexOf(" ");
		String firstName = null;
		String lastName = null;

		if(index > 0){
			firstName = name.substring(0, index);
			lastName = name.substring(index);		
		} else {
			firstName = name;
			lastName = null;
		}


		_isLocal = true;

		_isFriend = false;
		_isContact = true;
		_onlineStatus = OnlineStatus.Offline;
		_isConfirmed = false;
		_particulars = new Particulars(firstName, lastName, new Address(), null, null, null, null, null);
		_lazyLoader = new ContactLazyLoader(this);

	}

	/**
	 * The address is copied with new Address(address), so later changes to the caller's object do
	 * not reach this contact. The flags and picture URLs are set through the same setters that
	 * outside code uses.
	 */
	public Contact(String contactId, String userId, OnlineStatus onlineStatus, 
			String firstName, String lastName, Address address, String email, 
			String phoneH, String phoneW, String phoneM, String phoneO, 	
			String facebookId, boolean isConfirmed, boolean isFriend, boolean isContact,
			String smallPictureUrl, String largePictureUrl){
		super(contactId);

		_userId = userId;
		_particulars = new Particulars(firstName, lastName, new Address(address), email, phoneH, phoneW, phoneM, phoneO);	
		setOnlineStatus(onlineStatus);
		setFriend(isFriend);
		setContact(isContact);
		setConfirmed(isConfirmed);
		setFacebookId(facebookId);
		setSmallPictureUrl(smallPictureUrl);
		setLargePictureUrl(largePictureUrl);

	}

	public Contact(String contactId, String userId, OnlineStatus onlineStatus, 
			String firstName, String lastName, Address address, String email, 
			String phoneH, String phoneW, String phoneM, String phoneO, 	
			boolean isFriend, boolean isContact, String smallPictureUrl, String largePictureUrl){
		
		// Fills in no Facebook id and sets the contact as confirmed.
		this(contactId, userId, onlineStatus, firstName, lastName, address, email, phoneH, phoneW, phoneM, phoneO, null, true, isFriend, isContact, smallPictureUrl, largePictureUrl);

	}



	/**
	 * The copy gets one fresh GUID, used as its contact id if this is a contact and as its user id
	 * if this is a friend. The address is copied, but the links, the local flag and the lazy
	 * loader are not carried over. Because getOnlineStatus and isConfirmed read through the user
	 * link, the copy takes the linked user's values at the moment of copying.
	 */
	public Contact createNewCopy(){
		
		final String newId = createNewGuid();
		
		return new Contact(
				isContact() ? newId : null, isFriend() ? newId : null, getOnlineStatus(), getFirstName(), 
				getLastName(), new Address(this.getAddress()), getEmail(), getPhoneHome(), getPhoneWork(), getPhoneMobile(), getPhoneOther(), 
				getFacebookId(), isConfirmed(), isFriend(), isContact(), getSmallPictureUrl(), getLargePictureUrl()); 
				
	}

	


	/**
	 * Asks the loader for all fields at once through FLAG_ALL.
	 */
	public void lazyLoad(Context context){
		if(_lazyLoader != null){
			// all flags set
			_lazyLoader.load(context, ContactLazyLoader.FLAG_ALL);
		}

	}

	public void lazyLoad(Context context, int flags){
		if(_lazyLoader != null){
			_lazyLoader.load(context, flags);
		}

	}

	public void lazyLoadEmail(Context context){
		if(_lazyLoader != null){
			// email flag only
			_lazyLoader.load(context, ContactLazyLoader.FLAG_EMAIL);
		}

	}
	
	/**
	 * Stores the linked user's status in this contact's own field, so the value stays in place if
	 * the link is later cleared.
	 */
	public void syncToUserLink(){
		if(getUserLink() != null){
			setOnlineStatus(getUserLink().getOnlineStatus());
		}
	}

	public Contact getUserLink() {
		return _userLink;
	}

	/**
	 * Also makes the user point back to this contact. Passing null clears only this side and
	 * leaves the old user's contact link as it was.
	 */
	public void setUserLink(Contact userLink) {
		_userLink = userLink;
		if(userLink != null)
			userLink.setContactLink(this);
	}

	public Contact getContactLink() {
		return _contactLink;
	}

	public void setContactLink(Contact contactLink) {
		_contactLink = contactLink;	
	}

	/**
	 * With followLink set and a user link present, returns the linked user's own id. Otherwise
	 * returns this contact's id.
	 */
	public String getUserId(boolean followLink){
		return (followLink && _userLink != null) ? _userLink.getUserId() : _userId;
	}

	public String getFacebookId() {
		return _facebookId;
	}

	public void setFacebookId(String facebookId) {
		_facebookId = facebookId;
	}

	@Override
	public void setSmallPictureUrl(String smallPictureUrl) {
		_smallPictureUrl = smallPictureUrl;
	}


	@Override
	public String getSmallPictureUrl() {
		return _smallPictureUrl;
	}


	@Override
	public void setLargePictureUrl(String largePictureUrl) {
		_largePictureUrl = largePictureUrl;
	}


	@Override
	public String getLargePictureUrl() {
		return _largePictureUrl;
	}






	public String getUserId(){
		return getUserId(false);

	}

	public void setUserId(String value){
		_userId = value;
	}

	/**
	 * Holds names, address, email and phones. Each constructor assigns it once, and the setters
	 * below change it in place.
	 */
	private final Particulars _particulars;
	private boolean _isFriend = false;
	private boolean _isConfirmed = false;
	private boolean _isContact = false;
	private OnlineStatus _onlineStatus;
	private String _userId;


	public void setFirstName(String firstName){	
		this._isDisplayNameDirty = true;
		this._uniqueName = null;
		_particulars.setFirstName(firstName);
	}

	public String getFirstName(){
		return _particulars.getFirstName();
	}

	public void setLastName(String lastName){	
		this._isDisplayNameDirty = true;
		this._uniqueName = null;
		_particulars.setLastName(lastName);
	}

	public String getLastName(){
		return _particulars.getLastName();
	}

	/**
	 * Stores a copy, so the caller's Address object is not shared with this contact.
	 */
	public void setAddress(Address address){
		this._particulars.setAddress(new Address(address));	
	}

	public Address getAddress(){
		return this._particulars.getAddress();
	}

	public void setEmail(String email){
		this._isDisplayNameDirty = true;
		this._uniqueName = null;
		this._particulars.setEmail(email);	
	}

	public String getEmail(){
		return this._particulars.getEmail();
	}

	public void setPhoneHome(String phoneHome){	
		this._particulars.setPhoneHome(phoneHome);
	}

	public String getPhoneHome(){
		return this._particulars.getPhoneHome();
	}

	public void setPhoneWork(String phoneWork){	
		this._particulars.setPhoneWork(phoneWork);
	}

	public String getPhoneWork(){
		return this._particulars.getPhoneWork();
	}

	public void setPhoneMobile(String phoneMobile){	
		this._particulars.setPhoneMobile(phoneMobile);
	}

	public String getPhoneMobile(){
		return this._particulars.getPhoneMobile();
	}

	public void setPhoneOther(String phoneOther){	
		this._particulars.setPhoneOther(phoneOther);
	}

	public String getPhoneOther(){
		return this._particulars.getPhoneOther();
	}

	public void setFriend(boolean isFriend){
		this._isFriend = isFriend;
	}

	public void setConfirmed(boolean isConfirmed){
		this._isConfirmed = isConfirmed;
	}

	/**
	 * A linked user's flag takes the place of this contact's own flag.
	 */
	public boolean isConfirmed(){
		return (_userLink != null) ? _userLink.isConfirmed() : this._isConfirmed;
	}

	/**
	 * The friend flag counts only when this contact has its own user id; with no user id this
	 * returns false even if setFriend(true) was called.
	 */
	public boolean isFriend(){
		return getUserId() == null ? false : _isFriend;
	}

	public void setContact(boolean isContact){
		this._isContact = isContact;
	}

	public boolean isContact(){
		return this._isContact;
	}

	public void setLocal(boolean value){
		this._isLocal = value;
	}

	public boolean isLocal(){
		return this._isLocal;
	}


	public void setOnlineStatus(OnlineStatus onlineStatus){
		this._onlineStatus = onlineStatus;
	}

	/**
	 * Like isConfirmed, the linked user's status overrides the stored one while a link exists.
	 */
	public OnlineStatus getOnlineStatus(){
		return (_userLink != null) ? _userLink.getOnlineStatus() : this._onlineStatus;
	}

	private boolean _isOnline;
	/**
	 * This flag is kept apart from OnlineStatus: setOnlineStatus does not change it, and isOnline
	 * reads only this field.
	 */
	public void setOnline(boolean isOnline){
		this._isOnline = isOnline;

	}

	public int getUserType(){
		return _userType;
	}

	protected void setUserType(int value){
		_userType = value;
	}


	@Override
	public boolean isOnline(){
		return _isOnline;
	}




	@Override
	public boolean isStatusNotOffline(){
		// Uses getOnlineStatus, so a linked user's status decides the result.
		return getOnlineStatus() != OnlineStatus.Offline;
	}

	/**
	 * Returns the first phone slot whose number matches the given one, checking in the order home,
	 * mobile, work, other. Returns None for a null or empty number or when no slot matches.
	 */
	public PhoneNumberType whichNumber(String phoneNumber){
		PhoneNumberType f = PhoneNumberType.None;

		if(StringExtra.isNullOrEmpty(phoneNumber))
			return f;

		String number = phoneNumber;

		// Numbers that do not start with "+" are converted to E.164 on both sides, so that
		// "+49..." and a local form of the same number can compare equal.
		if(!number.startsWith("+"))
			number = PhoneNumberConverter.instanceE164().convert(number);
		
		String home = StringExtra.toNiceString(getPhoneHome());
		String mobile = StringExtra.toNiceString(getPhoneMobile());
		String work = StringExtra.toNiceString(getPhoneWork());
		String other = StringExtra.toNiceString(getPhoneOther());


		if(!home.startsWith("+"))
			home = PhoneNumberConverter.instanceE164().convert(home);

		if(!mobile.startsWith("+"))
			mobile = PhoneNumberConverter.instanceE164().convert(mobile);	

		if(!work.startsWith("+"))
			work = PhoneNumberConverter.instanceE164().convert(work);		

		if(!other.startsWith("+"))
			other = PhoneNumberConverter.instanceE164().convert(other);			

		if(home != null && home.equals(number))
			return PhoneNumberType.Home;

		if(mobile != null && mobile.equals(number))
			return PhoneNumberType.Mobile;

		if(work != null && work.equals(number))
			return PhoneNumberType.Work;

		if(other != null && other.equals(number))
			return PhoneNumberType.Other;

		return f;
	}




	@Override
	public String getId(){
		// Prefers the user id and falls back to the contact id. equals, hashCode, compareTo and
		// toXml all depend on this choice.
		String userId = getUserId(false);
		String contactId = getContactId();

		String ret = StringExtra.isNullOrEmpty(userId) ? contactId : userId;

		// With neither id present, a new random GUID is returned. It is not stored, so each call
		// gives a different value.
		if(StringExtra.isNullOrEmpty(ret)){
			assert(false);
			ret = createNewGuid();			
		}

		return ret;		
	}

	/**
	 * A contact entry that has not yet been tied to a user record.
	 */
	public boolean isPendingContact(){
		return (_isContact && _userLink == null);
	}	

	@Override
	public boolean hasPicture(){
		// A picture is reported only when a Facebook id is present; the picture URLs are not
		// checked here.
		return !StringExtra.isNullOrEmpty(_facebookId);	
	}

	public static String createNewGuid(){
		return UUID.randomUUID().toString();		
	}


	/**
	 * Orders by unique name, which is the display name plus "_" plus the id, so two contacts with
	 * the same display name still get a stable order.
	 */
	public static Comparator<Contact> getDisplayNameComparator(){
		return new Comparator<Contact>(){

			@Override
			public int compare(Contact c1, Contact c2) {
				final String displayName1 = c1.getUniqueName();
				final String displayName2 = c2.getUniqueName();


				// The comparison ignores case, so a cached unique name and a lowercased one built
				// in getUniqueName give the same order.
				return displayName1.compareToIgnoreCase(displayName2);


			}};

	}

	@Override
	public boolean getLastPictureLoadFailed() {

		return this._lastPictureLoadFailed;
	}

	@Override
	public void setLastPictureLoadFailed(boolean value) {
		_lastPictureLoadFailed = value;


	}





	@Override
	public String getName(){

		// The name is rebuilt whenever the shared style differs from the last style used, or when
		// the dirty flag is set.
		boolean isNewNameStyle = __displayNameStyle != _lastUsedNameStyle ?  true : false; 
		String ret = null;

		if(!_isDisplayNameDirty && !isNewNameStyle && _displayName != null){
			ret =  _displayName;
		}
		else {


			// The style decides how first name, last name and email are combined. The email is
			// passed along for styles that use it.
			ret = __displayNameStyle.buildName(getFirstName(), getLastName(), getEmail());

			String uniqueId = getId();
			int size = ret.length() + uniqueId.length() + 1;
			StringBuilder newStringBuilder = new StringBuilder(size);
			// Refreshes the cached unique name as a side effect. For example, a built name "Anna
			// Berg" and id "u1" give "Anna Berg_u1", with a buffer size of 9+2+1=12.
			_uniqueName = newStringBuilder.append(ret).append('_').append(uniqueId).toString();

		}

		return ret;

	}

	/**
	 * Returns the cached value when getName has already set it. Otherwise it builds the value
	 * through getName and getId and lowercases the result.
	 */
	protected String getUniqueName(){
		String ret = "";

		if(_uniqueName != null)
			ret = _uniqueName;
		else {

			final String displayName = getName();
			final String id = getId();

			int size = displayName.length() + id.length() + 1;

			StringBuilder newStringBuilder = new StringBuilder(size);
			ret = newStringBuilder.append(displayName).append('_').append(id).toString().toLowerCase();	
		}

		return ret;
	}

	/**
	 * Empty slots are skipped, and each filled slot is added in the order home, mobile, work,
	 * other. Values that StringExtra.isPhonenumber rejects are first converted to E.164.
	 */
	public ArrayList<String> getPhoneNumbers(){
		ArrayList<String> ret = new ArrayList<String>();
		String home = StringExtra.toNiceString(getPhoneHome());
		String mobile = StringExtra.toNiceString(getPhoneMobile());
		String work = StringExtra.toNiceString(getPhoneWork());
		String other = StringExtra.toNiceString(getPhoneOther());

		if(home.length() != 0){
			if(!StringExtra.isPhonenumber(home))
				home = PhoneNumberConverter.instanceE164().convert(home);

			ret.add(home);
		}

		if(mobile.length() != 0){
			if(!StringExtra.isPhonenumber(mobile))
				mobile = PhoneNumberConverter.instanceE164().convert(mobile);

			ret.add(mobile);
		}

		if(work.length() != 0){
			if(!StringExtra.isPhonenumber(work))
				work = PhoneNumberConverter.instanceE164().convert(work);

			ret.add(work);
		}

		if(other.length() != 0){
			if(!StringExtra.isPhonenumber(other))
				other = PhoneNumberConverter.instanceE164().convert(other);

			ret.add(other);
		}

		return ret;

	}


	/**
	 * With followLink set, a number on the linked record also counts. If only the linked record
	 * has a number, the result is still true.
	 */
	public boolean hasPhoneNumbers(boolean followLink){

		String home = StringExtra.toNiceString(getPhoneHome());
		String mobile = StringExtra.toNiceString(getPhoneMobile());
		String work = StringExtra.toNiceString(getPhoneWork());
		String other = StringExtra.toNiceString(getPhoneOther());

		boolean ret = (home.length() == 0 
				&& mobile.length() == 0 
				&& work.length() == 0 
				&& other.length() == 0) ? false : true;

		if(!followLink)
			return ret;

		// A friend looks at its contact link, and any other entry looks at its user link.
		Contact friend = _isFriend ? getContactLink() : getUserLink();
		if(friend == null)
			return ret;


		// The linked record is asked with followLink false. Because setUserLink creates a two-way
		// pair, following links again would bounce between the two records without end.
		ret = (ret || friend.hasPhoneNumbers(false));


		return ret;		       		

	}




	@Override
	public int compareTo(Contact another) {

		// Orders by id, which is a different order from the display-name comparator.
		return getId().compareTo(another.getId());
	}


	@Override
	public String toString() {


		return getName();
	}

	@Override
	public String getPictureId(){
		return _facebookId;
	}


	@Override
	public String getPictureUrl(boolean isLargePicture){
		return ContactExtra.getPictureUrl(this, isLargePicture);
	}



	@Override
	public int getDefaultPictureRef() {

		// Pending and test-call contacts get the contact placeholder picture, and all others get
		// the user placeholder.
		return isPendingContact() || isTestCallContact() ? R.drawable.std_picture_contact_src : R.drawable.std_picture_user_src;
	}
	
	@Override
	public Bitmap getLocalPicture() {
		return null;
	}

	@Override
	public boolean isGroupable() {
		// Grouping depends on the stored friend flag alone, without the user-id check that
		// isFriend applies.
		return _isFriend;
	}

	@Override
	public boolean equals(Object o) {
		// Two contacts are equal when getId() matches, so a contact and its copy from
		// createNewCopy, which has a new GUID, are not equal.
		if(!(o instanceof Contact))
			return false;

		Contact other = (Contact) o;
		String id = this.getId(); 
		String otherId = other.getId();

		return id.equals(otherId);

	}

	@Override
	public int hashCode() {

		return getId().hashCode();
	}

	public static final int TYPE_NONE = -1;
	public static final int TYPE_FOREIGN_FRIEND = 5;
	public static final int TYPE_LOCAL_CONTACT = 6;
	
	public static final int TYPE_GROUP =2;
	public static final int TYPE_GROUP_ADD =4;


	// Escapes characters that would break the XML markup
	private static String escapeXml(String value){
		// "&" must be replaced first, or the "&" in the entities added afterwards would be escaped
		// again. For example "a<b" becomes "a&lt;b".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public String toXml(){
		// Each value is passed through toNiceString and escapeXml before it goes between the tags.
		// The Userid element carries getId(), so it holds the contact id when no user id is set.
		// The OpenID element is written only when a Facebook id is present.
		return new StringBuilder()
		.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
		.append("<C2CallContact><Userid>").append(escapeXml(StringExtra.toNiceString(getId()))).append("</Userid>")
		.append("<Firstname>").append(escapeXml(StringExtra.toNiceString(getFirstName()))).append("</Firstname>")
		.append("<Name>").append(escapeXml(StringExtra.toNiceString(getLastName()))).append("</Name>")		
		.append("<Street>").append(escapeXml(StringExtra.toNiceString(getAddress().street))).append("</Street>")
		.append("<ZipCode>").append(escapeXml(StringExtra.toNiceString(getAddress().zip))).append("</ZipCode>")
		.append("<City>").append(escapeXml(StringExtra.toNiceString(getAddress().city))).append("</City>")
		.append("<Country>").append(escapeXml(StringExtra.toNiceString(getAddress().country))).append("</Country>")
		.append("<EMail>").append(escapeXml(StringExtra.toNiceString(getEmail()))).append("</EMail>")
		.append("<Phone numberType=\"NT_WORK\">").append(escapeXml(StringExtra.toNiceString(getPhoneWork()))).append("</Phone>")
		.append("<Phone numberType=\"NT_MOBILE\">").append(escapeXml(StringExtra.toNiceString(getPhoneMobile()))).append("</Phone>")
		.append("<Phone numberType=\"NT_HOME\">").append(escapeXml(StringExtra.toNiceString(getPhoneHome()))).append("</Phone>")
		.append("<Phone numberType=\"NT_OTHER\">").append(escapeXml(StringExtra.toNiceString(getPhoneOther()))).append("</Phone>")	
		.append(_facebookId != null ? "<OpenID oid=\"" + escapeXml(_facebookId) + "\" host=\"fb\"/>" : "")
		.append("</C2CallContact>")	
		.toString();
	}









}
