/*
 * Draws and resolves a beam that reaches from a fixed origin along the firing team's vertical
 * direction, for a set number of frames rather than as a moving shot. Each update advances a frame
 * counter: the beam keeps its full width for the first half of its frames and then narrows every
 * frame. On each frame it finds the single closest enemy ship or shape component in its path, and
 * records that point in mYTar so draw stops the beam there. reuseProjectile resets the same
 * per-shot state that the field initializers and constructor set, so a pooled instance starts
 * fresh.
 */
package com.ralrinix.projectile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.FloatMath;

import com.ralrinix.IUpdateableObject;
import com.ralrinix.Point;
import com.ralrinix.Team;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.ship.PlayerShip;
import com.ralrinix.ship.ShapeComponent;
import com.ralrinix.ship.Ship;

import java.util.ArrayList;

public class FullBeamProjectile extends Projectile {
	
	// this projectile is done over the span of multiple frames, it ends when the beams width drops below 0 or its frames run out

	private int mFrameNum = -1;
	/**
	 * Stage 1 holds the beam at full width; stage 2 takes mWidthStep off the width on every
	 * update.
	 */
	private int mStage = 1;
	/**
	 * Field initializers run after the superclass constructor returns, so these read whatever
	 * mTemplate it set. For example, 30 frames give mFrameRatio 15, and a width of 6 gives a step
	 * of -0.4.
	 */
	private float mCurrentWidth = mTemplate.mWidth;
	private int mFrameRatio = Math.round(mTemplate.mFrames * .5f); // the beam holds its width for half its lifetime, then narrows for the other half
	private float mWidthStep = -mTemplate.mWidth / mFrameRatio;
	/**
	 * Width of one drawn colour strip, in screen units.
	 */
	private float mWDrawStep = GameSpace.getBitmapScaleX() * GameSpace.CanvasXDrawMultiplier;
	/**
	 * The template base colour with every channel raised by 0x37 and capped at 0xff; draw picks it
	 * at random to make the beam flicker.
	 */
	private int mOriginalEdgeColor;
	
	/**
	 * The beam origin is always mLaunchingLoc plus mRelativeLoc, in game coordinates.
	 */
	private Point mLaunchingLoc;
	private Point mRelativeLoc;
	
	public FullBeamProjectile(ProjectileTemplate template,
																Team firingTeam,
																Ship firingShip,
																Point creatingPoint,
																Point targetPoint) {
		// No creating point goes to the superclass, because this beam keeps its origin in its own
		// two point fields.
		super(template,
				firingTeam,
				firingShip,
				null,
				targetPoint);
		
		// generate the edge color. The alpha is compared as 0..255, clear of the sign bit.
		int alpha = (mTemplate.mBaseColor >>> 24) + 0x37;
		// Each channel stays masked in its own byte, so no shifting is needed to compare or
		// combine. For example, a channel of 0x80 becomes 0xB7, and 0xE0 becomes 0x117, which is
		// capped to 0xFF.
		if(alpha > 0xff) {
			alpha = 0xff;
		}
		int red = (mTemplate.mBaseColor & 0x00ff0000) + 0x00370000;
		if(red > 0x00ff0000) {
			red = 0x00ff0000;
		}
		int green = (mTemplate.mBaseColor & 0x0000ff00) + 0x00003700;
		if(green > 0x0000ff00) {
			green = 0x0000ff00;
		}
		int blue = (mTemplate.mBaseColor & 0x000000ff) + 0x00000037;
		if(blue > 0x000000ff) {
			blue = 0x000000ff;
		}
		mOriginalEdgeColor = alpha << 24; mOriginalEdgeColor |= red; mOriginalEdgeColor |= green; mOriginalEdgeColor |= blue;
		
		mLaunchingLoc = firingShip.getAbsolutePoint();
		mRelativeLoc = creatingPoint;
	}

