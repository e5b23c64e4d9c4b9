package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

/**
 * One page of the app menu: a grid of COLUMNS x ROWS cells inside the padding, each cell holding
 * at most one item view, which fills the cell. MenuManager draws it through GL.
 */
public class AppMenu extends ViewGroup {
    static final int COLUMNS = 4;
    static final int ROWS = 4;
    static final int CELLS = COLUMNS * ROWS;

    private final View[] mCells = new View[CELLS];

    public AppMenu(Context context) {
        super(context);
    }

    void addItem(View item, int cell) {
        mCells[cell] = item;
        addView(item);
    }

    void removeItem(View item) {
        int cell = getCellOf(item);
        if (cell >= 0) {
            mCells[cell] = null;
        }
        removeView(item);
    }

    void clearItems() {
        Arrays.fill(mCells, null);
        removeAllViews();
    }

    View getItemAt(int cell) {
        return mCells[cell];
    }

    /** The cell of item, or -1 when it is not on this page. */
    int getCellOf(View item) {
        for (int i = 0; i < CELLS; i++) {
            if (mCells[i] == item) {
                return i;
            }
        }
        return -1;
    }

    /** The first empty cell, or -1 when the page is full. */
    int findFreeCell() {
        for (int i = 0; i < CELLS; i++) {
            if (mCells[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** The cell under a point of this page; points outside the grid go to the nearest cell. */
    int cellAt(int x, int y) {
        int col = Math.max(0, Math.min(COLUMNS - 1, (x - getPaddingLeft()) / cellWidth()));
        int row = Math.max(0, Math.min(ROWS - 1, (y - getPaddingTop()) / cellHeight()));
        return row * COLUMNS + col;
    }

    /** The top-left corner of a cell in this page's coordinates. */
    void getCellPosition(int cell, Point out) {
        out.set(getPaddingLeft() + (cell % COLUMNS) * cellWidth(), getPaddingTop() + (cell / COLUMNS) * cellHeight());
    }

    /** Gives a view that is not (yet) on a page the size of a cell, so that it can be drawn. */
    void layoutItemToCell(View item) {
        item.measure(MeasureSpec.makeMeasureSpec(cellWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(cellHeight(), MeasureSpec.EXACTLY));
        item.layout(0, 0, cellWidth(), cellHeight());
    }

    private int cellWidth() {
        return Math.max(1, (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / COLUMNS);
    }

    private int cellHeight() {
        return Math.max(1, (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / ROWS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth(), MeasureSpec.EXACTLY);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellWidthSpec, cellHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point p = new Point();
        for (int i = 0; i < CELLS; i++) {
            if (mCells[i] != null) {
                getCellPosition(i, p);
                mCells[i].layout(p.x, p.y, p.x + cellWidth(), p.y + cellHeight());
            }
        }
    }
}
