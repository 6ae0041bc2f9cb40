/*
 * Holds one value of type T and pushes it to listeners held through weak references, so
 * registering does not keep a listener alive. setData stores and by default notifies,
 * internalSetData stores silently, and requestRefresh re-sends the current value to one registered
 * listener.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseDataProvider<T> implements IDataProvider<T> {
	private T _data;
	/**
	 * WeakReference uses identity equality, so adding the same listener twice creates two entries
	 * and it is called twice per change; entries whose listener was collected are skipped, not
	 * removed.
	 */
	private final Set<WeakReference<IDataChangedListener<T>>> _listDataChangedListeners = new HashSet<WeakReference<IDataChangedListener<T>>>();

	protected void internalSetData(T data) {
		_data = data;
	}

	protected void fireDataChangedEvent() {
		// The outer catch ends the loop on errors from the iteration itself, such as a
		// ConcurrentModificationException when a callback adds or removes a listener; later
		// listeners then miss this change.
		try {
			for (WeakReference<IDataChangedListener<T>> curListenerRef : _listDataChangedListeners) {
				IDataChangedListener<T> curListener = curListenerRef.get();
				if(curListener == null) continue;
				// A failing listener is caught here so the remaining listeners still run.
				try {
					curListener.onDataChanged(getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean requestRefresh(IDataChangedListener<T> listener){
		if(containsListener(listener)){
			listener.onDataChanged(_data);
			return true;
		}else 
			return false;
	}
	
	private WeakReference<IDataChangedListener<T>> getListener(IDataChangedListener<T> listener){
		
		if(this._listDataChangedListeners != null){
			for (WeakReference<IDataChangedListener<T>>curListenerRef : _listDataChangedListeners) {
				if(curListenerRef.get() == null)
					continue;
				
				if(curListenerRef.get() == listener){
					return curListenerRef;
				}
			}
		}
		return null;
	}
	
	private boolean containsListener(IDataChangedListener<T> listener){
		WeakReference<IDataChangedListener<T>> curListenerRef = getListener(listener);
		return curListenerRef != null;
	}
	
	@Override
	public void addDataChangedListener(IDataChangedListener<T> listener) {
		addDataChangedListener(listener, true);
	}

	@Override
	public void  addDataChangedListener(IDataChangedListener<T> listener, boolean initialNotify) {
		_listDataChangedListeners.add(new WeakReference<IDataChangedListener<T>>(
				listener));
		// The current value is sent even when it is null.
		if(initialNotify)
			listener.onDataChanged(_data);
	}

	@Override
	public void removeDataChangedListener(IDataChangedListener<T> listener) {
		WeakReference<IDataChangedListener<T>> listenerRef = getListener(listener);
		// For an unregistered listener the lookup gives null, and removing null from the set
		// changes nothing.
		_listDataChangedListeners.remove(listenerRef);
	}

	@Override
	public synchronized T getData() {
		return _data;
	}

	@Override
	public synchronized void setData(T data) {
		setData(data, true);
	}
	
	@Override
	public synchronized void setData(T data, boolean notifyChanged){
		_data = data;		
		if(notifyChanged)
			fireDataChangedEvent();
	}

	@Override
	public synchronized void notifyExternalChange() {
		fireDataChangedEvent();
	}

}
