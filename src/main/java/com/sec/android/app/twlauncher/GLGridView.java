/*
 * Draws a GridView through a GLCanvas instead of the normal Canvas path: draw and dispatchDraw are
 * empty, and the hosting GLSurfaceViewGroup calls dispatchDrawGL each frame. dispatchDrawGL paints
 * the optional background, then walks the children in layout order. It draws each GL-capable child
 * at its position, with the selector under or over it, and infers row boundaries from the child
 * positions so it can draw horizontal and vertical divider lines between items. Divider sizes are
 * derived from the divider colour, the thickness and the spacings, and every setter that changes
 * one of those recomputes them. Invalidations request a GL frame at most once, until the next
 * dispatchDrawGL clears the pending flag.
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
import android.widget.GridView;

/**
 * GLGridView is a specialization of the GridView capable of 
 * responding and drawing to the GL since it is hosted inside the 
 * GLSurfaceView.
 *
 */
public class GLGridView extends GridView implements GLSurfaceViewGroup.DispatchDrawGL {
    private static String LOG_TAG = "GLGridView";
    /**
     * Single retained surface reused for every selector drawn in a frame; each drawSelector call
     * uploads a new bitmap into it before drawing it.
     */
    private GLCanvas.RetainedSurface mSurface = new GLCanvas.RetainedSurface();
    private GLScrollBars mGLScrollBars;
    /**
     * Set by the invalidate overrides and cleared at the start of dispatchDrawGL, so many
     * invalidations between two frames request only one frame.
     */
    private boolean mRequestFramePending = false;
    /**
     * Mirrors the value passed to setDrawSelectorOnTop so dispatchDrawGL can choose whether the
     * selector goes under or over the child.
     */
    private boolean mDrawSelectorOnTop = false;
    /**
     * Zero means no limit; onMeasure caps the height only when this is positive.
     */
    private int mMaxHeight = 0;
    private int mDividerThickness = 0;
    private int mHorizontalSpacing = 0;
    private int mVerticalSpacing = 0;
    /**
     * Derived sizes: zero whenever the divider colour is fully transparent, otherwise the divider
     * thickness capped by the matching spacing, so a line is never wider than the gap it sits in.
     */
    private int mHDividerHeight = 0;
    private int mVDividerWidth = 0;
    /**
     * Colour channels scaled to 0..1 for GLCanvas.accumulateColor; an opacity of 0 skips the
     * background.
     */
    private float mBgRed = 0.0f;
    private float mBgGreen = 0.0f;
    private float mBgBlue = 0.0f;
    private float mBgOpacity = 0.0f;
    /**
     * Divider colour in the same 0..1 form; its opacity also decides whether the divider sizes are
     * zero.
     */
    private float mDividerRed = 0.0f;
    private float mDividerGreen = 0.0f;
    private float mDividerBlue = 0.0f;
    private float mDividerOpacity = 0.0f;

    /**
     * Instantiates a new GL grid view.
     *
     * @param context the context
     */
    public GLGridView(Context context) {
        super(context);
        this.mGLScrollBars = new GLScrollBars(this);
    }

