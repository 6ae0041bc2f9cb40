/*
 * Adapts a generic SIP handler to Android. It picks audio codecs, derives a stable From tag, and
 * builds one AndroidLine per call line to set up and tear down RTP media. Each media step parses
 * the SDP of a request or response, takes the remote address, port and payload type from the first
 * media description, creates the transport through initRtpSession, sets the payload type and
 * starts the session. NativeRtpManager.isNativeRtpAvailable() decides at every step whether the
 * native RTP context or a Java RtpSession with capture and play threads is used. The native
 * context lives in the outer handler, so every line reads and replaces the same one.
 */
package com.belmevia.lib.android.friendcaller.c2callclient;

import com.telnevex.lib.mixer.AudioControl;
import com.telnevex.logger.SipLogger;
import com.telnevex.sip.SipHandler;
import com.telnevex.sip.audio.CaptureTestCall;
import com.telnevex.sip.audio.PlayTestCall;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.lib.android.friendcaller.audio.capture.CaptureFactory;
import com.belmevia.lib.android.friendcaller.audio.codecs.CodecType;
import com.belmevia.lib.android.friendcaller.audio.play.PlayFactory;
import com.belmevia.lib.android.friendcaller.c2callclient.rtp.RtpSession;
import com.belmevia.lib.android.friendcaller.common.Resolution;
import com.belmevia.lib.android.friendcaller.util.extra.AudioExtra;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.Md5Extra;
import com.belmevia.lib.android.friendcaller.util.extra.PerformanceExtra;
import com.belmevia.lib.android.friendcaller.video.NativeRtpManager;
import com.belmevia.lib.android.friendcaller.video.NativeRtpVideoHandler;
import com.belmevia.lib.android.friendcaller.video.VideoManager;
import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.android.nativertp.core.NativeRtpEventHandler;
import com.belmevia.lib.androidlog.Ln;

import gov.nist.javax.sip.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.sdp.MediaDescription;
import javax.sdp.SdpException;
import javax.sdp.SdpFactory;
import javax.sdp.SessionDescription;
import javax.sip.header.ViaHeader;
import javax.sip.message.Message;
import javax.sip.message.Request;
import javax.sip.message.Response;

public class AndroidSipHandler extends SipHandler{

	/**
	 * Returned by getXVersion and used as the initial presence handling version.
	 */
	public final static int XVERSION = 1;

	
	private static int __presenceHandlingVersion = XVERSION;

	/**
	 * Static, so shared by every handler instance; setCodecs replaces it as a whole and getCodecs
	 * turns it into the numeric codes compared against SDP payload formats.
	 */
	private static CodecType[] __codecs = new CodecType[] { CodecType.Speex,
			CodecType.GSM610, CodecType.ULaw, CodecType.ALaw,
			CodecType.TelephoneEvent };

	/**
	 * Null until the first native session is initialised; initNativeRtpSession of any line
	 * overwrites it, and DTMF, payload type and start/stop calls on the native path all go through
	 * this one reference.
	 */
	private NativeRtpContext _nativeRtpContext;

	/**
	 * Each constructor hands its arguments to the base handler first and only then runs init, so
	 * the video flag and the receive resolution are set after base construction.
	 */
	public AndroidSipHandler(String localAddress, String sipProxy, int sipPort,
			String portmapper, int portmapperPort, String username,
			String password) {
		super(localAddress, sipProxy, sipPort, portmapper, portmapperPort,
				username, password);
		init();
		Ln.d("SipHandler", "AndroidSipHandler::<init>1");
	}

	public AndroidSipHandler(String localAddress, String sipProxy, int sipPort,
			String username, String password, int numLines) {
		super(localAddress, sipProxy, sipPort, username, password, numLines);
		init();
		Ln.d("SipHandler", "AndroidSipHandler::<init>2");
	}

	public AndroidSipHandler(String localAddress, String sipProxy, int sipPort,
			String username, String password) {
		super(localAddress, sipProxy, sipPort, username, password);
		init();
		Ln.d("SipHandler", "AndroidSipHandler::<init>3");
	}

