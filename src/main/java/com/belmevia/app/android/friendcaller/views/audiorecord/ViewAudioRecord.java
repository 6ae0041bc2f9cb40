/*
 * Records a voice message from the microphone into a file, plays it back and returns the file path
 * to the hosting activity. Record toggles startRecording and stopRecording, play toggles a
 * MediaPlayer, and submit sets the activity result. The flags _isRecording, _isRecordFinished and
 * _isPlayFinished, along with whether _recorder and _player are non-null, decide each button's
 * visibility and icon in updateLayout, which is called after the state changes. Two Timers tick on
 * background threads and post label and amplitude updates through _handler. setOutputFile supplies
 * the base path, and release frees the recorder, the player and the timers.
 */
package com.belmevia.app.android.friendcaller.views.audiorecord;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.backward.audio.__MediaRecorder;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.ToastExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Timespan;
import com.belmevia.lib.androidlog.Ln;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ViewAudioRecord extends LinearLayout {
	private ImageButton _buttonRecord=null;
	private ImageButton _buttonPlay=null;
	private Button 		_buttonSubmit = null;
	private TextView	_labelTime = null;
	private TextView 	_labelRecording = null;
	private ProgressBar _progressAmplitude = null;
	private ImageView _imageMic = null;
	
	/**
	 * Static, so every instance shares one path; setOutputFile, setSavedState and the extension
	 * step in the recorder setup change it for all of them.
	 */
	private static String  _filename = null;
	private MediaRecorder _recorder = null;	
	private MediaPlayer _player = null;

    /**
     * Timer tasks run off the UI thread, so each tick only posts a Runnable to _handler, which
     * does the view work.
     */
    private Timer _recordTimer;
    private Timer _playTimer;
	
	private boolean _isRecording = false;
	private boolean _isRecordFinished = false;
	private boolean _isPlayFinished = false;
	/**
	 * Shared by both timers; starting either one resets it.
	 */
	private long _timerStartTime = 0;

	/**
	 * Milliseconds measured by the record timer; shown in the submit label and kept in SavedState.
	 */
	private long _recordedDuration = 0;
	
	private final Handler _handler = new Handler();
	
	public ViewAudioRecord(Context context) {
		super(context);
	}
    
	public ViewAudioRecord(Context context, AttributeSet attrs) {
		super(context, attrs);
    }

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initChildren();		
	}

	@SuppressWarnings("deprecation")
	private void initChildren() {
		_buttonRecord = (ImageButton) findViewById(R.id.view_audio_record_btn_record);
		_buttonPlay = (ImageButton) findViewById(R.id.view_audio_record_btn_play);
		_buttonSubmit = (Button) findViewById(R.id.view_audio_record_btn_submit);
		_labelTime = (TextView) findViewById(R.id.view_audio_record_label_time);
		_labelRecording = (TextView) findViewById(R.id.view_audio_record_label_recording);
		_progressAmplitude = (ProgressBar) findViewById(R.id.view_audio_record_amplitude);
		_imageMic = (ImageView) findViewById(R.id.view_audio_record_image_mic);
		
		initActionListeners();
		updateLayout();

	}

	private void initActionListeners() {
		_buttonRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRecord();
			}
		});
		_buttonPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onPlay();
			}
		});
		_buttonSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
	}
	
	private void onSubmit() {
		Intent data = new Intent();
		// The file path, with the extension added at recording time, goes back as the Intent's
		// data URI; getContext() must be an Activity.
		data.setData(Uri.parse(_filename));
		((Activity)getContext()).setResult(Activity.RESULT_OK, data);
		((Activity)getContext()).finish();
	}

	public void setOutputFile(String filename) {
		_filename = filename;
	}
	
	private void onRecord() {
		if(!_isRecording)
			startRecording();
		else {
			stopRecording();
		}
		
		// Starting sets the flag only when a recorder survived startRecording; a failed start
		// leaves _recorder null and the flag false. Stopping always clears it, since !true is
		// false.
		_isRecording = !_isRecording && _recorder != null;
		updateLayout();
	}
	
	private void onPlay() {
		if(_player != null && _player.isPlaying()) {
			stopPlaying();
		}
		else
			startPlaying();
	}
	
	
	private void updateLayout() {
		updateButtons();
		// The recording label and amplitude bar keep their space (INVISIBLE) when hidden, so the
		// layout does not shift.
		int vis = _isRecording ? View.VISIBLE : View.INVISIBLE;
		_labelRecording.setVisibility(vis);
		_progressAmplitude.setVisibility(vis);
	}
	
	private void updateButtons() {
		updateRecordButton();
		updateSubmitButton();
		updatePlayButton();
		
	}
	
	private void updateSubmitButton() {
		// The submit button replaces the mic image only once a recording has finished and none is
		// running.
		final boolean visible = !_isRecording && _isRecordFinished;
		final boolean playing = _player != null && _player.isPlaying();
		
		int mic = View.VISIBLE;
		int submit = View.GONE;
		
		if(visible) {
			mic = View.GONE;
			submit = View.VISIBLE;
		}
		
		String label = getContext().getString(R.string.audio_record_submit);
		// The label carries the recorded length from _recordedDuration, formatted by Timespan.
		label += " (" + 
				new Timespan(_recordedDuration).toString()
				+ ")";
		_buttonSubmit.setVisibility(submit);
		_buttonSubmit.setText(label);
		_imageMic.setVisibility(mic);
		
	}

	private void updatePlayButton() {
		// Play is available only after a finished recording; its icon is stop only while a player
		// exists and playback has not completed.
		int vis = _isRecording || !_isRecordFinished ? View.GONE : View.VISIBLE; 
		_buttonPlay.setVisibility(vis);
		int icon = _player == null || _isPlayFinished ? R.drawable.std_icon_play : R.drawable.std_icon_stop;
		_buttonPlay.setImageResource(icon);		
	}

	private void updateRecordButton() {
		// Hidden while playback is running, so a recording cannot start over a playing file.
		if(_player != null && !_isPlayFinished) {
			_buttonRecord.setVisibility(View.GONE);	
		}
		else {
			_buttonRecord.setVisibility(View.VISIBLE);
			Ln.d("fc_tmp", "ViewAudioRecord.updateRecordButton() - %b / %b", _isRecording, _isRecordFinished);
			int icon = _isRecording ? R.drawable.std_icon_stop : 
				(_isRecordFinished ? R.drawable.std_icon_record_again : R.drawable.std_icon_record);
			_buttonRecord.setImageResource(icon);
			
		}
	}

	private void startPlaying() {
		// Any earlier player is released first, so each press replays from the start with a fresh
		// instance.
		if(_player != null)
			_player.release();
        _player = new MediaPlayer();
        try {
        	_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					_isPlayFinished = true;
					stopPlayTimer();
					updateLayout();
					
				}
			});
        	// Reset before starting, so the completion listener can mark the end and switch the
        	// icons back.
        	_isPlayFinished = false;
        	_player.setDataSource(_filename);     	
            _player.prepare();
            _player.start();
            startPlayTimer();
            updateLayout();
        } catch (IOException e) {
        	_player.release();
        	_player = null;
        	ToastExtra.showToast(getContext(), R.string.GeneralError, Toast.LENGTH_SHORT, Gravity.CENTER);
        	Ln.e("fc_audiorecord", "prepare() failed");
        }    	
    }
	
    private void stopPlaying() {
        // Called only from onPlay while _player is playing, so it is non-null here; a null _player
        // gives the play icon again.
        _player.release();
        _player = null;
        stopPlayTimer();
        updateButtons();
    }
    
	private void startRecording() {
		// API level GINGERBREAD_MR1 and up records MPEG-4/AAC at 16000 Hz; older devices record
		// AMR-NB.
		if(DeviceExtra.getApiLevel() >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			initRecorderForHighAndroid();
		}
		else {
			initRecorderForLowAndroid();
		}

        try {
        	_recorder.prepare();
        	_recorder.start();
			_progressAmplitude.setVisibility(View.VISIBLE);
			startRecordTimer();
        } catch (Exception e) {
    		_recorder.release();
    		_recorder = null;
    		e.printStackTrace();
    		ToastExtra.showToast(getContext(), R.string.GeneralError, Toast.LENGTH_SHORT, Gravity.CENTER);
        	Ln.e("fc_audiorecord", "prepare() failed");
        }
	}

	private void startRecordTimer() {
		stopRecordTimer();
		_recordTimer = new Timer();
		_timerStartTime = System.currentTimeMillis();
		// Fires every 200 ms; getMaxAmplitude returns the peak since its previous call, so the bar
		// shows each interval's peak.
		_recordTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				_handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if(_recorder != null) {
								// Updated only while a recorder exists, so after stopping it keeps
								// the last tick's value, rounded down to the 200 ms tick.
								_recordedDuration = System.currentTimeMillis()  - _timerStartTime;
								Timespan timespan = new Timespan(_recordedDuration);
								_labelTime.setText(timespan.toString(false, false));
								int amp = _recorder.getMaxAmplitude();
								_progressAmplitude.setProgress(amp);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}, 0L, 200L); //update interval..
	}
	

	private void startPlayTimer() {
		stopPlayTimer();
		_playTimer = new Timer();
		_timerStartTime = System.currentTimeMillis();
		// Shows wall-clock time since playback started, ticking every second, and does not read
		// the player's position.
		_playTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				_handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							long curTime = System.currentTimeMillis()  - _timerStartTime;
							Timespan timespan = new Timespan(curTime);
							_labelTime.setText(timespan.toString(false, false));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}, 0, 1000); //update interval..
	}		
	
	private void stopRecordTimer() {
		if(_recordTimer != null)
			_recordTimer.cancel();
		
		// Cleared even when already null, so later starts and stops can run in any order.
		_recordTimer = null;
	}

	private void stopPlayTimer() {
		if(_playTimer != null)
			_playTimer.cancel();
		
		_playTimer = null;
	}
	
	@SuppressWarnings("deprecation")
	private void initRecorderForLowAndroid() {
		// Adds the extension unless it is already there, e.g. "/dir/msg" becomes "/dir/msg.amr",
		// and a later recording reuses that path unchanged.
		if(_filename == null || !_filename.endsWith(".amr"))
			_filename = _filename + ".amr";
		_recorder = new MediaRecorder();
        _recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        _recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        _recorder.setOutputFile(_filename);
        _recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	}
	
	@SuppressWarnings("deprecation")
	private void initRecorderForHighAndroid() {
		if(_filename == null || !_filename.endsWith(".mp4"))
			_filename = _filename + ".mp4";		
		_recorder = new MediaRecorder();
        _recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        _recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        _recorder.setOutputFile(_filename);
        _recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
    	// Sets a 16000 Hz sampling rate through the __MediaRecorder helper.
    	__MediaRecorder.setAudioSamplingRate(_recorder, 16000);
		
	}
	
	private void stopRecording() {
		if(_recorder != null) {
			try {
				// stop can throw, for example when recording ended before any data was captured;
				// in that case no finished recording is recorded.
				_recorder.stop();
				_isRecordFinished = true;
			} catch (Exception e) {
				_isRecordFinished = false;
				e.printStackTrace();
			} finally {
				// Always runs, so the recorder is released, the timer cancelled and the amplitude
				// bar reset whether or not stop succeeded.
				_recorder.release();
				_recorder = null;
				stopRecordTimer();
				_progressAmplitude.setProgress(0);
				_progressAmplitude.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void release() {
		if(_recorder != null) {
			_recorder.release();
			_recorder = null;
		}
        if (_player != null) {
            _player.release();
            _player = null;
        }
        
        stopRecordTimer();
        stopPlayTimer();
        // The recorder and player are now null, so the refresh shows the record button again; the
        // three flags keep their values.
        updateLayout();
	}
	
	public SavedState getSavedState() {
		// Captures only a finished result (flag, path, duration); a recording or playback in
		// progress is not saved.
		SavedState state = new SavedState();
		state.isRecordFinished = _isRecordFinished;
		state.filename = _filename;
		state.duration = _recordedDuration;
		return state;
	}
	
	public void setSavedState(SavedState state) {
		// A null state is ignored; otherwise the result is restored and the buttons are refreshed
		// to offer play and submit.
		if(state != null) {
			_isRecordFinished = state.isRecordFinished;
			_filename = state.filename;
			_recordedDuration = state.duration;
			updateLayout();
		}
	}
	
	/**
	 * Plain holder for getSavedState and setSavedState; duration is in milliseconds, and only it
	 * is public.
	 */
	public static class SavedState {
		boolean isRecordFinished = false;
		String filename = null;
		public long duration;
	}
	

}
