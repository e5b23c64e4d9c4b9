/*
 * Renders a ListView through a GL canvas instead of Android's 2D drawing pass. The 2D draw methods
 * do nothing, and dispatchDrawGL paints, in order: an optional background fill, each child (which
 * must implement DispatchDrawGL) with its selector, horizontal dividers between rows, and finally
 * scroll bars drawn by a GLScrollBars helper. Every invalidate variant asks GLSurfaceViewGroup for
 * a frame. A pending flag collapses repeated requests into one until the next dispatchDrawGL
 * clears it. Colors are kept as 0..1 float components, and the divider height is recomputed
 * whenever divider color, thickness or vertical spacing changes.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.sec.android.app.twlauncher.GLSurfaceViewGroup.DispatchDrawGL;

public class GLListView extends ListView implements GLSurfaceViewGroup.DispatchDrawGL {

    private static String LOG_TAG = "GLListView";
    private GLScrollBars mGLScrollBars;
    /**
     * Kept locally because dispatchDrawGL, not ListView, decides whether the selector goes under
     * or over each child.
     */
    private boolean mDrawSelectorOnTop = false;
    /**
     * Height cap in pixels applied in onMeasure; 0 disables it.
     */
    private int mMaxHeight = 0;
    private int mDividerThickness = 0;
    private int mVerticalSpacing = 0;
    /**
     * Derived only by setHorizontalDividerHeight; 0 means no dividers are drawn.
     */
    private int mHDividerHeight = 0;
    /**
     * Background components in 0..1; an opacity of 0 skips the background fill entirely.
     */
    private float mBgRed = 0.0f;
    private float mBgGreen = 0.0f;
    private float mBgBlue = 0.0f;
    private float mBgOpacity = 0.0f;
    private float mDividerRed = 0.0f;
    private float mDividerGreen = 0.0f;
    private float mDividerBlue = 0.0f;
    private float mDividerOpacity = 0.0f;
    /**
     * True between a requestFrame call and the next dispatchDrawGL, so a burst of invalidations
     * posts a single request.
     */
    private boolean mRequestFramePending = false;
    /**
     * One retained surface is reused for every selector upload.
     */
    private GLCanvas.RetainedSurface mSurface = new GLCanvas.RetainedSurface();

    public GLListView(Context context) {
        super(context);
        // Without attributes the scroll bar sizes stay 0, so awakenScrollBars returns false and no
        // bars are drawn.
        mGLScrollBars = new GLScrollBars(this);
    }

    public GLListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public GLListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGLScrollBars = new GLScrollBars(this, context, attrs);

        // Attributes are read by index from the GLGridView styleable; defaults are transparent
        // colors and zero sizes. Each of the divider and spacing setters recomputes
        // mHDividerHeight, so the value after the last one reflects all three inputs.
        TypedArray array = context.obtainStyledAttributes(
                attrs, R.styleable.GLGridView, defStyle, 0);

        this.setBackgroundColor(array.getColor(4, Color.argb(0, 0, 0, 0)));
        this.setDividerThickness(array.getDimensionPixelSize(5, 0));
        this.setDividerColor(array.getColor(6, Color.argb(0, 0, 0, 0)));
        this.setDrawSelectorOnTop(array.getBoolean(0, false));
        this.setMaxHeight(array.getDimensionPixelSize(3, 0));
        this.setVerticalSpacing(array.getDimensionPixelSize(2, 0));

        array.recycle();
    }

    @Override
    public boolean awakenScrollBars() {
        return mGLScrollBars.awakenScrollBars();
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
    }

    /**
     * Returns true if any child or scroll bar reported drawing something.
     */
    @Override
    public boolean dispatchDrawGL(GLCanvas canvas) {

        // Cleared first so an invalidate issued while this frame draws requests another frame.
        mRequestFramePending = false;

        boolean drawn = false;
        int count = getChildCount();

        // Fills the whole view before clipping is applied.
        if (mBgOpacity > 0.0f) {
            canvas.save();
            canvas.accumulateColor(mBgRed, mBgGreen, mBgBlue, mBgOpacity);
            canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight());
            canvas.restore();
        }

        canvas.setClipToView(this, true);

        int listPadLeft = getListPaddingLeft();
        int listPadRight = getWidth() - getListPaddingRight();
        // Centers the divider in the spacing gap; e.g. spacing 10 and divider 4 give offset 3.
        int hDividerOffset = (mVerticalSpacing - mHDividerHeight) / 2;
        // Sentinels: for the first child, left < Integer.MIN_VALUE is false, so no divider is
        // drawn above the first row.
        int rowTop = Integer.MAX_VALUE;
        int prevRowBot = Integer.MIN_VALUE;
        int rowLeft = Integer.MAX_VALUE;
        int rowRight = Integer.MIN_VALUE;

        // Handle fading edges.
        canvas.save();
        startFadingEdgesShader(canvas);

        for (int ii = 0; ii < count; ++ii) {
            View view = getChildAt(ii);
            int visibility = view.getVisibility();
            if (visibility != GONE) {
                try {
                    // A child that is not DispatchDrawGL throws here; the catch below logs it and
                    // the child is skipped, including for row tracking.
                    DispatchDrawGL viewGL = (DispatchDrawGL)view;
                    // Lets the child advance its scroll animation before its position is read.
                    view.computeScroll();

                    int left = view.getLeft();
                    int top = view.getTop();
                    int right = view.getRight();
                    int bottom = view.getBottom();

                    // A child starting left of the previous child's right edge begins a new row.
                    if (left < rowRight) {
                        // E.g. previous row bottom 100, offset 3, divider 4: the divider spans y
                        // 103 to 107 across the list padding.
                        if (mHDividerHeight > 0) {
                            canvas.save();
                            canvas.accumulateColor(mDividerRed, mDividerGreen, mDividerBlue, mDividerOpacity);
                            prevRowBot += hDividerOffset;
                            int nextRowTop = prevRowBot + mHDividerHeight;
                            canvas.drawRect(listPadLeft, prevRowBot, listPadRight, nextRowTop);
                            canvas.restore();
                            rowTop = nextRowTop;
                        }
                        // Starts tracking the new row from this child's bottom.
                        prevRowBot = bottom;
                        rowLeft = left;
                    }
                    rowRight = right;
                    if (left < rowLeft) {
                        rowLeft = left;
                    }
                    if (top < rowTop) {
                        rowTop = top;
                    }
                    // prevRowBot grows to the lowest bottom of any child in the current row.
                    if (bottom > prevRowBot) {
                        prevRowBot = bottom;
                    }

                    // INVISIBLE children still shape rows and dividers but are not painted.
                    if (visibility == VISIBLE) {
                        boolean drawSelector = view.isPressed() || view.isSelected();
                        canvas.save();
                        // Moves the origin to the child's top-left, minus the child's own scroll,
                        // so the child and selector draw in child coordinates.
                        canvas.translate(left - view.getScrollX(), top - view.getScrollY());
                        if (drawSelector && !mDrawSelectorOnTop) {
                            drawSelector(canvas, view);
                        }
                        drawn |= viewGL.dispatchDrawGL(canvas);
                        if (drawSelector && mDrawSelectorOnTop) {
                            drawSelector(canvas, view);
                        }
                        canvas.restore();
                    }
                } catch (ClassCastException e) {
                    Log.e(LOG_TAG, "Child is not of type GLSurfaceViewGroup.DispatchDrawGL", e);
                }
            }
        }
        canvas.restore();

        // Drawn after the restore, so the bars sit over the children.
        if (mGLScrollBars.isHorizontalScrollBarDrawing()) {
            drawn |= mGLScrollBars.drawHorizontalScrollBar(canvas,
                    computeHorizontalScrollRange(),
                    computeHorizontalScrollOffset(),
                    computeHorizontalScrollExtent());
        }

        if (mGLScrollBars.isVerticalScrollBarDrawing()) {
            drawn |= mGLScrollBars.drawVerticalScrollBar(canvas,
                    computeVerticalScrollRange(),
                    computeVerticalScrollOffset(),
                    computeVerticalScrollExtent());
        }

        return drawn;
    }

    /**
     * Rasterizes the selector drawable into a new ARGB bitmap the size of the child, uploads it
     * through the shared surface and draws it at the already translated child origin.
     */
    private void drawSelector(GLCanvas canvas, View view) {
        Drawable selector = getSelector();

        if (selector != null) {
            int width = view.getWidth();
            int height = view.getHeight();
            selector.setBounds(0, 0, width, height);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas2d = new Canvas(bitmap);
            selector.draw(canvas2d);
            mSurface.postUpload(bitmap);
            canvas.drawSurface(mSurface, 0.0f, 0.0f);
        }
    }

    @Override
    public void invalidate() {
        // Each invalidate variant forwards to ListView and then requests a GL frame.
        super.invalidate();
        setRequestFramePending();
    }

    @Override
    public void invalidate(Rect rect) {
        super.invalidate(rect);
        setRequestFramePending();
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        super.invalidate(l, t, r, b);
        setRequestFramePending();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // E.g. max 300: UNSPECIFIED becomes AT_MOST 300, AT_MOST 500 becomes AT_MOST 300; AT_MOST
        // 200 and any EXACTLY spec pass through unchanged.
        if (mMaxHeight > 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);
            if (mode == MeasureSpec.UNSPECIFIED ||
                (mode == MeasureSpec.AT_MOST && mMaxHeight < size)) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
            }
        }

        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }

    @Override
    public void setBackgroundColor(int value) {
        // E.g. 0x80FF0000 gives red 1.0, green and blue 0, opacity 128/255 ≈ 0.502.
        mBgRed = Color.red(value) / 255.0f;
        mBgGreen = Color.green(value) / 255.0f;
        mBgBlue = Color.blue(value) / 255.0f;
        mBgOpacity = Color.alpha(value) / 255.0f;

        super.setBackgroundColor(value);
    }

    public void setDividerColor(int value) {
        mDividerRed = Color.red(value) / 255.0f;
        mDividerGreen = Color.green(value) / 255.0f;
        mDividerBlue = Color.blue(value) / 255.0f;
        mDividerOpacity = Color.alpha(value) / 255.0f;
        // The opacity feeds the divider height, so it is recomputed here.
        setHorizontalDividerHeight();
    }

    public void setDividerThickness(int value){
        mDividerThickness = value;
        setHorizontalDividerHeight();
    }

    @Override
    public void setDrawSelectorOnTop(boolean value) {
        mDrawSelectorOnTop = value;
        super.setDrawSelectorOnTop(value);
    }

    private void setHorizontalDividerHeight() {
        // E.g. spacing 6 and thickness 10 give 6; a fully transparent divider gives 0 whatever the
        // sizes.
        mHDividerHeight = (mDividerOpacity <= 0)? 0 : Math.min(mVerticalSpacing, mDividerThickness);
    }

    public void setMaxHeight(int value){
        // Takes effect on the next measure pass.
        mMaxHeight = value;
    }

    private void setRequestFramePending() {
        // Only the first call after a frame posts a request.
        if (!mRequestFramePending) {
            mRequestFramePending = true;
            GLSurfaceViewGroup.requestFrame(this);
        }
    }

    public void setVerticalSpacing(int value){
        mVerticalSpacing = value;
        setHorizontalDividerHeight();
    }

    /**
     * Strengths are stored in the order left, top, right, bottom, matching the strength uniform
     * read by the fade shader. Returns false and leaves the canvas untouched when no edge fades.
     */
    private boolean startFadingEdgesShader(GLCanvas canvas) {
        boolean shader = false;

        float[] strengthArray = {0.0f, 0.0f, 0.0f, 0.0f};

        // Determine which edges need to be faded.
        if (this.isHorizontalFadingEdgeEnabled()) {
            strengthArray[0] = getLeftFadingEdgeStrength();
            strengthArray[2] = getRightFadingEdgeStrength();
        }

        if (this.isVerticalFadingEdgeEnabled()) {
            strengthArray[1] = getTopFadingEdgeStrength();
            strengthArray[3] = getBottomFadingEdgeStrength();
        }

        if (strengthArray[0] > 0.0f || strengthArray[1] > 0.0f ||
            strengthArray[2] > 0.0f || strengthArray[3] > 0.0f) {

            // Padding offsets use the same left, top, right, bottom order.
            int[] paddingOffsetArray = {0, 0, 0, 0};
            if (this.isPaddingOffsetRequired()) {
                paddingOffsetArray[0] = this.getLeftPaddingOffset();
                paddingOffsetArray[1] = this.getTopPaddingOffset();
                paddingOffsetArray[2] = this.getRightPaddingOffset();
                paddingOffsetArray[3] = this.getBottomPaddingOffset();
            }

            shader = mGLScrollBars.startFadingEdgesShader(canvas, strengthArray, paddingOffsetArray);
        }

        return shader;
    }

}
