package com.telnevex.sip;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPSessionListener;
import com.telnevex.sip.audio.Capture;
import com.telnevex.sip.audio.Play;

import gov.nist.javax.sip.SipStackExt;
import gov.nist.javax.sip.Utils;
import gov.nist.javax.sip.clientauthutils.AccountManager;
import gov.nist.javax.sip.clientauthutils.AuthenticationHelper;
import gov.nist.javax.sip.clientauthutils.UserCredentials;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sdp.MediaDescription;
import javax.sdp.SdpFactory;
import javax.sdp.SessionDescription;
import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogState;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionAlreadyExistsException;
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
import javax.sip.header.EventHeader;
import javax.sip.header.ExtensionHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * SIP user agent on JAIN-SIP, over UDP through one proxy: it registers the user with the session
 * id as its digest password, places and takes calls (SDP offer and answer, audio over an
 * RTPSession per line), sends and takes messages with their delivery answers and read reports,
 * and subscribes to the presence of the user's friends. Everything it learns goes to its
 * SipListener.
 *
 * What travels beside plain SIP: a message's rich media key in the header X-RichMedia (a push
 * message's type in X-MessageType, a verification SMS marked by X-VerifySms: true); a read report
 * is a MESSAGE of type application/x-readreport whose body is the id (Call-ID) of the message read;
 * a group call's state is a MESSAGE of type application/x-groupcall with one item a line: the
 * group id, "video" or "audio", then the members. A presence NOTIFY (text/plain) lists one entry a
 * line, see processPresenceData.
 */
public abstract class SipHandler implements javax.sip.SipListener {

	public static final String KEY_STATUS = "STATUS";
	public static final String STATUS_ONLINE = "ONLINE";
	public static final String STATUS_OFFLINE = "OFFLINE";

	private static final String HEADER_RICH_MEDIA = "X-RichMedia";
	private static final String HEADER_MESSAGE_TYPE = "X-MessageType";
	private static final String HEADER_VERIFY_SMS = "X-VerifySms";
	private static final String HEADER_XVERSION = "X-Version";
	private static final String CONTENT_READREPORT = "x-readreport";
	private static final String CONTENT_GROUPCALL = "x-groupcall";
	private static final String EVENT_PRESENCE = "presence";

	/** the message status that a read report stands for */
	private static final int MESSAGE_STATUS_READ = 4;

	/** JAIN-SIP gives up on a request after 32 s (64*T1) */
	private static final long RESPONSE_TIMEOUT = 35000;
	private static final long UNREGISTER_TIMEOUT = 5000;
	/** RFC 3261 18.1.1: larger requests risk fragmentation over UDP */
	private static final int MAX_UDP_REQUEST = 1300;

	private static final int LINE_IDLE = 1;
	private static final int LINE_CALLING = 2;
	private static final int LINE_RINGING = 3;
	private static final int LINE_ANSWERED = 4;
	private static final int LINE_CONNECTED = 5;

	private static int __stackCount = 0;

	protected final List<Line> lines = new CopyOnWriteArrayList<Line>();
	protected SipProvider sipProvider;
	protected String maxReceiveRes = null;
	protected AddressManager addressManager;

	private final String _sipProxy;
	private final int _sipPort;
	private final String _portmapper;
	private final int _portmapperPort;
	private final String _username;
	private final String _password;
	private final int _numLines;

	private SipListener _listener = null;
	private SipStack _sipStack;
	private AddressFactory _addressFactory;
	private HeaderFactory _headerFactory;
	private MessageFactory _messageFactory;
	private AuthenticationHelper _authHelper;
	private ListeningPoint _listeningPoint;

	private final Object _stateLock = new Object();
	private final Object _registerLock = new Object();
	private boolean _isInitialized = false;
	private boolean _isRegistered = false;
	private boolean _isShutdown = false;
	private CallIdHeader _registerCallId;
	private long _registerCSeq = 0;
	private String _externalAddress = null;
	private String _tag = null;
	private int _references = 0;
	private int _hasVideo = 0;
	private Dialog _subscribeDialog = null;
	private int _subscribeExpires = 0;

	public SipHandler(String localAddress, String sipProxy, int sipPort, String portmapper,
			int portmapperPort, String username, String password) {
		this(localAddress, sipProxy, sipPort, portmapper, portmapperPort, username, password, 1);
	}

	public SipHandler(String localAddress, String sipProxy, int sipPort, String username,
			String password, int numLines) {
		this(localAddress, sipProxy, sipPort, null, 0, username, password, numLines);
	}

	public SipHandler(String localAddress, String sipProxy, int sipPort, String username,
			String password) {
		this(localAddress, sipProxy, sipPort, null, 0, username, password, 1);
	}

	/**
	 * Uses the first proxy of the list, written "host:port" or "host" (port 5060).
	 */
	public SipHandler(String localAddress, LinkedList<String> proxyList, String username,
			String password) {
		this(localAddress, proxyHost(proxyList.getFirst()), proxyPort(proxyList.getFirst()), null, 0,
				username, password, 1);
	}

	private SipHandler(String localAddress, String sipProxy, int sipPort, String portmapper,
			int portmapperPort, String username, String password, int numLines) {
		_sipProxy = sipProxy;
		_sipPort = sipPort;
		_portmapper = portmapper;
		_portmapperPort = portmapperPort;
		_username = username;
		_password = password;
		_numLines = numLines;
		init(localAddress);
	}

	private static String proxyHost(String proxy) {
		String entry = proxy.trim();
		int colon = entry.lastIndexOf(':');
		return colon < 0 ? entry : entry.substring(0, colon);
	}

