/*
 * Shows the main layout and has a click handler that exercises the native RTP library. The handler
 * builds a NativeRtpContext, inits it for the loopback address on port 12346, runs hardTest, and
 * destroys the context in a finally block.
 */
package com.belmevia.lib.android.nativertp.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.belmevia.lib.android.nativertp.R;
import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.android.nativertp.jni.RtpJNI;

public class MainActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View v = View.inflate(this, R.layout.main, null);
		setContentView(v);
	}
	
	public void onTestClicked(View v)
	{
		Log.d("fc_nativertp", "onTestClicked()");
		NativeRtpContext ctx = null;
		try
		{
			ctx = new NativeRtpContext();
			ctx.init("127.0.0.1", 12346, 2, 0);
			// Calling RtpJNI directly skips the context's state check, so this runs even if init
			// failed; init's return value is not checked either.
			RtpJNI.instance().hardTest();
			Log.d("fc_nativertp", "onTestClicked() - done.");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if(ctx != null)
			{
				try
				{
					Log.d("fc_nativertp", "onTestClicked() - destroying context...");
					ctx.destroy();
					Log.d("fc_nativertp", "onTestClicked() - destroying context... - done.");
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}

			}
		}
	}
	
}
