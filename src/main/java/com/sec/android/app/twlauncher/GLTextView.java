/*
 * Draws the text view on a GL canvas by uploading its software drawing cache into a retained GL
 * surface. Any invalidate marks the surface stale and asks GLSurfaceViewGroup for a frame, and the
 * next dispatchDrawGL rebuilds the cache and queues the upload. The texture is re-uploaded only
 * after an invalidation or a lost GL context.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class GLTextView extends TextView implements GLSurfaceViewGroup.DispatchDrawGL {
    /**
     * After the base class handles the lost context, postInvalidate requests a redraw of the view
     * from whichever thread delivers the callback.
     */
    private GLCanvas.RetainedSurface mSurface = new GLCanvas.RetainedSurface() {
        @Override
        public void onContextLost() {
            super.onContextLost();
            GLTextView.this.postInvalidate();
        }
    };
    /**
     * Starts true, so the first GL draw uploads the text.
     */
    private boolean mReloadSurface = true;

    public GLTextView(Context context) {
        super(context);
    }

    public GLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchDrawGL(GLCanvas canvas) {
        // Rebuilds only when flagged; otherwise the texture already uploaded is drawn again.
        if(mReloadSurface) {
            mReloadSurface = false;
            buildDrawingCache(false);
            Bitmap cache = getDrawingCache();
            mSurface.postUpload(cache);
        }

        // Draws at the view's origin, using the surface's own width and height.
        canvas.drawSurface(mSurface, 0, 0, mSurface.getWidth(), mSurface.getHeight());
        return false;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        setReloadRequired();
    }

    @Override
    public void invalidate(Rect dirty) {
        super.invalidate(dirty);
        setReloadRequired();
    }
    
    @Override
    public void invalidate(int l, int t, int r, int b) {
    	super.invalidate(l, t, r, b);
    	setReloadRequired();
    }

    private void setReloadRequired() {
        // The flag check means several invalidations before the next GL draw request only one
        // frame; dispatchDrawGL clears the flag again.
        if(!mReloadSurface) {
            mReloadSurface = true;
            GLSurfaceViewGroup.requestFrame(this);
        }
    }
}
