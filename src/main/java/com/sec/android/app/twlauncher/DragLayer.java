/*
 * Runs one drag at a time over the launcher's views. Every touch first updates mLastTouch.
 * startDragFromView or startDragFromPosition then stores the source, the payload and the touch's
 * offset inside the view, and snapshots the view into a GL surface. While mDragging is set,
 * touches skip the children and go to onTouchEvent, which tracks the drop target under the finger
 * through enter, over and exit calls. drop then reports the outcome to the source and clears every
 * drag field. dispatchDrawGL draws the children, registers open folders for touch mapping and
 * draws the snapshot at the touch minus the offset.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the launcher's views and runs drag and drop among them. The dragged view is drawn as a
 * snapshot that follows the touch; the drop target under the touch is found through each visible
 * DropTarget's getDropHitRect.
 */
public class DragLayer extends FrameLayout implements DragController, GLSurfaceViewGroup.DispatchDrawGL {
    /**
     * Set at the start of every dispatchTouchEvent, so the drag start methods read the position of
     * the touch that led to them, such as the long press in Folder.
     */
    private final PointF mLastTouch = new PointF();
    private boolean mDragging;
    private View mDragView;
    private GLChildSurface mDragSurface;
    private DragSource mDragSource;
    private Object mDragInfo;
    /**
     * Touch position inside the dragged view, fixed for the whole drag so the snapshot keeps the
     * same spot under the finger.
     */
    private float mOffsetX;
    private float mOffsetY;
    /**
     * Target the finger was over on the previous move; each move compares against it to decide
     * which enter and exit calls are due.
     */
    private DropTarget mLastTarget;
    /**
     * Scratch rect reused for every hit test, so no rect is allocated per child on each move.
     */
    private final Rect mTmpRect = new Rect();

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts a drag of v from where it is laid out. For a view drawn elsewhere (the shrunk menu)
     * the touch is mapped to the layout first, so that the finger keeps the spot it touched.
     */
    public void startDragFromView(View v, DragSource source, Object dragInfo, int dragAction) {
        int[] loc = new int[2];
        int[] myLoc = new int[2];
        v.getLocationOnScreen(loc);
        getLocationOnScreen(myLoc);
        // Copied into a Point because detectTransRefCollision may rewrite it to layout
        // coordinates; if nothing maps it, it stays equal to the touch and adds nothing below.
        Point touch = new Point((int) mLastTouch.x, (int) mLastTouch.y);
        GLSurfaceViewGroup root = GLSurfaceViewGroup.findGLSurfaceViewGroup(this);
        if (root != null && root.getTransRefList() != null) {
            root.detectTransRefCollision(touch);
        }
        // topLeft is the view's layout position shifted by (touch - mapped), so the stored offset
        // becomes mapped - layout position. Example: view laid out at 100,200, real touch 60,120
        // mapped to 130,260: topLeft = 30,60 and offset = 30,60.
        startDragFromPosition(v, source, dragInfo, dragAction,
                new PointF(mLastTouch.x - touch.x + loc[0] - myLoc[0], mLastTouch.y - touch.y + loc[1] - myLoc[1]));
    }

    /**
     * Starts a drag of v whose top-left corner is at topLeft; the touch keeps its offset inside
     * the view for the whole drag.
     */
    public void startDragFromPosition(View v, DragSource source, Object dragInfo, int dragAction, PointF topLeft) {
        mDragView = v;
        mDragSource = source;
        mDragInfo = dragInfo;
        mOffsetX = mLastTouch.x - topLeft.x;
        mOffsetY = mLastTouch.y - topLeft.y;
        // The snapshot is taken before the source may hide the view.
        mDragSurface = new GLChildSurface(v);
        mDragSurface.invalidate();
        mDragSurface.postUploadIfNeeded();
        // mDragging is set before onPreDragStart, so a source that closes its view there (Folder
        // does) finds the drag already running; clearing mLastTarget makes the first move call
        // onDragEnter.
        mDragging = true;
        mLastTarget = null;
        source.onPreDragStart(v, dragAction);
        GLSurfaceViewGroup.requestFrame(this);
    }

    /**
     * Returns a new PointF, so callers cannot change the stored touch.
     */
    public PointF getLastTouchPoint() {
        return new PointF(mLastTouch.x, mLastTouch.y);
    }

    public boolean isDragging() {
        return mDragging;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded before anything else, including the event that ends a drag, so onTouchEvent and
        // the drag start methods all see this event's position.
        mLastTouch.set(ev.getX(), ev.getY());
        // During a drag the children never see the touch; the whole stream goes to the drag
        // handling.
        if (mDragging) {
            return onTouchEvent(ev);
        }
        // Views drawn away from their layout position get the touch at their layout position.
        GLSurfaceViewGroup root = GLSurfaceViewGroup.findGLSurfaceViewGroup(this);
        if (root != null && root.getTransRefList() != null) {
            root.processTransformRefEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Outside a drag this is FrameLayout's own handling.
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // ACTION_DOWN and any other action do nothing here but are still consumed by the return
        // below.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                DropTarget target = findDropTarget(x, y);
                // Order on each move: exit the old target, enter the new one, then onDragOver on
                // whatever is under the finger. Moving from A to B gives A.onDragExit,
                // B.onDragEnter, B.onDragOver; moving within B gives only B.onDragOver; moving off
                // everything gives only A's exit.
                if (target != mLastTarget && mLastTarget != null) {
                    mLastTarget.onDragExit(mDragSource, x, y, (int) mOffsetX, (int) mOffsetY, mDragInfo);
                }
                if (target != null) {
                    if (target != mLastTarget) {
                        target.onDragEnter(mDragSource, x, y, (int) mOffsetX, (int) mOffsetY, mDragInfo);
                    }
                    target.onDragOver(mDragSource, x, y, (int) mOffsetX, (int) mOffsetY, mDragInfo);
                }
                // Stored even when null, so coming back to the same target later calls onDragEnter
                // again.
                mLastTarget = target;
                GLSurfaceViewGroup.requestFrame(this);
                break;
            case MotionEvent.ACTION_UP:
                // The target is looked up again at the up position instead of reusing mLastTarget,
                // so the drop lands on whatever is under the finger when it lifts.
                drop(x, y, findDropTarget(x, y));
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel is a drop on nothing: the source hears success false and a null target.
                drop(x, y, null);
                break;
        }
        return true;
    }

