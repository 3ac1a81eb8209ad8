/*
 * Tests Pilot Info and Pilot Skills for the default pilot. openPilotInfo is shared with other
 * tests: it clicks the menu button, checks the request code, builds the screen from the requested
 * intent, and waits for the experience line to fill. The tests cover the level and cap texts and
 * the menu button's reset when the result comes back. They also check that one skill point spent
 * and saved shows up as a damage boost in a new game, and that a database upgrade recreates the
 * score table when the default user row is missing. Another checks how level marks are counted.
 */
package com.ralrinix.pilotinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrinix.AppGameInstance;
import com.ralrinix.AppMainScreen;
import com.ralrinix.Host;
import com.ralrinix.R;
import com.ralrinix.SinglePlayerGameTest;
import com.ralrinix.sql.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PilotInfoTest {
	private static final String USER = "Scourge User";
	private AppMainScreen menu;
	private DataBaseHelper dh;

	@Before
	public void newUser() {
		menu = Host.openMenu();
		dh = Host.db(menu);
	}

	/** The Pilot Info button, then the activity it asks for, with the pilot's data shown. */
	public static PilotInfo openPilotInfo(AppMainScreen menu) {
		menu.findViewById(R.id.PilotInfo).performClick();
		// Takes the request the menu made, so its request code can be checked and its intent
		// reused.
		ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(AppMainScreen.VISITED_UPGRADE_SCREEN, request.requestCode);
		PilotInfo info = Robolectric.buildActivity(PilotInfo.class, request.intent).setup().get();
		// The data arrives after setup, so the test waits for a non-empty experience line, then
		// gives the rest of the screen 200 ms.
		Host.until(() -> ((TextView) info.findViewById(R.id.ExperiencePoints)).length() > 0);
		Host.run(200);
		return info;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void pilotInfoShowsTheLevelLineAndTheCreditCap() {
		PilotInfo info = openPilotInfo(menu);
		assertEquals("Scourge Fighter is level 1 (0/1250)", text(info, R.id.ExperiencePoints));
		assertEquals("Pilot Skills", text(info, R.id.SkillsButton));
		assertEquals("Maximum credits allowed is 100,000 credits", text(info, R.id.UnlimitedCreditsStatus));
		assertTrue(info.findViewById(R.id.BuyButton).isEnabled());

		// The highlight is set first, so the reset to scourge_button when the result comes back
		// can be seen.
		menu.findViewById(R.id.PilotInfo).setBackgroundResource(R.drawable.scourge_button_highlight);
		info.finish();
		shadowOf(menu).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), null);
		assertEquals(R.drawable.scourge_button, shadowOf(menu.findViewById(R.id.PilotInfo).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aSkillPointSpentAndSavedReachesTheNextGame() {
		// This cached level row moves the pilot past level 1: the skills button then reads Level
		// Up! and one skill point is free.
		dh.insertCachedLevel(USER, 1, new byte[1], 2000, 2000, false);
		PilotInfo info = openPilotInfo(menu);
		assertEquals("Level Up!", text(info, R.id.SkillsButton));
		info.findViewById(R.id.SkillsButton).performClick();
		PilotSkills skills = Robolectric.buildActivity(PilotSkills.class, shadowOf(info).getNextStartedActivity()).setup().get();
		ListView list = (ListView) skills.findViewById(R.id.SkillList);
		// One row per skill, nine in all, once the list has been laid out.
		Host.until(() -> list.getChildCount() == 9);
		assertEquals("1", text(skills, R.id.SkillPoints));

		View plus = ((ViewGroup) list.getChildAt(0)).findViewById(R.id.skillplus);
		View minus = ((ViewGroup) list.getChildAt(0)).findViewById(R.id.skillminus);
		Host.tap(plus);
		Host.tap(minus);
		// Plus, minus, plus takes the free points from 1 to 0, back to 1, then to 0.
		Host.tap(plus);
		Host.run(200);
		assertEquals("0", text(skills, R.id.SkillPoints));
		// Each redraw reuses the list's rows.
		assertEquals(9, skills.mViews.size());
		skills.onBackPressed();
		// Back asks whether to save, and the positive button saves; the write is awaited through
		// the database.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.until(() -> dh.getSkillPower(USER) == 1);
		assertEquals(2, dh.getCurrentLevel(USER));

		AppGameInstance game = SinglePlayerGameTest.startGame(menu);
		// One point in the first skill shows up in the next game as a DamageBoost of 1.01.
		assertEquals(1.01f, SinglePlayerGameTest.bonuses(game).DamageBoost, 1e-6);
	}

	@Test
	public void anUpgradeOfADatabaseWithoutTheDefaultUserStillAddsTheScoreTable() throws Exception {
		SQLiteDatabase db = dh.getDb();
		db.delete("UserData", "user = ?", new String[] {USER});
		// With the default user's row and LastScore both gone, the upgrade from 69 to 73 must
		// still create LastScore, or the upsert below fails.
		db.execSQL("DROP TABLE LastScore");
		SQLiteOpenHelper helper = ReflectionHelpers.callConstructor(
				Class.forName("com.ralrinix.sql.DataBaseHelper$OpenHelper").asSubclass(SQLiteOpenHelper.class),
				ClassParameter.from(Context.class, menu));
		helper.onUpgrade(db, 69, 73);
		dh.upsertLastScore(USER, new byte[1]);
	}

	@Test
	public void experiencePastSeveralMarksGivesALevelAndAPointForEach() {
		// From level 1, 7000 passes two marks and gives level 3 with 750 as the second entry; 1249
		// is one short of the 1250 mark and stays at level 1.
		assertEquals(3, PilotSkills.getActualLevel(1, 7000)[0]);
		assertEquals(750, PilotSkills.getActualLevel(1, 7000)[1]);
		assertEquals(1, PilotSkills.getActualLevel(1, 1249)[0]);
	}
}
