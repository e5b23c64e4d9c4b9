/*
 * Draws a widget-picker background and its children through a GL canvas instead of the normal
 * Android draw pass. Registered height providers are summed each frame, and a dark band of that
 * total height is drawn along the bottom before each child draws at its own offset. The view hides
 * itself once no child reports ongoing drawing and the band height is zero.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedList;

class AddToWorkspaceBackground extends FrameLayout implements GLSurfaceViewGroup.DispatchDrawGL {
	/**
	 * Queried in registration order on every GL frame; nothing removes providers, so adding one
	 * twice counts its height twice.
	 */
	private LinkedList<HeightProvider> mHeightProviders = new LinkedList<HeightProvider>();

	public AddToWorkspaceBackground(Context context) {
		super(context);
	}

	public AddToWorkspaceBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AddToWorkspaceBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface HeightProvider {
		public float getBackgroundHeight();
	}

	public void addHeightProvider(HeightProvider provider) {
		mHeightProviders.add(provider);
	}

	/**
	 * Left empty so the standard software pass draws nothing; all output comes from
	 * dispatchDrawGL.
	 */
	@Override
	public void dispatchDraw(Canvas canvas) {}

	@Override
	public void draw(Canvas canvas) {}

	private float getHeightSum() {
		float sum = 0;
		for (HeightProvider provider : mHeightProviders) {
			sum += provider.getBackgroundHeight();
		}
		return sum;
	}

	public boolean dispatchDrawGL(GLCanvas canvas) {
		boolean drawing = false;

		float translucentHeight = getHeightSum();
		if (translucentHeight > 0) {
		canvas.save();
		canvas.setColor(0, 0, 0, 0.8f);
		// The band spans the full width from the bottom up, e.g. a view 800 tall with heights
		// summing to 120 fills y 680 to 800.
		canvas.drawRect(0, getHeight() - translucentHeight, getWidth(), getHeight());
		canvas.restore();
		}

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			final int vis = child.getVisibility();
			if (vis == View.VISIBLE || child.getAnimation() != null) {
				try {
					// Children that do not implement DispatchDrawGL are logged and skipped.
					GLSurfaceViewGroup.DispatchDrawGL glChild = (GLSurfaceViewGroup.DispatchDrawGL) child;
					child.computeScroll();
					canvas.save();
					canvas.translate(child.getLeft() - child.getScrollX(), child.getTop() - child.getScrollY());
					drawing |= glChild.dispatchDrawGL(canvas);
					canvas.restore();
				} catch (ClassCastException e) {
					Log.e("AddToWorkspaceBackground", "Child is not of type GLSurfaceViewGroup.DispatchDrawGL", e);
				}
			}
		}

		// A negative height sum draws no band and also keeps the view visible.
		if (!drawing && translucentHeight == 0) {
			setVisibility(INVISIBLE);
		}

		return drawing;
	}
}
