package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import samsung.tw4.nextgen.R;

/**
 * Home-screen icon of an app or a folder (its tag, an ApplicationInfo or a UserFolderInfo): the
 * icon above the title, and the unread count in a badge when there is one.
 */
public class BubbleTextView extends TextView {
    private static final Paint sBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint sBadgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        sBadgePaint.setColor(Color.RED);
        sBadgeTextPaint.setColor(Color.WHITE);
        sBadgeTextPaint.setTextAlign(Paint.Align.CENTER);
        sBadgeTextPaint.setFakeBoldText(true);
    }

    public BubbleTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setTextColor(Color.WHITE);
        setShadowLayer(2f, 0f, 1f, Color.BLACK);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Takes the icon and the title from the tag again. A folder shows the open-folder icon while
     * it is open.
     */
    public void resetPressedDrawable() {
        ApplicationInfo info = (ApplicationInfo) getTag();
        Drawable icon = info.icon;
        if (info instanceof UserFolderInfo) {
            icon = ThemeManager.get(((UserFolderInfo) info).isOpened()
                    ? R.drawable.ic_launcher_folder_open : R.drawable.ic_launcher_folder);
        }
        setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        setText(info.getTitle());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = ((ApplicationInfo) getTag()).getBadgeCount();
        if (count > 0) {
            Drawable icon = getCompoundDrawables()[1];
            float radius = getResources().getDisplayMetrics().density * 9f;
            int iconWidth = icon == null ? 0 : icon.getIntrinsicWidth();
            // At the icon's top-right corner.
            drawBadge(canvas, count, getScrollX() + (getWidth() + iconWidth) / 2f - radius,
                    getScrollY() + getPaddingTop() + radius, radius);
        }
    }

    /** A red disc of the given radius centred at (cx, cy) with the count in white. */
    static void drawBadge(Canvas canvas, int count, float cx, float cy, float radius) {
        canvas.drawCircle(cx, cy, radius, sBadgePaint);
        sBadgeTextPaint.setTextSize(radius * 1.2f);
        float baseline = cy - (sBadgeTextPaint.ascent() + sBadgeTextPaint.descent()) / 2f;
        canvas.drawText(Integer.toString(count), cx, baseline, sBadgeTextPaint);
    }
}