	@Override
	public void draw(Canvas canvas) { 
		
		// Only the drawn width is scaled by CanvasXDrawMultiplier; update tests hits with the
		// unscaled width.
		float xBLeft = GameSpace.gameXCoodToScreen(mLaunchingLoc.x + mRelativeLoc.x - (.5f * mCurrentWidth * GameSpace.CanvasXDrawMultiplier));
		float xBRight = GameSpace.gameXCoodToScreen(mLaunchingLoc.x + mRelativeLoc.x + (.5f * mCurrentWidth * GameSpace.CanvasXDrawMultiplier));
		float y = GameSpace.gameYCoodToScreen(mLaunchingLoc.y + mRelativeLoc.y);
		
		float yBTop;
		float yBBot;
		
		// A reversed team's beam runs up the screen, from 5 units below the origin to the hit
		// point, or to the top edge when nothing was hit. Otherwise it runs down to the hit point
		// or to the canvas bottom.
		if(FiringTeam.mReverseBitmaps) {
			yBBot = y + 5;
			if(mYTar == -1) {
				yBTop = 0;
			} else {
				yBTop = GameSpace.gameYCoodToScreen(mYTar);
			}
		} else {
			if(mYTar == -1) {
				yBBot = canvas.getHeight();
			} else {
				yBBot = GameSpace.gameYCoodToScreen(mYTar);
			}
			yBTop = y - 5;
		}
		
		float xLeft = xBLeft;
		float xRight = xBRight;
		int color;
		// Each frame picks the edge colour or the base colour at random, which makes the beam
		// flicker.
		if(Math.random() > 0.5) {
			color = mOriginalEdgeColor;
		} else {
			color = mTemplate.mBaseColor;
		}
		float halfwidth = (xBRight - xBLeft) * 0.5f;
		
		Paint paint = mTemplate.getPaint();

		// Strips are drawn from both outer edges inward, one pair per pass, and each pass is
		// brighter, so the centre is lightest.
		for(float drawn = 0; drawn < halfwidth; drawn += mWDrawStep) {
			// Each pass adds 0x28 to every channel and caps it.
			int alpha = (color & 0xff000000) + 0x28000000;
			if(alpha > 0xff000000) {
				alpha = 0xff000000;
			}
			int red = (color & 0x00ff0000) + 0x00280000;
			if(red > 0x00ff0000) {
				red = 0x00ff0000;
			}
			int green = (color & 0x0000ff00) + 0x00002800;
			if(green > 0x0000ff00) {
				green = 0x0000ff00;
			}
			int blue = (color & 0x000000ff) + 0x00000028;
			if(blue > 0x000000ff) {
				blue = 0x000000ff;
			}
			color = alpha; color |= red; color |= green; color |= blue;
			paint.setColor(color);
			
			// When the colour reaches opaque white, the rest of the middle is filled in one
			// rectangle and drawing stops.
			if(color == 0xffffffff) {
				canvas.drawRect(xLeft, yBTop, xRight, yBBot, paint);
				return;
			}
			
			
			canvas.drawRect(xLeft, yBTop, xLeft + mWDrawStep, yBBot, paint);
			canvas.drawRect(xRight - mWDrawStep, yBTop, xRight, yBBot, paint);
			
			xLeft += mWDrawStep;
			xRight -= mWDrawStep;
			// For example, with a step of 4, xLeft 10 and xRight 16 become 14 and 12, so diff is 4
			// - 1 = 3. The strips are then drawn over [10, 13] and [13, 16], which fills the
			// 6-wide gap exactly.
			if(xLeft > xRight) {
				// width tighter than the thickness of the first drawn rectangle
				// take what the previous step would be, and draw it in the center

				float diff = mWDrawStep - ((xLeft - xRight) * 0.5f);

				xLeft -= mWDrawStep;
				xRight += mWDrawStep;
				
				float xl = FloatMath.ceil(xLeft + diff);
				float xr = FloatMath.floor(xRight - diff);
				
				canvas.drawRect(xLeft, yBTop, xl, yBBot, paint);
				canvas.drawRect(xr, yBTop, xRight, yBBot, paint);
				
				return;
			}
		}
	}
	
	/**
	 * The y of the hit point from the last update, in game coordinates, or -1 when nothing blocked
	 * the beam.
	 */
	private float mYTar;

