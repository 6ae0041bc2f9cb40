/*
 * Activity that hosts the audio-record view, writing to the file path the caller puts in
 * EXTRA_DATA_OUTPUT. The view's state survives a configuration change by being returned from
 * onRetainNonConfigurationInstance and read back through getLastNonConfigurationInstance in the
 * next onCreate. The view is released on every pause.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.audiorecord.ViewAudioRecord;

public class RecordAudioActivity extends Activity {
    
	private static final String LOG_TAG = "fc_audiorecord";
	public static final String EXTRA_DATA_OUTPUT = "extra_data_output";
	
	private ViewAudioRecord _view;

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The path is passed on as given; it is null when the caller left the extra out.
        final String filename = getIntent().getStringExtra(EXTRA_DATA_OUTPUT);
        _view = (ViewAudioRecord)LayoutInflater.from(this).inflate(R.layout.view_audio_record, null);
        _view.setOutputFile(filename);

        // Non-null only when this instance was recreated after a configuration change such as
        // rotation; it is applied before the view is attached.
        final ViewAudioRecord.SavedState state = (ViewAudioRecord.SavedState) getLastNonConfigurationInstance();        
        if (state != null) {
            _view.setSavedState(state);
        }
        
        setContentView(_view);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Released on each pause, so leaving the screen stops the view's recording work rather
        // than keeping it alive in the background.
        _view.release();
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the view's current state to the instance created after the configuration change;
        // null when no view was made.
        return _view == null ? null : _view.getSavedState();
    }
}
