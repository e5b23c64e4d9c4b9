/*
 * Draws a row of page icons, or a seek bar with a draggable thumb and a page-number panel, and
 * maps touches between bar positions and scroll offsets. setLayout supplies the page count and
 * page width, and centerCurrentPage then derives the visible window (mLeftPage), row width and
 * left edge that draw, the hit tests and the offset mappings all read. A touch on the row through
 * enterSeekBarMode(x, y, ...) posts FastScrollConverter, which switches to seek-bar mode after 250
 * ms unless resetFastScrollTimer cancels it. In seek-bar mode, getTouchScrollOffset turns thumb x
 * into a scroll offset and setPageScrollOffset turns an offset back into thumb x, both updating
 * mCurrentPage.
 */
package com.sec.android.app.twlauncher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;

import java.util.HashMap;

public class PageIndicator {
    /**
     * Static, so enableShowHide changes it for every instance at once.
     */
    private static boolean mEnableShowHide = LauncherConfig.getBoolean("pageIndicatorShowHide", false);
    /**
     * Icon scale for each draw state 0 to 3: state 0 shrinks the icon to nothing, state 3 draws it
     * at full size.
     */
    private static final float[] mRate = {0.0f, 0.38f, 0.82f, 1.0f};
    /**
     * When true, page numbers are drawn on icons whose scale reaches mRate[2] or that are
     * animating.
     */
    public static final boolean text = LauncherConfig.getBoolean("pageIndicatorText", false);
    /**
     * Scroll pixels per thumb pixel, left and right of the thumb's start position, set when
     * seek-bar mode is entered.
     */
    private float mBarRatioLeft;
    private float mBarRatioRight;
    private int mCurrentPage;
    private GLCanvas.Surface mFastScrollBarSurface;
    private Drawable mFastScrollBarDrawable;
    private GLCanvas.Surface mFastScrollThumbSurface;
    private Handler mHandler;
    private GLCanvas.Surface mIconSurface;
    private int mLeft;
    private Scene mParent;
    private PageIcon[] mPageIcons;
    private GLCanvas.Surface mPanelSurface;
    private int mPageWidth;
    private int mTop;
    private int mWidth;
    private int mThumbWidth;
    /**
     * Rendered number surfaces keyed by page number, so each number is rasterized once per cache.
     */
    private HashMap<Integer, GLCanvas.RetainedSurface> mIconNumberCache = new HashMap<>();
    private HashMap<Integer, GLCanvas.RetainedSurface> mPanelNumberCache = new HashMap<>();
    private Paint mIconTextPaint = new Paint();
    private Paint mPanelTextPaint = new Paint();
    private FastScrollConverter mConverter = null;
    /**
     * True while FastScrollConverter is posted; it prevents a second post and lets a late run be
     * ignored.
     */
    private boolean mIsLongPressPending = false;
    /**
     * Page index shown by the first icon in the row.
     */
    private int mLeftPage = 0;
    private int mMaxIcons;
    private int mPaddingH;
    private int mPaddingV;
    private boolean mNoMediumIcon;
    private int mSeekBarPanelOffset;
    private boolean mSeekBarMode;
    private boolean mShow;
    private boolean mDrawing;
    private boolean mIsHiding;
    /**
     * Thumb x inside the bar, the thumb x at seek-bar entry, and the scroll offset of the page
     * current at entry.
     */
    private int mThumbCurrent;
    private int mThumbStart;
    private int mThumbStartOffset;
    private int mTotalPages;

    private class FastScrollConverter implements Runnable {
        @Override
        public void run() {
            // Acts only if the press is still pending, so a run after resetFastScrollTimer does
            // nothing.
            if (mIsLongPressPending) {
                mIsLongPressPending = false;
                enterSeekBarMode();
                mParent.invalidate();
            }
        }
    }

    public class PageIcon {
        private int mDrawState = 1;
        private float mAnimationFrom;
        private long mAnimationStartTime;
        private int mAnimationState = 0;
        private float mAnimationTo;