	@Override
	public boolean update() {
		// The beam ends as soon as its firing ship dies, and its target point goes back to the
		// data store.
		if((FiringShip != null) && FiringShip.mIsDead) {
			mDataStore.recyclePoint(mTargetPoint);
			return true;
		}
		
		// mFrameNum starts at -1, so the first update is frame 0. With mFrameRatio 15, narrowing
		// starts on frame 16.
		mFrameNum++;
		if((mStage == 1) && (mFrameNum > mFrameRatio)) { // switch to second stage
			mStage = 2;
		}
		
		if(mStage != 1) {
			mCurrentWidth += mWidthStep;
		}
		
		// A width below zero ends the beam, even if it still has frames left.
		if(mCurrentWidth < 0) {
			mDataStore.recyclePoint(mTargetPoint);
			return true;
		}
		
		int[] enemyTeams = FiringTeam.getEnemyTeams();
		
		// The hit rectangle reaches from the origin to 100 units past the game space edge, in the
		// firing direction.
		float xBLeft = mLaunchingLoc.x + mRelativeLoc.x - (.5f * mCurrentWidth);
		float xBRight = mLaunchingLoc.x + mRelativeLoc.x + (.5f * mCurrentWidth);
		float y = mLaunchingLoc.y + mRelativeLoc.y;
		
		float yBBot;
		float yBTop;
		
		if(FiringTeam.mReverseBitmaps) {
			yBBot = y;
			yBTop = GameSpace.GameSpaceSize.top - 100;
		} else {
			yBBot = GameSpace.GameSpaceSize.bottom + 100;
			yBTop = y;
		}
		
		Ship closestShip = null;
		float shortestDistance = -1;
		boolean doDamage = false;
		// The hit point is reset on every update, so draw only ever shows this frame's result.
		mYTar = -1;
		
		for(int i = 0; i < enemyTeams.length; i++) {
			ArrayList<IUpdateableObject> enemyInTeam = mDataStore.getShipsInTeam(enemyTeams[i],
																												xBLeft,
																												xBRight,
																												yBTop,
																												yBBot);
			for(int j = 0; j < enemyInTeam.size(); j++) {
				Ship ship = (Ship)(enemyInTeam.get(j));
				
				ShapeComponent[] shape = ship.getShape();
				if(shape != null) {
					float shipMinX;
					float shipMinY;
					float shipMaxX;
					float shipMaxY;
					for(int k = 0; k < shape.length; k++) {
						// check shape collision
						Point sLoc = ship.getAbsolutePoint();
						shipMinX = shape[k].getLeft() + sLoc.x; 
						shipMinY = shape[k].getTop() + sLoc.y;
						shipMaxX = shape[k].getRight() + sLoc.x; 
						shipMaxY = shape[k].getBot() + sLoc.y;
						
						// Overlap is strict, so a shape that only touches the beam's edge is not
						// hit.
						if((shipMinX < xBRight) && (shipMaxX > xBLeft) && (shipMinY < yBBot) && (shipMaxY > yBTop)) {
							float dist;
							// Distance runs from the origin to shipMinY for a reversed team, and
							// to shipMaxY otherwise.
							if(FiringTeam.mReverseBitmaps) {
								dist = y - shipMinY;
							} else {
								dist = shipMaxY - y;
							}
							// Only a strictly shorter distance replaces the current pick, so among
							// equal distances the first one found is kept.
							if(closestShip == null || (shortestDistance > dist)) {
								closestShip = ship;
								shortestDistance = dist;
								mYTar = shape[k].getY() + sLoc.y;
								// An invincible component still stops the beam at its position,
								// but takes no damage.
								if(shape[k].isInvincible()) {
									doDamage = false;
								} else {
									doDamage = true;
								}
							}
						}
					}
				} else {
					float shipMinX;
					float shipMinY;
					float shipMaxX;
					float shipMaxY;
					// A ship without shape components is tested with its whole bounds, always
					// takes damage, and the beam stops at the ship's own y.
					RectF sBounds = ship.getBounds();
					Point sLoc = ship.getAbsolutePoint();
					shipMinX = sBounds.left + sLoc.x; 
					shipMinY = sBounds.top + sLoc.y;
					shipMaxX = sBounds.right + sLoc.x; 
					shipMaxY = sBounds.bottom + sLoc.y;
					
					if((shipMinX < xBRight) && (shipMaxX > xBLeft) && (shipMinY < yBBot) && (shipMaxY > yBTop)) {
						float dist;
						if(FiringTeam.mReverseBitmaps) {
							dist = y - shipMinY;
						} else {
							dist = shipMaxY - y;
						}
						if(closestShip == null || (shortestDistance > dist)) {
							closestShip = ship;
							shortestDistance = dist;
							mYTar = sLoc.y;
							doDamage = true;
						}
					}
				}
			}
		}
		
		if(closestShip != null) { 
			if(doDamage) {
				// Damage each frame scales with the current width. For example, 2 damage at width
				// 6 gives 12, and less as the beam narrows.
				damage(closestShip, Math.round(mTemplate.mDamage * mCurrentWidth));
			}
		}
		
		// The beam ends once the frame count passes the template's frame total.
		return (mFrameNum > mTemplate.mFrames);
	}

	/**
	 * Hits from a player ship have no effect on a beam.
	 */
	@Override
	public void damage(int damage, PlayerShip source) {
	}

	@Override
	public boolean updateAnimation() {
		return false;
	}

	@Override
	public boolean isDead() {
		// A beam is never reported dead here; it ends only when update returns true.
		return false;
	}

