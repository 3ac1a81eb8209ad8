/*
 * Shows the settings screen over the "spacesettings" preference file and keeps per-user data in
 * the database helper in step with it. The user list is rebuilt from the stored users plus an
 * add-user entry; choosing that entry opens CreateNewUserDialog, whose dismiss listener rebuilds
 * the user and slot lists. Choosing a real user copies its pilot and selected slot from the
 * database into preferences, while edits to pilot or slot are written back to that user's database
 * row. Each change the listener sees refreshes that item's summary and tells the backup service
 * that data changed.
 */
package com.ralrinix.settings;

import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.widget.Toast;

import com.ralrinix.DataStore;
import com.ralrinix.Misc;
import com.ralrinix.R;
import com.ralrinix.ScourgeApplication;
import com.ralrinix.shipeditor.ShipEditorDesign;
import com.ralrinix.sql.DataBaseHelper;
import com.ralrinix.xml.XmlParser;

import java.util.ArrayList;

public class SpaceWallpaperSettings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String DEFAULT_USER = "Scourge User";
	public static final String DEFAULT_PILOT = "Scourge Fighter";
	/**
	 * Added as the last list entry with its own text as the value, so picking it stores this
	 * string as USER until the dismiss listener selects a real user again.
	 */
	public static final String ADD_NEW_USER = "Add New User";
	DataBaseHelper dh;
	private XmlParser mXmlParser;
	// Callback value for settings
	protected static final int SETTINGS_RETURN_VALUE = 50;
	/**
	 * Request code checked in onActivityResult; results that carry other codes are ignored.
	 */
	public static final int SELECT_PHOTO = 606;
	
	/**
	 * The user to reselect when the add-user dialog closes without adding; it is updated each time
	 * a real user is chosen.
	 */
	private String lastSelectedUser;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Load the preferences from an XML resource
		getPreferenceManager().setSharedPreferencesName("spacesettings");
		ScourgeApplication appState;

		// The file name is set before the preferences load, so the screen reads and writes the
		// same "spacesettings" file that updatePilotAndSlot and onActivityResult open directly.
		addPreferencesFromResource(R.layout.settings);

		setContentView(R.layout.settingslayout);

		appState = ((ScourgeApplication) getApplication());
		dh = appState.accessDH();
		// The user list holds the stored users. The one shown is the one to go back to if adding
		// a user is cancelled.
		setUserListPreferences();
		lastSelectedUser = ((ListPreference) findPreference(PrefStr.USER)).getValue();
		// Built before the summary loop because that loop can reach updatePrefSummary for USER,
		// which opens CreateNewUserDialog with this parser when the stored entry is the add-user
		// one.
		mXmlParser = new XmlParser(this, this.getResources(), new DataStore(), false, false);
		SharedPreferences sp = getPreferenceManager()
				.getSharedPreferences();
		// Registered here and again in onResume, and removed in onPause, so changes made while
		// paused do not reach onSharedPreferenceChanged.
		sp.registerOnSharedPreferenceChangeListener(this);

		// init the summaries
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
			Preference p = getPreferenceScreen().getPreference(i);
			initSummary(p);

			// Only top-level items get this slot setup and the seek-bar cap; items inside
			// categories get just their summaries through initSummary's recursion.
			if ((p.getKey()).equals(PrefStr.SLOT)) {
				ListPreference lp = (ListPreference) findPreference(PrefStr.USER);
				String user;
				if (lp == null)
					user = sp.getString(PrefStr.USER,
							PrefStr.DEFAULT_USER);
				else {
					user = lp.getValue();
				}
				setSlotListPreferences(user);
				updatePilotAndSlot(dh.getPilot(user),
						dh.getSelectedSlot(user));
			}
			// The exact class match excludes subclasses such as DifficultySeekBarPreference; a
			// matching bar is capped at the stored MAX_DIFFICULTY, 1 if none is stored.
			if(p.getClass() == SeekBarPreference.class)
			{
				SeekBarPreference ep = (SeekBarPreference) p;
				int maxdiff = sp.getInt(PrefStr.MAX_DIFFICULTY, 1);
				ep.setMax(maxdiff);
			}
			
		}
		// Requires a PhotoListPreference under BACKGROUND_BITMAP; if findPreference returns null,
		// this assignment throws.
		PhotoListPreference lp = (PhotoListPreference) findPreference(PrefStr.BACKGROUND_BITMAP);
		lp.act = this;
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick leaves the previous custom background URI in place.
        switch(requestCode) { 
        case SELECT_PHOTO:
            if(resultCode == RESULT_OK){  

            	
            	SharedPreferences app_preferences = getSharedPreferences("spacesettings", 0);
            	SharedPreferences.Editor editor = app_preferences.edit();            	
            	// The picked image's URI is stored as a string and commit() writes it
            	// synchronously.
            	editor.putString(PrefStr.BACKGROUND_CUSTOMBITMAP,
                        data.getData().toString());
            	editor.commit();
            	
            }
        }
    }
	

	/**
	 * Values equal labels, so the selected value is the user name.
	 */
	private void setUserListPreferences() {

		ListPreference lp = (ListPreference) findPreference(PrefStr.USER);

		
		// Users come first, in the order getUsers returns them, and the add-user entry is always
		// last.
		ArrayList<String> entries = dh.getUsers();
		entries.add(ADD_NEW_USER);
		String[] entrys = Misc.ArrayListToArray(entries);
		lp.setEntries(entrys);
		lp.setEntryValues(entrys);

	}
	
	/**
	 * The list is rebuilt first so that a newly inserted user is among the entry values before it
	 * is selected.
	 */
	private void setUserListPreferences(String user) {

		setUserListPreferences();
		ListPreference lp = (ListPreference) findPreference(PrefStr.USER);
		lp.setValue(user);
	}

	/**
	 * Labels read "index - design name", or "Empty Slot" when the slot has no stored design or it
	 * fails to deserialise, while values are the bare indices; slot 2 holding a design named Viper
	 * shows "2 - Viper" and stores "2".
	 */
	private void setSlotListPreferences(String user) {

		ListPreference lp = (ListPreference) findPreference(PrefStr.SLOT);

		ArrayList<String> entries = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();

		int numSlots = dh.getNumShipSlots(user);

		for (int i = 0; i < numSlots; i++) {
			sb.setLength(0);
			sb.append(i);
			sb.append(" - ");
			byte[] design = dh.getShipDesign(user, i);
			if (design != null) {
				ShipEditorDesign d = Misc.DeseraliseShipEditorDesign(design);
				if (d != null)
					sb.append(d.Name);
				else
					sb.append("Empty Slot");
			} else
				sb.append("Empty Slot");

			entries.add(sb.toString());
		}

		String[] entrys = Misc.ArrayListToArray(entries);

		String[] values = new String[entrys.length];

		for (int i = 0; i < values.length; i++)
			values[i] = String.valueOf(i);

		lp.setEntries(entrys);
		lp.setEntryValues(values);
		// The selection comes from the database, so the list follows the user's saved slot even if
		// preferences held a different one.
		lp.setValue(String.valueOf(dh.getSelectedSlot(user)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * findPreference returns null for keys not shown on this screen, and updatePrefSummary ignores
	 * null, but the backup request is still made.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		updatePrefSummary(findPreference(key));
		BackupManager bkp = new BackupManager(getApplicationContext());
		bkp.dataChanged();
	}

	/*
	 * Recursive method re-setting the preference summary (if applicaple) to it
	 * current value. For categories, we iterate on all child preferences.
	 */
	private void initSummary(Preference p) {
		// An exact class test, so subclasses of PreferenceCategory fall through to the later
		// branches.
		if (p.getClass() == PreferenceCategory.class) {
			PreferenceCategory pCat = (PreferenceCategory) p;
			for (int i = 0; i < pCat.getPreferenceCount(); i++)
				initSummary(pCat.getPreference(i));
		} else if (p instanceof SeekBarPreference) {
			SeekBarPreference ep = (SeekBarPreference) p;
			// Seek bars show their raw mValue instead of going through updatePrefSummary.
			ep.setSummary(String.valueOf(ep.mValue));
		}else
			updatePrefSummary(p);
	}

	/*
	 * Update the preference summary to it current value. ListPreferences carry
	 * their current value in their ".Entry" while EditTextPreferences carry it
	 * in their ".Text".
	 */
	private void updatePrefSummary(Preference p) {
		if (p != null) {
			SharedPreferences sp = getPreferenceManager()
					.getSharedPreferences();
			if (p instanceof ListPreference) {
				ListPreference listPref = (ListPreference) p;

				if ((p.getKey()).equals(PrefStr.SOUND_PREF)) {
					CharSequence entry = listPref.getEntry();

					if (entry != null
							&& entry.equals("Yes! Everyone can scream!"))
						Toast.makeText(this,
								"Wallpaper will only have sound in the next level",
								250).show();

					p.setSummary(listPref.getEntry());

				} else if ((p.getKey()).equals(PrefStr.USER)) {

					CharSequence entry = listPref.getEntry();

					if (entry != null) {
						// Choosing the add-user entry neither changes lastSelectedUser nor sets a
						// summary; the dismiss listener selects the user afterwards.
						if (entry.equals(ADD_NEW_USER)) {
							CreateNewUserDialog dialog = new CreateNewUserDialog(
									this, dh, mXmlParser);

							dialog.setOnDismissListener(new SettingDismissListener());

							dialog.show();
						} else {
							// Remembered so that a later add cancelled from the dialog can return
							// to this user.
							lastSelectedUser = listPref.getValue();
							updatePilotAndSlot(dh.getPilot(lastSelectedUser),
									dh.getSelectedSlot(lastSelectedUser));
							p.setSummary(listPref.getEntry());
						}
					}
				} else if ((p.getKey()).equals(PrefStr.SLOT)) {

					// The value is an index string built by setSlotListPreferences, and the choice
					// is saved to the current user's database row.
					int value = Integer.valueOf(listPref.getValue());
					ListPreference lp = (ListPreference) findPreference(PrefStr.USER);
					String user;
					if (lp == null)
						user = sp.getString(PrefStr.USER,
								PrefStr.DEFAULT_USER);
					else {
						user = lp.getValue();
					}

					dh.updateSelectedSlot(user, value);
					p.setSummary(listPref.getEntry());
				} else if ((p.getKey()).equals(PrefStr.BACKGROUND_BITMAP)) {
					
					
					p.setSummary(listPref.getEntry());
					
					
					
					
				}else {

					p.setSummary(listPref.getEntry());
				}
			} else if (p instanceof EditTextPreference) {
				EditTextPreference ep = (EditTextPreference) p;
				// A pilot edit is saved to the current user's database row; every edit-text item
				// then shows its text as its summary.
				if ((p.getKey()).equals(PrefStr.PILOT)) {

					ListPreference lp = (ListPreference) findPreference(PrefStr.USER);
					String user;
					if (lp == null)
						user = sp.getString(PrefStr.USER,
								PrefStr.DEFAULT_USER);
					else {
						user = lp.getValue();
					}
					dh.updatePilot(user, ep.getText());
					p.setSummary(ep.getText());
				}

				p.setSummary(ep.getText());
			}
		}
	}

	/**
	 * Writes slot and pilot into "spacesettings" and commits, then sets both widgets and refreshes
	 * their summaries. The commit also reaches onSharedPreferenceChanged for changed keys while
	 * the listener is registered, and that path calls updateSelectedSlot with the same slot.
	 */
	private void updatePilotAndSlot(String pilot, int slot) {
		SharedPreferences app_preferences = getSharedPreferences("spacesettings", 0);
    	SharedPreferences.Editor editor = app_preferences.edit();
		
		editor.putString(PrefStr.SLOT,
				String.valueOf(slot));
		editor.putString(PrefStr.PILOT,
				pilot);
		editor.commit();

		EditTextPreference ep = (EditTextPreference) findPreference(PrefStr.PILOT);
		ep.setText(pilot);
		updatePrefSummary(ep);
		ListPreference lp = (ListPreference) findPreference(PrefStr.SLOT);
		lp.setValue(String.valueOf(slot));
		updatePrefSummary(lp);
	}
	
	private class SettingDismissListener implements DialogInterface.OnDismissListener
	{
		public void onDismiss(DialogInterface dialog) {
			ArrayList<String> users = dh.getUsers();
			// With no stored users, a default user with the default pilot is inserted and shown at
			// slot 0.
			if(users != null && users.size() != 0)
			{
				// The dialog tells which user it inserted, if any; getUsers lists users by name,
				// not in the order they were added.
				String addedUser = ((CreateNewUserDialog) dialog).createdUser;
				// A null name means the dialog closed without a successful add, so the list
				// returns to the previous user.
				if(addedUser != null)
				{
					setUserListPreferences(addedUser);
					setSlotListPreferences(addedUser);
					updatePilotAndSlot(dh.getPilot(addedUser), dh.getSelectedSlot(addedUser));
				}
				else
				{
					setUserListPreferences(lastSelectedUser);
					setSlotListPreferences(lastSelectedUser);
				}
			}
			else
			{
				dh.insertNewUser(DEFAULT_USER, DEFAULT_PILOT, mXmlParser);
				setUserListPreferences(DEFAULT_USER);
				setSlotListPreferences(DEFAULT_USER);
				updatePilotAndSlot(DEFAULT_PILOT, 0);
			}
			
		}
	}

}
