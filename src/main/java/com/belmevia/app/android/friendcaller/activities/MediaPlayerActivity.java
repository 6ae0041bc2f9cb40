/*
 * Plays a video whose path arrives as an intent extra in a VideoView with standard playback
 * controls, then runs a two-second rotation animation on that same view. onCreate reads the path,
 * starts playback and hands the view to rotateAnimation, whose listener only writes debug log
 * lines for the animation callbacks.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.MediaController;
import android.widget.VideoView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.androidlog.Ln;

public class MediaPlayerActivity extends Activity {
	public final static String EXTRA_DATA_MEDIA_URI = "fc_extra_data_media_path";
	public final static String EXTRA_DATA_MEDIA_TYPE = "fc_extra_data_media_type";
	
	public final static int LOCAL_AUDIO = 1;
	public final static int STREAM_AUDIO = 2;
	public final static int RESOURCES_AUDIO = 3;
	public final static int LOCAL_VIDEO = 4;
	public final static int STREAM_VIDEO = 5;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.aaatest);
        VideoView videoView = (VideoView)findViewById(R.id.video_view);
        // Precondition: the starting intent must carry extras, since getExtras() is dereferenced
        // directly; the path is read under EXTRA_DATA_MEDIA_URI.
        String videoPath = getIntent().getExtras().getString(EXTRA_DATA_MEDIA_URI);
        videoView.setVideoPath(videoPath);
        videoView.setMediaController(new MediaController(this));
        videoView.requestFocus();
        videoView.start();
        
        rotateAnimation(videoView);
	}
	
    public void rotateAnimation(View view) {
        // Rotates from 0 to 90 degrees; the two-argument constructor pivots on the view's top-left
        // corner, and without setFillAfter the view returns to its unrotated state after the 2000
        // ms run.
        RotateAnimation rotation = new RotateAnimation(0, 90);
        rotation.setDuration(2000);
        rotation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				Ln.d("fc_tmp", "onAnimationStart");
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				Ln.d("fc_tmp", "onAnimationRepeat");
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Ln.d("fc_tmp", "onAnimationRepeat");
			}
		});
        view.startAnimation(rotation);
    } 
}
