/*
 * Error codes sent as the argument of State.Error download-status events.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core;

public final class CommunicationError {

	public static final int General 				= -1;
	public static final int AwsTimeTooSkewed 	 	= -100;
	public static final int CreatingAwsRequestFailed= -101;
	public static final int FileNotFound			= -102;

}
