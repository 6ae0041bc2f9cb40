/*
 * Static helpers that build mail intents and start them on the given context. Each puts a fixed
 * recipient, a subject and a plain-text body into the intent: device information and camera
 * parameters for sendDeviceInfo, device information plus logcat output for sendAudioData and
 * sendLog, or caller text for sendEmail. sendAudioData also attaches three PCM recordings. Every
 * method catches all exceptions and prints them, and the boolean variants then return false.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;

import java.io.File;
import java.util.ArrayList;

public class EmailExtra {

    /**
     * Reports whether the class named in the string can be loaded by reflection; any exception,
     * such as the class not being found, leaves the result false.
     */
    private static boolean hasHtcFrontFacingCamera()
    {
    	boolean result = false;
    	try{
    		Class.forName("android.hardware.HtcFrontFacingCamera");
    		result = true;
    	}
    	catch(Exception e){

    	}
    	return result;
    }
    
    
	/**
	 * Opens camera 1 through CamExtra, adds its parameters and the device information string to
	 * the body, and starts the send activity. On any exception the stack trace is printed and
	 * nothing is sent; the finally block releases the camera whenever it was opened.
	 */
	public static void sendDeviceInfo(Context context) {
		Camera cam = null;
		try{
			
			cam = CamExtra.openCam(1, null);
			Camera.Parameters params = cam.getParameters();
			String paramString = params.flatten();
			// flatten() gives key=value pairs joined by ';', so replacing the separator puts one
			// pair per line in the mail.
			paramString = paramString.replace(';', '\n');

			paramString += "\nHtcFrontFacingCamera=" + hasHtcFrontFacingCamera();
			
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			// Needed because context need not be an Activity, and starting an activity from any
			// other context requires a new task.
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			String body =
					  "Enter your message here:\n\n\n\n"
					+ "====================\n"
					+ "====================\n\n"
					+ "This is an auto-generated mail that contains some hardware info of your device.\n\n"
					+ "Please send it to the developer for debug purpose.\n\n"
					+ "\n\n"
					+ "====================\n"
					+ "====================\n\n" 
					+ DeviceExtra.createInformationString(context) 					
					+ "\n\n"
					+ "\n\n"	
					+ "====================\n"
					+ "====================\n\n"
					+ paramString
					+ "\n"
					+ "====================\n"
					+ "====================\n\n"
					;	
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@vendor.example"});	
			sendIntent.putExtra(Intent.EXTRA_TEXT, body);			
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "[DeviceInfo] - FriendCaller Android");
			// The message/rfc822 type limits the chooser to apps that handle mail messages.
			sendIntent.setType("message/rfc822");
			context.startActivity(sendIntent);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(null != cam){
				cam.release();
			}
		}
	}

	/**
	 * Returns false without starting anything unless all three PCM files exist in the external
	 * storage root. Otherwise it attaches them, starts the send and returns true, or returns false
	 * if any step throws.
	 */
	public static boolean sendAudioData(Context context) {
		try{
			File f1 = new File(Environment.getExternalStorageDirectory(), "fcaudio_play.pcm");
			File f2 = new File(Environment.getExternalStorageDirectory(), "fcaudio_record.pcm");
			File f3 = new File(Environment.getExternalStorageDirectory(), "fcaudio_record_filtered.pcm");
			if(false == f1.exists() || false == f2.exists() || false == f3.exists()){
				return false;
			}
			ArrayList<Uri> uris = new ArrayList<Uri>();
			uris.add(Uri.fromFile(f1));
			uris.add(Uri.fromFile(f2));
			uris.add(Uri.fromFile(f3));
			
			// ACTION_SEND_MULTIPLE is needed because EXTRA_STREAM below carries a list of three
			// file URIs, not a single one.
			Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			
			String log = DeviceExtra.getLogCat();
			String body =
					"This is an auto-generated mail that contains some log info and audio data.\n\n"
					+ "Please send it to the developer for debug purpose.\n\n"
					+ "DeviceInfo:\n\n"
					+ "====================\n"
					+ "====================\n\n"
					+ DeviceExtra.createInformationString(context)
					+ "\n"
					+ "====================\n"
					+ "====================\n\n"
					+ "Log:\n\n"
					+ "====================\n"
					+ "====================\n\n"
					+ log
					+ "\n\n"
					+ "\n\n"
					+ "====================\n"
					+ "====================\n\n" 
					;
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@vendor.example"});	
			sendIntent.putExtra(Intent.EXTRA_TEXT, body);			
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "[AudioData] - FriendCaller Android");
			sendIntent.setType("application/octet-stream");
			sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			context.startActivity(sendIntent);
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Builds the same device-information and logcat body as sendAudioData, but uses a single-send
	 * intent with no attachments; returns false only if building or starting the intent throws.
	 */
	public static boolean sendLog(Context context) {
		try{
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			
			String log = DeviceExtra.getLogCat();
			String body =
					"This is an auto-generated mail that contains some log info and audio data.\n\n"
					+ "Please send it to the developer for debug purpose.\n\n"
					+ "DeviceInfo:\n\n"
					+ "====================\n"
					+ "====================\n\n"
					+ DeviceExtra.createInformationString(context)
					+ "\n"
					+ "====================\n"
					+ "====================\n\n"
					+ "Log:\n\n"
					+ "====================\n"
					+ "====================\n\n"
					+ log
					+ "\n\n"
					+ "\n\n"
					+ "====================\n"
					+ "====================\n\n" 
					;
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@vendor.example"});	
			sendIntent.putExtra(Intent.EXTRA_TEXT, body);			
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "[DeviceInfo] - FriendCaller Android");
			sendIntent.setType("message/rfc822");
			context.startActivity(sendIntent);
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	

	/**
	 * Sends to a fixed recipient with a fixed subject. When html is true the body goes through
	 * Html.fromHtml and is sent as styled text, otherwise as the plain string. bcc is added only
	 * when it is non-null.
	 */
	public static boolean sendEmail(Context context,
			String emailAddress, String[] bcc, String bodyString, boolean html) {
		try{
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@vendor.example" });	
			if(html)
				sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(bodyString));
			else
				sendIntent.putExtra(Intent.EXTRA_TEXT, bodyString);
			if(null != bcc){
				sendIntent.putExtra(Intent.EXTRA_BCC, bcc);
			}
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "[FriendCaller Invitation]");
			sendIntent.setType("message/rfc822");
			context.startActivity(sendIntent);

		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
