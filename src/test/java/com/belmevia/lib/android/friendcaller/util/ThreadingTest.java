/*
 * Checks the timed and untimed waits of SimpleLock. It also checks that a CallbackThread tells its
 * IThreadFinishedListener when it ends, whichever of the two callback methods the listener
 * overrides, and even when internalRun throws.
 */
package com.belmevia.lib.android.friendcaller.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * The waits that the login, the camera and the refresh threads rest on, and the finish callback of
 * the server threads.
 */
public class ThreadingTest {

	@Test
	public void lockWaitsForItsValueOrTimesOut() throws Exception {
		final SimpleLock lock = new SimpleLock();
		// A new lock holds false, so waiting for false returns at once, even though a timeout of 0
		// sets no limit.
		assertTrue(lock.waitUntilFalse(0));

		long start = System.currentTimeMillis();
		assertFalse(lock.waitUntilTrue(100));
		// The wait must have lasted about its 100 ms timeout; 10 ms of slack allows for the
		// clock's granularity.
		assertTrue(System.currentTimeMillis() - start >= 90);

		new Thread() {
			public void run() {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				lock.setValue(true);
			}
		}.start();
		// A timeout of 0 waits without limit, here about 50 ms until the other thread sets true.
		assertTrue(lock.waitUntilTrue(0));
		assertTrue(lock.isTrue());
	}

	@Test
	public void listenerHearsTheEndEvenAfterAFailure() throws Exception {
		// The latch counts one per thread, so the await below succeeds only if both listeners were
		// called.
		final CountDownLatch done = new CountDownLatch(2);
		final AtomicReference<Thread> finished = new AtomicReference<Thread>();
		// the listeners of the views override onFinish, those of the library onThreadFinished
		IThreadFinishedListener viewForm = new IThreadFinishedListener() {
			@Override
			public void onFinish(Thread thread) {
				finished.set(thread);
				done.countDown();
			}
		};
		IThreadFinishedListener libraryForm = new IThreadFinishedListener() {
			@Override
			public void onThreadFinished(Thread thread) {
				done.countDown();
			}
		};
		CallbackThread failing = new CallbackThread(viewForm) {
			@Override
			protected void internalRun() {
				throw new IllegalStateException("no connection");
			}
		};
		// The empty handler keeps the thrown exception from reaching the default handler, which
		// would print it.
		failing.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
			}
		});
		failing.start();
		new CallbackThread(libraryForm) {
			@Override
			protected void internalRun() {
			}
		}.start();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// The listener is passed the finished thread itself.
		assertSame(failing, finished.get());
	}
}
