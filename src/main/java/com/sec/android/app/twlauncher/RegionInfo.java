/*
 * Keeps touch regions as two parallel lists, one of indices and one of rectangles, filled by addF
 * and searched by getF in insertion order; clear empties both lists.
 */
package com.sec.android.app.twlauncher;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Numbered touch regions. getF answers the index of the first added region holding the point.
 */
public class RegionInfo {
    private final ArrayList<Integer> mIndices = new ArrayList<Integer>();
    private final ArrayList<RectF> mRects = new ArrayList<RectF>();

    public void clear() {
        mIndices.clear();
        mRects.clear();
    }

    public void addF(int index, RectF rect) {
        mIndices.add(index);
        // The rect is copied, so a later change to the caller's rect does not move the region.
        mRects.add(new RectF(rect));
    }

    /** Index of the first region containing pt, or -1. */
    public int getF(PointF pt) {
        // Where regions overlap, the earlier addition wins; indices may repeat.
        for (int i = 0; i < mRects.size(); i++) {
            if (mRects.get(i).contains(pt.x, pt.y)) {
                return mIndices.get(i);
            }
        }
        return -1;
    }
}
