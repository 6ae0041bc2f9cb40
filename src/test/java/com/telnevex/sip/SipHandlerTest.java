/*
 * Runs AndroidSipHandler and AndroidSipListener pairs against the backend server running in this
 * JVM. newUser writes an account, session and friendships straight into BackendStore, and
 * handler() joins a handler to its listener and waits for its start. events() queues what the
 * listener's mediator fires, so next and nextCall can wait for one kind of event. The tests cover
 * registration, messages with read reports, a call to the test contact with its RTP, a re-INVITE
 * and presence. Every handler goes into _handlers, so that the @After method releases it and logs
 * out.
 */
package com.telnevex.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.broadcast.RegistrationGuard;
import com.belmevia.app.android.friendcaller.globalcallpane.Peer;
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
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendSip;
import com.belmevia.stub.server.BackendStore;
import com.telnevex.rtpv2.RTPSession;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogState;
import javax.sip.TransactionState;
import javax.sip.header.ContentTypeHeader;
import javax.sip.message.Request;

/**
 * The SIP side of the app against the backend stand-in in the same JVM: each user's
 * AndroidSipHandler and AndroidSipListener, made and joined as SipMediator does it after a login.
 */
public class SipHandlerTest extends AppFixture {

	/**
	 * Static, so user names stay distinct across every test in one JVM run: sipuser1, sipuser2 and
	 * so on.
	 */
	private static int __userCount = 0;
	private final List<SipHandler> _handlers = new ArrayList<SipHandler>();

	@After
	public void hangUpAndLogOut() {
		// Gives back one reference per handler, matching incrementReferenceCount in handler().
		for (SipHandler cur : _handlers)
			cur.decrementReferenceCount();
		SipMediator mediator = new SipMediator();
		mediator.logout();
	}

	/** A user of the stand-in, logged in; returns its id, session id, e-mail address and password. */
	private static String[] newUser(String... friends) {
		String name = "sipuser" + (++__userCount);
		BackendStore.User user = registerUser(name + "@friendcaller.example", PASSWORD);
		BackendStore store = BackendServer.store();
		// Holds the store's monitor while it adds the session and the friendships, so they go in
		// as one step against other code that locks the store.
		synchronized (store) {
			BackendStore.Session session = new BackendStore.Session();
			// A 32-hex-digit id that handler() later passes to AndroidSipHandler as user[1], the
			// session the handler registers with.
			session.id = BackendStore.randomHex(32);
			session.userId = user.id;
			store.sessions.put(session.id, session);
			// Each friend is a user id returned by an earlier newUser; store.users.get turns it
			// into the stored user.
			for (String cur : friends)
				store.befriend(user, store.users.get(cur));
			// Index 0 is the id, 1 the session id, 2 the e-mail address and 3 the password; the
			// tests index the array in this order.
			return new String[] { user.id, session.id, user.email, user.password };
		}
	}

	/** The user's handler and listener, as SipMediator.initSipHandler joins them. */
	private AndroidSipHandler handler(String[] user, AndroidSipListener listener) throws Exception {
		LinkedList<String> proxies = new LinkedList<String>();
		proxies.add(BackendServer.LOCAL_ADDRESS + ":" + BackendServer.start()[1]);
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
		// left is computed again on each pass, so events of other types that are skipped never
		// stretch the overall 15 s limit.
		for (long left; (left = end - System.currentTimeMillis()) > 0;) {
			// poll gives null on timeout, and isInstance(null) is false, so the loop then ends
			// when left reaches zero and null is returned.
			IC2CallEvent.Stub event = events.poll(left, TimeUnit.MILLISECONDS);
			if (type.isInstance(event))
				return (T) event;
		}
		return null;
	}

	/** The next call event of that status; the test contact's 180 and 200 may come in either order. */
	private static CallEvent nextCall(BlockingQueue<IC2CallEvent.Stub> events, CallStatus status) throws InterruptedException {
		// Each call to next has its own 15 s limit, so a steady flow of other call events keeps
		// this looping; it stops on the first null.
		for (CallEvent event; (event = next(events, CallEvent.class)) != null;) {
			if (event.getStatus() == status)
				return event;
		}
		return null;
	}

