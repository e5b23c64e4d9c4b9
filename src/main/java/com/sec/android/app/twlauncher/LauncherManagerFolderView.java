/*
 * A frame that shows a folder's applications in a GridView and passes item clicks, item long
 * clicks and a tap on a close area to an ActionListener. The close area is a 100x100 box at the
 * top right, recomputed on each layout as region 0. The frame paints nothing through the regular
 * canvas, and its invalidate only requests a GL frame.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import samsung.tw4.nextgen.R;

public class LauncherManagerFolderView extends FrameLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	public interface ActionListener {
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id, LauncherManagerFolderView folderView);
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id, LauncherManagerFolderView folderView);
		public void onDismiss(LauncherManagerFolderView folderView);
	}
	
	/**
	 * Region 0 is the close box; getF returns -1 for a point outside every region.
	 */
	private RegionInfo mRegions = new RegionInfo();
	private ActionListener mListener;
	protected GridView mContent;
	
	public LauncherManagerFolderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onLayout(boolean aChanged, int aLeft, int aTop, int aRight, int aBottom) {
		super.onLayout(aChanged, aLeft, aTop, aRight, aBottom);
		// Cleared on every layout so a box from an earlier width is not kept.
		mRegions.clear();
		
		PointF closeBtnSize = new PointF(100, 100);
		// For a width of 480 the box is (380, 0, 480, 100).
		RectF closeBtn = new RectF(getWidth() - closeBtnSize.x, 
									0,
									getWidth(),
									closeBtnSize.y);
		mRegions.addF(0, closeBtn);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The layout must contain a GridView with id lm_folder_content.
		mContent = (GridView) findViewById(R.id.lm_folder_content);
		mContent.setAdapter(new LauncherManagerFolderViewAdapter(mContext));
		
		mContent.setOnItemClickListener(this);
		mContent.setOnItemLongClickListener(this);
	}
	
	class LauncherManagerFolderViewAdapter extends ApplicationsAdapter {

		public LauncherManagerFolderViewAdapter(Context context) {
			super(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			
			// Items do not take plain clicks themselves but accept long clicks; their delete badge
			// is off and drawable state changes are ignored.
			v.setClickable(false);
			v.setLongClickable(true);
			if(v instanceof MenuItemView){
				((MenuItemView)v).setDeleteBadgeOn(false);
			    ((MenuItemView)v).setIgnoreDrawableStateChanges(true);
			}
			
			return v;
		}
	}
	
	public void setActionListener(ActionListener aListener) {
		mListener = aListener;
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		// Intentionally empty: this view is not drawn through the regular canvas.
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent aEv) {
		// The same handler runs for interception and touch: a DOWN inside the close box returns
		// true from interception, so the grid loses the gesture and the UP reaches onTouchEvent.
		return touchEventHandler(aEv);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent aEv) {
	    return touchEventHandler(aEv);
	}
	
	private boolean touchEventHandler(MotionEvent aEv) {
		// With no listener, every touch passes through unhandled.
		if(mListener == null) return false;
		
		PointF pt = new PointF(aEv.getX(), aEv.getY());
		int index = mRegions.getF(pt);
		if(index == -1) return false;
		
		int action = aEv.getAction();
		
		if(MotionEvent.ACTION_DOWN == action) {
			return true; // Prevent touch event to parent views
		}
		else if(MotionEvent.ACTION_UP == action) {
			// Only region 0 acts, and only on UP; any other index falls through to false.
			switch(index) {
				case 0:
					mListener.onDismiss(this); return true;
			}
		}
		
		return false;
	}
	
	public ApplicationsAdapter getAppAdapter() {
		ListAdapter adapter = mContent.getAdapter();
		// Null when the grid's adapter is not an ApplicationsAdapter.
		return adapter instanceof ApplicationsAdapter ? (ApplicationsAdapter) adapter : null;
	}

	@Override
	public void onItemClick(AdapterView<?> aAdapter, View aView, int aPosition,
			long aId) {
		if(mListener != null) mListener.onItemClick(aAdapter, aView, aPosition, aId, this);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> aAdapter, View aView,
			int aPosition, long aId) {
		// Long clicks are refused when there is no listener or the view is not in touch mode.
		if(mListener == null) return false;
		else {
			// Refuse long click event from keypad
			if(!aView.isInTouchMode()) return false;
			else return mListener.onItemLongClick(aAdapter, aView, aPosition, aId, this);
		}
	}
	
	public View getViewForAppInfo(ApplicationInfo aInfo) {
		// Matches by tag identity among the grid's current child views only, so an item without a
		// child view gives null.
		for(int i = mContent.getChildCount() - 1; i >= 0; --i) {
			View v = mContent.getChildAt(i);
			Object tag = v.getTag();
			if(tag == aInfo) return v;
		}
		
		return null;
	}
	
	@Override
	public void invalidate() {
		// Does not call the base invalidate; it only asks GLSurfaceViewGroup for a frame.
		GLSurfaceViewGroup.requestFrame(this);
	}

	public void setChildState(int aVisibility) {
		// Affects only the child views the grid currently holds.
		for(int i = mContent.getChildCount() - 1; i >= 0; --i) {
			View v = mContent.getChildAt(i);
			v.setVisibility(aVisibility);
		}
	}
}
