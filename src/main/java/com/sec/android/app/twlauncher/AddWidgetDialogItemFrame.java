/*
 * Holds the icon image as a GL surface and draws it fitted into the frame's bounds, scaling down
 * an oversized image and otherwise centring it horizontally on the bottom edge. Children are laid
 * out at the origin at their measured size.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import samsung.tw4.nextgen.R;

class AddWidgetDialogItemFrame extends ViewGroup {

	public AddWidgetDialogItemFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected GLChildSurface mSurface;

	@Override
	public void onFinishInflate() {
		ImageView image = (ImageView) findViewById(R.id.icon);
		mSurface = new GLChildSurface(image, GLCanvas.RetainedSurface.BitmapPolicy.RECYCLE);
		mSurface.invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			// The raw 480 carries no mode bits, so each child gets an UNSPECIFIED spec with size
			// 480.
			child.measure(480, 480);
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}
	}

	public boolean drawGL(GLCanvas canvas) {
		// Fit
		float width = getWidth();
		float height = getHeight();

		float measuredWidth = mSurface.getWidth();
		float measuredHeight = mSurface.getHeight();

		canvas.save();
		// Width-dominant overflow scales to fit the width and bottom-aligns, e.g. a 200x120
		// surface in a 100x100 frame scales by 0.5 and moves down 40.
		if (measuredWidth > width && measuredWidth - width > measuredHeight - height) {
			canvas.translate(0, height - (measuredHeight * width / measuredWidth) );
			canvas.scale(width / measuredWidth, width / measuredWidth);
		} else if (measuredHeight > height) {
			canvas.translate((width - measuredWidth * height / measuredHeight) / 2, 0);
			canvas.scale(height / measuredHeight, height / measuredHeight);
		} else {
			if (measuredWidth < width) {
				canvas.translate((width - measuredWidth) / 2, 0);
			}

			if (measuredHeight < height) {
				canvas.translate(0, height - measuredHeight);
			}
		}

		mSurface.postUploadIfNeeded();
		canvas.drawSurface(mSurface, 0, 0, measuredWidth, measuredHeight);
		canvas.restore();

		// The frame itself never animates.
		return false;
	}
}
