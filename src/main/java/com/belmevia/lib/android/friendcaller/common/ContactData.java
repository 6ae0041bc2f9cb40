/*
 * Holds one contact's profile (names, address, four phone slots, social id, image, status, type
 * and modification time) as a Binder stub, so it can cross process boundaries through the
 * IContactData interface. An instance is filled either from a database cursor row or field by
 * field, and callers read and write the public fields directly. From these fields the other
 * methods derive a display name, a thumbnail image path, a set of which phone slots are filled, an
 * XML export and a sort order. Sorting goes through getDisplayName, which may need the application
 * context for its fallback label, so that context must exist before contacts are compared.
 */
package com.belmevia.lib.android.friendcaller.common;

import android.database.Cursor;
import android.text.TextUtils;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessageType;
import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.aidl.IContactData;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.EnumSet;

public class ContactData extends IContactData.Stub implements Cloneable, Comparable<ContactData>, ISelectableItem {
    /**
     * Reserved user ids for built-in pseudo-contacts; isTestCall and isFriendCallerSystemUser
     * compare userid against the first two by exact string equality.
     */
    public static final String ID_FRIENDCALLER_SYSTEM_USER          = "4de69573138f20de09f";
    public static final String ID_TEST_CALL                         = "9bc2858f1194dc1c107";
    public static final String ID_ADD_GROUP                         = "37978b11-6bf5-4f5d-a847-675e8d62b753";



    public String name;
    public String firstname;
    public String eMail;
    public String userid;
    public String language;
    public String city;
    public String zipCode;
    public String street;
    public String country;
    public boolean confirmedToUser;
    public String phoneHome;
    public String phoneWork;
    public String phoneMobile;
    public String phoneOther;
    public String openId_fb;
    public int userType;
    public String groupOwner;
    public boolean allowUpdatesByMember;
    public boolean isFavorite = false;
    public boolean isLocal = false;
    public OnlineStatus status;
    public String  imageLarge;
    public long modTime;

    /**
     * Selection flag exposed through ISelectableItem; it is held only in this object and is not
     * part of any cursor, XML or string output.
     */
    private boolean _isSelected = false;
    
    public ContactData() {
		super();
	}

	/**
	 * Every column index is the table's own index plus colOffset, so the contact columns can sit
	 * at any offset inside a wider joined row: if UserId's index were 0 and colOffset were 5,
	 * userid would be read from column 5.
	 */
	public ContactData(Cursor c, int colOffset) {
        super();
        // A null or closed cursor only logs an error and leaves every field at its default (null,
        // false or 0), so callers get an empty object rather than an exception.
        if(c != null && !c.isClosed()){
            userid              = c.getString(BaseContactTable.Column.UserId.getIdx(true) + colOffset);
            eMail               = c.getString(BaseContactTable.Column.Email.getIdx(true) + colOffset);
            firstname             = c.getString(BaseContactTable.Column.Firstname.getIdx(true) + colOffset);
            name             = c.getString(BaseContactTable.Column.Lastname.getIdx(true) + colOffset);
            country             = c.getString(BaseContactTable.Column.Country.getIdx(true) + colOffset);
            city                = c.getString(BaseContactTable.Column.City.getIdx(true) + colOffset);
            street              = c.getString(BaseContactTable.Column.Street.getIdx(true) + colOffset);
            zipCode             = c.getString(BaseContactTable.Column.Zip.getIdx(true) + colOffset);
            phoneMobile         = c.getString(BaseContactTable.Column.PhoneMobile.getIdx(true) + colOffset);
            phoneHome           = c.getString(BaseContactTable.Column.PhoneHome.getIdx(true) + colOffset);
            phoneWork           = c.getString(BaseContactTable.Column.PhoneWork.getIdx(true) + colOffset);
            phoneOther          = c.getString(BaseContactTable.Column.PhoneOther.getIdx(true) + colOffset);     
            // The raw integer is kept here and turned into an OnlineStatus only after all other
            // columns are read.
            int iStatus         = c.getInt(BaseContactTable.Column.Status.getIdx(true) + colOffset);             
            confirmedToUser     = c.getInt(BaseContactTable.Column.Confirmed.getIdx(true) + colOffset) != 0; 
            userType            = c.getInt(BaseContactTable.Column.UserType.getIdx(true) + colOffset);
            groupOwner          = c.getString(BaseContactTable.Column.Owner.getIdx(true) + colOffset);
            openId_fb           = c.getString(BaseContactTable.Column.FacebookId.getIdx(true) + colOffset);
            imageLarge          = c.getString(BaseContactTable.Column.ImageLarge.getIdx(true) + colOffset);
            // language, allowUpdatesByMember, isFavorite and isLocal have no column here and keep
            // their defaults.
            modTime             = c.getLong(BaseContactTable.Column.ModTime.getIdx(true) + colOffset);
            status              = OnlineStatus.create(iStatus);
        } else {
            Ln.e("fc_error", "* * * Error: ContactData(Cursor) - Cursor is alreay closed (or null)! - %s", c);
        }
    }

