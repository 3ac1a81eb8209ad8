/*
 * Tests the scoreboard and score sending against a StandInLeaderboard started for each test.
 * CloudEndpointUtils.ROOT_URL_SETTING points the app at that server, and the After step stops it
 * and clears the property. The device has two accounts, and the one in use is kept as the
 * "accountName" preference. The tests cover ranking order with the pilot's own row marked, level
 * ends that send only better scores, the account picker when no account is chosen, and a server
 * that is down.
 */
package com.ralrinix.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.common.AccountPicker;
import com.ralrinix.AppGameInstance;
import com.ralrinix.AppMainScreen;
import com.ralrinix.CloudEndpointUtils;
import com.ralrinix.GameEngine;
import com.ralrinix.Host;
import com.ralrinix.Misc;
import com.ralrinix.R;
import com.ralrinix.SinglePlayerGameTest;
import com.ralrinix.scoreendpoint.model.Score;

import java.util.concurrent.atomic.AtomicBoolean;

import leaderboard.StandInLeaderboard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScoreScreenTest {
	private static final String ACE = "ace@example.com", BEE = "bee@example.com";
	private StandInLeaderboard server;
	private AppMainScreen menu;
	private SharedPreferences prefs;

	@Before
	public void deviceWithTwoAccounts() throws Exception {
		server = new StandInLeaderboard(0);
		// Set before the menu opens, so every endpoint call in the test reaches this server.
		System.setProperty(CloudEndpointUtils.ROOT_URL_SETTING, server.rootUrl());
		menu = Host.openMenu();
		for (String name : new String[] {ACE, BEE})
			shadowOf(AccountManager.get(menu)).addAccount(new Account(name, "com.google"));
		prefs = menu.getSharedPreferences("spacesettings", 0);
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty(CloudEndpointUtils.ROOT_URL_SETTING);
	}

	private ScoreScreen openScoreboard() {
		menu.findViewById(R.id.Scoreboard).performClick();
		// Builds the scoreboard from the intent the menu started, then gives its first load 500
		// ms.
		ScoreScreen screen = Robolectric.buildActivity(ScoreScreen.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		Host.run(500);
		return screen;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static TableLayout table(ScoreScreen screen) {
		// The scrolling table's first child is the TableLayout that holds one row per score.
		return (TableLayout) ((ScrollingTable) screen.findViewById(R.id.ScoreTable)).getChildAt(0);
	}

	@Test
	public void theScoreboardListsTheUpsertedScoresInOrderWithThePilotsRank() {
		assertNotNull(new SubmitScoreService(menu, ACE).submitScore("Ace", 500, 3, 3, 2));
		assertNotNull(new SubmitScoreService(menu, BEE).submitScore("Bee", 900, 5, 5, 4));
		// Ace is the chosen pilot, and 500 is below Bee's 900, so the rank line reads 2 of 2.
		prefs.edit().putString("accountName", ACE).commit();

		ScoreScreen screen = openScoreboard();
		Host.until(() -> text(screen, R.id.EnsureOnline).startsWith("Ranked"));
		assertEquals("Ranked 2 of 2", text(screen, R.id.EnsureOnline));
		TableLayout rows = table(screen);
		assertEquals(2, rows.getChildCount());
		TableRow first = (TableRow) rows.getChildAt(0), second = (TableRow) rows.getChildAt(1);
		// Rows are ordered highest points first, so Bee's 900 comes before Ace's 500.
		assertEquals("Bee", ((TextView) first.findViewById(R.id.scorepilotname)).getText().toString());
		assertEquals("900", ((TextView) first.findViewById(R.id.scoremaxpoints)).getText().toString());
		assertEquals("Ace", ((TextView) second.findViewById(R.id.scorepilotname)).getText().toString());
		// Only the chosen pilot's row gets this background colour.
		assertEquals(0xff9c7419, ((ColorDrawable) second.getBackground()).getColor());
	}

	@Test
	public void levelEndsSendTheScoreOnlyWhenItBeatsTheLastOneSent() {
		prefs.edit().putString("accountName", ACE).commit();
		AppGameInstance game = SinglePlayerGameTest.startGame(menu);
		GameEngine engine = SinglePlayerGameTest.engine(game);
		// Only scores that beat the last one sent go out: 170 is sent, 20 is not, 240 is sent, and
		// 200 is not, leaving 240 on the server and in LastScore.
		for (long points : new long[] {170, 20, 240, 200}) {
			SinglePlayerGameTest.store(game).mKilledPoints = points;
			// Each level the game plays has its own seed, the key of its cached row.
			ReflectionHelpers.setField(ReflectionHelpers.getField(engine, "mLevel"), "mSeed", points);
			engine.updateDatabase();
			// The level end's task reads the points when it runs, one task after another.
			AtomicBoolean done = new AtomicBoolean();
			// A marker queued behind the level end's task lets the test wait until that task has
			// run, before the next pass changes the points it reads.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
			Host.until(done::get);
		}

		Score sent = server.ranking().get(0);
		assertEquals(ACE, sent.getAccountName());
		assertEquals("Scourge Fighter", sent.getPilotName());
		assertEquals(240L, sent.getPointsThisLevel().longValue());
		Score last = Misc.DeseraliseScore(Host.db(menu).getLastScore(engine.USER));
		assertEquals("Scourge Fighter", last.getPilotName());
		assertEquals(240L, last.getPointsThisLevel().longValue());
		assertEquals(engine.MAX_DIFFICULTY, last.getMaxDifficulty().intValue());
		// Four level ends leave one LastScore row for the user, so the row is replaced rather than
		// added.
		assertEquals(1, DatabaseUtils.queryNumEntries(Host.db(menu).getDb(), "LastScore", "user = ?", new String[] {engine.USER}));
	}

	@Test
	public void withNoAccountChosenThePickerOpensAndNothingIsSentUntilItAnswers() {
		ScoreScreen screen = openScoreboard();
		// With no accountName saved, the screen asks for a picker and leaves the status empty
		// until it answers.
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(AccountPicker.ACTION_CHOOSE_ACCOUNT, picker.intent.getAction());
		assertEquals("", text(screen, R.id.EnsureOnline));

		// Choosing Bee saves the account and shows it as unranked, with no rows, because nothing
		// was submitted.
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, BEE));
		Host.until(() -> text(screen, R.id.EnsureOnline).equals("Your pilot is unranked!"));
		assertEquals(BEE, prefs.getString("accountName", null));
		assertEquals(0, table(screen).getChildCount());
	}

	@Test
	public void aServerThatIsDownLeavesTheScreenWithoutRows() {
		prefs.edit().putString("accountName", ACE).commit();
		// With the server stopped before the screen opens, the status stays on Loading Scores for
		// 3000 ms and no rows appear.
		server.stop();
		ScoreScreen screen = openScoreboard();
		Host.run(3000);
		assertEquals("Loading Scores", text(screen, R.id.EnsureOnline));
		assertEquals(0, table(screen).getChildCount());
	}
}
