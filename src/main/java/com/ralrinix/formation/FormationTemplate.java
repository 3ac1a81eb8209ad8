package com.ralrinix.formation;

import com.ralrinix.DataStore;
import com.ralrinix.Point;
import com.ralrinix.grid.GameSpace;

/**
 * template describing the ships and paths of a formation
 */
public class FormationTemplate
{
	/**
	 * the total amount of time which the formation will need to finish, if this was to be constructed.
	 */
	protected long mTimeToFinish;

	/**
	 * the location from which each ship should appear
	 */
	public final FormationShipTemplate[] mShipForm;

	/**
	 * the multiplier applied to the health of each ship
	 */
	public final float Hitpointmultiplier;

	/**
	 * describes the shipcollection, and hence the number of ships and kind of ships where necessary.
	 */
	public final FormationType Type;

	/**
	 * the paths that contruct this formation
	 */
	protected final IFormationOrderTemplate[] mPaths;

	/**
	 * number of paths at which the template should expect there to be.
	 */
	protected final int mNumPaths;

	/**
	 * the name of this formation
	 */
	protected String mName;

	/**
	 * the difficulty modifier that applies to this formation.
	 */
	public final float DiffModifier;

	/**
	 * indicates whether the ships of this formation may be mirrored horizontally.
	 */
	protected final boolean mCanReverse;

	/**
	 * Constructor for a formation template.
	 */
	public FormationTemplate(String name, float difficultyModifier, IFormationOrderTemplate[] pathTemplates,
			FormationShipTemplate[] formationpoints, int numpaths, FormationType type, boolean canreverse, float hitpointmod)
	{
		// Only negative values fall back to 1, so a zero multiplier is kept.
		if (hitpointmod < 0) Hitpointmultiplier = 1;
		else
			Hitpointmultiplier = hitpointmod;

		if (type != null) Type = type;
		else
			Type = FormationType.STANDARD;

		// Only -1 means the default of 1. getNumberPaths reports mPaths.length, not this value.
		if (numpaths == -1) mNumPaths = 1;
		else
			mNumPaths = numpaths;

		DiffModifier = difficultyModifier;

		mCanReverse = canreverse;

		mName = name;
		mPaths = pathTemplates;
		mShipForm = formationpoints;

		mTimeToFinish = 0;
		// pathTemplates must be non-null. Speed-based moves with a random destination contribute 0
		// to this total.
		for (int i = 0; i < pathTemplates.length; i++)
		{
			// the formation's time is the sum of the time of every path.
			mTimeToFinish += pathTemplates[i].getTimeToFinish();
		}
	}

	/**
	 * Requires path 0 to be a Move with a fixed destination, otherwise the cast or the field
	 * access throws.
	 */
	public Point getAbsoluteStartingShipLocation(DataStore datastore, int index, boolean reverseship)
	{

		Point firstdest = ((FormationPathTemplateMove)getPath(0)).getDest();

		// generates an absolute location based on **no** rotation.
		boolean reverse;
		// When the template can reverse, reverseship toggles the ship's own mirror flag; otherwise
		// reverseship is ignored.
		if (!mCanReverse) reverse = mShipForm[index].mReverseHorizontal;
		else if (reverseship)
		{
			if (!mShipForm[index].mReverseHorizontal) reverse = true;
			else
				reverse = false;
		}
		else
		{
			reverse = mShipForm[index].mReverseHorizontal;
		}

		if (reverse)
		{
			// Mirrored about the right edge: right 480, ship x 40 and dest x 100 give x 340.
			return datastore.getPoint(GameSpace.GameSpaceSize.right - mShipForm[index].mPoint.x - firstdest.x, mShipForm[index].mPoint.y
					+ firstdest.y);

		}
		else
		{
			return datastore.getPoint(mShipForm[index].mPoint.x + firstdest.x, mShipForm[index].mPoint.y + firstdest.y);
		}
		// ship offset, and theoretical dest. will need to allow for application of rotation.

	}

	/**
	 * get the relative ship location of a ship in this location.
	 */
	public Point getRelativeShipLocation(int index)
	{
		return mShipForm[index].mPoint;

	}

	public String getName()
	{
		return mName;
	}

	public int getNumberOfShips()
	{
		return mShipForm.length;
	}

	public int getNumberPaths()
	{
		return mPaths.length;
	}

	public IFormationOrderTemplate getPath(int index)
	{
		return mPaths[index];
	}

	/**
	 * Returns the first Move order, or null when the template has none.
	 */
	public FormationPathTemplateMove getFirstPath()
	{
		for (int i = 0; i < mPaths.length; i++)
		{
			if (mPaths[i].getType() == FormationPathType.Move)
			{
				return (FormationPathTemplateMove)mPaths[i];
			}
		}
		return null;
	}

	public boolean canReverse()
	{
		return mCanReverse;
	}

}
