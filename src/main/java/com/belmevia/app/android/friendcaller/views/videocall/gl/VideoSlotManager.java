/*
 * Keeps an ordered list of video slots and maps stream ssrcs onto them. Incoming frames find or
 * claim a slot through getSlot, growing the list to the next group layout size when every slot is
 * taken. removeInactiveSlots frees stale or vanished streams and then compacts the list to a
 * smaller layout. layoutSlots hands each slot its vertices by index, and requestSlotRegionsUpdate
 * reports the resulting screen rectangles. All slot backgrounds share one resolution cache and one
 * background program.
 */
package com.belmevia.app.android.friendcaller.views.videocall.gl;

import android.content.Context;
import android.graphics.Rect;

import com.belmevia.app.android.friendcaller.views.videocall.gl.program.GlSimpleProgram;
import com.belmevia.lib.android.friendcaller.common.GroupCallStreamInfo;
import com.belmevia.lib.android.friendcaller.common.Resolution;
import com.belmevia.lib.android.friendcaller.common.VideoCallRegion;
import com.belmevia.lib.android.friendcaller.video.FrameData;
import com.belmevia.lib.android.friendcaller.video.IVideoSlave;
import com.belmevia.lib.androidlog.Ln;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VideoSlotManager {


		
	public VideoSlotManager(int capacity, boolean isLandscape){
		_isLandscape = isLandscape;
		reinitializeSlots(capacity);
	}
	
	public void setLandscape(boolean value){
		_isLandscape = value;
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		Ln.d("fc_video", "- - - - VideoSlotManager.finalzie()");
	}
	
	/**
	 * Replaces the list with a new synchronized list and fills it with capacity empty slots;
	 * anyone holding the old list keeps the old one.
	 */
	private synchronized void reinitializeSlots(int capacity){
		_slots = Collections.synchronizedList(new ArrayList<VideoSlotData>());
		resize(capacity);
	}
	
	/**
	 * Only grows: a size at or below the current one changes nothing and returns false. Each new
	 * slot gets the shared cache and the current background program.
	 */
	public synchronized boolean resize(int size){
		boolean changed = false;
		
		if(size > _slots.size()){
			final int diff = size - _slots.size();
			for(int i = 0; i < diff; i++){
				VideoSlotData newSlot = new VideoSlotData(_backgroundCache);
				newSlot.getBackground().setProgram(_backgroundProgram);
				Ln.d("fc_video", "--- resize - Program: %s", _backgroundProgram);
				_slots.add(newSlot);
			}
			changed = true;
		}
		
		return changed;
	}
	
	/**
	 * Stores the program so slots created later pick it up too, then pushes it to every existing
	 * background.
	 */
	public synchronized void setBackgroundProgram(GlSimpleProgram program){
		_backgroundProgram = program;
		for(VideoSlotData cur : _slots){
			if(cur != null)
				cur.getBackground().setProgram(program);
		};
	}
	
	/**
	 * Overwrites whatever was at idx with a new slot; idx must already be within the list. A null
	 * factory leaves the slot without a canvas.
	 */
	public synchronized VideoSlotData set(int idx, long ssrc, IGLVideoCanvasFactory canvasFactory, boolean allowAutoRelease){
		GlVideoCanvas canvas = canvasFactory != null ? canvasFactory.createGLVideoCanvas() : null;
		VideoSlotData data = new VideoSlotData(ssrc, canvas, allowAutoRelease, _backgroundCache);
		data.getBackground().setProgram(_backgroundProgram);
		_slots.set(idx, data);
		return data;
	}
	
	public synchronized VideoSlotData get(int idx){
		return _slots.get(idx);
	}
	
	/**
	 * Returns the index of the slot already showing ssrc. If there is none and tryAdd is set, the
	 * list grows when full and the first free index is claimed. -1 means no slot was found or
	 * claimed.
	 */
	public synchronized int getSlot(long ssrc, boolean tryAdd, IGLVideoCanvasFactory canvasFactory, boolean allowAutoRelease){
		int idx = indexOf(ssrc);
		int newIdx;
		if(tryAdd && idx < 0){
			increaseCapacityIfNeeded();
			
			newIdx = getFreeSlotIndex();
			
			if(newIdx < 0){
				idx = -1;
			}
			else{
				set(newIdx, ssrc, canvasFactory, allowAutoRelease);
				idx = newIdx;
			}
		}			
		return idx;
	}

	
	/**
	 * Grows only when every slot is in use, to the layout count for one more participant; e.g.
	 * with 3 of 3 slots used it resizes to getGroup(4, ...).size().
	 */
	private synchronized boolean increaseCapacityIfNeeded(){
		boolean increased = false;
		final int slotCount = getUsedSlotCount();
		if(slotCount == _slots.size()){
			ArrayList<float[]> group = VideoCanvasVertices.getGroup(slotCount + 1, _isLandscape);
			increased = resize(group.size());
		}
		return increased;
	}
	
	
	/**
	 * If the layout for the used count has fewer entries than the list, rebuilds the list at that
	 * size and copies used slots to the front in their old order, dropping null and freed ones.
	 * Returns true whenever any slot was unused, even if nothing shrank.
	 */
	private synchronized boolean decreaseCapacityIfNeeded(){
		boolean decreased = false;
		final int slotCount = getUsedSlotCount();
		if(slotCount < _slots.size()){
			ArrayList<float[]> group = VideoCanvasVertices.getGroup(slotCount, _isLandscape);
			if(group.size() < _slots.size()){		
				List<VideoSlotData> oldSlots = _slots;		
				reinitializeSlots(group.size());
				int n = 0;
				for(VideoSlotData old : oldSlots){
					if(old != null && old.getData() != null)
						_slots.set(n++, old);
				}
			}
			decreased = true;
		}
		return decreased;
	}
	
	/**
	 * Returns the live list, not a copy; a rebuild replaces it.
	 */
	public synchronized List<VideoSlotData> getSlots(){
		return _slots;
	}
	
	/**
	 * A null entry (from remove or clear) and a slot whose data was freed both count as free.
	 */
	public synchronized int getFreeSlotIndex(){
		int ret = -1;
		for(int i = 0; i < _slots.size(); i++){
			VideoSlotData cur = _slots.get(i);
			if(cur == null || cur.getData() == null){
				ret = i;
				break;
			}
		}
		return ret;
	}
	
	public synchronized boolean remove(long ssrc){
		boolean removed = false;
		int idx = indexOf(ssrc);
		if(idx < 0){
			removed = false;
		}
		else{
			// Nulls the entry instead of removing it, so the list size and other slots' indices
			// stay the same.
			_slots.set(idx, null);
			removed = true;
		}
		return removed;
	}

	/**
	 * The frame's ssrc selects the slot, and storing the frame refreshes that slot's activity
	 * time. Returns null for a null frame or when no slot was found or added.
	 */
	public synchronized VideoSlotData setFrame(FrameData frame, boolean tryAdd, IGLVideoCanvasFactory canvasFactory, boolean allowAutoRelease){
		VideoSlotData data = null;
		if(frame != null){
			final int slotIdx = getSlot(frame.ssrc, tryAdd, canvasFactory, allowAutoRelease);
			if(slotIdx >= 0){
				data = _slots.get(slotIdx);
				_slots.get(slotIdx).getData().setFrame(frame);
			}
		}
		return data;
	}
	
	public synchronized void clear(){
		for(int i = 0; i < _slots.size(); i++){
			_slots.set(i, null);
		}
	}

	/**
	 * Null frames keep each slot's last activity time, so clearing does not postpone auto-release.
	 */
	public synchronized void clearFrames(boolean releaseToDepot){
		for(VideoSlotData cur : _slots){
			if(cur != null && cur.getData() != null)
				cur.getData().setFrame(null);
		}
	}

	public synchronized int available(){
		return _slots.size() - getUsedSlotCount();
	}
	
	public int size(){
		return _slots.size();
	}
	
	public synchronized int getUsedSlotCount(){
		int size = 0;
		for(VideoSlotData cur : _slots){
			if(cur != null && cur.getData() != null)
				size++;
		}
		return size;
	}
	
	public synchronized void setScaleMethod(ScaleMethod method){
		for(VideoSlotData cur : _slots){
			if(cur != null && cur.getData() != null){
				cur.getData().getCanvas().setScaleMethod(method);
			}	
		}
	}
	
	public synchronized VideoSlotData getFirstUsedSlot(){
		VideoSlotData ret = null;
		for(VideoSlotData cur : _slots){
			if(cur != null && cur.getData() != null){
				ret = cur;
				break;
			}
		}
		return ret;		
	}
	
	/**
	 * A slot whose ssrc is Long.MIN_VALUE takes the slave's own ssrc. Otherwise an auto-releasable
	 * slot is freed when its ssrc is missing from the group call infos or it has been idle too
	 * long. The list is then compacted. A null slave does nothing, and null infos only compact.
	 */
	public synchronized void removeInactiveSlots(IVideoSlave slave){


		if(slave != null){
			final Map<Long, GroupCallStreamInfo> infos = slave.getGroupCallInfos();
			if(infos != null){
				for(int i = 0; i < _slots.size(); i++){
					VideoSlotData cur = _slots.get(i);	
					if(cur != null){
						if(cur.getData() != null && cur.getData().getSsrc() == Long.MIN_VALUE)
								cur.getData().setSsrc(slave.getOwnSscr());
						else if(cur.allowAutoRelease()){
							// E.g. last frame at t, checked at t+25000 ms: 25000 > 20000, so the
							// slot is expired.
							final boolean expired = (System.currentTimeMillis() - cur.getData().getLastActiveTime()) > __assumeInactiveTime;
							long curSsrc = cur.getData().getSsrc();
							if(!infos.containsKey(curSsrc) || expired){
								_slots.get(i).free();
							}
						}
					}
				}
				decreaseCapacityIfNeeded();
			}
			else
				decreaseCapacityIfNeeded();
		}
	}
	
	public synchronized void removeInactiveSlots_old(){
		for(int i = 0; i < _slots.size(); i++){
			VideoSlotData cur = _slots.get(i);
			if(cur != null && cur.allowAutoRelease() && (System.currentTimeMillis() - cur.getData().getLastActiveTime()) > __assumeInactiveTime)
				_slots.get(i).free();
		}

		decreaseCapacityIfNeeded();		
	}
	
	private int indexOf(long ssrc){
		int ret = -1;
		for(int i = 0; i < _slots.size(); i++){
			VideoSlotData cur = _slots.get(i);
			if(cur != null && cur.getData() != null  && ssrc == cur.getData().getSsrc().longValue()){
				ret = i;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * A one-to-one call places only the first used slot with the single default vertices. A group
	 * call picks the layout by list size and gives slot i entry i. Null entries are skipped, and
	 * freed slots still get vertices for their background.
	 */
	public void layoutSlots(Context context, int sufraceWidth, int surfaceHeight, boolean isGroupCall){
		if(!isGroupCall){
			VideoSlotData slot = getFirstUsedSlot();
			if( slot != null && slot.getData() != null){		
				slot.getData().getCanvas().setVerticesData(VideoCanvasVertices.singleDefault);				
			}
		}
		else{
			ArrayList<float[]> group = VideoCanvasVertices.getGroup(size(), _isLandscape);
			for(int i = 0; i < _slots.size(); i++){
				VideoSlotData cur = get(i);
				if(cur == null)
					continue;
				float[] verticesData = group.get(i);
				if(verticesData == null){
					Ln.e("fc_video", "* * * Error: No matching Slot layout found!");
					continue;
				}
				
				cur.setVerticesData(context, sufraceWidth, surfaceHeight, verticesData);
			}
		}
	}
	
	
	/**
	 * Pairs each slot that has a canvas and whose ssrc appears in the group call infos with its
	 * screen rectangle, sends the list to the slave's video master and returns it. Returns null
	 * when the slave, master or infos are missing.
	 */
	public ArrayList<VideoCallRegion> requestSlotRegionsUpdate(IVideoSlave slave, int sufraceWidth, int surfaceHeight){
		ArrayList<VideoCallRegion> regionUpdates = null;
		
		if(slave == null || slave.getVideoMaster() == null){
			Ln.e("fc_video", "* * * Error: requestSlotRegionsUpdate() - slave is null: %s");
			return regionUpdates;
		}
			
		regionUpdates = new ArrayList<VideoCallRegion>(_slots.size());
		
		Map<Long, GroupCallStreamInfo> infos = slave.getGroupCallInfos();
		
		if(infos == null){				
				return null;
		}
		
		VideoCallRegion region;
		
		for(VideoSlotData cur : _slots){
			if(cur != null && cur.getData() != null && cur.getData().getCanvas() != null){
				GroupCallStreamInfo curInfo = infos.get(cur.getData().getSsrc());	
				if(curInfo != null){												
					region = new VideoCallRegion(); 
					Rect curRect = cur.getData().getCanvas().getRect(sufraceWidth, surfaceHeight);
					region.rect = curRect;
					region.info = curInfo;
					regionUpdates.add(region);
				}
			}		
		}
		slave.getVideoMaster().onUpdateVideoSlots(regionUpdates);
		
		return regionUpdates;
	}
	
	/**
	 * Lists only slots holding a frame, as [index]ssrc(frame hash)/widthxheight.
	 */
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		int idx = 0;
		for(VideoSlotData cur : _slots){
			if(cur != null && cur.getData() != null && cur.getData().getCanvas() != null){
				if(cur.getData().getFrame() != null){
					FrameData data = cur.getData().getFrame();
					sb.append("[").append(idx).append("]");
					sb.append(cur.getData().toString()).append("(").append(data == null ? "null" : data.hashCode()).append(")/");
					if(cur.getData().getFrame().info != null){
						sb.append(cur.getData().getFrame().info.getWidth()).append("x").append(cur.getData().getFrame().info.getHeight());
					}
					sb.append(", ");
				}
			}
			idx++;
		}
		return sb.toString();
	}
	
	
	/* ==============================================================================
	 * data
	 * ============================================================================== */
	private boolean _isLandscape;
	/**
	 * Entries may be null (removed) or hold a slot whose data is null (freed); both are free.
	 */
	private List<VideoSlotData> _slots = null;
	/**
	 * One cache per manager, shared by every slot's background.
	 */
	private final TreeMap<Resolution, Integer> _backgroundCache = new TreeMap<Resolution, Integer>();
	private GlSimpleProgram _backgroundProgram = null;
	/**
	 * Idle time in milliseconds after which an auto-releasable slot is freed.
	 */
	private final static long __assumeInactiveTime = 20000;
}
