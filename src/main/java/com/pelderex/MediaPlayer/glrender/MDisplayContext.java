/*
 * Holds the output rectangle and surface target for frame display, and can hold an MOpenGL
 * instance with its EGL handles. newInstance checks the SurfaceHolder and stores either the holder
 * or its Surface, depending on the API level, with OpenGL use off. createEGL builds the OpenGL
 * instance and copies its display, context, surface and config through get4Components. destroyEGL,
 * suspend and resume forward to that same instance.
 */
package com.pelderex.MediaPlayer.glrender;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

public final class MDisplayContext
{
    private Object mEglDpy;
    private Object mEglCtx;
    private Object mEglCfg;
    private Object mEglSur;
    private MOpenGL mOpenGL;
    private Object mHolderOrSurface;
    private MRect mFrameOutputRect;
    private boolean bUseOpenGL;
    
    /**
     * Returns null for a null rect. surf must be a SurfaceHolder, otherwise the cast throws. It
     * also throws if the holder's Surface is not valid.
     */
    @SuppressLint("NewApi")
    static public MDisplayContext newInstance(MRect rect, Object surf)
    {
        if(rect == null)
            return null;
        
        SurfaceHolder holder = (SurfaceHolder)surf;
        if(!holder.getSurface().isValid())
        {
            throw new java.lang.RuntimeException("SurfaceHolder is invalid!!!");
        }
        
        MDisplayContext dc = new MDisplayContext();
        dc.mFrameOutputRect = rect;
        // Below JELLY_BEAN_MR2 the holder itself is kept; from that level on, its Surface is kept.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            dc.mHolderOrSurface = holder;
        }
        else
        {
            dc.mHolderOrSurface = holder.getSurface();
        }
        dc.bUseOpenGL = false;
        return dc;
    }
    
    /**
     * Width is right minus left, and height is bottom minus top; both are 0 without a rect.
     */
    public int getWidth()
    {
        if(mFrameOutputRect == null)
            return 0;
        
        return mFrameOutputRect.right - mFrameOutputRect.left;
    }
    
    public int getHeight()
    {
        if(mFrameOutputRect == null)
            return 0;
        
        return mFrameOutputRect.bottom - mFrameOutputRect.top;
    }
    
    public boolean isUseOpenGL()
    {
        return bUseOpenGL;
    }
    
    private MDisplayContext()
    {  
    }
    
    /**
     * Returns 0 and turns OpenGL use on only when this call creates the MOpenGL instance and
     * initOpenGL succeeds. Otherwise bCreate stays false, so it returns -1 with OpenGL use off.
     * The handles are copied in both cases.
     */
    private int createEGL(Object surf)
    {
        boolean bCreate = false;
        if(mOpenGL == null)
        {    
            mOpenGL = MOpenGL.getIntance();
            bCreate = mOpenGL.initOpenGL(surf, null);
        }
        get4Components();
        if(!bCreate)
        {
            Log.e("MDisplayContext", "createEgl MOpenGL initOpenGL failed");
            bUseOpenGL = false;
        }
        else
        {
            bUseOpenGL = true;
        }   
        
        return ((bCreate == true) ? 0 : -1);
    }
    
    private void destroyEGL()
    {
        if(mOpenGL != null)
        {
            mOpenGL.uninitOpenGL();
            mOpenGL = null;
        }
    }
    
    private void suspend()
    {
        if(mOpenGL != null)
        {
            mOpenGL.suspendOpenGL();
        }
    }
    
    /**
     * Handles are copied again after resume, because resuming creates a new EGL surface.
     */
    private void resume(Object surf)
    {
        if(mOpenGL != null)
        {
            mOpenGL.resumeOpenGL(surf);
        }
        get4Components();
    }
    
    private void get4Components()
    {
        if(mOpenGL != null)
        {
            mEglCtx = mOpenGL.getContext();
            mEglDpy = mOpenGL.getDisplay();
            mEglSur = mOpenGL.getSurface();
            mEglCfg = mOpenGL.getConfig();
        }
    }
}
