/*
 * Contract for a holder of one value of type T that notifies listeners; in BaseDataProvider, the
 * boolean of setData only decides whether listeners are notified.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation;

public interface IDataProvider<T> {
	void addDataChangedListener(IDataChangedListener<T> listener);
	void addDataChangedListener(IDataChangedListener<T> listener, boolean initialNotify);
	void removeDataChangedListener(IDataChangedListener<T> listener);
	boolean requestRefresh(IDataChangedListener<T> listener);
	T getData();
	void setData(T data);
	void notifyExternalChange();
	void setData(T data, boolean updateUI);
}
