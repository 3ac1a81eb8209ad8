/*
 * Holds the fixed stats of one kind of ship and keeps a second, reversed copy of its collision
 * shape and bounding box, built once in the constructor. The constructor first settles the centre,
 * then passes every shape component and the box to Misc helpers with a pivot taken from the box
 * and that centre. getShape and getBoundingBox then return the normal or reversed copy by a flag.
 * Weapon slots and animations are kept as given and looked up by index or animation type.
 */
package com.ralrinix.ship;

import android.graphics.RectF;

import com.ralrinix.Misc;
import com.ralrinix.Point;
import com.ralrinix.SpriteAnimationTemplate;
import com.ralrinix.items.WeaponTemplate;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ShipTemplate implements IShipTemplate {
    public final HullType HullType;
    public final int Hitpoints;
    public final float ShieldExpand;
    public final String Name;
    public final boolean FaceFlyingDirection;
    public final Point Centre;
    public final float ArmourReduction;
    public final int Score;

    public final ShipType mShipType;

    protected final HashMap<ShipAnimationType, ArrayList<ShapeComponentAnimationTemplate>> mShapeAnimations;
    protected final HashMap<ShipAnimationType, SpriteAnimationTemplate> mSpriteAnimations;
    private final ShapeComponentTemplate[] mShape;
    private final ShapeComponentTemplate[] mShapeReverse;
    private final RectF mBoundingBox, mBoundingBoxReverse;

    protected final ItemSlot<WeaponTemplate>[] mWeaponSlots;

    protected ShipTemplate(String name, HullType hullType, int hp, float armour, int score, ShapeComponentTemplate[] shape,
                               HashMap<ShipAnimationType, ArrayList<ShapeComponentAnimationTemplate>> shapeAnimation,
                               RectF boundingbox, Point centre, ItemSlot<WeaponTemplate>[] weaponSlots,
                               HashMap<ShipAnimationType, SpriteAnimationTemplate> animations, ShipType shipType, float shieldexpand,
                               boolean faceFlyingDirection) {

        mShipType = shipType;
        ShieldExpand = shieldexpand;
        mShapeAnimations = shapeAnimation;
        Name = name;
        mWeaponSlots = weaponSlots;
        HullType = hullType;
        Hitpoints = hp;
        mShape = shape;
        FaceFlyingDirection = faceFlyingDirection;
        // With no centre given, the centre is the offset that moves the box's top-left corner to
        // the origin: a box with left -10 and top -4 gives a centre of (10, 4).
        if (centre == null) {
            Centre = new Point(-1.0f * boundingbox.left, -1.0f * boundingbox.top);
        } else {
            Centre = centre;
        }
        // A null shape leaves the reversed shape null too, so getShape returns null for either
        // facing.
        if (shape != null) {
            int size = mShape.length;
            mShapeReverse = new ShapeComponentTemplate[size];
            for (int i = 0; i < size; i++) {
                // The pivot is (right - Centre.x, bottom - Centre.y); the bounding box below is
                // reversed with the same pivot, so shape and box stay aligned.
                mShapeReverse[i] = Misc.rotateShapeComponent180(mShape[i], boundingbox.right - Centre.x, boundingbox.bottom - Centre.y);
            }
        } else {
            mShapeReverse = null;
        }
        mBoundingBox = boundingbox;
        mBoundingBoxReverse = Misc.rotateRectF180(mBoundingBox, boundingbox.right - Centre.x, boundingbox.bottom - Centre.y);
        mSpriteAnimations = animations;
        ArmourReduction = armour;
        Score = score;
    }

    /**
     * Returns null when no sprite animation is stored for the type.
     */
    public SpriteAnimationTemplate getSpriteAnimation(ShipAnimationType shipAnimationType) {
        return mSpriteAnimations.get(shipAnimationType);
    }

    /**
     * A template built without shape animations answers null for every type.
     */
    public ArrayList<ShapeComponentAnimationTemplate> getShapeAnimations(ShipAnimationType shipAnimationType) {
        return (mShapeAnimations != null) ? mShapeAnimations.get(shipAnimationType) : null;
    }

    public RectF getBoundingBox(boolean reverse) {
        return reverse ? mBoundingBoxReverse : mBoundingBox;
    }

    ShapeComponentTemplate[] getShape(boolean reverse) {
        return reverse ? mShapeReverse : mShape;
    }

    public ItemSlot<WeaponTemplate> getWeaponSlot(int slot) {
        return mWeaponSlots[slot];
    }

    /**
     * A null slot array counts as zero slots, so loops bounded by this count do nothing for such
     * templates.
     */
    public int getWeaponSlotCount(){
        return (mWeaponSlots == null) ? 0 : mWeaponSlots.length;
    }

    /**
     * Indexes the same array as getWeaponSlot, so slotIndex must be below getWeaponSlotCount.
     */
    public WeaponTemplate getWeaponTemplate(int slotIndex) {
        return mWeaponSlots[slotIndex].getContents();
    }
}
