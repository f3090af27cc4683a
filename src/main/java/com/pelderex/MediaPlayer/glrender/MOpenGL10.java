/*
 * EGL10-based OpenGL ES 2 setup on a SurfaceHolder. initOpenGL initializes the default display,
 * picks a config, creates a context, then creates a window surface and makes it current, returning
 * false at the first failing step. Suspend destroys only the window surface and keeps the context,
 * so resume can create a new surface on the same display, config and context. The handle getters
 * use reflection to read fields from the platform's EGL implementation classes.
 */
package com.pelderex.MediaPlayer.glrender;

import android.opengl.EGL14;
import android.util.Log;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class MOpenGL10 extends MOpenGL
{
    private static final String EGLDISPLAY = "com.google.android.gles_jni.EGLDisplayImpl";
    private static final String EGLCONTEXT = "com.google.android.gles_jni.EGLContextImpl";
    private static final String EGLSURFACE = "com.google.android.gles_jni.EGLSurfaceImpl";
    private static final String EGLCONFIG  = "com.google.android.gles_jni.EGLConfigImpl";   
    private EGL10 mEGL; 
  
    MOpenGL10()
    {
    }
    
    /**
     * holder must be a SurfaceHolder with a valid Surface; otherwise nothing is initialized.
     */
    @Override
    public boolean initOpenGL(Object holder, int[] eglCfgAttr)
    {
        if(holder == null || 
                !(holder instanceof SurfaceHolder) ||
                !((SurfaceHolder)holder).getSurface().isValid())
            return false;
        
        
        mEGL = (EGL10) EGLContext.getEGL();
        mDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        
        
        int[] version = new int[2];  
        boolean bInitOK = mEGL.eglInitialize((EGLDisplay)mDisplay, version);
        if(!bInitOK)
        {
            Log.e("MOpenGL10", "failed to eglInitialize");
            return bInitOK;
        }
            

        // Requests 8-bit RGBA, a 24-bit depth buffer and multisampling with one sample buffer of 2
        // samples; the list ends with EGL_NONE.
        int[] attrs = new int[] {    
                EGL10.EGL_RED_SIZE,        8,    
                EGL10.EGL_GREEN_SIZE,       8,    
                EGL10.EGL_BLUE_SIZE,        8,    
                EGL10.EGL_ALPHA_SIZE,       8,    
                EGL10.EGL_DEPTH_SIZE,     24,    
                EGL10.EGL_SAMPLE_BUFFERS,  1,
                EGL10.EGL_SAMPLES,         2,
                EGL10.EGL_NONE    
        }; 
        
        EGLConfig[] egl_config = new EGLConfig[1];  
        int[] matching = new int[1];  
        // The call can succeed yet match zero configs, so the matching count is checked as well.
        bInitOK = mEGL.eglChooseConfig((EGLDisplay)mDisplay, attrs, egl_config, 1, matching);
        if(!bInitOK || matching[0] <= 0)
        {
            Log.e("MOpenGL10", "failed to eglChooseConfig");
            return false;
        }
            
        mConfig = egl_config[0];  
        
        // Asks for an OpenGL ES 2 context; the attribute list ends with EGL_NONE.
        int[] conAttr = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,EGL14.EGL_NONE}; 
        mContext = mEGL.eglCreateContext((EGLDisplay)mDisplay, (EGLConfig)mConfig, EGL10.EGL_NO_CONTEXT,
                conAttr); 
        
        if(mContext == EGL10.EGL_NO_CONTEXT)
        {
            Log.e("MOpenGL10", "failed to create context");
            return false;
        }
        
        mSurface = createEGLSurface(holder);
        if(mSurface == null)
        {
            Log.e("MOpenGL10", "failed to create egl surface");
            return false;
        }
            
        
        if(!makeEGLSurfaceCurrent(mSurface))
        {
            Log.e("MOpenGL10", "failed to make current surface");
            return false;
        }
            
        // mSuspend is cleared only after every step has succeeded.
        mSuspend = false;
        return bInitOK;
    }

    @Override
    public void uninitOpenGL()
    {
        // Nothing is bound any more before the surface and context are destroyed, and the display
        // is terminated last.
        mEGL.eglMakeCurrent((EGLDisplay)mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT); 
        if(mSurface != null)
        {
            destroyEGLSurface(mSurface);
            mSurface = null;
        }
        
        if(mContext != null)
        {
            mEGL.eglDestroyContext((EGLDisplay)mDisplay, (EGLContext)mContext);
            mContext = null;
        }
       
        mEGL.eglTerminate((EGLDisplay)mDisplay); 
    }

    /**
     * Returns false if already suspended. Otherwise it unbinds, destroys the window surface and
     * clears mCurSurf, keeping the context for resumeOpenGL.
     */
    @Override
    public boolean suspendOpenGL()
    {
        if(mSuspend)
            return false;
        
        mEGL.eglMakeCurrent((EGLDisplay)mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT); 
        
        mCurSurf = null;
        
        destroyEGLSurface(mSurface);
        mSurface = null;
        
        mSuspend = true;
        
        return true;
    }

    /**
     * Only acts when suspended and given a valid SurfaceHolder. The makeEGLSurfaceCurrent result
     * is not checked, so true is returned once the surface is created.
     */
    @Override
    public boolean resumeOpenGL(Object holder)
    {
        if(mSuspend && 
           holder != null &&
           (holder instanceof SurfaceHolder) &&
           ((SurfaceHolder)holder).getSurface().isValid())
        {
            mSurface = createEGLSurface(holder);
            makeEGLSurfaceCurrent(mSurface);
            mSuspend = false;
            return true;
        }
           
        return false;
    }

    @Override
    public Object createEGLSurface(Object holder)
    {
        if(holder == null || 
                !(holder instanceof SurfaceHolder) ||
                !((SurfaceHolder)holder).getSurface().isValid())
            return null;
        
        EGLSurface surface = mEGL.eglCreateWindowSurface((EGLDisplay)mDisplay, (EGLConfig)mConfig, holder, null);
        
        if (surface == EGL10.EGL_NO_SURFACE) 
        {    
            return null;
        } 
        
        return surface;
    }
    
    @Override
    public void destroyEGLSurface(Object surface)
    {
        mEGL.eglDestroySurface((EGLDisplay)mDisplay, (EGLSurface)surface);
    }
    
    /**
     * mCurSurf is recorded before the call, so it holds surface even if eglMakeCurrent returns
     * false.
     */
    @Override
    public boolean makeEGLSurfaceCurrent(Object surface)
    {
        mCurSurf = surface;
        return mEGL.eglMakeCurrent((EGLDisplay)mDisplay, (EGLSurface)surface, (EGLSurface)surface, (EGLContext)mContext);
    }
    
    /**
     * getFieldValue already catches failures, so a missing class or field gives null here.
     */
    private Object getObjectHandle(Class cls, Object instance, String name)
    {
        Object obj = null;
        try
        {
            obj = getFieldValue(cls, instance, name);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return obj; 
    }
    
    /**
     * Reads the named field of the platform EGL implementation class from the given object; the
     * result is null when the class or field is not found.
     */
    @Override
    public Object getDisplayHandle(Object javax_dpy)
    {
        return getObjectHandle(findClass(EGLDISPLAY), javax_dpy, "mEGLDisplay");
    }
    
    @Override
    public Object getContextHandle(Object javax_ctx)
    {
        return getObjectHandle(findClass(EGLCONTEXT), javax_ctx, "mEGLContext");
    }
    
    @Override
    public Object getSurfaceHandle(Object javax_dpy)
    {
        return getObjectHandle(findClass(EGLSURFACE), javax_dpy, "mEGLSurface");
    }
    
    @Override
    public Object getConfigHandle(Object javax_cfg)
    {
        return getObjectHandle(findClass(EGLCONFIG), javax_cfg, "mEGLConfig");
    }
}
