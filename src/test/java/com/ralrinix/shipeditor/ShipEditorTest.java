/*
 * Robolectric tests of the hangar opened from the main menu. They move items between a design's
 * slots and the inventory strip, save on leaving, and check the stored designs and, in one test,
 * the ship flown in a new game. A double tap on a slot sends its item to the inventory. drag
 * long-presses the strip's first item and lifts over a target, so each test arranges for the
 * wanted item to come first. saveOnBack answers the save question, and stored reads a design slot
 * back from the database.
 */
package com.ralrinix.shipeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ralrinix.AppGameInstance;
import com.ralrinix.AppMainScreen;
import com.ralrinix.Host;
import com.ralrinix.Misc;
import com.ralrinix.R;
import com.ralrinix.SinglePlayerGameTest;
import com.ralrinix.items.ItemSlotType;
import com.ralrinix.items.Weapon;
import com.ralrinix.settings.SettingsMisc;
import com.ralrinix.ship.ItemSlot;
import com.ralrinix.sql.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShipEditorTest {
	private static final String USER = "Scourge User";
	/**
	 * Item id of the pulse laser; the stored slot arrays use -1 for an empty place.
	 */
	private static final int PULSE_LASER = 1;
	private AppMainScreen menu;
	private DataBaseHelper dh;

	@Before
	public void newUser() {
		menu = Host.openMenu();
		dh = Host.db(menu);
	}

	/** The Hangar button, then the activity it asks for, with its pages built. */
	private ShipEditor openHangar(int pagesWithDesigns) {
		menu.findViewById(R.id.OpenShipEditor).performClick();
		ShipEditor editor = Robolectric.buildActivity(ShipEditor.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// mSlotEditTextViews stays null until the pages are built, then holds one name box per
		// page with a design; the test waits for that count.
		Host.until(() -> editor.mSlotEditTextViews != null && editor.mSlotEditTextViews.size() == pagesWithDesigns);
		return editor;
	}

	private static InventoryItemHolder slot(ShipEditor editor, int page, ItemSlotType type, int id) {
		for (InventoryItemHolder holder : editor.mSlotViews)
			if (holder.DesignId == page && holder.ItemType == type && holder.Id == id)
				return holder;
		// A slot that is not on the page fails the test here rather than later on a null.
		throw new AssertionError("no slot");
	}

	/** A long press on the inventory strip's first item, then the finger lifted over the target. */
	private static void drag(ShipEditor editor, View target) {
		editor.mInvDragDropInventory.getChildAt(0).performLongClick();
		editor.dispatchTouchEvent(Host.at(target, MotionEvent.ACTION_UP));
	}

	private void saveOnBack(ShipEditor editor) {
		// Back brings up a save question; its positive button saves and closes the editor.
		editor.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(200);
		assertTrue(editor.isFinishing());
	}

	private ShipEditorDesign stored(int slot) {
		// An empty design slot reads back as null.
		return Misc.DeseraliseShipEditorDesign(dh.getShipDesign(USER, slot));
	}

	@Test
	public void aWeaponMovedToAnotherSlotIsSavedAndFlownInTheNextGame() {
		ShipEditor editor = openHangar(1);
		InventoryItemHolder first = slot(editor, 0, ItemSlotType.LIGHT_WEAP, 0);
		// The double tap empties the light slot and puts its laser in the inventory, count 1,
		// ready to be the strip's first item.
		editor.postDoubleTap(Host.at(first, MotionEvent.ACTION_DOWN));
		assertNull(first.View);
		assertEquals(1, editor.mInv.Weapons.get(0).Count);

		drag(editor, slot(editor, 0, ItemSlotType.MEDIUM_WEAP, 2));
		assertEquals(PULSE_LASER, slot(editor, 0, ItemSlotType.MEDIUM_WEAP, 2).View.ItemId);
		saveOnBack(editor);

		// The starting design holds lasers in weapon slots 0 and 1; moving slot 0's laser into
		// slot 2 gives -1, 1, 1 and leaves the inventory empty.
		assertArrayEquals(new int[] {-1, PULSE_LASER, PULSE_LASER}, stored(0).WeaponSlots);
		assertTrue(dh.selectInventory(USER).Weapons.isEmpty());
		AppGameInstance game = SinglePlayerGameTest.startGame(menu);
		// mWeapons is private to the ship, hence reflection.
		ItemSlot<Weapon>[] weapons = ReflectionHelpers.getField(SinglePlayerGameTest.playerShip(game), "mWeapons");
		assertNull(weapons[0].getContents());
		assertEquals(PULSE_LASER, weapons[2].getContents().mTemplate.Id);
	}

	@Test
	public void aSlotRefusesAnItemThatDoesNotFit() {
		ShipEditor editor = openHangar(1);
		editor.postDoubleTap(Host.at(slot(editor, 0, ItemSlotType.LIGHT_WEAP, 0), MotionEvent.ACTION_DOWN));
		InventoryItemHolder shieldSlot = slot(editor, 0, ItemSlotType.ARMOUR_OR_SHIELD, 0);
		drag(editor, shieldSlot);
		// A light weapon dropped on the armour or shield slot is refused: the slot stays empty and
		// the laser stays in the inventory.
		assertNull(shieldSlot.View);
		assertEquals(1, editor.mInv.Weapons.get(0).Count);
	}

	@Test
	public void tappingTheShipOpensItsNameBoxAndTheNewNameIsSaved() {
		ShipEditor editor = openHangar(1);
		InventoryItemView board = (InventoryItemView) slot(editor, 0, ItemSlotType.LIGHT_WEAP, 0).getParent();
		board.performClick();
		// Tapping the ship board shows page 0's name box.
		ShipEditText name = editor.mSlotEditTextViews.get(0);
		assertEquals(View.VISIBLE, name.getVisibility());
		name.setText("Raptor");
		editor.postDoubleTap(Host.at(slot(editor, 0, ItemSlotType.LIGHT_WEAP, 0), MotionEvent.ACTION_DOWN));
		saveOnBack(editor);
		assertEquals("Raptor", stored(0).Name);
	}

	@Test
	public void aDesignInTheSecondSlotAloneIsSaved() {
		// Copies the first design into slot 1 and writes an empty design into slot 0, so one page
		// has a design, and it is the second.
		dh.upsertShipDesign(USER, 1, dh.getShipDesign(USER, 0));
		dh.upsertShipDesign(USER, 0, Misc.SeraliseShipEditorDesign(null));
		ShipEditor editor = openHangar(1);
		((ViewPager) editor.findViewById(R.id.ShipScrollPager)).setCurrentItem(1);
		editor.postDoubleTap(Host.at(slot(editor, 1, ItemSlotType.LIGHT_WEAP, 1), MotionEvent.ACTION_DOWN));
		saveOnBack(editor);
		assertNull(stored(0));
		// Emptying light slot 1 of the copy leaves only slot 0's laser; slot 0 is stored as empty,
		// not as a copy.
		assertArrayEquals(new int[] {PULSE_LASER, -1, -1}, stored(1).WeaponSlots);
	}

	@Test
	public void aHullDroppedIntoAnEmptySlotStartsADesignWithEveryPlaceEmpty() {
		Inventory inventory = new Inventory();
		inventory.Ships.add(new InventoryItem(1, 2000, 1, ItemSlotType.SHIPHULL));
		dh.updateInventory(USER, inventory);
		ShipEditor editor = openHangar(1);
		ViewPager pager = (ViewPager) editor.findViewById(R.id.ShipScrollPager);
		// Page 1 is the empty slot. The strip is rebuilt to show ships, so the hull is its first
		// item.
		pager.setCurrentItem(1);
		Host.run(500);
		editor.rebuildInventoryView(InventoryState.SHIPS);
		drag(editor, pager);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Once the hull is confirmed in the dialog, the wait ends when the new page's slots bring
		// the holders to 12.
		Host.until(() -> editor.mSlotViews.size() == 12);
		saveOnBack(editor);
		ShipEditorDesign design = stored(1);
		assertArrayEquals(new int[] {-1, -1, -1}, design.WeaponSlots);
		assertArrayEquals(new int[] {-1, -1, -1}, design.Items);
		assertTrue(dh.selectInventory(USER).Ships.isEmpty());
	}

	@Test
	public void aTapBesideASlotLeavesItAndADraggedItemIsCentredOnThePress() {
		ShipEditor editor = openHangar(1);
		InventoryItemHolder first = slot(editor, 0, ItemSlotType.LIGHT_WEAP, 0);
		int[] at = new int[2];
		first.getLocationOnScreen(at);
		// A point half a slot's width left of the slot's left edge, at mid-height, so just outside
		// it.
		float besideX = at[0] - first.getMeasuredWidth() / 2f, middleY = at[1] + first.getMeasuredHeight() / 2f;
		editor.postDoubleTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, besideX, middleY, 0));
		assertNotNull(first.View);
		editor.postDoubleTap(Host.at(first, MotionEvent.ACTION_DOWN));

		View pressed = editor.mInvDragDropInventory.getChildAt(0);
		pressed.getLocationOnScreen(at);
		pressed.performLongClick();
		int width = SettingsMisc.getItemWidth(editor.mDraggedElement.ItemType, editor.getResources());
		// The left margin is the pressed item's screen x less half the dragged item's width: with
		// x at 300 and a width of 64 it is 268, within 1 for rounding.
		assertEquals(at[0] - width / 2, ((FrameLayout.LayoutParams) editor.mDraggedElement.getLayoutParams()).leftMargin, 1);
	}
}
