/*
 * Base for a mesh drawn with OpenGL: subclasses supply vertex and index arrays, which are copied
 * into direct native-order buffers for GL calls, and draw() runs the subclass's prepare step and
 * then its draw step. It also keeps a one-shot animation clock: startAnimation stamps the start
 * time, subclasses read the elapsed time while it runs and call finishAnimation to freeze it, and
 * a weakly held listener hears both transitions.
 */
package com.belmevia.app.android.friendcaller.views.videocall.gl;

import com.belmevia.lib.android.friendcaller.common.Rotation;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public abstract class GlObject {
	public interface IAnimationListener{
		void onAnimationStarted(GlObject object);
		void onAnimationFinished(GlObject object);
	}
	
	private FloatBuffer _vertices;

	private final ShortBuffer _vertexIndices;

	private boolean _animationFinished = false;
	private boolean _animationStated = false;
	private long _animationStartTime;
	private long _animationStopTime;

	private boolean _enableAnimation = true;

	/**
	 * Held weakly, so a listener with no other strong reference can be collected and then gets no
	 * callbacks.
	 */
	private WeakReference<IAnimationListener> _animationListener = new WeakReference<GlObject.IAnimationListener>(null); 

	public GlObject() {
		updateVertices();

		// Two bytes per short index; this class fills the index buffer only here.
		_vertexIndices = ByteBuffer.allocateDirect(getVertexIndicesData().length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		_vertexIndices.put(getVertexIndicesData()).position(0);

	}

	/**
	 * Allocates on the first call at four bytes per float and later rewrites the same buffer, so a
	 * longer vertex array would overflow it.
	 */
	protected void updateVertices() {
		if (_vertices == null)
			_vertices = ByteBuffer.allocateDirect(getVerticesData().length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		_vertices.rewind();
		_vertices.put(getVerticesData()).position(0);
	}

	protected FloatBuffer getVertices() {
		return _vertices;
	}

	protected ShortBuffer getVertexIndices() {
		return _vertexIndices;
	}

	protected abstract short[] getVertexIndicesData();

	protected abstract float[] getVerticesData();

	protected abstract void onDraw();

	protected abstract void onPrepareDraw();

	public abstract void rotate(Rotation rotation);

	public final void draw() {
		onPrepareDraw();
		onDraw();
	}

	/**
	 * Halves the span because GL coordinates run from -1 to 1; a span of 1.0 on an 800-pixel
	 * surface gives 400 pixels.
	 */
	public int getSubSurfaceHeight(int surfaceHeight) {
		float factor = getSubSurfaceHeight() / 2.0f;
		return (int) (surfaceHeight * factor);
	}

	public int getSubSurfaceWidth(int surfaceWidth) {
		float factor = getSubSurfaceWidth() / 2.0f;
		return (int) (surfaceWidth * factor);
	}

	/**
	 * Reads entries 0 and 6, the x of the first and third vertex when vertices are packed as x, y,
	 * z; the height uses entries 1 and 4, the y of the first and second vertex.
	 */
	public float getSubSurfaceWidth() {
		float v1 = getVerticesData()[0];
		float v2 = getVerticesData()[6];

		return Math.abs(v1 - v2);
	}

	public float getSubSurfaceHeight() {
		float v1 = getVerticesData()[1];
		float v2 = getVerticesData()[4];

		return Math.abs(v1 - v2);
	}
	
	public IAnimationListener getAnimationListener() {
		return _animationListener.get();
	}

	public void setAnimationListener(IAnimationListener listener) {
		_animationListener = new WeakReference<GlObject.IAnimationListener>(listener);
	}
	
	/**
	 * Acts only once per object: the started flag is never cleared, so a later call neither
	 * restarts the clock nor notifies again.
	 */
	public void startAnimation(){
		if(!_animationStated){
			_animationStartTime = System.currentTimeMillis();
			_animationStated = true;
			if(_animationListener.get() != null)
				_animationListener.get().onAnimationStarted(this);
		}
		
	}
	protected void finishAnimation(){
		if(isAnimationRunning()){
			_animationStopTime = System.currentTimeMillis();
			_animationFinished = true;
			if(_animationListener.get() != null)
				_animationListener.get().onAnimationFinished(this);
		}
		
	}
	/**
	 * Elapsed milliseconds, still growing while running and frozen at the stop time once
	 * finishAnimation has run.
	 */
	protected long getAnimationDuration(){
		return _animationFinished 
				? _animationStopTime - _animationStartTime
				: System.currentTimeMillis() - _animationStartTime;
	}
	protected boolean isAnimationStarted(){
		return _animationStated;
	}
	protected boolean isAnimationFininshed(){
		return _animationFinished;
	}
	protected boolean isAnimationRunning(){
		return _animationStated && !_animationFinished;
	}
	public void enableAnimation(boolean value){
		_enableAnimation = value;
	}
	protected boolean getEnableAnimation(){
		return _enableAnimation;
	}
	
}
