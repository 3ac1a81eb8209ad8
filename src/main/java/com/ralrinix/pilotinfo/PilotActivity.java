/*
 * Base activity that holds the current user name and database helper for subclasses to fill in and
 * share.
 */
package com.ralrinix.pilotinfo;

import android.app.Activity;

import com.ralrinix.sql.DataBaseHelper;

public class PilotActivity extends Activity
{
	String mUser;
	DataBaseHelper dh;
}