    public ContactData(Cursor c) {
        this(c, 0);
    }

	public ContactData(String userId, String eMail) {
        super();
        this.userid         = userId;
        this.eMail          = eMail;
    }

    /**
     * large returns imageLarge unchanged; otherwise every occurrence of the UserImage prefix gets
     * "thumb-" appended, so "<prefix>abc" becomes "<prefix>thumb-abc". A null or empty imageLarge
     * yields null for the small image.
     */
    public String getImage(boolean large) {
        return large ? imageLarge :
                        !StringExtra.isNullOrEmpty(imageLarge) ? imageLarge.replace(RichMessageType.UserImage.getPrefix(), new StringBuilder(RichMessageType.UserImage.getPrefix()).append("thumb-").toString()) : null;
    }
	    
    /**
     * Copies each field by reference into a new instance built with the no-argument constructor; a
     * failure is printed and turns the result into null.
     */
    @Override
    public ContactData clone() {
    	ContactData result = null;
    	
    	try {
    	    result                  = new ContactData();
	    	result.name             = this.name;
	    	result.firstname        = this.firstname;
	    	result.eMail            = this.eMail;
	    	result.userid           = this.userid;
	    	result.language         = this.language;
	    	result.city             = this.city;
	    	result.zipCode          = this.zipCode;
            result.street           = this.street;
            result.country          = this.country;
            result.confirmedToUser  = this.confirmedToUser;
            result.phoneHome        = this.phoneHome;
            result.phoneWork        = this.phoneWork;
            result.phoneMobile      = this.phoneMobile;
            result.phoneOther       = this.phoneOther;
            result.openId_fb        = this.openId_fb;
            result.status           = this.status;
            result.imageLarge       = this.imageLarge;
            result.modTime          = this.modTime;
            result.userType         = this.userType;
            result.groupOwner       = this.groupOwner;
            result.allowUpdatesByMember = this.allowUpdatesByMember;
            result.isLocal          = this.isLocal;
    	} catch(Exception e) {
    	    e.printStackTrace();
            result = null;
    	}
    	return result;
    }

	/**
	 * Returns true if this contact is NOT an ordinary c2call user, e.g. TestCall or FriendCallerSystemUser
	 */
    public boolean isArtificialUser() {
    	return isTestCall() || isFriendCallerSystemUser();
    }

    public boolean isTestCall() {
    	return ID_TEST_CALL.equals(this.userid);
    }

    public boolean isFriendCallerSystemUser() {
    	return ID_FRIENDCALLER_SYSTEM_USER.equals(this.userid);
    }

    /**
     * True as soon as any one of the four phone slots is not null-or-empty according to
     * StringExtra.
     */
    public boolean hasPhoneNumbers() {
    	return !(    StringExtra.isNullOrEmpty(phoneHome) 
    			    && StringExtra.isNullOrEmpty(phoneMobile)
    			    && StringExtra.isNullOrEmpty(phoneOther)
    			    && StringExtra.isNullOrEmpty(phoneWork));
    }
    
    /**
     * Joins first and last name with a space and trims the result, so a missing part leaves no
     * stray blank. When both are empty, a phone-number userid is shown as is; any other userid
     * falls back to the localized unknown label.
     */
    public String getDisplayName() {
        String dispName = new StringBuilder(StringExtra.toNiceString(firstname)).append(" ").append(StringExtra.toNiceString(name)).toString().trim();  
        if(StringExtra.isNullOrEmpty(dispName)) {
        	if(StringExtra.isPhonenumber(this.userid)) {
        		dispName = this.userid;
        	} else {
        		dispName = FriendCallerApp.getAppContext().getString(R.string.CallHistoryLabelUnknown);
        	}
        }
        return dispName;
	}

	public boolean isPhoneNumberContact() {
		return StringExtra.isPhonenumber(this.userid);
	}
    public boolean isGroup() {
        return this.userType == Contact.TYPE_GROUP;
    }


