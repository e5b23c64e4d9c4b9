/*
 * Keeps a set of linear GLAnim animations and draws them together on each GL frame, reporting
 * start, progress and end to a single listener. addAnim queues an animation, and drawGL draws each
 * one, drops those that have finished and updates the listener. onAnimStart fires on the first
 * draw after construction or setListener, and onAnimEnd fires when the last animation is removed.
 * drawGL returns false when nothing is left to draw.
 */
package com.sec.android.app.twlauncher;

import android.graphics.PointF;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

public class UnPhanAnimInfo {
    
    private ArrayList<GLAnim> mUnPhanAnim = new ArrayList<GLAnim>();
    /**
     * Each animation gets its own LinearInterpolator; the result is ArrayList.add, which is always
     * true.
     */
    public boolean addAnim(View aView, GLSurfaceViewGroup.DispatchDrawGL aGLDrawHndlr, View aTransView, GLAnim.GLAnimLstnr aLstnr, PointF aSrc, PointF aDst, int aDuration) {
        GLAnim lAnim = new GLAnim(new LinearInterpolator());
        lAnim.setParams(aView, aGLDrawHndlr, aTransView,  aSrc, aDst, aDuration);
        lAnim.setLstnr(aLstnr);
        return mUnPhanAnim.add(lAnim);
    }   
    
    public boolean removeAnim(GLAnim aAnim) {
        return mUnPhanAnim.remove(aAnim);
    }
    
    private UnPhanAnimInfoLstnr mLstnr = null;
    public void setListener(UnPhanAnimInfoLstnr aLstnr) {
        mLstnr = aLstnr;
        // Resetting the flag means a newly set listener also receives onAnimStart on the next
        // draw.
        mFirstDraw = true;
    }
    
    public interface UnPhanAnimInfoLstnr {
        public void onAnimStart(UnPhanAnimInfo aCaller);
        public void onAnimProgress(UnPhanAnimInfo aCaller, float aProgress);
        public void onAnimEnd(UnPhanAnimInfo aCaller);        
    }
    
    private boolean mFirstDraw = true;
    public boolean drawGL(GLCanvas aCanvas) {
        if (isEmpty())
            return false;
        if (mFirstDraw && mLstnr != null) {
            mLstnr.onAnimStart(this);
            mFirstDraw = false;
        }
        float lTotalProgress = 0.0f;
        int lCounter = 0;
        // Walks backwards so that removing the current entry does not shift the entries still to
        // be visited.
        for (int i = mUnPhanAnim.size() - 1; i >= 0; i--) {
             GLAnim lAnim = mUnPhanAnim.get(i);
             lAnim.drawGL(aCanvas);
             if (GLAnim.STATE_FINISHED == lAnim.getState()) {
                 removeAnim(lAnim);
                 if(isEmpty() && mLstnr != null) {
                     // Fires within the pass that empties the list; progress is still reported
                     // afterwards, as 0.
                     mLstnr.onAnimEnd(this);
                 }
             } else {
                // Progress is averaged: two animations at 0.25 and 0.75 report 0.5.
                lTotalProgress += lAnim.getProgress();
                lCounter++;
             }
        }
        if (mLstnr != null)
            mLstnr.onAnimProgress(this, lTotalProgress / Math.max(lCounter, 1));
        return true;
    }
    
    public boolean isEmpty() {
        return mUnPhanAnim.size() > 0 ? false : true;
    }
    
}
