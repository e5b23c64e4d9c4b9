/*
 * Bottom sheet of a grid with an optional title that slides up over the workspace, drawn only
 * through GL. activate fills the grid, shows it and animates a 0..1 factor up over 300 ms, pushing
 * the workspace up and zooming it. deactivate animates the factor back down. Once that animation
 * ends at 0, dispatchDrawGL hides the view and clears the adapter, so the closing only finishes if
 * frames keep being drawn. setLauncher must be called before activate, which uses the launcher.
 * Grid clicks are passed on to a ScrollMenu-specific listener.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class ScrollMenu 
extends LinearLayout
implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		AddToWorkspaceBackground.HeightProvider, GLSurfaceViewGroup.DispatchDrawGL{
	
	private GLGridView mGrid;
	private GLTextView mTitle;
	
	private Launcher mLauncher;
	/**
	 * Open/close progress, where 0 is hidden and 1 is fully shown. It drives the slide offset, the
	 * alpha and the reported background height.
	 */
	private ScalarAnimator mFactor = new ScalarAnimator(300, new DecelerateInterpolator());
	
	public ScrollMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	/**
	 * The background and this view are made visible before the animation starts, so the first GL
	 * frames can draw the sheet sliding in.
	 */
	public void activate(ListAdapter adapter){
		if(mGrid != null)
		mGrid.setAdapter(adapter);
		
		mLauncher.getAddToWorkspaceBackground().setVisibility(View.VISIBLE);	
		setVisibility(View.VISIBLE);
		
		mFactor.to(1.0f);		
		
		GLSurfaceViewGroup.requestFrame(this);
		
		Workspace w = mLauncher.getWorkspace();
		// The workspace is raised by 60 and zoomed by factor 1 while the menu is open; deactivate
		// sets both back to 0.
		w.setExternalBottomOffset(60.0f);
		w.setExternalZoomFactor(1.0f);
	}
	
	public void deactivate(){
		mFactor.to(0.0f);
		
		GLSurfaceViewGroup.requestFrame(this);
		
		Workspace w = mLauncher.getWorkspace();
		w.setExternalBottomOffset(0.0f);
		w.setExternalZoomFactor(0.0f);
	}
	

	
    /**
     * Normal canvas drawing is skipped because dispatchDrawGL does all the rendering.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        // ignore it
    }


    @Override
    public void draw(Canvas canvas) {
        // ignore it
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// Consumes every touch that reaches this view, so none falls through to views underneath
    	// the menu.
    	return true;
    }
    
    @Override
    public boolean dispatchDrawGL(GLCanvas canvas) {
    	boolean redraw = false;
        float factor = mFactor.get();
        
    	if(factor > 0.0f){
    		canvas.setClipToView(this, false);
	    	// While the sheet is part-way open it is pushed down by the unopened share of its
	    	// height and faded in step. At factor 0.25 with a height of 400, it sits 300 px lower
	    	// at alpha 0.25.
	    	if(factor < 1.0f){
	    		canvas.translate(0, (1.0f - factor) * getHeight());
	    		canvas.accumulateAlpha(factor);
	    	}
    	
        
	    	if (mTitle != null && mTitle.getVisibility() == View.VISIBLE) {
	            mTitle.computeScroll();
	            canvas.save();
	            canvas.translate(mTitle.getLeft() - mTitle.getScrollX(), mTitle.getTop() - mTitle.getScrollY());
	            {
	            	canvas.save();
	            	// A 40% black rectangle is drawn behind the title text, inside its own
	            	// save/restore so the tint does not reach the title's children.
	            	canvas.accumulateColor(0.0f, 0.0f, 0.0f, 0.4f);
	            	canvas.drawRect(0, 0, mTitle.getWidth(), mTitle.getHeight());
	            	canvas.restore();
	                redraw |= mTitle.dispatchDrawGL(canvas);
	            }
	            canvas.restore();
	        }

	        if (mGrid != null && mGrid.getVisibility() == View.VISIBLE) {
	            mGrid.computeScroll();
	            canvas.save();
	            canvas.translate(mGrid.getLeft() - mGrid.getScrollX(), mGrid.getTop() - mGrid.getScrollY());
	            redraw |= mGrid.dispatchDrawGL(canvas);
	            canvas.restore();
	        }
	        
	        canvas.addTransRefSelf(this);
    	}
    	
        // While the factor animates, a redraw is always returned so the slide keeps advancing.
        // Awakening the grid's scroll bars keeps them visible during the move.
        if (mFactor.isAnimating()) {
            redraw = true;
            if (mGrid != null) {
                mGrid.awakenScrollBars();
            }
        } else if (mFactor.get() == 0.0f) {
            setVisibility(View.INVISIBLE);
            if (mGrid != null) {
                mGrid.setAdapter(null);
            }
        }

        return redraw;
    }
   
    @Override
    protected void onFinishInflate() {
        mTitle = (GLTextView) findViewById(samsung.tw4.nextgen.R.id.scroll_menu_title);
        mGrid = (GLGridView) findViewById(samsung.tw4.nextgen.R.id.scroll_menu_grid);

        // Only the click listener is registered on the grid here.
        if (mGrid != null) {
            mGrid.setOnItemClickListener(this);
        }
    }
    
    public interface OnItemClickListener {
        void onItemClick(ScrollMenu scrollMenu, int position, long id);
    }
    
    public interface OnItemLongClickListener {
        boolean onItemLongClick(ScrollMenu scrollMenu, int position, long id);
    }
    
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mClickListener != null) {
            mClickListener.onItemClick(this, position, id);
        }
    }
    
    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        boolean rc = false;
        if (mLongClickListener != null) {
            rc = mLongClickListener.onItemLongClick(this, position, id);
        }
        return rc;
    }
    
    public void setItemOnClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }
    
    public void setLauncher(Launcher launcher) {
    	mLauncher = launcher;
        mLauncher.getAddToWorkspaceBackground().addHeightProvider(this);
    }
    
    /**
     * The shared background follows the slide, so a 400 px sheet at factor 0.5 reports a height of
     * 200.
     */
    @Override
    public float getBackgroundHeight() {
        return getHeight() * mFactor.get();
    }
    
    public float getFactor() {
    	return mFactor.get();
    }
}
