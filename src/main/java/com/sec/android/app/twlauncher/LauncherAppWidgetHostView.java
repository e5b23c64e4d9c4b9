/*
 * Hosts an app widget, adds its own long-press detection by watching touches it intercepts, and
 * supports a custom flip animation. Between onCustomFlipStart and onCustomFlipEnd, normal drawing
 * and the drawing cache are suppressed, getDrawingCache returns a copy of a tiny transparent
 * bitmap, and getCustomCache renders the widget into its own full-size bitmap. A widget update
 * drops that bitmap and sets a flag, and the next draw reports the update to the OnUpdateListener.
 * customDrawLock is shared by draw, buildDrawingCache, getDrawingCache and buildCustomCache.
 */
package com.sec.android.app.twlauncher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RemoteViews;

import samsung.tw4.nextgen.R;

public class LauncherAppWidgetHostView extends AppWidgetHostView implements CustomViewFlipper.CustomFlipView{
    private LayoutInflater mInflater;
    private final static String TAG = "LauncherAppWidgetHostView";

    public LauncherAppWidgetHostView(Context context) {
        super(context);
                
        // Cache the LayoutInflater to avoid asking for a new one each time.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        setDrawingCacheEnabled(true);
        // mTransparent is static, so a single 2x2 fully transparent ARGB bitmap serves all
        // instances.
        if(mTransparent == null) {
            mTransparent = Bitmap.createBitmap(new int[] {0, 0, 0, 0}, 2, 2, Bitmap.Config.ARGB_8888);
        }
        
        setDrawingCacheEnabled(true);
        setChildrenDrawingCacheEnabled(true);
        setPersistentDrawingCache(PERSISTENT_ANIMATION_CACHE | PERSISTENT_SCROLLING_CACHE);
    }
    
    @Override
    protected View getErrorView() {
        // Passing this with false gives the error view this view's layout params without attaching
        // it here.
        return mInflater.inflate(R.layout.appwidget_error, this, false);
    }
    
