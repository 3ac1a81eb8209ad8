/*
 * Linear layout that paints its own background in one fixed ARGB colour, set in the constructor.
 */
package com.ralrinix.shipeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The item description popup: a see-through dark panel over the editor.
 */
public class TransparentPanel extends LinearLayout {

	public TransparentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xC0101830);
	}
}
