/*
 * Wraps one native RTP context, identified by the handle RtpJNI.create returns, and forwards each
 * call to RtpJNI with that handle. Each native call catches any Throwable, prints it and moves the
 * context to State.Error, and nothing moves it back to Initialized. The frame, peer,
 * echo-cancellation, option and tone calls check for Initialized first and return a sentinel
 * otherwise. The init, session, peer, payload and destroy calls always reach native code. A weakly
 * held listener gets onPreStop before a session stops, and finalize destroys the native context
 * unless destroy already succeeded.
 */
package com.belmevia.lib.android.nativertp.core;

import com.belmevia.lib.android.nativertp.jni.RtpJNI;
import com.belmevia.lib.android.nativevideo.core.FrameInfo;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class NativeRtpContext 
{
	/**
	 * After construction the state is Initialized or Error; None is only the field's value before
	 * the constructor assigns it.
	 */
	public static enum State { None, Error, Initialized }
	
	/**
	 * Stays 0 when create throws, in which case the state is Error.
	 */
	private long _id;
	/**
	 * Set only after native destroy returns without throwing; volatile because finalize reads it
	 * and may run on another thread.
	 */
	private volatile boolean _destroyed = false;
	private State _state = State.None;
	/**
	 * Weak, so this context does not keep the listener alive; it starts empty, so stopSession
	 * skips notification until a listener is set.
	 */
	private WeakReference<IStateListener>	_stateListener 	= new WeakReference<IStateListener>(null);
	
	private final int[] _frameInfoData;  
	
	public NativeRtpContext()
	{
		// One slot fewer than FrameInfo.Index has constants; the same array is refilled by every
		// readDecodedVideoFrame call.
		_frameInfoData = new int[FrameInfo.Index.values().length - 1];  
		try
		{
			_id = RtpJNI.instance().create();
			_state = State.Initialized;
		}
		catch(Throwable t)
		{
			_state = State.Error;
			t.printStackTrace();
		}
	}
	
	@Override 
	protected void finalize()
	{
		// If an earlier destroy threw, _destroyed is still false, so the native destroy is tried
		// again here.
		if(!_destroyed)
			destroy();
	}
	
	public long getId()
	{
		return _id;
	}

	public void setStateListener(IStateListener listener)
	{
		_stateListener = new WeakReference<IStateListener>(listener);
	}
	
	public int destroy()
	{
		// Returns -1000 when the native call throws; destroy has no state check, so it runs even
		// after the context entered Error.
		int ret = -1000;
		try
		{
			ret = RtpJNI.instance().destroy(_id);
			_destroyed = true;
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;
	}
	
	public int init(String localPeerAddr, int localPeerRtpPort, int capabilities, int extendedMode)
	{
		int ret = -1000;
		try
		{
			ret = RtpJNI.instance().init(_id, localPeerAddr, localPeerRtpPort, capabilities, extendedMode);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;
	}

	public int startSession(boolean app_is_public, boolean keep_alive)
	{
		int ret = -1000;
		try
		{
			ret = RtpJNI.instance().startSession(_id, app_is_public, keep_alive);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;
	}
	public int stopSession()
	{
		int ret = -1000;
		try
		{
			// If the listener throws, the native stop is skipped and the state becomes Error.
			if(_stateListener.get() != null)
			{
				_stateListener.get().onPreStop();
			}
			ret = RtpJNI.instance().stopSession(_id);
			// Cleared only after a successful stop, so a second stopSession does not notify again;
			// if the stop throws, the listener is kept.
			setStateListener(null);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;
	}
	
	public int addRtpPeer(String peerAddr, int peerPort)
	{
		int ret = -1000;
		try
		{
			ret = RtpJNI.instance().addRtpPeer(_id, peerAddr, peerPort);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;
	}
	
	public int setPayloadType(int ptype)
	{
		int ret = -1000;
		try
		{
			ret = RtpJNI.instance().setPayloadType(_id, ptype);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;
	}

	public ByteBuffer readDecodedVideoFrame(FrameInfo frameInfo)
	{
		ByteBuffer ret = null;
		
		if(_state != State.Initialized)
			return ret;
		
		try
		{
			ret  = (ByteBuffer)RtpJNI.instance().readDecodedVideoFrame(_id, _frameInfoData);
			// A null frameInfo throws here, which sets Error while the buffer already read is
			// still returned.
			frameInfo.update(_frameInfoData);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;
	}
	public int releaseByteBuffer(ByteBuffer bb)
	{
		int ret = -1;
		// Returns -1000 when not Initialized and -1 when the native call throws, so callers can
		// tell the two apart; once in Error, a buffer read earlier cannot be released through
		// here.
		if(_state != State.Initialized)
			return -1000;

		try
		{
			ret = RtpJNI.instance().releaseByteBuffer(_id, bb);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;
	}

	public int encodeAndSendVideoFrame(byte[] data, int width, int height, int processFrame, int orientation, boolean force)
	{
		int ret = -1;
		if(_state != State.Initialized)
			return -1000;
		try
		{
			ret = RtpJNI.instance().encodeAndSendVideoFrame(_id, data, width, height, processFrame, orientation, force);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;
	}
	
	public int getLastDecodedVideoFrameOrientation()
	{
		int ret = -1;
		if(_state != State.Initialized)
			return -1000;

		try
		{
			ret  = RtpJNI.instance().getLastDecodedVideoFrameOrientation(_id);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;
	}
	
	public long getLastDecodedVideoFrameSsrc()
	{
		long ret = -1;
		if(_state != State.Initialized)
			return -1000;
		try
		{
			ret  = RtpJNI.instance().getLastDecodedVideoFrameSsrc(_id);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;

	}
	
	public boolean isPeerFound()
	{
		boolean ret = false;
		if(_state != State.Initialized)
			return false;
		try
		{
			ret  = RtpJNI.instance().isPeerFound(_id);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;
	}
	
	public boolean isPeerCheckingFinished()
	{
		boolean ret = false;
		if(_state != State.Initialized)
			return false;
		try
		{
			ret  = RtpJNI.instance().isPeerCheckingFinished(_id);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;
	}
	public long getLastEncodingTime()
	{
		long ret = -1;
		// Here and in the echo-cancellation, mute, option and tone methods below, -1 means either
		// not Initialized or a thrown native call.
		if(_state != State.Initialized)
			return ret;

		try
		{
			ret  = RtpJNI.instance().getLastEncodingTime(_id);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;		
	}
	public State getState()
	{
		return _state;
	}

	public int getAecQuality()
	{
		int ret = -1;
		if(_state != State.Initialized)
			return ret;
		
		try
		{
			ret = RtpJNI.instance().getAecQuality(_id);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;
	}	

	public int setHighAggressionAec(boolean val)
	{
		int ret = -1;
		if(_state != State.Initialized)
			return ret;		

		try
		{
			ret = RtpJNI.instance().setHighAggressionAec(_id, val);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;
	}	

	public int setAecType(int val)
	{
		int ret = -1;
		if(_state != State.Initialized)
			return ret;		

		try
		{
			ret = RtpJNI.instance().setAecType(_id, val);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;
	}	

	public int setMuteMic(boolean val)
	{
		int ret = -1;
		if(_state != State.Initialized)
			return ret;		

		try
		{
			ret = RtpJNI.instance().setMuteMic(_id, val);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;
	}
	
	public int setIntOption1(int key, int value)
	{
		int ret = -1;
		if(_state != State.Initialized)
			return ret;		

		try
		{
			ret = RtpJNI.instance().setIntOption1(_id, key, value);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;
	}
	
	public int setIntOption2(int key, int value1, int value2)
	{
		int ret = -1;
		if(_state != State.Initialized)
			return ret;		

		try
		{
			ret = RtpJNI.instance().setIntOption2(_id, key, value1, value2);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;
	}
	
	public int startToneEvent(int id)
	{
		int ret = -1;
		if(_state != State.Initialized)
			return ret;

		try
		{
			ret = RtpJNI.instance().startToneEvent(_id, id);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;
	}
	
	public int stopToneEvent()
	{
		int ret = -1;
		if(_state != State.Initialized)
			return ret;

		try
		{
			ret = RtpJNI.instance().stopToneEvent(_id);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;
	}
	
	public int hardTest()
	{
		int ret = -1000;
		if(_state != State.Initialized)
			return ret;

		try
		{
			// Passes no context handle, yet still requires this context to be Initialized.
			ret = RtpJNI.instance().hardTest();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		
		return ret;
	}
	
	/**
	 * Held only weakly by setStateListener, so the caller must keep its own reference or onPreStop
	 * may never arrive.
	 */
	public static interface IStateListener
	{
		void onPreStop();
	}
	
}