    /**
     * Instantiates a new GL grid view.
     *
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    public GLGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mGLScrollBars = new GLScrollBars(this, context, attrs);
        
        // Each attribute goes through its setter so the derived divider sizes are recomputed;
        // because each spacing setter also recomputes its divider size, the final sizes do not
        // depend on the order of these calls.
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.GLGridView, defStyle, 0);
        
        // Indices into the GLGridView styleable
        setBackgroundColor(a.getColor(
                4, Color.argb(0, 0, 0, 0)));
        setDividerThickness(a.getDimensionPixelSize(
                5, 0));
        setDividerColor(a.getColor(
                6, Color.argb(0, 0, 0, 0)));
        setDrawSelectorOnTop(a.getBoolean(
                0, false));
        setHorizontalSpacing(a.getDimensionPixelSize(
                1, 0));        
        setMaxHeight(a.getDimensionPixelSize(
                3, 0));
        setVerticalSpacing(a.getDimensionPixelSize(
                2, 0));
        
        // Releases the TypedArray once every value has been read; it must not be used afterwards.
        a.recycle();
    }

    /**
     * Instantiates a new GL grid view.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public GLGridView(Context context, AttributeSet attrs) {
        // Delegates with the platform grid view style as the default style attribute.
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    /* (non-Javadoc)
     * @see android.view.View#awakenScrollBars()
     */
    @Override
    public boolean awakenScrollBars() {
        // Scroll bar fading is delegated to GLScrollBars, which also draws the bars at the end of
        // dispatchDrawGL.
        return this.mGLScrollBars.awakenScrollBars();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.ViewGroup#dispatchDraw(android.graphics.Canvas)
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
    	// Empty
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sec.android.app.twlauncher.GLSurfaceViewGroup.DispatchDrawGL#dispatchDrawGL(com.sec
     * .android.app.twlauncher.GLCanvas)
     */
    @Override
    public boolean dispatchDrawGL(GLCanvas canvas) {
        // Cleared first so that any invalidate raised while the children draw requests another
        // frame.
        this.mRequestFramePending = false;
        int count = getChildCount();
        boolean requestFrame = false;

        // Draw the background first
        if (this.mBgOpacity > 0.0f) {
            // The background fills the whole view, padding included, before the clip is set; save
            // and restore keep the accumulated colour from tinting what follows.
            canvas.save();
            canvas.accumulateColor(
                    this.mBgRed, this.mBgGreen, 
                    this.mBgBlue, this.mBgOpacity);
            canvas.drawRect(0, 0, getWidth(), getHeight());
            canvas.restore();
        }
        
        canvas.setClipToView(this, true);
        
        // Determine the left and right position of the dividers
        int containerLeft = getListPaddingLeft();
        // Horizontal lines span the content area between the list paddings.
        int containerRight = getWidth() - getListPaddingRight();
        // Centres a horizontal line in the vertical gap: with spacing 10 and a line height of 4
        // the offset is 3, so a row ending at y 100 gets a line from 103 to 107.
        int hDividerOffset = (this.mVerticalSpacing - this.mHDividerHeight) / 2;
        // Vertical lines need a non-zero width and stretched columns, because drawVerticalDividers
        // places them on a grid of equal column widths that starts at the left padding.
        boolean stretchToFill = (this.mVDividerWidth > 0
        		&& getStretchMode() == STRETCH_COLUMN_WIDTH);
        
        // These are values for the relative positions of the children
        // so that we can infer where to divide 
        int stretchTop = Integer.MAX_VALUE;
        // stretchTop and stretchBottom collect the vertical extent of the current row, rowMinLeft
        // its leftmost child, and columnLeft and columnRight the previous child's edges;
        // columnRight starts at MIN_VALUE so the first child never counts as a new row.
        int stretchBottom = Integer.MIN_VALUE;
        int rowMinLeft = Integer.MAX_VALUE;
        int columnLeft = Integer.MIN_VALUE;
        int columnRight = Integer.MIN_VALUE;
        int childWidth = 0;
        boolean firstRow = true;
        
        // Clip the fading edges
        canvas.save();
        startFadingEdgesShader(canvas);
        
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int visibility = child.getVisibility();
            
            if (visibility != View.GONE) {
            	try {
            		// The cast comes before any other use, so a child that does not implement
            		// DispatchDrawGL is only logged by the catch below and is neither drawn nor
            		// counted for the dividers.
            		GLSurfaceViewGroup.DispatchDrawGL glChild = (GLSurfaceViewGroup.DispatchDrawGL) child;
            		// Lets the child advance a running scroll before its position and scroll
            		// offsets are read.
            		child.computeScroll();
            		// Get the position of the child relative to the grid view
            		// (aka the position of the root layout of the grid view)
	                int left = child.getLeft();
	                int top = child.getTop();
	                int right = child.getRight();
	                int bottom = child.getBottom();
	        
	                // Kept after the loop for the last row's vertical dividers; at a row break it
	                // holds the width of the child that starts the new row.
	                childWidth = right - left;
	                
	                // Check if new row
	                if (left < columnRight) {
	                	if (this.mHDividerHeight > 0 || stretchToFill) {
	                		// Without a horizontal line, the next row's dividers start where the
	                		// finished row ended.
	                		int nextStretchTop = stretchBottom;
	                		canvas.save();
	                		canvas.accumulateColor(
	                                this.mDividerRed, this.mDividerGreen, 
	                                this.mDividerBlue, this.mDividerOpacity);
	                		
		                	if (this.mHDividerHeight > 0) {
		                		// Draw the horizontal line
		                		stretchBottom += hDividerOffset;
		                		// stretchBottom is moved to the top of the line so the finished
		                		// row's vertical lines end where the horizontal line begins.
		                		nextStretchTop = stretchBottom + this.mHDividerHeight;
		    	                canvas.drawRect(
		    	                		containerLeft, stretchBottom, 
		    	                		containerRight, nextStretchTop);
		                	}
		                	
		                	// Draw the vertical lines
		                	if (stretchToFill) {
		                		// Only the first row passes its leftmost child as the stretch
		                		// start; later rows use the left padding. columnLeft is still the
		                		// finished row's last child here, because it is updated after this
		                		// block.
		                		drawVerticalDividers(canvas, containerLeft, containerRight, 
		                				firstRow ? rowMinLeft : containerLeft, columnLeft,
		                				childWidth, stretchTop, stretchBottom);
		                	}
	                		canvas.restore();
	                		// The new row's dividers start below the horizontal line; the top
	                		// check below keeps this value because the line lies in the gap above
	                		// the new row's children.
	                		stretchTop = nextStretchTop;
	                	}
	                	
	                	// New row
	                	firstRow = false;
	                	// Starts the new row's extents from the child that opened it.
	                	stretchBottom = bottom;
	                	rowMinLeft = left;
	                } 

	                // Save the column left and right borders
	                columnLeft = left;
	                columnRight = right;

	                // Check if new minimum left of the row is found
	                if (left < rowMinLeft) {
	                	rowMinLeft = left;
	                }

	                // Check if new stretch top is found
	                if (top < stretchTop) {
		                stretchTop = top;
		        	}
	                
		            // Check if new bottom stretch is found
	                if (bottom > stretchBottom) {
	        			stretchBottom = bottom;
		        	}
		        	
		            // Draw the visible children
		        	if (visibility == View.VISIBLE) {
		        		// Pressed or selected children get the selector, drawn in the child's
		        		// coordinates under or over it.
		        		boolean drawSelector = child.isPressed() || child.isSelected();
		        		canvas.save();
		        		// Moves the origin to the child's position minus its own scroll so the
		        		// child draws in local coordinates.
		        		canvas.translate(
		                        left - child.getScrollX(),
		                        top - child.getScrollY());
		        		
		        		// Draw the selector if any
		        		if (drawSelector && !this.mDrawSelectorOnTop) {
		        			drawSelector(canvas, child);
		        		}
		        		
		        		// Any child that asks for another frame makes this method return true.
		        		requestFrame |= glChild.dispatchDrawGL(canvas);
		        		
		        		// Draw the selector ontop after drawing the child
		        		if (drawSelector && this.mDrawSelectorOnTop) {
		        			drawSelector(canvas, child);
		        		}
		        		
		        		canvas.restore();
		            }
                } catch (ClassCastException e) {
                    Log.e(LOG_TAG, "Child is not of type GLSurfaceViewGroup.DispatchDrawGL", e);
                }
			}
		}
        // Ends the save made before the fading edges shader was started.
        canvas.restore();
        
