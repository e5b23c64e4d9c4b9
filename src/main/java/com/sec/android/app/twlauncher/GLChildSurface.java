package com.sec.android.app.twlauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * A retained surface showing a view's software drawing. invalidate() marks it stale and
 * postUploadIfNeeded() redraws the view into a new bitmap and posts it. Its size is the view's.
 */
public class GLChildSurface extends GLCanvas.RetainedSurface {
    private final View mView;
    private boolean mDirty = true;
    private boolean mDrawingView = false;

    /** The surface owns the bitmaps it draws, so they are recycled once replaced. */
    public GLChildSurface(View view) {
        this(view, BitmapPolicy.RECYCLE);
    }

    public GLChildSurface(View view, BitmapPolicy policy) {
        super(policy);
        mView = view;
    }

    /** Invalidations caused by the view drawing itself into the surface are ignored. */
    public synchronized void invalidate() {
        if (!mDrawingView) {
            mDirty = true;
        }
    }

    /**
     * When stale, draws the view (at its size, scroll offset taken out) into a new bitmap and posts
     * it. A view of zero size stays stale until it has a size.
     */
    public void postUploadIfNeeded() {
        int w = mView.getWidth();
        int h = mView.getHeight();
        synchronized (this) {
            if (!mDirty || w <= 0 || h <= 0) {
                return;
            }
            mDrawingView = true;
        }
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.translate(-mView.getScrollX(), -mView.getScrollY());
        try {
            mView.draw(c);
        } finally {
            synchronized (this) {
                mDrawingView = false;
                mDirty = false;
            }
        }
        postUpload(b);
    }

    @Override
    public int getWidth() {
        return mView.getWidth();
    }

    @Override
    public int getHeight() {
        return mView.getHeight();
    }

    /** A RECYCLE surface loses its bitmap with the texture; the view is then drawn again. */
    @Override
    public synchronized void onContextLost() {
        super.onContextLost();
        if (getBitmap() == null) {
            mDirty = true;
        }
    }
}
