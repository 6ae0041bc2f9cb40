package com.belmevia.lib.android.friendcaller.util;

/**
 * Told when a CallbackThread has finished. The listeners of this library override
 * onThreadFinished, some views override onFinish; each form hands on to the other, so an
 * implementor overrides one of them.
 */
public interface IThreadFinishedListener {
	default void onThreadFinished(Thread thread) {
		onFinish(thread);
	}
	
	default void onFinish(Thread thread) {
		onThreadFinished(thread);
	}
}
