/*
 * Fits a decoded video frame into its sub-surface, mostly by rewriting the quad's vertex buffer.
 * In fill-screen mode with a narrower sub-surface, it crops texture coordinates instead. scale
 * reads the frame size and orientation, picks one of three fits from _scaleMethod, and the fill
 * paths finish with an 8-step inset from addPadding. update resizes and rebinds the texture only
 * when the frame size changes or the canvas is not valid. recycleTextureData returns each consumed
 * y buffer to the decoding buffer pool or to its native context.
 */
package com.belmevia.app.android.friendcaller.views.videocall.gl;

import com.belmevia.lib.android.friendcaller.common.Rotation;
import com.belmevia.lib.android.friendcaller.video.FrameData;
import com.belmevia.lib.android.friendcaller.video.VideoDecodingBufferDepot;
import com.belmevia.lib.android.friendcaller.video.YuvTextureData;
import com.belmevia.lib.androidlog.Ln;

import java.nio.FloatBuffer;

public class GlVideoCanvas extends GlYuvRectangle {

	private float[] _verticesData = null;
	private float[] _textureCoordData = null;
	private short[] _vertexIndicesData = null;
	/**
	 * Becomes true after the first update call, whatever that call's outcome, so later calls may
	 * take the no-rebind fast path.
	 */
	private boolean _isInitialized = false;
	
	private final int _innerPadding;
	private ScaleMethod _scaleMethod;
	
	public GlVideoCanvas() {
		_innerPadding = 8;
		_scaleMethod = ScaleMethod.getDefault();
	}
	
	/**
	 * Only stores the array. The vertex buffer changes on the next scale call that has frame info,
	 * because every fit rebuilds the buffer from this array.
	 */
	public void setVerticesData(float[] vertexData) {
		_verticesData = vertexData;
		
	}

	@Override
	protected float[] getVerticesData() {
		if (_verticesData == null) {
			_verticesData = VideoCanvasVertices.invisible;
		}
		return _verticesData;
	}

	@Override
	protected float[] getTextureCoordData() {
		if (_textureCoordData == null) {
			// Coordinates are inset by 0.005 on every side, which trims a thin edge of the frame
			// from view.
			_textureCoordData = new float[] { 0.005f, 0.005f, 0.005f, 0.995f, 0.995f, 0.995f, 0.995f, 0.005f };
		}
		return _textureCoordData;
	}

	@Override
	protected short[] getVertexIndicesData() {
		if (_vertexIndicesData == null) {
			_vertexIndicesData = new short[] { 0, 1, 2, 0, 2, 3 };
		}
		return _vertexIndicesData;
	}

	public void setScaleMethod(ScaleMethod value) {
		// Only a real change triggers scaleTextureCoords. The vertex layout for the new method is
		// applied by the next scale call.
		if(value != _scaleMethod) {
			_scaleMethod = value;
			scaleTextureCoords();
		}
	}
	
	/**
	 * For FillRatio: video must be contained in view field!
	 * when ratio is higher -> black stripes on top/bottom (scale by height)
	 * when ratio is wider -> black stripes on left/right (scale by width)
	 * @param frameData
	 * @param surfaceWidth
	 * @param surfaceHeight
	 */
	public void scale(FrameData frameData, int surfaceWidth, int surfaceHeight) {
		final int subSurfaceWidth = getSubSurfaceWidth(surfaceWidth);
		final int subSurfaceHeight = getSubSurfaceHeight(surfaceHeight);
		// Without frame info nothing changes, although the sub-surface sizes are still computed
		// first.
		if(frameData == null || frameData.info == null)
			return;
		
		// The ratio is width/height of the frame as shown, and orientations 1 and 3 swap the
		// sides. A 640x480 frame gives 1.333 at orientation 0 and 0.75 at orientation 1.
		float ratio = (float)frameData.info.getWidth() / (float)frameData.info.getHeight();
		boolean originalFits = true;
		if( frameData.orientation == 1 || frameData.orientation == 3 ) {
			ratio = 1f / ratio;
			// Original size needs the displayed frame to fit within the sub-surface width and the
			// full surface height, each less 8. At orientation 1, a 640x480 frame fits only if
			// subSurfaceWidth > 488 and surfaceHeight > 648.
			originalFits = subSurfaceWidth - _innerPadding > frameData.info.getHeight() 
							&& surfaceHeight - _innerPadding > frameData.info.getWidth();
		}
		else {
			originalFits = subSurfaceWidth - _innerPadding > frameData.info.getWidth() 
					&& surfaceHeight - _innerPadding > frameData.info.getHeight();
		}
		// Original falls back to FillRatio when the frame does not fit, and unknown methods also
		// use FillRatio. Every fit receives sub-surface sizes, not the full surface.
		switch(_scaleMethod) {
		case Original:
			if(originalFits) {
				scaleOriginal(frameData, ratio, subSurfaceWidth, subSurfaceHeight);
				break;
			} else {
				scaleFillRatio(ratio, subSurfaceWidth, subSurfaceHeight);
				break;
			}
		case FillRatio:
			scaleFillRatio(ratio, subSurfaceWidth, subSurfaceHeight);
			break;
		case FillScreen:
			scaleFillScreen(frameData, ratio, subSurfaceWidth, subSurfaceHeight);
			break;
		default:	
			scaleFillRatio(ratio, subSurfaceWidth, subSurfaceHeight);
			break;
		}
	}
	
