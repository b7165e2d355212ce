package galvarix.jallelia.com.secondcanvas.util;

import android.opengl.GLES10;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * GL_MAX_TEXTURE_SIZE through OpenGL ES 1.x (EGL10), for devices before API 17. A 1x1 pbuffer
 * context is made for the query and released after it.
 */
public class UtilOpenGL1 {
  private static final String TAG = UtilOpenGL1.class.getCanonicalName();
  /**
   * Used when there is no GL to ask, as under Robolectric.
   */
  private static final int DEFAULT_MAX_TEXTURE_SIZE = 2048;
  private static int sMaxTextureSize;

  public static synchronized int getMaximumTextureSize() {
    if (sMaxTextureSize == 0) {
      int size = 0;
      try {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, new int[2]);
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (egl.eglChooseConfig(display, new int[]{EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE},
            configs, 1, numConfigs) && numConfigs[0] > 0) {
          EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, null);
          EGLSurface surface = egl.eglCreatePbufferSurface(display, configs[0],
              new int[]{EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE});
          if (egl.eglMakeCurrent(display, surface, surface, context)) {
            int[] maxSize = new int[1];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
            size = maxSize[0];
          }
          egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
          egl.eglDestroySurface(display, surface);
          egl.eglDestroyContext(display, context);
        }
      } catch (RuntimeException | LinkageError e) {
        Log.d(TAG, "No GL: " + e);
      }
      // Callers take 100 off the size, so a failed query (0) gives the default instead.
      sMaxTextureSize = size > 100 ? size : DEFAULT_MAX_TEXTURE_SIZE;
    }
    return sMaxTextureSize;
  }
}
