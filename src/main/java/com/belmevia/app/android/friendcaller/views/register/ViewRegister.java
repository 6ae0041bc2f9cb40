/*
 * Hosts the registration form inside the BaseView header-and-content frame. The left header button
 * goes back to StartupActivity. The right button runs the registration call inside a
 * LongBlockingTask. A response code of 0 opens LoginActivity with extras for automatic login using
 * the e-mail, password and picture just entered; any other code shows an error toast.
 */
package com.belmevia.app.android.friendcaller.views.register;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.LoginActivity;
import com.belmevia.app.android.friendcaller.activities.RegisterActivity;
import com.belmevia.app.android.friendcaller.activities.StartupActivity;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.common.RegistrationData;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.thirdparty.sponsorpay.SponsorPay;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.android.friendcaller.util.task.RunnableWithResult;
import com.belmevia.lib.androidlog.Ln;

public class ViewRegister extends BaseView {
	
	/**
	 * The inflated form, set by createContent and read when the right button's task runs.
	 */
	private ViewContentRegister _content;
	/**
	 * Written by the task's worker and read by the negative runnable to pick the error message; it
	 * stays -1 until a registration attempt returns.
	 */
	private int _responseCode = -1;
	
	public ViewRegister(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected BaseContent createContent(Context context) {
		// Inflated without a parent; the cast requires the layout's root to be a
		// ViewContentRegister.
		_content = (ViewContentRegister)View.inflate(context, R.layout.view_content_register, null);
		return _content;
	}
	
	@Override
	protected void onButtonLeftClick(View v) {
		ActivityExtra.startActivity(getContext(), StartupActivity.class);
		doFinish();
	}
	
	@Override
	protected void onButtonRightClick(View v) {
		LongBlockingTask task = new LongBlockingTask(getContext(), 
				new RunnableWithResult() {
			
					@Override
					public boolean run() {
						RegistrationData data = _content.getRegistrationData();
						// Only code 0 counts as success; every other value routes to the negative
						// runnable.
						_responseCode = FriendCallerServiceMediator.instance().registerNewUser(data);
						return _responseCode == 0;
					}
		}, getResources().getString(R.string.RegisterSuccess), null);
		
		// The negative runnable shows its own toast, so the task's failure message is not shown as
		// a toast.
		task.showNegativeFinishMessageAsToast(false);
		task.setPositiveRunnable(new Runnable() {
			
			@Override
			public void run() {
				Flurry.onEvent(FlurryEventType.RegisterSuccess);
				Intent intent = new Intent(ViewRegister.this.getContext(), LoginActivity.class);
				// Each credential extra is added only when it is non-empty, so LoginActivity has
				// to cope with any of them being absent.
				intent.putExtra("extra_data_auto_login", true);
				if(!StringExtra.isNullOrEmpty(_content.getEmail()))
					intent.putExtra("extra_data_auto_email", _content.getEmail());
				if(!StringExtra.isNullOrEmpty(_content.getPassword()))
					intent.putExtra("extra_data_auto_password", _content.getPassword());
				// Casts the context, so this view must be hosted by RegisterActivity.
				String picture = ((RegisterActivity)ViewRegister.this.getContext()).getPicture();
				if(!StringExtra.isNullOrEmpty(picture)){
					intent.putExtra("extra_data_auto_picture", picture);
				}
				SponsorPay.instance().register(ViewRegister.this.getContext().getApplicationContext(), false);
				Ln.d("fc_tmp", "Start register");
				ViewRegister.this.getContext().startActivity(intent);
				// Closes this screen after LoginActivity has been started.
				doFinish();
			}
		});
		
		task.setNegativeRunnable(new Runnable() {
			
			@Override
			public void run() {
				// response code 4: the e-mail address was rejected
				String message = _responseCode == 4
						? getContext().getString(R.string.ValidationWrongEmail)
						: getContext().getString(R.string.RegisterError);
				Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
				Flurry.onEvent(FlurryEventType.RegisterFailed);
			}
		});
		// Both runnables are attached above, before the task starts.
		task.run();
	}
	
}
