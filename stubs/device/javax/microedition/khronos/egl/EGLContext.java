/*
 * GPU stand-in for the device: this machine has no GPU or EGL driver. Same API as Android's
 * EGLContext; getEGL() hands out an EGL10 that does nothing and whose eglChooseConfig finds one
 * config, so libGDX's GL check passes. It precedes android-all on the test class path, and
 * Robolectric loads javax.* outside its sandbox, so this class is the one used.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = (EGL)Proxy.newProxyInstance(EGLContext.class.getClassLoader(), new Class<?>[] {EGL10.class},
		(proxy, method, args) -> {
			if(method.getName().equals("eglChooseConfig") && args[4] != null) {
				((int[])args[4])[0] = 1;
			}
			return method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == int.class ? 0 : null;
		});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract javax.microedition.khronos.opengles.GL getGL();
}
