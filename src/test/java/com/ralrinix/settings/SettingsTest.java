/*
 * Robolectric tests that drive the settings screen reached from the main menu and check what it
 * writes to the "spacesettings" preferences and the pilot database. Each test starts from a new
 * menu and opens settings through the menu's button. It then works the preferences through two
 * helpers: choose taps a list preference and one of its entries, and bar builds a preference's row
 * to reach its seek bar. Assertions read back the stored values, the summaries, and the users and
 * ship designs held by DataBaseHelper.
 */
package com.ralrinix.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.ralrinix.AppMainScreen;
import com.ralrinix.DataStore;
import com.ralrinix.Host;
import com.ralrinix.R;
import com.ralrinix.sql.DataBaseHelper;
import com.ralrinix.xml.XmlParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	private AppMainScreen menu;
	private DataBaseHelper dh;
	private SharedPreferences prefs;

	/**
	 * Runs before each test, so every test gets its own menu, database helper and preferences.
	 */
	@Before
	public void newUser() {
		menu = Host.openMenu();
		dh = Host.db(menu);
		prefs = menu.getSharedPreferences("spacesettings", 0);
	}

	private SpaceWallpaperSettings openSettings() {
		menu.findViewById(R.id.OpenSettings).performClick();
		// Robolectric only records the intent the click started, so the activity is built here
		// from that same intent and taken through setup.
		SpaceWallpaperSettings settings = Robolectric.buildActivity(SpaceWallpaperSettings.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		Host.run(200);
		return settings;
	}

	/** A tap on a list preference, then on one of its entries. */
	private static void choose(ListPreference preference, String entry) {
		// onClick is protected, hence reflection; the call still dispatches to the list
		// preference's own override, which shows its list dialog.
		ReflectionHelpers.callInstanceMethod(Preference.class, preference, "onClick");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Maps the shown label to the row to click: for "Circles", its position in the entries
		// gives the value CIRCLES, whose index is that row. A label not in the list gives -1 and
		// fails on the array lookup.
		int index = preference.findIndexOfValue(preference.getEntryValues()[java.util.Arrays.asList(preference.getEntries()).indexOf(entry)].toString());
		ListView items = dialog.getListView();
		items.getOnItemClickListener().onItemClick(items, null, index, index);
		// The list dismisses itself from a runnable posted to its window, which Robolectric loses.
		dialog.dismiss();
		Host.run(200);
	}

	private static SeekBar bar(SpaceWallpaperSettings settings, String key) {
		// The row is built anew for this settings screen, and child 1 is taken as the seek bar, so
		// this follows the order of the row's layout.
		View row = settings.findPreference(key).getView(null, (ListView) settings.findViewById(android.R.id.list));
		return (SeekBar) ((ViewGroup) row).getChildAt(1);
	}

	@Test
	public void aChangedSettingIsStoredAsTheGameReadsItAndShownInItsSummary() {
		SpaceWallpaperSettings settings = openSettings();
		ListPreference control = (ListPreference) settings.findPreference("control_mode");
		choose(control, "Circles");
		assertEquals("CIRCLES", prefs.getString("control_mode", null));
		assertEquals("Circles", control.getSummary());

		SeekBarPreference sensitivity = (SeekBarPreference) settings.findPreference("sensitivity");
		SeekBar seek = bar(settings, "sensitivity");
		// The preference's listener calls are made by hand in a drag's order, change then release,
		// before the stored value is read.
		seek.setProgress(120);
		sensitivity.onProgressChanged(seek, 120, true);
		sensitivity.onStopTrackingTouch(seek);
		assertEquals(120, prefs.getInt("sensitivity", 0));
		assertEquals("120", sensitivity.getSummary());
	}

	@Test
	public void theDifficultyBarStopsAtTheHighestDifficultyReached() {
		// A new pilot's bar stops at 1. Each bar call opens a fresh settings screen, so the 7
		// written to max_difficulty shows on reopening, while sensitivity keeps its own maximum of
		// 500.
		assertEquals(1, bar(openSettings(), "difficulty").getMax());
		prefs.edit().putInt("max_difficulty", 7).commit();
		assertEquals(7, bar(openSettings(), "difficulty").getMax());
		assertEquals(500, bar(openSettings(), "sensitivity").getMax());
	}

	@Test
	public void aPilotAddedThroughTheDialogGetsTheDefaultShipAndIsSelected() {
		SpaceWallpaperSettings settings = openSettings();
		// This entry opens the name dialog instead of selecting a pilot. The name is saved with a
		// default ship in design slot 0 and becomes both scourge_user and scourge_pilot.
		choose((ListPreference) settings.findPreference("scourge_user"), "Add New User");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.EditViewPilotName)).setText("Maverick");
		dialog.findViewById(R.id.OkButton).performClick();
		Host.run(200);

		assertTrue(dh.getUsers().contains("Maverick"));
		assertNotNull(dh.getShipDesign("Maverick", 0));
		assertEquals("Maverick", prefs.getString("scourge_user", null));
		assertEquals("Maverick", prefs.getString("scourge_pilot", null));
		assertEquals("Maverick", settings.findPreference("scourge_user").getSummary());
	}

	@Test
	public void theUserListHoldsTheStoredPilotsAndOneIsChosenFromIt() {
		// Stored straight into the database before settings open, so the entry must come from the
		// user list built when the screen starts.
		dh.insertNewUser("Goose", "Goose", new XmlParser(menu, menu.getResources(), new DataStore(), false, false));
		SpaceWallpaperSettings settings = openSettings();
		ListPreference users = (ListPreference) settings.findPreference("scourge_user");
		choose(users, "Goose");
		assertEquals("Goose", prefs.getString("scourge_user", null));
		assertEquals("Goose", users.getSummary());
	}

	@Test
	public void aNameAlreadyTakenIsRefused() {
		SpaceWallpaperSettings settings = openSettings();
		choose((ListPreference) settings.findPreference("scourge_user"), "Add New User");
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.EditViewPilotName);
		// The lower-case spelling of the one pilot a new menu starts with, so the refusal ignores
		// case; the dialog stays open with an error and no user is added.
		name.setText("scourge user");
		dialog.findViewById(R.id.OkButton).performClick();
		assertTrue(dialog.isShowing());
		assertNotNull(name.getError());
		assertEquals(1, dh.getUsers().size());
	}

	@Test
	public void aCustomBackgroundStoresThePickedImage() {
		SpaceWallpaperSettings settings = openSettings();
		choose((ListPreference) settings.findPreference("background_bitmap"), "Custom picture");
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(SpaceWallpaperSettings.SELECT_PHOTO, pick.requestCode);
		assertEquals("image/*", pick.intent.getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// receiveResult finds the request code from the intent the activity started, so
		// pick.intent is the one passed back.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked.toString(), prefs.getString("background_custom_bitmap", null));
		assertEquals("CUSTOM", prefs.getString("background_bitmap", null));
	}
}
