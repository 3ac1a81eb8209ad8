/*
 * Drives the live wallpaper service in Robolectric the way the system would. showWallpaper plays
 * the system's side, and game and touchable read the engine's private state by reflection. tap
 * sends one down/up pair to the engine. Each test first calls Host.newInstall, and the wallpaper
 * tests write click actions to the "spacesettings" preferences before the engine is shown.
 * Together the tests cover a wallpaper that plays itself and opens on a double tap, one that takes
 * no touches, separate engines that each keep their own surface, and the backup agent's two
 * helpers.
 */
package com.ralrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpaceWallpaperTest {
	/**
	 * The "spacesettings" preferences, written before showWallpaper by any test that needs a
	 * particular click action.
	 */
	private SharedPreferences prefs;

	@Before
	public void newInstall() {
		Host.newInstall();
		// Fetched after Host.newInstall, so each test sees these preferences as that call leaves
		// them.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("spacesettings", Context.MODE_PRIVATE);
	}

	/**
	 * The system's part, in a device's order: it creates the engine, hands it its surface and
	 * shows it at once, before the engine's background task has built the game.
	 */
	public static SpaceWallpaper.SpaceEngine showWallpaper(ShadowCanvasSurfaceView.CanvasHolder surface) {
		// create() runs the service's own onCreate before onCreateEngine is asked for an engine.
		SpaceWallpaper service = Robolectric.buildService(SpaceWallpaper.class).create().get();
		SpaceWallpaper.SpaceEngine engine = (SpaceWallpaper.SpaceEngine) service.onCreateEngine();
		engine.onCreate(surface);
		engine.onSurfaceCreated(surface);
		// Gives the engine a 720x1280 surface, so the tap point in tap lies inside it.
		engine.onSurfaceChanged(surface, PixelFormat.RGBX_8888, 720, 1280);
		// The system records what it reports, and isVisible() answers from that record.
		ReflectionHelpers.setField(engine, "mReportedVisible", true);
		// Comes after mReportedVisible is set, so the engine already answers isVisible() with true
		// when it is told it is shown.
		engine.onVisibilityChanged(true);
		return engine;
	}

	static GameEngine game(SpaceWallpaper.SpaceEngine engine) {
		// Stays null until the engine's background task has built the game, so callers poll for
		// non-null and READY before using it.
		return ReflectionHelpers.getField(engine, "mGame");
	}

	private static boolean touchable(SpaceWallpaper.SpaceEngine engine) {
		int flags = ReflectionHelpers.getField(engine, "mWindowFlags");
		// The engine takes touches only while the FLAG_NOT_TOUCHABLE bit is clear in its window
		// flags.
		return (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
	}

	private static void tap(SpaceWallpaper.SpaceEngine engine) {
		long now = SystemClock.uptimeMillis();
		// One tap is a down and an up 40 ms apart at (300, 600), both inside the 720x1280 surface.
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 600, 0));
		engine.onTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 300, 600, 0));
	}

	@Test
	public void theWallpaperPlaysByItselfAndADoubleTapReachesTheGame() {
		AppMainScreen menu = Host.openMenu();
		menu.findViewById(R.id.SetAsLiveWallpaper).performClick();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(menu).getNextStartedActivity().getAction());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Choose Ralrinix Space from the list"));

		ShadowCanvasSurfaceView.CanvasHolder surface = new ShadowCanvasSurfaceView.CanvasHolder();
		SpaceWallpaper.SpaceEngine engine = showWallpaper(surface);
		// Polls until the background task has built the game and its data is READY.
		Host.until(() -> game(engine) != null && game(engine).initialisedData == InitState.READY);
		GameEngine game = game(engine);
		assertEquals(GameMode.WALLPAPER, game.mMode);
		Host.run(3000);
		// Over 3000 ms, more than 50 posted frames shows the game draws on its own without any
		// touch.
		assertTrue(surface.framesPosted > 50);
		assertTrue(game.mLevel.mOwningPlayerShip.mAutopilot);

		assertTrue(touchable(engine));
		// The wallpaper starts locked, and two taps 80 ms apart must reach the game and clear the
		// lock.
		assertTrue(ReflectionHelpers.<Boolean>getField(game, "mWallpaperLockState"));
		tap(engine);
		Host.run(80);
		tap(engine);
		assertFalse(ReflectionHelpers.<Boolean>getField(game, "mWallpaperLockState"));
	}

	@Test
	public void onANewInstallTheWallpaperDrawsAndWithEveryClickActionOffTakesNoTouches() {
		// With all three click actions set to NONE, no touch has anything to do, and the engine is
		// expected to drop touches at the window.
		prefs.edit().putString("single_click_action", "NONE").putString("double_click_action", "NONE")
				.putString("second_click_action", "NONE").commit();
		ShadowCanvasSurfaceView.CanvasHolder surface = new ShadowCanvasSurfaceView.CanvasHolder();
		SpaceWallpaper.SpaceEngine engine = showWallpaper(surface);
		Host.until(() -> game(engine) != null && game(engine).initialisedData == InitState.READY);
		Host.run(3000);
		assertTrue(surface.framesPosted > 50);
		assertFalse(touchable(engine));
	}

	@Test
	public void eachEngineKeepsItsOwnSurfaceAndTheMainThreadAndOneDestroyedBeforeItsGameIsBuiltBuildsNone() {
		SpaceWallpaper service = Robolectric.buildService(SpaceWallpaper.class).create().get();
		SpaceWallpaper.SpaceEngine home = (SpaceWallpaper.SpaceEngine) service.onCreateEngine();
		SpaceWallpaper.SpaceEngine preview = (SpaceWallpaper.SpaceEngine) service.onCreateEngine();
		// This engine is destroyed before it ever gets a surface, so its game must never be built.
		SpaceWallpaper.SpaceEngine closed = (SpaceWallpaper.SpaceEngine) service.onCreateEngine();
		ShadowCanvasSurfaceView.CanvasHolder homeSurface = new ShadowCanvasSurfaceView.CanvasHolder();
		ShadowCanvasSurfaceView.CanvasHolder previewSurface = new ShadowCanvasSurfaceView.CanvasHolder();
		home.onSurfaceCreated(homeSurface);
		preview.onSurfaceCreated(previewSurface);
		closed.onDestroy();
		// Both remaining games are built side by side, and each must hold the surface its own
		// engine was given.
		Host.until(() -> game(home) != null && game(home).initialisedData == InitState.READY
				&& game(preview) != null && game(preview).initialisedData == InitState.READY);
		assertSame(homeSurface, ReflectionHelpers.getField(game(home), "mSurfaceHolder"));
		assertSame(previewSurface, ReflectionHelpers.getField(game(preview), "mSurfaceHolder"));
		assertNull(game(closed));
		// Building the games leaves the main thread's priority as it was.
		assertEquals(0, Process.getThreadPriority(Process.myTid()));
		home.onDestroy();
		preview.onDestroy();
	}

	@Test
	public void theBackupAgentBacksUpTheDatabaseAndTheSettings() {
		AppMainScreen menu = Host.openMenu();
		RalriNixBackupHelper agent = new RalriNixBackupHelper();
		// Attaching by reflection gives the agent the application context before onCreate;
		// getFilesDir below relies on it.
		ReflectionHelpers.callInstanceMethod(android.app.backup.BackupAgent.class, agent, "attach", ClassParameter.from(Context.class, menu.getApplicationContext()));
		agent.onCreate();

		// The agent's dispatcher keeps its helpers by key: exactly two are expected, the database
		// file and "prefs".
		Map<String, ?> helpers = ReflectionHelpers.getField(ReflectionHelpers.getField(agent, "mDispatcher"), "mHelpers");
		assertEquals(2, helpers.size());
		assertTrue(helpers.containsKey("RalriNixCache.db"));
		assertTrue(helpers.containsKey("prefs"));
		// The database file must really exist in the files directory for its helper to have
		// anything to back up.
		assertTrue(new File(agent.getFilesDir(), "RalriNixCache.db").isFile());
	}
}
