/*
 * Checks, under Robolectric with native graphics, the rules beneath sprites, screen mapping,
 * formations, intros, effects, sound and data loading, without running a level. The Before method
 * gives every test a DataStore for a 720 by 1280 canvas with a Random seeded at 1, so results that
 * draw on random numbers repeat. Several checks read private fields by name through
 * ReflectionHelpers, so renaming those fields breaks them.
 */
package com.ralrinix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.net.Uri;
import android.view.WindowManager;

import com.ralrinix.IntroductionPhase.EngageIntro;
import com.ralrinix.IntroductionPhase.MetalIntro;
import com.ralrinix.formation.FormationMoveType;
import com.ralrinix.formation.FormationPathTemplateMove;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.grid.Grid;
import com.ralrinix.pickupitems.PickupItem;
import com.ralrinix.pickupitems.PickupItemType;
import com.ralrinix.sfx.ArcLightning;
import com.ralrinix.sound.SoundManager;
import com.ralrinix.xml.XmlParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** The rules that the game's screens, sprites, formations and effects rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRulesTest {
	private Context context;
	private DataStore store;

	@Before
	public void aScreenOf720By1280() {
		context = RuntimeEnvironment.getApplication();
		store = new DataStore();
		store.mMode = GameMode.ONE_PLAYER;
		store.Random = new Random(1);
		store.CanvasWidth = 720;
		store.CanvasHeight = 1280;
		// GameSpace holds the canvas size statically, so each test sets it again before any point
		// is mapped.
		GameSpace.setCanvasDimensions(720, 1280,
				((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(), context.getResources());
	}

	private static SpriteAnimationTemplate frames(short repeat, short... delays) {
		Bitmap[] bitmaps = new Bitmap[delays.length];
		for (int i = 0; i < delays.length; i++)
			bitmaps[i] = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		return new SpriteAnimationTemplate("test", bitmaps, null, delays, repeat, 0, false);
	}

	private XmlParser parserShowing(Bitmap intro) {
		// parseIntro is overridden to return the given bitmap, or null for an intro with no
		// picture.
		return new XmlParser(context, context.getResources(), store, false, false) {
			@Override
			public Bitmap parseIntro(String introName) {
				return intro;
			}
		};
	}

	@Test
	public void anAnimationRepeatsItsFramesAndCarriesOnlyTheTimeLeftOver() {
		// Frames of 80 and 200, run twice. The expected values fit a 40 ms step per update: three
		// steps make 120, which passes frame 0's 80 and leaves 40 in frame 1, so only the excess
		// carries over.
		SpriteAnimation sprite = new SpriteAnimation(frames((short) 2, (short) 80, (short) 200));
		for (int i = 0; i < 3; i++)
			sprite.updateAnimation();
		assertEquals(1, (short) ReflectionHelpers.<Short>getField(sprite, "mFrameNumber"));
		assertEquals(40, sprite.mCurrentTime);

		// The frame number must stay below 2, the frame count, until the animation reports
		// finished; 40 updates is only an upper bound.
		for (int i = 0; i < 40 && !sprite.hasFinished(); i++) {
			sprite.updateAnimation();
			assertTrue(ReflectionHelpers.<Short>getField(sprite, "mFrameNumber") < 2 || sprite.hasFinished());
		}
		assertTrue(sprite.hasFinished());
		assertEquals(2, (int) ReflectionHelpers.<Integer>getField(sprite, "mTimesRun"));
	}

	@Test
	public void aShipAtRestIsDrawnLevel() {
		SpriteShipMovement movement = new SpriteShipMovement(frames((short) -1, (short) 80, (short) 80, (short) 80, (short) 80, (short) 80), 3f);
		for (int i = 0; i < 5; i++)
			movement.updateAnimation(0f, null);
		// With no movement the ship must show frame 2, the middle of its five frames.
		assertEquals(2, (int) ReflectionHelpers.<Integer>getField(movement, "mFrameNumber"));
	}

	@Test
	public void screenPointsMapBackToGamePointsAndTheNearestSections() {
		// On this canvas the screen centre (360, 640) maps to game point (340, 500); the round
		// trip may be off by up to one pixel.
		assertEquals(340f, GameSpace.ScreenXToGameCood(360), 0f);
		assertEquals(500f, GameSpace.ScreenYToGameCood(640), 0f);
		assertEquals(500f, GameSpace.gameXCoodToScreen(GameSpace.ScreenXToGameCood(500)), 1f);

		Grid grid = new Grid();
		// Each call gives the two nearest section indices, lower first, e.g. x 300 lies between 0
		// and 1 and x 400 between 1 and 2.
		assertArrayEquals(new int[] {0, 1}, grid.determineClosestXGridPositions(300));
		assertArrayEquals(new int[] {1, 2}, grid.determineClosestXGridPositions(400));
		assertArrayEquals(new int[] {0, 1}, grid.determineClosestYGridPositions(400));
		assertArrayEquals(new int[] {1, 2}, grid.determineClosestYGridPositions(600));
	}

	@Test
	public void theThirdRandomExitIsTheBottomEdge() {
		store.Random = new Random() {
			@Override
			public int nextInt(int bound) {
				// A bound of 4 picks among four exits and gets 2, the third; any other bound gets
				// 7, which the test expects as the x on the bottom edge.
				return bound == 4 ? 2 : 7;
			}
		};
		Point exit = Point.parsePoint(store, "SAMERANDOMEXIT");
		assertEquals(GameSpace.GameSpaceSize.bottom, exit.y, 0f);
		assertEquals(7f, exit.x, 0f);
	}

	@Test
	public void aNewAllyIsNoLongerAnEnemy() {
		Team team = new Team(1, false, 3, true);
		assertArrayEquals(new int[] {2, 3}, team.getEnemyTeams());
		team.setAlly((short) 2, true);
		assertArrayEquals(new int[] {3}, team.getEnemyTeams());
	}

	@Test
	public void aTurnGoesRoundACircleThroughBothEndsAndASpeedMoveTakesTheStraightPathsTime() {
		FormationPathTemplateMove turn = new FormationPathTemplateMove(new Point(100, 0), FormationMoveType.CLOCKWISE, 90, 1000, false);
		Point centre = turn.getCircleOrigin();
		// Start (the origin) and end must both lie one radius from the turn's centre, within half
		// a unit.
		assertEquals(turn.getRadius(), Misc.distanceBetween2Points(Point.Origin, centre), 0.5);
		assertEquals(turn.getRadius(), Misc.distanceBetween2Points(turn.getDest(), centre), 0.5);

		FormationPathTemplateMove move = new FormationPathTemplateMove(new Point(30, 40), FormationMoveType.STRAIGHT, 0, 2, true);
		// The path (30, 40) is 50 long, a 3-4-5 triangle; an instance placed elsewhere must keep
		// the template's 1000.
		assertEquals(1000, move.getTimeToFinish());
		assertEquals(move.getTimeToFinish(), move.createInstance(store, store.getPoint(100f, 100f), false, 1, 0).getTimeToFinish());
	}

	@Test
	public void introsFadeFromWhereTheyStartEachTimeTheyRun() {
		EngageIntro engage = new EngageIntro(1, Typeface.DEFAULT);
		engage.setStart(1);
		while (!engage.updateAnimation()) {
		}
		engage.setEnd();
		engage.updateAnimation();
		// After the fade-in reports done, one update after setEnd must leave the foreground alpha
		// at 56.
		assertEquals(56, (int) ReflectionHelpers.<Integer>getField(engage, "mCurrentForegroundAlpha"));

		MetalIntro none = new MetalIntro(store, parserShowing(null));
		assertTrue(none.updateAnimation());
		none.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));

		MetalIntro metal = new MetalIntro(store, parserShowing(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888)));
		metal.setStart(1);
		assertFalse(metal.updateAnimation());
		// One update after setStart gives 245 and one after setEnd gives 10, with neither
		// reporting done, so each phase starts from its own end point.
		assertEquals(245, (int) ReflectionHelpers.<Integer>getField(metal, "mAlpha"));
		metal.setEnd();
		assertFalse(metal.updateAnimation());
		assertEquals(10, (int) ReflectionHelpers.<Integer>getField(metal, "mAlpha"));
	}

	@Test
	public void aReusedBoltShowsForItsWholeDuration() {
		ArcLightning bolt = new ArcLightning(store.getPoint(0f, 0f), 0, 0, 10, 10, 200, new Paint(), Color.BLUE);
		for (int i = 0; i < 6; i++)
			bolt.updateAnimation();
		// Six updates use up part of the first bolt's time; reuse must reset it, so the next
		// update does not report the bolt finished.
		bolt.reuse(store.getPoint(0f, 0f), 0, 0, 10, 10, 200, Color.BLUE);
		assertFalse(bolt.updateAnimation());
	}

	@Test
	public void pastTheCapTheHighestPrioritySoundsPlay() {
		SoundManager sounds = new SoundManager();
		int sample = sounds.loadSound(context, R.raw.gameover);
		for (int priority = 1; priority <= 12; priority++)
			sounds.playSound(sample, priority, null);
		sounds.playSound(sample, 150, null);
		sounds.playSounds();
		ShadowSoundPool pool = Shadow.extract(ReflectionHelpers.<SoundPool>getField(sounds, "mSoundPool"));
		// Thirteen sounds are queued before playSounds but only 12 play, and the one with priority
		// 150 must be among them.
		assertEquals(12, pool.getResourcePlaybacks(R.raw.gameover).size());
		assertTrue(pool.getResourcePlaybacks(R.raw.gameover).stream().anyMatch(p -> p.priority == 150));
	}

	@Test
	public void aPickupThatFallsAwayGivesBackItsAnimation() {
		SpriteAnimationTemplate bubble = frames((short) -1, (short) 80);
		PickupItem item = new PickupItem(PickupItemType.HEALTH, store, 10, 340, 900, bubble);
		boolean removed = false;
		for (int i = 0; i < 300 && !removed; i++) {
			// Clearing hasUpdated lets update run again as in a new frame; up to 300 frames are
			// allowed for the pickup to be removed.
			ReflectionHelpers.setField(item, "hasUpdated", false);
			removed = item.update();
		}
		assertTrue(removed);
		// The store must hand back the very animation the removed pickup held.
		assertSame(ReflectionHelpers.getField(item, "mAnimation"), store.getSpriteAnimation(bubble));
	}

	@Test
	public void aPictureIsReadAndBothItsStreamsAreClosed() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		AtomicInteger closed = new AtomicInteger();
		Uri picture = Uri.parse("content://media/external/images/1");
		ContentResolver resolver = context.getContentResolver();
		shadowOf(resolver).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()) {
			@Override
			public void close() {
				closed.incrementAndGet();
			}
		});
		try {
			// A 64 by 64 picture asked for at 20 by 30 comes back 20 wide; each opened stream
			// counts its close, and both must be closed.
			assertEquals(20, Misc.decodeUri(picture, resolver, 20, 30).getWidth());
		} catch (java.io.FileNotFoundException e) {
			throw new AssertionError(e);
		}
		assertEquals(2, closed.get());
	}

	@Test
	public void shipDataReadsInAnyLocaleAndACachedDroneFormationIsFound() {
		XmlParser parser = new XmlParser(context, context.getResources(), store, false, false);
		Locale before = Locale.getDefault();
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			assertNotNull(parser.loadAIShipTemplateFromXml("ship_enemy_fighter"));
		} finally {
			Locale.setDefault(before);
		}
		assertNotNull(parser.getFormationTemplate("corner_attack"));
		assertEquals(1, parser.getFormationDroneTemplate("corner_attack").length);
	}
}