	private static int proxyPort(String proxy) {
		String entry = proxy.trim();
		int colon = entry.lastIndexOf(':');
		return colon < 0 ? ListeningPoint.PORT_5060 : Integer.parseInt(entry.substring(colon + 1));
	}

	private static int getFreePort(String localAddress) throws Exception {
		DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName(localAddress));
		try {
			return socket.getLocalPort();
		} finally {
			socket.close();
		}
	}

	/**
	 * Builds the stack on a free UDP port of localAddress, every request going out through the
	 * proxy.
	 */
	private void init(String localAddress) {
		try {
			SipFactory sipFactory = SipFactory.getInstance();
			sipFactory.setPathName("gov.nist");
			Properties properties = new Properties();
			synchronized (SipHandler.class) {
				properties.setProperty("javax.sip.STACK_NAME", "SipHandler" + (++__stackCount) + "-" + _username);
			}
			properties.setProperty("javax.sip.OUTBOUND_PROXY", _sipProxy + ":" + _sipPort + "/" + ListeningPoint.UDP);
			properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
			_sipStack = sipFactory.createSipStack(properties);
			_addressFactory = sipFactory.createAddressFactory();
			_headerFactory = sipFactory.createHeaderFactory();
			_messageFactory = sipFactory.createMessageFactory();
			_listeningPoint = _sipStack.createListeningPoint(localAddress, getFreePort(localAddress), ListeningPoint.UDP);
			sipProvider = _sipStack.createSipProvider(_listeningPoint);
			sipProvider.addSipListener(this);
			_authHelper = ((SipStackExt) _sipStack).getAuthenticationHelper(new AccountManager() {
				@Override
				public UserCredentials getCredentials(ClientTransaction challengedTransaction, String realm) {
					return new UserCredentials() {
						public String getUserName() {
							return _username;
						}

						public String getPassword() {
							return _password;
						}

						public String getSipDomain() {
							return _sipProxy;
						}
					};
				}
			}, _headerFactory);
			_sipStack.start();
			_registerCallId = sipProvider.getNewCallId();
			addressManager = new AddressManager(localAddress);
			synchronized (_stateLock) {
				_isInitialized = true;
				_stateLock.notifyAll();
			}
			SipLogger.debug("SipHandler: " + _username + " at " + localAddress + ":" + _listeningPoint.getPort()
					+ ", proxy " + _sipProxy + ":" + _sipPort);
		} catch (Exception e) {
			SipLogger.error("SipHandler init", e);
		}
	}

	public void setSipListener(SipListener listener) {
		_listener = listener;
	}

	public synchronized void incrementReferenceCount() {
		_references++;
	}

	/**
	 * The last reference gone, the handler shuts down.
	 */
	public void decrementReferenceCount() {
		boolean isLast;
		synchronized (this) {
			_references--;
			isLast = _references <= 0;
		}
		if (isLast)
			shutdown();
	}

	public synchronized int getReferences() {
		return _references;
	}

	public String getUsername() {
		return _username;
	}

	public String getSipProxy() {
		return _sipProxy;
	}

	public int getSipPort() {
		return _sipPort;
	}

	/**
	 * The address that the registrar saw the last REGISTER come from, or null before one succeeded.
	 */
	public String getExternalAddress() {
		return _externalAddress;
	}

	public void setHasVideo(int hasVideo) {
		_hasVideo = hasVideo;
	}

	/**
	 * The tag of this user agent in From and To.
	 */
	public String createTag() {
		return Utils.getInstance().generateTag();
	}

	private synchronized String getTag() {
		if (_tag == null)
			_tag = createTag();
		return _tag;
	}

	/** The RTP payload types offered, best first. */
	protected abstract int[] getCodecs();

	protected abstract Line createLine(SipHandler sipHandler, int lineNum);

	/** Sent with REGISTER as X-Version: the form of presence data that this client reads. */
	protected abstract int getXVersion();

	// ----------------------------------------------------------------------------------------------
	// registration

	/**
	 * Waits up to the given seconds until the stack is up.
	 */
	public void waitForInit(int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		synchronized (_stateLock) {
			long left;
			while (!_isInitialized && (left = end - System.currentTimeMillis()) > 0) {
				try {
					_stateLock.wait(left);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * Waits until a REGISTER has succeeded, or the handler is shut down.
	 */
	public void waitForRegister() throws InterruptedException {
		synchronized (_stateLock) {
			while (!_isRegistered && !_isShutdown)
				_stateLock.wait();
		}
	}

	/**
	 * REGISTERs the user for expires seconds (0 unregisters) and waits for the answer; a digest
	 * challenge is answered with the user id and the session id. Returns whether the registrar
	 * accepted it.
	 */
	public boolean register(int expires, boolean toDeviceToo) {
		if (!_isInitialized)
			return false;
		synchronized (_registerLock) {
			boolean success = false;
			try {
				Request request = createRequest(Request.REGISTER, userUri(null),
						ownAddress(), _registerCallId, ++_registerCSeq);
				request.addHeader(_headerFactory.createExpiresHeader(expires));
				request.addHeader(_headerFactory.createHeader(HEADER_XVERSION, Integer.toString(getXVersion())));
				Response response = sendAndWait(request, expires > 0 ? RESPONSE_TIMEOUT : UNREGISTER_TIMEOUT);
				success = response != null && response.getStatusCode() / 100 == 2;
				if (success) {
					ViaHeader via = (ViaHeader) response.getHeader(ViaHeader.NAME);
					_externalAddress = via.getReceived() != null ? via.getReceived() : via.getHost();
				}
				SipLogger.debug("REGISTER " + _username + " (" + expires + "): "
						+ (response == null ? "no answer" : Integer.toString(response.getStatusCode())));
			} catch (Exception e) {
				SipLogger.error("register", e);
			}
			setRegistered(success && expires > 0);
			return success;
		}
	}

	private void setRegistered(boolean registered) {
		boolean changed;
		synchronized (_stateLock) {
			changed = _isRegistered != registered;
			_isRegistered = registered;
			_stateLock.notifyAll();
		}
		if (changed) {
			Properties details = new Properties();
			details.setProperty(KEY_STATUS, registered ? STATUS_ONLINE : STATUS_OFFLINE);
			_listener.statusMessage(this, registered ? "Registered" : "Not registered");
			_listener.notifyStatusChange(0, details);
		}
	}

	/**
	 * Hangs up, unregisters and stops the stack; a second call does nothing.
	 */
	public void shutdown() {
		synchronized (_stateLock) {
			if (_isShutdown)
				return;
			_isShutdown = true;
			_stateLock.notifyAll();
		}
		for (Line cur : lines) {
			if (cur._status != LINE_IDLE)
				sendCancel(cur);
		}
		if (_isRegistered)
			register(0, false);
		if (_sipStack != null) {
			sipProvider.removeSipListener(this);
			_sipStack.stop();
		}
	}

	// ----------------------------------------------------------------------------------------------
	// presence

	/**
	 * SUBSCRIBEs to the presence of the user's friends for expires seconds, within the running
	 * subscription when there is one. Each NOTIFY then goes to processPresenceData.
	 */
	public synchronized Dialog sendSubscribe(int expires) {
		try {
			_subscribeExpires = expires;
			Dialog dialog = _subscribeDialog;
			boolean inDialog = dialog != null && dialog.getState() == DialogState.CONFIRMED;
			Request request = inDialog ? dialog.createRequest(Request.SUBSCRIBE)
					: createRequest(Request.SUBSCRIBE, ownUri(), ownAddress(), sipProvider.getNewCallId(), 1);
			request.addHeader(_headerFactory.createEventHeader(EVENT_PRESENCE));
			request.addHeader(_headerFactory.createExpiresHeader(expires));
			ClientTransaction ct = sipProvider.getNewClientTransaction(request);
			if (inDialog)
				dialog.sendRequest(ct);
			else
				ct.sendRequest();
			_subscribeDialog = ct.getDialog();
		} catch (Exception e) {
			SipLogger.error("sendSubscribe", e);
			_subscribeDialog = null;
		}
		return _subscribeDialog;
	}

	/**
	 * true: SUBSCRIBEs again at once, so that the next NOTIFY brings the presence anew.
	 */
	public void setRefreshPresence(boolean refreshPresence) {
		if (refreshPresence && _subscribeExpires > 0)
			sendSubscribe(_subscribeExpires);
	}

	/**
	 * A presence NOTIFY's body: one entry a line, the user ids of the present friends; with
	 * X-Version 1 the last line may be "os:" followed by one digit a listed user, its online status.
	 */
	protected void processPresenceData(byte[] content) {
		LinkedList<String> presenceList = new LinkedList<String>();
		if (content != null) {
			for (String cur : toText(content).split("\n")) {
				String entry = cur.trim();
				if (entry.length() > 0)
					presenceList.add(entry);
			}
		}
		_listener.presence(presenceList);
	}

	// ----------------------------------------------------------------------------------------------
	// messages

	/**
	 * Sends a text MESSAGE to the user id to, with the id callId (a new one when null) and the
	 * key of its rich media part, if any. Returns the id, or null when it could not be sent; the
	 * answer goes to messageResponse.
	 */
	public String sendMessage(String sessionId, String to, String text, boolean isVerifySms,
			String callId, String richMediaKey) {
		return sendTextMessage(to, text, isVerifySms, callId, richMediaKey, null);
	}

	/**
	 * Sends a message of the given type (1: push message), as the other sendMessage.
	 */
	public String sendMessage(int type, String sessionId, String to, String text, boolean isVerifySms) {
		return sendTextMessage(to, text, isVerifySms, null, null, type);
	}

	private String sendTextMessage(String to, String text, boolean isVerifySms, String callId,
			String richMediaKey, Integer type) {
		try {
			CallIdHeader callIdHeader = callId == null ? sipProvider.getNewCallId()
					: _headerFactory.createCallIdHeader(callId);
			Request request = createRequest(Request.MESSAGE, userUri(to), userAddress(to), callIdHeader, 1);
			ContentTypeHeader contentType = _headerFactory.createContentTypeHeader("text", "plain");
			contentType.setParameter("charset", "UTF-8");
			request.setContent(text.getBytes("UTF-8"), contentType);
			if (richMediaKey != null)
				request.addHeader(_headerFactory.createHeader(HEADER_RICH_MEDIA, richMediaKey));
			if (isVerifySms)
				request.addHeader(_headerFactory.createHeader(HEADER_VERIFY_SMS, "true"));
			if (type != null)
				request.addHeader(_headerFactory.createHeader(HEADER_MESSAGE_TYPE, type.toString()));
			sipProvider.getNewClientTransaction(request).sendRequest();
			return callIdHeader.getCallId();
		} catch (Exception e) {
			SipLogger.error("sendMessage", e);
			return null;
		}
	}

	/**
	 * Tells the user id to that the message msgId has been read; waits for the answer and returns
	 * whether it was delivered.
	 */
	public boolean sendReadReport(String sessionId, String to, String msgId) {
		try {
			Request request = createRequest(Request.MESSAGE, userUri(to), userAddress(to), sipProvider.getNewCallId(), 1);
			request.setContent(msgId.getBytes("UTF-8"),
					_headerFactory.createContentTypeHeader("application", CONTENT_READREPORT));
			Response response = sendAndWait(request, RESPONSE_TIMEOUT);
			return response != null && response.getStatusCode() / 100 == 2;
		} catch (Exception e) {
			SipLogger.error("sendReadReport", e);
			return false;
		}
	}

	private void processMessage(Request request, ServerTransaction st) throws Exception {
		st.sendResponse(_messageFactory.createResponse(Response.OK, request));
		String from = userOf((FromHeader) request.getHeader(FromHeader.NAME));
		String callId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
		String text = request.getRawContent() == null ? "" : toText(request.getRawContent());
		ContentTypeHeader contentType = (ContentTypeHeader) request.getHeader(ContentTypeHeader.NAME);
		String subType = contentType == null ? "" : contentType.getContentSubType();
		if (CONTENT_READREPORT.equalsIgnoreCase(subType)) {
			_listener.readreport(text.trim(), MESSAGE_STATUS_READ);
		} else if (CONTENT_GROUPCALL.equalsIgnoreCase(subType)) {
			LinkedList<String> items = new LinkedList<String>();
			for (String cur : text.split("\n")) {
				if (cur.trim().length() > 0)
					items.add(cur.trim());
			}
			if (items.size() >= 2) {
				String groupId = items.removeFirst();
				boolean isVideo = "video".equalsIgnoreCase(items.removeFirst());
				_listener.groupCall(groupId, items, isVideo);
			}
		} else {
			ExtensionHeader richMedia = (ExtensionHeader) request.getHeader(HEADER_RICH_MEDIA);
			_listener.message(this, from, text, callId, richMedia == null ? null : richMedia.getValue());
		}
	}

	// ----------------------------------------------------------------------------------------------
	// calls

	/**
	 * Calls the user id to (a group id when isGroup) on a free line, offering the codecs of
	 * getCodecs and video when asked and possible.
	 */
	public void invite(String to, boolean useVideo, boolean isGroup) {
		Line line = takeFreeLine(LINE_CALLING);
		if (line == null) {
			_listener.statusMessage(this, "No free line");
			return;
		}
		try {
			line.startCall(sipProvider.getNewCallId().getCallId(), to, false);
			line.useVideo = useVideo && _hasVideo > 0;
			line.rtpPort = getFreePort(addressManager.getHostAddress());
			line.natCheck(_portmapper, _portmapperPort);
			line.createPreInviteAudio();

			Request request = createRequest(Request.INVITE, userUri(to), userAddress(to),
					_headerFactory.createCallIdHeader(line._callId), 1);
			request.setContent(createSdp(line, getCodecs(), line.useVideo),
					_headerFactory.createContentTypeHeader("application", "sdp"));
			ClientTransaction ct = sipProvider.getNewClientTransaction(request);
			if (isGroup) {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("GroupCall", to);
				ct.setApplicationData(data);
			}
			line.inviteClientTransaction = ct;
			ct.sendRequest();
			_listener.statusMessage(this, "Calling " + to);
		} catch (Exception e) {
			SipLogger.error("invite", e);
			line.setIdle();
			line.shutdownAudio();
			_listener.connectionFailed(this, line, Response.SERVER_INTERNAL_ERROR);
		}
	}

	/**
	 * Takes the call that rings, with video when asked and offered. Returns false when none rings.
	 */
	public boolean sendInviteOK(boolean useVideo) {
		Line line = null;
		for (Line cur : lines) {
			if (cur._status == LINE_RINGING)
				line = cur;
		}
		if (line == null)
			return false;
		try {
			line._status = LINE_ANSWERED;
			line.useVideo = useVideo && line._isIncomingVideoCall && _hasVideo > 0;
			line.createAudio(line._inviteRequest);
			if (line.useVideo && line.rtpSession != null)
				line.rtpSession.startVideo();
			line._inviteServerTransaction.sendResponse(createLineResponse(Response.OK, line,
					createSdp(line, line._answerFormats, line.useVideo)));
			return true;
		} catch (Exception e) {
			SipLogger.error("sendInviteOK", e);
			return false;
		}
	}

	/**
	 * Ends the calls of all lines.
	 */
	public void hangUp() {
		for (Line cur : lines) {
			if (cur._status != LINE_IDLE)
				hangUp(cur);
		}
	}

	public void hangUp(Line line) {
		sendCancel(line);
	}

	/**
	 * Ends the line's call in whatever state: a call still being placed is CANCELled, one that
	 * rings here is declined (603), one set up gets a BYE. The line's audio is shut down.
	 */
	public void sendCancel(Line line) {
		int status = line._status;
		line.setIdle();
		try {
			if (status == LINE_CALLING) {
				Request cancel = line.inviteClientTransaction.createCancel();
				sipProvider.getNewClientTransaction(cancel).sendRequest();
			} else if (status == LINE_RINGING) {
				line._inviteServerTransaction.sendResponse(createLineResponse(Response.DECLINE, line, null));
			} else if (status == LINE_ANSWERED || status == LINE_CONNECTED) {
				Dialog dialog = line.getDialog();
				ClientTransaction ct = sipProvider.getNewClientTransaction(dialog.createRequest(Request.BYE));
				dialog.sendRequest(ct);
			}
		} catch (Exception e) {
			SipLogger.error("sendCancel", e);
		}
		line.shutdownAudio();
	}

	/**
	 * Sends the DTMF digit on the lines whose call is set up.
	 */
	public void sendDTMF(int digit) {
		for (Line cur : lines) {
			if (cur._status == LINE_CONNECTED)
				cur.sendDTMFTone(digit);
		}
	}

	private Line takeFreeLine(int status) {
		synchronized (lines) {
			Line free = null;
			for (Line cur : lines) {
				if (cur._status == LINE_IDLE) {
					free = cur;
					break;
				}
			}
			if (free == null && lines.size() < _numLines) {
				free = createLine(this, lines.size());
				lines.add(free);
			}
			if (free != null)
				free._status = status;
			return free;
		}
	}

	private Line findLine(String callId) {
		for (Line cur : lines) {
			if (callId.equals(cur._callId))
				return cur;
		}
		return null;
	}

	private void processInvite(Request request, ServerTransaction st) throws Exception {
		String callId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
		Line existing = findLine(callId);
		if (existing != null) {
			if (existing._status == LINE_CONNECTED) {
				SessionDescription reOffer = parseSdp(request.getRawContent());
				int[] reFormats = reOffer == null ? getCodecs() : getAnswerFormats(reOffer);
				if (reFormats.length == 0) {
					st.sendResponse(_messageFactory.createResponse(Response.NOT_ACCEPTABLE_HERE, request));
					return;
				}
				Response ok = _messageFactory.createResponse(Response.OK, request);
				ok.addHeader(createContactHeader());
				ok.setContent(createSdp(existing, reFormats, existing.useVideo && (reOffer == null || hasVideo(reOffer))),
						_headerFactory.createContentTypeHeader("application", "sdp"));
				st.sendResponse(ok);
			}
			return;
		}
		SessionDescription offer = parseSdp(request.getRawContent());
		int[] formats = offer == null ? getCodecs() : getAnswerFormats(offer);
		if (formats.length == 0) {
			st.sendResponse(_messageFactory.createResponse(Response.NOT_ACCEPTABLE_HERE, request));
			return;
		}
		Line line = takeFreeLine(LINE_RINGING);
		if (line == null) {
			st.sendResponse(_messageFactory.createResponse(Response.BUSY_HERE, request));
			return;
		}
		String from = userOf((FromHeader) request.getHeader(FromHeader.NAME));
		line.startCall(callId, from, offer != null && hasVideo(offer));
		line._inviteServerTransaction = st;
		line._inviteRequest = request;
		line._answerFormats = formats;
		line.useVideo = false;
		line.rtpPort = getFreePort(addressManager.getHostAddress());
		line.natCheck(_portmapper, _portmapperPort);

		st.sendResponse(createLineResponse(Response.RINGING, line, null));
		if (offer != null) {
			line.createAudioForSessionProgress(request);
			st.sendResponse(createLineResponse(Response.SESSION_PROGRESS, line, createSdp(line, formats, false)));
		}
		_listener.ring(this, line, from);
	}

	private void processInviteResponse(ClientTransaction ct, Response response) throws Exception {
		int code = response.getStatusCode();
		Line line = findLine(((CallIdHeader) response.getHeader(CallIdHeader.NAME)).getCallId());
		Dialog dialog = ct.getDialog();
		if (code / 100 == 2 && (line == null || line._status != LINE_CALLING)) {
			// acknowledged in any case; a call already ended here gets its BYE at once
			dialog.sendAck(dialog.createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber()));
			if (line == null || line._status == LINE_IDLE || line.inviteClientTransaction != ct)
				dialog.sendRequest(sipProvider.getNewClientTransaction(dialog.createRequest(Request.BYE)));
			return;
		}
		if (line == null || line._status != LINE_CALLING || line.inviteClientTransaction != ct)
			return;

		if (code == Response.RINGING) {
			_listener.ringing(this);
		} else if (code == Response.SESSION_PROGRESS) {
			if (response.getRawContent() != null)
				line.createEarlyMediaAudio(response);
		} else if (code / 100 == 2) {
			dialog.sendAck(dialog.createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber()));
			line._dialog = dialog;
			line._status = LINE_CONNECTED;
			line.createAudio(response);
			SessionDescription answer = parseSdp(response.getRawContent());
			boolean isGroupCallFull = ct.getApplicationData() != null && line.useVideo
					&& (answer == null || !hasVideo(answer));
			_listener.connected(this, line, isGroupCallFull);
		} else if (code >= 300) {
			line.setIdle();
			line.shutdownAudio();
			if (code != Response.REQUEST_TERMINATED)
				_listener.connectionFailed(this, line, code);
		}
	}

	// ----------------------------------------------------------------------------------------------
	// SDP

	/**
	 * The local SDP of the line: audio with the given payload types on the line's (mapped) RTP
	 * port (telephone-event named by its rtpmap), and video on the same port when asked, with the
	 * largest video this side takes in.
	 */
	private String createSdp(Line line, int[] formats, boolean withVideo) {
		String address = addressManager.getHostAddress();
		int port = line.rtpNatPort > 0 ? line.rtpNatPort : line.rtpPort;
		StringBuilder sdp = new StringBuilder();
		sdp.append("v=0\r\n");
		sdp.append("o=").append(_username).append(' ').append(line._sdpSessionId).append(' ')
				.append(++line._sdpVersion).append(" IN IP4 ").append(address).append("\r\n");
		sdp.append("s=-\r\n");
		sdp.append("c=IN IP4 ").append(address).append("\r\n");
		sdp.append("t=0 0\r\n");
		sdp.append("m=audio ").append(port).append(" RTP/AVP");
		for (int cur : formats)
			sdp.append(' ').append(cur);
		sdp.append("\r\n");
		for (int cur : formats) {
			// a dynamic payload type: the far side knows DTMF by this line alone (RFC 4733)
			if (cur == RTPSession.TELEPHONE_EVENT_PAYLOAD_TYPE)
				sdp.append("a=rtpmap:").append(cur).append(" telephone-event/8000\r\n");
		}
		if (withVideo) {
			sdp.append("m=video ").append(port).append(" RTP/AVP ").append(RTPSession.VIDEO_PAYLOAD_TYPE).append("\r\n");
			if (maxReceiveRes != null)
				sdp.append("a=maxrres:").append(maxReceiveRes).append("\r\n");
		}
		return sdp.toString();
	}

	private static SessionDescription parseSdp(byte[] content) {
		if (content == null || content.length == 0)
			return null;
		try {
			return SdpFactory.getInstance().createSessionDescription(toText(content));
		} catch (Exception e) {
			SipLogger.error("SDP", e);
			return null;
		}
	}

	/**
	 * The offered audio payload types that getCodecs holds, in the offer's order.
	 */
	private int[] getAnswerFormats(SessionDescription offer) throws Exception {
		int[] supported = getCodecs();
		List<Integer> answer = new ArrayList<Integer>();
		Vector<?> media = offer.getMediaDescriptions(false);
		for (Object cur : media) {
			MediaDescription md = (MediaDescription) cur;
			if (!"audio".equals(md.getMedia().getMediaType()))
				continue;
			for (Object format : md.getMedia().getMediaFormats(false)) {
				int payloadType = Integer.parseInt(format.toString().trim());
				for (int s : supported) {
					if (s == payloadType && !answer.contains(payloadType))
						answer.add(payloadType);
				}
			}
			break;
		}
		int[] result = new int[answer.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = answer.get(i);
		return result;
	}

	private static boolean hasVideo(SessionDescription sdp) {
		try {
			Vector<?> media = sdp.getMediaDescriptions(false);
			if (media != null) {
				for (Object cur : media) {
					MediaDescription md = (MediaDescription) cur;
					if ("video".equals(md.getMedia().getMediaType()) && md.getMedia().getMediaPort() != 0)
						return true;
				}
			}
		} catch (Exception e) {
			SipLogger.error("SDP", e);
		}
		return false;
	}

	// ----------------------------------------------------------------------------------------------
	// requests and responses

	/**
	 * The user (null: the domain itself) at the proxy's host and port.
	 */
	private SipURI userUri(String user) throws Exception {
		SipURI uri = _addressFactory.createSipURI(user, _sipProxy);
		uri.setPort(_sipPort);
		return uri;
	}

	private Address userAddress(String user) throws Exception {
		return _addressFactory.createAddress(userUri(user));
	}

	private SipURI ownUri() throws Exception {
		return userUri(_username);
	}

	private Address ownAddress() throws Exception {
		return userAddress(_username);
	}

	private static String userOf(FromHeader from) {
		return ((SipURI) from.getAddress().getURI()).getUser();
	}

	private static String toText(byte[] content) {
		try {
			return new String(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(content);
		}
	}

	private ContactHeader createContactHeader() throws Exception {
		SipURI contact = _addressFactory.createSipURI(_username, _listeningPoint.getIPAddress());
		contact.setPort(_listeningPoint.getPort());
		return _headerFactory.createContactHeader(_addressFactory.createAddress(contact));
	}

	private Request createRequest(String method, URI requestUri, Address to,
			CallIdHeader callId, long cseq) throws Exception {
		ViaHeader via = _headerFactory.createViaHeader(_listeningPoint.getIPAddress(),
				_listeningPoint.getPort(), ListeningPoint.UDP, null);
		via.setRPort();
		List<ViaHeader> vias = new ArrayList<ViaHeader>();
		vias.add(via);
		Request request = _messageFactory.createRequest(requestUri, method, callId,
				_headerFactory.createCSeqHeader(cseq, method),
				_headerFactory.createFromHeader(ownAddress(), getTag()),
				_headerFactory.createToHeader(to, null), vias,
				_headerFactory.createMaxForwardsHeader(70));
		request.addHeader(createContactHeader());
		return request;
	}

	/**
	 * A response to the line's INVITE, with this side's tag and contact, and the SDP when given.
	 */
	private Response createLineResponse(int code, Line line, String sdp) throws Exception {
		Response response = _messageFactory.createResponse(code, line._inviteRequest);
		((ToHeader) response.getHeader(ToHeader.NAME)).setTag(getTag());
		response.addHeader(createContactHeader());
		if (sdp != null)
			response.setContent(sdp, _headerFactory.createContentTypeHeader("application", "sdp"));
		return response;
	}

	/**
	 * Sends the request and waits for its final answer; null when none came in time.
	 */
	private Response sendAndWait(Request request, long timeout) throws Exception {
		ClientTransaction ct = sipProvider.getNewClientTransaction(request);
		Waiter waiter = new Waiter();
		ct.setApplicationData(waiter);
		ct.sendRequest();
		return waiter.await(timeout);
	}

	private static class Waiter {
		private Response _response = null;
		private boolean _isDone = false;

		synchronized void set(Response response) {
			_response = response;
			_isDone = true;
			notifyAll();
		}

		synchronized Response await(long timeout) throws InterruptedException {
			long end = System.currentTimeMillis() + timeout;
			long left;
			while (!_isDone && (left = end - System.currentTimeMillis()) > 0)
				wait(left);
			return _response;
		}
	}

	@Override
	public void processRequest(RequestEvent requestEvent) {
		Request request = requestEvent.getRequest();
		String method = request.getMethod();
		try {
			ServerTransaction st = requestEvent.getServerTransaction();
			if (st == null && !Request.ACK.equals(method)) {
				try {
					st = sipProvider.getNewServerTransaction(request);
				} catch (TransactionAlreadyExistsException e) {
					return;
				}
			}
			String callId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
			if (Request.INVITE.equals(method)) {
				processInvite(request, st);
			} else if (Request.ACK.equals(method)) {
				Line line = findLine(callId);
				if (line != null && line._status == LINE_ANSWERED) {
					line._status = LINE_CONNECTED;
					_listener.connected(this, line, false);
				}
			} else if (Request.BYE.equals(method)) {
				st.sendResponse(_messageFactory.createResponse(Response.OK, request));
				Line line = findLine(callId);
				if (line != null && line._status != LINE_IDLE) {
					line.setIdle();
					_listener.hungUp(this, line);
				}
			} else if (Request.CANCEL.equals(method)) {
				st.sendResponse(_messageFactory.createResponse(Response.OK, request));
				Line line = findLine(callId);
				if (line != null && line._status == LINE_RINGING) {
					line.setIdle();
					line._inviteServerTransaction.sendResponse(createLineResponse(Response.REQUEST_TERMINATED, line, null));
					_listener.hungUp(this, line);
				}
			} else if (Request.MESSAGE.equals(method)) {
				processMessage(request, st);
			} else if (Request.NOTIFY.equals(method)) {
				st.sendResponse(_messageFactory.createResponse(Response.OK, request));
				EventHeader event = (EventHeader) request.getHeader(EventHeader.NAME);
				if (event != null && EVENT_PRESENCE.equalsIgnoreCase(event.getEventType()))
					processPresenceData(request.getRawContent());
			} else {
				st.sendResponse(_messageFactory.createResponse(Response.METHOD_NOT_ALLOWED, request));
			}
		} catch (Exception e) {
			SipLogger.error("processRequest " + method, e);
		}
	}

	@Override
	public void processResponse(ResponseEvent responseEvent) {
		Response response = responseEvent.getResponse();
		ClientTransaction ct = responseEvent.getClientTransaction();
		if (ct == null)
			return;
		int code = response.getStatusCode();
		Request request = ct.getRequest();
		String method = request.getMethod();
		try {
			if ((code == Response.UNAUTHORIZED || code == Response.PROXY_AUTHENTICATION_REQUIRED)
					&& request.getHeader(AuthorizationHeader.NAME) == null
					&& request.getHeader(ProxyAuthorizationHeader.NAME) == null) {
				// answered once with the credentials; a second challenge is the final answer
				ClientTransaction retry = _authHelper.handleChallenge(response, ct, sipProvider, 5);
				retry.setApplicationData(ct.getApplicationData());
				if (Request.REGISTER.equals(method)) {
					_registerCSeq = ((CSeqHeader) retry.getRequest().getHeader(CSeqHeader.NAME)).getSeqNumber();
				} else if (Request.INVITE.equals(method)) {
					Line line = findLine(((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId());
					if (line != null && line.inviteClientTransaction == ct)
						line.inviteClientTransaction = retry;
				}
				Dialog dialog = ct.getDialog();
				if (dialog != null && dialog.getState() == DialogState.CONFIRMED)
					dialog.sendRequest(retry);
				else
					retry.sendRequest();
				return;
			}
			if (ct.getApplicationData() instanceof Waiter) {
				if (code >= 200)
					((Waiter) ct.getApplicationData()).set(response);
			} else if (Request.MESSAGE.equals(method)) {
				if (code >= 200)
					_listener.messageResponse(this, ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId(), code);
			} else if (Request.INVITE.equals(method)) {
				processInviteResponse(ct, response);
			} else if (Request.SUBSCRIBE.equals(method)) {
				if (code >= 300 && _subscribeDialog == ct.getDialog())
					_subscribeDialog = null;
			}
		} catch (Exception e) {
			SipLogger.error("processResponse " + method, e);
		}
	}

	@Override
	public void processTimeout(TimeoutEvent timeoutEvent) {
		if (timeoutEvent.isServerTransaction())
			return;
		ClientTransaction ct = timeoutEvent.getClientTransaction();
		Request request = ct.getRequest();
		String method = request.getMethod();
		int size = request.toString().length();
		if (size > MAX_UDP_REQUEST)
			_listener.onEvent(100, "No answer to a " + method + " of " + size + " bytes: packet fragmentation?");
		String callId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
		if (ct.getApplicationData() instanceof Waiter) {
			((Waiter) ct.getApplicationData()).set(null);
		} else if (Request.MESSAGE.equals(method)) {
			_listener.messageResponse(this, callId, Response.REQUEST_TIMEOUT);
		} else if (Request.INVITE.equals(method)) {
			Line line = findLine(callId);
			if (line != null && line._status == LINE_CALLING && line.inviteClientTransaction == ct) {
				line.setIdle();
				line.shutdownAudio();
				_listener.connectionFailed(this, line, Response.REQUEST_TIMEOUT);
			}
		}
	}

	@Override
	public void processIOException(IOExceptionEvent exceptionEvent) {
		SipLogger.error("SIP I/O error: " + exceptionEvent.getHost() + ":" + exceptionEvent.getPort());
	}

	@Override
	public void processTransactionTerminated(TransactionTerminatedEvent transactionTerminatedEvent) {
	}

	@Override
	public void processDialogTerminated(DialogTerminatedEvent dialogTerminatedEvent) {
	}

	// ----------------------------------------------------------------------------------------------

	/**
	 * The addresses of the handler's media: RTP binds to the host address, and its ports are
	 * announced as they are, as no port mapping service is reached here.
	 */
	public static class AddressManager {
		private final String _hostAddress;

		AddressManager(String hostAddress) {
			_hostAddress = hostAddress;
		}

		public String getHostAddress() {
			return _hostAddress;
		}

		/**
		 * The port under which the peer reaches the local RTP port.
		 */
		public int natCheck(int port) {
			return port;
		}
	}

	/**
	 * One call: its SIP state and its media. The subclass makes the audio in the hooks, which
	 * the handler calls as the call goes on.
	 */
	public static abstract class Line implements RTPSessionListener {
		private final SipHandler _sipHandler;
		private final int _lineNum;

		protected RTPSession rtpSession = null;
		protected final Object audioSemaphore = new Object();
		protected int rtpPort = 0;
		protected int rtpNatPort = 0;
		protected Capture capture = null;
		protected Capture captureObject = null;
		protected Play play = null;
		protected Play playerObject = null;
		protected final ThreadGroup lineThreads;
		protected boolean sessionProgressActive = false;
		protected boolean useVideo = false;
		protected ClientTransaction inviteClientTransaction = null;

		private volatile int _status = LINE_IDLE;
		private String _callId = null;
		private String _remoteUser = null;
		private boolean _isIncomingVideoCall = false;
		private ServerTransaction _inviteServerTransaction = null;
		private Request _inviteRequest = null;
		private Dialog _dialog = null;
		private int[] _answerFormats = null;
		private long _sdpSessionId = 0;
		private long _sdpVersion = 0;

		public Line(SipHandler sipHandler, int lineNum) {
			_sipHandler = sipHandler;
			_lineNum = lineNum;
			lineThreads = new ThreadGroup("Line" + lineNum);
		}

		private void startCall(String callId, String remoteUser, boolean isIncomingVideoCall) {
			_callId = callId;
			_remoteUser = remoteUser;
			_isIncomingVideoCall = isIncomingVideoCall;
			inviteClientTransaction = null;
			_inviteServerTransaction = null;
			_inviteRequest = null;
			_dialog = null;
			_sdpSessionId = System.currentTimeMillis();
			_sdpVersion = 0;
		}

		private void setIdle() {
			_status = LINE_IDLE;
		}

		private Dialog getDialog() {
			if (_dialog == null)
				_dialog = inviteClientTransaction != null ? inviteClientTransaction.getDialog()
						: _inviteServerTransaction.getDialog();
			return _dialog;
		}

		/**
		 * 1 while the line is free; then nothing on it is to be ended.
		 */
		public int getClientStatus() {
			return _status;
		}

		public int getLineNum() {
			return _lineNum;
		}

		/**
		 * Whether the call that rings here offers video.
		 */
		public boolean isIncomingVideoCall() {
			return _isIncomingVideoCall;
		}

		/**
		 * Finds the port under which the peer reaches rtpPort.
		 */
		public void natCheck(String portmapHost, int portmapPort) {
			synchronized (audioSemaphore) {
				rtpNatPort = _sipHandler.addressManager.natCheck(rtpPort);
			}
		}

		public void deletePortMapping() {
			rtpNatPort = 0;
		}

		public synchronized void sendDTMFTone(int tone) {
			synchronized (audioSemaphore) {
				if (rtpSession != null)
					rtpSession.sendDTMF(tone);
			}
		}

		public void shutdownAudio() {
			shutdownAudio(true);
		}

		/**
		 * Stops capture and playing and ends the RTP session; clearPortmapping also gives up the
		 * port mapping, which a session restarted on the same port keeps.
		 */
		public void shutdownAudio(boolean clearPortmapping) {
			synchronized (audioSemaphore) {
				if (capture != null) {
					capture.stopProcessing();
					capture = null;
				}
				if (play != null) {
					play.stopProcessing();
					play = null;
				}
				if (rtpSession != null) {
					rtpSession.terminateSession();
					rtpSession = null;
				}
				sessionProgressActive = false;
			}
			if (clearPortmapping)
				deletePortMapping();
		}

		/**
		 * The RTP of a call set up has stopped coming: the call is ended as if hung up remotely.
		 */
		@Override
		public void rtpTimeout(RTPSession session) {
			if (session == rtpSession && _status == LINE_CONNECTED) {
				SipLogger.debug("No RTP from " + _remoteUser + " any more: hanging up");
				_sipHandler.sendCancel(this);
				_sipHandler._listener.hungUp(_sipHandler, this);
			}
		}

		/** Incoming call: audio with the offer, muted, while it rings (183 Session Progress). */
		protected abstract void createAudioForSessionProgress(Request request);

		/** Incoming call taken: audio with the offer. */
		protected abstract void createAudio(Request request);

		/** Audio of a test call, which plays the given messages. */
		protected abstract void createAudio(Request request, InputStream startMessage, InputStream endMessage);

		/** Outgoing call: before the INVITE goes out. */
		protected abstract void createPreInviteAudio();

		/** Outgoing call: early media of a 183 with an answer. */
		protected abstract void createEarlyMediaAudio(Response response);

		/** Outgoing call answered: audio with the answer. */
		protected abstract void createAudio(Response response);
	}
}
