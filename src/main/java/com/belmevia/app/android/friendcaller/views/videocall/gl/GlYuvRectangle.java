/*
 * Draws a rectangle filled with a YUV frame stored as three single-channel textures: Y at full
 * size and U and V at half size. bindTexture allocates storage rounded up to powers of two, using
 * the size set by updateTextureDimension. setTextureData swaps in frame buffers and marks them
 * dirty. On each draw, onPrepareDraw uploads dirty planes with glTexSubImage2D into the lower-left
 * corner of that storage. scaleTextureCoords shrinks texture coordinates to that used corner, and
 * rotate reorders the corner coordinates before scaling. The valid flag is cleared by invalidate
 * and set again once onDraw has drawn.
 */
package com.belmevia.app.android.friendcaller.views.videocall.gl;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.Log;

import com.belmevia.app.android.friendcaller.views.videocall.gl.program.YuvProgram;
import com.belmevia.lib.android.friendcaller.common.Rotation;
import com.belmevia.lib.android.friendcaller.util.extra.MathExtra;
import com.belmevia.lib.android.friendcaller.util.extra.MemoryExtra;
import com.belmevia.lib.android.friendcaller.video.YuvTextureData;
import com.belmevia.lib.androidlog.Ln;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public abstract class GlYuvRectangle extends GlObject {
	// =========================================================================
	// Constants
	// =========================================================================
	protected static final int[] __rotationIndices_0 = new int[] { 0, 1, 2, 3 };
	/**
	 * Each array says which corner's coordinate pair from getTextureCoordData goes to vertex 0..3;
	 * each quarter turn shifts the order by one.
	 */
	protected static final int[] __rotationIndices_90 = new int[] { 1, 2, 3, 0 };
	protected static final int[] __rotationIndices_180 = new int[] { 2, 3, 0, 1 };
	protected static final int[] __rotationIndices_270 = new int[] { 3, 0, 1, 2 };

	// =========================================================================
	// Private members
	// =========================================================================

	// Shader program used to draw the YUV texture
	private YuvProgram _program;
	// The previously assigned texture data, handed back for recycling
	private YuvTextureData _recycleTextureData = null;
	// The YUV texture (Y, U and V planes)
	private final YuvTexture _texture = new YuvTexture(GLES20.GL_TEXTURE0, GLES20.GL_TEXTURE1, GLES20.GL_TEXTURE2);

	private Rotation _currentRotation = Rotation.Rotation_0;
	/**
	 * True after non-null data was assigned, so the next draw uploads it; a null assignment clears
	 * it and the draw reuses the pixels already in the textures.
	 */
	private boolean _isTextureDirty = true;
	private boolean _isValid = true;

	// =========================================================================
	//
	// =========================================================================
	public GlYuvRectangle() {
		// Calls the abstract getTextureCoordData before any subclass constructor has run, so
		// subclasses must return data that does not rely on their own instance fields.
		initTexture();
	}

	// =========================================================================
	// Implementations of GlObject
	// =========================================================================
	@Override
	protected void onPrepareDraw() {
		if (_program != null)
			_program.use();
		
		// Runs even when no program is set; activiteTexture then returns without doing anything.
		activiteTexture();
	}

	@Override
	protected void onDraw() {
		// Use vertices
		((Buffer) getVertices()).position(0);
		// Stride 12 is three floats of 4 bytes, one x, y, z vertex per step.
		GLES20.glVertexAttribPointer(_program.getPositionLoc(), 3, GLES20.GL_FLOAT, false, 12, getVertices());
		
		// Use texture
		((Buffer) _texture.scaledCoords).position(0);
		// Stride 8 is two floats, one u, v pair per vertex, taken from the scaled coordinates
		// rather than the raw ones.
		GLES20.glVertexAttribPointer(_program.getTexCoordLoc(), 2, GLES20.GL_FLOAT, false, 8, _texture.scaledCoords);

		// Draw it
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, getVertexIndices());
		// Marks the rectangle as drawn, undoing invalidate().
		setValid();
	}
	
	/**
	 * Must hold at least four u, v pairs (8 floats) in vertex order, since updateTextureIndices
	 * and scaleTextureCoords index up to float 7.
	 */
	protected abstract float[] getTextureCoordData();

	// =========================================================================
	// Public properties
	// =========================================================================
	
	/**
	 * Set the shader program used to draw the YUV texture.
	 * @param program
	 */
	public void setProgram(YuvProgram program) {
		_program = program;

	}

	protected YuvTexture getTexture() {
		return _texture;
	}
	
	/**
	 * Gives back the buffers replaced by the last setTextureData call, but only while that call's
	 * data is still marked dirty.
	 */
	public YuvTextureData getRecycleTextureData() {
		if (_isTextureDirty)
			return _recycleTextureData;
		else
			return null;
	}
	
	// =========================================================================
	// Public methods
	// =========================================================================

	@Override
	public void rotate(Rotation r) {
		// The coords check guards against buffers not yet set up; an unchanged rotation skips the
		// rewrite.
		if (r == _currentRotation || _texture == null || _texture.coords == null)
			return;

		_currentRotation = r;
		// Assign the corresponding texture coordinates to the vertices
		final int[] indices = getTextureIndices(r);
		updateTextureIndices(indices);

	}

	public Rotation getCurrentRotation() {
		return _currentRotation;
	}
	
	protected int[] getTextureIndices() {
		return getTextureIndices(_currentRotation);
	}
	
	/**
	 * A null or unknown rotation falls back to the unrotated order.
	 */
	protected int[] getTextureIndices(Rotation r) {
		if (r == null)
			return __rotationIndices_0;

		int[] result = __rotationIndices_0;
		switch (r) {
		case Rotation_0:
			result = __rotationIndices_0;
			break;
		case Rotation_90:
			result = __rotationIndices_90;
			break;
		case Rotation_180:
			result = __rotationIndices_180;
			break;
		case Rotation_270:
			result = __rotationIndices_270;
			break;
		default:
			result = __rotationIndices_0;
		}
		return result;
	}
	
	// =========================================================================
	// Public methods
	// =========================================================================
	public void setTextureData(YuvTextureData data) {
		// Cleared before the null check, so passing null stops the next draw from uploading
		// anything.
		_isTextureDirty = false;
		if (data == null)
			return;

		// The outgoing buffers are kept for the caller to reuse through getRecycleTextureData.
		_recycleTextureData = _texture.data;
		if (_texture != null) {
			_texture.data = data;
			_isTextureDirty = true;
		}
	}

	protected void recycleTextureData() {

	}

	/**
	 * Binds the Y, U and V planes to texture units 0, 1 and 2 and points the program's samplers at
	 * those units. Each plane is uploaded only while the data is dirty. The chroma planes are half
	 * the stored width and height, rounded down by integer division.
	 */
	private void activiteTexture() {
		if (_texture == null ||
				_texture.handle == null ||
				_texture.data == null ||
				_program == null ||
				_program.getUniformTextureHanlde() == null) {
			return;
		}

		final int width = _texture.width;
		final int height = _texture.height;
		
		final YuvTextureHandle textureHandle = _program.getUniformTextureHanlde();
		
		// The integer passed to glUniform1i must match the unit chosen here; sampler.y is
		// GL_TEXTURE0, so its uniform gets 0.
		GLES20.glActiveTexture(_texture.sampler.y);
		updateTextureData(_texture.handle.y, width, height, _texture.data.y);
		GLES20.glUniform1i(textureHandle.y, 0);

		((Buffer) _texture.data.u).rewind();
		GLES20.glActiveTexture(_texture.sampler.u);
		updateTextureData(_texture.handle.u, width / 2, height / 2, _texture.data.u);
		GLES20.glUniform1i(textureHandle.u, 1);

		((Buffer) _texture.data.v).rewind();
		GLES20.glActiveTexture(_texture.sampler.v);
		updateTextureData(_texture.handle.v, width / 2, height / 2, _texture.data.v);
		GLES20.glUniform1i(textureHandle.v, 2);

	}

	/**
	 * Recreates GL storage for the current width and height, so updateTextureDimension must be
	 * called first. Chroma sizes round odd values up: for a 641x481 frame, U and V are given
	 * 321x241 before rounding to powers of two.
	 */
	protected void bindTexture() {
		Ln.d("fc_video", "Loading texture");
		deleteTextures();
		Ln.d("fc_video", "Loading texture - 1");

		final int width = _texture.width;
		final int height = _texture.height;

		// Y gets storage at the full frame size, U and V at half size, rounded up to powers of two.
		// genTexture returns -1 if the size is too large.
		_texture.handle.y = genTexture(_texture.sampler.y, width, height);
		Ln.d("fc_video", "Loading texture - 2");
		_texture.handle.u = genTexture(_texture.sampler.u, (width + 1) / 2, (height + 1) / 2);
		Ln.d("fc_video", "Loading texture - 3");
		_texture.handle.v = genTexture(_texture.sampler.v, (width + 1) / 2, (height + 1) / 2);

		Ln.d("fc_video", "Loading texture - 4");
		// Coordinates depend on how much of the enlarged storage the frame fills, so they are
		// rescaled whenever storage is rebuilt.
		scaleTextureCoords();

		Ln.d("fc_video", "Loading texture - 5");
		Ln.d("fc_video", "Loading texture - done");
	}

	/**
	 * Deletion is skipped while the Y handle is negative, for example after genTexture returned
	 * -1. Exceptions are printed and swallowed, so the new textures are still generated.
	 */
	protected void deleteTextures() {

		if (_texture.handle.y >= 0) {
			Ln.d("fc_video", "Deleting old textures");
			try {
				IntBuffer textureArray = _texture.handle.getTextureArray();
				((Buffer) textureArray).rewind();
				GLES20.glDeleteTextures(textureArray.capacity(), textureArray);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Creates one luminance texture at the next power-of-two size on the given unit, filled from a
	 * zeroed buffer of one byte per texel. Frames are later written into its corner.
	 */
	private int genTexture(int textureID, int width, int height) {
		int[] textures = new int[1];

		long nWidth = MathExtra.getNextPowerOfTwo(width);
		long nHeight = MathExtra.getNextPowerOfTwo(height);

		// The product is taken as long so that large sizes cannot overflow; 65536x65536 is 2^32,
		// which is above Integer.MAX_VALUE and returns -1.
		if (nWidth * nHeight > Integer.MAX_VALUE) {
			Log.e("error", "Texture dimension is too large: " + width + "x"
					+ height);
			return -1;
		}

		final int size = (int) (nWidth * nHeight); // Size must be power of two.

		GLES20.glGenTextures(1, textures, 0);

		int rc = textures[0];

		Ln.d("fc_video", "Dimen: %dx%d", nWidth, nHeight);

		MemoryExtra.ensureFreeSpace(size);

		ByteBuffer buf = ByteBuffer.allocateDirect(size);

		// The texture unit is activated before binding so the new texture stays bound to that
		// plane's unit.
		GLES20.glActiveTexture(textureID);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, rc);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, (int) nWidth, (int) nHeight, 0,
				GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buf);

		// Set texture params
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

		return rc;
	}

	/**
	 * Copies, for each vertex i, the u, v pair of corner indices[i] into coords. With the
	 * 90-degree order {1, 2, 3, 0}, vertex 0 gets floats 2 and 3 of getTextureCoordData. The
	 * result is then rescaled.
	 */
	protected void updateTextureIndices(int[] indices) {
		((Buffer) _texture.coords).position(0);
		for (int i = 0; i < indices.length; i++) {
			final int index = indices[i] * 2;
			final float x = getTextureCoordData()[index];
			final float y = getTextureCoordData()[index + 1];

			_texture.coords.put(x);
			_texture.coords.put(y);
		}

		// Update texture coords in correlation of the texture dimension
		scaleTextureCoords();
	}

	/**
	 * Multiplies each coordinate by the fraction of the power-of-two storage that the frame
	 * covers. For a 640x480 frame in 1024x512 storage, scaleW is 0.625 and scaleH is 0.9375, so u
	 * = 1 becomes 0.625. The offsets are zero and change nothing. The names only label buffer
	 * slots: even indices are u and odd indices are v, in vertex order.
	 */
	protected void scaleTextureCoords() {
		final int width = _texture.width;
		final int height = _texture.height;

		long nWidth = MathExtra.getNextPowerOfTwo(width);
		long nHeight = MathExtra.getNextPowerOfTwo(height);

		float scaleW = (float) width / nWidth;
		float scaleH = (float) height / nHeight;
		float offsetW = 0;
		float offsetH = 0;

		FloatBuffer coords = _texture.coords;
		float left = (coords.get(0) * scaleW) + offsetW;
		float right = (coords.get(2) * scaleW) + offsetW;
		float btmLeft = (coords.get(4) * scaleW) + (0f - offsetW);
		float btmRight = (coords.get(6) * scaleW) + (0f - offsetW);

		float btm = (coords.get(1) * scaleH) + offsetH;
		float top = (coords.get(3) * scaleH) + (0f - offsetH);
		float btmTop = (coords.get(5) * scaleH) + (0f - offsetH);
		float btmBtm = (coords.get(7) * scaleH) + offsetH;

		((Buffer) _texture.scaledCoords).rewind();
		_texture.scaledCoords.put(left).put(btm)
				.put(right).put(top)
				.put(btmLeft).put(btmTop)
				.put(btmRight).put(btmBtm);

		((Buffer) _texture.scaledCoords).rewind();
	}

	/**
	 * Only records the size; GL storage and coordinates change when bindTexture runs afterwards.
	 */
	protected void updateTextureDimension(int width, int height) {
		_texture.width = width;
		_texture.height = height;
	}

	/**
	 * Always binds the handle, but writes pixels only when dirty; the write starts at offset 0, 0
	 * and covers just width x height of the larger storage.
	 */
	private synchronized void updateTextureData(int handle, int width, int height, ByteBuffer data) {

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);

		// This call will update the pixels on the texture.
		if (_isTextureDirty) {
			GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, GLES20.GL_LUMINANCE,
					GLES20.GL_UNSIGNED_BYTE, data);
		}
	}

	private void initTexture() {
		// Buffers use 4 bytes per float in native order, as GL requires for client arrays.
		// scaledCoords stays zeroed until scaleTextureCoords first runs.
		_texture.coords = ByteBuffer.allocateDirect(getTextureCoordData().length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		_texture.scaledCoords = ByteBuffer.allocateDirect(getTextureCoordData().length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		
		((Buffer) _texture.coords.put(getTextureCoordData())).position(0);
	}
	
	/**
	 * Maps clip-space vertices in [-1, 1] to pixels with y flipped. It reads V1's x and y, V2's y
	 * and V3's x, so it expects the top-left, bottom-left, bottom-right, top-right vertex order.
	 * For the full-screen rectangle on 1080x1920, this gives 0, 0, 1080, 1920. For the lower half,
	 * top = 1 * 1920 / 2 = 960.
	 */
	public Rect getRect(int width, int height) {
		float l = getVerticesData()[0] + 1;
		float r = getVerticesData()[6] + 1;
		
		float t = (-1 * getVerticesData()[1]) + 1;
		float b = (-1 * getVerticesData()[4]) + 1;
		
		int left = (int)((width * l) / 2.0f);
		int right = (int)((width * r) / 2.0f);
		int top = (int)((height * t) / 2.0f);
		int bottom = (int)((height * b) / 2.0f);
		
		Ln.d("fc_video", "getRect: %f, %f, %f, %f - %dx%d", l, t, r, b, width, height);
		return new Rect(left, top, right, bottom);
	}
	
	/**
	 * Cleared here and set back by onDraw, so isValid reports whether a draw has happened since
	 * the last invalidate.
	 */
	public void invalidate() {
		_isValid = false;
	}
	
	public boolean isValid() {
		return _isValid;
	}
	
	protected void setValid() {
		_isValid = true;
	}
}