    private void drop(int x, int y, DropTarget target) {
        // Cleared first, so anything the callbacks below do already sees the drag as over:
        // isDragging is false and the snapshot is not drawn.
        mDragging = false;
        // The last target gets its exit unless it is the target being dropped on; that target gets
        // acceptDrop and onDrop instead.
        if (mLastTarget != null && mLastTarget != target) {
            mLastTarget.onDragExit(mDragSource, x, y, (int) mOffsetX, (int) mOffsetY, mDragInfo);
        }
        // Short-circuits: onDrop runs only after acceptDrop returns true, and success needs both
        // to return true.
        boolean success = target != null
                && target.acceptDrop(mDragSource, x, y, (int) mOffsetX, (int) mOffsetY, mDragInfo)
                && target.onDrop(mDragSource, x, y, (int) mOffsetX, (int) mOffsetY, mDragInfo);
        // Held in locals because the fields are cleared before the source is called back, so a new
        // drag started from onDropCompleted is not wiped out.
        DragSource source = mDragSource;
        Object info = mDragInfo;
        mDragSource = null;
        mDragInfo = null;
        mDragView = null;
        mDragSurface = null;
        mLastTarget = null;
        // A target that takes a drop must be a View, or this cast throws ClassCastException.
        source.onDropCompleted(success ? (View) target : null, x, y, mOffsetX, mOffsetY, success, info);
        GLSurfaceViewGroup.requestFrame(this);
    }

    /**
     * The topmost visible drop target whose hit rect holds the point, or the point mapped from
     * where a view is drawn to where it is laid out.
     */
    DropTarget findDropTarget(int x, int y) {
        Point mapped = new Point(x, y);
        GLSurfaceViewGroup root = GLSurfaceViewGroup.findGLSurfaceViewGroup(this);
        // mapped is kept only when a root exists, has references and detectTransRefCollision
        // returns true; otherwise it is null and only the raw point is tested.
        if (root == null || root.getTransRefList() == null || !root.detectTransRefCollision(mapped)) {
            mapped = null;
        }
        // The search starts at this layer with offset 0,0.
        return findDropTarget(this, 0, 0, x, y, mapped);
    }

    private DropTarget findDropTarget(ViewGroup group, int groupX, int groupY, int x, int y, Point mapped) {
        // Children are visited last to first, so the one drawn on top wins. A group is searched
        // before it is tested as a target itself, so a target nested inside a target group wins
        // over the group.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            // Hidden views and the dragged view are skipped, so an item cannot be dropped onto
            // itself.
            if (child.getVisibility() != VISIBLE || child == mDragView) {
                continue;
            }
            if (child instanceof ViewGroup) {
                // The offset adds each child's position minus its scroll, turning a hit rect in a
                // child's parent coordinates into layer coordinates. Example: a group at left 100
                // scrolled by 480 adds -380 to the x of its children's rects.
                DropTarget inner = findDropTarget((ViewGroup) child,
                        groupX + child.getLeft() - child.getScrollX(),
                        groupY + child.getTop() - child.getScrollY(), x, y, mapped);
                if (inner != null) {
                    return inner;
                }
            }
            if (child instanceof DropTarget) {
                ((DropTarget) child).getDropHitRect(mTmpRect);
                // Items of a menu page report their rect where they are drawn already.
                boolean drawnRect = group instanceof AppMenu;
                if (!drawnRect) {
                    mTmpRect.offset(groupX, groupY);
                }
                // The mapped point is tried only for rects that were offset; items of a menu page
                // are matched against the raw touch alone.
                if (mTmpRect.contains(x, y) || (!drawnRect && mapped != null && mTmpRect.contains(mapped.x, mapped.y))) {
                    return (DropTarget) child;
                }
            }
        }
        return null;
    }

    public boolean dispatchDrawGL(GLCanvas canvas) {
        GLSurfaceViewGroup root = GLSurfaceViewGroup.findGLSurfaceViewGroup(this);
        // false when no root group is found; folders' references and the snapshot are still
        // handled below.
        boolean more = root != null && root.drawChildrenDeep(canvas, this, 0, 0);
        // An open folder is drawn where it is laid out, over any shrunk view: touches on it are
        // not mapped to the views below.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Folder && child.getVisibility() == VISIBLE) {
                canvas.addTransRef(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(),
                        child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            }
        }
        // Read once into a local, since drop sets the field to null.
        GLChildSurface surface = mDragSurface;
        if (mDragging && surface != null) {
            canvas.save();
            // Puts the snapshot's corner at the touch minus the offset. Example: touch 300,500
            // with offset 30,60 draws it from 270,440.
            canvas.translate(mLastTouch.x - mOffsetX, mLastTouch.y - mOffsetY);
            canvas.drawSurface(surface, 0, 0);
            canvas.restore();
        }
        return more;
    }
}
