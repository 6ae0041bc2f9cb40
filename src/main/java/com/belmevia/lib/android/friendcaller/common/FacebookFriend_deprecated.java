/*
 * Holds a friend's name and id along with small and large picture URLs, and exposes them through
 * IPicturedFriend. The picture id and hasPicture both rest on that same id. A static TreeSet
 * shared by all instances records ids whose invitation failed. Instances sort by name and then id,
 * and the same ordering serves both as Comparable and as Comparator.
 */
package com.belmevia.lib.android.friendcaller.common;

import android.graphics.Bitmap;

import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.thirdparty.fbconnect.FBExtra;
import com.belmevia.lib.android.friendcaller.util.extra.ContactExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

public class FacebookFriend_deprecated extends SelectableItem implements
		Comparator<FacebookFriend_deprecated>,
		Comparable<FacebookFriend_deprecated>, IPicturedFriend {
	/* Variables *****************************************************************************************************************************************************************************************************************************************/
	private static Set<String> __failedInvitations = new TreeSet<String>();
	private String _name;
	private String _facebookId;
	private String _smallPictureUrl = null;
	private String _largePictureUrl = null;
	private boolean _lastPictureLoadFailed = false;

	/* Methods *******************************************************************************************************************************************************************************************************************************************/
	public static Set<String> getFailedInvitations() {
		// Returns the live shared set, not a copy, so changes made by a caller affect every later
		// check.
		return __failedInvitations;
	}

	public static boolean isInvitationFailed(String id) {
		// A TreeSet in natural order throws on contains(null), so this guard keeps null away from
		// it and reports false for null or empty ids.
		if (StringExtra.isNullOrEmpty(id))
			return false;
		return __failedInvitations.contains(id);
	}

	public static boolean setInvitationFailed(String id) {
		if (StringExtra.isNullOrEmpty(id))
			return false;
		// Follows Set.add and is true only when the id was not already recorded.
		return __failedInvitations.add(id);
	}

	public static void clearFailedInvitations() {
		__failedInvitations.clear();
	}

	public FacebookFriend_deprecated() {
	}

	public FacebookFriend_deprecated(String name, String id) {
		setName(name);
		setId(id);
	}

	public FacebookFriend_deprecated(JSONObject o) {
		_name = FBExtra.getName(o);
		_facebookId = FBExtra.getId(o);
	}

	/* IPicturedItem *************************************************************************************************************************************************************************************************************************************/
	@Override
	public String getName() {
		return _name;
	}

	public void setName(String value) {
		_name = value;
	}

	public String getFacebookId() {
		return _facebookId;
	}

	public void setId(String value) {
		this._facebookId = value;
	}

	@Override
	public void setSmallPictureUrl(String url) {
		_smallPictureUrl = url;
	}

	@Override
	public String getSmallPictureUrl() {
		return _smallPictureUrl;
	}

	@Override
	public void setLargePictureUrl(String url) {
		_largePictureUrl = url;
	}

	@Override
	public String getLargePictureUrl() {
		return _largePictureUrl;
	}

	@Override
	public String getPictureId() {
		// The picture id is the stored id itself, so calling setId also changes which picture is
		// referenced.
		return this._facebookId;
	}

	@Override
	public int getDefaultPictureRef() {
		return R.drawable.std_picture_user_src;
	}

	@Override
	public boolean hasPicture() {
		// A picture counts as available whenever an id is set, whatever the URL fields hold.
		return (StringExtra.isNullOrEmpty(_facebookId) == false);
	}

	@Override
	public boolean getLastPictureLoadFailed() {
		return _lastPictureLoadFailed;
	}

	@Override
	public void setLastPictureLoadFailed(boolean value) {
		_lastPictureLoadFailed = value;
	}

	@Override
	public String getPictureUrl(boolean isLargePicture) {
		// Delegates to ContactExtra, passing this object and the size flag.
		return ContactExtra.getPictureUrl(this, isLargePicture);
	}

	/* Comparable<FacebookFriend_deprecated> *****************************************************************************************************************************************************************************************************************/
	@Override
	public int compareTo(FacebookFriend_deprecated another) {
		int result = 0;
		// A null other, or an other without a name, sorts this one after it, and a null own name
		// sorts this one first.
		if (another == null || another.getName() == null)
			result = 1;
		else if (this.getName() == null)
			result = -1;
		else {
			// Name and id are joined into one string and compared, the id passed through
			// StringExtra.toNiceString. For example "Ann" with id 12 gives "Ann12", and "Ann" with
			// id 3 gives "Ann3". The result is negative because '1' comes before '3'.
			String sThis = new StringBuilder(this.getName()).append(
					StringExtra.toNiceString(this.getFacebookId())).toString();
			String sOther = new StringBuilder(another.getName()).append(
					StringExtra.toNiceString(another.getFacebookId()))
					.toString();
			result = sThis.compareTo(sOther);
		}
		return result;
	}

	/* Comparator<FacebookFriend_deprecated> *************************************************************************************************************************************************************************************************************/
	@Override
	public int compare(FacebookFriend_deprecated lhs,
			FacebookFriend_deprecated rhs) {
		// Only lhs.compareTo is used, so the instance this is called on plays no part, and a null
		// lhs throws NullPointerException.
		return lhs.compareTo(rhs);
	}

	@Override
	public Bitmap getLocalPicture() {
		// These objects keep no local bitmap, so this returns null.
		return null;
	}


}
