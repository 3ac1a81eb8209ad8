/*
 * Gives getParent the activity's real mParent field and makes finish pass on to the parent's
 * finishFromChild, so finishing an embedded game lets the menu react.
 */
package com.ralrinix;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for activities that the main menu embeds (LocalActivityManager): on a device an
 * embedded activity has its parent, and finishing it tells the parent. Robolectric's activity
 * shadow knows no parent, so its finish() only marks the activity finished.
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {
	@RealObject
	private Activity mReal;

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(mReal, "mParent");
	}

	@Implementation
	protected void finish() {
		// super.finish marks this activity finished first; a top-level activity has a null parent,
		// and then that is all that happens.
		super.finish();
		Activity parent = getParent();
		if (parent != null)
			parent.finishFromChild(mReal);
	}
}