        /**
         * State 1 means a new target was set, 2 means animating, 0 means idle. The 200 ms clock
         * starts at the first draw after setDrawState, not when the state was set. The scale moves
         * linearly: from 0.38 to 0.82, at 100 ms rate is 0.38 + 0.44 * 0.5 = 0.60. Returns true
         * while animating so the caller draws another frame.
         */
        public boolean draw(GLCanvas canvas, int pageNumber) {
            if (this.mAnimationState == 1) {
                this.mAnimationStartTime = SystemClock.uptimeMillis();
                this.mAnimationState = 2;
            }
            float rate = mRate[this.mDrawState];
            if (this.mAnimationState == 2) {
                long progress = SystemClock.uptimeMillis() - this.mAnimationStartTime;
                if (progress >= 200) {
                    this.mAnimationState = 0;
                } else {
                    float t = ((float) progress) / 200.0f;
                    rate = this.mAnimationFrom + ((this.mAnimationTo - this.mAnimationFrom) * t);
                }
            }
            canvas.save();
            // Shifts by half the shrunk size so the scaled icon stays centered in its slot: width
            // 40 at rate 0.5 moves right by 10.
            canvas.translate((mIconSurface.getWidth() * (1.0f - rate)) / 2.0f, (mIconSurface.getHeight() * (1.0f - rate)) / 2.0f);
            canvas.scale(rate, rate);
            mIconSurface.draw(canvas);
            // A pageNumber of -1 suppresses the number.
            if (pageNumber != -1 && ((this.mAnimationState == 2 || rate >= mRate[2]) && text)) {
                drawPageNumber(canvas, pageNumber, mIconNumberCache, mIconSurface, mIconTextPaint);
            }
            canvas.restore();
            return this.mAnimationState != 0;
        }

        /**
         * Same-state calls are ignored, so repeated enableIconStates calls do not restart
         * animations. The animation starts from the old state's rate, not the scale currently
         * shown, so changing state mid-animation makes the icon jump.
         */
        public void setDrawState(int state) {
            if (state != this.mDrawState) {
                this.mAnimationState = 1;
                this.mAnimationTo = mRate[state];
                this.mAnimationFrom = mRate[this.mDrawState];
                this.mDrawState = state;
            }
        }
    }

    /**
     * The Handler binds to the calling thread's Looper, so the 250 ms long-press timer runs on
     * that thread.
     */
    public PageIndicator(Resources resources, int seekBarPanelYOffset, int maxPageIcons, int top, int paddingH, int paddingV, boolean nomedium, Scene parent) {
        this.mIconSurface = new GLCanvas.ResourceSurface(resources, samsung.tw4.nextgen.R.drawable.homescreen_menu_page_focus_large);
        this.mPanelSurface = new GLCanvas.ResourceSurface(resources, samsung.tw4.nextgen.R.drawable.pageindicator_fastscroll_panel);
        this.mFastScrollThumbSurface = new GLCanvas.ResourceSurface(resources, samsung.tw4.nextgen.R.drawable.pageindicator_fastscroll_handle);
        this.mFastScrollBarDrawable = resources.getDrawable(samsung.tw4.nextgen.R.drawable.pageindicator_fastscroll_bar_nine);
        this.mMaxIcons = maxPageIcons;
        this.mTop = top;
        this.mPaddingH = paddingH;
        this.mPaddingV = paddingV;
        this.mNoMediumIcon = nomedium;
        this.mSeekBarPanelOffset = seekBarPanelYOffset;
        this.mIconTextPaint.setAntiAlias(true);
        this.mIconTextPaint.setTextAlign(Paint.Align.CENTER);
        this.mIconTextPaint.setColor(Color.BLACK);
        this.mIconTextPaint.setTextSize(resources.getDimensionPixelSize(samsung.tw4.nextgen.R.dimen.pageindicator_pageicon_fontsize));
        this.mPanelTextPaint.setAntiAlias(true);
        this.mPanelTextPaint.setTextAlign(Paint.Align.CENTER);
        this.mPanelTextPaint.setColor(Color.WHITE);
        this.mPanelTextPaint.setTextSize(resources.getDimensionPixelSize(samsung.tw4.nextgen.R.dimen.pageindicator_fastscroll_fontsize));
        this.mSeekBarMode = false;
        this.mShow = true;
        this.mDrawing = true;
        this.mIsHiding = false;
        this.mPageIcons = new PageIcon[this.mMaxIcons];
        for (int i = 0; i < this.mMaxIcons; i++) {
            this.mPageIcons[i] = new PageIcon();
        }
        // Each icon occupies a slot of icon width plus horizontal padding; all x-to-page math
        // divides by this.
        this.mThumbWidth = this.mIconSurface.getWidth() + this.mPaddingH;
        this.mCurrentPage = 0;
        this.mLeftPage = 0;
        this.mTotalPages = 0;
        this.mHandler = new Handler();
        this.mConverter = new FastScrollConverter();
        this.mParent = parent;
    }