	/**
	 * A null type is ignored; the number itself is stored unchecked, so null or empty clears that
	 * slot.
	 */
	public void setPhoneNumber(PhoneNumberType type, String number) {
		if(type != null) {
			switch(type) {
				case Work:
					phoneWork = number;
					break;
				case Mobile:
					phoneMobile = number;
					break;
				case Home:
					phoneHome = number;
					break;
				case Other:
					phoneOther = number;
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Shortcut that counts empty but non-null numbers as present.
	 */
	public EnumSet<PhoneNumberType> getPhoneNumberMask() {
		return getPhoneNumberMask(true);
	}

	/**
	 * A slot is included when its field is non-null and, if evenEmpty is false, also non-empty:
	 * phoneHome "" is in the set for true and left out for false, while a null slot is always left
	 * out.
	 */
	public EnumSet<PhoneNumberType> getPhoneNumberMask(boolean evenEmpty) {
		EnumSet<PhoneNumberType> result = EnumSet.noneOf(PhoneNumberType.class);

		if(phoneHome != null && (evenEmpty || phoneHome.length() > 0)) {
			result.add(PhoneNumberType.Home);
		}
		if(phoneMobile != null && (evenEmpty || phoneMobile.length() > 0)) {
			result.add(PhoneNumberType.Mobile);
		}
		if(phoneOther != null && (evenEmpty || phoneOther.length() > 0)) {
			result.add(PhoneNumberType.Other);
		}
		if(phoneWork != null && (evenEmpty || phoneWork.length() > 0)) {
			result.add(PhoneNumberType.Work);
		}
		return result;
	}


	// Field values are XML-escaped so that characters like '&' or '<' keep the document well-formed
	public String toXml() {
		// The four Phone elements are always written, empty when the number is missing, while
		// OpenID and ImageLarge are written only when their fields are non-null.
		return new StringBuilder()
						.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
						.append("<C2CallContact>")
						.append("<Userid>")			.append(TextUtils.htmlEncode(StringExtra.toNiceString(userid))).append("</Userid>")
						.append("<Firstname>")		.append(TextUtils.htmlEncode(StringExtra.toNiceString(firstname))).append("</Firstname>")
						.append("<Name>")			.append(TextUtils.htmlEncode(StringExtra.toNiceString(name))).append("</Name>")
						.append("<Street>")			.append(TextUtils.htmlEncode(StringExtra.toNiceString(street))).append("</Street>")
						.append("<ZipCode>")		.append(TextUtils.htmlEncode(StringExtra.toNiceString(zipCode))).append("</ZipCode>")
						.append("<City>")			.append(TextUtils.htmlEncode(StringExtra.toNiceString(city))).append("</City>")
						.append("<Country>")		.append(TextUtils.htmlEncode(StringExtra.toNiceString(country))).append("</Country>")
						.append("<EMail>")			.append(TextUtils.htmlEncode(StringExtra.toNiceString(eMail))).append("</EMail>")
						.append("<Phone numberType=\"NT_WORK\">")	.append(TextUtils.htmlEncode(StringExtra.toNiceString(phoneWork))).append("</Phone>")
						.append("<Phone numberType=\"NT_MOBILE\">")	.append(TextUtils.htmlEncode(StringExtra.toNiceString(phoneMobile))).append("</Phone>")
						.append("<Phone numberType=\"NT_HOME\">")	.append(TextUtils.htmlEncode(StringExtra.toNiceString(phoneHome))).append("</Phone>")
						.append("<Phone numberType=\"NT_OTHER\">")	.append(TextUtils.htmlEncode(StringExtra.toNiceString(phoneOther))).append("</Phone>")
						.append(openId_fb != null ? "<OpenID oid=\"" + TextUtils.htmlEncode(openId_fb) + "\" host=\"fb\"/>" : "")
						.append(imageLarge != null ? "<ImageLarge>" + TextUtils.htmlEncode(imageLarge) + "</ImageLarge>" :"")
						.append("</C2CallContact>")
						.toString();
	}

    /**
     * Debug text listing most fields, meant for logs; isFavorite, isLocal and status are not
     * included.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("name: "  ).append(name).append("; ")
          .append("firstname: ").append(firstname).append("; ")
          .append("eMail: "  ).append(eMail).append("; ")
          .append("userid: " ).append(userid).append("; ")
         .append("language: ").append(language).append("; ")
         .append("city: ").append(city).append("; ")
         .append("zipCode: ").append(zipCode).append("; ")
         .append("street: ").append(street).append("; ")
         .append("country: ").append(country).append("; ")
         .append("confirmedToUser: ").append(confirmedToUser).append(";")
         .append("phoneHome: ").append(phoneHome).append("; ")
         .append("phoneWork: ").append(phoneWork).append("; ")
         .append("phoneMobile: ").append(phoneMobile).append("; ")
         .append("phoneOther: ").append(phoneOther).append("; ")
         .append("openId_fb: ").append(openId_fb).append("; ")

         .append("userType: ").append(userType).append("; ")
         .append("groupOwner: ").append(groupOwner).append("; ")
         .append("allowUpdatesByMember: ").append(allowUpdatesByMember).append(";")
         .append("imageSmall: ").append("null").append(";")
         .append("imageLarge: ").append(imageLarge)
         .append("modTime: ").append(modTime);

        return sb.toString();
    }

    /**
     * Orders by "displayName:userid" with case-sensitive String ordering, so two contacts both
     * shown as "Anna Lee" are ordered by userid, for example "Anna Lee:u1" before "Anna Lee:u2".
     */
    @Override
    public int compareTo(ContactData another) {
        String name         = String.format("%s:%s", this.getDisplayName(), this.userid);
        String anotherName  = String.format("%s:%s", another.getDisplayName(), another.userid);
        return name.compareTo(anotherName);
    }

	@Override
	public boolean isSelected() {
		return _isSelected;
	}

	@Override
	public void setSelected(boolean isSelected) {
		_isSelected = isSelected;
	}
}
