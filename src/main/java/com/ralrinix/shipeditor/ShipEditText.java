package com.ralrinix.shipeditor;

import android.content.Context;
import android.widget.EditText;

// Edit text box used for naming the ship
// Extends EditText and allows for slotnumber since we share the edittext boxes
public class ShipEditText extends EditText {

    /**
     * Editor page position; key in the activity's mSlotEditTextViews.
     */
    public final int SlotId;

    public ShipEditText(Context context, int slotNumber) {
        super(context);

        SlotId = slotNumber;
    }

}
