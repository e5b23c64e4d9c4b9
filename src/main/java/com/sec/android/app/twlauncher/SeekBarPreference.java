/*
 * Dialog preference that picks an integer between a minimum and a maximum with a seek bar. The
 * bounds come from the app's attribute namespace and the default from the Android namespace. The
 * dialog is rebuilt on each open from the persisted value, slider moves update a working value and
 * the on-screen number, and that value is saved only when the dialog closes with a positive
 * result.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekBarPreference extends DialogPreference 
	implements SeekBar.OnSeekBarChangeListener {

    private static final String ANDROID_NS="http://schemas.android.com/apk/res/android";
    private static final String PREFERENCE_NS="http://schemas.android.com/apk/res/samsung.tw4.nextgen";
    private static final String ATTR_MIN_VALUE ="minValue";
    private static final String ATTR_MAX_VALUE ="maxValue";
    private static final String ATTR_DEFAULT_VALUE ="defaultValue";

    /**
     * Fallbacks used when the XML leaves out the attributes: a range from 1 to 5 with a starting
     * value of 5.
     */
    private static final int DEFAULT_MIN_VALUE = 1;
    private static final int DEFAULT_MAX_VALUE = 5;
    private static final int DEFAULT_CURRENT_VALUE = 5;
    
    private final int mMinValue;
    private final int mMaxValue;
    private final int mDefaultValue;
    
    private int mCurrentValue;
    private TextView mValueText;
    private SeekBar mSeekBar;
    
    public SeekBarPreference(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	mMinValue = attrs.getAttributeIntValue(PREFERENCE_NS, ATTR_MIN_VALUE, DEFAULT_MIN_VALUE);
    	mMaxValue = attrs.getAttributeIntValue(PREFERENCE_NS, ATTR_MAX_VALUE, DEFAULT_MAX_VALUE);
    	mDefaultValue = attrs.getAttributeIntValue(ANDROID_NS, ATTR_DEFAULT_VALUE, DEFAULT_CURRENT_VALUE);
    }
    
	@Override
	protected View onCreateDialogView() {
		// The working value is reloaded from storage on every open, so a value from a cancelled
		// session is discarded.
		mCurrentValue = getPersistedInt(mDefaultValue);
		LayoutInflater inflater = 
			   (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     View view = inflater.inflate(samsung.tw4.nextgen.R.layout.dialog_slider, null);
     TextView minText = (TextView)view.findViewById(samsung.tw4.nextgen.R.id.min_value);
     minText.setText(Integer.toString(mMinValue));
     TextView maxText = (TextView)view.findViewById(samsung.tw4.nextgen.R.id.max_value);
     maxText.setText(Integer.toString(mMaxValue));
     mSeekBar = (SeekBar)view.findViewById(samsung.tw4.nextgen.R.id.seek_bar);
     // The seek bar counts from 0, so the range is shifted by the minimum. With a minimum of 1 and
     // a maximum of 5 the bar runs 0..4, and a stored 3 becomes progress 2. SeekBar clamps any
     // progress outside 0..max.
     mSeekBar.setMax(mMaxValue - mMinValue);
     mSeekBar.setProgress(mCurrentValue - mMinValue);
     mSeekBar.setOnSeekBarChangeListener(this);
     mValueText = (TextView)view.findViewById(samsung.tw4.nextgen.R.id.current_value);
     mValueText.setText(Integer.toString(mCurrentValue));
     return view;
		
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// A cancelled dialog leaves the stored value untouched. notifyChanged runs even when
		// nothing is persisted, so listeners still see the new value.
		if(positiveResult){
			if (shouldPersist())
				persistInt(mCurrentValue);
			
			notifyChanged();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		// Maps the bar position back into the preference range; with a minimum of 1, progress 2
		// gives 3.
		mCurrentValue = mMinValue + value;
		mValueText.setText(Integer.toString(mCurrentValue));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
	}

}
