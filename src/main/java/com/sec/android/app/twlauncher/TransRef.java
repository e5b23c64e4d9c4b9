/*
 * Pairs two rectangles and an optional view, drawn from a static LIFO pool by requestTransRef and
 * returned by releaseTransRef. The trans rect is where content is drawn after scaling, and the abs
 * rect is the view's real position relative to the drag layer's parent. Hit tests use either rect,
 * and mapXToOriginal and mapYToOriginal scale a point from the trans rect into the abs rect.
 */
package com.sec.android.app.twlauncher;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to keep track of a rect and its view; including recalibrating touch
 * events so they fall in the correct areas of the view.
 */
public class TransRef {

    /**
     * Pool of released objects. Requests take from the end and releases append, and nothing shown
     * ever trims it.
     */
    private static final List<TransRef> mObjects = new ArrayList<TransRef>(50);
    /**
     * Scratch arrays shared by every requestTransRef call, holding screen positions of the view
     * and the drag layer's parent.
     */
    private static final int[] vloc = new int[2];
    private static final int[] ploc = new int[2];

    private Rect mTransRect = new Rect(); // the dimensions after app specified scaling is done ...
    private Rect mAbsRect = new Rect(); // the actual dimensions of the view in the parent surface
    private View mView;
	
    private TransRef() {
    	mView = null;
    }

    /**
     * This method checks to see if the event falls in the transRect; that is the bounds after apply
     * rendering instructions.
     * @param ev The MotionEvent, event coords.
     * @return true if we collided, else false.
     */
    public boolean detectTransCollision(MotionEvent ev) {
    	return mTransRect.contains((int)ev.getX(),(int)ev.getY());
    }

    public boolean detectTransCollision(Point p) {
    	return mTransRect.contains(p.x,p.y);
    }

    /**
     * This method checks to see if the event falls in the absRect; that is the actual dimensions of the
     * view in the parent surface.
     * @param ev The MotionEvent, event coords.
     * @return true if we collided, else false.
     */
    public boolean detectAbsCollision(MotionEvent ev) {
    	return mAbsRect.contains((int)ev.getX(),(int)ev.getY());
    }

    /**
     * Get the translated rect.
     * @return The 'trans' (translated) rect.
     */
    public Rect getTransRefRect() {
    	return mTransRect;
    }

    /**
     * Get the the rect representing the original view in the parent surface.
     * @return The abs rect.
     */
    public Rect getAbsRefRect() {
    	return mAbsRect;
    }

    /**
     * Alter the MotionEvent x,y such that it lies in the frame of the original view in the parent surface.
     * @param ev The event.
     */
    public void adjustEventToView(MotionEvent ev) {
    	int newX = mapXToOriginal((int)ev.getX());
    	int newY = mapYToOriginal((int)ev.getY());
    	ev.setLocation(newX, newY);
    }

    public View getView() {
    	return mView;
    }

    /**
     * X of abs view in non app specified scaling ...  
     */
    public int mapXToOriginal(int x) {
    	x -= mTransRect.left;
    	// Example: trans (100,100)-(300,300) and abs (0,0)-(100,100) map x=200 to 100, then
    	// 100*100/200 = 50, then 50+0 = 50. Integer division truncates, and the trans rect needs a
    	// nonzero width.
    	x = mAbsRect.width() * x / mTransRect.width();
    	x += mAbsRect.left;
    	return x;
    }

    /**
     * Y of abs view in non app specified scaling ...
     */
    public int mapYToOriginal(int y) {
    	y -= mTransRect.top;
    	y = mAbsRect.height() * y / mTransRect.height();
    	y += mAbsRect.top;
    	return y;
    }

    /**
     * Obtain a TransRef from the pool, or if none exist, create one.
     * @param v The view.
     * @param left 'translated' area left.
     * @param top 'translated' area top.
     * @param right 'translated' area right.
     * @param bottom 'translated' area bottom.
     * @return The pooled TransRef set up for the view.
     */
    public static TransRef requestTransRef(View v, int left, int top, int right, int bottom) {
    	TransRef object;
		int s = mObjects.size();
		if (s > 0) {
			object = mObjects.remove(s - 1);
		} else {
			object = new TransRef();
		}
		
		// Get screen position of the drag layer's parent ...
		View dl = (View)((Launcher)v.getContext()).getDragLayer().getParent();
		dl.getLocationOnScreen(ploc);
		v.getLocationOnScreen(vloc);

		// get the top left relative to the drag layer's parent ...
		int tx = vloc[0] - ploc[0];
		int ty = vloc[1] - ploc[1];
    	object.mTransRect.set(left, top, right, bottom);

    	object.mAbsRect.set(tx, ty, tx + v.getWidth(), ty + v.getHeight());
    	object.mView = v;
    	return object;
    }

    public static TransRef requestTransRef(int absLeft, int absTop, int absRight, int absBottom,
    		int transLeft, int transTop, int transRight, int transBottom) {
    	TransRef object;
		int s = mObjects.size();
		if (s > 0) {
			object = mObjects.remove(s - 1);
		} else {
			object = new TransRef();
		}
    	object.mTransRect.set(transLeft, transTop, transRight, transBottom);
    	object.mAbsRect.set(absLeft, absTop, absRight, absBottom);
        // Clears any view left from the object's previous use in the pool.
        object.mView = null;
    	return object;
    }

    /**
     * Return the instance back to the pool.
     * @param object
     */
    public static void releaseTransRef(TransRef object) {
    	// The caller must stop using the object afterwards and release it only once. A second
    	// release would put it in the pool twice, so two later requests would share it.
    	mObjects.add(object);
        object.mView = null;
    }
}
