/*
 * Builds one page of the ship editor: a saved design's hull image with a coloured holder for each
 * weapon and item slot, placed by its position. onStart runs a background task that fetches the
 * design for this page from the ShipEditor activity, makes the hull view, registers slot holders
 * in the activity's shared mSlotViews list and wraps the board in a black layout. Back on the UI
 * thread a hidden name box is added and the result goes into the inflated layout. Tapping the hull
 * toggles the name box, and onDestroy cancels the task.
 */
package com.ralrinix.shipeditor;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralrinix.AlphaNumericFilter;
import com.ralrinix.Point;
import com.ralrinix.R;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.items.ItemSlotType;
import com.ralrinix.items.ShipItemTemplate;
import com.ralrinix.settings.SettingsMisc;
import com.ralrinix.ship.ItemSlot;
import com.ralrinix.ship.PlayerShipDesign;

import java.util.ArrayList;

public class BoardFragment extends Fragment {
	
	/**
	 * Index of the design this page shows; also the design id of its slot holders and the key of
	 * its name box.
	 */
	private int mPosition;
    /**
     * The background build started in onStart, kept so onDestroy can cancel it.
     */
    AsyncTask<Void, Void, RelativeLayout> task;
    RelativeLayout mLayout;
    /**
     * Name of the shown design, set during the background build and read afterwards to fill the
     * name box.
     */
    String designName;
    /**
     * When false, slots of type AICHIP are left off the board.
     */
    private boolean displayAICHIP;
	
	/**
	 * The system's constructor, for a page it restores: onCreate then reads the position and
	 * the chip setting from the page's arguments.
	 */
	public BoardFragment() {
		super();
	}

	/**
	 * Sets the fields directly without arguments, so onCreate only replaces them when arguments
	 * were supplied.
	 */
	public BoardFragment(int position, boolean displayAIChip) {
		super();
		mPosition = position;
		displayAICHIP = displayAIChip;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Arguments win over constructor values when present; a missing key reads as 0 or false.
		if (args != null) {
			mPosition = args.getInt("position");
			displayAICHIP = args.getBoolean("displayAIChip");
		}
	}

	
	@Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
		
        // Inflated empty; the board is added once the background task finishes.
        mLayout = (RelativeLayout) inflater.inflate(R.layout.shipeditorfragment, container, false);
        
