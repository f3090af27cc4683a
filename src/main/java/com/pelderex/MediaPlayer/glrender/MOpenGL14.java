/*
 * Sets up, binds, suspends, resumes and tears down an OpenGL ES 2 rendering target on an Android
 * Surface by calling the android.opengl.EGL14 static API through reflection. initOpenGL runs a
 * fixed chain: obtain the default display, initialize it, choose a config, create a context,
 * create a window surface and make it current. The display, config, context, current surface and
 * suspend flag live in inherited fields that every helper reads and writes, so each step depends
 * on the ones before it. Suspend destroys only the window surface and keeps the display and
 * context, so resume can bind a new Surface without rebuilding them.
 */
package com.pelderex.MediaPlayer.glrender;

import android.util.Log;
import android.view.Surface;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

public final class MOpenGL14 extends MOpenGL {

	private static final String EGL14 = "android.opengl.EGL14";
	private static final String EGLDISPLAY = "android.opengl.EGLDisplay";
	private static final String EGLCONTEXT = "android.opengl.EGLContext";
	private static final String EGLSURFACE = "android.opengl.EGLSurface";
	private static final String EGLCONFIG = "android.opengl.EGLConfig";
	private static final int EGL_RECORDABLE_ANDROID = 0x3142;
	
	MOpenGL14() {
	}
	
	@Override
	public boolean initOpenGL(Object window, int[] attribs) {
		// The instanceof test already rejects null, and an invalid Surface is refused before any
		// EGL call is made.
		if (window == null || !(window instanceof Surface) || !((Surface) window).isValid()) {
			return false;
		}
		
		// Each step stores its result in a shared field (mDisplay, mConfig, mContext) that the
		// next step passes to EGL, so this order cannot be changed.
		if (!getEGLDisplay()) {
			Log.e("MOpenGL14", "failed to get egl display");
			return false;
		}
		
		if (!initEGL()) {
			Log.e("MOpenGL14", "failed to init egl");
			return false;
		}
		
		if (!chooseEGLConfig(false)) {
			Log.e("MOpenGL14", "failed to choose egl config");
			return false;
		}
		
		if (!createEGLContext()) {
			Log.e("MOpenGL14", "failed to create egl context");
			return false;
		}
		
		mSurface = createEGLSurface(window);
		if (mSurface == null) {
			Log.e("MOpenGL14", "failed to create egl surface");
			return false;
		}
 
		// If binding fails, the surface and context are torn down and the chain is retried once
		// with a config that also requires the OpenGL ES 2 renderable bit; a second failure
		// returns false.
		if (!makeEGLSurfaceCurrent(mSurface)) { //bindsurface
			Log.e("MOpenGL14", "failed to make current surface, choose egl config again.");
			
			//destroy first...
			if (mSurface != null) {
				destroyEGLSurface(mSurface);
				mSurface = null;
			}
			
			if (mContext != null) {
				destroyEGLContext();
				mContext = null;
			}

			//create... again			
			if (!chooseEGLConfig(true)) {
				return false;
			}
			
			if (!createEGLContext()) {
				return false;
			}
			
			mSurface = createEGLSurface(window);
			if (mSurface == null) {
				Log.e("MOpenGL14", "failed to create egl surface again");
				return false;
			}
	 
			if (!makeEGLSurfaceCurrent(mSurface)) { //bindsurface
				Log.e("MOpenGL14", "failed to make current surface again.");
				return false;
			}
		}
		
		// Cleared only after a surface is bound, which lets suspendOpenGL run afterwards.
		mSuspend = false;
		return true;
	}
	
	@Override
	public void uninitOpenGL() {
		//make egl current no.
		makeEGLCurrentNo();
		
		//destroy egl surface
		if (mSurface != null) {
			destroyEGLSurface(mSurface);
			mSurface = null;
		}
		
		//destroy egl context
		if (mContext != null) {
			destroyEGLContext();
			mContext = null;
		}
		
		Method meth = getStaticMethod(getEGLClass(), "eglTerminate", getDisplayClass());
		if (meth != null) {
			invokeStaticMethod(meth, mDisplay);
		}
	}
	
	@Override
	public boolean suspendOpenGL() {
		// Refuses a second suspend, so the surface is destroyed at most once per suspend.
		if (mSuspend) {
			return false;
		}
		
		//make egl current no.
		makeEGLCurrentNo();
		
		//destroy egl surface
		destroyEGLSurface(mSurface);
		mSurface = null;
		
		//egl display no destroy.
		
		mSuspend = true;
		return true;
	}
	
