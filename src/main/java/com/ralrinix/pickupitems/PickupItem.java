/*
 * A reward bubble that floats in the game space until it is picked up or leaves the screen. While
 * not picked up, update moves it a small random step each frame. In two-player mode it drifts
 * around the middle with no time limit. In other modes it wanders for more than 6000 time units
 * and then falls 10 units per frame until it leaves the bounds. hasUpdated and hasDrawn limit
 * update and draw to one call each per frame, until setNotUpdated clears them. Once PickedUp is
 * set from outside, the next update shows floating text for the reward, gives back the sprite
 * animation and returns true.
 */
package com.ralrinix.pickupitems;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.ralrinix.DataStore;
import com.ralrinix.GameMode;
import com.ralrinix.IDrawable;
import com.ralrinix.IUpdateableObject;
import com.ralrinix.Misc;
import com.ralrinix.Point;
import com.ralrinix.SpriteAnimation;
import com.ralrinix.SpriteAnimationTemplate;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.sfx.PickupTextSFX;
import com.ralrinix.ship.AIShipType;
import com.ralrinix.ship.PlayerShip;
import com.ralrinix.ship.ShapeComponent;

public class PickupItem implements IUpdateableObject,IDrawable {
	
	public final PickupItemType Type;
	public final int Value;
	public final Point Loc;

	/**
	 * Set from outside. update only reads it, and the next unguarded call then ends the item.
	 */
	public boolean PickedUp;

	/**
	 * Used only by USABLE items. When true, the text shows ChangeToCreditsNum credits instead of
	 * Value.
	 */
	public boolean ChangeToCredits = false;
	public int ChangeToCreditsNum = 1000;

	private DataStore mDatastore;
	private long mTimeAlive;

	protected boolean hasUpdated;
	protected boolean hasDrawn;

	protected PickupItemBubbleDraw BubbleDrawer;

	/**
	 * One shared box for all items: a square with sides of twice BubbleRadius, centered on the
	 * item's location.
	 */
	private static final RectF Bounds = new RectF(-PickupItemBubbleDraw.BubbleRadius, -PickupItemBubbleDraw.BubbleRadius,
			PickupItemBubbleDraw.BubbleRadius, PickupItemBubbleDraw.BubbleRadius);
	private SpriteAnimation mAnimation;

	public PickupItem(PickupItemType type,DataStore ds, int value, float x, float y,SpriteAnimationTemplate sprite) {
		Type = type;
		mDatastore = ds;
		BubbleDrawer = mDatastore.PickupItemBubbleDrawer;		
		Value = value;
		// The location comes from the store's getPoint.
		Loc = ds.getPoint(x, y);
		hasUpdated = false;
		hasDrawn = false;
		PickedUp = false;
		mTimeAlive = 0;
		
		mAnimation = mDatastore.getSpriteAnimation(sprite);
	}
	
	@Override
	public void draw(Canvas canvas) {
		// The sprite is drawn first and the bubble over it. The canvas is moved to the bubble's
		// top-left corner, which is the screen location minus the scaled radius, so the oval
		// drawable is centered on Loc.
		if(!hasDrawn) {
			if(mAnimation != null) {
				mAnimation.draw(canvas, Loc, 0);
			}
			canvas.save();
			canvas.translate(GameSpace.gameXCoodToScreen(Loc.x)-(GameSpace.CanvasXDrawMultiplier*PickupItemBubbleDraw.BubbleRadius),
					GameSpace.gameYCoodToScreen(Loc.y)-(GameSpace.CanvasYDrawMultiplier*PickupItemBubbleDraw.BubbleRadius));
			BubbleDrawer.mBubble.draw(canvas);
			canvas.restore();
			hasDrawn = true;
		}
		
	}

