/*
 * Extends RTPSession only so that the video handler the session creates is an RtpVideoHandler
 * bound to this session.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.rtp;

import com.telnevex.rtpv2.RTPSession;
import com.belmevia.lib.android.friendcaller.video.RtpVideoHandler;
import com.belmevia.lib.video.VideoHandler;

import java.io.IOException;

public class RtpSession extends RTPSession {

	public RtpSession(String sInDialog, int establishedPort) throws IOException {
		super(sInDialog, establishedPort);
	}
	
	@Override
	protected VideoHandler createVideoHandler() {
		return new RtpVideoHandler(this);
	}


}
