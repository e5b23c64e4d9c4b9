/*
 * Shows one entry of the add-widget dialog: an icon and a label filled either from a Samsung
 * widget item or from a standard AppWidgetProviderInfo, and drawn through GL surfaces. drawGL
 * stacks entries by grouping position, pushing later ones back and fading them while collapsed,
 * and fades the label in with the factor from getExpandedFactor. onFinishInflate must run before
 * any setter or draw, since it looks up the icon, label and frame views they use.
 */
package com.sec.android.app.twlauncher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import samsung.tw4.nextgen.R;

class AddWidgetDialogItem extends LinearLayout implements AddWidgetDialog.Child {
    private AppWidgetProviderInfo mInfo;
    private SamsungAppWidgetItem mSamsungInfo;
    private PackageManager mPackageManager;

    /**
     * Phantom items draw at a fifth of their alpha.
     */
    private boolean mPhantom;

    private ImageView mIcon;

    private TextView mLabelView;
    private GLChildSurface mLabelSurface;
    private AddWidgetDialogItemFrame mFrame;

    private ScalarAnimator mGroupingAnimator;

    private int mGroupingPosition = 0;


    public AddWidgetDialogItem(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	mPackageManager = context.getPackageManager();
    }

    public void onFinishInflate() {
    	mIcon = (ImageView) findViewById(R.id.icon);
    	mLabelView = (TextView) findViewById(R.id.label);
    	mLabelSurface = new GLChildSurface(mLabelView, GLCanvas.RetainedSurface.BitmapPolicy.RECYCLE);
    	mLabelSurface.invalidate();
    	mFrame = (AddWidgetDialogItemFrame) findViewById(R.id.host);
    }

    public void setPhantom() {
    	mPhantom = true;
    }

    public void clearPhantom() {
    	mPhantom = false;
    }

    public void setSamsungAppWidgetInfo(SamsungAppWidgetItem info) {
    	Drawable iconDrawable = info.mWidgetIcon;
        // Prefer the preview image from the provider package when there is one
        if(info.mWidgetPreview != 0) {
            Context widgetProvidercontext = null;
            try {
                widgetProvidercontext = getContext().createPackageContext(info.mPackageName,
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if( widgetProvidercontext != null ) {
                try {
                    iconDrawable = widgetProvidercontext.getResources().getDrawable(info.mWidgetPreview);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        mIcon.setImageDrawable(iconDrawable);
        // The description takes priority over the title when present.
        if(info.mDescription != null)
    		mLabelView.setText(info.mDescription);
        else
        	mLabelView.setText(info.mWidgetTitle);
        // Setting this makes isSamsungAppWidget return true.
        mSamsungInfo = info;
    }

    public boolean isSamsungAppWidget() {
    	return mSamsungInfo != null;
    }

    public SamsungAppWidgetItem getSamsungAppWidgetInfo() {
    	return mSamsungInfo;
    }

    public void setInfo(AppWidgetProviderInfo info) {
		mLabelView.setText(info.label);

		mInfo = info;

		// The icon comes from the provider package's own resources; if the package is not found,
		// the label is still set but the icon is left unchanged.
		try {
			Resources resources = mPackageManager.getResourcesForApplication(info.provider.getPackageName());
			mIcon.setImageDrawable(resources.getDrawable(info.icon));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.e("AddWidgetDialogItem", "Unable to find icon resource in package for AppWidget " + info.label);
		}
    }

    public AppWidgetProviderInfo getInfo() {
    	return mInfo;
    }

    public View getDragView() {
    	return mIcon;
    }

	public boolean drawGL(GLCanvas canvas) {
		boolean animating = false;

		if (mPhantom) {
			canvas.accumulateAlpha(0.2f);
		}

		float expanded = getExpandedFactor();

 		// Fully collapsed items beyond position 3 are skipped, so only positions 0 to 3 draw in a
 		// collapsed stack.
 		if (expanded == 0 && mGroupingPosition > 3) {
 			return false;
 		}

 		// Collapsed items recede 20 units and lose 0.2 alpha per position, e.g. position 2 at
 		// expansion 0 moves to depth -40 at alpha 0.6; at full expansion both offsets vanish.
 		canvas.translate(0, 0, -20 * mGroupingPosition * (1-expanded));
 		canvas.accumulateAlpha(Math.max(0, 1 - 0.2f * mGroupingPosition * (1-expanded)));

		mFrame.drawGL(canvas);

		// The label fades with the expansion factor
		canvas.accumulateAlpha(expanded);
		mLabelSurface.postUploadIfNeeded();
		canvas.drawSurface(mLabelSurface, mLabelView.getLeft(), mLabelView.getTop(), mLabelView.getRight(), mLabelView.getBottom());
		// While the grouping animation runs, the parent is asked to lay out again because
		// getLayoutWidth changes with the factor, and returning true tells the caller to keep
		// drawing frames.
		if (mGroupingAnimator != null && mGroupingAnimator.isAnimating()) {
			((View) getParent()).requestLayout();
			animating = true;
		}

		return animating;
	}

	@Override
	public void drawReflection(GLCanvas canvas) {
	}

	public float getExpandedFactor() {
		// Without an animator, the factor is 1 when visible and 0 otherwise.
		return mGroupingAnimator == null ? (getVisibility() == VISIBLE ? 1 : 0) : mGroupingAnimator.get(SystemClock.uptimeMillis());
	}

	/**
	 * Width shrinks with the factor, e.g. measured width 100 with offset 10 at factor 0.5 gives
	 * 55.
	 */
	public float getLayoutWidth(int offset) {
		return (getMeasuredWidth() + offset) * getExpandedFactor();
	}
}
