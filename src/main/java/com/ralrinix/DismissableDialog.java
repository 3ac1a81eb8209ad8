package com.ralrinix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * An AlertDialog that lets touches outside of its window pass through to the
 * windows behind it, is told about touches outside of its window, and
 * dismisses itself when the user lifts a finger on it.
 * @see AlertDialog
 */
public class DismissableDialog extends AlertDialog {
	
	/**
	 * @see AlertDialog#AlertDialog(Context)
	 */
	public DismissableDialog(Context con)
	{		
		super(con);
		init();
	}
	
	/**
	 * Called after super() in every constructor, so the window flags are set on the window before
	 * the dialog is first shown.
	 */
	private void init()
	{	
		Window w = getWindow();
		// Touches outside the dialog reach the windows behind it instead of being blocked by the
		// dialog.
		w.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		w.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
	}
	
	/**
	 * @see AlertDialog#AlertDialog(Context, boolean, DialogInterface.OnCancelListener)
	 */
	protected DismissableDialog(
			Context context, 
			boolean cancelable, 
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}
	
	/**
	 * @see AlertDialog#AlertDialog(Context, int)
	 */
	public DismissableDialog(Context context, int theme) {
		super(context, theme);
		init();
	}
	
	/**
	 * @see AlertDialog#onTouchEvent(MotionEvent)
	 */
	@Override
	public boolean onTouchEvent (MotionEvent event)
	{
		boolean ret = false;
		// getActionMasked strips the pointer index. Only a lift dismisses; down and move events
		// return false.
		if (event.getActionMasked() == MotionEvent.ACTION_UP)
		{
			dismiss();
			ret = true;
		}
		
		return ret;
	}
}