    private boolean mHasPerformedLongPress;
    private CheckForLongPress mPendingCheckForLongPress;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        if (mHasPerformedLongPress) {
            // Consume the next touch event after a long press.
            mHasPerformedLongPress = false;
            // Returning true takes the gesture away from the child views, so the event after a
            // long press does not also reach them.
            return true;
        }

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Each DOWN posts a new delayed check; UP or CANCEL before the timeout removes it.
            postCheckForLongClick();
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // The touch ended before the long press fired, so cancel it.
            mHasPerformedLongPress = false;
            if (mPendingCheckForLongPress != null) {
                removeCallbacks(mPendingCheckForLongPress);
            }
            break;
        }
        // Events are only watched, except the one after a long press, which is taken above.
        return false;
    }

    /**
     * Posts a {@link CheckForLongPress} {@link Runnable} to our view's
     * message queue, delayed by the long press timeout.
     */
    private void postCheckForLongClick() {
        mHasPerformedLongPress = false;
        if (mPendingCheckForLongPress == null) {
            // A single runnable is reused; recording the attach count lets a detach and reattach
            // in between stop the long click.
            mPendingCheckForLongPress = new CheckForLongPress();
        }
        mPendingCheckForLongPress.rememberWindowAttachCount();
        postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout());
    }

    /**
     * A {@link Runnable} that will be posted to a
     * {@link LauncherAppWidgetHostView} and performs a long click on it
     * if the view is still attached to the same window and focused.
     */
    class CheckForLongPress implements Runnable {
        /**
         * Window attach count at the time the check was posted.
         */
        private int mOriginalWindowAttachCount;

        public void run() {
            // Fires only while the view still has a parent, has window focus, sits in the same
            // window attachment, and has not long-pressed already; the flag is set only if
            // performLongClick reports it was handled.
            if ((mParent != null) && hasWindowFocus()
                    && mOriginalWindowAttachCount == getWindowAttachCount() && !mHasPerformedLongPress) {
                if (performLongClick()) {
                    mHasPerformedLongPress = true;
                }
            }
        }

        public void rememberWindowAttachCount() {
            mOriginalWindowAttachCount = getWindowAttachCount();
        }
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();

        mHasPerformedLongPress = false;
        if (mPendingCheckForLongPress != null) {
            removeCallbacks(mPendingCheckForLongPress);
        }
    }
    
    /**
     * Called from draw on the first draw after an updateAppWidget.
     */
    private OnUpdateListener mOnUpdateListener;
    
    public static interface OnUpdateListener {
    	void onWidgetUpdated(CustomViewFlipper.CustomFlipView widget);
    }
    
    public void setOnUpdateListener(OnUpdateListener l) {
    	mOnUpdateListener = l;
    }
    
    @Override
    public synchronized void updateAppWidget(RemoteViews remoteViews) {	
        // Applying the RemoteViews is serialised with any other code holding
        // GLSurfaceViewGroup.sTextureUploadLock.
        synchronized(GLSurfaceViewGroup.sTextureUploadLock) {
            super.updateAppWidget(remoteViews);
        }
        
        // The flip image now shows stale content; nulling it makes the next getCustomCache rebuild
        // it.
        if(mCustomCache != null) {
            mCustomCache.recycle();
            mCustomCache = null;
        }
        
        mUpdated = true;
    }
    
    private boolean mUpdated = false;
    
    @Override
    public void draw(Canvas canvas) {     	
    	synchronized(customDrawLock) {
    		// During a custom flip the widget is not painted, but the update notification below
    		// still fires.
    		if(!mIsCustomDrawing) {
    			super.draw(canvas);
    		}
    		
    		// Several updates before one draw produce a single listener call.
    		if(mUpdated) {
        		mUpdated = false;
        		
        		if(mOnUpdateListener != null) {
        			mOnUpdateListener.onWidgetUpdated(this);
        		}
        	}
    	}
    }
    
    @Override
    public void buildDrawingCache(boolean autoScale) {

    	synchronized(customDrawLock) {
    		if(!mIsCustomDrawing) {
    			super.buildDrawingCache(autoScale);
    		}
    	}
    }

    private static Bitmap mTransparent = null;
    
    @Override
    public Bitmap getDrawingCache(boolean autoScale) {
    	synchronized(customDrawLock) {
    		Bitmap result = super.getDrawingCache(autoScale);
    		// Each call returns its own copy, so a caller recycling the result leaves the shared
    		// transparent bitmap intact.
    		if(mIsCustomDrawing) {
    			// do not return main cache
    			result = mTransparent.copy(mTransparent.getConfig(), mTransparent.isMutable());
    		}
    		
    		return result;
    	}
    }
    
    private Object customDrawLock = new Object();
    
    private void buildCustomCache() {
    	if(mCustomCache != null) {
    		mCustomCache.recycle();
    	}
    	
    	mCustomCache = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    	if(mCustomCache != null) {
    		Canvas c = new Canvas(mCustomCache);
        	// Offsets by the scroll position so content appears in the bitmap as it does on
        	// screen.
        	c.translate(-getScrollX(), -getScrollY());
        	
        	synchronized(customDrawLock) {
        		// The flag is cleared for the nested draw so it actually paints, then restored;
        		// draw takes the same lock again, which Java's reentrant monitors allow.
        		boolean customDrawing = mIsCustomDrawing;
        		mIsCustomDrawing = false;
        		draw(c);
        		mIsCustomDrawing = customDrawing;        		
        	}
    	}
    	else {
    		Log.e(TAG, "Fail to create custom cache bitmap!");
    	}
    }
    
    private Bitmap mCustomCache;
    
    public synchronized Bitmap getCustomCache() {
    	// Rebuilt when missing or when the view's size has changed, for example a 200x100 cache
    	// after the view grows to 200x120.
    	if(mCustomCache == null 
    		|| mCustomCache.getWidth()!= getWidth()
    		|| mCustomCache.getHeight()!=getHeight()) {
    		buildCustomCache();
    	}
    	
    	return mCustomCache;
    }
    
    private boolean mIsCustomDrawing = false;
    
    public void onCustomFlipStart() {
    	// From here on draw and buildDrawingCache paint nothing until onCustomFlipEnd.
    	mIsCustomDrawing = true;
    }
    
    public void onCustomFlipEnd() {
    	// Frees the flip image and resumes normal drawing.
    	if(mCustomCache != null) {
    		mCustomCache.recycle();
    		mCustomCache = null;
    	}
    	mIsCustomDrawing = false;
    }
    
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Logs the widget id and view id around state restore and save.
        Log.v("LauncherAppWidgetHostView", "dispatchRestoreInstanceState: widgetid=" + getAppWidgetId() + " vid=" + getId());
        super.dispatchRestoreInstanceState(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        Log.v("LauncherAppWidgetHostView", "dispatchSaveInstanceState: widgetid=" + getAppWidgetId() + " vid=" + getId());
        super.dispatchSaveInstanceState(container);
    }
}
