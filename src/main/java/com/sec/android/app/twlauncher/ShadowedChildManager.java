/*
 * Listens to a ViewGroup's hierarchy and keeps, for each child view, a GL surface holding a bitmap
 * snapshot of the view plus a blurred shadow. A child is marked invalid when it is added or
 * invalidated, and it is queued for preload on its GLSurfaceViewGroup. The snapshot is redrawn
 * lazily in updateIfNeeded, which preload, drawView and drawShadow call. While updates are
 * suspended, a child that already has a snapshot keeps drawing the old one.
 */
package com.sec.android.app.twlauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.IdentityHashMap;

class ShadowedChildManager implements ViewGroup.OnHierarchyChangeListener {
    /**
     * Keyed by view identity. drawChild relies on every child passed to it having been registered
     * by onChildViewAdded, because a missing entry makes get return null.
     */
    private IdentityHashMap<View, Child> mChildren = new IdentityHashMap<View, Child>();
    private GLCanvas.RetainedSurface.BitmapPolicy mPolicy = GLCanvas.RetainedSurface.BitmapPolicy.RECYCLE;
    private boolean mSuspendUpdates;

    public void suspendUpdates() {
        mSuspendUpdates = true;
    }

    public void resumeUpdates() {
        mSuspendUpdates = false;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        Child s = new Child(child);
        s.invalidate();
        mChildren.put(child, s);
        GLSurfaceViewGroup.findGLSurfaceViewGroup(parent).queuePreload(s);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        mChildren.remove(child);
    }

    class Child implements GLCanvas.Preloadable {
        View mView;
        boolean mInvalidated = false;
        boolean mHaveUploadedOnce = false;
        boolean mCurrentlyDrawingView = false;
        /**
         * A GL context loss drops the texture. The child is marked for a fresh snapshot and draws
         * nothing until it is uploaded again.
         */
        GLCanvas.RetainedSurface mSurface = new GLCanvas.RetainedSurface(mPolicy) {
            @Override
            public void onContextLost() {
                super.onContextLost();
                mInvalidated = true;
                mHaveUploadedOnce = false;
            }
        };
        ShadowSurface mShadow = new ShadowSurface();

        public Child(View v) {
            mView = v;
        }

        public void updateIfNeeded(GLCanvas c) {
            if (mInvalidated) {
                int w = mView.getWidth();
                int h = mView.getHeight();
                // A view not yet laid out has zero size. The flag stays set, so a later call
                // retries.
                if (w > 0 && h > 0) {
                    mInvalidated = false;

                    // Create an android bitmap
                    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(b);

                    // Shifts the canvas by the view's scroll so the snapshot shows what the view
                    // currently displays.
                    canvas.translate(-mView.getScrollX(), -mView.getScrollY());
                    // While this is set, invalidate calls made during the view's own draw only
                    // re-set the flag and do not queue another preload.
                    mCurrentlyDrawingView = true;
                    mView.draw(canvas);
                    mCurrentlyDrawingView = false;
                    mSurface.postUpload(b);
                    // The shadow is built from the surface just posted, so it always matches the
                    // same snapshot.
                    mShadow.update(c, mSurface);

                    mHaveUploadedOnce = true;
                } else {
                    Log.d("ShadowedChildManager", "Attempting to create texture for view with dimensions " + w + "x" + h);
                }
            }
        }

        public void invalidate() {
            mInvalidated = true;
            if (!mCurrentlyDrawingView)
                GLSurfaceViewGroup.findGLSurfaceViewGroup(mView).queuePreload(this);
        }

        public boolean drawView(GLCanvas canvas) {
            if (!mSuspendUpdates || !mHaveUploadedOnce) {
                updateIfNeeded(canvas); // <-- if needed
            }

            // Draw the surface
            if (mHaveUploadedOnce) {
                canvas.drawSurface(mSurface, mView.getLeft(), mView.getTop(), mView.getRight(), mView.getBottom());
            }

            // True when the view was invalidated again, for example during its own draw, so the
            // caller knows a newer snapshot is still pending.
            return mInvalidated;
        }

        public void drawShadow(GLCanvas canvas) {
            if (!mSuspendUpdates || !mHaveUploadedOnce) {
                updateIfNeeded(canvas); // <-- if needed
            }

            // Draw the shadow
            if (mHaveUploadedOnce) {
                mShadow.draw(canvas, mView.getLeft(), mView.getTop());
            }
        }

        @Override
        public void preload(GLCanvas canvas) {
            updateIfNeeded(canvas);
            if (mHaveUploadedOnce) {
                canvas.preloadSurface(mSurface);
                mShadow.preload(canvas);
            }
        }
    }

    public boolean drawChild(GLCanvas canvas, View child) {
        return mChildren.get(child).drawView(canvas);
    }

    public void drawAllShadowsWithClipping(GLCanvas canvas, int clipLeft, int clipRight) {
        // The clip range is not applied yet; every visible child's shadow is drawn.
        for (Child s : mChildren.values()) {
            if (s.mView.getVisibility() == View.VISIBLE) {
                s.drawShadow(canvas);
            }
        }        
    }

    public void invalidateAtLocation(int[] iconLocation) {
        for (Child s : mChildren.values()) {
            if (s.mView.getLeft() == iconLocation[0] && s.mView.getTop() == iconLocation[1]) {
                s.invalidate();
                // The loop stops at the first match only when both coordinates are non-zero. For
                // example, {80,120} invalidates one child, while {0,120} invalidates every child
                // at that spot.
                if (iconLocation[0] != 0 && iconLocation[1] != 0) break;
            }
        }
    }
}