	public AndroidSipHandler(String localAddress, LinkedList<String> proxyList,
			String username, String password) {
		super(localAddress, proxyList, username, password);
		init();
		Ln.d("SipHandler", "AndroidSipHandler::<init>4");
	}

	// ----------------------------------------------------------------------------------------------------------------
	// >> init

	private void init() {
		// Sets the video flag to 1 when VideoManager reports video, otherwise 0.
		initHasVideo();
		

		// Stores the device's maximum receive video resolution in string form in the inherited
		// maxReceiveRes field.
		maxReceiveRes = PerformanceExtra.getMaxReceiveVideoResString();
	}

	
	// << init
	// ----------------------------------------------------------------------------------------------------------------

	public static int getPresenceHandlingVersion(){
		return __presenceHandlingVersion;
	}

	@Override
	public String createTag(){
		// The tag is the MD5 of username, device id and IMEI concatenated, so it depends only on
		// those three values and repeats for the same user on the same device instead of varying
		// per call.
		String rawTag = this.getUsername() + DeviceExtra.getDeviceId(FriendCallerApp.getAppContext()) + DeviceExtra.getIMEI(FriendCallerApp.getAppContext());
		String tag = Md5Extra.toMd5(rawTag);
		Ln.d("fc_tmp", "----- FromTag: %s -> %s", rawTag, tag);
		return tag;
	}

	private void initHasVideo() {
		setHasVideo((VideoManager.isVideoAvailable()) ? 1 : 0);
	}

	/**
	 * The remote's order wins: requested formats are walked in order and the first one also in the
	 * supported list is returned. For example, requested "8","0" with both supported gives the
	 * codec for 8. Returns null when nothing matches, and a non-numeric format string makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public CodecType getBestFittingCodec(Iterable<String> requestedCodes) {
		int supportedCodecs[] = getCodecs();
		Ln.d("fc_tmp", "--------Supported: %s", Arrays.toString(supportedCodecs));
		Ln.d("fc_tmp", "--------Requested: ");
		for (String curRequestedCodecString : requestedCodes) {
			int curRequestedCodec = Integer.parseInt(curRequestedCodecString);
			Ln.d("fc_tmp", "--------%d", curRequestedCodec);
			for (int curSupportedCodec : supportedCodecs) {
				if (curSupportedCodec == curRequestedCodec) {
					Ln.d("fc_tmp", "-------- Codec: %d", curSupportedCodec);
					return CodecType.create(curSupportedCodec);
				}
			}
		}
		return null;
	}

	/**
	 * A null argument is ignored and the previous list is kept; otherwise the caller's array
	 * reference itself is stored, so later changes to it show through.
	 */
	public static void setCodecs(CodecType[] codecs) {
		if (codecs != null) {
			__codecs = codecs;
			SipLogger.debug("Set Codecs: " + Arrays.toString(codecs));
		}
	}

	@Override
	protected int[] getCodecs() {
		return CodecType.values(__codecs);
	}

	@Override
	protected SipHandler.Line createLine(SipHandler sipHandler, int lineNum) {
		// Factory hook that makes the base class build an AndroidLine for each line number.
		return new AndroidLine(sipHandler, lineNum);
	}

	public void hangUpFirstLine() {
		// Guards the empty case so get(0) is never called on an empty list.
		if (lines.size() > 0) {
			this.hangUp(lines.get(0));
		}
	}

	@Override
	protected int getXVersion() {
		return XVERSION;
	}

	@Override
	public void hangUp() {
		SipLogger.debug("AndroidSipHandler::HangUp()");
		Ln.d("fc_tmp", "hangup()");
		for (Line l : lines) {
			if (l.getClientStatus() != 1) {
				sendCancel(l);
				Ln.d("fc_tmp", "hangup line: %d", l.getLineNum());
			} else
				Ln.d("fc_tmp", "don't hangup line: %d", l.getLineNum());

		}
	}

	@Override
	protected void processPresenceData(byte[] content) {

		super.processPresenceData(content);
	}

	/**
	 * Plain holder for one remote RTP address and port taken from an SDP audio media description.
	 */
	static class AddressAndPort {
		public AddressAndPort(String address, int port) {
			this.address = address;
			this.port = port;
		}