	/**
	 * Centres the quad at the frame's native pixel size without padding. A 500-pixel-wide frame in
	 * a 1000-pixel sub-surface gives widthRatio 0.5, so each side moves in by a quarter of
	 * getSubSurfaceWidth().
	 */
	private void scaleOriginal(FrameData frameData, float ratio, int surfaceWidthPx, int surfaceHeightPx) {

		int frameWidthPx = frameData.info.getWidth();
		int frameHeightPx = frameData.info.getHeight();
		if( frameData.orientation == 1 || frameData.orientation == 3 ) {
			frameWidthPx = frameData.info.getHeight();
			frameHeightPx = frameData.info.getWidth();
		}
		float widthRatio = (float)frameWidthPx / (float)surfaceWidthPx;
		float heightRatio = (float)frameHeightPx / (float)surfaceHeightPx;

		final float h0 = getSubSurfaceHeight(); 
		final float w0 = getSubSurfaceWidth();
		final float hx = h0 * heightRatio;
		final float wx = w0 * widthRatio;
		final float deltaVertical = (h0-hx)/2;
		final float deltaHorizontal = (w0-wx)/2;
		
		getVertices().position(0);

		for (int i = 0; i < getVerticesData().length; i++) {
			float v = getVerticesData()[i];
			if(i == 0 || i == 3) {
				v += deltaHorizontal;
			}
			else if (i==6||i==9) {
				v -= deltaHorizontal;
			}
			else if(i==4||i==7) {
				v += deltaVertical;
			}
			else if(i==1||i==10)
				v -= deltaVertical;

			getVertices().put(v);
		}
		getVertices().position(0);
	}

	/**
	 * factor compares the frame's aspect with the surface's aspect; a value above 1 means the
	 * frame is relatively wider.
	 */
	private void scaleFillScreen(FrameData frameData, float ratio, int surfaceWidth, int surfaceHeight) {
		final float surfaceRatio = (float)surfaceWidth / (float)surfaceHeight;
		final float factor = ratio / surfaceRatio;
		
		getVertices().position(0);
		
		// When the sub-surface of this width is more than one pixel narrower, the quad keeps its
		// given positions and the crop is done in texture coordinates. Otherwise the quad itself
		// is enlarged along one axis.
		if(getSubSurfaceWidth(surfaceWidth) < surfaceWidth-1) {
			getVertices().put(this.getVerticesData());
			int frameWidth = frameData.info.getWidth();
			int frameHeight = frameData.info.getHeight();
			if( frameData.orientation == 1 || frameData.orientation == 3 ) {
				frameWidth = frameData.info.getHeight();
				frameHeight = frameData.info.getWidth();
			}

			scaleTextureCoordsForFillScreen(frameWidth, frameHeight, surfaceWidth, surfaceHeight);
		}
		else {
			for (int i = 0; i < getVerticesData().length; i++) {
				float v = getVerticesData()[i];
				// When factor > 1, every x (index 0 mod 3) is multiplied, for example by 1.333 for
				// a 4:3 frame on a square surface. Otherwise every y (index 1 mod 3) is divided by
				// a factor ≤ 1, so it grows or stays the same.
				if(factor > 1) {
					if(i%3 == 0) {//x
						v *= factor;
					}
					
				}
				else {
					if((i+2)%3 == 0) {//y
						v /= factor;
					}
				}
				getVertices().put(v);
			}
		}
		getVertices().position(0);
		addPadding(surfaceWidth, surfaceHeight);
	}