	@Override
	public boolean resumeOpenGL(Object window) {
		// Works only after suspendOpenGL, and reuses the context and config that were kept alive.
		if (!mSuspend || window == null || !(window instanceof Surface) || !((Surface) window).isValid()) {
			return false;
		}

		mSurface = createEGLSurface(window);
		if (mSurface == null) {
			return false;
		}
		
		if (!makeEGLSurfaceCurrent(mSurface)) { //bindsurface
			return false;
		}
		
		mSuspend = false;
		return true;
	}
		
	
	//////////////////////////////////////////// 私有函数 ////////////////////////////////////////////
	
	//获取类
	private Class getEGLClass() {
		return findClass(EGL14);
	}


	//获取类
	private Class getDisplayClass() {
		return findClass(EGLDISPLAY);
	}

	//获取类
	private Class getContextClass() {
		return findClass(EGLCONTEXT);
	}

	//获取类
	private Class getSurfaceClass() {
		return findClass(EGLSURFACE);
	}

	//获取类
	private Class getConfigClass() {
		return findClass(EGLCONFIG);
	}
	
	private boolean initEGL() {
		Class egl = getEGLClass();
		Class dpy = getDisplayClass();
		
		if (egl == null || dpy == null) {
			return false;
		}
		
		//获取initialize方法
		Method initialize = getStaticMethod(egl, "eglInitialize", dpy, int[].class, int.class, int[].class, int.class);
		if (initialize == null) {
			return false;
		}
		
		//init egl...
		int[] version = new int[2];
		// eglInitialize writes the major version to index 0 and the minor version to index 1 of
		// the same array; the values are not read afterwards, and only the Boolean result matters.
		Object ret = invokeStaticMethod(initialize, mDisplay, version, 0, version, 1);
		if (ret != null && (Boolean)ret) {
			return true;
		}
		Log.e("MOpenGL14", "failed to egl Initialize");
		return false;
	}
	
	//获取egldisplay
	private boolean getEGLDisplay() {
		Class cls = getEGLClass();
		if (cls == null) {
			return false;
		}
		
		Method meth = getStaticMethod(cls, "eglGetDisplay", int.class);
		if (meth == null) {
			return false;
		}
		
		// The display is requested with EGL_DEFAULT_DISPLAY and is checked by identity against the
		// EGL_NO_DISPLAY constant.
		mDisplay = invokeStaticMethod(meth, (Integer) getStaticFieldValue(cls, "EGL_DEFAULT_DISPLAY"));
		if (getStaticFieldValue(cls, "EGL_NO_DISPLAY") == mDisplay) {
			Log.e("MOpenGL14", "getEGLDisplay faild ");
			return false;
		}
		return true;
	}
	
	//创建eglcontext
	private boolean createEGLContext() {
		Class egl = getEGLClass();
		Class dpy = getDisplayClass();
		Class config = getConfigClass();
		Class context = getContextClass();
		
		if (egl == null || dpy == null || config == null || context == null) {
			Log.e("MOpenGL14", "createEGLContext faild 1.");
			return false;
		}
		
		//获取createcontext方法
		Method createcontext = getStaticMethod(egl, "eglCreateContext", dpy, config, context, int[].class, int.class);
		if (createcontext == null) {
			Log.e("MOpenGL14", "createEGLContext faild 2.");
			return false;
		}
		
		// The attribute list is key/value pairs ended by EGL_NONE; here EGL_CONTEXT_CLIENT_VERSION
		// = 2 asks for an OpenGL ES 2 context.
		int[] attribs = {(Integer) getStaticFieldValue(egl, "EGL_CONTEXT_CLIENT_VERSION"), 2, (Integer) getStaticFieldValue(egl, "EGL_NONE")};
		
		// Passing EGL_NO_CONTEXT as the share context means the new context shares no objects with
		// any other context.
		mContext = invokeStaticMethod(createcontext, mDisplay, mConfig, getStaticFieldValue(egl, "EGL_NO_CONTEXT"), attribs, 0);
		if (mContext == null) {
			Log.e("MOpenGL14", "createEGLContext faild 3.");
			return false;
		}
		
		return true;
	}
	
