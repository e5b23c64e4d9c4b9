/*
 * Gives every shadowed GLSurfaceView a holder whose getSurface returns one Surface made with the
 * shadow, instead of null.
 */
package com.sec.android.app.twlauncher;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Host fix for Robolectric: its GLSurfaceView holder answers a null Surface where a device gives a
 * Surface that is not valid until the window makes it, which GLSurfaceViewGroup asks about.
 */
@Implements(GLSurfaceView.class)
public class HostSurfaceView extends ShadowGLSurfaceView {
    /**
     * One Surface per shadowed view, so every getSurface call on this holder returns the same
     * object.
     */
    private final Surface mSurface = new Surface();
    private final SurfaceHolder mHolder = new FakeSurfaceHolder() {
        @Override
        public Surface getSurface() {
            return mSurface;
        }
    };

    @Implementation
    protected SurfaceHolder getHolder() {
        return mHolder;
    }
}
