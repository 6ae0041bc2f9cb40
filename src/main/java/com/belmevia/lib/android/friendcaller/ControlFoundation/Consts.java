/*
 * Shared string constants: a resource namespace for custom XML attributes and the attribute names
 * edittext, labeltext and choices.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation;

public abstract class Consts {

	public final static String friendcallerNamespace = "http://schemas.android.com/apk/res/com.belmevia.app.android.friendcaller";
	public final static String attrEditText = "edittext";
	public final static String attrLabelText = "labeltext";
	public final static String attrChoices = "choices";
}