	private static Integer statusOf(String callId) throws InterruptedException {
		// Polls every 100 ms, up to 150 times (about 15 s), until MessageStatusHandler has an
		// entry for the call id, else returns null.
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
		assertEquals(BackendServer.LOCAL_ADDRESS + ":" + BackendServer.start()[1], handler.getSipProxy() + ":" + handler.getSipPort());
		assertNotNull(handler.getExternalAddress());

		// The same user id with a random session id that the store never issued, so this
		// registration must be refused.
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
		// The test expects status 2 after sending, 4 after the read report and 3 for an unknown
		// recipient.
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

		// The backend's fixed test contact answers; its 180 and 200 may arrive in either order, so
		// nextCall skips ahead to Connected.
		handler.invite(BackendSip.TEST_CALL_ID, false, false);
		assertNotNull(nextCall(events, CallStatus.Connected));

		// The call occupies the handler's first line; its RTP session is polled for up to 10 s
		// until it reports the peer found.
		RTPSession session = handler.lines.get(0).rtpSession;
		for (int i = 0; i < 100 && !session.isPeerFound(); i++)
			Thread.sleep(100);
		assertTrue(session.isPeerFound());

		handler.hangUp();
		assertEquals(1, handler.lines.get(0).getClientStatus());

		handler.invite("nobody" + BackendStore.randomHex(6), false, false);
		assertNotNull(nextCall(events, CallStatus.Error));
	}

	@Test
	public void reInviteInAnEstablishedCallIsAnswered() throws Exception {
		String[] anna = newUser();
		String[] ben = newUser(anna[0]);
		Peer annaPeer = Peer.register(BackendServer.store().users.get(anna[0]));
		Peer benPeer = Peer.register(BackendServer.store().users.get(ben[0]));
		// Peers are SipHandlers too, so adding them here lets the @After method release them.
		_handlers.add(annaPeer);
		_handlers.add(benPeer);
		annaPeer.invite(ben[0], false, false);
		assertNotNull(benPeer.next("ring"));
		assertTrue(benPeer.sendInviteOK(false));
		assertNotNull(annaPeer.next("connected"));
		assertNotNull(benPeer.next("connected"));

		// a session refresh from anna's side, on the dialog of the call, with its offer again; as
		// the line's INVITE, so that anna takes its 200 as her own (an INVITE client transaction
		// ends at once only on a 2xx)
		SipHandler.Line line = annaPeer.lines.get(0);
		Request invite = line.inviteClientTransaction.getRequest();
		Dialog dialog = line.inviteClientTransaction.getDialog();
		// createRequest builds an INVITE inside the existing dialog, with its Call-ID, tags and
		// next CSeq; the body and content type are copied from the first INVITE's offer.
		Request reInvite = dialog.createRequest(Request.INVITE);
		reInvite.setContent(invite.getRawContent(), (ContentTypeHeader) invite.getHeader(ContentTypeHeader.NAME));
		ClientTransaction ct = annaPeer.sipProvider.getNewClientTransaction(reInvite);
		line.inviteClientTransaction = ct;
		dialog.sendRequest(ct);
		for (int i = 0; i < 100 && ct.getState() != TransactionState.TERMINATED; i++)
			Thread.sleep(100);
		assertEquals(TransactionState.TERMINATED, ct.getState());
		assertEquals(DialogState.CONFIRMED, dialog.getState());
	}

	@Test
	public void friendGoingOnlineIsPresent() throws Exception {
		String[] anna = newUser();
		String[] ben = newUser(anna[0]);
		AndroidSipListener listener = new AndroidSipListener();
		BlockingQueue<IC2CallEvent.Stub> events = events(listener);
		AndroidSipHandler annaHandler = handler(anna, listener);
		assertTrue(annaHandler.register(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL, false));
		// ben has not registered yet, so the first presence event after subscribing must have an
		// empty map.
		annaHandler.sendSubscribe(330);
		assertTrue(next(events, PresenceEvent.class).getOnlineStatusMap().isEmpty());

		assertTrue(handler(ben, new AndroidSipListener()).register(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL, false));
		// Registering ben, who is anna's friend, produces a second presence event that maps ben's
		// id to Online.
		assertEquals(OnlineStatus.Online, next(events, PresenceEvent.class).getOnlineStatusMap().get(ben[0]));
	}
}
