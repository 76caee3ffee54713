/*
 * Builds GLES20 programs: createShader(Context, ...) reads shader source from a raw resource and
 * compiles it, and createProgram links a vertex and a fragment shader. Each step returns 0 on
 * failure and deletes the object it created, so callers must check for 0. Both need a current GL
 * context on the calling thread.
 */
package com.zendetor.flow.galaxy.particles.utils;

import android.content.Context;
import android.opengl.GLES20;

public class ShaderUtils {

    public static int createProgram(int vertexShader, int fragmentShader) {
        int program = GLES20.glCreateProgram();
        // A 0 handle means GL could not create a program, so nothing is attached.
        if (program == 0) {
            return program;
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // On link failure only the program is deleted; the two shader handles are not touched.
        if (linkStatus[0] == 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        return program;
    }

    public static int createShader(Context context, int type, int resId) {
        // If reading the resource fails, the source passed on is whatever FileUtils returned,
        // possibly empty.
        return createShader(FileUtils.readTextFromRaw(context, resId), type);
    }

    static int createShader(String shaderCode, int type) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return shader;
        }
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // Compile failure deletes the shader and reports 0, the same value as a failed create.
        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }
}
