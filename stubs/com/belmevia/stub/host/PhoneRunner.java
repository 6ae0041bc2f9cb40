package com.belmevia.stub.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with JAIN-SIP's implementation (gov.nist) loaded beside its javax.sip
 * API as on the phone: Robolectric leaves javax.* to the host's class loader, and
 * javax.sip.SipFactory makes the stack there, so the app must see that same gov.nist.
 *
 * Each test class gets a sandbox of its own, as each start of the app on the phone gets a process
 * of its own: Robolectric keeps one sandbox per configuration across test classes, and the app's
 * singletons (mediator, service, SIP stack, the server stand-in) would live on from one class into
 * the next. The configuration is keyed to the test class by a class name that no class has.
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
}
