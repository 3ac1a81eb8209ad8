/*
 * Exposes the slot type and item id of an inventory view.
 */
package com.ralrinix.shipeditor;

import com.ralrinix.items.ItemSlotType;

public interface IInventoryView {
    ItemSlotType getItemType();
    int getItemId();
}