        return mLayout;
    }

	@Override
    public void onStart() {
		super.onStart();

        // A new task is made on every start, so a restarted page rebuilds its board from the
        // current design.
        task = new AsyncTask<Void, Void, RelativeLayout>() {
            @Override
            protected void onPreExecute(){
                // Clears the board of an earlier start so a rebuild does not stack a second one on
                // top.
                mLayout.removeAllViews();
                super.onPreExecute();
            }
            @Override
            protected RelativeLayout doInBackground(Void... params){
                return instantiateItem(mPosition);
            }
            @Override
            protected void onPostExecute(RelativeLayout result){
                // A null result means no design exists at this position, and the page shows only a
                // metal background.
                if(result == null){
                    mLayout.setBackgroundResource(R.drawable.intro_metal_1);
                }
                else{
                    // Create the Edit text view - set it to invisible and add it to the new view
                    ShipEditText editShipName = new ShipEditText(getActivity(), mPosition);
                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    editShipName.setLayoutParams(p);
                    editShipName.setText(designName);
                    editShipName.setFilters(new InputFilter[] { new AlphaNumericFilter() });
                    editShipName.setMaxLines(1);
                    ((ShipEditor)getActivity()).mSlotEditTextViews.put(editShipName.SlotId, editShipName);
                    // Starts hidden until the hull is tapped; it is stored in the activity's map
                    // under the page position, the key BoardListener looks up.
                    editShipName.setVisibility(View.GONE);
                    result.addView(editShipName);

                    mLayout.addView(result);
                }
            }
        };
        // execute the task for this fragment
        task.execute();
	}

    // Adds the colour background to the board
    private RelativeLayout instantiateDesign(RelativeLayout board, int position) {
        // The wrapper fills its parent and the board is its only child.
        RelativeLayout backgroundColourBoard = new RelativeLayout(getActivity());
        backgroundColourBoard.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        backgroundColourBoard.setBackgroundColor(Color.BLACK);

        // add the board to the view
        backgroundColourBoard.addView(board);
        return backgroundColourBoard;
    }

    // Init the item slots and the housing slots in the view
    private void initBoard(RelativeLayout board, PlayerShipDesign design, int position) {

        // This list is shared by every page, so only entries of this design are touched.
        ArrayList<InventoryItemHolder> mSlotViews = ((ShipEditor)getActivity()).mSlotViews;

        // remove all view which has the design id = position
        for(int i = mSlotViews.size() - 1; i >= 0; i--){
            // Walks backwards so removing an entry does not shift the indexes still to visit; this
            // drops holders left from an earlier build of this page before new ones are added.
            InventoryItemHolder slot = ((ShipEditor)getActivity()).mSlotViews.get(i);
            if(slot.DesignId == position){
                ((ShipEditor)getActivity()).mSlotViews.remove(i);
            }
        }

        // Largest absolute slot offset on each axis, so the farthest slot still fits on screen. If
        // every slot sits at 0 on an axis, that scale is 0 and the slots sit at the centre.
        float maxX = 0;
        float maxY = 0;

        for(int i = 0; i < design.WeaponSlots.length; i++){
            float x = Math.abs(design.WeaponSlots[i].getLocation().x);
            if(x > maxX){
                maxX = x;
            }
            float y = Math.abs(design.WeaponSlots[i].getLocation().y);
            if(y > maxY){
                maxY = y;
            }
        }

        for(int i = 0; i < design.Items.length; i++){
            float x = Math.abs(design.Items[i].getLocation().x);
            if(x > maxX){
                maxX = x;
            }
            float y = Math.abs(design.Items[i].getLocation().y);
            if(y > maxY){
                maxY = y;
            }
        }

        // With 0.75, the farthest slot on x lands 37.5% of the canvas width from the centre: a
        // 1000-wide canvas with maxX 40 gives xScale = 0.75 * 1000 / 80 = 9.375, so x = 40 maps to
        // 375 pixels.
        float overallscale = .75f;

        float xScale = maxX == 0 ? 0 : overallscale * GameSpace.mCanvasWidth / (2 * maxX);
        // The y axis is squeezed by a further 0.75, so the farthest slot reaches 28.125% of the
        // canvas height from the board's centre line.
        float yScale = maxY == 0 ? 0 : .75f * overallscale * GameSpace.mCanvasHeight / (2 * maxY);


        // Weapon slots and items each number their holder ids from 0, so an id is unique only
        // within its own group.
        for(int i = 0; i < design.WeaponSlots.length; i++){
            addNewItemSlot(i, position, design.WeaponSlots[i], board, xScale, yScale);

        }

        for(int i = 0; i < design.Items.length; i++){
            addNewItemSlot(i, position, design.Items[i], board, xScale, yScale);
        }
    }


    // Creates the RelativeLayout (with the image of the ship as the background) - initBoard acts on this
    private RelativeLayout instantiateItem(int position) {
        // Returns null when the activity has no design at this position, which onPostExecute shows
        // as an empty page.
        PlayerShipDesign design = ((ShipEditor)getActivity()).getDesign(position);
        RelativeLayout overall;

        if (design != null) {
            // The hull view is itself the board: slot holders become its children, and a long
            // press on it starts a drag through the activity's listener.
            InventoryItemView board = new InventoryItemView(getActivity(), design.Hull.Id, design.Hull.Name, -1, ItemSlotType.SHIPHULL, false);
            board.setOnClickListener(new BoardListener());
            InventoryActivity.InventoryDragDropListener listen = ((ShipEditor)getActivity()).newListener(board);
            board.setOnLongClickListener(listen);
            overall = board;
            designName = design.Name;
        } else {
            // This layout is discarded, since without a design the method returns null.
            overall = new RelativeLayout(getActivity());
        }
        overall.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout newlay = null;

        if (design != null) {
            initBoard(overall, design, position);
            newlay = instantiateDesign(overall, position);
        }
        return newlay;
    }

    /**
     * Shows or hides the name box of the page whose hull was tapped, finding the page from the
     * tapped view through the activity's adapter and reapplying the font on every tap.
     */
    private class BoardListener implements View.OnClickListener{

            @Override
            public void onClick(View v) {

                int position = ((ShipEditor)getActivity()).mScrollAdapter.getItemPosition(v);


                ShipEditText editShipName = ((ShipEditor)getActivity()).mSlotEditTextViews.get(position);
                // The box exists only after that page's build has finished, so earlier taps do
                // nothing.
                if(editShipName != null) {
                    editShipName.setTypeface(((ShipEditor)getActivity()).mFont);
                    if (editShipName.getVisibility() == View.GONE) {
                        editShipName.setVisibility(View.VISIBLE);
                        editShipName.startAnimation(((ShipEditor)getActivity()).mBotAnimShow);
                    } else {
                        editShipName.setVisibility(View.GONE);
                        editShipName.startAnimation(((ShipEditor) getActivity()).mBotAnimHide);
                    }
                }
            }

    }

    /**
     * Builds the holder for one slot, fills it with an item view when the slot has contents, and
     * places it from the slot offset after Point.rotate180 and scaling, measured from half the
     * canvas width and 37.5% of its height.
     */
    private <T extends ShipItemTemplate> void addNewItemSlot(int id, int designId, ItemSlot<T> item, RelativeLayout viewToInsert, float xScale, float yScale) {
        InventoryItemHolder holderView = new InventoryItemHolder(getActivity(), (ItemSlot) item, id, designId);

        // AI chip slots are skipped entirely unless displayAICHIP is set, so their holders never
        // reach mSlotViews.
        if(holderView.ItemType != ItemSlotType.AICHIP || displayAICHIP) {
            if (item.getContents() != null) {
                InventoryItemView view = new InventoryItemView(getActivity(), (ItemSlot) item, false);
                InventoryActivity.InventoryDragDropListener listener = ((ShipEditor)getActivity()).newListener(holderView);
                holderView.replaceView(view, listener, ((ShipEditor)getActivity()).mGestureListener);
            }
            int w, h;
            w = SettingsMisc.getItemWidth(item.getSlotType(), getResources());
            h = SettingsMisc.getItemHeight(item.getSlotType(), getResources());
            holderView.setBackgroundResource(((ShipEditor) getActivity()).getItemColour(item.getSlotType()));
            viewToInsert.addView(holderView, w, h);
            RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) holderView.getLayoutParams();
            Point p = item.getLocation().rotate180();
            // Puts the holder's centre on the scaled point: a 1000-wide canvas, xScale 9.375, p.x
            // = 40 and w = 60 give leftMargin = round(375 + 500 - 30) = 845.
            par.leftMargin = Math.round(p.x * xScale + .5f * GameSpace.mCanvasWidth - .5f * w);
            par.topMargin = Math.round(p.y * yScale + .375f * GameSpace.mCanvasHeight - .5f * h);
            holderView.setLayoutParams(par);

            ((ShipEditor)getActivity()).mSlotViews.add(holderView);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops an unfinished build; a cancelled AsyncTask does not run onPostExecute,
        // so no views are added after the page is gone.
        if(task != null)
            task.cancel(true);
        super.onDestroy();
    }
}