		public String address;
		public int port;
	}

	/**
	 * Per-line media handling. Each create method picks the native or Java path, and the Java path
	 * runs capture and play as separate threads in the lineThreads group.
	 */
	public class AndroidLine extends Line {

		/**
		 * Kept while it still accepts tones through addEvent; replaced by a new timer with its own
		 * thread once it refuses one.
		 */
		private NativeToneEventTimer toneEventTimer = null;

		private NativeRtpVideoHandler nativeVideoHandler = null;



		public AndroidLine(SipHandler sipHandler, int lineNum) {
			super(sipHandler, lineNum);
		}

		@Override
		public void natCheck(String portmapHost, int portmapPort) {
			// The NAT check runs when a portmapper host is given, when native RTP is used, or when
			// no Java RtpSession exists yet; the mapped port goes into rtpNatPort while
			// audioSemaphore is held.
			if (portmapHost != null
					|| NativeRtpManager.isNativeRtpAvailable()
					|| this.rtpSession == null) {
				synchronized (this.audioSemaphore) {
					rtpNatPort = addressManager.natCheck(this.rtpPort);
				}
			}
		}

		@Override
		public synchronized void sendDTMFTone(int tone) {
			// Native RTP sends the tone through the shared native context, otherwise the base
			// class implementation sends it.
			if (NativeRtpManager.isNativeRtpAvailable())
				sendNativeDTMFTone(tone);
			else
				super.sendDTMFTone(tone);
			if (rtpSession != null) {
			}
			
		}

		
		private void sendNativeDTMFTone(int tone) {
			Ln.d("fc_tmp","AndroidSipHandler.sendNativeDTMFTone() - %d", tone);
			// With no native context yet, the tone is dropped without any error.
			if (_nativeRtpContext != null) {
				// A new timer is made when none exists or the current one returns false from
				// addEvent; the old reference is just replaced.
				if (toneEventTimer == null || !toneEventTimer.addEvent(tone)) {
					toneEventTimer = new NativeToneEventTimer(_nativeRtpContext, tone, 500);
					new Thread(toneEventTimer).start();
				}
			}
		}

		

		/**
		 * Only the first media description is used; an SDP without any throws
		 * IllegalStateException, which the create methods catch and log.
		 */
		private MediaDescription getMediaDecription(SessionDescription sessionDescription)
				throws SdpException {
			Vector<MediaDescription> mv = sessionDescription
					.getMediaDescriptions(false);
			if (mv.isEmpty()) {
				throw new IllegalStateException();
			} else {
				return mv.get(0);
			}
		}

		private String getIPAddress(SessionDescription sessionDescription,
				Message message) throws SdpException {

			MediaDescription mediaDescription = getMediaDecription(sessionDescription);
			String ret;
			if (mediaDescription.getConnection() != null) {
				ret = mediaDescription.getConnection().getAddress();
			} else {
				ret = sessionDescription.getConnection().getAddress();
			}

			ListIterator<?> vialist = message.getHeaders(ViaHeader.NAME);
			if (vialist != null) {
				while (vialist.hasNext()) {
					ViaHeader via = (ViaHeader) vialist.next();
					if (ret.equals(via.getHost())) {
						if (via.getReceived() != null) {
							SipLogger.debug("Found Via : " + via.toString());
							ret = via.getReceived();
							break;
						}
					}
				}
			}

			return ret;
		}

		/**
		 * Binds to the line's own rtpPort.
		 */
		private void initRtpSession(SessionDescription sessionDescription)
				throws IOException {
			initRtpSession(sessionDescription, rtpPort);
		}
		
		private void initRtpSession(SessionDescription sessionDescription, int port)
				throws IOException {

			// The native path builds a new native context; the Java path binds an RtpSession while
			// holding audioSemaphore.
			if (NativeRtpManager.isNativeRtpAvailable())
				initNativeRtpSession(sessionDescription, port);
			else{
				synchronized (this.audioSemaphore) {
					// Bind failure after all retries is reported as an IOException so the caller's
					// catch stops the media setup.
					boolean success = createNewRtpSession(port);
					if (!success) {
						throw new IOException();
					}

					// The line listens to session events, and the SDP is passed on only when one
					// was given.
					rtpSession.addSessionListener(this);
					if (sessionDescription != null)
						rtpSession.setSdp(sessionDescription);
				}
			}
			

		}

