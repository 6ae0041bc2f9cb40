package com.belmevia.stub.server;

import com.belmevia.stub.server.BackendStore.Event;
import com.belmevia.stub.server.BackendStore.Group;
import com.belmevia.stub.server.BackendStore.Session;
import com.belmevia.stub.server.BackendStore.User;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.sip.ClientTransaction;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.MaxForwardsHeader;
import javax.sip.header.RouteHeader;
import javax.sip.header.SubscriptionStateHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Stand-in for the backend's SIP service (registrar, proxy and presence), which can't be had:
 * UDP on 127.0.0.1, on JAIN-SIP.
 *
 * - REGISTER: Digest (MD5, realm "friendcaller") with the user id as user name and a session id
 *   of BackendStore as password; a wrong password is refused with 403.
 * - INVITE, MESSAGE and in-dialog requests (Record-Route for INVITE) are relayed between
 *   registered users. A text/plain MESSAGE to an offline user is kept in the history and answered
 *   200; a MESSAGE to a group goes to each member (From is the group, its display name the
 *   sender). Calls and text messages go into both users' histories. To a phone number: a MESSAGE
 *   is an SMS charged to the credit (402 without enough); a call gets 402 without enough credit
 *   for a minute, else the far phone answers as the test call does, and the call is charged per
 *   started minute when it ends.
 * - SUBSCRIBE (Event presence) is answered with NOTIFYs whose text/plain body lists the online
 *   friends, a user id a line, and then "os:" and one OnlineStatus digit per listed friend; a
 *   NOTIFY with an empty body tells that the friends or groups have changed.
 * - The test-call contact answers at once and sends every RTP packet back, keeping the DTMF digits
 *   (RFC 4733 telephone-event, of the payload type that the offer's rtpmap names) it gets.
 * Datagrams that are no SIP, such as the app's 16-byte heartbeats, are dropped by the stack.
 */
public class BackendSip implements SipListener {

	public static final String TEST_CALL_ID = "9bc2858f1194dc1c107";
	private static final String __realm = "friendcaller";

	private static class Binding {
		String contact;
		long expires;
	}

	private static class Subscription {
		String callId;
		String subscriber;
		String subscriberTag;
		String notifier;
		String notifierTag;
		String contact;
		long cseq = 1;
		long expires;
	}

	private static class Call {
		Event out;
		Event in;
		long answered;
		/** Who pays a call to a phone number, and its price per started minute. */
		User payer;
		long price;
	}

	private final BackendStore _store;
	private final SipStack _stack;
	private final SipProvider _provider;
	private final MessageFactory _messages;
	private final HeaderFactory _headers;
	private final AddressFactory _addresses;
	private final int _port;
	private final ScheduledExecutorService _worker;

	// under the store's lock
	private final Map<String, Binding> _bindings = new LinkedHashMap<String, Binding>();
	private final Map<String, Subscription> _subscriptions = new LinkedHashMap<String, Subscription>();
	private final Map<String, Call> _calls = new LinkedHashMap<String, Call>();

	private final Set<String> _nonces = ConcurrentHashMap.newKeySet();
	private final Map<ClientTransaction, ServerTransaction> _relays = new ConcurrentHashMap<ClientTransaction, ServerTransaction>();
	/** INVITE branch as received -> the relayed INVITE, for CANCEL. */
	private final Map<String, ClientTransaction> _invites = new ConcurrentHashMap<String, ClientTransaction>();
	private final Map<String, DatagramSocket> _echoes = new ConcurrentHashMap<String, DatagramSocket>();
	/** Call-ID -> the DTMF digits its echo got. */
	private final Map<String, StringBuffer> _digits = new ConcurrentHashMap<String, StringBuffer>();

	public BackendSip(BackendStore store, int port) throws Exception {
		_store = store;
		Properties properties = new Properties();
		properties.setProperty("javax.sip.STACK_NAME", "FriendCallerBackend-" + BackendStore.randomHex(8));
		properties.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "off");
		properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
		SipFactory factory = SipFactory.getInstance();
		factory.setPathName("gov.nist");
		_stack = factory.createSipStack(properties);
		_messages = factory.createMessageFactory();
		_headers = factory.createHeaderFactory();
		_addresses = factory.createAddressFactory();
		if (port == 0) {
			// the stack keeps the port it is given, so a free one is looked up first
			try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getByName(BackendServer.LOCAL_ADDRESS))) {
				port = probe.getLocalPort();
			}
		}
		ListeningPoint point = _stack.createListeningPoint(BackendServer.LOCAL_ADDRESS, port, ListeningPoint.UDP);
		_port = point.getPort();
		_provider = _stack.createSipProvider(point);
		_provider.addSipListener(this);
		_stack.start();
		_worker = Executors.newSingleThreadScheduledExecutor(runnable -> {
			Thread t = new Thread(runnable, "BackendSip");
			t.setDaemon(true);
			return t;
		});
		_worker.scheduleWithFixedDelay(this::expire, 1, 1, TimeUnit.SECONDS);
	}

	public int getPort() {
		return _port;
	}

	public void stop() {
		_worker.shutdownNow();
		for (DatagramSocket cur : _echoes.values())
			cur.close();
		_stack.stop();
	}

	/** 1 (Online) while registered, else 2 (Forward) with a call forward set, else 0 (Offline). */
	public int onlineStatus(String userId) {
		synchronized (_store) {
			Binding binding = _bindings.get(userId);
			if (binding != null && binding.expires > System.currentTimeMillis())
				return 1;
			User user = _store.users.get(userId);
			return user != null && user.fields.containsKey("CallForward") ? 2 : 0;
		}
	}

	/** When the user's registration runs out, or 0 without one. */
	public long registeredUntil(String userId) {
		synchronized (_store) {
			Binding binding = _bindings.get(userId);
			return binding == null ? 0 : binding.expires;
		}
	}

	/** The DTMF digits that the test call or the far phone got in the call, or null. */
	public String dtmfDigits(String callId) {
		StringBuffer digits = _digits.get(callId);
		return digits == null ? null : digits.toString();
	}

	/** Sends the users an empty NOTIFY: their friends or groups have changed. */
	public void friendsChanged(String... userIds) {
		for (String cur : userIds)
			_worker.execute(() -> sendNotify(cur, ""));
	}

	// ----------------------------------------------------------------------------------------------------------------
	// >> requests

	@Override
	public void processRequest(RequestEvent event) {
		Request request = event.getRequest();
		try {
			switch (request.getMethod()) {
			case Request.REGISTER:
				register(event);
				break;
			case Request.SUBSCRIBE:
				subscribe(event);
				break;
			case Request.CANCEL:
				cancel(event);
				break;
			case Request.ACK:
				ack(request);
				break;
			default:
				route(event);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!Request.ACK.equals(request.getMethod()))
				respond(event, Response.SERVER_INTERNAL_ERROR, null);
		}
	}

	private void register(RequestEvent event) throws Exception {
		Request request = event.getRequest();
		String user = userOf(((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI());
		AuthorizationHeader auth = (AuthorizationHeader) request.getHeader(AuthorizationHeader.NAME);
		if (auth == null || !_nonces.contains(auth.getNonce())) {
			String nonce = BackendStore.randomHex(32);
			_nonces.add(nonce);
			WWWAuthenticateHeader challenge = _headers.createWWWAuthenticateHeader("Digest");
			challenge.setRealm(__realm);
			challenge.setNonce(nonce);
			challenge.setAlgorithm("MD5");
			respond(event, Response.UNAUTHORIZED, challenge);
			return;
		}
		if (user == null || !user.equals(auth.getUsername()) || !checkDigest(auth, user, request.getMethod())) {
			respond(event, Response.FORBIDDEN, null);
			return;
		}

		ContactHeader contact = (ContactHeader) request.getHeader(ContactHeader.NAME);
		ExpiresHeader expiresHeader = request.getExpires();
		int expires = contact != null && contact.getExpires() >= 0 ? contact.getExpires()
				: expiresHeader != null ? expiresHeader.getExpires() : 3600;
		Response response = _messages.createResponse(Response.OK, request);
		boolean changed;
		synchronized (_store) {
			boolean wasOnline = onlineStatus(user) == 1;
			if (contact != null && (contact.isWildCard() || expires == 0)) {
				_bindings.remove(user);
			} else if (contact != null) {
				Binding binding = new Binding();
				binding.contact = contact.getAddress().getURI().toString();
				binding.expires = System.currentTimeMillis() + expires * 1000L;
				_bindings.put(user, binding);
			}
			Binding binding = _bindings.get(user);
			if (binding != null) {
				ContactHeader bound = _headers.createContactHeader(_addresses.createAddress(binding.contact));
				bound.setExpires((int) ((binding.expires - System.currentTimeMillis()) / 1000));
				response.addHeader(bound);
				response.addHeader(_headers.createExpiresHeader(expires));
			}
			changed = wasOnline != (onlineStatus(user) == 1);
		}
		transaction(event).sendResponse(response);
		if (changed)
			presenceChanged(user);
	}

	/** RFC 2617 Digest with MD5, tried against each session of the user. */
	private boolean checkDigest(AuthorizationHeader auth, String user, String method) {
		// the uri parameter as the client wrote it, which its hash covers
		java.util.regex.Matcher uri = java.util.regex.Pattern.compile("uri=\"([^\"]*)\"").matcher(auth.toString());
		String ha2 = BackendStore.md5Hex(method + ":" + (uri.find() ? uri.group(1) : String.valueOf(auth.getURI())));
		List<Session> sessions;
		synchronized (_store) {
			sessions = _store.sessionsOf(user);
		}
		for (Session cur : sessions) {
			String ha1 = BackendStore.md5Hex(user + ":" + auth.getRealm() + ":" + cur.id);
			String expected = auth.getQop() == null ? BackendStore.md5Hex(ha1 + ":" + auth.getNonce() + ":" + ha2)
					: BackendStore.md5Hex(ha1 + ":" + auth.getNonce() + ":" + String.format("%08x", auth.getNonceCount()) + ":"
							+ auth.getCNonce() + ":" + auth.getQop() + ":" + ha2);
			if (expected.equalsIgnoreCase(auth.getResponse()))
				return true;
		}
		return false;
	}

	private void subscribe(RequestEvent event) throws Exception {
		Request request = event.getRequest();
		FromHeader from = (FromHeader) request.getHeader(FromHeader.NAME);
		ToHeader to = (ToHeader) request.getHeader(ToHeader.NAME);
		ContactHeader contact = (ContactHeader) request.getHeader(ContactHeader.NAME);
		String user = userOf(from.getAddress().getURI());
		if (onlineStatus(user) != 1 || contact == null) {
			respond(event, Response.FORBIDDEN, null);
			return;
		}
		ExpiresHeader expiresHeader = request.getExpires();
		int expires = expiresHeader != null ? expiresHeader.getExpires() : 3600;
		String tag = to.getTag() != null ? to.getTag() : BackendStore.randomHex(10);
		Response response = _messages.createResponse(Response.OK, request);
		((ToHeader) response.getHeader(ToHeader.NAME)).setTag(tag);
		response.addHeader(_headers.createExpiresHeader(expires));
		response.addHeader(_headers.createContactHeader(_addresses.createAddress(myUri(null))));
		synchronized (_store) {
			if (expires == 0) {
				_subscriptions.remove(user);
			} else {
				Subscription sub = new Subscription();
				sub.callId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
				sub.subscriber = from.getAddress().toString();
				sub.subscriberTag = from.getTag();
				sub.notifier = to.getAddress().toString();
				sub.notifierTag = tag;
				sub.contact = contact.getAddress().getURI().toString();
				sub.expires = System.currentTimeMillis() + expires * 1000L;
				Subscription old = _subscriptions.put(user, sub);
				// a refresh in the same dialog: its NOTIFYs' CSeq counts on, as the subscriber refuses a lower one
				if (old != null && old.callId.equals(sub.callId))
					sub.cseq = old.cseq;
			}
		}
		transaction(event).sendResponse(response);
		if (expires > 0)
			_worker.execute(() -> sendNotify(user, null));
	}

	private void cancel(RequestEvent event) throws Exception {
		respond(event, Response.OK, null);
		ClientTransaction invite = _invites.remove(topBranch(event.getRequest()));
		if (invite != null) {
			try {
				_provider.getNewClientTransaction(invite.createCancel()).sendRequest();
			} catch (Exception e) {
				// the INVITE has its final answer already
			}
		}
	}

	/** ACK for a 2xx travels on its own: the proxy passes it on along its Route, the test call takes it. */
	private void ack(Request request) throws Exception {
		Request forward = (Request) request.clone();
		if (!popRoute(forward) || isMe(forward.getRequestURI()))
			return;
		forward.addFirst(myVia());
		_provider.sendRequest(forward);
	}

	/** INVITE, MESSAGE, BYE and the rest: along the route, or to the test call, the registered user, a group or the phone network. */
	private void route(RequestEvent event) throws Exception {
		Request request = event.getRequest();
		Request forward = (Request) request.clone();
		popRoute(forward);
		URI target = forward.getRequestURI();
		String method = request.getMethod();
		if (((ToHeader) request.getHeader(ToHeader.NAME)).getTag() != null && !isMe(target)) {
			// within a dialog: on to the peer's contact
			relay(event, forward);
			return;
		}
		// an initial request for a user of this service, whatever host its URI names
		String to = userOf(target);
		String from = userOf(((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI());
		String callId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
		if (to == null || to.isEmpty()) {
			respond(event, Request.OPTIONS.equals(method) ? Response.OK : Response.NOT_FOUND, null);
			return;
		}
		if (TEST_CALL_ID.equals(to) || _echoes.containsKey(callId)) {
			testCall(event, from, to, callId);
			return;
		}
		if (onlineStatus(from) != 1) {
			respond(event, Response.FORBIDDEN, null);
			return;
		}
		String text = textOf(request);
		boolean isInvite = Request.INVITE.equals(method);
		boolean isMessage = Request.MESSAGE.equals(method);
		int status = 0;
		Binding binding;
		Group group;
		synchronized (_store) {
			binding = _bindings.get(to);
			group = _store.groups.get(to);
			User sender = _store.users.get(from);
			if (BackendStore.isPhoneNumber(to) && (isInvite || isMessage)) {
				long price = _store.price(to, sender.currency, sender.vat, isMessage);
				if (sender.credit < price) {
					status = Response.PAYMENT_REQUIRED;
				} else if (isMessage && text != null) {
					sender.credit -= price;
					addEvent(sender.messages, callId, "MessageOut", to, text);
					status = Response.OK;
				} else if (isMessage) {
					status = Response.TEMPORARILY_UNAVAILABLE;
				}
				if (isInvite) {
					Call call = startCall(callId, from, to);
					call.payer = sender;
					call.price = price;
				}
			} else if (group != null) {
				if (!group.members.contains(from) || !isMessage || text == null) {
					// a group call needs a conference mixer, which the stand-in doesn't have
					status = isMessage ? Response.FORBIDDEN : Response.TEMPORARILY_UNAVAILABLE;
				} else {
					addEvent(sender.messages, callId, "MessageOut", to, text);
					for (String member : group.members) {
						if (!member.equals(from))
							addEvent(_store.users.get(member).messages, callId, "MessageIn", to, text);
					}
					status = Response.OK;
				}
			} else if (!_store.users.containsKey(to)) {
				status = Response.NOT_FOUND;
			} else if (binding == null || binding.expires <= System.currentTimeMillis()) {
				if (isMessage && text != null) {
					addEvent(sender.messages, callId, "MessageOut", to, text);
					addEvent(_store.users.get(to).messages, callId, "MessageIn", from, text);
					status = Response.OK;
				} else {
					status = Response.TEMPORARILY_UNAVAILABLE;
				}
				if (isInvite)
					startCall(callId, from, to);
			} else if (isInvite) {
				startCall(callId, from, to);
			}
			if (isInvite && status != 0)
				endCall(callId, false);
		}
		if (group != null && status == Response.OK) {
			for (String member : group.members) {
				if (!member.equals(from) && onlineStatus(member) == 1)
					sendToMember(forward, member, from);
			}
		}
		if (status != 0) {
			respond(event, status, null);
			return;
		}
		if (BackendStore.isPhoneNumber(to)) {
			// the phone network's far phone picks up: a stand-in like the test call
			testCall(event, from, to, callId);
			return;
		}
		forward.setRequestURI(_addresses.createURI(binding.contact));
		if (isInvite)
			forward.addHeader(_headers.createRecordRouteHeader(_addresses.createAddress(myUri(null) + ";lr")));
		relay(event, forward);
	}

	/** Stateful relay: the answers come back through processResponse. */
	private void relay(RequestEvent event, Request forward) throws Exception {
		MaxForwardsHeader maxForwards = (MaxForwardsHeader) forward.getHeader(MaxForwardsHeader.NAME);
		if (maxForwards != null) {
			if (maxForwards.getMaxForwards() <= 0) {
				respond(event, Response.TOO_MANY_HOPS, null);
				return;
			}
			maxForwards.decrementMaxForwards();
		}
		Request request = event.getRequest();
		ServerTransaction server = transaction(event);
		if (Request.INVITE.equals(request.getMethod()))
			server.sendResponse(_messages.createResponse(Response.TRYING, request));
		if (Request.BYE.equals(request.getMethod())) {
			synchronized (_store) {
				endCall(((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId(), true);
			}
		}
		forward.addFirst(myVia());
		ClientTransaction client = _provider.getNewClientTransaction(forward);
		_relays.put(client, server);
		if (Request.INVITE.equals(request.getMethod()))
			_invites.put(topBranch(request), client);
		client.sendRequest();
	}

	/** A group MESSAGE for one member: From is the group, with the sender as display name. */
	private void sendToMember(Request groupMessage, String member, String sender) {
		try {
			Request copy = (Request) groupMessage.clone();
			String contact;
			synchronized (_store) {
				Binding binding = _bindings.get(member);
				if (binding == null)
					return;
				contact = binding.contact;
			}
			copy.setRequestURI(_addresses.createURI(contact));
			FromHeader from = (FromHeader) copy.getHeader(FromHeader.NAME);
			Address group = _addresses.createAddress(myUri(userOf(groupMessage.getRequestURI())));
			group.setDisplayName(sender);
			copy.setHeader(_headers.createFromHeader(group, from.getTag()));
			copy.setHeader(_headers.createToHeader(_addresses.createAddress(myUri(member)), null));
			copy.addFirst(myVia());
			_provider.getNewClientTransaction(copy).sendRequest();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ----------------------------------------------------------------------------------------------------------------
	// >> responses

	@Override
	public void processResponse(ResponseEvent event) {
		Response response = event.getResponse();
		try {
			ClientTransaction client = event.getClientTransaction();
			if (client == null) {
				// a 2xx to an INVITE sent again after its transaction ended: pass it on without state
				Response forward = (Response) response.clone();
				forward.removeFirst(ViaHeader.NAME);
				if (forward.getHeader(ViaHeader.NAME) != null)
					_provider.sendResponse(forward);
				return;
			}
			int status = response.getStatusCode();
			String method = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod();
			if (Request.NOTIFY.equals(method) && status >= 300) {
				dropSubscription(client.getRequest());
				return;
			}
			ServerTransaction server = _relays.get(client);
			if (server == null || status == Response.TRYING)
				return;
			if (status >= 200) {
				_relays.remove(client);
				if (Request.INVITE.equals(method)) {
					_invites.values().remove(client);
					synchronized (_store) {
						Call call = _calls.get(((CallIdHeader) response.getHeader(CallIdHeader.NAME)).getCallId());
						if (call != null && status < 300 && call.answered == 0)
							call.answered = System.currentTimeMillis();
						else if (call != null)
							endCall(call.out.id, false);
					}
				} else if (Request.MESSAGE.equals(method) && status < 300) {
					keepMessage(client.getRequest(), false);
				}
			}
			Response forward = (Response) response.clone();
			forward.removeFirst(ViaHeader.NAME);
			server.sendResponse(forward);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void processTimeout(TimeoutEvent event) {
		if (event.isServerTransaction())
			return;
		ClientTransaction client = event.getClientTransaction();
		ServerTransaction server = _relays.remove(client);
		Request request = client.getRequest();
		try {
			if (Request.NOTIFY.equals(request.getMethod())) {
				dropSubscription(request);
			} else if (server != null) {
				// a MESSAGE that its user didn't take: kept as for an offline user
				boolean kept = Request.MESSAGE.equals(request.getMethod()) && keepMessage(request, true);
				if (Request.INVITE.equals(request.getMethod())) {
					_invites.values().remove(client);
					synchronized (_store) {
						endCall(((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId(), false);
					}
				}
				server.sendResponse(_messages.createResponse(kept ? Response.OK : Response.REQUEST_TIMEOUT, server.getRequest()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void processIOException(IOExceptionEvent event) {
	}

	@Override
	public void processTransactionTerminated(TransactionTerminatedEvent event) {
		if (!event.isServerTransaction())
			_relays.remove(event.getClientTransaction());
	}

	@Override
	public void processDialogTerminated(DialogTerminatedEvent event) {
	}

	// ----------------------------------------------------------------------------------------------------------------
	// >> presence

	/** Tells every subscriber who has the user as a friend. */
	private void presenceChanged(String userId) {
		List<String> subscribers = new ArrayList<String>();
		synchronized (_store) {
			for (String cur : _subscriptions.keySet()) {
				User user = _store.users.get(cur);
				if (user != null && Boolean.TRUE.equals(user.friends.get(userId)))
					subscribers.add(cur);
			}
		}
		for (String cur : subscribers)
			_worker.execute(() -> sendNotify(cur, null));
	}

	/** NOTIFY to the user's subscription: the given body, or the presence of the friends for null. */
	private void sendNotify(String userId, String body) {
		try {
			Request notify;
			synchronized (_store) {
				Subscription sub = _subscriptions.get(userId);
				User user = _store.users.get(userId);
				if (sub == null || user == null)
					return;
				if (body == null) {
					StringBuilder ids = new StringBuilder();
					StringBuilder digits = new StringBuilder();
					for (Map.Entry<String, Boolean> cur : user.friends.entrySet()) {
						int status = onlineStatus(cur.getKey());
						if (cur.getValue() && status != 0) {
							ids.append(cur.getKey()).append('\n');
							digits.append(status);
						}
					}
					body = ids + "os:" + digits;
				}
				notify = _messages.createRequest(_addresses.createURI(sub.contact), Request.NOTIFY,
						_headers.createCallIdHeader(sub.callId), _headers.createCSeqHeader(sub.cseq++, Request.NOTIFY),
						_headers.createFromHeader(_addresses.createAddress(sub.notifier), sub.notifierTag),
						_headers.createToHeader(_addresses.createAddress(sub.subscriber), sub.subscriberTag),
						new ArrayList<ViaHeader>(List.of(myVia())), _headers.createMaxForwardsHeader(70),
						_headers.createContentTypeHeader("text", "plain"), body.getBytes(StandardCharsets.UTF_8));
				notify.addHeader(_headers.createEventHeader("presence"));
				SubscriptionStateHeader state = _headers.createSubscriptionStateHeader(SubscriptionStateHeader.ACTIVE);
				state.setExpires((int) Math.max(0, (sub.expires - System.currentTimeMillis()) / 1000));
				notify.addHeader(state);
				notify.addHeader(_headers.createContactHeader(_addresses.createAddress(myUri(null))));
			}
			_provider.getNewClientTransaction(notify).sendRequest();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dropSubscription(Request notify) {
		String callId = ((CallIdHeader) notify.getHeader(CallIdHeader.NAME)).getCallId();
		synchronized (_store) {
			_subscriptions.values().removeIf(sub -> sub.callId.equals(callId));
		}
	}

	/** Ends the registrations and subscriptions that have run out. */
	private void expire() {
		List<String> gone = new ArrayList<String>();
		synchronized (_store) {
			long now = System.currentTimeMillis();
			for (Iterator<Map.Entry<String, Binding>> it = _bindings.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, Binding> cur = it.next();
				if (cur.getValue().expires <= now) {
					it.remove();
					gone.add(cur.getKey());
				}
			}
			_subscriptions.values().removeIf(sub -> sub.expires <= now);
		}
		for (String cur : gone)
			presenceChanged(cur);
	}

	// ----------------------------------------------------------------------------------------------------------------
	// >> history and the test call

	/** A relayed or undelivered text MESSAGE goes into the histories of both users. */
	private boolean keepMessage(Request request, boolean undelivered) {
		String text = textOf(request);
		if (text == null)
			return false;
		String from = userOf(((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI());
		String to = userOf(((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI());
		String callId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
		synchronized (_store) {
			User sender = _store.users.get(from);
			User receiver = _store.users.get(to);
			if (sender == null || receiver == null)
				return false;
			addEvent(sender.messages, callId, "MessageOut", to, text);
			addEvent(receiver.messages, callId, "MessageIn", from, text);
		}
		return true;
	}

	private static void addEvent(List<Event> history, String id, String type, String contact, String text) {
		Event event = new Event();
		event.id = id;
		event.type = type;
		event.contact = contact;
		event.description = text;
		history.add(event);
	}

	/** Both users' entries of a call, written when it starts and completed when it ends. */
	private Call startCall(String callId, String from, String to) {
		Call call = new Call();
		call.out = new Event();
		call.out.id = callId;
		call.out.type = "CallOut";
		call.out.contact = to;
		User caller = _store.users.get(from);
		if (caller != null)
			caller.calls.add(call.out);
		User callee = _store.users.get(to);
		if (callee != null) {
			call.in = new Event();
			call.in.id = callId;
			call.in.type = "CallIn";
			call.in.contact = from;
			call.in.missed = true;
			callee.calls.add(call.in);
		}
		_calls.put(callId, call);
		return call;
	}

	private void endCall(String callId, boolean hungUp) {
		Call call = _calls.remove(callId);
		if (call != null && call.answered > 0 && hungUp) {
			call.out.duration = System.currentTimeMillis() - call.answered;
			if (call.payer != null)
				call.payer.credit -= (call.out.duration + 59999) / 60000 * call.price;
			if (call.in != null) {
				call.in.duration = call.out.duration;
				call.in.missed = false;
			}
		}
	}

	/** The test-call contact or a phone number: answers with the offered formats and sends each RTP packet back where it came from. */
	private void testCall(RequestEvent event, String from, String to, String callId) throws Exception {
		Request request = event.getRequest();
		if (Request.BYE.equals(request.getMethod())) {
			DatagramSocket echo = _echoes.remove(callId);
			if (echo != null)
				echo.close();
			synchronized (_store) {
				endCall(callId, true);
			}
			respond(event, Response.OK, null);
			return;
		}
		if (!Request.INVITE.equals(request.getMethod())) {
			respond(event, Request.OPTIONS.equals(request.getMethod()) ? Response.OK : Response.NOT_IMPLEMENTED, null);
			return;
		}
		String offer = request.getRawContent() == null ? "" : new String(request.getRawContent(), StandardCharsets.UTF_8);
		DatagramSocket echo = _echoes.get(callId);
		if (echo == null)
			echo = new DatagramSocket(0, InetAddress.getByName(BackendServer.LOCAL_ADDRESS));
		StringBuilder answer = new StringBuilder("v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=FriendCaller test call\r\n")
				.append("c=IN IP4 127.0.0.1\r\nt=0 0\r\n");
		boolean audio = false;
		int dtmf = -1;
		for (String line : offer.split("\r?\n")) {
			if (line.matches("a=rtpmap:\\d+ telephone-event/.*"))
				dtmf = Integer.parseInt(line.substring(9, line.indexOf(' ')));
			if (line.startsWith("m=")) {
				String[] media = line.substring(2).trim().split(" ", 4);
				boolean echoed = !audio && media[0].equals("audio") && media.length == 4;
				audio |= echoed;
				answer.append("m=").append(media[0]).append(' ').append(echoed ? echo.getLocalPort() : 0)
						.append(' ').append(media.length > 2 ? media[2] : "RTP/AVP").append(' ')
						.append(media.length > 3 ? media[3] : "0").append("\r\n");
			}
		}
		if (!audio) {
			echo.close();
			respond(event, Response.NOT_ACCEPTABLE_HERE, null);
			return;
		}
		if (_echoes.put(callId, echo) == null)
			startEcho(echo, dtmf, _digits.computeIfAbsent(callId, id -> new StringBuffer()));
		synchronized (_store) {
			Call call = _calls.containsKey(callId) ? _calls.get(callId) : startCall(callId, from, to);
			if (call.answered == 0)
				call.answered = System.currentTimeMillis();
		}
		ServerTransaction server = transaction(event);
		Response ok = _messages.createResponse(Response.OK, request);
		((ToHeader) ok.getHeader(ToHeader.NAME)).setTag(BackendStore.randomHex(10));
		ok.addHeader(_headers.createContactHeader(_addresses.createAddress(myUri(to))));
		ok.setContent(answer.toString(), _headers.createContentTypeHeader("application", "sdp"));
		server.sendResponse(_messages.createResponse(Response.RINGING, request));
		server.sendResponse(ok);
	}

	/** Echoes the RTP; the first packet of each telephone-event of that payload type adds its digit. */
	private static void startEcho(DatagramSocket echo, int dtmf, StringBuffer digits) {
		Thread t = new Thread(() -> {
			byte[] buffer = new byte[2048];
			while (!echo.isClosed()) {
				try {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					echo.receive(packet);
					// the marker bit and payload type in the header's byte 1, the event after the 12 bytes of header
					if (packet.getLength() >= 16 && (buffer[1] & 0xFF) == (0x80 | dtmf) && buffer[12] >= 0 && buffer[12] < 16)
						digits.append("0123456789*#ABCD".charAt(buffer[12]));
					echo.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
				} catch (Exception e) {
					// closed by BYE or stop
				}
			}
		}, "BackendSip-echo");
		t.setDaemon(true);
		t.start();
	}

	// ----------------------------------------------------------------------------------------------------------------
	// >> helpers

	private ServerTransaction transaction(RequestEvent event) throws Exception {
		ServerTransaction ret = event.getServerTransaction();
		return ret != null ? ret : _provider.getNewServerTransaction(event.getRequest());
	}

	private void respond(RequestEvent event, int status, WWWAuthenticateHeader challenge) {
		try {
			Response response = _messages.createResponse(status, event.getRequest());
			if (challenge != null)
				response.addHeader(challenge);
			if (status >= 200 && ((ToHeader) response.getHeader(ToHeader.NAME)).getTag() == null)
				((ToHeader) response.getHeader(ToHeader.NAME)).setTag(BackendStore.randomHex(10));
			transaction(event).sendResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Removes the top Route when it names this proxy. */
	private boolean popRoute(Request request) {
		RouteHeader route = (RouteHeader) request.getHeader(RouteHeader.NAME);
		if (route != null && isMe(route.getAddress().getURI())) {
			request.removeFirst(RouteHeader.NAME);
			return true;
		}
		return false;
	}

	private boolean isMe(URI uri) {
		if (!(uri instanceof SipURI))
			return false;
		SipURI sip = (SipURI) uri;
		int port = sip.getPort() < 0 ? 5060 : sip.getPort();
		return (sip.getHost().equals(BackendServer.LOCAL_ADDRESS) || sip.getHost().equals("localhost")) && port == _port;
	}

	private static String userOf(URI uri) {
		return uri instanceof SipURI ? ((SipURI) uri).getUser() : null;
	}

	private String myUri(String user) {
		return "sip:" + (user == null ? "" : user + "@") + BackendServer.LOCAL_ADDRESS + ":" + _port;
	}

	private ViaHeader myVia() throws Exception {
		return _headers.createViaHeader(BackendServer.LOCAL_ADDRESS, _port, ListeningPoint.UDP, "z9hG4bK" + BackendStore.randomHex(16));
	}

	private static String topBranch(Request request) {
		return ((ViaHeader) request.getHeader(ViaHeader.NAME)).getBranch();
	}

	/** The body of a text/plain request, else null. */
	private static String textOf(Request request) {
		ContentTypeHeader type = (ContentTypeHeader) request.getHeader(ContentTypeHeader.NAME);
		if (type == null || request.getRawContent() == null || !"text".equalsIgnoreCase(type.getContentType())
				|| !"plain".equalsIgnoreCase(type.getContentSubType()))
			return null;
		return new String(request.getRawContent(), StandardCharsets.UTF_8);
	}
}
