/*
 * Builds a vertical item with an ImageView icon over a one-line, ellipsized TextView title, and
 * draws both through GL by wrapping each child in a GLChildSurface. When content or layout
 * changes, the surfaces are invalidated, and dispatchDrawGL uploads them again before drawing.
 * forceReload copies the icon, title and package tile from the tag ApplicationInfo, and the
 * setters request a new GL frame. Touch downs are recorded so isDeleteBadgeTouched can test them
 * against the delete badge square, which deleteBadgeLeft places the same way drawing does.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An item of the app menu and of the folder views: the icon of its tag ApplicationInfo over the
 * title, drawn through GL. A phantom (an item that edit mode has put into a panel icon) is drawn
 * faint. The tag's badge count is drawn on the icon's top-right corner, the delete badge on its
 * top-left corner.
 */
public class MenuItemView extends LinearLayout implements GLSurfaceViewGroup.DispatchDrawGL {
    /**
     * Alpha multiplied into the whole item while it is a phantom.
     */
    private static final float PHANTOM_ALPHA = 0.3f;
    /**
     * Per-channel color factor applied while the item is pressed, darkening it to 60%.
     */
    private static final float PRESSED_COLOR = 0.6f;

    protected GLChildSurface mIconSurface;
    private GLChildSurface mTitleSurface;
    private ImageView mIconView;
    private TextView mTitleView;
    private boolean mPhantom;
    private boolean mDrawBadgeCountOn = true;
    private boolean mDeleteBadgeOn;
    private boolean mIgnoreDrawableStateChanges;
    private GLCanvas.RetainedSurface mBadgeSurface;
    /**
     * The count mBadgeSurface was last uploaded with; it starts at 0, so the first positive count
     * always uploads.
     */
    private int mBadgeSurfaceCount;
    private String mBackdropPackage;
    private GLCanvas.RetainedSurface mDeleteBadgeSurface;
    private int mBadgeSize;
    /**
     * Position of the last ACTION_DOWN in this view's coordinates; -1 before any touch, which the
     * hit test always treats as outside the badge.
     */
    private float mDownX = -1;
    private float mDownY = -1;

    public MenuItemView(Context context) {
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Both badges are 20dp squares, for example 40 px at a density of 2.
        mBadgeSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());