    public void resetFastScrollTimer() {
        this.mHandler.removeCallbacks(this.mConverter);
        this.mIsLongPressPending = false;
    }

    /**
     * Clamps the page into range and picks mLeftPage so the current page sits near the middle of
     * at most mMaxIcons icons. Example: 10 pages, 5 icons, half 2: page 3 gives left 1 (icons show
     * 1 to 5); page 7 gives left 5, clamped to 10 - 5 = 5 so the window never runs past the last
     * page. With no pages, only the mode and page are reset and the width and left edge keep their
     * old values. Needs setLayout first.
     */
    public void centerCurrentPage(int page) {
        this.mSeekBarMode = false;
        this.mLeftPage = 0;
        this.mCurrentPage = page;
        if (this.mTotalPages > 0) {
            if (this.mCurrentPage < 0) {
                this.mCurrentPage = 0;
            } else if (this.mCurrentPage >= this.mTotalPages) {
                this.mCurrentPage = this.mTotalPages - 1;
            }
            int pages = this.mTotalPages;
            if (this.mTotalPages > this.mMaxIcons) {
                pages = this.mMaxIcons;
                int half = this.mMaxIcons / 2;
                if (this.mCurrentPage > half) {
                    this.mLeftPage = this.mCurrentPage - half;
                    if (this.mLeftPage + this.mMaxIcons >= this.mTotalPages) {
                        this.mLeftPage = this.mTotalPages - this.mMaxIcons;
                    }
                }
            }
            this.mWidth = this.mThumbWidth * pages;
            // Centers the row within one page width.
            this.mLeft = (this.mPageWidth - this.mWidth) / 2;
            // While hidden or hiding, icon states are left at 0 so icons do not grow back.
            if (!this.mDrawing || this.mIsHiding) {
                return;
            }
            enableIconStates();
        }
    }

    /**
     * Same as centerCurrentPage(int); the second argument is ignored.
     */
    public void centerCurrentPage(int page, int dummy) {
        this.mSeekBarMode = false;
        this.mLeftPage = 0;
        this.mCurrentPage = page;
        if (this.mTotalPages > 0) {
            if (this.mCurrentPage < 0) {
                this.mCurrentPage = 0;
            } else if (this.mCurrentPage >= this.mTotalPages) {
                this.mCurrentPage = this.mTotalPages - 1;
            }
            int pages = this.mTotalPages;
            if (this.mTotalPages > this.mMaxIcons) {
                pages = this.mMaxIcons;
                int half = this.mMaxIcons / 2;
                if (this.mCurrentPage > half) {
                    this.mLeftPage = this.mCurrentPage - half;
                    if (this.mLeftPage + this.mMaxIcons >= this.mTotalPages) {
                        this.mLeftPage = this.mTotalPages - this.mMaxIcons;
                    }
                }
            }
            this.mWidth = this.mThumbWidth * pages;
            this.mLeft = (this.mPageWidth - this.mWidth) / 2;
            if (!this.mDrawing || this.mIsHiding) {
                return;
            }
            enableIconStates();
        }
    }

    private void disableIconStates() {
        for (int i = 0; i < this.mMaxIcons; i++) {
            this.mPageIcons[i].setDrawState(0);
        }
    }

