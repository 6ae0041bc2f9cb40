/*
 * Base GlObject that keeps its texture coordinates in a direct, native-order FloatBuffer for GL.
 * Subclasses supply the data through getTextureCoordData, which runs inside this constructor,
 * before subclass fields are set, so it must not depend on them.
 */
package com.belmevia.app.android.friendcaller.views.videocall;

import com.belmevia.app.android.friendcaller.views.videocall.gl.GlObject;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class GlTexturedObject extends GlObject {

    private FloatBuffer _textureCoords;

    public GlTexturedObject() {
        super();
        initTextureCoords();
    }

    private void initTextureCoords() {
        // Four bytes per float, so 8 coordinates take 32 bytes; position is reset to 0 so reads
        // start at the first coordinate.
        _textureCoords = ByteBuffer.allocateDirect(getTextureCoordData().length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) _textureCoords.put(getTextureCoordData())).position(0);
    }

    public FloatBuffer getTextureCoords() {
        return _textureCoords;
    }

    abstract protected float[] getTextureCoordData();

}
