package com.belmevia.lib.video;

import com.telnevex.util.ByteArrayDepot;

/**
 * One encoded VP8 frame with what the receiver needs to show it: key frame or not, the sender's
 * camera rotation and the index of its resolution. The data is copied into an array of the
 * frames' own depot, which release() hands it back to.
 */
public class VP8Frame implements VideoFrame {
	private static final ByteArrayDepot __depot = new ByteArrayDepot(16);

	public static ByteArrayDepot getByteArrayDepot() {
		return __depot;
	}

	private byte[] 				_data;
	private final int 			_length;
	private final boolean 		_isKeyFrame;
	private final int 			_rotate;
	private final int 			_resolutionIndicator;

	/**
	 * The picture id and the packet size are the sender's; the RTP session numbers and splits the
	 * frames itself.
	 */
	public VP8Frame(int pictureId, byte[] data, int length, boolean isKeyFrame, int maxPacketSize, int rotate, int resolutionIndicator) {
		_data = __depot.getArray(length);
		System.arraycopy(data, 0, _data, 0, length);
		_length = length;
		_isKeyFrame = isKeyFrame;
		_rotate = rotate;
		_resolutionIndicator = resolutionIndicator;
	}

	@Override
	public int getFrameLength() {
		return _length;
	}

	@Override
	public void copyFrame(byte[] dest) {
		System.arraycopy(_data, 0, dest, 0, _length);
	}

	/**
	 * A second call does nothing.
	 */
	@Override
	public synchronized void release() {
		if (_data != null) {
			__depot.deposit(_data);
			_data = null;
		}
	}

	public boolean isKeyFrame() {
		return _isKeyFrame;
	}

	public int getRotate() {
		return _rotate;
	}

	public int getResolutionIndicator() {
		return _resolutionIndicator;
	}
}
