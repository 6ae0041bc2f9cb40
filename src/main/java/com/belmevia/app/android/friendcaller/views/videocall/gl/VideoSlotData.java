/*
 * Holds one video slot: a background that lives as long as the slot, plus replaceable stream data
 * (ssrc, canvas, latest frame, last activity time and whether the slot may be auto-released).
 * Freeing or replacing the data keeps the background. Vertices given to the slot go to both the
 * canvas and the background.
 */
package com.belmevia.app.android.friendcaller.views.videocall.gl;

import android.content.Context;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.common.Resolution;
import com.belmevia.lib.android.friendcaller.video.FrameData;

import java.util.TreeMap;

public class VideoSlotData {

	/* #########################################################
	 * 						CLASS Data
	 * ######################################################### */
	public static class Data{
		/**
		 * Starts the activity clock here, so a slot that never receives a frame still ages from
		 * the moment it was created.
		 */
		public Data(long ssrc, GlVideoCanvas canvas, boolean allowAutoRelease){
			setSsrc(ssrc);
			setCanvas(canvas);
			_allowAutoRelease = allowAutoRelease;
			_lastActivityTime = System.currentTimeMillis();
		}

		public GlVideoCanvas getCanvas() {
			return _canvas;
		}

		public void setCanvas(GlVideoCanvas canvas) {
			this._canvas = canvas;
		}

		public Long getSsrc() {
			return _ssrc;
		}

		public void setSsrc(Long ssrc) {
			this._ssrc = ssrc;
		}
		
		public FrameData getFrame() {
			return _frame;
		}

		/**
		 * Only a non-null frame refreshes the activity time; clearing the frame with null leaves
		 * the last time as it was, so the slot keeps ageing.
		 */
		public void setFrame(FrameData frame) {
			this._frame = frame;
			if(_frame != null){
				_lastActivityTime = System.currentTimeMillis();
			}
		}

		public long getLastActiveTime() {
			return _lastActivityTime;
		}

		public boolean allowAutoRelease(){return _allowAutoRelease;}
		
		@Override
		public String toString(){
			return getSsrc().toString();
		}

		// members--------------------------
		private GlVideoCanvas _canvas;
		private Long _ssrc;
		private FrameData _frame;
		private long _lastActivityTime = 0;
		private final boolean _allowAutoRelease;
	}

	public VideoSlotData(long ssrc, GlVideoCanvas canvas, boolean allowAutoRelease,  TreeMap<Resolution, Integer> backgroundCache){
		_data = new Data(ssrc, canvas, allowAutoRelease);
		_background = new GlVideoSlotBackground(R.drawable.view_videocall_slot_background, backgroundCache);
	}
	
	/**
	 * Creates an empty slot: only the background exists, and data stays null until setData is
	 * called.
	 */
	public VideoSlotData(TreeMap<Resolution, Integer> backgroundCache){
		_background = new GlVideoSlotBackground(R.drawable.view_videocall_slot_background, backgroundCache);
	}

	public void setData(Data data){
		this._data = data;
	}
	
	public void setData(long ssrc, GlVideoCanvas canvas, boolean allowAutoRelease){
		this._data = new Data(ssrc, canvas, allowAutoRelease);
	}

	/**
	 * Gives the same vertices to the canvas, when there is one, and to the background, which then
	 * rescales itself for the surface size.
	 */
	public void setVerticesData(Context context, int surfaceWidth, int surfaceHeight, float[] data){
		if(_data != null && _data.getCanvas() != null)
			_data.getCanvas().setVerticesData(data);
		if(_background != null){
			_background.setVerticesData(data, surfaceWidth, surfaceHeight);
			_background.scale(context, surfaceWidth, surfaceHeight);
		}
	}
	
	public GlVideoSlotBackground getBackground(){
		return _background;
	}

	public Data getData(){
		return _data;
	}
	
	public boolean allowAutoRelease(){
		return _data == null ? false : _data.allowAutoRelease();
	}
	
	/**
	 * Drops the stream data but keeps the background, so the slot stays in the list and counts as
	 * free.
	 */
	public void free(){
		_data = null;
	}

	// members-----------------------
	private Data _data = null;
	private final GlVideoSlotBackground _background;

}