        // Draw the vertical lines in the last row if needed
    	if (stretchToFill && childWidth > 0) {
        	canvas.save();
            canvas.accumulateColor(
                    this.mDividerRed, this.mDividerGreen, 
                    this.mDividerBlue, this.mDividerOpacity);
        	drawVerticalDividers(canvas, containerLeft, containerRight, containerLeft,
	    			columnLeft, childWidth, stretchTop, stretchBottom);
        	canvas.restore();
        }

        // Draw the scroll bars over the padding and the children
        if (this.mGLScrollBars.isHorizontalScrollBarDrawing()) {
        	// Scroll bars are drawn last so they lie over the padding and the children; a bar that
        	// is still animating can ask for another frame.
        	requestFrame |= this.mGLScrollBars.drawHorizontalScrollBar(canvas, 
        			computeHorizontalScrollRange(), computeHorizontalScrollOffset(), 
        			computeHorizontalScrollExtent());
        }
        
        if (this.mGLScrollBars.isVerticalScrollBarDrawing()) {
        	requestFrame |= this.mGLScrollBars.drawVerticalScrollBar(canvas, 
        			computeVerticalScrollRange(), computeVerticalScrollOffset(), 
        			computeVerticalScrollExtent());
        }
        // True tells the host that another frame is needed.
        return requestFrame;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(Canvas canvas) {
    	// Empty
    }

