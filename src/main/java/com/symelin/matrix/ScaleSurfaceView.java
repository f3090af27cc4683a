package com.symelin.matrix;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hardware render view: the decoder draws into getSurfaceTexture(), and each frame is drawn here
 * with OpenGL ES 2, fitted to the view and then zoomed and panned. With touch enabled a pinch
 * zooms between 1 and the max scale and a one-finger drag pans a zoomed picture; a drag that is
 * stopped by the picture's edge is reported through RenderCallback.
 */
public class ScaleSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * Events for the player: the code is the drag direction the edge stopped, 1 right, 2 left,
     * 3 down, 4 up.
     */
    public interface RenderCallback {
        void notifyPlayerEvent(int code);
    }

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * aPosition;\n" +
            "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * x, y, z, u, v of a quad drawn as a triangle strip.
     */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f, 0f,
            1f, -1f, 0f, 1f, 0f,
            -1f, 1f, 0f, 0f, 1f,
            1f, 1f, 0f, 1f, 1f,
    };

    private final FloatBuffer quadBuffer;
    private final float[] stMatrix = new float[16];
    private final MatrixState matrixState = new MatrixState();
    private SurfaceTexture surfaceTexture;
    private RenderCallback renderCallback;
    private ScaleGestureDetector scaleDetector;
    private int program;
    private int textureId;
    private int mvpHandle;
    private int stHandle;
    private int positionHandle;
    private int textureCoordHandle;

    private volatile int viewWidth;
    private volatile int viewHeight;
    private volatile int videoWidth;
    private volatile int videoHeight;
    private volatile int videoDegree;
    private volatile int scaleMode;
    private volatile float scale = 1f;
    private volatile float maxScale = 1f;
    /**
     * Pan of the picture centre, in normalised device units.
     */
    private volatile float panX;
    private volatile float panY;
    private boolean touchEnabled = true;
    private float lastX;
    private float lastY;

    public ScaleSurfaceView(Context context) {
        super(context);
        quadBuffer = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quadBuffer.put(QUAD).position(0);
        Matrix.setIdentityM(stMatrix, 0);
        // The decoder may ask for the texture before the GL surface exists; from API 26 it can
        // be created detached and attached once the GL context is up.
        if (Build.VERSION.SDK_INT >= 26) {
            surfaceTexture = new SurfaceTexture(false);
        }
        setEGLContextClientVersion(2);
        setPreserveEGLContextOnPause(true);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(maxScale, scale * detector.getScaleFactor()));
                clampPan(0, 0);
                requestRender();
                return true;
            }
        });
    }

    public void setRenderCallback(RenderCallback callback) {
        this.renderCallback = callback;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void release() {
        synchronized (this) {
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        }
    }

    /**
     * The GL context goes with the render thread when the view is detached, and a texture attached
     * to it can't be attached to the next one; a new texture, made as in the constructor, takes its
     * place unless the owner has released it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        synchronized (this) {
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = Build.VERSION.SDK_INT >= 26 ? new SurfaceTexture(false) : null;
            }
        }
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void updateViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        requestRender();
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestRender();
    }

    /**
     * Rotates the picture clockwise by 0, 90, 180 or 270 degrees.
     */
    public void setVideoDegree(int degree) {
        videoDegree = degree;
        requestRender();
    }

    /**
     * 0 keeps the video's aspect inside the view; any other mode stretches it over the view.
     */
    public void setScaleMode(int mode) {
        scaleMode = mode;
        requestRender();
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        clampPan(0, 0);
        requestRender();
    }

    /**
     * Upper bound for pinch zoom; values below 1 are refused.
     */
    public boolean setMaxScale(float maxScale) {
        if (maxScale < 1f) {
            return false;
        }
        this.maxScale = maxScale;
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && viewWidth > 0 && viewHeight > 0) {
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    clampPan(2 * dx / viewWidth, -2 * dy / viewHeight);
                    requestRender();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the picture by (dx, dy) and keeps it over the whole view; a move the edge stops is
     * reported with its direction.
     */
    private void clampPan(float dx, float dy) {
        float[] size = displaySize();
        float limitX = Math.max(0f, size[0] * scale - 1f);
        float limitY = Math.max(0f, size[1] * scale - 1f);
        float x = panX + dx;
        float y = panY + dy;
        panX = Math.max(-limitX, Math.min(limitX, x));
        panY = Math.max(-limitY, Math.min(limitY, y));
        if (renderCallback != null) {
            if (dx > 0 && x > limitX) {
                renderCallback.notifyPlayerEvent(1);
            } else if (dx < 0 && x < -limitX) {
                renderCallback.notifyPlayerEvent(2);
            } else if (dy < 0 && y < -limitY) {
                renderCallback.notifyPlayerEvent(3);
            } else if (dy > 0 && y > limitY) {
                renderCallback.notifyPlayerEvent(4);
            }
        }
    }

    /**
     * Half width and half height of the unzoomed picture in normalised device units.
     */
    private float[] displaySize() {
        boolean rotated = videoDegree % 180 != 0;
        int w = rotated ? videoHeight : videoWidth;
        int h = rotated ? videoWidth : videoHeight;
        if (scaleMode != 0 || w == 0 || h == 0 || viewWidth == 0 || viewHeight == 0) {
            return new float[]{1f, 1f};
        }
        float videoAspect = (float) w / h;
        float viewAspect = (float) viewWidth / viewHeight;
        if (videoAspect > viewAspect) {
            return new float[]{1f, viewAspect / videoAspect};
        }
        return new float[]{videoAspect / viewAspect, 1f};
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(textureId);
        } else {
            surfaceTexture.attachToGLContext(textureId);
        }

        program = ShaderUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        textureCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        stHandle = GLES20.glGetUniformLocation(program, "uSTMatrix");

        matrixState.setCamera(0, 0, 1, 0, 0, 0, 0, 1, 0);
        matrixState.setProjectFrustum(-1, 1, -1, 1, 1, 10);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            if (surfaceTexture == null || program == 0) {
                return;
            }
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(stMatrix);
        }

        float[] size = displaySize();
        matrixState.setCamera(0, 0, 1, 0, 0, 0, 0, 1, 0);
        matrixState.translate(panX, panY, 0);
        matrixState.initRotation();
        matrixState.scale(size[0] * scale, size[1] * scale, 1);
        float[] mvp = matrixState.getFinalMatrix();
        Matrix.rotateM(mvp, 0, -videoDegree, 0, 0, 1);

        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        quadBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 5 * 4, quadBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        quadBuffer.position(3);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 5 * 4, quadBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(stHandle, 1, false, stMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        ShaderUtil.checkGlError("glDrawArrays");
    }
}