    /**
     * offset shifts the row horizontally. Returns true while any icon still animates. In seek-bar
     * mode it draws only the bar, the thumb and the panel, and draws none of these while hiding.
     */
    public boolean draw(GLCanvas canvas, int offset) {
        if (!this.mDrawing || this.mIconSurface == null || this.mTotalPages <= 0) {
            return false;
        }
        boolean more = false;
        int left = this.mLeft + offset;
        canvas.save();
        canvas.setBlendingEnabled(true);
        if (this.mSeekBarMode) {
            int iconHeight = this.mIconSurface.getHeight();
            canvas.translate(left, this.mTop);
            if (!this.mIsHiding) {
                int drawableHeight = this.mFastScrollBarSurface.getHeight();
                // Centers the bar and the thumb vertically against the icon height.
                int iconTop = (iconHeight - drawableHeight) / 2;
                canvas.drawSurface(this.mFastScrollBarSurface, 0.0f, iconTop, this.mWidth, iconTop + drawableHeight);
                int surfaceHeight = this.mFastScrollThumbSurface.getHeight();
                int top = (iconHeight - surfaceHeight) / 2;
                canvas.drawSurface(this.mFastScrollThumbSurface, this.mThumbCurrent, top, this.mThumbCurrent + this.mThumbWidth, top + surfaceHeight);
                canvas.save();
                canvas.translate((this.mWidth - this.mPanelSurface.getWidth()) / 2, this.mSeekBarPanelOffset);
                this.mPanelSurface.draw(canvas);
                drawPageNumber(canvas, this.mCurrentPage + 1, this.mPanelNumberCache, this.mPanelSurface, this.mPanelTextPaint);
                canvas.restore();
            }
        } else {
            // Half the horizontal padding centers each icon inside its slot.
            canvas.translate(this.mPaddingH / 2 + left, this.mTop);
            // Draws only as many icons as there are pages, even when more PageIcons exist.
            int pages = Math.min(this.mTotalPages, this.mMaxIcons);
            for (int i = 0; i < pages; i++) {
                canvas.save();
                more |= this.mPageIcons[i].draw(canvas, this.mLeftPage + i + 1);
                canvas.restore();
                canvas.translate(this.mThumbWidth, 0.0f);
            }
        }
        canvas.restore();
        canvas.addTransRef(this.mLeft, this.mTop - (this.mPaddingV / 2), this.mLeft + this.mWidth, this.mTop + this.mPaddingV + this.mIconSurface.getHeight(), left, this.mTop - (this.mPaddingV / 2), left + this.mWidth, this.mTop + this.mPaddingV + this.mIconSurface.getHeight());
        // Hiding finishes once no icon is still shrinking; drawing then stops until show. In
        // seek-bar mode more stays false, so a pending hide finishes on the first frame.
        if (!more && this.mIsHiding) {
            this.mIsHiding = false;
            this.mDrawing = false;
        }
        return more;
    }

