/*
 * End-to-end tests of one-player games started from the main menu under Robolectric, plus direct
 * checks of credit caps, level generation and projectile prediction. startGame clicks through the
 * menu and the design picker and waits until the engine's data is READY; the static accessors
 * reach into that game. Game time moves only through Host.run, in 40 ms frames, so long loops such
 * as a level played to its end cost real seconds.
 */
package com.ralrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.RectF;

import com.ralrinix.formation.FormationGenerator;
import com.ralrinix.formation.FormationLevelTemplate;
import com.ralrinix.items.TeleportTemplate;
import com.ralrinix.projectile.BasicHomingProjectile;
import com.ralrinix.projectile.BasicNonHomingProjectile;
import com.ralrinix.projectile.DestinationType;
import com.ralrinix.projectile.FullBeamProjectile;
import com.ralrinix.projectile.PaintProjectileTemplate;
import com.ralrinix.projectile.ProjectileTemplate;
import com.ralrinix.projectile.ProjectileType;
import com.ralrinix.projectile.StageTemplate;
import com.ralrinix.projectile.TracerProjectile;
import com.ralrinix.projectile.TracerStageTemplate;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SinglePlayerGameTest {
	private static final String USER = "Scourge User";
	private AppMainScreen menu;
	private DataBaseHelper dh;

	@Before
	public void openMenu() {
		// A fresh install with the default user ready before every test, so no test sees another's
		// database.
		menu = Host.openMenu();
		dh = Host.db(menu);
	}

	/** Start Game, then OK on the design picker, as the pilot does. */
	public static AppGameInstance startGame(AppMainScreen menu) {
		menu.findViewById(R.id.StartGame).performClick();
		// The menu embeds the game through its LocalActivityManager, keyed by the class name.
		AppGameInstance game = (AppGameInstance) menu.getLocalActivityManager().getActivity(AppGameInstance.class.getName());
		// The OK button gets its listener only once the design picker is set up, so clicking
		// earlier would do nothing.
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
		// Autopilot plays without input; the loop allows up to 120 s of game time, one second at a
		// time, until the difficulty leaves 0.
		engine.mLevel.mOwningPlayerShip.mAutopilot = true;

		boolean enemiesSeen = false;
		for (int t = 0; t < 120000 && engine.DIFFICULTY == 0; t += 1000) {
			Host.run(1000);
			// Records whether any enemy formation was ever active, so an empty level cannot pass.
			enemiesSeen |= engine.mDataStore != null && engine.mDataStore.ActiveFormations.size() > 0;
		}
		assertTrue(enemiesSeen);
		assertEquals(1, engine.DIFFICULTY);
		// Credits are waited for rather than read at once; after one level experience must equal
		// them.
		Host.until(() -> dh.getCredits(USER) > 0);
		assertEquals(dh.getCredits(USER), dh.getExperience(USER));
		SharedPreferences prefs = menu.getSharedPreferences("spacesettings", 0);
		Host.until(() -> prefs.getInt("difficulty", 0) == 1);
		assertEquals(1, prefs.getInt("max_difficulty", 0));
		// More than 100 frames posted to the shadowed surface shows that the game really drew
		// while it played.
		assertTrue(((ShadowCanvasSurfaceView.CanvasHolder) game.mView.getHolder()).framesPosted > 100);
	}

	@Test
	public void thePilotsDeathClosesTheGameAndTheMenuComesBack() {
		AppGameInstance game = startGame(menu);
		// After the damage the loop allows up to 30 s of game time for the game to finish itself.
		game.mGame.mLevel.mOwningPlayerShip.damage(1000000, null);
		for (int t = 0; t < 30000 && !game.isFinishing(); t += 1000)
			Host.run(1000);
		assertTrue(game.isFinishing());
		// The embedded game must be gone from the manager and the menu's views back, which needs
		// ShadowEmbeddedActivity to pass finish on to the parent.
		assertNull(menu.getLocalActivityManager().getActivity(AppGameInstance.class.getName()));
		assertNotNull(menu.findViewById(R.id.StartGame));
		assertEquals(0, dh.getCredits(USER));
	}

	@Test
	public void backDuringAGameAsksBeforeQuitting() {
		AppGameInstance game = startGame(menu);
		menu.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button keeps playing; 200 ms of frames let any finish take effect before
		// the check.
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
		// 95000 plus 8000 would be 103000, but the insert returns 100000, the cap, while
		// experience still gets the full 8000.
		assertEquals(100000, dh.insertCachedLevel(USER, 1, new byte[1], 8000, 8000, false));
		assertEquals(8000, dh.getExperience(USER));
		// With the last flag true the cap does not apply: 100000 + 8000 = 108000.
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
		// Each difficulty from 0 to 600 builds a whole level with a last argument of 1 below 15, 2
		// below 90 and 3 from 90 on; every formation up to the boss must name both a formation and
		// a ship.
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
			// Difficulty 0 has no boss; above it, a boss defence is expected exactly when d % 3 is
			// not 1, e.g. d 4 has none and d 5 has one.
			if (d == 0) {
				assertNull(boss);
			} else {
				assertNotNull("difficulty " + d, boss.Ship);
				assertEquals("difficulty " + d, d % 3 != 1, defence != null && defence.Formation != null && defence.Ship != null);
			}
		}
	}

	@Test
	public void energySpentComesBackAtTheRegenRateAndATeleportLandsWhereTapped() {
		AppGameInstance game = startGame(menu);
		Host.run(4000);
		PlayerShip ship = playerShip(game);
		// Energy emptied, then 120 ms, three frames, of regeneration: some must return, but less
		// than the maximum.
		ReflectionHelpers.setField(ship, "mCurrentEnergy", 0f);
		Host.run(120);
		float energy = ReflectionHelpers.getField(ship, "mCurrentEnergy");
		assertTrue(energy > 0);
		assertTrue(energy < (int) ReflectionHelpers.getField(ship, "mMaxEnergy"));

		ship.getLocation().x = 150;
		ship.getLocation().y = 850;
		// A teleport tapped at screen (360, 640) must land the ship at game point (340, 500), the
		// point GameRulesTest expects for that screen position.
		new TeleportTemplate(1, "Teleport", 0, 1, 0, 0, -1, 0, "").Use(engine(game).mLevel, ship, 360, 640);
		assertEquals(340f, ship.getLocation().x, 0f);
		assertEquals(500f, ship.getLocation().y, 0f);
	}

	@Test
	public void shotsForeseeHitsAlongTheirOwnPathAndEachStageRunsItsOwnDistance() {
		AppGameInstance game = startGame(menu);
		PlayerShip ship = playerShip(game);
		DataStore store = store(game);
		StageTemplate stage = new TracerStageTemplate(10, 0, DestinationType.NONE, 50, 10, 0, 0);
		ProjectileTemplate shot = new PaintProjectileTemplate("shot", ProjectileType.TRACER, null, null, null, 5, 0, 0, Color.RED, 1,
				new StageTemplate[] {stage, stage}, null, new RectF(-2, -2, 2, 2), null);
		// A ship that waits 50 units ahead of the shot.
		float[] x = new float[10], y = new float[10];
		Arrays.fill(x, 340);
		Arrays.fill(y, 450);
		RectF box = new RectF(-5, -5, 5, 5);
		// The target sits 50 units ahead and the shot moves 10 a step, so the hit is foreseen at
		// step 5, the same for tracer, straight and homing shots.
		assertEquals(5, new TracerProjectile(shot, ship.mTeam, ship, store.getPoint(340f, 500f), store.getPoint(340f, 0f)).projectTimeSteps(x, y, box, 10));
		assertEquals(5, new BasicNonHomingProjectile(shot, ship.mTeam, ship, store.getPoint(340f, 500f), store.getPoint(340f, 0f)).projectTimeSteps(x, y, box, 10));
		assertEquals(5, new BasicHomingProjectile(shot, ship.mTeam, ship, store.getPoint(340f, 500f), store.getPoint(340f, 0f)).projectTimeSteps(x, y, box, 10));

		// Two stages of 50 units at 10 a step: the shot flies ten steps.
		TracerProjectile tracer = new TracerProjectile(shot, ship.mTeam, ship, store.getPoint(120f, 980f), store.getPoint(580f, 980f));
		// update returns false while the shot still flies, so none of steps 1 to 9 may end it.
		for (int step = 1; step < 10; step++) {
			tracer.setNotUpdated();
			assertFalse("step " + step, tracer.update());
		}

		// A beam four frames long holds width 10 for three steps, then narrows to 5 and 0.
		ProjectileTemplate beam = new PaintProjectileTemplate("beam", ProjectileType.FULLBEAM, null, null, null, 1, 0, 4, 0x10FF0000, 10,
				new StageTemplate[] {stage}, null, new RectF(-2, -2, 2, 2), null);
		FullBeamProjectile full = new FullBeamProjectile(beam, ship.mTeam, ship, store.getPoint(0f, 0f), store.getPoint(0f, 0f));
		Arrays.fill(x, ship.getAbsolutePoint().x + 4);
		// The target sits 4 units to the side of the ship; the test expects 30 from the beam's
		// projection.
		assertEquals(30, full.projectTimeSteps(x, y, new RectF(-1, -2000, 1, 2000), 5));
		assertEquals(0x47, ReflectionHelpers.<Integer>getField(full, "mOriginalEdgeColor") >>> 24);
	}

	@Test
	public void aCustomBackgroundThatIsGoneIsToldAndTheGameStillStarts() {
		menu.getSharedPreferences("spacesettings", 0).edit().putString("background_bitmap", "CUSTOM")
				.putString("background_custom_bitmap", "file:///sdcard/gone.png").commit();
		startGame(menu);
		// The game must start anyway, and the toast tells the user the saved picture is gone.
		Host.until(() -> "Custom Picture is no longer available to be inserted as background".equals(ShadowToast.getTextOfLatestToast()));
	}
}
