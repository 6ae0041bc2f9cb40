/*
 * Base filter for group member lists: it rejects null, non-groupable and call-me-link contacts,
 * applies a membership restriction, and hands the remaining contacts to a subclass test in
 * letMemberPass.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.groups.listgroupfilters;

import com.belmevia.app.android.friendcaller.util.ProfileHandler;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueryType;
import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.BaseGroupFilter;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.Set;

public abstract class BaseGroupMemberFilter extends BaseGroupFilter<Contact> {

	private final Set<String> _members;
	private final boolean _ignoreRestrictions;
	
	public BaseGroupMemberFilter(Set<String> members, boolean ignoreRestrictions, FilterQueryType queryType) {
		super(queryType);
		_members = members;
		_ignoreRestrictions = ignoreRestrictions;
	}

	@Override
	public final boolean internalLetPass(Contact t) {
		
		boolean result = false;
		
		if(null != t && t.isGroupable() && false == ProfileHandler.instance().isCallmeLink(t)){ 
			
			// With restrictions ignored, the member set is not consulted at all.
			if(_ignoreRestrictions){
				result = letMemberPass(t);
			}else{
				String userId = t.getUserId();
				// Contacts without a user ID are rejected whenever restrictions apply.
				if(false == StringExtra.isNullOrEmpty(userId)){
					
					boolean inList 	 = _members == null ? false : _members.contains(userId);
					// user type 5: unknown (foreign) friend
					boolean isUnknown = (t.getUserType() == Contact.TYPE_FOREIGN_FRIEND);

					// Foreign friends pass even when absent from the set: with members {a}, a
					// plain contact b is rejected here while a foreign friend c reaches
					// letMemberPass.
					if(inList || isUnknown){
						result = letMemberPass(t);
					}
				}
			}
		}
				
		return result;
	}
	
	private boolean isPossibleMember(Contact t){
		return (null != t && 
				t.isFriend() && 
				Contact.TYPE_GROUP != t.getUserType() && 
				!t.isTestCallContact() &&
				t.isConfirmed());
	}
	
	protected abstract boolean letMemberPass(Contact t);
}
