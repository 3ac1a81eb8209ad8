package com.ralrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ralrinix.formation.FormationGenerator;
import com.ralrinix.formation.FormationLevelTemplate;
import com.ralrinix.ship.PlayerBonuses;
import com.ralrinix.ship.PlayerShip;
import com.ralrinix.sql.DataBaseHelper;
import com.ralrinix.xml.XmlParser;

import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SinglePlayerGameTest {
	private static final String USER = "Scourge User";
	private AppMainScreen menu;
	private DataBaseHelper dh;

	@Before
	public void openMenu() {
		menu = Host.openMenu();
		dh = Host.db(menu);
	}

	/** Start Game, then OK on the design picker, as the pilot does. */
	public static AppGameInstance startGame(AppMainScreen menu) {
		menu.findViewById(R.id.StartGame).performClick();
		AppGameInstance game = (AppGameInstance) menu.getLocalActivityManager().getActivity(AppGameInstance.class.getName());
		Host.until(() -> game.findViewById(R.id.OkTouchButton).hasOnClickListeners());
		game.findViewById(R.id.OkTouchButton).performClick();
		Host.until(() -> game.mGame.initialisedData == InitState.READY);
		return game;
	}

	public static PlayerShip playerShip(AppGameInstance game) {
		return game.mGame.mLevel.mOwningPlayerShip;
	}

	public static GameEngine engine(AppGameInstance game) {
		return game.mGame;
	}

	public static DataStore store(AppGameInstance game) {
		return game.mGame.mDataStore;
	}

	public static PlayerBonuses bonuses(AppGameInstance game) {
		return store(game).PlayerBonuses;
	}

	@Test
	public void aLevelPlayedToItsEndPaysThePilotAndRaisesTheDifficulty() {
		AppGameInstance game = startGame(menu);
		GameEngine engine = game.mGame;
		engine.mLevel.mOwningPlayerShip.mAutopilot = true;

		boolean enemiesSeen = false;
		for (int t = 0; t < 120000 && engine.DIFFICULTY == 0; t += 1000) {
			Host.run(1000);
			enemiesSeen |= engine.mDataStore != null && engine.mDataStore.ActiveFormations.size() > 0;
		}
		assertTrue(enemiesSeen);
		assertEquals(1, engine.DIFFICULTY);
		Host.until(() -> dh.getCredits(USER) > 0);
		assertEquals(dh.getCredits(USER), dh.getExperience(USER));
		SharedPreferences prefs = menu.getSharedPreferences("spacesettings", 0);
		Host.until(() -> prefs.getInt("difficulty", 0) == 1);
		assertEquals(1, prefs.getInt("max_difficulty", 0));
		assertTrue(((ShadowCanvasSurfaceView.CanvasHolder) game.mView.getHolder()).framesPosted > 100);
	}

	@Test
	public void thePilotsDeathClosesTheGameAndTheMenuComesBack() {
		AppGameInstance game = startGame(menu);
		game.mGame.mLevel.mOwningPlayerShip.damage(1000000, null);
		for (int t = 0; t < 30000 && !game.isFinishing(); t += 1000)
			Host.run(1000);
		assertTrue(game.isFinishing());
		assertNull(menu.getLocalActivityManager().getActivity(AppGameInstance.class.getName()));
		assertNotNull(menu.findViewById(R.id.StartGame));
		assertEquals(0, dh.getCredits(USER));
	}

	@Test
	public void backDuringAGameAsksBeforeQuitting() {
		AppGameInstance game = startGame(menu);
		menu.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.run(200);
		assertFalse(game.isFinishing());
		menu.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(200);
		assertTrue(game.isFinishing());
		assertNotNull(menu.findViewById(R.id.StartGame));
	}

	@Test
	public void creditsStopAtTheCapUnlessItWasBought() {
		dh.updateCredits(USER, 95000);
		assertEquals(100000, dh.insertCachedLevel(USER, 1, new byte[1], 8000, 8000, false));
		assertEquals(8000, dh.getExperience(USER));
		assertEquals(108000, dh.insertCachedLevel(USER, 2, new byte[1], 8000, 8000, true));
		assertEquals(Arrays.asList("2", "1"), dh.selectAllLevelData());
	}

	@Test
	public void everyDifficultyBuildsItsLevelWithoutAMissingName() {
		DataStore store = new DataStore();
		store.mMode = GameMode.ONE_PLAYER;
		store.setNumberOfTeams(2);
		store.Random = new Random(1);
		XmlParser parser = new XmlParser(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getResources(), store, false, false);
		for (int d = 0; d <= 600; d++) {
			store.DIFFICULTY = d;
			store.ActiveFormations.clear();
			FormationGenerator generator = new FormationGenerator(parser, store, null, d, d < 15 ? 1 : d < 90 ? 2 : 3);
			while (!generator.getIsEndBoss()) {
				FormationLevelTemplate next = generator.getNextFormation();
				assertNotNull("difficulty " + d, next.Formation);
				assertNotNull("difficulty " + d, next.Ship);
			}
			FormationLevelTemplate boss = generator.getNextFormation();
			FormationLevelTemplate defence = generator.getBossDef();
			if (d == 0) {
				assertNull(boss);
			} else {
				assertNotNull("difficulty " + d, boss.Ship);
				assertEquals("difficulty " + d, d % 3 != 1, defence != null && defence.Formation != null && defence.Ship != null);
			}
		}
	}
}
