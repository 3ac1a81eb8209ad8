/*
 * Preference whose row is the standard title and summary view with a seek bar stacked beneath it.
 * The stored int is restored or set up in onSetInitialValue, put on the bar in onBindView, and
 * tracked in mValue while the user drags. It is written and shown as the summary only when the
 * drag ends and the change listener accepts it.
 */
package com.ralrinix.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A preference row with a seek bar that stores an int under its key. The maximum and the default
 * come from android:max and android:defaultValue.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private int mMax;
	int mValue;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Falls back to 100 when the layout gives no android:max.
		mMax = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
	}

	public void setMax(int max) {
		mMax = max;
		notifyChanged();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (restorePersistedValue) {
			// mValue is still 0 here, so a key that was never persisted reads as 0.
			mValue = getPersistedInt(mValue);
		} else {
			mValue = (Integer) defaultValue;
			persistInt(mValue);
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(super.onCreateView(parent));
		layout.addView(new SeekBar(getContext()));
		return layout;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Child 1 is the seek bar added in onCreateView; the listener is taken off while max and
		// progress are set, so the setup is not reported as a change.
		SeekBar bar = (SeekBar) ((ViewGroup) view).getChildAt(1);
		bar.setOnSeekBarChangeListener(null);
		bar.setMax(mMax);
		bar.setProgress(mValue);
		bar.setOnSeekBarChangeListener(this);
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser)
			mValue = progress;
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		if (callChangeListener(mValue)) {
			persistInt(mValue);
			setSummary(String.valueOf(mValue));
		}
	}
}
