package com.ralrinix.IntroductionPhase;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import com.ralrinix.Misc;

//This class displays instruction text centred on the screen.
public class InstructionIntro implements IIntroductionPhaseDrawer
{
	private static final int FONT_HEIGHT = 50;
	private static final long MAX_DISPLAY_TIME = 3000;

	//We need to keep track of how long this has been displayed and the gradual fading of the background
	private long	mDisplayedTime;
	private int		mCurrentBackgroundAlpha,
					mBackAlphaStep;
	
	private String	mText;

	private Paint mTextPaint = new Paint();

	public InstructionIntro(String aText, Typeface aTypeface)
	{
		//Initialise the paints.
		mTextPaint.setTextSize(FONT_HEIGHT);

		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTypeface(aTypeface);

		//Background starts completely transparent
		mCurrentBackgroundAlpha = 0;
		// The background alpha changes by 6 per update, so a full fade takes 43 updates (1720 ms).
		mBackAlphaStep = (int) Math.round(Math.ceil(6));

		mText = aText;

		mDisplayedTime = 0;
	}

	@Override
	public void draw(Canvas aCanvas)
	{
		//Draw the background
		aCanvas.drawColor(mCurrentBackgroundAlpha << 24);
		
		String[] textLines = mText.split("\n");

		int xPos = Math.round(aCanvas.getWidth() * 0.5f);
		// The block is raised by 2.5% of the canvas height per line to centre it roughly. On an
		// 800 px canvas with 3 lines, the first baseline is at 400 - 60 = 340.
		int yPos = Math.round(aCanvas.getHeight() * 0.5f - textLines.length * aCanvas.getHeight() * 0.025f);

		for (String theLine : textLines)
		{
			//Draw the text. The text is always in the centre of the screen, and since we don't allow enough text to
			//run off the screen we don't clip.
			aCanvas.drawText(theLine, xPos, yPos, mTextPaint);
			//We'll be on the next line next
			yPos += FONT_HEIGHT;
		}
	}

	@Override
	public boolean updateAnimation()
	{
		//Update background fading as well
		mCurrentBackgroundAlpha += mBackAlphaStep;
		//Don't forget the bounds
		if (mCurrentBackgroundAlpha < 0)
		{
			mCurrentBackgroundAlpha = 0;
		}
		else if (mCurrentBackgroundAlpha > 255)
		{
			mCurrentBackgroundAlpha = 255;
		}

		// Each update counts as 40 ms, so this finishes on the 76th update.
		mDisplayedTime += Misc.RefreshTime;

		//If we've exceeded the max draw time then we're obviously finished.
		return mDisplayedTime > MAX_DISPLAY_TIME;
	}

	@Override
	public void setEndDemo()
	{
		// This drawer only works as an opening; both ending setters throw.
		throw new RuntimeException("This 'Intro' cannot be used as an ending");
	}

	@Override
	public void setEnd()
	{
		throw new RuntimeException("This 'Intro' cannot be used as an ending");
	}

	@Override
	public void setStart(int anDifficulty)
	{
		mDisplayedTime = 0;
		// The opening starts fully dark and fades out to transparent.
		mCurrentBackgroundAlpha = 255;
		if (mBackAlphaStep > 0)
		{
			mBackAlphaStep *= -1;
		}
	}

	@Override
	public void setPlayerDied()
	{
		//Do nothing
	}
}
