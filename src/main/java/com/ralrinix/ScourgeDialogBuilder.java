/*
 * AlertDialog builder for the game; it adds nothing to the platform builder and takes its look
 * from the given context.
 */
package com.ralrinix;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The game's alert dialogs; the context passed in carries the ScourgeAlertDialog style.
 */
public class ScourgeDialogBuilder extends AlertDialog.Builder {

	public ScourgeDialogBuilder(Context context) {
		super(context);
	}
}
