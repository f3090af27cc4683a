/*
 * Compiles a vertex shader and a fragment shader from GLSL source and links them into a GLES 2.0
 * program, logging the GL info log and returning 0 on failure. checkGlError logs and throws on the
 * first pending GL error. Every call needs a current GL context on the calling thread.
 */
package com.symelin.matrix;

import android.opengl.GLES20;
import android.util.Log;

/**
 * 着色器工具类
 *
 * 加载着色器脚本，并编译附加到程序，然后可以用于着色绘制
 */

public class ShaderUtil {

    private static final String TAG = "ShaderUtil";

    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        // A 0 handle means the shader failed to compile, and the caller receives 0 as well.
        if (vertexShader == 0) {
            return 0;
        }

        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            return 0;
        }

        // glCreateProgram returns 0 on failure, which falls through to the final return of 0.
        int program = GLES20.glCreateProgram();
        if (program != 0) {
            //向程序中加入顶点着色器
            GLES20.glAttachShader(program, vertexShader);
            ShaderUtil.checkGlError("glAttachShader");

            //向程序中加入片元着色器
            GLES20.glAttachShader(program, fragmentShader);
            ShaderUtil.checkGlError("glAttachShader");

            // 连接附加到program中的vs/fs着色器，之后就可以使用其相关功能了
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // The info log is read before glDeleteProgram, because deleting the program discards
            // it.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "Could not link program: ");
                Log.e(TAG, GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }

    private static int compileShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            // 编译着色器脚本
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            // 0 in GL_COMPILE_STATUS is GL_FALSE. The log is read before the shader is deleted and
            // its handle is reset to 0.
            if (compiled[0] == 0) {
                Log.e(TAG, "Could not compile shader " + shaderType + ":");
                Log.e(TAG, GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    /**
     * 检查 GL 错误，出错时记录日志并抛出异常
     * @param op 刚执行的 GL 操作名
     */
    public static void checkGlError(String op) {
        int error;
        // The first pending error is logged and then thrown as a RuntimeException, so the loop
        // body runs at most once.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }
}
