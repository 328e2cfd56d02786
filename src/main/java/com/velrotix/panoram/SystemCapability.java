/*
 * Finds the device's largest texture side by building a 1x1 pbuffer surface and an OpenGL ES 2
 * context, making them current only long enough to read GL_MAX_TEXTURE_SIZE, then unbinding,
 * destroying both and terminating the display. Each failed step leaves maxSize at 0, which turns
 * into the 2048 fallback.
 */
package com.velrotix.panoram;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

/**
 * What the device's GL can do, asked of a throwaway 1x1 EGL context.
 */
public class SystemCapability {
    private static final int DEFAULT_MAX_TEXTURE_SIZE = 2048;

    /**
     * The largest texture side GL accepts, or 2048 when no GL context can be made to ask.
     */
    public static int getMaxTextureSize() {
        // eglInitialize writes the EGL major and minor version into indexes 0 and 1; nothing reads
        // them afterwards.
        int[] value = new int[2];
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == null || !EGL14.eglInitialize(display, value, 0, value, 1)) {
            return DEFAULT_MAX_TEXTURE_SIZE;
        }

        int[] configAttribs = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        int[] maxSize = new int[1];
        // A call can succeed yet match no config, so numConfigs[0] is checked too; with no config,
        // maxSize stays 0.
        if (EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, numConfigs, 0) && numConfigs[0] > 0) {
            EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            // When this fails, the query is skipped and maxSize stays 0; on success the context is
            // unbound before it is destroyed.
            if (EGL14.eglMakeCurrent(display, surface, surface, context)) {
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            }
            EGL14.eglDestroyContext(display, context);
            EGL14.eglDestroySurface(display, surface);
        }
        EGL14.eglTerminate(display);

        // Both a failed step and a reported size of 0 give 2048.
        return maxSize[0] > 0 ? maxSize[0] : DEFAULT_MAX_TEXTURE_SIZE;
    }
}
