/*
 * A RelativeLayout for an ongoing video call that holds the remote-video GL surface, the camera
 * preview surface, statistics labels, control buttons and a container of per-region overlays. When
 * inflation ends, onFinishInflate calls initChildren, which looks up every child, sets the initial
 * button icons and attaches the click listeners. As the IVideoMaster it registers itself with the
 * IVideoSlave given to setVideoSlave, then reacts to the slave's callbacks: it starts video on a
 * worker thread, updates the quality icon, rebuilds region overlays and releases camera and
 * manager on stop. It also observes CallStatistics to refresh the info labels. UI changes from
 * callbacks and statistics are posted through one Handler, and the start thread and the statistics
 * sync share this instance's monitor.
 */
package com.belmevia.app.android.friendcaller.views.videocall;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevex.sip.audio.Capture;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.videocall.VideoCallManager;
import com.belmevia.app.android.friendcaller.views.videocall.gl.ScaleMethod;
import com.belmevia.lib.android.friendcaller.common.Rotation;
import com.belmevia.lib.android.friendcaller.common.VideoCallRegion;
import com.belmevia.lib.android.friendcaller.debug.CompileTimeCondition;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.call.CallStatistics;
import com.belmevia.lib.android.friendcaller.util.cam.GlobalCam;
import com.belmevia.lib.android.friendcaller.util.extra.AudioExtra;
import com.belmevia.lib.android.friendcaller.video.IVideoMaster;
import com.belmevia.lib.android.friendcaller.video.IVideoSlave;
import com.belmevia.lib.android.jni.AudioJNI;
import com.belmevia.lib.androidlog.Ln;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ViewVideoCall extends RelativeLayout implements Observer, IVideoMaster {
	/**
	 * Formats statistics with at least one integer digit and exactly two decimals, so 1.5 becomes
	 * "1.50" and 0 becomes "0.00".
	 */
	private final NumberFormat _formatter = new DecimalFormat("#0.00");	
	/**
	 * The Handler is created in a field initializer, so it binds to the looper of the thread that
	 * constructs the view, and every posted Runnable runs there.
	 */
	private final Handler _handler = new Handler();

	/**
	 * Starts at 3, the same as the fallback image. Because onConnectionQuality acts only on a
	 * change, a first report of 3 does not redraw the icon.
	 */
	private int _connectionQuality = 3;
	
	private CamPreviewSurface _previewSurface = null;
	private GlSurface _videoSurface = null;
	private IVideoSlave _videoSlave = null;
	private TextView _labelSlowConnection;
	private TextView _infoLabelConnection;
	private TextView _infoLabelFps;
	private TextView _infoLabelDataRate;
	private TextView _infoLabelResolution;
	private ImageView _imgConnectionQuality;

	private Button _buttonHangup = null;
	
	private TextView _infoLabelLostPackets;
	private View _viewInfo = null;
	private View _viewControls = null;
	private RelativeLayout _viewSlotContext = null;
	private TextView _infoLabelEncodingTime;
	
	private ImageButton _controlsButtonFillScreen;
	private ImageButton _controlsButtonRotatePreview;
	private ImageButton _controlsButtonSpeaker;
	private ImageButton _controlsButtonMic;
	private ImageButton _controlsButtonToggleCam;
	
	/**
	 * Holds the region list from the last rebuild. isNewVideoSlot compares incoming regions
	 * against it before it is replaced.
	 */
	private ArrayList<VideoCallRegion> _currentVideoSlots;

	public ViewVideoCall(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
		_datarateRatio = 1.0f;		
		_resIdx = 0;
		_resolutionIdx = 0;
	
	}
	
	/**
	 * Requires that inflation has already set _videoSurface.
	 */
	public void onActivityDestroyed() {
		_videoSurface.onActivityDestroyed();
	}

	public void onRotation(final Rotation rotation) {
		_videoSurface.onRotation(rotation);
		_previewSurface.onRotation(rotation);
	}


	/**
	 * Runs from onFinishInflate, so every looked-up id must exist in the inflated layout. Every
	 * cast must match the declared widget type, or a ClassCastException is thrown.
	 */
	private void initChildren() {
		_previewSurface = (CamPreviewSurface) findViewById(R.id.surface_preview);
		_videoSurface = (GlSurface) findViewById(R.id.surface_video);
		
		_viewInfo = findViewById(R.id.view_videocall_info_content);
		_viewControls = findViewById(R.id.view_videocall_controls_content);
		_viewSlotContext = (RelativeLayout) findViewById(R.id.view_videocall_slot_context_container);
		
		_labelSlowConnection = (TextView) findViewById(R.id.view_videocall_label_slow_connection);
		
		_infoLabelConnection = (TextView) findViewById(R.id.view_videocall_info_label_connection);		
		_infoLabelFps = (TextView) findViewById(R.id.view_videocall_info_label_fps);
		_infoLabelLostPackets = (TextView) findViewById(R.id.view_videocall_info_label_lostpackets);
		_infoLabelDataRate = (TextView) findViewById(R.id.view_videocall_info_label_datarate);
		_infoLabelResolution = (TextView) findViewById(R.id.view_videocall_info_label_resolution);
		_infoLabelEncodingTime = (TextView) findViewById(R.id.view_videocall_info_label_encoding_time);
		
		_controlsButtonFillScreen = (ImageButton) findViewById(R.id.view_videocall_btn_fillscreen);
		_controlsButtonRotatePreview = (ImageButton) findViewById(R.id.view_videocall_btn_rotate);
		_controlsButtonSpeaker = (ImageButton) findViewById(R.id.view_videocall_btn_speaker);
		_controlsButtonMic = (ImageButton) findViewById(R.id.view_videocall_btn_mic);
		_controlsButtonToggleCam = (ImageButton) findViewById(R.id.view_videocall_btn_toggle_cam);
		_imgConnectionQuality = (ImageView) findViewById(R.id.view_videocall_img_connection_quality);
		_buttonHangup = (Button) findViewById(R.id.view_videocall_btn_hangup);

		// Taps on the video surface and on these buttons play no click sound.
		_videoSurface.setSoundEffectsEnabled(false);
		_buttonHangup.setSoundEffectsEnabled(false);
		_controlsButtonRotatePreview.setSoundEffectsEnabled(false);
		_controlsButtonSpeaker.setSoundEffectsEnabled(false);
		_controlsButtonMic.setSoundEffectsEnabled(false);
		_controlsButtonToggleCam.setSoundEffectsEnabled(false);

		// In non-debug builds the encoding-time row is hidden. The null check lets a layout leave
		// the row out.
		if(!CompileTimeCondition.DEBUG) {
			final TableRow row = (TableRow) findViewById(R.id.view_videocall_info_label_encoding_time_row);
			if(row != null) {
				row.setVisibility(View.GONE);
			}
		}
		
		// The preview learns its master before any slave is attached.
		_previewSurface.setVideoMaster(this);
		
		// These calls read global state (the renderer's scale method, the speakerphone and the
		// capture silence flag), so the icons match the state even if it changed before this view
		// existed.
		updateFillScreenButtonState();
		updateSpeakerButtonState();
		updateMicrophoneButtonState();
		
		initActionListeners();
	}

	private void initActionListeners() {
		_videoSurface.setOnClickListener(new OnVideoSurfaceClickedListener());
		_buttonHangup.setOnClickListener(new OnHangupClickListener());
		_controlsButtonFillScreen.setOnClickListener(new OnFillScreenClickedListener());		
		_controlsButtonRotatePreview.setOnClickListener(new OnRotateClickedListener());
		_controlsButtonSpeaker.setOnClickListener(new OnSpeakerClickedListener());
		_controlsButtonMic.setOnClickListener(new OnMicrophoneClickedListneer());
		_controlsButtonToggleCam.setOnClickListener(new OnToggleCamClickedListneer());
	}

	@Override
	protected void onFinishInflate() {
		// The children are wired before the superclass finishes inflation.
		initChildren();
		super.onFinishInflate();
	}

	/**
	 * The slave is stored even when it is null. In that case registration and the animation choice
	 * are skipped, but null is still passed to the preview.
	 */
	public void setVideoSlave(final IVideoSlave videoSlave) {
		_videoSlave = videoSlave;
		
		if(videoSlave != null) {
			_videoSlave.setVideoMaster(this);
			
			Ln.d("fc_video", "###################################### setVideoSlave() - %d", _videoSlave.getReceivedFrameCount());
			// Start animations play only for a fresh one-to-one call. A slave that has already
			// received 120 frames, or any group call, gives false.
			boolean enable = !(_videoSlave.getReceivedFrameCount() != 0 || _videoSlave.isGroupCall()); 
			_videoSurface.enableStartAnimations(enable);
		}
		
		// The preview may still be null if this is called before inflation finishes.
		if(_previewSurface != null)
			_previewSurface.setVideoSlave(videoSlave);

	}
	
	public GLSurfaceView getGlSurface() {
		return _videoSurface;
	}

	/**
	 * Stops rendering, drops the slave reference, then releases the call manager and the global
	 * camera. The camera is released and then reset so that the next call starts from a fresh
	 * state.
	 */
	@Override
	public void onVideoStopped() {
		Ln.d("fc_video", "ViewVideoCall.onVideoStopped()");
		if(_videoSurface != null)
			_videoSurface.onVideoStopped();
		
		_videoSlave = null;
		
		VideoCallManager.instance().release();
		GlobalCam.instance().release(true);
		GlobalCam.instance().reset();
	}
	

	public void onPause() {
		if(_videoSurface != null) {
			_videoSurface.onPause();
		}
	}

	public void onResume() {
		if(_videoSurface != null) {
			_videoSurface.onResume();
		}
	}
	/**
	 * Only the camera preview is stopped here. The remote surface and the slave are left alone.
	 */
	public void stopVideo() {
		Ln.d("fc_video", "stopVideo()");
		_previewSurface.stop();
	}

	/**
	 * The thread takes the slave held at this moment, so a later setVideoSlave does not change
	 * which slave it starts.
	 */
	public void startVideo() {
		new StartVideoThread(_videoSlave).start();
	}

	
	/**
	 * The hangup and its analytics event run on a background thread, and the activity finishes at
	 * once without waiting. The context must be an Activity, or the cast fails.
	 */
	private void onHangupClicked() {
		new Thread() {
			@Override
			public void run() {
				FriendCallerServiceMediator.instance().hangup();
				Flurry.onEvent(FlurryEventType.VideoCallHangupClicked);
				
			}
		}.start();
		
		((Activity)getContext()).finish();		
	}

	private void onVideoSurfaceClicked() {
		Ln.d("fc_video", "VideoSurface clicked!");
		
		toggleOverlays();
		Flurry.onEvent(FlurryEventType.VideoCallShowControlsClicked);
	}

	private void toggleOverlays() {
		if(_viewControls != null) {
			int oldControlsVisibility = _viewControls.getVisibility();
			// Only GONE counts as hidden. VISIBLE or INVISIBLE controls both become GONE.
			int visibility = oldControlsVisibility == View.GONE ? View.VISIBLE : View.GONE;
			
			_viewControls.setVisibility(visibility);
			// The slot context is shown exactly when the controls are hidden
			_viewSlotContext.setVisibility(oldControlsVisibility);
			// The info panel always follows the controls.
			_viewInfo.setVisibility(visibility);		
		}

	}

	private void onFillScreenClicked() {
		if(_videoSurface != null) {
			// The icon is refreshed after the toggle so that it reflects the renderer's new scale
			// method.
			_videoSurface.getRenderer().toggleFillScreen();
			updateFillScreenButtonState();

			Flurry.onEvent(FlurryEventType.VideoCallZoomClicked);
		}		
	}

	private void onRotateClicked() {
		// The camera rotates even without a slave. The slave receives the new camera-to-device
		// rotation only when one is attached, and the event is logged only then.
		GlobalCam.instance().rotateClockwise((Activity)getContext());

		
		if(_videoSlave != null) {
			Flurry.onEvent(FlurryEventType.VideoCallRotateCamClicked);
			
			_videoSlave.setRotation(GlobalCam.instance().getCamToDeviceRotation());
		}
		
	}

	/**
	 * The flag chooses whether a toast is shown. The listener in this class always passes true.
	 */
	private void onSpeakerClicked(final boolean bIsUserInput) {
		final boolean isOn = AudioExtra.toggleSpeakerPhone(getContext());
		updateSpeakerButtonState();
		
		if(bIsUserInput)
			showToast(isOn ? R.string.call_speaker_on : R.string.call_speaker_off);
	}

	/**
	 * Flips the global capture silence. The toast names the new state: a mic that was not silent
	 * is now silent, so the "mic off" text is shown.
	 */
	private void onMicrophoneClicked() {
		final boolean silence = Capture.isGlobalSilence();
		Capture.setGlobalSilence(!silence);
		
		updateMicrophoneButtonState();
		showToast(!silence ? R.string.call_mic_off : R.string.call_mic_on);
	}

	private void onToggleCamClicked() {
		_previewSurface.toggleCam();
		showToast(R.string.call_toggle_cam);	
		
		Flurry.onEvent(FlurryEventType.VideoCallToggleCamClicked);
		
	}

	private void showToast(final int resIdText) {
		final Toast toast = Toast.makeText(getContext(), resIdText, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}


	@Override
	public void onStartVideo() {
		startVideo();
	}

	/**
	 * Synchronized on this view, the same monitor StartVideoThread takes. The strings are built on
	 * the calling thread and only the label writes are posted. Data rates are divided by 1024, so
	 * 2048 becomes "2.00kB". A null statistics instance leaves the labels untouched.
	 */
	synchronized private void syncCallStatistics() {
		final CallStatistics stat = CallStatistics.instance();
		if(stat == null)
			return;
		
		final float dataRateIn = stat.getDataRateIn() / 1024f;
		final float dataRateOut = stat.getDataRateOut() / 1024f;

		final String connection = stat.getConnectionType().toString();
		
		final String fps = _formatter.format(stat.getFpsIn()) + " / " + _formatter.format(stat.getFpsOut());
		final String dataRate = _formatter.format(dataRateIn) + "kB / " + _formatter.format(dataRateOut) + "kB";
		final String lostPackts = _formatter.format(stat.getLostPackets());
		final String resolution = stat.getResolutionIn().width + "x" + stat.getResolutionIn().height + " / " +
								stat.getResolutionOut().width + "x" + stat.getResolutionOut().height;
		
		final String encodingTime = stat.getEncodingTime() + " ms/frame";
		
		_handler.post(new Runnable() {
			@Override
			public void run() {			
				// While the info panel is hidden the values are dropped, and the next statistics
				// update fills the labels again.
				if(_viewInfo.getVisibility() != View.GONE) {
					_infoLabelConnection.setText(connection);
					_infoLabelDataRate.setText(dataRate);
					_infoLabelFps.setText(fps);
					_infoLabelLostPackets.setText(lostPackts);
					_infoLabelResolution.setText(resolution);
					_infoLabelEncodingTime.setText(encodingTime);
				}
			}
		});
	}	
	
	/**
	 * Runs on the handler thread. Qualities 0 to 3 map to their own images, and any other value,
	 * including negatives, falls back to the quality-3 image.
	 */
	private void updateConnectionQuality() {
		Ln.d("fc_vstat", "onConnectionQuality() - %d", _connectionQuality);

		int image = 0;
		switch(_connectionQuality) {
			case 0:
				image = R.drawable.img_connection_quality0;
				break;
			case 1:
				image = R.drawable.img_connection_quality1;
				break;
			case 2:
				image = R.drawable.img_connection_quality2;
				break;
			case 3:
				image = R.drawable.img_connection_quality3;
				break;
			default: 
				image = R.drawable.img_connection_quality3;
				break;
		}
		
		_imgConnectionQuality.setImageResource(image);				
	}

	private void updateFillScreenButtonState() {
		if(_videoSurface != null && _videoSurface.getRenderer() != null) {
			final ScaleMethod method = _videoSurface.getRenderer().getScaleMethod();
			// The icon shows the action a tap would take: the shrink icon while FillScreen is
			// active, otherwise the fill icon.
			final int resImg = (method == ScaleMethod.FillScreen) ?
								R.drawable.std_btn_icon_screen_shrink_src : R.drawable.std_btn_icon_screen_fill_src;
			
			_controlsButtonFillScreen.setImageResource(resImg);
		}
		
	}

	private void updateMicrophoneButtonState() {
		final boolean isOn = !Capture.isGlobalSilence();
		int res = isOn ? R.drawable.view_videopane_cb_mic_on_src : R.drawable.view_videopane_cb_mic_off_src; 
		_controlsButtonMic.setImageResource(res);
	}
	
	
	/**
	 * Without the native audio library the speaker button is hidden and its icon is never set.
	 */
	public void updateSpeakerButtonState() {
		
		if(!AudioJNI.isLoaded()) {
			_controlsButtonSpeaker.setVisibility(View.GONE);
			return;
		}
		
		final boolean isOn = AudioExtra.isSpeakerPhoneOn(getContext());
		int res = isOn ? R.drawable.view_videopane_cb_speaker_on_src : R.drawable.view_videopane_cb_speaker_off_src; 
		
		_controlsButtonSpeaker.setImageResource(res);
	}	
	
	public IVideoSlave getVideoSlave() {
		return _videoSlave;
	}
	
	

	private class OnToggleCamClickedListneer implements OnClickListener {
		@Override
		public void onClick(final View v) {
			onToggleCamClicked();
		}
	}

	private class OnRotateClickedListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			onRotateClicked();
		}
		
	}
	
	private class OnVideoSurfaceClickedListener implements OnClickListener {
		@Override
		public void onClick(final View v) {
			onVideoSurfaceClicked();
		}
	}

	private class OnHangupClickListener implements OnClickListener {
		@Override
		public void onClick(final View v) {
			onHangupClicked();
		}
	}
	private class OnFillScreenClickedListener implements OnClickListener {
		@Override
		public void onClick(final View v) {
			onFillScreenClicked();
		}
	}

	private class OnSpeakerClickedListener implements OnClickListener {
		@Override
		public void onClick(final View v) {
			onSpeakerClicked(true);
		}
	}

	private class OnMicrophoneClickedListneer implements OnClickListener {
		@Override
		public void onClick(final View v) {
			onMicrophoneClicked();
		}
	}

	/**
	 * Its own _videoSlave field shadows the outer one, so run works on the slave captured at
	 * construction.
	 */
	private class StartVideoThread extends Thread {

		private final IVideoSlave _videoSlave;

		public StartVideoThread(final IVideoSlave videoSlave) {
			_videoSlave = videoSlave;
		}

		@Override
		public void run() {
	        try
	        {
	        	// Locks the outer view, which serialises this work with syncCallStatistics.
	        	synchronized (ViewVideoCall.this) {
					if(_videoSurface != null && _previewSurface != null && _videoSlave != null) {
						// Start animations are enabled only while no frame has arrived yet.
						boolean enable = !(_videoSlave.getReceivedFrameCount() != 0); 
						_videoSurface.enableStartAnimations(enable);
						
						// The remote surface receives its frame provider before the preview starts
						// sending.
						_videoSurface.setFrameProvider(_videoSlave.getFrameProvider());
						_previewSurface.startPreview(true, _videoSlave);
					}					
	        	}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Only notifications from the CallStatistics singleton trigger a refresh, and other
	 * observables are ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if(observable == CallStatistics.instance())
			syncCallStatistics();
	}
	
	@Override
	public void onConnectionQuality(int quality) {
		// The new quality is compared and stored on the calling thread, and only the icon redraw
		// is posted.
		if(quality != _connectionQuality) {
			_connectionQuality = quality;
			_handler.post(new Runnable() {
				@Override
				public void run() {
					updateConnectionQuality();
				}
			});
		}
	}

	@Override
	public void onVideoStreamAdded(final long ssrc) {
		Ln.d("fc_video", "onVideoStreamAdded() - %d", ssrc);
	}


	@Override
	public void onUpdateVideoSlots(final ArrayList<VideoCallRegion> data) {
		Ln.d("fc_video", "onUpdateVideoCallRegions() - %d", data.size());
		
        // Builds a log of each region as "[left, top, right, bottom]", one per line.
        final StringBuilder builder = new StringBuilder();
        for(final VideoCallRegion cur : data) {
        	final String curString = String.format("[%d, %d, %d, %d]", cur.rect.left, cur.rect.top, cur.rect.right, cur.rect.bottom);
        	builder.append(curString).append("\n");
        }
        
        // The overlays are rebuilt on the handler thread from this same list object.
        _handler.post(new Runnable() {
			
			@Override
			public void run() {
				generateVideoContextViews(data);
				
			}
		});
        Ln.d("fc_video", " + + + handleslotSizeChanged: \n%s", builder.toString());
	}	
	
	
	/**
	 * A null list leaves the overlays and the stored slots unchanged. The stored list is replaced
	 * only after the loop, so isNewVideoSlot still compares against the previous regions while the
	 * overlays are built.
	 */
	private void generateVideoContextViews(final ArrayList<VideoCallRegion> regions) {
		if(regions != null) {
			_viewSlotContext.removeAllViews();
			for(final VideoCallRegion curRegion : regions) {
				addVideoContextView(curRegion);
			}
			
			_currentVideoSlots = regions;
		}
	}
	
	private void addVideoContextView(final VideoCallRegion region) {
		final ViewVideoCallSlotContext contextView;
		// Regions that are null or have a null rect get no overlay and are only logged.
		if(region != null && region.rect != null) {
			// Inflated without a parent, so addView attaches it with the container's default
			// params. The following cast to RelativeLayout.LayoutParams relies on addView having
			// run first.
			contextView = (ViewVideoCallSlotContext) LayoutInflater.from(getContext()).inflate(R.layout.view_videocall_slot_context, null);
			_viewSlotContext.addView(contextView);
			
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contextView.getLayoutParams();
			// The overlay is sized and placed from the region rect: a rect of (10, 20, 110, 220)
			// gives a 100x200 view at left margin 10 and top margin 20.
			params.width = region.rect.width();
			params.height = region.rect.height();
			params.leftMargin = region.rect.left;
			params.topMargin = region.rect.top;
			contextView.setLayoutParams(params);
			contextView.requestLayout();
			// The name flashes only for regions whose ssrc was not on screen before.
			final boolean showInfo = isNewVideoSlot(region);
			contextView.setData(region, showInfo);
		}
		else {
			Ln.w("fc_video", "addVideoContextView() - invalid data: %s / %s", region);
		}
	}

	// A region counts as new if no current slot has the same ssrc
	private boolean isNewVideoSlot(final VideoCallRegion region) {
		// A null region or null info counts as not new. A null current list makes any region with
		// info new, as on the first rebuild.
		boolean bResult = true;
		if(region != null && region.info != null) {
			if(_currentVideoSlots != null) {
				for(final VideoCallRegion cur : _currentVideoSlots) {
					if(cur != null && cur.info != null && cur.info.ssrc == region.info.ssrc) {
						bResult = false;
						break;
					}
				}
			}
		}
		else bResult = false;
		return bResult;
	}

	@Override
	public void onVideoPreStop() {
		// Only the renderer is stopped here. The full teardown happens in onVideoStopped.
		if(_videoSurface != null && _videoSurface.getRenderer() != null) 
			_videoSurface.getRenderer().stop();
	}
	
	final private float _datarateRatio;
	final private int _resIdx, _resolutionIdx;
	
	
}
