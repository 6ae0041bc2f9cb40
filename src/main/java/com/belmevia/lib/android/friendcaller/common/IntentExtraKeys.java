package com.belmevia.lib.android.friendcaller.common;

/**
 * Default extra key-values for intents.
 *
 */
public class IntentExtraKeys {
	/*
	 * Keys for intent extras used on intent used to communicate with C2DM service
	 */
	static public final String C2DM_REGID 			= "FC_C2DM_REGID";
	static public final String C2DM_ERROR 			= "FC_C2DM_ERROR";
	static public final String C2DM_UNREGISTERED 	= "FC_C2DM_UNREGISTERED";
	static public final String C2DM_MESSAGE			= "FC_C2DM_MESSAGE";
	
	static public final String SLEEP_EXTRA				="FC_SLEEP_EXTRA";
}
