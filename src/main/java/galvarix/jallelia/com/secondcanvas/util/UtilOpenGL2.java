package galvarix.jallelia.com.secondcanvas.util;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;

/**
 * GL_MAX_TEXTURE_SIZE through OpenGL ES 2.0 (EGL14, API 17 and later). Callers have no GL context
 * of their own, so a 1x1 pbuffer context is made for the query and released after it.
 */
public class UtilOpenGL2 {
  private static final String TAG = UtilOpenGL2.class.getCanonicalName();
  /**
   * Used when there is no GL to ask, as under Robolectric. Nearly every device supports it.
   */
  private static final int DEFAULT_MAX_TEXTURE_SIZE = 2048;
  private static int sMaxTextureSize;

  public static synchronized int getMaximumTextureSize() {
    if (sMaxTextureSize == 0) {
      int size = 0;
      try {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] configAttributes = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, numConfigs, 0) && numConfigs[0] > 0) {
          EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
              new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
          EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
              new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
          if (EGL14.eglMakeCurrent(display, surface, surface, context)) {
            int[] maxSize = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);
            size = maxSize[0];
          }
          EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
          EGL14.eglDestroySurface(display, surface);
          EGL14.eglDestroyContext(display, context);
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
