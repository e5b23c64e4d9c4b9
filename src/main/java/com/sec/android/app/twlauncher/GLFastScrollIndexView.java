/*
 * Renders a vertical fast-scroll index strip into a GL child surface. setIndexStr and onLayout
 * call updateBounds, which runs compute to fill mWorkingStr and mDrawBounds. When the index string
 * is taller than the view, it is condensed into groups of first char, separator, last char, and
 * the column is placed near a touch point. feedPt, getCurrentChar and getMidYForCurrentChar then
 * map y values to cells of mWorkingStr. The invalidate overrides redirect repaints to the GL
 * surface, and dispatchDrawGL composites it with an alpha that fades between the normal and
 * touched levels. pressDelayed and unPressDelayed post delayed state changes, and each one cancels
 * the other's pending change.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class GLFastScrollIndexView extends View implements GLSurfaceViewGroup.DispatchDrawGL {
	/**
	 * Alpha used while pressed and while idle; also the two endpoints of the fade started by the
	 * press and unpress runnables.
	 */
	private float mTouchAlpha = 1.0f, mNormalAlpha = 1.0f;
	/**
	 * Values below 1 mean unset, so getCellHeight falls back to the font height.
	 */
	private float mCellHeight = -1;
	/**
	 * The characters actually shown, one per cell; an index into it is a cell number counted from
	 * the top of mDrawBounds.
	 */
	private StringBuffer mWorkingStr = new StringBuffer();
	private String mIndexStr = null;
	private TextPaint mTextPaint = new TextPaint();
	/**
	 * Cell index into mWorkingStr, or -1 when nothing is selected.
	 */
	private int mCurrentIndex = -1;
	private int mPressDelay = 200, mUnpressDelay = 1000;
	private int mAlphaAnimDuration = 500;
	/**
	 * Surface that draw() is rendered into; dispatchDrawGL uploads and draws it instead of the
	 * normal view pipeline.
	 */
	private GLChildSurface mSurface = new GLChildSurface(this);
	private char mOverflowGrpSepChar = '.';
	/**
	 * When set, the first index char is kept on its own before any condensed groups, and selecting
	 * cell 0 is reported as pre-matching.
	 */
	private boolean mFirstCharPreMatches = false;
	private boolean mTextUppercase = false;
	/**
	 * When set, compute reserves one spare cell and may shift the column up by a cell.
	 */
	private boolean mAllowWiggle = true;
	private int mTextColor, mSelTextColor;
	private Rect mOverflowGrpSepCharBounds = new Rect();
	private RectF mDrawBounds = new RectF();
	private UnPressRunnable mToUnPressedState = new UnPressRunnable();
	private PressRunnable mToPressedState = new PressRunnable();
	private ScalarAnimator mAlphaAnim = new ScalarAnimator();
	private Drawable mBg = null;
	private Paint.FontMetrics mTextMetrics = null;

	/**
	 * Marks the GL surface stale and asks for a new frame; every invalidate overload routes here,
	 * so repaints reach the GL surface only.
	 */
	private void setReloadRequired() {
		if (mSurface != null) {
			mSurface.invalidate();
			GLSurfaceViewGroup.requestFrame(this);
		}
	}

	@Override
	public void invalidate() {
		setReloadRequired();
	}

	@Override
	public void invalidate(Rect dirty) {
		setReloadRequired();
	}

	@Override
	public void invalidate(int l, int t, int r, int b) {
		setReloadRequired();
	}

	public GLFastScrollIndexView(Context aContext) {
		this(aContext, null);
	}

	public GLFastScrollIndexView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);

		// Integer arguments are positions in the styleable array; the second argument is the
		// default when the attribute is absent.
		TypedArray typedArray = aContext.obtainStyledAttributes(aAttrs,
				R.styleable.GLFastScrollIndexView);
		mAlphaAnimDuration = typedArray.getInteger(8, 500);
		mPressDelay = typedArray.getInteger(9, 200);
		mUnpressDelay = typedArray.getInteger(10, 1000);
		mFirstCharPreMatches = typedArray.getBoolean(12, false);
		mTextUppercase = typedArray.getBoolean(5, false);
		mCellHeight = typedArray.getDimension(0, -1);
		mTouchAlpha = typedArray.getFloat(6, 1.0f);
		mNormalAlpha = typedArray.getFloat(7, 1.0f);

		String separator = typedArray.getString(11);
		if (separator != null) {
			mOverflowGrpSepChar = separator.charAt(0);
		}

		mBg = typedArray.getDrawable(13);
		mTextColor = typedArray.getColor(4, Color.WHITE);
		mSelTextColor = typedArray.getColor(14, Color.WHITE);

		String typeFace = typedArray.getString(1);
		if (typeFace == null) {
			typeFace = "default";
		}

		int typeFaceStyle = typedArray.getInteger(2, Typeface.NORMAL);

		mTextPaint.setTypeface(Typeface.create(typeFace, typeFaceStyle));
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(typedArray.getDimension(3, 10));

		// Cached once with the configured text size; getCellHeight and draw read these metrics and
		// separator bounds.
		mTextMetrics = mTextPaint.getFontMetrics();
		char[] ch = { mOverflowGrpSepChar };
		mTextPaint.getTextBounds(ch, 0, ch.length, mOverflowGrpSepCharBounds);

		mIndexStr = typedArray.getString(15);
		typedArray.recycle();
	}

	/**
	 * Replaces the index string and immediately re-lays it out around aPt.
	 */
	public void setIndexStr(String aStr, PointF aPt) {
		mIndexStr = aStr;
		updateBounds(aPt);
	}

	/**
	 * Rebuilds the working string and draw bounds. On a false return, the working string is empty
	 * and mDrawBounds keeps its old value. A null point becomes (0,0), which after the half-cell
	 * shift in compute falls into the top padding band, so the column starts at the top. A
	 * non-null aPt has its y changed by compute.
	 */
	public boolean updateBounds(PointF aPt) {
		mWorkingStr.setLength(0);
		mCurrentIndex = -1;
		if (mIndexStr == null) {
			return false;
		}
		if (aPt == null) {
			aPt = new PointF();
		}

		RectF lBounds = new RectF();
		if (!compute(mIndexStr, mWorkingStr, lBounds, aPt, mAllowWiggle)) {
			return false;
		}

		if (mBg != null) {
			mBg.setBounds((int) lBounds.left, (int) lBounds.top,
					(int) lBounds.right, (int) lBounds.bottom);
		}

		mDrawBounds.set(lBounds);
		invalidate();
		return true;
	}

	public void setAllowWiggle(boolean aWiggle) {
		mAllowWiggle = aWiggle;
	}

	/**
	 * Example: with font top -9.5 and bottom 2.5 and no configured height, each cell is 12 px.
	 */
	public float getCellHeight() {
		return mCellHeight < 1 ? (-mTextMetrics.top + mTextMetrics.bottom)
				: (mCellHeight);
	}

	/**
	 * @return 4 if the point is outside the index, 3 if the selected char did
	 *         not change, 2 if the pre-matching first char was selected, 1 if
	 *         another char was selected
	 */
	public int feedPt(PointF aPt) {
		// getCellIndexForPt clamps to the first or last cell, so -1, and thus 4, comes only when
		// the working string is empty.
		int charIndex = getCellIndexForPt(mDrawBounds, aPt, mWorkingStr);
		if (charIndex == -1) {
			return 4;
		}

		if (charIndex == mCurrentIndex) {
			return 3;
		}

		char ch = mWorkingStr.charAt(charIndex);
		// Touching a separator keeps the previous selection and reports no change.
		if (ch == mOverflowGrpSepChar) {
			return 3;
		}

		mCurrentIndex = charIndex;
		invalidate();

		return ((mCurrentIndex == 0) && (mFirstCharPreMatches)) ? 2 : 1;
	}

	public void clearCurrentChar() {
		mCurrentIndex = -1;
		invalidate();
	}

	/**
	 * Returns the stored char; the uppercase conversion in draw is not applied here.
	 */
	public Character getCurrentChar() {
		if (mCurrentIndex < 0 || mCurrentIndex >= mWorkingStr.length()) {
			return null;
		}

		char ch = mWorkingStr.charAt(mCurrentIndex);
		if (ch == mOverflowGrpSepChar) {
			return null;
		}

		return new Character(ch);
	}

	/**
	 * Compares against getLeft/getTop/getRight/getBottom, so aPt must be in the parent's
	 * coordinates.
	 */
	public boolean Contains(PointF aPt) {
		RectF lBounds = new RectF(getLeft(), getTop(), getRight(), getBottom());
		return lBounds.contains(aPt.x, aPt.y);
	}

	public boolean isPreMatching() {
		return ((mCurrentIndex == 0) && (mFirstCharPreMatches));
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect lPadding = new Rect(getPaddingLeft(), getPaddingTop(),
				getPaddingRight(), getPaddingBottom());
		if (mBg != null) {
			mBg.draw(canvas);
		}

		if (mWorkingStr == null || mWorkingStr.length() < 1) {
			return;
		}

		// Baseline per cell: cell bottom minus descent minus half the spare height. Example: cell
		// 12, ascent -9, descent 2 gives a gap of 0.5, so the first baseline is at top+12-2.5.
		float lCellHt = getCellHeight();
		float lTxtHt = (-mTextMetrics.ascent + mTextMetrics.descent);
		float lBottomGap = (lCellHt - lTxtHt) / 2;

		int lLen = mWorkingStr.length();
		float lAvailWidth = getWidth()
				- (lPadding.left + lPadding.right);
		PointF curPt = new PointF(lPadding.left + lAvailWidth / 2,
				mDrawBounds.top + getPaddingTop());

		char ch[] = new char[1];

		for (int i = 0; i < lLen; ++i) {
			curPt.y += lCellHt;
			float drawY = curPt.y - (mTextMetrics.descent + lBottomGap);

			ch[0] = mWorkingStr.charAt(i);
			if (mTextUppercase)
				ch[0] = Character.toUpperCase(ch[0]);

			// The selected colour is shown only while the view is pressed.
			if (i == mCurrentIndex && isPressed()) {
				mTextPaint.setColor(mSelTextColor);
			} else {
				mTextPaint.setColor(mTextColor);
			}

			// The separator glyph is lifted by its own bounds height so it sits higher in its
			// cell.
			if (ch[0] == mOverflowGrpSepChar) {
				int bndsHt = mOverflowGrpSepCharBounds.height();
				drawY -= bndsHt;
			}

			canvas.drawText(ch, 0, ch.length, curPt.x, drawY, mTextPaint);
		}
	}

	// assert first char is included
	// assert last char is included
	// assert exactly one intermediate char is interleaved with 1..n original
	// chars
	private boolean computeWorkingStr(String aIndexStr, StringBuffer aWorkingStr,
			int aCapacity) {
		// Worked example, 26 letters A–Z with capacity 10 and no pre-match: 3 groups of 8 chars
		// each give "A.HI.PQ.Z", which is 9 cells.
		int lNumWouldFit = aCapacity;
		if (aIndexStr.length() <= lNumWouldFit) {
			aWorkingStr.append(aIndexStr);
			return true;
		}

		// Each group needs three cells (first char, separator, last char), plus one more for a
		// pre-matching first char.
		int lMinNeeded = 3;
		if (mFirstCharPreMatches) {
			lMinNeeded += 1;
		}

		if (lNumWouldFit < lMinNeeded) {
			return false;
		}

		int lSrcIter = 0;
		int lLen = aIndexStr.length();
		if (mFirstCharPreMatches) {
			aWorkingStr.append(aIndexStr.charAt(0));
			lSrcIter += 1;
			lNumWouldFit -= 1;
		}

		// Integer division drops leftover capacity and leftover source chars; the last char is
		// always taken from the end of the string.
		int lNumPossibleGrps = (int) (lNumWouldFit / 3.f);
		int lCharsPerGrp = (int) ((float) (lLen - lSrcIter) / lNumPossibleGrps);

		int lIndex = lSrcIter;

		// Emits every group but the last; the final group below ends on the string's last char.
		for (int i = lNumPossibleGrps - 2; i >= 0; --i) {
			aWorkingStr.append(aIndexStr.charAt(lIndex));
			aWorkingStr.append(mOverflowGrpSepChar);
			lIndex += (lCharsPerGrp - 1);
			aWorkingStr.append(aIndexStr.charAt(lIndex));
			lIndex++;
		}

		aWorkingStr.append(aIndexStr.charAt(lIndex));
		aWorkingStr.append(mOverflowGrpSepChar);
		aWorkingStr.append(aIndexStr.charAt(lLen - 1));

		return true;
	}

	/**
	 * @return -1 if no char is selected, else the mid y value of the cell
	 *         containing the current char
	 */
	public float getMidYForCurrentChar() {
		// Example: index 2, cell 12, bounds top 40, padding 0 gives 2*12 + 40 + 6 = 70.
		if (mCurrentIndex == -1) {
			return -1;
		}

		float lCellHt = getCellHeight();
		return ((mCurrentIndex * lCellHt) + mDrawBounds.top + getPaddingTop() + lCellHt / 2f);
	}

	private int getCellIndexForPt(RectF aBounds, PointF aPt, StringBuffer aWorkingStr) {
		int lLen = aWorkingStr.length();
		if (lLen < 1) {
			return -1;
		}

		float lTop = aBounds.top + getPaddingTop();
		float lRelY = aPt.y - lTop;
		// Example: top 40, cell 12 and y 70 give 30/12, which is cell 2; points above or below the
		// column clamp to the ends.
		int indx = (int) (lRelY / getCellHeight());

		if (indx < 0)
			indx = 0;
		else if (indx >= lLen)
			indx = (lLen - 1);

		return indx;
	}

	private boolean computeBounds(int aLength, int aCapacity, RectF aBounds,
			PointF aTouchPt) {
		RectF lPadding = new RectF(getPaddingLeft(), getPaddingTop(),
				getPaddingRight(), getPaddingBottom());
		// Example: height 400, padding 10/10, cell 12, 9 chars, touch y 100. Then 24 cells fit
		// below the touch, so top becomes 90 and bottom 90+20+108 = 218.
		float ht = getHeight();
		float lAvailHt = ht - (lPadding.top + lPadding.bottom);

		float lCellHt = getCellHeight();
		float lFitHt = aLength * lCellHt;
		float lPadHt = (lPadding.bottom + lPadding.top);

		aBounds.left = lPadding.left;
		aBounds.right = getWidth() - lPadding.right;

		// If touch is in the top padding band, start just under top
		if (aTouchPt.y < lPadding.top) {
			aBounds.top = 0;
			aBounds.bottom = aBounds.top + lPadHt + lFitHt;
		} else {
			float lUnpaddedBottom = lPadding.top + lAvailHt;
			if (aTouchPt.y > lUnpaddedBottom) {
				// If touch is in the bottom padding band, end just above bottom
				aBounds.bottom = ht;
				aBounds.top = aBounds.bottom - (lFitHt + lPadHt);
			} else {
				int lCharsWouldFitFromY = getCharsWouldFit(aTouchPt.y);
				if (aLength <= lCharsWouldFitFromY) {
					// All chars fit below the touch point, start at the touch
					// point
					aBounds.top = aTouchPt.y - lPadding.top;
					aBounds.bottom = aBounds.top + lPadHt + lFitHt;
				} else {
					// align all chars to touchPt
					aBounds.bottom = aTouchPt.y + lCharsWouldFitFromY * lCellHt
							+ lPadding.bottom;
					aBounds.top = aBounds.bottom - (lFitHt + lPadHt);
				}
			}
		}
		return true;
	}

	/**
	 * Counts whole cells between aYOffset and the bottom padding. Example: (400-10-10)/12 gives
	 * 31.
	 */
	private int getCharsWouldFit(float aYOffset) {
		float lAvailHt = getHeight() - aYOffset - getPaddingBottom();
		float lCellHt = getCellHeight();
		return (int) (lAvailHt / lCellHt);
	}

	private boolean compute(String aIndexStr, StringBuffer aWorkingStr,
			RectF aDrawBounds, PointF aTouchPt, boolean aAllowWiggle) {
		int lCharsWouldFit = getCharsWouldFit(getPaddingTop());

		// When condensing with wiggle on, one cell is kept free so the upward shift below still
		// fits.
		if ((lCharsWouldFit < aIndexStr.length()) && (aAllowWiggle)) {
			lCharsWouldFit -= 1;
		}

		if (lCharsWouldFit < 1) {
			return false;
		}

		aWorkingStr.ensureCapacity(lCharsWouldFit);

		if (!computeWorkingStr(aIndexStr, aWorkingStr, lCharsWouldFit)) {
			return false;
		}

		float lCellHt = getCellHeight();
		// Moves the touch up half a cell; this changes the caller's PointF.
		aTouchPt.y -= (lCellHt / 2f);

		if (!computeBounds(aWorkingStr.length(), lCharsWouldFit, aDrawBounds,
				aTouchPt)) {
			return false;
		}

		// Wiggle the paint up by 1 cell if the touch lands on a separator
		int lTouchedCellIndx = getCellIndexForPt(aDrawBounds, aTouchPt,
				aWorkingStr);
		if (aAllowWiggle) {
			if ((lTouchedCellIndx != -1)
					&& (aWorkingStr.charAt(lTouchedCellIndx) == mOverflowGrpSepChar)) {
				aDrawBounds.top -= lCellHt;
				aDrawBounds.bottom -= lCellHt;
			}
		}

		return true;
	}

	// -------------------- Things to handle transitions on this view

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Recomputes only when the layout box changed, with no touch point.
		if (changed) {
			// update bounds, we need to make text and layout changes.
			updateBounds(null);
		}
	}

	// --------------------- Things to handle dispatching in GL

	@Override
	public boolean dispatchDrawGL(GLCanvas aGLCanvas) {

		boolean mustRedraw = false;
		aGLCanvas.save();

		// Returning true while the fade runs keeps frames coming until it ends.
		if (mAlphaAnim.isAnimating()) {
			float alpha = mAlphaAnim.get();
			aGLCanvas.accumulateAlpha(alpha);
			mustRedraw = true;
		} else if (isPressed()) {
			aGLCanvas.accumulateAlpha(mTouchAlpha);
		} else {
			aGLCanvas.accumulateAlpha(mNormalAlpha);
		}

		mSurface.postUploadIfNeeded();

		aGLCanvas.drawSurface(mSurface, 0, 0, mSurface.getWidth(),
				mSurface.getHeight());

		aGLCanvas.restore();

		return mustRedraw;
	}

	// -------------------- Pressed animation runnable handlers

	/*
	 * returns true if a delayer was added to the UI queue
	 */
	public boolean unPressDelayed() {
		boolean res = false;
		// Cancels a pending press first, so a quick press then release never ends pressed.
		mToPressedState.abort();
		// If animation is already underway to un-press the view, do nothing
		// If view isn't visually pressed, no action needed
		if (!mToUnPressedState.isRunning() && isPressed()) {
			mToUnPressedState.postToQueue(mUnpressDelay);
			res = true;
		}
		return res;
	}

	/*
	 * returns true if a delayer was added to the UI queue
	 */
	public boolean pressDelayed() {
		boolean res = false;
		// Cancels a pending unpress, so pressing again during the delay keeps the view pressed.
		mToUnPressedState.abort();
		// If animation is already underway to press the view, do nothing
		// If view is already visually pressed, no action needed
		if (!mToPressedState.isRunning() && !isPressed()) {
			mToPressedState.postToQueue(mPressDelay);
			res = true;
		}

		return res;
	}

	/**
	 * Cancels pending state changes and the alpha animation, then sets the
	 * pressed state at once
	 */
	public void setPressedImmediate(boolean aPressed) {
		// Invalidates only if something was cancelled or the pressed state actually changes.
		boolean mustRedraw = false;
		mustRedraw |= mAlphaAnim.abort();
		mustRedraw |= mToUnPressedState.abort();
		mustRedraw |= mToPressedState.abort();
		mustRedraw |= aPressed != isPressed();
		setPressed(aPressed);
		if (mustRedraw) {
			invalidate();
		}
	}

	/**
	 * Delayed, cancellable state change. mRunning is set only if the post succeeded and is cleared
	 * on run or abort, so abort reports whether a change was still pending.
	 */
	class StateChanger implements Runnable {
		private boolean mRunning = false;

		public void postToQueue(int aDelay) {
			if (postDelayed(this, aDelay)) {
				mRunning = true;
			}
		}

		public boolean isRunning() {
			return mRunning;
		}

		@Override
		public void run() {
			mRunning = false;
		}

		public boolean abort() {
			if (!mRunning) {
				return false;
			}

			removeCallbacks(this);
			mRunning = false;

			return true;
		}

	}

	/**
	 * Fades from touch alpha to normal alpha, then clears pressed.
	 */
	class UnPressRunnable extends StateChanger {
		@Override
		public void run() {
			super.run();
			mAlphaAnim.start(mTouchAlpha, mNormalAlpha, mAlphaAnimDuration);
			// update the drawable
			setPressed(false);
			invalidate();
		}
	}

	/**
	 * Fades from normal alpha to touch alpha, then sets pressed.
	 */
	class PressRunnable extends StateChanger {
		@Override
		public void run() {
			super.run();
			mAlphaAnim.start(mNormalAlpha, mTouchAlpha, mAlphaAnimDuration);
			// update the drawable
			setPressed(true);
			invalidate();
		}
	}
}
