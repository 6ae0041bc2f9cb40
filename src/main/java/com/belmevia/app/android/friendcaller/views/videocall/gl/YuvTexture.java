/*
 * Holds one YUV texture: its size, plane data, base and scaled coordinates, and two sets of Y/U/V
 * handles. The scaled coordinates are read as interleaved x,y pairs to measure the extent they
 * cover.
 */
package com.belmevia.app.android.friendcaller.views.videocall.gl;

import com.belmevia.lib.android.friendcaller.video.YuvTextureData;

import java.nio.FloatBuffer;

public class YuvTexture {
	public YuvTexture(int smpY, int smpU, int smpV){
		sampler.y = smpY;
		sampler.u = smpU;
		sampler.v = smpV;
	}
	
	public YuvTexture(){
		
	}
	
	
	
	/**
	 * Returns max minus min of the x values at even indices; e.g. pairs
	 * (0,0),(0.5,0),(0,1),(0.5,1) give 0.5. A null buffer gives 0. A negative xStart means no
	 * value has been seen yet.
	 */
	public float getScaledTextureWidth(){
		float ret = 0;
		if(scaledCoords != null){
			float xStart = -1, xEnd = -1;
			for(int i = 0; i < scaledCoords.limit() - 1; i+=2){
				float cur = scaledCoords.get(i);
				if(xStart < 0){
					xStart = xEnd = cur;
				}
				else{
					if(cur < xStart)
						xStart = cur;
					if(cur > xEnd)
						xEnd = cur;
				}
			}
			ret = (xEnd - xStart);
		}
		
		return ret;	
	}
	
	/**
	 * Same scan over the y values at odd indices; the example above gives 1.
	 */
	public float getScaledTextureHeight(){
		float ret = 0;
		if(scaledCoords != null){
			float yStart = -1, yEnd = -1;
			for(int i = 0; i < scaledCoords.limit() - 1; i+=2){
				float cur = scaledCoords.get(i + 1);
				if(yStart < 0){
					yStart = yEnd = cur;
				}
				else{
					if(cur < yStart)
						yStart = cur;
					if(cur > yEnd)
						yEnd = cur;
				}
			}
			ret = (yEnd - yStart);
		}
		
		return ret;
	}
	
	public int width;
	public int height;
	public YuvTextureData data;
	
	public FloatBuffer coords;
	public FloatBuffer scaledCoords;

	public YuvTextureHandle sampler = new YuvTextureHandle();
	public YuvTextureHandle handle = new YuvTextureHandle();

}