	@Override
	public boolean isGlobalProj() {
		return true;
	}
	
	@Override
	public float getXVector() {
		return mLaunchingLoc.x + mRelativeLoc.x;
	}
	
	@Override
	public float getYVector() {
		return mLaunchingLoc.y + mRelativeLoc.y;
	}
	
	@Override
	public float getSpeed() {
		return GameSpace.Height;
	}

	@Override
	public int projectTimeSteps(float[] x, float[] y, RectF bounds, int timesteps) {
		// Simulates the next timesteps frames on local copies of the frame, stage and width, so
		// the beam's own state is left unchanged. x and y must hold at least timesteps positions.
		// Only the given bounds are tested, with no other ships considered.
		int damage = 0;
		
		int frameNum = mFrameNum;
		int stage = mStage;
		float currentWidth = mCurrentWidth;
		
		float ay = mLaunchingLoc.y + mRelativeLoc.y;
		float yBotTime;
		float yTopTime;
		if(FiringTeam.mReverseBitmaps) {
			yBotTime = ay;
			yTopTime = GameSpace.GameSpaceSize.top - 100;
		} else {
			yBotTime = GameSpace.GameSpaceSize.bottom + 100;
			yTopTime = ay;
		}
		
		for(int i = 0; i < timesteps; i++) {
			frameNum++;
			if((stage == 1) && (frameNum > mFrameRatio)) { // switch to second stage
				stage = 2;
			}
			
			if(stage != 1) {
				currentWidth += mWidthStep;
			}
			
			float shipBoundsMinX = bounds.left + x[i]; 
			float shipBoundsMinY = bounds.top + y[i];
			float shipBoundsMaxX = bounds.right + x[i]; 
			float shipBoundsMaxY = bounds.bottom + y[i];
			
			float xBLeft = mLaunchingLoc.x + mRelativeLoc.x - (.5f * currentWidth);
			float xBRight = mLaunchingLoc.x + mRelativeLoc.x + (.5f * currentWidth);
			
			if((shipBoundsMinX < xBRight) && (shipBoundsMaxX > xBLeft) && (shipBoundsMinY < yBotTime) && (shipBoundsMaxY > yTopTime)) {
				// Each overlapping step adds that step's width-scaled damage, the same amount
				// update would deal.
				damage += Math.round(mTemplate.mDamage * currentWidth);
			}
		}
		return damage;
	}

	@Override
	public int getDamage(PlayerShip ship) {
		// This works out to width × damage × 0.08. For example, width 6 and damage 2 give 0.96,
		// which rounds to 1.
		return Math.round(mCurrentWidth * mTemplate.mDamage * 40f * .002f);
	}

	@Override
	public Projectile reuseProjectile(ProjectileTemplate template,
																		Team firingTeam,
																		Ship firingShip,
																		Point creatingPoint,
																		Point targetPoint) {
		// A pooled instance keeps its old fields, so every per-shot value from the field
		// initializers and the constructor is set again below.
		init(template,
				 firingTeam,
				 firingShip,
				 targetPoint,
				 null);

		mFrameNum = -1;
		mStage = 1;
		mCurrentWidth = mTemplate.mWidth;
		mFrameRatio = Math.round(mTemplate.mFrames * .5f); // the beam holds its width for half its lifetime, then narrows for the other half
		mWidthStep = -mTemplate.mWidth / mFrameRatio;
		mWDrawStep = GameSpace.getBitmapScaleX() * GameSpace.CanvasXDrawMultiplier;
		
		// generate the edge color. The alpha is compared as 0..255, clear of the sign bit.
		int alpha = (mTemplate.mBaseColor >>> 24) + 0x37;
		if(alpha > 0xff) {
			alpha = 0xff;
		}
		int red = (mTemplate.mBaseColor & 0x00ff0000) + 0x00370000;
		if(red > 0x00ff0000) {
			red = 0x00ff0000;
		}
		int green = (mTemplate.mBaseColor & 0x0000ff00) + 0x00003700;
		if(green > 0x0000ff00) {
			green = 0x0000ff00;
		}
		int blue = (mTemplate.mBaseColor & 0x000000ff) + 0x00000037;
		if(blue > 0x000000ff) {
			blue = 0x000000ff;
		}
		mOriginalEdgeColor = alpha << 24; mOriginalEdgeColor |= red; mOriginalEdgeColor |= green; mOriginalEdgeColor |= blue;
		
		mLaunchingLoc = firingShip.getAbsolutePoint();
		mRelativeLoc = creatingPoint;
		
		return this;
	}
}
