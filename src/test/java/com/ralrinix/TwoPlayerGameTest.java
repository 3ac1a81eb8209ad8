/*
 * Tests the two-player setup screen that the menu embeds through its LocalActivityManager. Before
 * each test, the TwoPlayer button opens it and the test waits until the top OK button has a
 * listener. One test makes both sides computer pilots and plays until a ship dies and the menu
 * returns; the other checks that a game starts only while both OK buttons are on together.
 */
package com.ralrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrinix.levels.TwoPlayerLevel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoPlayerGameTest {
	private AppMainScreen menu;
	private AppTwoPlayerGameInstance setup;

	@Before
	public void openTwoPlayer() {
		menu = Host.openMenu();
		menu.findViewById(R.id.TwoPlayer).performClick();
		setup = (AppTwoPlayerGameInstance) menu.getLocalActivityManager().getActivity(AppTwoPlayerGameInstance.class.getName());
		// Clicks before the listeners are attached would do nothing, so the test polls for them.
		Host.until(() -> setup.findViewById(R.id.TopOkTouchButton).hasOnClickListeners());
	}

	@Test
	public void twoComputerPilotsFightUntilOneDiesThenTheMenuReturns() {
		setup.findViewById(R.id.TopAITouchButton).performClick();
		setup.findViewById(R.id.BotAITouchButton).performClick();
		setup.findViewById(R.id.TopOkTouchButton).performClick();
		setup.findViewById(R.id.BotOkTouchButton).performClick();

		GameEngine engine = setup.mGame;
		assertEquals(GameMode.TWO_PLAYER, engine.mMode);
		Host.until(() -> engine.initialisedData == InitState.READY);
		TwoPlayerLevel level = (TwoPlayerLevel) engine.mLevel;
		assertNotNull(level.mOwningPlayerShip);
		assertNotNull(level.mOwningPlayerShipTop);

		// Plays at most 600000 ms of game time in 2000 ms steps, and stops as soon as the screen
		// finishes.
		for (int t = 0; t < 600000 && !setup.isFinishing(); t += 2000)
			Host.run(2000);
		assertTrue(setup.isFinishing());
		assertTrue(level.mOwningPlayerShip.mIsDead || level.mOwningPlayerShipTop.mIsDead);
		// Once finished, the embedded screen is gone from the manager and the menu's TwoPlayer
		// button is back.
		assertNull(menu.getLocalActivityManager().getActivity(AppTwoPlayerGameInstance.class.getName()));
		assertNotNull(menu.findViewById(R.id.TwoPlayer));
	}

	@Test
	public void oneSideReadyAloneStartsNothingAndUncheckingWithdraws() {
		setup.findViewById(R.id.TopOkTouchButton).performClick();
		assertNull(setup.mGame);
		// The OK buttons toggle: top on, then top off, then bottom on leaves only one side ready,
		// and turning top on again starts the game.
		setup.findViewById(R.id.TopOkTouchButton).performClick();
		setup.findViewById(R.id.BotOkTouchButton).performClick();
		assertNull(setup.mGame);
		setup.findViewById(R.id.TopOkTouchButton).performClick();
		assertNotNull(setup.mGame);
	}
}