		private void initNativeRtpSession(SessionDescription sessionDescription, int port)
				throws IOException {
			synchronized (this.audioSemaphore) {
				// A fresh context replaces the shared one for every line. A non-zero init result
				// throws IllegalStateException instead of IOException, and callers catch it
				// through their generic Exception handler.
				_nativeRtpContext = new NativeRtpContext();
				int aecType = PerformanceExtra.getAecType();
				int cores = PerformanceExtra.getCores();
				int error = _nativeRtpContext.init(addressManager
						.getHostAddress(), port, cores, aecType);
				if (error != 0) {
					Ln.x("fc_error",
							"* * * Error: initNativeRtpSession() - error: %d",
							error);
					throw new IllegalStateException(
							"NativeRtpContext was not correctly  initialibed");
				}
				Resolution maxRemoteRes = PerformanceExtra.getMaxReceiveVideoRes();
				// option 0: maximum resolution of the remote video
				_nativeRtpContext.setIntOption2(0, maxRemoteRes.width, maxRemoteRes.height);
				// Removes the previous video listener from the singleton event handler first, so
				// each line keeps only one registered.
				if (nativeVideoHandler != null)
					NativeRtpEventHandler.instance().removeListener(nativeVideoHandler);
				NativeRtpVideoHandler videoHandler = new NativeRtpVideoHandler(
						rtpSession, _nativeRtpContext);
				NativeRtpEventHandler.instance().addListener(videoHandler);
				nativeVideoHandler = videoHandler;
				// Every audio stream in the SDP becomes an RTP peer of the native context; a null
				// SDP adds none.
				List<AddressAndPort> peers = extractAudioPeers(sessionDescription);
				for (AddressAndPort curPeer : peers) {
					_nativeRtpContext.addRtpPeer(curPeer.address, curPeer.port);
				}
			}
		}

		/**
		 * Collects every audio media description, not only the first. The address is media-level,
		 * falling back to session-level, and entries with neither are skipped. On SdpException the
		 * peers gathered so far are returned.
		 */
		private List<AddressAndPort> extractAudioPeers(SessionDescription sdp) {
			List<AddressAndPort> ret = new ArrayList<AddressAndPort>();
			if (sdp != null) {
				try {
					Vector<MediaDescription> v = sdp
							.getMediaDescriptions(true);
					for (int i = 0; i < v.size(); ++i) {
						MediaDescription md = v.get(i);
						if (md.getMedia().getMediaType().equals("audio")) {
							String address = null;
							if (md.getConnection() != null){
								address = md.getConnection().getAddress();
							}else if (sdp.getConnection() != null){
								address = sdp.getConnection().getAddress();
							}
							if (address != null)
								ret.add(new AddressAndPort(address, md.getMedia().getMediaPort()));
						}

					}

				} catch (SdpException e) {
					SipLogger.error("setSDP", e);
				}
			}
			return ret;
		}

		

