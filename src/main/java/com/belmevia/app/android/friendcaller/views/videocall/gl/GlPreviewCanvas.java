/*
 * Draws the camera preview as a quad that starts at half the surface size, centred, and after
 * startAnimation shrinks toward a 144-pixel box while sliding into the top-right corner with a
 * 10-pixel margin. updateFrame wraps each raw YV12 frame for the texture path and calls scale,
 * which rebuilds the quad from the frame aspect ratio, the camera rotation and the animation
 * clock.
 */
package com.belmevia.app.android.friendcaller.views.videocall.gl;

import com.belmevia.lib.android.friendcaller.util.cam.GlobalCam;
import com.belmevia.lib.android.friendcaller.video.FrameData;
import com.belmevia.lib.android.friendcaller.video.RawFrame;
import com.belmevia.lib.android.friendcaller.video.YuvTextureData;
import com.belmevia.lib.android.nativevideo.core.ColorModel;
import com.belmevia.lib.android.nativevideo.core.FrameInfo;

import java.nio.ByteBuffer;

public class GlPreviewCanvas extends GlVideoCanvas {

	private int _currentCamToDeviceRotation = 0;
	private final float _targetHeight = 18 * 8;
	private final float _targetWidth = 18 * 8;
	/**
	 * Zero means scale has not run yet; the first run sets it to half the surface width in pixels.
	 */
	private float _maxWidth;
	private float _maxHeight;
	private float _startWidth;
	private float _startHeight;
	private final int _marginTop = 10;
	private final int _marginRight = 10;
	private FrameData _frameData;
	private float _offsetX = 0.0f;
	private float _offsetY = 0.0f;

	public GlPreviewCanvas() {
		super();
	}

	@Override
	public void scale(FrameData frame, int surfaceWidth, int surfaceHeight) {
		if(frame != null){
			frame.orientation = GlobalCam.instance().getCamToDeviceRotation();
			if(frame != null && frame.info != null){
				// Rotations 1 and 3 turn the frame sideways, so the ratio is inverted: a 640x480
				// frame gives 1.333, then 0.75.
				float ratio = (float) frame.info.getWidth() / (float)  frame.info.getHeight();
				if(frame.orientation == 1 || frame.orientation == 3){
					ratio = 1 / ratio;
				}
				scale(ratio, surfaceWidth, surfaceHeight);
			}	
		}	
	}

	private void scale(final float ratio, int surfaceWidth, int surfaceHeight) {
		if (_maxWidth == 0) {
			_maxWidth = (float) surfaceWidth / 2;
			_maxHeight = (float) surfaceHeight / 2;
			_startWidth = _maxWidth;
			_startHeight = _maxHeight;
		}
		// Pixel size in GL units, since the viewport spans 2 units; on a 720-pixel width one pixel
		// is about 0.00278.
		float onePixelW = 2.0f / surfaceWidth;
		float onePixelH = 2.0f / surfaceHeight;
		
		handleScaleAnimation();

		float absWidth;
		float absHeight;
		// A wide frame fills the maximum width and a tall or square one the maximum height, so the
		// quad keeps the frame's aspect ratio.
		if (ratio > 1.0f) {
			absWidth = _maxWidth;
			absHeight = absWidth / ratio;
		} else {
			absHeight = _maxHeight;
			absWidth = absHeight * ratio;
		}

		absWidth *= onePixelW;
		absHeight *= onePixelH;

		handleTranslateAnimation(absWidth, absHeight, _targetWidth * onePixelW, _targetHeight * onePixelH,
				_marginTop * onePixelH, _marginRight * onePixelW);
		
		// x and y become the right and top edges; at zero offset the quad is centred on the
		// origin.
		float x = absWidth / 2;
		float y = absHeight / 2;
		
		x += _offsetX;
		y += _offsetY;

		// Position is reset before and after writing so the draw reads all four vertices from the
		// start.
		getVertices().position(0);
		getVertices().put(x - absWidth).put(y).put(0.0f);    // top left (V1) 
		getVertices().put(x - absWidth).put(y - absHeight).put(0.0f); // bottom left (V2) 
		getVertices().put(x).put(y - absHeight).put(0.0f); // bottom right (V3) 
		getVertices().put(x).put(y).put(0.0f); // top right (V4)

		getVertices().position(0);

	}

