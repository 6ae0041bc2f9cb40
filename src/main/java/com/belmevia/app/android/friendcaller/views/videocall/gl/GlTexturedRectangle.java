/*
 * Draws one textured quad whose texture is loaded from a resource id, using a GlSimpleProgram.
 * setVerticesData hands the quad positions to the base class and pulls each corner inward by 5
 * surface-relative steps. scale reloads the texture and rescales a private copy of the texture
 * coordinates only when the sub-surface size changes. onPrepareDraw binds the program and texture,
 * and onDraw then submits the positions, the scaled coordinates and six indices. Nothing is drawn
 * until a texture id of zero or more is stored.
 */
package com.belmevia.app.android.friendcaller.views.videocall.gl;

import android.content.Context;
import android.opengl.GLES20;

import com.belmevia.app.android.friendcaller.views.videocall.GlTexturedObject;
import com.belmevia.app.android.friendcaller.views.videocall.gl.program.GlSimpleProgram;
import com.belmevia.lib.android.friendcaller.common.Rotation;
import com.belmevia.lib.android.friendcaller.util.extra.GlExtra;
import com.belmevia.lib.android.friendcaller.util.extra.MathExtra;
import com.belmevia.lib.androidlog.Ln;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlTexturedRectangle extends GlTexturedObject {

	private float[] _verticesData;
	private float[] _textureCoordData;
	private short[] _vertexIndicesData;

	private GlSimpleProgram _program;
	private int _texture = -1;

	/**
	 * Number of 1/size steps by which addPadding moves each quad edge inward.
	 */
	private final int _innerPadding;
	/**
	 * Direct, native-order copy of the base texture coordinates. scaleTextureCoords rewrites it,
	 * and it is the only coordinate buffer onDraw gives to GL.
	 */
	private FloatBuffer _scaledTextureCoords;
	private final int _textureResourceId;
	/**
	 * Last sub-surface size the texture was built for. The constructor sets -1, so the first scale
	 * call loads a texture unless a computed size is also -1.
	 */
	private int _curSubSurfaceWidth;
	private int _curSubSurfaceHeight;

	public GlTexturedRectangle(int textureResourceId) {
		_innerPadding = 5;
		_curSubSurfaceWidth = -1;
		_curSubSurfaceHeight = -1;
		
		_textureResourceId = textureResourceId;
		initScaledTextureCoords();
	}

	private void initScaledTextureCoords() {
		// The buffer takes four bytes per float. The bulk put advances the base buffer, so its
		// position is reset afterwards.
		_scaledTextureCoords = ByteBuffer.allocateDirect(getTextureCoordData().length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		_scaledTextureCoords.position(0);

		_scaledTextureCoords.put(getTextureCoords());
		getTextureCoords().position(0);
		_scaledTextureCoords.position(0);
	}
	
	public void setProgram(GlSimpleProgram program) {
		_program = program;
	}

	/**
	 * Surface width and height must be non-zero; otherwise the float division in addPadding makes
	 * the inset infinite.
	 */
	public void setVerticesData(float[] verticesData, int surfaceWidth, int surfaceHeight) {
		_verticesData = verticesData;
		updateVertices();
		//create the padding around the texture
		addPadding(surfaceWidth, surfaceHeight);

	}
	

	protected int getTexture() {
		return _texture;
	}

	@Override
	protected float[] getVerticesData() {
		if (_verticesData == null) {
			_verticesData = VideoCanvasVertices.group_4_4;
		}
		return _verticesData;
	}

	@Override
	protected float[] getTextureCoordData() {
		if (_textureCoordData == null) {
			_textureCoordData = new float[] { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, };
		}
		return _textureCoordData;
	}

	@Override
	protected short[] getVertexIndicesData() {
		if (_vertexIndicesData == null) {
			// Two triangles, 0-1-2 and 0-2-3, share the diagonal from corner 0 to corner 2. onDraw
			// draws exactly these six indices.
			_vertexIndicesData = new short[] { 0, 1, 2, 0, 2, 3 };
		}
		return _vertexIndicesData;
	}

	@Override
	protected void onDraw() {
		// Texture ids start at -1, so nothing is drawn until scale or setTexture stores an id.
		// _program is used without a null check, so it must be set by then.
		if(_texture < 0) {
			return;
		}
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// Prepare the verticesData coordinate data
		getVertices().position(0);
		// Stride 12 covers three floats per vertex. The stride of 8 below covers two floats per
		// texture coordinate.
		GLES20.glVertexAttribPointer(_program.getPositionLoc(), 3, GLES20.GL_FLOAT, false, 12, getVertices());

		// Prepare the texturecoordinates
		_scaledTextureCoords.position(0);
		GLES20.glVertexAttribPointer(_program.getTexCoordLoc(), 2, GLES20.GL_FLOAT, false, 8, _scaledTextureCoords);

		// Render
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, getVertexIndices());
	}

	@Override
	protected void onPrepareDraw() {
		// Set the source image texture
		if(_texture >= 0 && _program != null) {
			_program.use();
			_program.enableVertexAttribArrays();
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _texture);
			GLES20.glUniform1i(_program.getUniformTextureHandle(), 0);
		}
		else {
			Ln.e("fc_video", "* * * Error: GlTextureRectangle.onPrepareDraw() - Program: %s; Texture: %d!", _program, _texture);
		}
	}

	public int getTextureResourceId() {
		return _textureResourceId;
	}
	@Override
	public void rotate(Rotation amount) {
		
	}

	/**
	 * Work happens only when either sub-surface dimension changes, so repeated calls with the same
	 * surface do nothing. The texture is reloaded before the coordinates are rescaled for the same
	 * size.
	 */
	public void scale(Context context, int surfaceWidth, int surfaceHeight) {
		
		final int subSurfaceWidth = getSubSurfaceWidth(surfaceWidth);
		final int subSurfaceHeight = getSubSurfaceHeight(surfaceHeight);
		
		if(subSurfaceWidth != _curSubSurfaceWidth || subSurfaceHeight != _curSubSurfaceHeight) {
			_curSubSurfaceWidth = subSurfaceWidth;
			_curSubSurfaceHeight = subSurfaceHeight;
			updateTexture(context, subSurfaceWidth, subSurfaceHeight);
			scaleTextureCoords(subSurfaceWidth, subSurfaceHeight);
		}
	}
	
	
	protected boolean updateTexture(Context context, int subSurfaceWidth, int subSurfaceHeight) {
		_texture = createTexture(context, subSurfaceWidth, subSurfaceHeight);
		// Always returns false. Whatever id createTexture returns is stored, and a negative id
		// keeps onDraw idle.
		return false;
	}


	protected int createTexture(Context context, int width, int height) {
		return GlExtra.loadGLTextureFromResource(context, _textureResourceId, width, height, true);
	}

	protected void setTexture(int textureId) {
		this._texture = textureId;
	}
	
	private void scaleTextureCoords(int surfaceWidth, int surfaceHeight) {
		// Desired width
		int desiredWidth = surfaceWidth; 
		int desiredHeight = surfaceHeight;
		// Find how much to scale each texel. This will change 
		// depending on what size texture you are using

		final float widthFactor = (float)desiredWidth / (float)MathExtra.getNextPowerOfTwo(desiredWidth);
		final float heightFactor = (float)desiredHeight / (float)MathExtra.getNextPowerOfTwo(desiredHeight);
		FloatBuffer textureCoords = getTextureCoords(); 


		_scaledTextureCoords.rewind();
		// Reads absolute indices from the base buffer in (s, t) pairs, so the base buffer's
		// position is untouched. The bound capacity-1 keeps i+1 in range.
		for(int i = 0; i < textureCoords.capacity()-1; i+=2){
		    _scaledTextureCoords.put(textureCoords.get(i)*widthFactor);
		    _scaledTextureCoords.put(textureCoords.get(i+1)*heightFactor);
		}
		_scaledTextureCoords.position(0);
	}
	
	//padding
	private void addPadding(int surfaceWidth, int surfaceHeight) {
		
		// For a 1000-pixel-wide surface, paddingWidth is 5/1000 = 0.005.
		float onePixelHeight = 1f / (float) surfaceHeight;
		float onePixelWidth = 1f / (float) surfaceWidth;

		float paddingWidth = onePixelWidth * _innerPadding;
		float paddingHeight = onePixelHeight * _innerPadding;
		getVertices().position(0);
		// Each vertex takes three floats. Indices 0 and 3 are x of corners 0 and 1 (moved right),
		// 6 and 9 are x of corners 2 and 3 (moved left), 1 and 10 are y of corners 0 and 3
		// (lowered), and 4 and 7 are y of corners 1 and 2 (raised). get(i) is absolute while put
		// is relative from position 0, so each value lands back at index i.
		for(int i = 0; i < getVerticesData().length; i++) {
			float cur = getVertices().get(i);
			if(i == 0 || i == 3) {
				cur += paddingWidth;
			}
			else if (i==6||i==9)
				cur -= paddingWidth;
			else if(i==1||i==10)
				cur -= paddingHeight;
			else if(i==4||i==7)
				cur += paddingHeight;
			getVertices().put(cur);
		}
		getVertices().position(0);
	}
}
