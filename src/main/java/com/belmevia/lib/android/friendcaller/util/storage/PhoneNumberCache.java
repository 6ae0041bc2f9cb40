/*
 * Maps phone numbers to contact display names in one shared HashMap. add fills it from a list of
 * contacts, and resolveNumber reads it, falling back to the number itself when no name is stored.
 */
package com.belmevia.lib.android.friendcaller.util.storage;

import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.HashMap;
import java.util.List;

public class PhoneNumberCache extends HashMap<String, String> {

    private static PhoneNumberCache __instance = new PhoneNumberCache();

    public static PhoneNumberCache instance(){
        return __instance;
    }


	private static final long serialVersionUID = -4049211639261682745L;

    /**
     * Each non-empty phone field of a contact is stored under that contact's display name. When
     * two contacts share a number, the later contact wins. Any exception, such as from a null
     * list, is printed and ends the loop, and the entries already put stay in the map.
     */
    public void add(List<ContactData> data){
        try{
            for(ContactData cur : data){
                if(!StringExtra.isNullOrEmpty(cur.phoneHome)){
                    put(cur.phoneHome, cur.getDisplayName());
                }
                if(!StringExtra.isNullOrEmpty(cur.phoneMobile)){
                    put(cur.phoneMobile, cur.getDisplayName());
                }
                if(!StringExtra.isNullOrEmpty(cur.phoneOther)){
                    put(cur.phoneOther, cur.getDisplayName());
                }
                if(!StringExtra.isNullOrEmpty(cur.phoneWork)){
                    put(cur.phoneWork, cur.getDisplayName());
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Null or empty input comes back as is. Otherwise the stored name is returned, and an unknown
     * number is returned unchanged.
     */
    public String resolveNumber(String number){
        if(!StringExtra.isNullOrEmpty(number)){
            String cachedName = get(number);
            number = cachedName != null ? cachedName : number;
        }

        return number;
    }
}
