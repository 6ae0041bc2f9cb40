package com.telnevex.rtpv2;

/**
 * Told by an RTPSession when its peer has gone quiet: packets had come in, and none came since
 * for RTPSession's timeout.
 */
public interface RTPSessionListener {
	void rtpTimeout(RTPSession session);
}
