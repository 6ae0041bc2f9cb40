/*
 * Adds nothing to StringKeyItemsProvider; it only fixes the item type to Contact.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.relations;

import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.common.Contact;

public class RelationProvider extends StringKeyItemsProvider<Contact> {

}
