/*
 * Shows one folder's apps in an AbsListView and acts on them. onFinishInflate wires the grid's
 * click and long click to this view, so setLauncher must run before the first touch. bind sets the
 * title from a FolderInfo, and onOpen and close keep that info's opened flag in step with whether
 * the folder is shown. A long press starts a drag through the launcher's drag layer with this
 * folder as source, and the folder closes as that drag starts.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import samsung.tw4.nextgen.R;

/**
 * An open folder over the launcher: its title and a grid of its apps (the layout also holds a text
 * view for the subclass). A tap on an app starts it, a long press drags it out, a tap outside the
 * grid closes it.
 */
public class Folder extends FrameLayout implements DragSource, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    protected AbsListView mContent;
    protected TextView mFolderText;
    protected TextView mTitle;
    protected Launcher mLauncher;
    protected FolderInfo mInfo;
    /**
     * App of the last long press; set before the drag starts and not cleared after the drop.
     */
    protected ApplicationInfo mDragItem;

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById returns null for an id missing from the layout, and the listener calls
        // below would then throw.
        mContent = (AbsListView) findViewById(R.id.folder_content);
        mContent.setOnItemClickListener(this);
        mContent.setOnItemLongClickListener(this);
        mFolderText = (TextView) findViewById(R.id.folder_text);
        mTitle = (TextView) findViewById(R.id.folder_title);
    }

    void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items must be ApplicationInfo, or this cast throws.
        ApplicationInfo app = (ApplicationInfo) parent.getItemAtPosition(position);
        mLauncher.startActivitySafely(app.intent);
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside touch mode a long press starts no drag and returns false, leaving the event
        // unconsumed.
        if (!view.isInTouchMode()) {
            return false;
        }
        mDragItem = (ApplicationInfo) parent.getItemAtPosition(position);
        // Action 0 is passed on; the drag layer hands it back to onPreDragStart, which ignores it.
        mLauncher.getDragLayer().startDragFromView(view, this, new LauncherDragInfo(mDragItem), 0);
        return true;
    }

    /** The folder closes as its item is dragged out. */
    public void onPreDragStart(View view, int dragAction) {
        mLauncher.closeFolder();
    }

    public void onDropCompleted(View target, float x, float y, float xOffset, float yOffset,
            boolean success, Object dragInfo) {
        // The subclass takes the item out of its info once the drop is known.
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches outside the grid never reach the views below; a tap there closes the folder.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Only the up event is tested, so a press that starts in the grid and lifts outside it
            // also closes the folder.
            Rect r = new Rect();
            mContent.getHitRect(r);
            if (!r.contains((int) ev.getX(), (int) ev.getY())) {
                mLauncher.closeFolder();
            }
        }
        return true;
    }

    public void bind(FolderInfo info) {
        mInfo = info;
        mTitle.setText(info.getTitle());
    }

    void onOpen() {
        // bind must have run first; mInfo is null before that.
        mInfo.setOpened(true);
    }

    void close() {
        // Removal is skipped when already detached, but the opened flag is cleared either way, so
        // a second close only clears it again.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        mInfo.setOpened(false);
    }

    public ListAdapter getContentAdapter() {
        return mContent.getAdapter();
    }

    public void setContentAdapter(ApplicationsAdapter adapter) {
        mContent.setAdapter(adapter);
    }
}
