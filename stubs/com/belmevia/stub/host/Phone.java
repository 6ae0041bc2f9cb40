package com.belmevia.stub.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.services.friendcallerservice.FriendCallerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone's part that Robolectric leaves out, for the host driver and the tests:
 * it creates the services and activities that the app starts, binds the app's FriendCallerService
 * (Robolectric's bindService hands out no binder unless told), hands an activity's result to the
 * activity that asked for it, runs the main looper, and draws the screen reached. What the app asks
 * of the phone's other apps (a gallery, the camera) waits until answer() gives their result.
 */
public class Phone {

	/** An activity's request for a result. */
	private static class Request {
		final Activity caller;
		final Intent intent;
		final int requestCode;

		Request(Activity caller, Intent intent, int requestCode) {
			this.caller = caller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	private final Application _app;
	private final ServiceController<FriendCallerService> _service;
	private final List<ActivityController<? extends Activity>> _activities = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Intent> _otherApps = new ArrayList<Intent>();
	private int _startId = 0;
	/** The phone made last, which runs the services that the app starts (PhoneShadowContextImpl). */
	static Phone current;
	/** The request that started each activity for a result. */
	private final Map<Activity, Request> _results = new HashMap<Activity, Request>();
	/** Requests for a result that no activity of the app takes, oldest first. */
	private final List<Request> _outside = new ArrayList<Request>();

	/**
	 * The service is bound with BIND_AUTO_CREATE, so it exists once the app binds; Robolectric
	 * hands its binder to every bindService of the app. The phone's address book is there, empty
	 * unless the user's contacts were written to it before. It has a back and a front camera, and a
	 * microphone. The phone lists the service as running (ActivityManager.getRunningServices),
	 * which Robolectric leaves empty. Unbinding calls no onServiceDisconnected, as on Android
	 * (Robolectric calls it unless told).
	 */
	public Phone() {
		_app = RuntimeEnvironment.getApplication();
		AddressBook.install();
		for (int facing : new int[] { Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT }) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			ShadowCamera.addCameraInfo(facing, info);
		}
		ShadowAudioRecord.setSourceProvider(record -> new Microphone(record));
		_service = Robolectric.buildService(FriendCallerService.class).create();
		shadowOf(_app).setComponentNameAndServiceForBindService(
				new ComponentName(_app, FriendCallerService.class), _service.get().onBind(new Intent(_app, FriendCallerService.class)));
		shadowOf(_app).setUnbindServiceCallsOnServiceDisconnected(false);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(_app, FriendCallerService.class);
		running.process = _app.getPackageName();
		running.started = true;
		shadowOf((ActivityManager) _app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		current = this;
	}

	public FriendCallerService getService() {
		return _service.get();
	}

	/** The intents that the app sent to other apps (mail, browser, ...), oldest first. */
	public List<Intent> getOtherAppsIntents() {
		return _otherApps;
	}

	/** Starts an activity as the launcher does. */
	public void launch(Class<? extends Activity> cls) {
		Intent intent = new Intent(_app, cls);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		_app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Starts an activity as another app does, with an implicit intent: the phone hands it to the
	 * app's activity whose intent filter takes it.
	 */
	public void startFromOtherApp(Intent intent) {
		ResolveInfo info = _app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		_app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** The activity on top, or null. */
	public Activity getTopActivity() {
		return _activities.isEmpty() ? null : _activities.get(_activities.size() - 1).get();
	}

	/**
	 * The dialog shown last, while it shows. A dialog of a destroyed activity has no window on the
	 * phone (its windows go with the activity, and a later show is refused).
	 */
	public Dialog getDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing())
			return null;
		Context owner = dialog.getContext();
		while (owner instanceof ContextWrapper && !(owner instanceof Activity))
			owner = ((ContextWrapper) owner).getBaseContext();
		return owner instanceof Activity && ((Activity) owner).isDestroyed() ? null : dialog;
	}

	/**
	 * Does one round of the phone's work: activities that the app started, finished activities, and
	 * the main looper's messages.
	 */
	@SuppressWarnings("unchecked")
	public void step() {
		ShadowApplication shadowApp = shadowOf(_app);
		Intent intent;
		if (ShadowProcess.wasKilled(Process.myPid())) {
			// The app ended its process: its activities are gone, with no more calls.
			_activities.clear();
			return;
		}
		// the services that the app started ran as it started them (PhoneShadowContextImpl); Robolectric
		// keeps those starts, and each bindService, which starts nothing on the phone
		shadowApp.clearStartedServices();
		while ((intent = shadowApp.getNextStartedActivity()) != null) {
			Request request = requestOf(intent);
			Class<?> cls = classOf(intent);
			if (cls != null && Activity.class.isAssignableFrom(cls)) {
				if (!_activities.isEmpty()) {
					_activities.get(_activities.size() - 1).pause().stop();
				}
				_activities.add(Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup());
				if (request != null)
					_results.put(getTopActivity(), request);
			} else {
				_otherApps.add(intent);
				if (request != null)
					_outside.add(request);
			}
		}
		for (int i = _activities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> cur = _activities.get(i);
			if (cur.get().isFinishing()) {
				boolean wasTop = i == _activities.size() - 1;
				_activities.remove(i);
				if (wasTop) {
					cur.pause();
				}
				cur.stop().destroy();
				Request request = _results.remove(cur.get());
				if (wasTop && !_activities.isEmpty()) {
					ActivityController<? extends Activity> top = _activities.get(_activities.size() - 1).restart();
					deliver(request, shadowOf(cur.get()).getResultCode(), shadowOf(cur.get()).getResultIntent());
					top.resume();
				} else {
					deliver(request, shadowOf(cur.get()).getResultCode(), shadowOf(cur.get()).getResultIntent());
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the service that the app started with that intent (PhoneShadowContextImpl). */
	@SuppressWarnings("unchecked")
	void startService(Intent intent) {
		Class<?> cls = classOf(intent);
		if (cls == FriendCallerService.class) {
			_service.withIntent(intent).startCommand(0, ++_startId);
		} else if (cls != null && Service.class.isAssignableFrom(cls)) {
			Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, ++_startId);
		}
	}

	/** The user goes to the phone's home screen: the app's top activity pauses and stops. */
	public void pressHome() {
		_activities.get(_activities.size() - 1).pause().stop();
		step();
	}

	/** The user comes back to the app from the home screen: its top activity starts again. */
	public void returnToApp() {
		_activities.get(_activities.size() - 1).restart().resume();
		step();
	}

	/**
	 * Answers the oldest request that the app made of another of the phone's apps (such as a
	 * gallery's pick), as that app does when it ends, once the request has come (within 10 s);
	 * returns the request's intent, or null if none came.
	 */
	public Intent answer(int resultCode, Intent data) throws InterruptedException {
		if (!runUntil(() -> !_outside.isEmpty(), 10000))
			return null;
		Request request = _outside.remove(0);
		deliver(request, resultCode, data);
		step();
		return request.intent;
	}

	/**
	 * The request with which the top activity, or the tab shown in it, started the intent, or null
	 * if it asked for no result. Robolectric keeps each start also in a list with its request code,
	 * in the same order.
	 */
	private Request requestOf(Intent intent) {
		Activity top = getTopActivity();
		if (top == null)
			return null;
		ShadowActivity.IntentForResult cur;
		while ((cur = shadowOf(top).getNextStartedActivityForResult()) != null && cur.intent != intent) {
			// a start that was taken before this activity was there
		}
		Activity caller = top instanceof ActivityGroup && ((ActivityGroup) top).getCurrentActivity() != null
				? ((ActivityGroup) top).getCurrentActivity() : top;
		return cur != null && cur.requestCode >= 0 ? new Request(caller, intent, cur.requestCode) : null;
	}

	private static void deliver(Request request, int resultCode, Intent data) {
		if (request != null && !request.caller.isDestroyed())
			shadowOf(request.caller).callOnActivityResult(request.requestCode, resultCode, data);
	}

	/**
	 * Runs the phone until the condition holds or the time is up; returns the condition. The
	 * phone's clock runs meanwhile, so what the app posted for later comes due (Robolectric's
	 * clock stands still unless told); an ended process has nothing due.
	 */
	public boolean runUntil(java.util.function.BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		long last = System.currentTimeMillis();
		while (true) {
			step();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(50);
			long now = System.currentTimeMillis();
			if (!ShadowProcess.wasKilled(Process.myPid()))
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		}
	}

	/** Draws the top activity and the dialog over it into a PNG file. */
	public void saveScreen(File file) throws Exception {
		Activity top = getTopActivity();
		if (top == null)
			return;
		View decor = top.getWindow().getDecorView();
		int width = Math.max(1, decor.getWidth());
		int height = Math.max(1, decor.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog dialog = getDialog();
		if (dialog != null) {
			View dialogDecor = dialog.getWindow().getDecorView();
			canvas.drawColor(Color.argb(128, 0, 0, 0));
			canvas.save();
			canvas.translate((width - dialogDecor.getWidth()) / 2f, (height - dialogDecor.getHeight()) / 2f);
			dialogDecor.draw(canvas);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The texts shown on the screen: the top activity's, then the dialog's. */
	public List<String> getTexts() {
		List<String> ret = new ArrayList<String>();
		Activity top = getTopActivity();
		if (top != null)
			collectTexts(top.getWindow().getDecorView(), ret);
		Dialog dialog = getDialog();
		if (dialog != null)
			collectTexts(dialog.getWindow().getDecorView(), ret);
		return ret;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0)
				texts.add(text.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collectTexts(group.getChildAt(i), texts);
		}
	}

	/**
	 * The phone's microphone: silence, handed out as fast as it is recorded. Robolectric's
	 * AudioRecord hands out its samples at once, and a recording loop would spin.
	 */
	private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
		private final long _bytesPerSecond;

		Microphone(AudioRecord record) {
			_bytesPerSecond = 2L * record.getSampleRate() * record.getChannelCount();
		}

		@Override
		public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
			try {
				Thread.sleep(sizeInBytes * 1000L / _bytesPerSecond);
			} catch (InterruptedException e) {
				return 0;
			}
			return sizeInBytes;
		}

		@Override
		public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
			return readInByteArray(null, 0, 2 * sizeInShorts, isBlocking) / 2;
		}
	}

	private Class<?> classOf(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null)
			return null;
		try {
			return Class.forName(component.getClassName(), false, Phone.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
