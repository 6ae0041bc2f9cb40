package com.belmevia.app.android.friendcaller.app;

import android.content.Context;
import android.content.Intent;

import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.androidlog.Ln;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class CrashHandler
implements Thread.UncaughtExceptionHandler {

	//
	//	Members
	//	------------------------------------------------
	private static CrashHandler __instance;

	HashMap<String, String> _customParameters = new HashMap<String, String>();
	private Thread.UncaughtExceptionHandler _previousHandler;
	private String _filePath;


	public void AddCustomData(String Key, String Value) {
		_customParameters.put(Key, Value);
	}

	private String CreateCustomInfoString() {
		String CustomInfo = "";
		for (Map.Entry<String, String> curEntry : _customParameters.entrySet())
		{
		    String CurrentKey = curEntry.getKey();
		    String CurrentVal = curEntry.getValue();
		    CustomInfo += CurrentKey + " = " + CurrentVal + "\n";
		}
		return CustomInfo;
	}

	//
	//	Methods
	//	----------------------------------------------
	public static CrashHandler instance() {
		if(__instance == null)
			__instance = new CrashHandler();
		
		return __instance;
	}

	public void init() {
		_previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	private Context getContext() {
		return FriendCallerApp.getAppContext();
	}

	private boolean isInternalAdWhirlCrash(Throwable e) {
		return e.getStackTrace().length != 0 ? e.getStackTrace()[0].getClassName().contains("com.adwhirl") : false;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {

		Ln.d("exception", "An uncaught Exception was thrown!");

		if(!isInternalAdWhirlCrash(e)) {
			String report = "";
			Date CurDate = new Date();
			report += "Error Report collected on : " + CurDate.toString();
			report += "\n";
			report += "\n";
			report += "Informations :";
			report += "\n";
			report += "==============";
			report += "\n";
			report += "\n";
			report += DeviceExtra.createInformationString(getContext());

			report += "Custom Informations :\n";
			report += "=====================\n"; 
			report += CreateCustomInfoString();
			
			report += "\n\n"; 

			report += "Stack : \n"; 
			report += "======= \n";
			final Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			e.printStackTrace(printWriter);
			String stacktrace = result.toString();
			report += stacktrace;

			report += "\n";
			report += "Cause : \n";
			report += "======= \n";

			// walk the chain of causes
			Throwable cause = e.getCause();
			while(cause != null) {
				int start = result.toString().length();
				cause.printStackTrace(printWriter);
				report += result.toString().substring(start);
				cause = cause.getCause();
			}
			printWriter.close();
			report += "****  End of current Report ***";
			saveAsFile(report);

			Ln.d("fc_error", "uncaught exception report:\n%s", report);
			try { 
				FriendCallerApp.close(null);
			} catch (Exception ex) { 
				ex.printStackTrace(); 
			}

			_previousHandler.uncaughtException(t, e);
		} else {
			e.printStackTrace();
			Ln.x("fc_error", "AdWhirl crash -> ignore");
		}

	}

	private void sendErrorMail(Context context, String errorContent) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String body = "Thanks for helping to improve FriendCaller!"; 
		body += "\n\n";
		body += "Description of your last actions:";
		body += "\n>>>>>>>\n\nEnter here (optional): \n\n<<<<<<<\n\n\n";
		body += "Please do NOT edit below this line "; 
		body += "\n====================\n";
		body += "====================\n\n";

		body += errorContent; 
		body += "\n\n";

		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "[Error report] - FriendCaller Android");
		sendIntent.setType("message/rfc822");
		context.startActivity(Intent.createChooser(sendIntent, "Title:"));

	}

	private void saveAsFile(String ErrorContent) {
		try {
			Random generator = new Random();
			int random = generator.nextInt(99999);
			String FileName = "stack-" + random + ".stacktrace";
			FileOutputStream trace = getContext().openFileOutput(
					FileName,
					Context.MODE_PRIVATE);
			trace.write(ErrorContent.getBytes());
			trace.close();

		}catch(Exception e) {
			e.printStackTrace();
		}

	}



	private String[] getErrorFileList(Context context) {
		String filePath = context.getFilesDir().getAbsolutePath();
		File dir = new File(filePath + "/");
		dir.mkdir();

		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {

				return name.endsWith(".stacktrace");
			}
		};

		return dir.list(filter);
	}

	public boolean isThereAnyErrorFile(Context context) {
		return getErrorFileList(context) != null 
				&& getErrorFileList(context).length > 0; 
	}

	public void deleteErrorFiles(Context context) {
		String filePath = context.getFilesDir().getAbsolutePath();
		String fileList[] = getErrorFileList(context);

		for(String curFileName : fileList) {
			File curFile = new File(filePath + "/" + curFileName);
			curFile.delete();
		}

	}

	public void CheckErrorAndSendMail(Context context)
	{
		try{
			_filePath = context.getFilesDir().getAbsolutePath();

			if(isThereAnyErrorFile(context)) {
				String wholeErrorText = "";

				String fileList[] = getErrorFileList(context);

				int curIndex = 0;
				//loop through all error files (content of max. 6 is collected)
				for(String curString : fileList) {
					if(curIndex++ <= 5){ 
						wholeErrorText += "New Trace collected :\n";
						wholeErrorText += "=====================\n ";

						String filePath = _filePath + "/" + curString;
						BufferedReader input = new BufferedReader(new FileReader(filePath));
						String line;
						while (( line = input.readLine()) != null){
							wholeErrorText += line + "\n";
						}
						input.close();
					}
					//finally delete the current trace file
					File curFile = new File(_filePath  + "/" + curString);
					curFile.delete();
				}

				sendErrorMail(context, wholeErrorText);
			}
		}catch(Exception e) { 
			e.printStackTrace();
		}
	}



}