	private void scaleTextureCoordsForFillScreen(int frameWidth, int frameHeight, int surfaceWidth, int surfaceHeight) {
		// Nothing is cropped before a texture exists.
		if(getTexture() == null)
			return;
		
		final float frameRatio = (float)frameWidth / (float)frameHeight;
		final float surfaceRatio = (float)surfaceWidth / (float)surfaceHeight;
		final float factor = frameRatio / surfaceRatio;

		// getTextureIndices tells, for each coordinate pair, which corner from 0 to 3 it belongs
		// to. The switches below key on that corner, not on the pair's position.
		final int[] indices = this.getTextureIndices();
		scaleTextureCoords();
		if(factor > 1) { //coords must be clipped on left/right side
				// This is the fraction cut from each side: factor 2 gives (1 - 0.5)/2 = 0.25,
				// which keeps the middle half. It is converted to the texture's scaled width, or
				// to its scaled height at 90 or 270 degrees, because the crop then falls on the
				// other texture axis.
				float offset = (1f - 1f / factor) / 2f;
			if(getCurrentRotation() == Rotation.Rotation_0 || getCurrentRotation() == Rotation.Rotation_180) {
				offset *= getTexture().getScaledTextureWidth();
			}
			else {
				offset *= getTexture().getScaledTextureHeight();
			}

			FloatBuffer b = getTexture().scaledCoords;
			for(int i = 0; i < indices.length; i++) {
				int x = i*2;
				int y = x+1;
				
				// At 0 and 180 degrees, s grows for corners 0 and 1 and shrinks for corners 2 and
				// 3. At 90 and 270 degrees, t grows for corners 0 and 3 and shrinks for corners 1
				// and 2. These puts are absolute, so the buffer's position only changes at the
				// rewind.
				switch(getCurrentRotation()) {
				case Rotation_0:
				case Rotation_180:
					//regular orientation
					switch(indices[i]) {
					case 0: b.put(x, b.get(x)+offset);break;
					case 1: b.put(x, b.get(x)+offset);break;
					case 2: b.put(x, b.get(x)-offset);break;
					case 3: b.put(x, b.get(x)-offset);break;
					}
					break;
				case Rotation_90:
				case Rotation_270:
					switch(indices[i]) {
					case 0: b.put(y, b.get(y)+offset);break;
					case 1: b.put(y, b.get(y)-offset);break;
					case 2: b.put(y, b.get(y)-offset);break;
					case 3: b.put(y, b.get(y)+offset);break;
					}
					break;
				}
			}
			b.rewind();
		}
		else { //coords must be clipped on top / bottom side
				// Here factor ≤ 1: 0.75 gives 0.125 per side, and exactly 1 gives 0, which leaves
				// the coordinates as scaled.
				float offset = (1f - factor) / 2f;
			
			if(getCurrentRotation() == Rotation.Rotation_0 || getCurrentRotation() == Rotation.Rotation_180) {
				offset *= getTexture().getScaledTextureHeight();
			}
			else {
				offset *= getTexture().getScaledTextureWidth();
			}

			FloatBuffer b = getTexture().scaledCoords;
			for(int i = 0; i < indices.length; i++) {
				int x = i*2;
				int y = x+1;
				
				switch(getCurrentRotation()) {
				case Rotation_0:
				case Rotation_180:
					//regular orientation
					switch(indices[i]) {
					case 0: b.put(y, b.get(y)+offset);break;
					case 1: b.put(y, b.get(y)-offset);break;
					case 2: b.put(y, b.get(y)-offset);break;
					case 3: b.put(y, b.get(y)+offset);break;
					}
					break;
				case Rotation_90:
				case Rotation_270:
					switch(indices[i]) {
					case 0: b.put(x, b.get(x)+offset);break;
					case 1: b.put(x, b.get(x)+offset);break;
					case 2: b.put(x, b.get(x)-offset);break;
					case 3: b.put(x, b.get(x)-offset);break;
					}
					break;
				}
			}
			b.rewind();
		}
	}
	
