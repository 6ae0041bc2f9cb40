/*
 * Loads a vertex and a fragment shader source from app assets, hands both to ESShader.loadProgram
 * and keeps the returned GL program handle; use() makes that program current, and like every
 * GLES20 call it needs a current GL context on the calling thread.
 */
package com.belmevia.app.android.friendcaller.views.videocall.gl.program;

import android.content.Context;
import android.opengl.GLES20;

import com.belmevia.lib.android.friendcaller.util.extra.FileExtra;
import com.belmevia.lib.android.friendcaller.util.gles.ESShader;

public class GlBaseProgram {

    private final int _program;

    public GlBaseProgram(Context ctx, String vShader, String fShader) {

        String vShaderStr = FileExtra.readAsset(ctx, vShader);
        String fShaderStr = FileExtra.readAsset(ctx, fShader);

        _program = ESShader.loadProgram(vShaderStr, fShaderStr);
    }

    public int getProgram() {
        return _program;
    }

    public void use() {
        GLES20.glUseProgram(_program);
    }

}
