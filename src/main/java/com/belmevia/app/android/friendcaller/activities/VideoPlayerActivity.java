/*
 * Plays the video at the path or URL given in the EXTRA_DATA_URL intent extra, using a VideoView
 * with standard media controls.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.androidlog.Ln;

public class VideoPlayerActivity extends Activity {
	public static final String EXTRA_DATA_URL = "extra_data_url";
	
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        
        String path = getIntent().getStringExtra(EXTRA_DATA_URL);
        // Without a path, the activity finishes and returns before any content is set, so nothing
        // is shown.
        if(path == null) {
        	Ln.w("fc_error", "* * * Warning: VideoPlayerActivity.onCreate() - video url is null!");
        	finish();
        	return;
        }
        
        setContentView(R.layout.view_videoplayer);
        
        // The view is focused so the media controller can take key events.
        final VideoView mVideoView = (VideoView) findViewById(R.id.view_videoplayer_video);
        mVideoView.setVideoPath(path);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.requestFocus();
    }

}