	//destroy eglcontext
	private void destroyEGLContext() {
		//获得eglDestroyContext函数
		Method createcontext = getStaticMethod(getEGLClass(), "eglDestroyContext", getDisplayClass(), getContextClass());
		if (createcontext != null) {
			invokeStaticMethod(createcontext, mDisplay, mContext);
		}
		
		// Also clears the field itself, so callers that set it to null again do no harm.
		mContext = null;
	}
	
	//创建EGLSurface
	@Override
	public Object createEGLSurface(Object window) {
		Class egl = getEGLClass();
		Class dpy = getDisplayClass();
		Class config = getConfigClass();
		Class surface = getSurfaceClass();
		if (egl == null || dpy == null || config == null || surface == null) {
			return null;
		}
		
		//获取eglCreateWindowSurface方法
		Method createsurface = getStaticMethod(egl, "eglCreateWindowSurface", dpy, config, Object.class, int[].class, int.class);
		if (createsurface == null) {
			return null;
		}
		
		// A list holding only EGL_NONE means no extra surface attributes are requested.
		int[] attribs = {(Integer) getStaticFieldValue(egl, "EGL_NONE")};
		Object s = invokeStaticMethod(createsurface, mDisplay, mConfig, window, attribs, 0);
		return s;
	}
	
	//destroy surface
	@Override
	public void destroyEGLSurface(Object surface) {
		//获得eglDestroySurface函数
		Method deletesurface = getStaticMethod(getEGLClass(), "eglDestroySurface", getDisplayClass(), getSurfaceClass());
		if (deletesurface != null) {
			invokeStaticMethod(deletesurface, mDisplay, surface);
		}
	}

	//current surface
	@Override
	public boolean makeEGLSurfaceCurrent(Object surface) {
		Class egl = getEGLClass();
		Class dpy = getDisplayClass();
		Class surfaceclass = getSurfaceClass();
		Class context = getContextClass();
		
		if (egl == null || dpy == null || surfaceclass == null || context == null) {
			return false;
		}

		//获得eglMakeCurrent函数
		Method makecurrent = getStaticMethod(egl, "eglMakeCurrent", dpy, surfaceclass, surfaceclass, context);
		if (makecurrent == null) {
			return false;
		}
		
		//current egl to new binded surface...
		Object v = invokeStaticMethod(makecurrent, mDisplay, surface, surface, mContext);
		if (v != null && ((Boolean) v)) {
			// Records the bound surface; makeEGLCurrentNo clears it when it unbinds.
			mCurSurf = surface;
			return true;
		}
		return false;
	}
	
	//get eglDisplay from Wrapers...
	@Override
	public Object getDisplayHandle(Object wraperDisplay) {
		Class dpy = findClass(EGLDISPLAY);
		return getObjectHandle(dpy, wraperDisplay);
	}
	
	//get eglContext from Wrapers...
	@Override
	public Object getContextHandle(Object wraperContext) {
		Class dpy = findClass(EGLCONTEXT);
		return getObjectHandle(dpy, wraperContext);
	}
	
	//get eglSurface from Wrapers...
	@Override
	public Object getSurfaceHandle(Object wraperSurface) {
		Class dpy = findClass(EGLSURFACE);
		return getObjectHandle(dpy, wraperSurface);
	}
	
	//get eglConfig from Wrapers...
	@Override
	public Object getConfigHandle(Object wraperConfig) {
		Class dpy = findClass(EGLCONFIG);
		return getObjectHandle(dpy, wraperConfig);
	}
	
