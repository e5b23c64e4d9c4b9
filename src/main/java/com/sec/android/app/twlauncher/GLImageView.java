/*
 * Renders an ImageView through its normal drawing path into the drawing cache, uploads that bitmap
 * into a retained GL surface, and draws the surface whenever the hosting GLSurfaceViewGroup calls
 * dispatchDrawGL. mReloadSurface links the two sides: the invalidate overrides set it and request
 * a frame, and the next dispatchDrawGL clears it and rebuilds the image. Losing the GL context
 * invalidates the view so the image is uploaded again.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * GLImageView is a specialization of the ImageView capable of 
 * responding and drawing to the GL since it is hosted inside the 
 * GLSurfaceView.
 *
 */
public class GLImageView extends ImageView implements GLSurfaceViewGroup.DispatchDrawGL {
    /**
     * On context loss the surface's own handling runs first; postInvalidate then schedules an
     * invalidate on the UI thread, which reaches the overrides below and forces a fresh upload.
     */
    private GLCanvas.RetainedSurface mSurface = new GLCanvas.RetainedSurface() {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onContextLost() {
            super.onContextLost();
            GLImageView.this.postInvalidate();
        }
    };
    /**
     * Starts true so the first dispatchDrawGL builds the image without an earlier invalidate.
     */
    private boolean mReloadSurface = true;
    
    /**
     * The public constructor.
     *
     * @param context the application context
     */
    public GLImageView(Context context) {
        super(context);
    }

    /**
     * The public constructor.
     * 
     * @param context the application context
     * @param attrs the attributes defined from XML
     */
    public GLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * The public constructor.
     *
     * @param context the application context
     * @param attrs the attributes defined from XML
     * @param defStyle the default style to use
     */
    public GLImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean dispatchDrawGL(GLCanvas canvas) {
        if (this.mReloadSurface) {
            // Cleared before the rebuild so that an invalidate raised while building requests
            // another reload.
            this.mReloadSurface = false;
            
            // Render the current view into the drawing cache
            setDrawingCacheEnabled(true);
            // false builds the cache without auto-scaling, so the bitmap has the view's pixel
            // size.
            buildDrawingCache(false);
            
            // Attempt to reload the surface with the getDrawingCache method
            final Bitmap image = getDrawingCache();
            
            if (image != null) {
                this.mSurface.postUpload(image);
            } else {
                // When the cache is null, the surface keeps its previous content and is still
                // drawn below.
                Log.e("Launcher.GLImageView", 
                    "ERROR: The drawing cache failed to create the image", 
                    new NullPointerException()
                );
            }
        }
        
        // Draw the surface to the canvas and finish
        canvas.drawSurface(this.mSurface, 0.0f, 0.0f, 
            this.mSurface.getWidth(), this.mSurface.getHeight()
        );
        
        // A static image never asks for another frame by itself.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void invalidate() {
        super.invalidate();
        setReloadRequired();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void invalidate(Rect rect) {
        super.invalidate(rect);
        setReloadRequired();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void invalidate(int l, int t, int r, int b) {
        super.invalidate(l, t, r, b);
        setReloadRequired();
    }

    /**
     * Sets the reload required flag to true allowing this to have its
     * surface image updated on the next draw.
     */
    private void setReloadRequired() {
        // Marks the image for rebuilding and requests a frame only on the first invalidation after
        // a draw.
        if (!this.mReloadSurface) {
            this.mReloadSurface = true;
            GLSurfaceViewGroup.requestFrame(this);
        }
    }
    
    /** {@inheritDoc}
     */
    @Override
    public void setScaleType(ScaleType scaleType) {        
        // CENTER only logs a warning; the scale type is still applied.
        if (scaleType == ScaleType.CENTER) {
            Log.e("Launcher.GLImageView", 
                "The scale type is being set to center on the image." + 
                "  This may cause this ImageView to not draw properly", 
                new IllegalArgumentException()
            );
        }
        
        super.setScaleType(scaleType);
    }
}
