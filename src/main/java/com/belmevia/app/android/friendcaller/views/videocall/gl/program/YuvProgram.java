/*
 * Shader program with the default position and texture-coordinate attributes plus three uniforms,
 * videoTex_y, videoTex_u and videoTex_v, whose locations are stored in the y, u and v fields of
 * one YuvTextureHandle.
 */
package com.belmevia.app.android.friendcaller.views.videocall.gl.program;

import android.content.Context;
import android.opengl.GLES20;

import com.belmevia.app.android.friendcaller.views.videocall.gl.YuvTextureHandle;

public class YuvProgram extends GlSimpleBaseProgram {
    YuvTextureHandle _uniform_tex;

    public YuvProgram(Context ctx, String vShader, String fShader) {
        super(ctx, vShader, fShader);
    }

    @Override
    protected void initUniforms() {
        int program = getProgram();
        // initUniforms runs inside the superclass constructor, so this field is still null on the
        // first call.
        if(_uniform_tex == null){
            _uniform_tex = new YuvTextureHandle();

        }

        _uniform_tex.y = GLES20.glGetUniformLocation(program, "videoTex_y");
        _uniform_tex.u = GLES20.glGetUniformLocation(program, "videoTex_u");
        _uniform_tex.v = GLES20.glGetUniformLocation(program, "videoTex_v");

    }

    public YuvTextureHandle getUniformTextureHanlde(){
        return _uniform_tex;
    }

}