	private void handleScaleAnimation() {
		if(isAnimationRunning()){
			long duration = getAnimationDuration();
			// Linear progress over 1500 ms: with start 360 and target 144, at 750 ms p is 0.5 and
			// the size is 252 pixels.
			float p = (float)duration/1500.0f;
			
			float deltaX = _startWidth - _targetWidth;
			float deltaY = _startHeight - _targetHeight;
			
			_maxHeight = _startHeight - (p * deltaY);
			_maxWidth =  _startWidth - (p * deltaX);
		}
		else if(!getEnableAnimation() || isAnimationFininshed()){
			_maxWidth = _targetWidth;
			_maxHeight = _targetHeight;
			
		}
		
	}

	private void handleTranslateAnimation(float absWidth, float absHeight, float targetWidth, float targetHeight, float marginTop, float marginRight) {
		if(isAnimationRunning()){
			long duration = getAnimationDuration();
			float p = (float)duration/1500.0f;
			
			// Offset grows one GL unit per 1500 ms on both axes; the animation finishes once
			// either offset passes the resting centre of the target box.
			_offsetX = p;
			_offsetY = p;
		
			if(_offsetX > 1.0f - marginRight - (targetWidth/2) || _offsetY > 1.0f - marginTop - (targetHeight/2)){
				finishAnimation();
			}
		
		}
		else if(!getEnableAnimation() || isAnimationFininshed()){
			// Puts the right edge at 1 minus the right margin and the top edge at 1 minus the top
			// margin.
			_offsetX = (1.0f - marginRight) - (absWidth/2);
			_offsetY = (1.0f - marginTop) - (absHeight/2);
		 }
		
	}

	public void updateOrientation(int camToDeviceRotation) {
		// Acts only when the rotation differs from the last applied one, which starts at 0; values
		// outside 0 to 3 use the unrotated table.
		if (camToDeviceRotation != _currentCamToDeviceRotation) {
			_currentCamToDeviceRotation = camToDeviceRotation;
			int[] indices;
			 
			switch (_currentCamToDeviceRotation) {
			case 0:
				indices = GlYuvRectangle.__rotationIndices_0;
				break;
			case 1:
				indices = GlYuvRectangle.__rotationIndices_90;
				break;
			case 2:
				indices = GlYuvRectangle.__rotationIndices_180;
				break;
			case 3:
				indices = GlYuvRectangle.__rotationIndices_270;
				break;
			default:
				indices = GlYuvRectangle.__rotationIndices_0;
				break;
			}
			updateTextureIndices(indices);
		}
	}
	
	
	public void updateFrame(RawFrame rawFrame, int surfaceWidth, int surfaceHeight){
		if (rawFrame != null) {
			int previewWidth = rawFrame.width;
			int previewHeight = rawFrame.height;

			// FrameInfo is rebuilt only when the frame size changes; YV12 uses 1.5 bytes per
			// pixel, so 640x480 gives 460800.
			if (_frameData == null || _frameData.info.getWidth() != previewWidth
					|| _frameData.info.getHeight() != previewHeight) {

				FrameInfo fi = new FrameInfo(0, previewWidth, previewHeight, ColorModel.YV12, (int) (previewWidth * previewHeight * 1.5), 0, 0);

				if (_frameData == null) {
					_frameData = new FrameData(rawFrame.data, fi, 0);
				} else {
					_frameData.info = fi;
				}
			}
			// Wraps the current frame's array without copying, on every call even when the size is
			// unchanged.
			_frameData.data = ByteBuffer.wrap(rawFrame.data);
			YuvTextureData previewTextureData = new YuvTextureData(_frameData);
			this.setTextureData(previewTextureData);
			update(_frameData);
			if (_frameData != null) {
				scale(_frameData, surfaceWidth, surfaceHeight);
			}
		}
		
	}
	@Override
	protected void onDraw() {
		super.onDraw();
	}

}