    /**
     * Draws the selector for the given child view.
     *
     * @param canvas the GLCanvas to draw to
     * @param child the child view
     */
    private void drawSelector(GLCanvas canvas, View child) {
    	Drawable selector = getSelector();
    	
        // Without a selector drawable nothing is drawn.
        if (selector != null) {        	
        	// Set the drawable bounds to the child
            final int childWidth = child.getWidth();
            final int childHeight = child.getHeight();
            // The selector is rasterised at the child's size into a new ARGB bitmap on every call.
            selector.setBounds(0, 0, childWidth, childHeight);
            
            // Create a new bitmap of the child size
            final Bitmap bitmap = Bitmap.createBitmap(childWidth,
                    childHeight,
                    Bitmap.Config.ARGB_8888);
            
            // Draw the selector to the bitmap in the size of the child
            final Canvas bitmapCanvas = new Canvas(bitmap);            
            selector.draw(bitmapCanvas);
            
            // Post the bitmap to the surface and draw it
            this.mSurface.postUpload(bitmap);
            // The canvas is already translated to the child, so the surface is drawn at the origin
            // over the child's area; the next selector drawn overwrites the shared surface.
            canvas.drawSurface(this.mSurface, 0.0f, 0.0f);
        }
    }
    
    /**
     * Draws the vertical dividers to the canvas.
     * 
     * @param canvas the GLCanvas to draw to
     * @param containerLeft the container left padding bound
     * @param containerRight the container right padding bound
     * @param stretchLeft the minimum left position of the row items
     * @param stretchRight the maximum left position of the row items
     * @param stretchWidth the width of the child
     * @param stretchTop the top of the dividers
     * @param stretchBottom the bottom of the dividers
     */
    private void drawVerticalDividers(GLCanvas canvas, int containerLeft, int containerRight, 
    		int stretchLeft, int stretchRight, int stretchWidth, 
    		int stretchTop, int stretchBottom) {
    	// Lines sit in the gaps of a grid of equal columns starting at containerLeft: each step is
    	// one column plus the spacing, and each line is centred in its gap. With left 0, right
    	// 320, width 70, spacing 10 and a line width of 4, the step is 80 and the centring offset
    	// is 3.
    	int vDividerHorizontalPos = (this.mHorizontalSpacing - this.mVDividerWidth) / 2;
    	int itemStep = stretchWidth + this.mHorizontalSpacing;
    	// The limit ends before the last column that fits inside containerRight and at the left of
    	// the row's last child; for a full row with lefts 0, 80, 160 and 240 it is min(170, 240) =
    	// 170.
    	int maxLineLeft = Math.min(containerRight - stretchWidth - itemStep, stretchRight);
    	
    	// Continuing the example, i takes 0, 80 and 160, and lines are drawn at x 73, 153 and 233.
    	for (int i = containerLeft; i <= maxLineLeft; i += itemStep) {
    		// Draws only gaps whose next column starts at or past stretchLeft: with stretchLeft
    		// 160, i = 0 is skipped and i = 80 draws the line at 153, just left of the child at
    		// 160.
    		if (i + itemStep >= stretchLeft) {
    			int vDividerLeft = i + stretchWidth + vDividerHorizontalPos;
            	canvas.drawRect(vDividerLeft, stretchTop, 
            			vDividerLeft + this.mVDividerWidth, stretchBottom);
    		}
    	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#invalidate()
     */
    @Override
    public void invalidate() {
        // Each invalidate also requests a GL frame, since the view is drawn only through
        // dispatchDrawGL.
        super.invalidate();
        setRequestFramePending();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#invalidate(android.graphics.Rect)
     */
    @Override
    public void invalidate(Rect rect) {
        super.invalidate(rect);
        setRequestFramePending();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#invalidate(int, int, int, int)
     */
    @Override
    public void invalidate(int l, int t, int r, int b) {
        super.invalidate(l, t, r, b);
        setRequestFramePending();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {        
        // Check if the measured height should not be bigger than max height
        if (this.mMaxHeight > 0) {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            
            // Limit the height to the max height if the height is
            // unspecified or if the available height is greater than
            // the max height.
            if (heightMode == MeasureSpec.UNSPECIFIED 
            		|| (heightMode == MeasureSpec.AT_MOST 
            		&& this.mMaxHeight < heightSize)) {
            	// Only an UNSPECIFIED spec or an AT_MOST spec above the cap is replaced, and
            	// EXACTLY is kept: with a cap of 300, AT_MOST 500 becomes AT_MOST 300, while
            	// AT_MOST 200 is left alone.
            	heightMeasureSpec = MeasureSpec.makeMeasureSpec(
            			this.mMaxHeight, MeasureSpec.AT_MOST);
            }
        }
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /* (non-Javadoc)
     * @see android.view.View#setBackgroundColor(int)
     */
    @Override
    public void setBackgroundColor(int bgColor) {
    	// Stores the channels as 0..1 floats for the GL background: 0x80FF0000 gives red 1.0,
    	// green and blue 0, and opacity 128/255, about 0.5.
    	this.mBgRed = Color.red(bgColor) / 255.0f;
    	this.mBgGreen = Color.green(bgColor) / 255.0f;
    	this.mBgBlue = Color.blue(bgColor) / 255.0f;
    	this.mBgOpacity = Color.alpha(bgColor) / 255.0f;
    	
    	// The View still receives the colour, so its own background state follows it.
    	super.setBackgroundColor(bgColor);
    }

    /**
     * Sets the divider color to draw between the grid items.
     * 
     * @param dividerColor the divider color to draw
     */
    public void setDividerColor(int dividerColor) {
        // Opacity decides whether dividers are drawn at all, so both divider sizes are recomputed.
        this.mDividerRed = Color.red(dividerColor) / 255.0f;
        this.mDividerGreen = Color.green(dividerColor) / 255.0f;
    	this.mDividerBlue = Color.blue(dividerColor) / 255.0f;
    	this.mDividerOpacity = Color.alpha(dividerColor) / 255.0f;
    	setHorizontalDividerHeight();
    	setVerticalDividerWidth();
    }
    
    /**
     * Sets the divider thickness of the lines between the items.
     * 
     * @param dividerThickness the divider thickness
     */
    public void setDividerThickness(int dividerThickness) {
        this.mDividerThickness = dividerThickness;
        // Both sizes are capped by their spacing, so they are recomputed here and again whenever a
        // spacing changes.
        setHorizontalDividerHeight();
        setVerticalDividerWidth();
    }
    
    /* (non-Javadoc)
     * @see android.widget.GridView#setDrawSelectorOnTop(boolean)
     */
    @Override
    public void setDrawSelectorOnTop(boolean onTop) {
        this.mDrawSelectorOnTop = onTop;
        super.setDrawSelectorOnTop(onTop);
    }
    
    /**
     * Sets the height of the horizontal divider.  If the divider is 
     * invisible, the height is set to zero, otherwise it's set to the
     * small value of the vertical spacing and divider thickness.
     */
    private void setHorizontalDividerHeight() {
    	// Reset the horizontal divider height
        if (this.mDividerOpacity <= 0.0f) {
            this.mHDividerHeight = 0;
        } else {
            this.mHDividerHeight = Math.min(
                    this.mVerticalSpacing, 
                    this.mDividerThickness);
        }    
    }
    
    /* (non-Javadoc)
     * @see android.widget.GridView#setHorizontalSpacing(int)
     */
    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        // Stored locally because drawVerticalDividers needs the spacing; the vertical divider
        // width is then recomputed against it.
        this.mHorizontalSpacing = horizontalSpacing;
        super.setHorizontalSpacing(horizontalSpacing);
        setVerticalDividerWidth();
    }
    
    /**
     * Sets the maximum height of this view.  The height of this view
     * will not be greater than this unless the parent specifies an
     * exact height.
     * 
     * @param maxHeight the maximum height of this view
     */
    public void setMaxHeight(int maxHeight) {
        // Takes effect at the next measure; this setter does not request a layout.
        this.mMaxHeight = maxHeight;
    }
    
    /**
     * Sets the request frame pending flag to true and will invoke the
     * request update if the pending flag was false prior to this method
     * invocation.
     */
    private void setRequestFramePending() {
        // Only the first invalidation after a frame calls GLSurfaceViewGroup.requestFrame; later
        // ones are absorbed until dispatchDrawGL clears the flag.
        if (!this.mRequestFramePending) {
            this.mRequestFramePending = true;
            GLSurfaceViewGroup.requestFrame(this);
        }
    }

    /**
     * Sets the width of the vertical divider.  If the divider is 
     * invisible, the width is set to zero, otherwise it's set to the
     * small value of the horizontal spacing and divider thickness.
     */
    private void setVerticalDividerWidth() {
    	// Reset the vertical divider width
        if (this.mDividerOpacity <= 0.0f) {
            this.mVDividerWidth = 0;
        } else {
            this.mVDividerWidth = Math.min(
                    this.mHorizontalSpacing, 
                    this.mDividerThickness);
        }    
    }
    
    /* (non-Javadoc)
     * @see android.widget.GridView#setVerticalSpacing(int)
     */
    @Override
    public void setVerticalSpacing(int verticalSpacing) {
        this.mVerticalSpacing = verticalSpacing;
        super.setVerticalSpacing(verticalSpacing);
        // The horizontal line height is capped by this spacing, so it is recomputed.
        setHorizontalDividerHeight();
    }
    
    /**
     * Setups the shader to draw the fading edges based on the current
     * fading edge values.
     *
     * @param canvas the GLCanvas to look for the shader
     * @return true, if starting the shader was successful
     */
    private boolean startFadingEdgesShader(GLCanvas canvas) {
        // True only if some edge has a positive strength and GLScrollBars reports that the shader
        // started.
        boolean started = false;
        // Order is left, top, right, bottom, the same as the padding offsets below; a disabled
        // direction stays 0.
        float[] fadingEdgesSize = { 0.0f, 0.0f, 0.0f, 0.0f };
        
        // Set the horizontal fading edges
        if (isHorizontalFadingEdgeEnabled()) {
            fadingEdgesSize[0] = getLeftFadingEdgeStrength();
            fadingEdgesSize[2] = getRightFadingEdgeStrength();
        }
        
        // Set the vertical fading edges
        if (isVerticalFadingEdgeEnabled()) {
            fadingEdgesSize[1] = getTopFadingEdgeStrength();
            fadingEdgesSize[3] = getBottomFadingEdgeStrength();
        }
        
        // Check if one of the fading edges is greater than 0
        if (fadingEdgesSize[0] > 0 || 
        		fadingEdgesSize[1] > 0 || 
        		fadingEdgesSize[2] > 0 || 
        		fadingEdgesSize[3] > 0) {
            // Set the default padding offset and update if needed
            int[] paddingOffset = new int[] { 0, 0, 0, 0 };
            
            // Without a required padding offset all four values stay 0.
            if (isPaddingOffsetRequired()) { // Use the padding offset
                paddingOffset[0] = getLeftPaddingOffset();
                paddingOffset[1] = getTopPaddingOffset();
                paddingOffset[2] = getRightPaddingOffset();
                paddingOffset[3] = getBottomPaddingOffset();
            }
            
            // Start the fading edges shader
            started = this.mGLScrollBars.startFadingEdgesShader(
                    canvas, fadingEdgesSize, paddingOffset
            );
        }
        
        return started;
    }
}
