/*
 * Three ints for the Y, U and V planes, each -1 until set; getTextureArray packs them into a new
 * buffer left at position 3.
 */
package com.belmevia.app.android.friendcaller.views.videocall.gl;

import java.nio.IntBuffer;

public class YuvTextureHandle {
	public YuvTextureHandle(int y_,int u_,int v_){
		y =y_;
		u =u_;
		v =v_;
	}

	public YuvTextureHandle(){

	}

	public IntBuffer getTextureArray(){
		return IntBuffer.allocate(3).put(y).put(u).put(v);
	}

	public int y = -1;
	public int u = -1;
	public int v = -1;
}
