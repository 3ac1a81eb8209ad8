/*
 * List preference that, when the user confirms the CUSTOM entry, opens the system content picker
 * for images through the activity in act. The picked result comes back to that activity's
 * onActivityResult under the request code SELECT_PHOTO.
 */
package com.ralrinix.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * The background list. Choosing CUSTOM asks the user for a picture; the settings activity stores
 * the picked image's URI when it comes back with SELECT_PHOTO.
 */
public class PhotoListPreference extends ListPreference {
	public static final String CUSTOM = "CUSTOM";
	/** The activity that receives the picked picture. */
	public Activity act;

	public PhotoListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// super has already stored the confirmed choice, so getValue holds the new entry; act must
		// be set before this runs.
		if (positiveResult && CUSTOM.equals(getValue())) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			act.startActivityForResult(pick, SpaceWallpaperSettings.SELECT_PHOTO);
		}
	}
}
