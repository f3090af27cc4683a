/*
 * Base for the EGL wrappers. getIntance picks the MOpenGL14 variant from JELLY_BEAN_MR2 up and
 * MOpenGL10 below that. Subclasses fill the protected display, context, config and surface fields,
 * and the getters return them. The reflection helpers print the stack trace and return null on any
 * failure, so callers see null rather than an exception.
 */
package com.pelderex.MediaPlayer.glrender;

import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class MOpenGL
{
    public static MOpenGL getIntance()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) 
        {
            return new MOpenGL14();
        }
        return new MOpenGL10();
    }
    
    public Object getDisplay()
    {
        return mDisplay;
    }
    
    public Object getContext()
    {
        return mContext;
    }
    
    public Object getConfig()
    {
        return mConfig;
    }
    
    /**
     * Returns the surface last passed to makeEGLSurfaceCurrent, which can differ from mSurface.
     */
    public Object getSurface()
    {
        return mCurSurf;
    }
    
    abstract public boolean initOpenGL(Object holder, int[] eglCfgAttr);
    abstract public void uninitOpenGL();
    abstract public boolean suspendOpenGL();
    abstract public boolean resumeOpenGL(Object holder);
    abstract public Object createEGLSurface(Object holder);
    abstract public void destroyEGLSurface(Object egl_surface);
    abstract public boolean makeEGLSurfaceCurrent(Object egl);
    abstract public Object getDisplayHandle(Object javax_dpy);
    abstract public Object getContextHandle(Object javax_ctx);
    abstract public Object getSurfaceHandle(Object javax_dpy);
    abstract public Object getConfigHandle(Object javax_cfg);
    
    protected Object   mDisplay;
    protected Object   mContext;
    protected Object   mSurface;
    protected Object   mConfig;
    /**
     * mSurface is the created window surface; mCurSurf is the last one made current. mSuspend
     * records whether the surface has been torn down for a suspend.
     */
    protected Object   mCurSurf;
    protected boolean  mSuspend;
    
    /**
     * Returns null and prints the trace when the class cannot be loaded.
     */
    protected Class findClass(String name)
    {
        Class cls = null;
        try
        {
          cls = Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        
        return cls;
    }
    
    /**
     * getField finds public fields only. Passing null as clazz causes an exception that is caught,
     * so the result is null.
     */
    protected Object getFieldValue(Class clazz, Object instance, String name)
    {
        Object value = null;
        try
        {
            Field field = clazz.getField(name);
            value = field.get(instance);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return value;
    }
    
    protected Object getStaticFieldValue(Class clazz, String name)
    {
        return getFieldValue(clazz, null, name);
    }
    
    /**
     * cls.getMethod finds public methods by name and parameter types; null is returned if there is
     * no match.
     */
    protected Method getStaticMethod(Class cls, String name, Class<?>... args)
    {
        Method method = null;
        try
        {
            method = cls.getMethod(name, args);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return method;
    }
    
    /**
     * Invokes with a null receiver, so only static methods work; any exception yields null.
     */
    protected Object invokeStaticMethod(Method method, Object... args)
    {
        if(method == null)
            return null;
        
        Object object = null;
        
        try
        {
            object = method.invoke(null, args);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return object;
    }
}
