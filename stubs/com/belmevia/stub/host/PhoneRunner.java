package com.belmevia.stub.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;
import java.util.Random;

/**
 * Robolectric's runner, with JAIN-SIP's implementation (gov.nist) loaded beside its javax.sip
 * API as on the phone: Robolectric leaves javax.* to the host's class loader, and
 * javax.sip.SipFactory makes the stack there, so the app must see that same gov.nist.
 *
 * Each test class gets a sandbox of its own, as each start of the app on the phone gets a process
 * of its own: Robolectric keeps one sandbox per configuration across test classes, and the app's
 * singletons (mediator, service, SIP stack, the server stand-in) would live on from one class into
 * the next. The configuration is keyed to the test class by a class name that no class has.
 *
 * The server stand-in and the outside services' stand-ins are up before the app is created, as the
 * network is before the app starts on the phone: the app's onCreate already goes online (the first
 * start's install report, with the device id that the phone gives the app). They start in the
 * sandbox's class loader, the app's, after Robolectric's set-up, which puts in the phone's security
 * provider (Conscrypt) that the JVM's TLS defaults, made when the stand-in's SIP stack starts, must
 * come from; so the tests that this runner runs create the app lazily (@LazyApplication), and the
 * runner creates it once the stand-ins are up.
 */
public class PhoneRunner extends RobolectricTestRunner {
	public PhoneRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("gov.nist.")
				.doNotAcquireClass(getTestClass().getName() + ".sandbox")
				.build();
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		super.beforeTest(sandbox, method, bootstrappedMethod);
		ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
		loader.loadClass("com.belmevia.stub.server.BackendServer").getMethod("start").invoke(null);
		loader.loadClass("com.belmevia.stub.outside.OutsideServices").getMethod("register").invoke(null);
		// the phone's device id (Settings.Secure.ANDROID_ID), which Robolectric leaves unset
		loader.loadClass("android.provider.Settings$Secure").getMethod("putString", loader.loadClass("android.content.ContentResolver"), String.class, String.class)
				.invoke(null, null, "android_id", String.format("%016x", new Random().nextLong()));
		loader.loadClass("org.robolectric.RuntimeEnvironment").getMethod("getApplication").invoke(null);
	}
}
