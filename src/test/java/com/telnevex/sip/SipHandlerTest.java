package com.telnevex.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belmevia.app.android.friendcaller.broadcast.RegistrationGuard;
import com.belmevia.lib.android.friendcaller.c2callclient.AndroidSipHandler;
import com.belmevia.lib.android.friendcaller.c2callclient.AndroidSipListener;
import com.belmevia.lib.android.friendcaller.c2callclient.IC2CallEventListener;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.c2callclient.SipMediator;
import com.belmevia.lib.android.friendcaller.c2callclient.events.CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.FinishedInitializationEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.InsertMessageEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.PresenceEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.aidl.IC2CallEvent;
import com.belmevia.lib.android.friendcaller.common.CallStatus;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.dataprocessing.messages.MessageStatusHandler;
import com.belmevia.stub.host.PhoneRunner;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendSip;
import com.belmevia.stub.server.BackendStore;
import com.telnevex.rtpv2.RTPSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The SIP side of the app against the backend stand-in in the same JVM: each user's
 * AndroidSipHandler and AndroidSipListener, made and joined as SipMediator does it after a login.
 */
@RunWith(SipHandlerTest.Runner.class)
public class SipHandlerTest {

	/**
	 * PhoneRunner's JAIN-SIP class loading in a sandbox of its own: Robolectric tells sandboxes
	 * apart by the classes they leave to the host's loader, not by the packages, so a class is
	 * named too; else the sandbox of the tests before, which loaded gov.nist itself, is used.
	 */
	public static class Runner extends PhoneRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquireClass("gov.nist.javax.sip.SipStackImpl")
					.build();
		}
	}

	private static int __sipPort;
	private static int __userCount = 0;
	private final List<SipHandler> _handlers = new ArrayList<SipHandler>();

	@Before
	public void startServer() throws Exception {
		System.setProperty("friendcaller.server.httpPort", "0");
		System.setProperty("friendcaller.server.sipPort", "0");
		__sipPort = BackendServer.start()[1];
	}

	@After
	public void shutDown() {
		for (SipHandler cur : _handlers)
			cur.decrementReferenceCount();
		SipMediator mediator = new SipMediator();
		mediator.logout();
	}

	/** A user of the stand-in; returns its id, session id, e-mail address and password. */
	private static String[] newUser(String... friends) {
		BackendStore store = BackendServer.store();
		synchronized (store) {
			BackendStore.User user = new BackendStore.User();
			user.id = "sipuser" + (++__userCount) + BackendStore.randomHex(6);
			user.email = user.id + "@example.org";
			user.password = "secret";
			user.emailConfirmed = true;
			store.users.put(user.id, user);
			BackendStore.Session session = new BackendStore.Session();
			session.id = BackendStore.randomHex(32);
			session.userId = user.id;
			store.sessions.put(session.id, session);
			for (String cur : friends)
				store.befriend(user, store.users.get(cur));
			return new String[] { user.id, session.id, user.email, user.password };
		}
	}

	/** The user's handler and listener, as SipMediator.initSipHandler joins them. */
	private AndroidSipHandler handler(String[] user, AndroidSipListener listener) {
		LinkedList<String> proxies = new LinkedList<String>();
		proxies.add(BackendServer.LOCAL_ADDRESS + ":" + __sipPort);
		AndroidSipHandler handler = new AndroidSipHandler(BackendServer.LOCAL_ADDRESS, proxies, user[0], user[1]);
		handler.setSipListener(listener);
		handler.incrementReferenceCount();
		handler.waitForInit(120);
		_handlers.add(handler);
		return handler;
	}

	/** The events that the listener's mediator fires. */
	private static BlockingQueue<IC2CallEvent.Stub> events(AndroidSipListener listener) {
		final BlockingQueue<IC2CallEvent.Stub> events = new LinkedBlockingQueue<IC2CallEvent.Stub>();
		listener.getMediator().addEventListener(new IC2CallEventListener() {
			@Override
			public void onEvent(IC2CallEvent.Stub event) {
				events.add(event);
			}
		});
		return events;
	}

	@SuppressWarnings("unchecked")
	private static <T> T next(BlockingQueue<IC2CallEvent.Stub> events, Class<T> type) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		for (long left; (left = end - System.currentTimeMillis()) > 0;) {
			IC2CallEvent.Stub event = events.poll(left, TimeUnit.MILLISECONDS);
			if (type.isInstance(event))
				return (T) event;
		}
		return null;
	}

	private static Integer statusOf(String callId) throws InterruptedException {
		for (int i = 0; i < 150 && MessageStatusHandler.instance().get(callId) == null; i++)
			Thread.sleep(100);
		return MessageStatusHandler.instance().get(callId);
	}

	@Test
	public void loginRegistersWithTheSessionAndAnotherSessionIsRefused() throws Exception {
		String[] user = newUser();
		AndroidSipListener listener = new AndroidSipListener();
		BlockingQueue<IC2CallEvent.Stub> events = events(listener);
		SipMediator mediator = listener.getMediator();
		assertEquals(0, mediator.login(user[2], user[3], "Android"));
		mediator.initSipHandler(true, listener);
		assertNotNull(next(events, FinishedInitializationEvent.class));
		SipHandler handler = SipMediator.getSipHandler();
		handler.waitForRegister();
		assertEquals(BackendServer.LOCAL_ADDRESS + ":" + __sipPort, handler.getSipProxy() + ":" + handler.getSipPort());
		assertNotNull(handler.getExternalAddress());

		String[] stranger = { user[0], BackendStore.randomHex(32) };
		assertFalse(handler(stranger, new AndroidSipListener()).register(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL, false));
	}

	@Test
	public void messageIsDeliveredAndItsReadReportComesBack() throws Exception {
		String[] anna = newUser();
		String[] ben = newUser(anna[0]);
		AndroidSipHandler annaHandler = handler(anna, new AndroidSipListener());
		AndroidSipListener benListener = new AndroidSipListener();
		BlockingQueue<IC2CallEvent.Stub> benEvents = events(benListener);
		AndroidSipHandler benHandler = handler(ben, benListener);
		assertTrue(annaHandler.register(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL, false));
		assertTrue(benHandler.register(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL, false));

		String callId = annaHandler.sendMessage(anna[1], ben[0], "Hello Ben", false, null, "rich-key");
		assertNotNull(callId);
		assertEquals(Integer.valueOf(2), statusOf(callId));

		Message image = next(benEvents, InsertMessageEvent.class).getMessage();
		Message text = next(benEvents, InsertMessageEvent.class).getMessage();
		assertEquals(callId, image.getEventId());
		assertEquals(anna[0], image.getUserid());
		assertEquals("rich-key", image.getContent());
		assertEquals(callId + "#1", text.getEventId());
		assertEquals("Hello Ben", text.getContent());

		assertTrue(benHandler.sendReadReport(ben[1], anna[0], callId));
		for (int i = 0; i < 100 && MessageStatusHandler.instance().get(callId) != 4; i++)
			Thread.sleep(100);
		assertEquals(Integer.valueOf(4), MessageStatusHandler.instance().get(callId));

		String unknown = annaHandler.sendMessage(anna[1], "nobody" + BackendStore.randomHex(6), "Hello?", false, null, null);
		assertEquals(Integer.valueOf(3), statusOf(unknown));
	}

	@Test
	public void callToTheTestContactIsAnsweredAndItsRtpComesBack() throws Exception {
		String[] anna = newUser();
		AndroidSipListener listener = new AndroidSipListener();
		BlockingQueue<IC2CallEvent.Stub> events = events(listener);
		AndroidSipHandler handler = handler(anna, listener);
		assertTrue(handler.register(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL, false));

		handler.invite(BackendSip.TEST_CALL_ID, false, false);
		CallEvent ringing = next(events, CallEvent.class);
		assertEquals(CallStatus.Ringing, ringing.getStatus());
		assertEquals(CallStatus.Connected, next(events, CallEvent.class).getStatus());

		RTPSession session = handler.lines.get(0).rtpSession;
		for (int i = 0; i < 100 && !session.isPeerFound(); i++)
			Thread.sleep(100);
		assertTrue(session.isPeerFound());

		handler.hangUp();
		assertEquals(1, handler.lines.get(0).getClientStatus());

		handler.invite("nobody" + BackendStore.randomHex(6), false, false);
		assertEquals(CallStatus.Error, next(events, CallEvent.class).getStatus());
	}

	@Test
	public void friendGoingOnlineIsPresent() throws Exception {
		String[] anna = newUser();
		String[] ben = newUser(anna[0]);
		AndroidSipListener listener = new AndroidSipListener();
		BlockingQueue<IC2CallEvent.Stub> events = events(listener);
		AndroidSipHandler annaHandler = handler(anna, listener);
		assertTrue(annaHandler.register(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL, false));
		annaHandler.sendSubscribe(330);
		assertTrue(next(events, PresenceEvent.class).getOnlineStatusMap().isEmpty());

		assertTrue(handler(ben, new AndroidSipListener()).register(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL, false));
		assertEquals(OnlineStatus.Online, next(events, PresenceEvent.class).getOnlineStatusMap().get(ben[0]));
	}
}
