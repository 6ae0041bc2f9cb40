/*
 * Exposes one I420 frame buffer as three plane buffers for texture upload without copying: y is
 * the whole buffer, and u and v are slices that share its content from the chroma offsets.
 */
package com.belmevia.lib.android.friendcaller.video;

import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.androidlog.Ln;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class YuvTextureData{
	public int width;
	public int height;
	public ByteBuffer y;
	public ByteBuffer u;
	public ByteBuffer v;
	
	public NativeRtpContext nativeContext = null;
	
	public YuvTextureData(FrameData data){
		this(data.data, data.info.getWidth(), data.info.getHeight());
		// Carries the frame's native context reference alongside the planes.
		nativeContext = data.nativeContext;
	}
	
	public YuvTextureData(ByteBuffer buffer, int width, int height){
		this.width = width;
		this.height = height;
		this.y = buffer;

		// I420 layout: Y plane followed by the U and V planes of a quarter size each
		int uvLength = (width * height) / 2;
		// For 640x480, Y takes 307200 bytes, uvLength is 153600 and each chroma plane 76800, so U
		// starts at 307200 and V at 384000.
		int uLen = uvLength / 2;
		int offset = 0;
		
		offset += (width * height);
		
		int posU = offset;
		offset += uLen;    
        
		int posV = offset;
		
		try{
	        ((Buffer) this.y).position(posU);	
	        this.u = this.y.slice();
	        ((Buffer) this.u).limit(uLen);
	        
	        ((Buffer) this.y).rewind();
	        ((Buffer) this.y).position(posV);
	        this.v = this.y.slice();
	        ((Buffer) this.v).limit(uLen);
	        
	        ((Buffer) this.y).rewind();
		}
		catch(Exception ex){
			ex.printStackTrace();
			Ln.d("fc_video", "yuv - dimen: %dx%d; uvLength: %d; uOffset: %d; vOffset: %d", width, height, uvLength, posU, posV);
			throw new IllegalStateException();
		}
        
	}
}