    /**
     * Rasterizes the number into a bitmap the size of outline, so it lines up with the surface
     * drawn beneath it.
     */
    private void drawPageNumber(GLCanvas canvas, int pageNumber, HashMap<Integer, GLCanvas.RetainedSurface> numberCache, GLCanvas.Surface outline, Paint textPaint) {
        GLCanvas.RetainedSurface number = numberCache.get(Integer.valueOf(pageNumber));
        if (number == null) {
            Bitmap buffer = Bitmap.createBitmap(outline.getWidth(), outline.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bufferCanvas = new Canvas(buffer);
            // ascent is negative, so this centers the text vertically: height 40, ascent -12,
            // descent 3 gives baseline (40 + 12 - 3) / 2 = 24.5.
            float textBaseline = ((outline.getHeight() - textPaint.ascent()) - textPaint.descent()) / 2.0f;
            bufferCanvas.drawText(Integer.toString(pageNumber), outline.getWidth() / 2, textBaseline, textPaint);
            number = new GLCanvas.RetainedSurface(buffer);
            numberCache.put(Integer.valueOf(pageNumber), number);
        }
        canvas.drawSurface(number, 0.0f, 0.0f);
    }

    /**
     * Covers all mMaxIcons slots, including ones past the page count. The current page gets the
     * medium scale unless medium is disabled or its index is 9 or more, whose displayed number is
     * 10 or more; then it gets full size.
     */
    private void enableIconStates() {
        for (int i = 0; i < this.mMaxIcons; i++) {
            if (this.mLeftPage + i != this.mCurrentPage) {
                this.mPageIcons[i].setDrawState(1);
            } else if (this.mNoMediumIcon || this.mCurrentPage >= 9) {
                this.mPageIcons[i].setDrawState(3);
            } else {
                this.mPageIcons[i].setDrawState(2);
            }
        }
    }

    /**
     * Only changes visibility when currently hidden: it replays hide or show under the new
     * setting.
     */
    public void enableShowHide(boolean enabled) {
        if (mEnableShowHide != enabled) {
            mEnableShowHide = enabled;
            if (!this.mShow) {
                if (mEnableShowHide) {
                    hide();
                } else {
                    show();
                }
            }
        }
    }

    /**
     * Starts the 250 ms long-press timer when the touch lands on the current page's icon, or
     * anywhere on the row if alwaysSeekBar. A touch off the row cancels a pending timer. Returns
     * the mode as it is now, so it reports true only after the converter has run.
     */
    public boolean enterSeekBarMode(int x, int y, boolean alwaysSeekBar) {
        if (!this.mSeekBarMode && this.mDrawing && !this.mIsHiding && this.mIconSurface != null) {
            if (isInPageIndicator(x, y)) {
                int displayedIndex = this.mLeftPage + ((x - this.mLeft) / this.mThumbWidth);
                if ((alwaysSeekBar || displayedIndex == this.mCurrentPage) && !this.mIsLongPressPending) {
                    this.mHandler.postDelayed(this.mConverter, 250);
                    this.mIsLongPressPending = true;
                }
            } else {
                resetFastScrollTimer();
            }
        }
        return this.mSeekBarMode;
    }

    /**
     * Thumb starts under the current page, and each side of the bar maps linearly to its own range
     * of pages. Example: page width 480, slot 30, 5 icons (width 150), page 2, left page 0: left =
     * 60, right = 60, ratioLeft = 960 / 60 = 16, ratioRight = 2 * 480 / 60 = 16.
     */
    private void enterSeekBarMode() {
        disableIconStates();
        this.mSeekBarMode = true;
        int left = (this.mCurrentPage - this.mLeftPage) * this.mThumbWidth;
        int right = (this.mWidth - left) - this.mThumbWidth;
        this.mBarRatioLeft = (float) (this.mCurrentPage * this.mPageWidth) / left;
        this.mBarRatioRight = (float) (((this.mTotalPages - this.mCurrentPage) - 1) * this.mPageWidth) / right;
        this.mThumbCurrent = left;
        this.mThumbStart = left;
        this.mThumbStartOffset = this.mCurrentPage * this.mPageWidth;
        // The bar bitmap is rebuilt only when the row width changes, and an existing surface is
        // re-uploaded instead of replaced.
        if (this.mFastScrollBarSurface == null || this.mFastScrollBarSurface.getWidth() != this.mWidth) {
            int intrinsicHeight = this.mFastScrollBarDrawable.getIntrinsicHeight();
            Bitmap b = Bitmap.createBitmap(this.mWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            Paint p = new Paint();
            // TRANSPARENT with alpha 76 gives a translucent black fill; a thin white stroke then
            // outlines it.
            p.setColor(Color.TRANSPARENT);
            p.setAlpha(76);
            p.setAntiAlias(true);
            RectF r = new RectF(0.0f, 0.0f, this.mWidth, intrinsicHeight);
            c.drawRoundRect(r, 7.5f, 7.5f, p);
            p.setColor(Color.WHITE);
            p.setStrokeWidth(0.2f);
            p.setStyle(Paint.Style.STROKE);
            c.drawRoundRect(r, 7.5f, 7.5f, p);
            if (this.mFastScrollBarSurface == null) {
                this.mFastScrollBarSurface = new GLCanvas.RetainedSurface(b);
            } else {
                ((GLCanvas.RetainedSurface) this.mFastScrollBarSurface).postUpload(b);
            }
        }
    }

    public void exitSeekBarMode() {
        this.mSeekBarMode = false;
        enableIconStates();
        resetFastScrollTimer();
    }

    public int getCurrentPage() {
        return this.mCurrentPage;
    }

    /**
     * Returns the page index under the touch, or -1 when the row is not shown or the touch is off
     * it.
     */
    int getTouchPage(int x, int y) {
        int touchedPageNumber = -1;
        if (this.mDrawing && !this.mIsHiding && this.mIconSurface != null && isInPageIndicator(x, y)) {
            touchedPageNumber = this.mLeftPage + ((x - this.mLeft) / this.mThumbWidth);
        }
        return touchedPageNumber;
    }

    /**
     * With ignoreIfTouchIsInBounds true the bounds test is skipped, so a drag keeps working off
     * the row. In seek-bar mode the thumb centers under the finger and is clamped to the bar.
     * Example with the numbers above: local x 100 puts the thumb at 85, offset 960 + 25 * 16 =
     * 1360, page (240 + 1360) / 480 = 3, rounding to the nearest page. Otherwise it returns the
     * offset of the page under the finger, or -1 when the touch is not handled.
     */
    public int getTouchScrollOffset(int x, int y, boolean ignoreIfTouchIsInBounds) {
        int offset = -1;
        if (this.mDrawing && !this.mIsHiding && this.mIconSurface != null && (ignoreIfTouchIsInBounds || isInPageIndicator(x, y))) {
            int localX = x - this.mLeft;
            if (this.mSeekBarMode) {
                this.mThumbCurrent = localX - (this.mThumbWidth / 2);
                if (this.mThumbCurrent < this.mThumbStart) {
                    if (this.mThumbCurrent < 0) {
                        this.mThumbCurrent = 0;
                    }
                    offset = (int) (this.mThumbCurrent * this.mBarRatioLeft);
                } else {
                    if (this.mThumbCurrent > this.mWidth - this.mThumbWidth) {
                        this.mThumbCurrent = this.mWidth - this.mThumbWidth;
                    }
                    offset = this.mThumbStartOffset + ((int) ((this.mThumbCurrent - this.mThumbStart) * this.mBarRatioRight));
                    int lastOffset = (this.mTotalPages - 1) * this.mPageWidth;
                    if (offset > lastOffset) {
                        offset = lastOffset;
                    }
                }
                this.mCurrentPage = (this.mPageWidth / 2) + offset;
                this.mCurrentPage /= this.mPageWidth;
            } else {
                offset = (this.mLeftPage + (localX / this.mThumbWidth)) * this.mPageWidth;
            }
        }
        return offset;
    }

    /**
     * mShow records the request even when show/hide is disabled, so enableShowHide can apply it
     * later.
     */
    public void hide() {
        if (mEnableShowHide && this.mDrawing && !this.mIsHiding) {
            disableIconStates();
            this.mIsHiding = true;
        }
        this.mShow = false;
    }

    public boolean inSeekBarMode() {
        return this.mSeekBarMode;
    }

    /**
     * The vertical band runs from half the padding above the icons to a full padding below them.
     */
    public boolean isInPageIndicator(int x, int y) {
        return y >= this.mTop - (this.mPaddingV / 2) && x >= this.mLeft && y < this.mTop + this.mPaddingV + this.mIconSurface.getHeight() && x < this.mLeft + this.mWidth;
    }

    /**
     * Does not recompute the layout; centerCurrentPage must follow for mWidth and mLeft to match.
     */
    public void setLayout(int pages, int pageWidth) {
        this.mTotalPages = pages;
        this.mPageWidth = pageWidth;
    }

    /**
     * Inverse of the seek-bar mapping in getTouchScrollOffset, clamping at the first and last
     * page. Example with the numbers above: offset 1360 gives thumb 60 + 400 / 16 = 85. Ignored
     * outside seek-bar mode.
     */
    public void setPageScrollOffset(int offset) {
        if (this.mSeekBarMode) {
            if (offset < this.mThumbStartOffset) {
                if (offset > 0) {
                    this.mThumbCurrent = (int) (offset / this.mBarRatioLeft);
                } else {
                    this.mThumbCurrent = 0;
                    offset = 0;
                }
            } else {
                int lastOffset = (this.mTotalPages - 1) * this.mPageWidth;
                if (offset < lastOffset) {
                    this.mThumbCurrent = this.mThumbStart + ((int) ((offset - this.mThumbStartOffset) / this.mBarRatioRight));
                } else {
                    this.mThumbCurrent = this.mWidth - this.mThumbWidth;
                    offset = lastOffset;
                }
            }
            this.mCurrentPage = (this.mPageWidth / 2) + offset;
            this.mCurrentPage /= this.mPageWidth;
        }
    }

    /**
     * Restores icon states only if it was hidden or hiding.
     */
    public void show() {
        if (this.mIsHiding || !this.mDrawing) {
            this.mIsHiding = false;
            this.mDrawing = true;
            enableIconStates();
        }
        this.mShow = true;
    }
}
