/*
 * Exposes an Android context and the surface size, and creates GlVideoCanvas instances.
 */
package com.belmevia.app.android.friendcaller.views.videocall.gl;

import android.content.Context;

public interface IGLVideoCanvasFactory {
	Context getContext();
	int getSurfaceWidth();
	int getSurfaceHeight();
	
	GlVideoCanvas createGLVideoCanvas();
}