		/**
		 * Tries up to 10 binds, sleeping 100 ms after each BindException, so about a second at
		 * worst before returning false; other IOExceptions propagate at once.
		 */
		private boolean createNewRtpSession(int port) throws IOException {

			for (int i = 0; i < 10; i++) {
				try {
					rtpSession = new RtpSession(
							addressManager.getHostAddress(), port);

					return true;
				} catch (BindException e) {
					System.out.println("Binding port " + port + " failed. "
							+ (10 - i - 1) + " left...");
					e.printStackTrace();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
			return false;
		}

		/**
		 * On the native path this needs _nativeRtpContext to be initialised already, so it must
		 * run after initRtpSession.
		 */
		private void setRtpSessionPayloadType(int payloadType) {

			if (NativeRtpManager.isNativeRtpAvailable())
				_nativeRtpContext.setPayloadType(payloadType);
			else
				rtpSession.setPayloadType(payloadType);
		}

		/**
		 * Sets up media for early session progress with capture and play both silenced and sets
		 * sessionProgressActive. A later createAudio(Request) then only unmutes them instead of
		 * building a second session. The payload type is simply the first format in the SDP.
		 */
		@Override
		
		protected void createAudioForSessionProgress(Request request) {
			Ln.d("fc_tmp", "createAudioForSessionProgress()");
			SipLogger.debug("Create Audio for SessionProgress");
			SdpFactory sdpf = SdpFactory.getInstance();
			try {
				byte[] content = request.getRawContent();
				SessionDescription sd = sdpf
						.createSessionDescription(new String(content));

				initRtpSession(sd);

				MediaDescription md = getMediaDecription(sd);

				String ipaddr = getIPAddress(sd, request);
				int port = md.getMedia().getMediaPort();

				SipLogger.debug("RTP Receiver Address : " + ipaddr + ":"
						+ port);

				String codec = (String) md.getMedia().getMediaFormats(true)
						.get(0);
				SipLogger.debug("Media Codec : " + codec);

				setRtpSessionPayloadType(Integer.parseInt(codec));
				new AudioControl().setMinLevel(0.5f);

				if(NativeRtpManager.isNativeRtpAvailable())
					_nativeRtpContext.startSession(false, false);
				else{
					capture = CaptureFactory.createCapture(rtpSession);
					// Muted so nothing is heard or sent until the call is answered.
					capture.setSilence(true);
					new Thread(lineThreads, capture).start();
	
					play = PlayFactory.createPlay(rtpSession);
					play.setSilence(true);
					new Thread(lineThreads, play).start();
					rtpSession.startSession();
				}
				
				sessionProgressActive = true;

			} catch (Exception e) {
				SipLogger.error("createAudio", e);
			}
		}

		@Override
		protected void createAudio(Request request) {
			Ln.d("fc_tmp", "createAudio(request");
			SipLogger.debug("Create Audio");

			// Only unmutes the streams prepared by createAudioForSessionProgress; null checks
			// cover the native path, where capture and play are not created.
			if (this.sessionProgressActive) {
				SipLogger.debug("Session already active, switching Audio ON!");
				if (capture != null)
					capture.setSilence(false);
				if (play != null)
					play.setSilence(false);
			} else {

				SdpFactory sdpf = SdpFactory.getInstance();
				try {

					byte[] content = request.getRawContent();
					SessionDescription sd = sdpf
							.createSessionDescription(new String(content));

					initRtpSession(sd);

					MediaDescription md = getMediaDecription(sd);

					String ipaddr = getIPAddress(sd, request);

					int port = md.getMedia().getMediaPort();

					SipLogger.debug("RTP Receiver Address : " + ipaddr + ":"
							+ port);

					Vector<String> mediaFormats = md.getMedia()
							.getMediaFormats(true);
					// Unlike the other create methods, this one negotiates against the supported
					// codecs instead of taking the first offered format.
					CodecType bestFittingCodec = getBestFittingCodec(mediaFormats);

					SipLogger.debug("Media Codec : "
							+ bestFittingCodec.toString());

					setRtpSessionPayloadType(bestFittingCodec.value());
					new AudioControl().setMinLevel(0.5f);
					if(NativeRtpManager.isNativeRtpAvailable())
						_nativeRtpContext.startSession(false, false);
					else{
						// A prepared capture object is used once and then cleared, so it is never
						// handed to two sessions.
						if (this.captureObject != null) {
							Ln.d("fc_tmp","------- reusing audio object");
							capture = captureObject;
							captureObject = null;
							capture.setRtpSession(rtpSession);
						}else{
							capture = CaptureFactory.createCapture(rtpSession);
						}
						new Thread(lineThreads, capture).start();
						play = PlayFactory.createPlay(rtpSession);
						new Thread(lineThreads, play).start();
						rtpSession.startSession();
					}
					

				} catch (Exception e) {
					SipLogger.error("createAudio", e);
				}
			}
		}

		/**
		 * Test-call variant: capture streams the given start and end messages, and play is linked
		 * to that capture. This needs PlayFactory to return a PlayTestCall; otherwise the cast
		 * throws and the generic catch logs it.
		 */
		@Override
		protected void createAudio(Request request, InputStream startMessage,
				InputStream endMessage) {
			Ln.d("fc_tmp", "createAudio(request, startMessage, endMessage");
			SipLogger.debug("Create Audio");

			SdpFactory sdpf = SdpFactory.getInstance();
			try {

				byte[] content = request.getRawContent();
				SessionDescription sd = sdpf
						.createSessionDescription(new String(content));

				initRtpSession(sd);

				MediaDescription md = getMediaDecription(sd);

				String ipaddr = getIPAddress(sd, request);

				int port = md.getMedia().getMediaPort();

				SipLogger.debug("RTP Receiver Address : " + ipaddr + ":"
						+ port);

				String codec = (String) md.getMedia().getMediaFormats(true)
						.get(0);
				SipLogger.debug("Media Codec : " + codec);

				setRtpSessionPayloadType(Integer.parseInt(codec));
				if(NativeRtpManager.isNativeRtpAvailable())
					_nativeRtpContext.startSession(false, false);
				else{
					capture = new CaptureTestCall(rtpSession, startMessage,
							endMessage);
					new Thread(lineThreads, capture).start();
	
					play = PlayFactory.createPlay(rtpSession);
					((PlayTestCall) play)
							.setCaptureTestCall((CaptureTestCall) capture);
	
					new Thread(lineThreads, play).start();
	
					rtpSession.startSession();
				}
				

			} catch (Exception e) {
				SipLogger.error("createAudio", e);
			}

		}

		@Override
		protected void createPreInviteAudio() {
			SipLogger.debug("Create Player before Invite!");
		}

		/**
		 * A response without content only logs. Otherwise any running media is shut down first and
		 * rebuilt from the new SDP on the same rtpPort, and a prepared player object is reused if
		 * one exists.
		 */
		@Override
		protected void createEarlyMediaAudio(Response response) {
			Ln.d("fc_tmp", "createEalyMediaAudio");
			SipLogger.debug("Create createEarlyMediaAudio");

			SdpFactory sdpf = SdpFactory.getInstance();
			try {

				byte[] content = response.getRawContent();
				if (content == null) {
					SipLogger.debug("No SDP Information!");
				} else {
					if (NativeRtpManager.isNativeRtpAvailable()
							|| this.rtpSession != null) {
						SipLogger
								.debug("Restarting RTP Session with new parameters!");
						// False keeps the port mapping, since the same rtpPort is bound again
						// right after.
						shutdownAudio(false);
					}

					SessionDescription sd = sdpf
							.createSessionDescription(new String(content));

					MediaDescription md = getMediaDecription(sd);

					String ipaddr = getIPAddress(sd, response);

					int port = md.getMedia().getMediaPort();

					SipLogger.debug("RTP Receiver Address : " + ipaddr + ":"
							+ port);

					String codec = (String) md.getMedia().getMediaFormats(true)
							.get(0);
					SipLogger.debug("Media Codec : " + codec);

					initRtpSession(sd, this.rtpPort);
					setRtpSessionPayloadType(Integer.parseInt(codec));
					if(NativeRtpManager.isNativeRtpAvailable())
						_nativeRtpContext.startSession(false, false);
					else{					
						rtpSession.startSession();
						new AudioControl().setMinLevel(0.5f);
						capture = CaptureFactory.createCapture(rtpSession);
						new Thread(lineThreads, capture).start();
						if (playerObject != null) {
							play = playerObject;
							play.setRtpSession(rtpSession);
							Ln.d("fc_tmp","------- reusing audio object");
						} else
							play = PlayFactory.createPlay(rtpSession);
						new Thread(lineThreads, play).start();
					}
					

				}
			} catch (Exception e) {
				SipLogger.error("createAudio", e);
			}
		}
		
		/**
		 * Final media setup from a response SDP. An existing session is torn down first and both
		 * prepared capture and player objects are used once and cleared. Video starts only when
		 * useVideo is set, as group or one-to-one video depending on the invite data.
		 */
		@Override
		protected void createAudio(Response response) {
			Ln.d("fc_tmp", "createAudio(response)");
			SipLogger.debug("Create Audio");

			SdpFactory sdpf = SdpFactory.getInstance();
			try {

				byte[] content = response.getRawContent();
				if (content == null) {
					SipLogger.debug("No SDP Information!");
				} else {
					if (NativeRtpManager.isNativeRtpAvailable()
							|| this.rtpSession != null) {
						SipLogger
								.debug("Restarting RTP Session with new parameters!");
						shutdownAudio(false);
						Ln.d("fc_tmp", "session is null: %b",
								(rtpSession == null));
					}

					SessionDescription sd = sdpf
							.createSessionDescription(new String(content));

					MediaDescription md = getMediaDecription(sd);

					String ipaddr = getIPAddress(sd, response);

					int port = md.getMedia().getMediaPort();

					SipLogger.debug("RTP Receiver Address : " + ipaddr + ":"
							+ port);

					String codec = (String) md.getMedia().getMediaFormats(true)
							.get(0);
					SipLogger.debug("Media Codec : " + codec);

					initRtpSession(sd);
					setRtpSessionPayloadType(Integer.parseInt(codec));
					if (NativeRtpManager.isNativeRtpAvailable()) {
						// The native session gets the video and group-call flags, while the
						// earlier native starts in this class pass false for both.
						_nativeRtpContext.startSession(useVideo, isGroupCallSession());
					} else {
						
						rtpSession.startSession();
						new AudioControl().setMinLevel(0.5f);
						if (captureObject != null) {
							capture = captureObject;
							captureObject = null;
							capture.setRtpSession(rtpSession);
							Ln.d("fc_tmp","------- reusing audio object");
						} else {
							capture = CaptureFactory.createCapture(rtpSession);
						}

						new Thread(lineThreads, capture).start();
						if (playerObject != null) {
							play = playerObject;
							playerObject = null;
							play.setRtpSession(rtpSession);
							Ln.d("fc_tmp","------- reusing audio object");
						} else
							play = PlayFactory.createPlay(rtpSession);
						new Thread(lineThreads, play).start();
						if (useVideo) {
							
							if (isGroupCallSession())
								rtpSession.startGroupVideo();
							else
								rtpSession.startVideo();
						}
					}

				}
			} catch (Exception e) {
				SipLogger.error("createAudio", e);
			}
		}

		/**
		 * A call counts as a group call when the invite transaction's application data map has a
		 * "GroupCall" entry; missing data means false.
		 */
		private boolean isGroupCallSession() {
			HashMap<String, String> data = (HashMap<String, String>) inviteClientTransaction
					.getApplicationData();
			return data != null && (data.get("GroupCall") != null);
		}

		@Override
		public void shutdownAudio(boolean clearPortmapping) {
			// On the native path the speakerphone is also switched off after stopping, and
			// failures there are only printed.
			if (!NativeRtpManager.isNativeRtpAvailable()) {
				super.shutdownAudio(clearPortmapping);
			} else {
				nativeShutdownAudio(clearPortmapping);
				try {
					AudioExtra.setSpeakerPhoneOn(FriendCallerApp
							.getAppContext(), false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Stopping the native session and deleting the port mapping both run under a 6000 ms
		 * watchdog that closes the app if they have not returned by then. The finally block
		 * cancels the timer on success or exception.
		 */
		public void nativeShutdownAudio(boolean clearPortmapping) {
			// closes the app if stopping the native session hangs
			Timer fallbackTimer = new Timer();
			fallbackTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Ln
							.e("fc_error",
									"* * * Error: NativeRtp.stopSession() - did not return -> killing application....");
					FriendCallerApp.close(FriendCallerApp.getAppContext());
				}
			}, 6000);
			try {
				if (_nativeRtpContext != null) {
					_nativeRtpContext.stopSession();
				}

				if (clearPortmapping)
					this.deletePortMapping();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				fallbackTimer.cancel();
			}

		}

		
	}

	/**
	 * The Call-ID is generated by the NIST SIP utilities from the IP address of the provider's
	 * listening point.
	 */
	public String createNewCallid() {
		return Utils.getInstance().generateCallIdentifier(this.sipProvider
				.getListeningPoint().getIPAddress());
	}

}
