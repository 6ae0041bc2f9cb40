/*
 * Shader program with the standard position and texture-coordinate attributes plus one sampler
 * uniform, u_texture, whose location is fetched during construction and logged together with the
 * program and attribute locations.
 */
package com.belmevia.app.android.friendcaller.views.videocall.gl.program;

import android.content.Context;
import android.opengl.GLES20;

import com.belmevia.lib.androidlog.Ln;

public class GlSimpleProgram extends GlSimpleBaseProgram {

    private int _uniformTextureHandle;

    public GlSimpleProgram(Context ctx, String vShader, String fShader) {
        super(ctx, vShader, fShader, "a_position", "a_texCoord");
    }

    @Override
    protected void initUniforms() {
        // Get the sampler location
        _uniformTextureHandle = GLES20.glGetUniformLocation(getProgram(), "u_texture");
        Ln.d("fc_video", "SimpleProgram.initUniforms() - %d / %d / %d / %d", getProgram(), getPositionLoc(), getTexCoordLoc(), _uniformTextureHandle);
    }

    public int getUniformTextureHandle() {
        return _uniformTextureHandle;
    }

}
