package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * One home-screen page: a grid of 4 x 4 cells. Each child sits in the cells its LayoutParams
 * name. Children are drawn as textures kept by a ShadowedChildManager, which listens to the
 * children being added and removed; an invalidated child gets its texture redrawn.
 */
public class CellLayout extends ViewGroup implements GLSurfaceViewGroup.DispatchDrawGL {
    private static final int COUNT_X = 4;
    private static final int COUNT_Y = 4;

    private final ShadowedChildManager mShadowedChildManager = new ShadowedChildManager();
    private int mCellWidth;
    private int mCellHeight;

    public CellLayout(Context context) {
        super(context);
        setOnHierarchyChangeListener(mShadowedChildManager);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnHierarchyChangeListener(mShadowedChildManager);
    }

    /** Where a child sits: its top-left cell and how many cells it covers. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int spanX;
        public int spanY;

        public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }
    }

    public int getCountX() {
        return COUNT_X;
    }

    public int getCountY() {
        return COUNT_Y;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        mCellWidth = (width - getPaddingLeft() - getPaddingRight()) / COUNT_X;
        mCellHeight = (height - getPaddingTop() - getPaddingBottom()) / COUNT_Y;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(lp.spanX * mCellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.spanY * mCellHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.cellX * mCellWidth;
            int top = getPaddingTop() + lp.cellY * mCellHeight;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    /** [x][y] is true where a child covers the cell. */
    boolean[][] getOccupied() {
        boolean[][] occupied = new boolean[COUNT_X][COUNT_Y];
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            for (int x = lp.cellX; x < Math.min(COUNT_X, lp.cellX + lp.spanX); x++) {
                for (int y = lp.cellY; y < Math.min(COUNT_Y, lp.cellY + lp.spanY); y++) {
                    occupied[x][y] = true;
                }
            }
        }
        return occupied;
    }

    /** True when the span fits in the grid at (x, y) and no child covers any of its cells. */
    boolean isVacant(int x, int y, int spanX, int spanY) {
        if (x < 0 || y < 0 || x + spanX > COUNT_X || y + spanY > COUNT_Y) {
            return false;
        }
        boolean[][] occupied = getOccupied();
        for (int i = x; i < x + spanX; i++) {
            for (int j = y; j < y + spanY; j++) {
                if (occupied[i][j]) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The first free span row by row, as {x, y}, or null when none is free. */
    public int[] findFirstVacantCell(int spanX, int spanY) {
        for (int y = 0; y + spanY <= COUNT_Y; y++) {
            for (int x = 0; x + spanX <= COUNT_X; x++) {
                if (isVacant(x, y, spanX, spanY)) {
                    return new int[] {x, y};
                }
            }
        }
        return null;
    }

    /** The cell {x, y} under a point in this view's coordinates, clamped to the grid. */
    int[] pointToCell(int x, int y) {
        int cellX = (x - getPaddingLeft()) / Math.max(1, mCellWidth);
        int cellY = (y - getPaddingTop()) / Math.max(1, mCellHeight);
        return new int[] {Math.max(0, Math.min(COUNT_X - 1, cellX)), Math.max(0, Math.min(COUNT_Y - 1, cellY))};
    }

    /** How many cells {spanX, spanY} a size in pixels covers, at least 1 and at most the grid. */
    int[] spansFor(int width, int height) {
        int spanX = (width + mCellWidth - 1) / Math.max(1, mCellWidth);
        int spanY = (height + mCellHeight - 1) / Math.max(1, mCellHeight);
        return new int[] {Math.max(1, Math.min(COUNT_X, spanX)), Math.max(1, Math.min(COUNT_Y, spanY))};
    }

    /** The child covering cell (x, y), or null. */
    View getChildAtCell(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (x >= lp.cellX && x < lp.cellX + lp.spanX && y >= lp.cellY && y < lp.cellY + lp.spanY) {
                return child;
            }
        }
        return null;
    }

    /** Recounts the badge of each app and folder on this page and redraws their icons. */
    public void updateBadgeCounts() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Object tag = child.getTag();
            if (tag instanceof ApplicationInfo) {
                ((ApplicationInfo) tag).updateBadgeCount();
                if (child instanceof BubbleTextView) {
                    ((BubbleTextView) child).resetPressedDrawable();
                }
                invalidateChildSurface(child.getLeft(), child.getTop());
            }
        }
    }

    private void invalidateChildSurface(int left, int top) {
        mShadowedChildManager.invalidateAtLocation(new int[] {left, top});
        GLSurfaceViewGroup.requestFrame(this);
    }

    /**
     * A child's invalidation (software path) arrives with the child's left and top in location,
     * which is what finds its texture.
     */
    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        invalidateChildSurface(location[0], location[1]);
        return super.invalidateChildInParent(location, dirty);
    }

    /** The same for the hardware-accelerated path, where child is this view's direct child. */
    @Override
    public void onDescendantInvalidated(View child, View target) {
        invalidateChildSurface(child.getLeft(), child.getTop());
        super.onDescendantInvalidated(child, target);
    }

    public boolean dispatchDrawGL(GLCanvas canvas) {
        boolean more = false;
        mShadowedChildManager.drawAllShadowsWithClipping(canvas, 0, getWidth());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                more |= mShadowedChildManager.drawChild(canvas, child);
            }
        }
        return more;
    }
}
