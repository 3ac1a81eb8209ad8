/*
 * Lets the game reset one intro drawer into a start, an end or a player-died state.
 */
package com.ralrinix.IntroductionPhase;

import com.ralrinix.IDrawable;

public interface IIntroductionPhaseDrawer extends IDrawable
{
	void setEndDemo();
	/**
	 * InstructionIntro throws on setEnd and setEndDemo, so it works only as an opening.
	 */
	void setEnd();
	void setStart(int anDifficulty);
	void setPlayerDied();
}
