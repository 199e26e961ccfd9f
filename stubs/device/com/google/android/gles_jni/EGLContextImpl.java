/*
 * GPU stand-in for the device: Android's EGLContextImpl builds a native GL binding that this
 * machine lacks; EGL10's constants build one of these, so this same-API class holds just the
 * handle.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	@Override
	public GL getGL() {
		return null;
	}
}
