/*
 * Adds only a check box field to SeekBarPreference; construction passes straight to the parent.
 */
package com.ralrinix.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class DifficultySeekBarPreference extends SeekBarPreference {
	CheckBox mIncreaseDiff;

	public DifficultySeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
}