	@Override
	public boolean update() {
		
		// A second call in the same frame does nothing. It returns false, so the item is not
		// removed.
		if(hasUpdated) {
			return false;
		}
		
		if(PickedUp) {
			StringBuilder sb = new StringBuilder();
			switch(Type) {
			case SHIELD:
				sb.append('+');
				sb.append(Value);
				sb.append("% Shields");
				mDatastore.addNewSFX(new PickupTextSFX(Loc,sb.toString(),
						PickupItemBubbleDraw.PickupShieldText), true);
				break;
			case HEALTH:
				sb.append('+');
				sb.append(Value);
				sb.append("% HP");
				mDatastore.addNewSFX(new PickupTextSFX(Loc,sb.toString(),
						PickupItemBubbleDraw.PickupHealthText), true);
				break;
			case MONEY:
				sb.append('+');
				sb.append(Value);
				sb.append(" Credits");
				mDatastore.addNewSFX(new PickupTextSFX(Loc,sb.toString(),
						PickupItemBubbleDraw.PickupMoneyText), true);
				break;
			case POWERUP:
				// For POWERUP items, Value holds the powerup index, which fromInteger maps: 0 for
				// turret, 1 for gun and 2 for shield.
				PickupPowerupType ptype = PickupPowerupType.fromInteger(Value);
				switch(ptype) {
				case BONUS_TURRET:
					sb.append("Bonus Turret ");
					break;
				case BONUS_GUN:
					sb.append("Bonus Fun Gun ");
					break;
				case BONUS_INVULNERABLE_SHIELD:
					sb.append("Invulnerable Shield ");
					break;
				}			
				sb.append("POWERUP");
				mDatastore.addNewSFX(new PickupTextSFX(Loc,sb.toString(),
						PickupItemBubbleDraw.PickupPowerupText), true);
				break;
			case USABLE:
				if(ChangeToCredits) {
					sb.append('+');
					sb.append(ChangeToCreditsNum);
					sb.append(" Credits");
				} else {				
					sb.append('+');
					sb.append(Value);
					sb.append(" Special");
				}
				mDatastore.addNewSFX(new PickupTextSFX(Loc,sb.toString(),
						PickupItemBubbleDraw.PickupPowerupText), true);
				break;
			}		
			// Returning true means the item is finished. The animation is given back first,
			// because this item does not use it again.
			mDatastore.recycleSpriteAnimation(mAnimation);
			return true;
		}
		
		mTimeAlive += Misc.RefreshTime;
		
		if(mDatastore.mMode == GameMode.TWO_PLAYER) {
			// nextFloat lies in [0,1), so (r - 0.40) * 7.5 gives a step in [-3, 4.5), a drift to
			// the right when the item is left of 35% of the width. Past 65% the range is [-4.5,
			// 3), and in the middle it is [-3.75, 3.75). This keeps the item around the center.
			if(Loc.x < GameSpace.Width*.35f) {
				Loc.x += (mDatastore.Random.nextFloat() - .40f)*7.5f;
			} else if(Loc.x > GameSpace.Width * .65f) {
				Loc.x += (mDatastore.Random.nextFloat() - .60f)*7.5f;
			} else {
				Loc.x += (mDatastore.Random.nextFloat() - .50f)*7.5f;
			}
			
			if(Loc.y < GameSpace.Height*.35f) {
				Loc.y += (mDatastore.Random.nextFloat() - .40f)*7.5f;
			} else	if(Loc.y > GameSpace.Height * .65f) {
				Loc.y += (mDatastore.Random.nextFloat() - .60f)*7.5f;
			} else {
				Loc.y += (mDatastore.Random.nextFloat() - .50f)*7.5f;
			}
		} else {
		
			// The pull toward the center is stronger here. Example: left of 40% of the width, (r -
			// 0.20) * 7.5 gives a step in [-1.5, 6), and right of 60% it gives [-6, 1.5).
			if(mTimeAlive > 6000) {
				Loc.y += 10;
				// The item is removed only when the fall takes it out of the game bounds.
				if(GameSpace.isOutsideGameBounds(Loc)) {
					mDatastore.recycleSpriteAnimation(mAnimation);
					return true;
				}
			} else {
				if(Loc.x < GameSpace.Width*.40f) {
					Loc.x += (mDatastore.Random.nextFloat() - .20f)*7.5f;
				} else if(Loc.x > GameSpace.Width * .60f) {
					Loc.x += (mDatastore.Random.nextFloat() - .80f)*7.5f;
				} else {
					Loc.x += (mDatastore.Random.nextFloat() - .50f)*7.5f;
				}
				
				if(Loc.y < GameSpace.Height*.40f) {
					Loc.y += (mDatastore.Random.nextFloat() - .20f)*7.5f;
				} else	if(Loc.y > GameSpace.Height * .60f) {
					Loc.y += (mDatastore.Random.nextFloat() - .80f)*7.5f;
				} else {
					Loc.y += (mDatastore.Random.nextFloat() - .50f)*7.5f;
				}
			}
		}
		
		hasUpdated = true;
		return false;
	}

	@Override
	public RectF getBounds() {
		return Bounds;
	}

	@Override
	public int getTeamNumber() {
		// Any call throws a RuntimeException, since an item has no team.
		throw new RuntimeException(new String("Invalid operation on Item"));
	}

	@Override
	public ShapeComponent[] getShape() {
		return null;
	}

	@Override
	public Point getAbsolutePoint() {
		return Loc;
	}

	@Override
	public AIShipType getAIShipType() {
		// Items report themselves as BLOCK.
		return AIShipType.BLOCK;
	}

	@Override
	public int getDamage(PlayerShip ps) {
		// Any call throws a RuntimeException, just like getTeamNumber.
		throw new RuntimeException(new String("Invalid operation on Item"));
	}

	@Override
	public void setNotUpdated() {
		// Clears both frame flags, so the next update and draw run again.
		hasUpdated = false;
		hasDrawn = false;
	}

	@Override
	public boolean hasUpdated() {
		return hasUpdated;
	}

	@Override
	public float getXVector() {
		return 0;
	}

	@Override
	public float getYVector() {
		return 0;
	}

	@Override
	public float getSpeed() {
		return 0;
	}

	@Override
	public int projectTimeSteps(float[] x, float[] y, RectF rbounds, int timeSteps) {
		return 0;
	}

	@Override
	public boolean updateAnimation() {
		// Moves the sprite on by one step and always returns false.
		mAnimation.updateAnimation();
		return false;
	}

	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	public void damage(int damage, PlayerShip ps) {}

}