	private Object getObjectHandle(Class handleClass, Object wraperObj_EGL14) {
		Object obj = null;
		try	{
            // Asks the EGL wrapper object for its handle through reflection; any exception is
            // printed and null is returned.
            Method meth = handleClass.getMethod("getHandle", null);
            obj = meth.invoke(wraperObj_EGL14, null);
            return obj;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
		return obj;
	}
	
	//try find a config available for rendering
	private boolean chooseEGLConfig(boolean bchooseAgain) {
		Class egl = getEGLClass();
		Class dpy = getDisplayClass();
		Class config = getConfigClass();
		
		if (egl == null || dpy == null || config == null) {
			return false;
		}

		//获的chooseConfig函数
		Method chooseconfig =getStaticMethod(egl, "eglChooseConfig", dpy,
                int[].class, int.class, Array.newInstance(config, 1).getClass(), int.class, int.class, int[].class, int.class);
		if (chooseconfig == null) {
			return false;
		}
		
		int[] attribs;
		// Asks for 8-bit RGBA, a 16-bit depth buffer and 2-sample multisampling, with no
		// renderable-type constraint.
		final int[] gles2Configure = { 
				(Integer) getStaticFieldValue(egl, "EGL_RED_SIZE"), 8,
				(Integer) getStaticFieldValue(egl, "EGL_GREEN_SIZE"), 8,
				(Integer) getStaticFieldValue(egl, "EGL_BLUE_SIZE"), 8,
				(Integer) getStaticFieldValue(egl, "EGL_ALPHA_SIZE"), 8, 
				(Integer) getStaticFieldValue(egl, "EGL_DEPTH_SIZE"), 16, 
				(Integer) getStaticFieldValue(egl, "EGL_SAMPLE_BUFFERS"), 1, 
				(Integer) getStaticFieldValue(egl, "EGL_SAMPLES"), 2,
				(Integer) getStaticFieldValue(egl, "EGL_NONE")
		};
		
		// The same attributes, plus EGL_RENDERABLE_TYPE = EGL_OPENGL_ES2_BIT; used only on the
		// retry path after the first bind fails.
		final int[] gles2ConfigureAgain = { 
				(Integer) getStaticFieldValue(egl, "EGL_RED_SIZE"), 8,
				(Integer) getStaticFieldValue(egl, "EGL_GREEN_SIZE"), 8,
				(Integer) getStaticFieldValue(egl, "EGL_BLUE_SIZE"), 8,
				(Integer) getStaticFieldValue(egl, "EGL_ALPHA_SIZE"), 8, 
				(Integer) getStaticFieldValue(egl, "EGL_DEPTH_SIZE"), 16, 
				(Integer) getStaticFieldValue(egl, "EGL_SAMPLE_BUFFERS"), 1, 
				(Integer) getStaticFieldValue(egl, "EGL_SAMPLES"), 2,
				(Integer) getStaticFieldValue(egl, "EGL_RENDERABLE_TYPE"), (Integer) getStaticFieldValue(egl, "EGL_OPENGL_ES2_BIT"),
				(Integer) getStaticFieldValue(egl, "EGL_NONE")
		};
		
		if (bchooseAgain) {
			attribs = gles2ConfigureAgain;
			Log.e("MOpenGL14", "chooseEGLConfig bchooseAgain: " + bchooseAgain);
		} else {
			attribs = gles2Configure;
		}
		
		Object v = null;
		int[] num_config = new int[1];
		// The array has room for one config, and its length is passed as config_size, so EGL
		// returns at most one match.
		Object configArray = Array.newInstance(config, 1);
		
		v = invokeStaticMethod(chooseconfig, mDisplay, attribs, 0, configArray, 0, Array.getLength(configArray), num_config, 0);				
		if (v == null || !(Boolean)v) {
			Log.e("MOpenGL14", "chooseEGLConfig faild.");
			return false;
		}
		
		// When nothing matches, the call can still succeed with num_config[0] = 0, leaving slot 0
		// null; that case is caught here.
		mConfig = Array.get(configArray, 0);
		if (mConfig == null) {
			Log.e("MOpenGL14", "chooseEGLConfig faild 2.");
			return false;
		}
		
		return true;
	}

	//makecurrent no
	private void makeEGLCurrentNo() {
		Class egl = getEGLClass();
		Class dpy = getDisplayClass();
		Class surfaceclass = getSurfaceClass();
		Class context = getContextClass();
		
		if (egl == null || dpy == null || surfaceclass == null || context == null) {
			return;
		}

		//获得eglMakeCurrent函数
		Method makecurrent = getStaticMethod(egl, "eglMakeCurrent", dpy, surfaceclass, surfaceclass, context);
		if (makecurrent == null) {
			return;
		}
		
		// getEGLDisplay is called again and reassigns mDisplay before unbinding; if no display is
		// obtained, nothing is unbound and mCurSurf is left as it is.
		if (getEGLDisplay()) {
			//unbind current surface and context...
			invokeStaticMethod(makecurrent, mDisplay, getStaticFieldValue(egl, "EGL_NO_SURFACE"), getStaticFieldValue(egl, "EGL_NO_SURFACE"), getStaticFieldValue(egl, "EGL_NO_CONTEXT"));
			mCurSurf = null;
		}
	}
	
}
