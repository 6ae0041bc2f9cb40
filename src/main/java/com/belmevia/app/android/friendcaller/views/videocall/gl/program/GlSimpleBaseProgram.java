/*
 * Base for shader programs that feed a position and a texture-coordinate attribute. The
 * constructor builds the program, looks up both attribute locations, then calls the subclass hook
 * initUniforms() to fetch uniform locations; enableVertexAttribArrays() turns on both attributes
 * before drawing.
 */
package com.belmevia.app.android.friendcaller.views.videocall.gl.program;

import android.content.Context;
import android.opengl.GLES20;

public abstract class GlSimpleBaseProgram extends GlBaseProgram{

    private final int _positionLoc;
    private final int _texCoordLoc;

    protected abstract void initUniforms();

    public GlSimpleBaseProgram(Context ctx, String vShader, String fShader){
        this(ctx, vShader, fShader, "a_position", "a_texCoord");
    }

    public GlSimpleBaseProgram(Context ctx, String vShader, String fShader, String a_position, String a_texCoord) {
        super(ctx, vShader, fShader);
        int program = getProgram();
        // Get the attribute locations
        _positionLoc = GLES20.glGetAttribLocation(program, a_position);
        _texCoordLoc = GLES20.glGetAttribLocation(program, a_texCoord);
        // This runs before the subclass's field initializers, so any field it sets must have no
        // initializer, or that initializer would overwrite the value afterwards.
        initUniforms();
    }

    public int getPositionLoc(){
        return _positionLoc;
    }

    public int getTexCoordLoc(){
        return _texCoordLoc;
    }

    public void enableVertexAttribArrays(){
        GLES20.glEnableVertexAttribArray(_positionLoc);
        GLES20.glEnableVertexAttribArray(_texCoordLoc);
    }
}