        mIconView = new ImageView(context);
        addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setShadowLayer(2, 0, 1, Color.BLACK);
        mTitleView.setGravity(Gravity.CENTER_HORIZONTAL);
        mTitleView.setMaxLines(1);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mIconSurface = new GLChildSurface(mIconView);
        mTitleSurface = new GLChildSurface(mTitleView);
    }

    public ImageView getIconView() {
        return mIconView;
    }

    /** Re-reads icon and title from the tag ApplicationInfo and redraws them. */
    public void forceReload() {
        Object tag = getTag();
        if (!(tag instanceof ApplicationInfo)) {
            return;
        }
        ApplicationInfo info = (ApplicationInfo) tag;
        mIconView.setImageDrawable(info.icon);
        // An app's icon stands on a tile: the theme's tile for its package, else a bundled one.
        String pkg = info.getComponent() == null ? null : info.getComponent().getPackageName();
        // The tile is fetched again only when the package changes; an item without a component
        // keeps whatever tile it had.
        if (pkg != null && !pkg.equals(mBackdropPackage)) {
            mBackdropPackage = pkg;
            mIconView.setBackground(ThemeManager.getBackdrop(pkg));
        }
        // Invalidated after the drawable and background are set, so the next GL frame uploads the
        // new look.
        mIconSurface.invalidate();
        setText(info.getTitle());
    }

    public void setText(CharSequence text) {
        mTitleView.setText(text);
        mTitleSurface.invalidate();
        GLSurfaceViewGroup.requestFrame(this);
    }

    public boolean isPhantom() {
        return mPhantom;
    }

    public void setPhantom(boolean phantom) {
        mPhantom = phantom;
        GLSurfaceViewGroup.requestFrame(this);
    }

    public void setDrawBadgeCountOn(boolean on) {
        mDrawBadgeCountOn = on;
        GLSurfaceViewGroup.requestFrame(this);
    }

    public void setDeleteBadgeOn(boolean on) {
        mDeleteBadgeOn = on;
        GLSurfaceViewGroup.requestFrame(this);
    }

    /** When set, pressing does not change the drawing (no pressed tint). */
    public void setIgnoreDrawableStateChanges(boolean ignore) {
        mIgnoreDrawableStateChanges = ignore;
    }

    /** True when the delete badge is shown and the last touch went down on it. */
    boolean isDeleteBadgeTouched() {
        // Measured from the badge's top-left corner. For example, with the icon at left 30 and a
        // 40 px badge, the badge starts at 20, so a touch at x 25 gives 5, inside [0, 40).
        float x = mDownX - deleteBadgeLeft();
        float y = mDownY - mIconView.getTop();
        return mDeleteBadgeOn && x >= 0 && x < mBadgeSize && y >= 0 && y < mBadgeSize;
    }

    /** The delete badge sits on the icon's top-left corner. */
    private int deleteBadgeLeft() {
        // The badge overhangs the icon's left edge by a quarter of its size and is clamped at 0,
        // so it never starts left of this view.
        return Math.max(0, mIconView.getLeft() - mBadgeSize / 4);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the down point is kept, so the hit test uses where the finger first landed, not
            // where it lifted.
            mDownX = ev.getX();
            mDownY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void drawableStateChanged() {
        // Returning early skips the pressed-state refresh, matching the check that suppresses the
        // pressed tint in dispatchDrawGL.
        if (mIgnoreDrawableStateChanges) {
            return;
        }
        super.drawableStateChanged();
        GLSurfaceViewGroup.requestFrame(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // After a size or position change, both surfaces re-render, because the children may have
        // new bounds.
        if (changed) {
            mIconSurface.invalidate();
            mTitleSurface.invalidate();
        }
    }

    @Override
    public boolean dispatchDrawGL(GLCanvas canvas) {
        // save and restore confine the phantom alpha and the pressed tint to this item's drawing.
        canvas.save();
        if (mPhantom) {
            canvas.accumulateAlpha(PHANTOM_ALPHA);
        }
        if (isPressed() && !mIgnoreDrawableStateChanges) {
            canvas.accumulateColor(PRESSED_COLOR, PRESSED_COLOR, PRESSED_COLOR);
        }
        mIconSurface.postUploadIfNeeded();
        canvas.drawSurface(mIconSurface, mIconView.getLeft(), mIconView.getTop());
        mTitleSurface.postUploadIfNeeded();
        canvas.drawSurface(mTitleSurface, mTitleView.getLeft(), mTitleView.getTop());

        Object tag = getTag();
        // A hidden count or a tag that is not an app gives 0, so no count badge is drawn, and the
        // surface keeps its last upload.
        int count = mDrawBadgeCountOn && tag instanceof ApplicationInfo ? ((ApplicationInfo) tag).getBadgeCount() : 0;
        if (count > 0) {
            if (mBadgeSurface == null) {
                mBadgeSurface = new GLCanvas.RetainedSurface(GLCanvas.RetainedSurface.BitmapPolicy.RECYCLE);
            }
            // The badge bitmap is rebuilt and uploaded only when the count differs from the last
            // one uploaded.
            if (mBadgeSurfaceCount != count) {
                mBadgeSurface.postUpload(makeBadge(count));
            }
            mBadgeSurfaceCount = count;
            // The count badge overhangs the icon's right edge by a quarter of its size; with a 40
            // px badge and the icon's right edge at 110, it starts at 80.
            canvas.drawSurface(mBadgeSurface, mIconView.getRight() - mBadgeSize * 3 / 4, mIconView.getTop());
        }
        if (mDeleteBadgeOn) {
            if (mDeleteBadgeSurface == null) {
                // The delete badge never changes, so its bitmap is made once and kept.
                mDeleteBadgeSurface = new GLCanvas.RetainedSurface(makeBadge(-1));
            }
            canvas.drawSurface(mDeleteBadgeSurface, deleteBadgeLeft(), mIconView.getTop());
        }
        canvas.restore();
        return false;
    }

    /** The count badge of the home icons, or for a negative count a red disc with a minus sign. */
    private Bitmap makeBadge(int count) {
        Bitmap b = Bitmap.createBitmap(mBadgeSize, mBadgeSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        float r = mBadgeSize / 2f;
        if (count >= 0) {
            BubbleTextView.drawBadge(c, count, r, r, r);
        } else {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(Color.RED);
            c.drawCircle(r, r, r, p);
            p.setColor(Color.WHITE);
            // The minus bar runs across the middle from r/2 to 1.5r with a stroke of r/3; a 40 px
            // badge gives a bar from 10 to 30 at y 20, about 6.7 px thick.
            p.setStrokeWidth(r / 3);
            c.drawLine(r / 2, r, r * 1.5f, r, p);
        }
        return b;
    }
}