	/**
	 * Letterboxes the frame. When factor > 1, the height shrinks to h0/factor and the top and
	 * bottom each move in by half the difference; otherwise the width shrinks to w0*factor. A 16:9
	 * frame (1.778) on a square surface gives hx = 0.5625·h0 and deltaVertical = 0.21875·h0.
	 */
	private void scaleFillRatio(float ratio, int surfaceWidth, int surfaceHeight) {
		final float surfaceRatio = (float)surfaceWidth / (float)surfaceHeight;
		final float factor = ratio / surfaceRatio;
		
		float deltaVertical = 0f;
		float deltaHorizontal = 0f;
		
		final float h0 = getSubSurfaceHeight(); 
		final float w0 = getSubSurfaceWidth();
		float hx = h0;
		float wx = w0;
		if(factor > 1) {
			hx /= factor;
			deltaVertical = (h0-hx)/2;
		} 
		else {
			wx *= factor;
			deltaHorizontal = (w0-wx)/2;
		}

		getVertices().position(0);
		for (int i = 0; i < getVerticesData().length; i++) {
			float v = getVerticesData()[i];
			if(factor > 1) {
				if(i == 1 || i == 10) {
					v -= deltaVertical;
				}
				else if (i==4||i==7){
					v += deltaVertical;
				}
			}
			else {
				if(i == 0 || i == 3) {
					v += deltaHorizontal;
				}
				else if (i==6||i==9) {
					v -= deltaHorizontal;
				}
			}
			getVertices().put(v);
		}
		getVertices().position(0);
		addPadding(surfaceWidth, surfaceHeight);
	}

	/**
	 * Works on the current buffer contents, so it must follow a fit that has just refilled the
	 * buffer; a second call would inset the quad again. With 8 steps and a 1000-pixel width, the
	 * inset is 0.008.
	 */
	private void addPadding(int surfaceWidth, int surfaceHeight) {
		float onePixelHeight = 1f / (float) surfaceHeight;
		float onePixelWidth = 1f / (float) surfaceWidth;

		float paddingWidth = onePixelWidth * _innerPadding;
		float paddingHeight = onePixelHeight * _innerPadding;


		getVertices().position(0);
		for(int i = 0; i < getVerticesData().length; i++) {
			float cur = getVertices().get(i);
			if(i == 0 || i == 3) {
				cur += paddingWidth;
			}
			else if (i==6||i==9) {
				cur -= paddingWidth;
			}

			else if (i==1||i==10){
				cur -= paddingHeight;
			}
			
			else if(i==4||i==7) {
				cur += paddingHeight;
			}
			getVertices().put(cur);
		}
		getVertices().position(0);

	}

	@Override
	protected void recycleTextureData() {
		final YuvTextureData d = getRecycleTextureData();
		// Without recycle data or a y buffer there is nothing to hand back.
		if(d == null || d.y == null)
			return;
		
		// Buffers without a native context go back to the shared decoding buffer pool, and the
		// rest are released through their native context.
		if(d.nativeContext == null) {
			VideoDecodingBufferDepot.instance().deposit(d.y);
		}
		else {
			d.nativeContext.releaseByteBuffer(d.y);
		}
	}

	/**
	 * frameData itself must be non-null; only its info may be null. Returns true when the texture
	 * already matches or after a rebind, and false only when info is null.
	 */
	public boolean update(FrameData frameData) {
		boolean result = false;
		
		try {
			
			// Fast path: after the first call, a matching frame size on a valid canvas needs no
			// rebind.
			if(_isInitialized && frameData.info != null && getTexture().width == frameData.info.getWidth() && getTexture().height == frameData.info.getHeight() && this.isValid()) {
				result = true;
				return result;
			}
			
			if(frameData.info != null) {
				Ln.d("fc_video", "GlVideoCanvas.update() - %s -- %dx%d / %dx%d - %b", this, getTexture().width, getTexture().height, frameData.info.getWidth(), frameData.info.getHeight(), isValid());
				// The new frame size is recorded on the texture before bindTexture is called.
				getTexture().width = frameData.info.getWidth();
				getTexture().height = frameData.info.getHeight();
				Ln.d("fc_video", "Texture: %dx%d", frameData.info.getWidth(), frameData.info.getHeight());
				bindTexture();
				result = true;
				return result;
			}
			else {
				Ln.d("fc_video", "* * * FrameInfo is null!");
			}
		}
		finally {
			// Runs on every exit, including early returns and exceptions, so even a first call
			// with null info marks the canvas initialized.
			this._isInitialized = true;
		}
		
		return false;
	}
	
}
