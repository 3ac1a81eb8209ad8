/*
 * Screen where a pilot spends skill points across nine skills and saves them together with a
 * recomputed level. On creation a background task loads the user's level, experience and skill
 * values through dh. It turns surplus experience into extra levels with getActualLevel and grants
 * one point per level gained. The UI thread then builds one PilotSkillRowView per skill for the
 * list adapter. Plus and minus buttons move single points between the unspent pool and a row,
 * repeating through a Handler while held. Leaving with changes opens a dialog whose accept path
 * copies row values back into the fields and writes everything in one background database call.
 */
package com.ralrinix.pilotinfo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrinix.DismissableDialog;
import com.ralrinix.R;
import com.ralrinix.ScourgeApplication;
import com.ralrinix.ScourgeDialogBuilder;

import java.util.ArrayList;

public class PilotSkills extends PilotActivity 
{
	
	/**
	 * Skill name keys; each row carries one of the nine skill keys from SkillPower to
	 * SkillExpBoost, and saveSkills matches a row's SkillName against them to pick the field it
	 * writes back to.
	 */
	public static final String SkillPoints = "SkillPoints";
	public static final String SkillPower = "SkillPower";
	public static final String SkillArmour = "SkillArmour";
	public static final String SkillShieldCap = "SkillShieldCap";
	public static final String SkillShieldRegen = "SkillShieldRegen";
	public static final String SkillRam = "SkillRam";	
	public static final String SkillSpeed = "SkillSpeed";	
	public static final String SkillLuck = "SkillLuck";
	public static final String SkillSpecial = "SkillSpecial";
	public static final String SkillExpBoost = "SkillExpBoost";
	public static final String SkillLevel = "SkillLevel";
	public static final String SkillNextLevelXp = "SkillNextLevelXp";
	
	/**
	 * Set by any point move or by the clear button, and read by onBackPressed to decide whether to
	 * ask before leaving.
	 */
	private boolean mSomethingHasChanged = false;
	
	/**
	 * Unspent points in the pool; changeSkill and the clear button keep the pool plus all row
	 * values constant.
	 */
	private long SkillPointsValue;
	private long SkillPowerValue;
	private long SkillArmourValue;
	private long SkillShieldCapValue;
	private long SkillShieldRegenValue;
	private long SkillRamValue;
	private long SkillSpeedValue;
	private long SkillLuckValue;
	private long SkillSpecialValue;
	private long SkillExpBoostValue;
	
	/**
	 * Level, leftover experience and next-level cost computed by the init task, written to the
	 * database only when the user accepts saving.
	 */
	private long mNewLevelOnSkillScreen; 
	private long mNewExpOnSkillScreen; 
	private long mExperienceToNextLevel; 
	ArrayList<PilotSkillRowView> mListItems;
	
	ArrayList<RelativeLayout> mViews;
		
	private ListView mSkillListView;
	
	private PilotSkillAdapter adapter;
	
	// custom dialog
	DismissableDialog mPopupDialog;
	View dialog_layout;
	
	//Per-point skill modifiers.
	public static final float SkillPowerPP = 0.01f;
	/**
	 * At 0.015 per point, for example, twenty armour points sum to 0.3.
	 */
	public static final float SkillArmourPP = 0.015f;
	public static final float SkillShieldCapPP = 0.015f;
	public static final float SkillShieldRegenPP = 0.015f;
	public static final float SkillRamPP = 0.035f;	
	public static final float SkillSpeedPP = 0.006f;	
	public static final float SkillLuckPP = 0.01f;
	public static final float SkillSpecialPP = 0.05f;
	public static final float SkillExpBoostPP = 0.02f;

	/**
	 * Base added to every level's cost and to the starting total; at 0 each cost is purely
	 * quadratic.
	 */
	private static final long SkillFirstLevelXp = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		init();
	}	
	
	/**
	 * Sums the cost of every level below newlevel, e.g. level 3 needs 1250 + 5000 = 6250; newlevel
	 * 1 or less returns the base alone.
	 */
	public static long getExpToReachLevel(long newlevel)
	{
		long xp = SkillFirstLevelXp; //as much xp as needed as to reach first level
		for(int i = 1; i<newlevel; i++)
		{
			xp += getExpNextLevel(i);
		}
		return xp;
	}
	
	/**
	 * Cost is (n/2)^2 * 5000, so level 1 costs 1250, level 2 costs 5000 and level 3 costs 11250;
	 * the result is truncated to a long.
	 */
	public static long getExpNextLevel(long newlevel)
	{
		return (long) (SkillFirstLevelXp + Math.pow((newlevel/2.0),2)*5000);
	}
	
	/**
	 * Returns {level, experience left over}, spending experience level by level. Example: level 1
	 * with 7000 xp pays 1250 to reach 2 (5750 left), then 5000 to reach 3 (750 left), and stops
	 * because 750 < 11250, giving {3, 750}. At level 0 the cost is 0, so any non-negative
	 * experience advances at least once.
	 */
	public static long[] getActualLevel(long currlevel, long currentExp)
	{
		long result[] = {currlevel,currentExp};
		long newlevel = currlevel;
		long levelexp = getExpNextLevel(currlevel);
		while(currentExp>=levelexp)
		{
			newlevel++;
			currentExp -=levelexp;
			// Always true after the increment, so result[1] tracks currentExp.
			if (newlevel > currlevel){
				result[1]-=levelexp;
			}
			levelexp = getExpNextLevel(newlevel);			
			result[0] = newlevel;
		}
		return result;
	}
	
	/**
	 * Sets up the list and adapter before starting the load task, so onPostExecute can fill the
	 * shared mListItems; the popup dialog and its layout are built once and reused by every row.
	 */
	private void init()
	{
		setContentView(R.layout.pilotskills);
		mSkillListView = (ListView)findViewById(R.id.SkillList);
		mListItems = new ArrayList<PilotSkillRowView>();
		
		mViews = new ArrayList<RelativeLayout>();
		
		adapter = new PilotSkillAdapter(this, R.layout.pilotskillrow,R.id.skillvalue, mListItems);
		mSkillListView.setAdapter(adapter);

		mPopupDialog = new DismissableDialog(this);
		dialog_layout = getLayoutInflater().inflate(R.layout.dismissable_dialog, null);

		AsyncTask<Void, Void, Long> initTask = new AsyncTask<Void, Void, Long>()
		{			
			@Override
			protected Long doInBackground(Void... params) 
			{
				// db handler is accessed from the application
				final ScourgeApplication appState = ((ScourgeApplication)getApplication());
				dh = appState.accessDH();
		    	
				// The user name comes from the "spacesettings" preferences, with "Scourge User" as
				// the fallback.
				SharedPreferences settings = getSharedPreferences("spacesettings", 0);
				mUser = settings.getString("scourge_user", "Scourge User");
				
				long newlevel = 0;
				long xpOnCurrentLevel = 0;
				
				StringBuilder sb = new StringBuilder();
				
				long currlevel = dh.getCurrentLevel(mUser);
				long nextlevel = dh.getNextLevelXp(mUser);
				long exp       = dh.getExperience(mUser);
				
				//work out levels will take current level.
				long result[] = getActualLevel(currlevel, exp);
				
				newlevel       = result[0];
				xpOnCurrentLevel   = result[1]; 

				//Store state for recording on skill submit
				mNewLevelOnSkillScreen  = newlevel;
				mNewExpOnSkillScreen    = xpOnCurrentLevel; 
				// Kept so saveSkills can store the cost of the level after the recomputed one.
				mExperienceToNextLevel = getExpNextLevel(newlevel);
				
				sb.append(dh.getPilot(mUser));
				sb.append(" is level ");
				sb.append(currlevel);
				sb.append(" (");
				sb.append(xpOnCurrentLevel);
				sb.append('/');
				sb.append(nextlevel);
				sb.append(')');

				
				SkillPointsValue = dh.getSkillPoints(mUser);
				SkillPowerValue = dh.getSkillPower(mUser);
				SkillArmourValue = dh.getSkillArmour(mUser);
				SkillShieldCapValue = dh.getSkillShieldCap(mUser);
				SkillShieldRegenValue = dh.getSkillShieldRegen(mUser);
				SkillRamValue = dh.getSkillRam(mUser);
				SkillSpeedValue = dh.getSkillSpeed(mUser);
				SkillLuckValue = dh.getSkillLuck(mUser);
				SkillSpecialValue = dh.getSkillSpecial(mUser);
				SkillExpBoostValue = dh.getSkillExpBoost(mUser);
				
				// The number of levels gained becomes the result handed to onPostExecute, one
				// skill point per level.
				if (newlevel > currlevel)
				{
					return (newlevel-currlevel);
				}
				else
				{
					return (long)0;
				}
			}
			
			@Override
			protected void onPostExecute(Long result)
			{
				if (result>0)
				{
					// Gained points only reach the database if the user later accepts saving.
					SkillPointsValue += result;
					
					TextView title = (TextView) findViewById(R.id.SkillTitle);
					title.setText("Level up! Spend your points!");
				}
				
				if (mSkillListView != null)
				{
					// Rows are rebuilt in a fixed order; the pool count is shown first so it
					// reflects any level-up bonus.
					mListItems.clear();
					mViews.clear();
					
					setSkillPoints();
					addNewRow(SkillPower, SkillPowerValue);
					addNewRow(SkillArmour, SkillArmourValue);
					addNewRow(SkillShieldCap, SkillShieldCapValue);
					addNewRow(SkillShieldRegen, SkillShieldRegenValue);
					addNewRow(SkillRam, SkillRamValue);
					addNewRow(SkillSpeed, SkillSpeedValue);
					addNewRow(SkillLuck, SkillLuckValue);
					addNewRow(SkillSpecial, SkillSpecialValue);
					addNewRow(SkillExpBoost, SkillExpBoostValue);	
					
					adapter.notifyDataSetChanged();
				}
			}
			
			private void addNewRow(final String name, final long value)
			{
				mListItems.add(new PilotSkillRowView(PilotSkills.this, name, value));
			}
		};
		
		initTask.execute();
		
		Button clearskills = (Button)findViewById(R.id.SkillsClear);
		clearskills.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Returns every row's points to the pool and zeroes the rows, then cancels any
				// pending hold-to-repeat step so it cannot move points again.
				int len = mListItems.size();
				
				for(int i=0; i<len; i++)
				{
					SkillPointsValue += mListItems.get(i).Value;
					mListItems.get(i).Value = 0;					
				}
				
				setSkillPoints();
				mSomethingHasChanged = true;
				
				adapter.notifyDataSetChanged();
				mHandler.removeCallbacks(mUpdateTask);
			}			
		});
	}
	
	
	/**
	 * Shows the pool count, cyan while points remain unspent and white at zero.
	 */
	private void setSkillPoints()
	{
		TextView points = (TextView)findViewById(R.id.SkillPoints);
		if(SkillPointsValue > 0)
		{
			points.setTextColor(Color.CYAN);
		}
		else
		{
			points.setTextColor(Color.WHITE);
		}
		points.setText(String.valueOf(SkillPointsValue));
	}
	
	@Override
	public void onBackPressed()  
	{
		// Without changes the screen closes with RESULT_CANCELED and no prompt.
		if(mSomethingHasChanged)
		{
	        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int which)
	            {
	                switch (which)
	                {
	                    // Accept sets RESULT_OK and starts the background save before closing;
	                    // control then falls through to the break below.
	                    case DialogInterface.BUTTON_POSITIVE:
	                    	///saves the skills and leaves when the user accepts
	                    	setResult(Activity.RESULT_OK, getIntent());
        
							saveSkills();
		                	
	                        PilotSkills.super.onBackPressed();
	
	                    // Cancel keeps the screen open with all edits intact.
	                    case DialogInterface.BUTTON_NEGATIVE:
	                    	///stays on the skill screen when the user wants to double check
	                        break;
	
	                    // Decline closes with RESULT_CANCELED and discards the edits.
	                    case DialogInterface.BUTTON_NEUTRAL:
	                    	setResult(Activity.RESULT_CANCELED, getIntent());

	                        PilotSkills.super.onBackPressed();
	                }
	            }
	        };
	        
	        // Wraps the activity in the ScourgeAlertDialog style so the builder's dialog uses that
	        // theme.
	        Context myContext = new ContextThemeWrapper(this, R.style.ScourgeAlertDialog);
	
	        ScourgeDialogBuilder builder = new ScourgeDialogBuilder(myContext);
	        builder.setMessage(getMessage())
	            	.setCancelable(true)
	            	.setTitle("Alert!")
	            	.setPositiveButton(getYes(), dialogClickListener)
	            	.setNegativeButton(getCancel(), dialogClickListener)
	            	.setNeutralButton(getNo(), dialogClickListener).show();
		}
		else
		{
			setResult(Activity.RESULT_CANCELED, getIntent());

			super.onBackPressed();
		}
    }
	
	/**
	 * Copies each row's value into its matching field by SkillName, then writes level data, pool
	 * and all nine skills in one dh call. A row whose name matches no skill key throws a
	 * RuntimeException on the background thread before anything is written.
	 */
	private void saveSkills()
	{
		AsyncTask<Void, Void, Void> saveTask = new AsyncTask<Void, Void, Void>()
		{
								
			@Override
			protected Void doInBackground(Void... params) 
			{					

				PilotSkillRowView item;
				int len = mListItems.size();
                
                for(int i = 0; i<len; i++)
                {                	
                	item = mListItems.get(i);
                	if(item.SkillName.equals(SkillPower))
                	{
                		SkillPowerValue = item.Value;
                	}
                	else if(item.SkillName.equals(SkillArmour))
                	{
                		SkillArmourValue = item.Value;
                	}
                	else if(item.SkillName.equals(SkillShieldCap))
                	{
                		SkillShieldCapValue = item.Value;
                	}
                	else if(item.SkillName.equals(SkillShieldRegen))
                	{
                		SkillShieldRegenValue = item.Value;
                	}
                	else if(item.SkillName.equals(SkillRam))
                	{
                		SkillRamValue = item.Value;
                	}
                	else if(item.SkillName.equals(SkillSpeed))
                	{
                		SkillSpeedValue = item.Value;
                	}
                	else if(item.SkillName.equals(SkillLuck))
                	{
                		SkillLuckValue = item.Value;
                	}
                	else if(item.SkillName.equals(SkillSpecial))
                	{
                		SkillSpecialValue = item.Value;
                	}
                	else if(item.SkillName.equals(SkillExpBoost))
                	{
                		SkillExpBoostValue = item.Value;
                	}
                	else
                	{
                		throw new RuntimeException("Invalid Skill Name");
                	}
                }
                
                //Store pilot level stats together with the skills
                dh.updateSkillsAndLevel(mUser, mNewLevelOnSkillScreen, mNewExpOnSkillScreen, mExperienceToNextLevel,   //level info
                SkillPointsValue,                                              				//skillpoints is user choice
				SkillPowerValue, SkillArmourValue, SkillShieldCapValue,         			//skills
				SkillShieldRegenValue, SkillRamValue, SkillSpeedValue, SkillLuckValue, 
				SkillSpecialValue, SkillExpBoostValue);
				
				return null;
			}
		};
		
		saveTask.execute();
	}
	
	/**
	 * Dialog texts are kept in overridable methods so subclasses can change the wording.
	 */
	protected String getMessage()
	{
		return "Save the changes to your awesome pilot?";
	}
	
	protected String getYes()
	{
		return "Of Course";
	}
	
	protected String getNo()
	{
		return "No!";
	}

	protected String getCancel()
	{
		return "Let me double check";
	}
	
		
	/**
	 * Shared between the button touch listener and mUpdateTask, so a repeat applies the same row
	 * and direction as the last touch.
	 */
	int mLastTouchedPosition;
	boolean mLastTouchedWasAPlus;
	
	/**
	 * Plus moves one point from the pool to the row only if the pool is above zero; minus moves
	 * one back only if the row is above zero, so neither count goes negative. refresh runs only
	 * when a point actually moved.
	 */
	private void changeSkill(int position)
	{
		if(mLastTouchedWasAPlus)
		{
			if(SkillPointsValue > 0)
			{
				SkillPointsValue -= 1;
				mListItems.get(position).Value += 1;
				refresh(position);
			}
		}
		else
		{
			if(mListItems.get(position).Value > 0)
			{
				mListItems.get(position).Value -= 1;
				SkillPointsValue += 1;
				refresh(position);
			}
		}
	}
	
	/**
	 * Updates only the pool text; row value texts redraw when the button is released and the
	 * adapter is notified.
	 */
	private void refresh(int position)
	{	
		setSkillPoints();
		mSomethingHasChanged = true;
	}
	
	
	/**
	 * Each row's plus and minus buttons get their own instance that records the row position and
	 * direction.
	 */
	private class SkillButtonTouchListener implements View.OnTouchListener 
	{

        int position;
        boolean plus;

        public SkillButtonTouchListener(int pos, boolean plus) {
                position = pos;
                this.plus = plus;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
	        	boolean stopdetail = false;
	        	int action = event.getActionMasked();
	        	mLastTouchedPosition = position;
	        	mLastTouchedWasAPlus = plus;

	        	switch (action) {
					// A press moves one point at once, clears earlier posts, resets the repeat
					// count and schedules the first repeat after one second.
					case MotionEvent.ACTION_DOWN:
					{
						changeSkill(mLastTouchedPosition);
						mHandler.removeCallbacksAndMessages(null);
						count = 0;
						mHandler.postDelayed(mUpdateTask, 1000);
						mDown = true;	
						
						// Returning true for down and move claims the gesture for this button.
						stopdetail = true;
					}
					break;
					case MotionEvent.ACTION_MOVE:
					{
						stopdetail = true;
					}
					break;
					// Release or cancel stops repeating and redraws the rows so the new values
					// show.
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					{						
						mHandler.removeCallbacksAndMessages(null);
						mDown = false;		
						adapter.notifyDataSetChanged();
					}
					break;
	        	}
	        	return stopdetail;
        }
	}

	/**
	 * True while a skill button is held; mUpdateTask checks it before each repeat.
	 */
	boolean mDown = false;
	
	int count;
	/**
	 * Created with the activity, so its posts run on the thread that created it, which also
	 * handles the touch events.
	 */
	private Handler mHandler = new Handler();
	// repeats the last skill change while a button is held down
	private Runnable mUpdateTask = new Runnable() 
	{
		@Override
		public void run() 
		{
			// Each run moves one point and reposts itself every 50 ms. After more than 20 repeats
			// a second 20 ms post is added. That one runs first and clears the other through
			// removeCallbacksAndMessages, so repeats speed up to every 20 ms.
			if(mDown)
			{
				changeSkill(mLastTouchedPosition);
				mHandler.removeCallbacksAndMessages(null);
				count ++;
				mHandler.postDelayed(mUpdateTask, 50);
				
				if(count > 20)
					mHandler.postDelayed(mUpdateTask, 20);
			}
		}
	};
	
	/**
	 * Tapping a skill name toggles the shared popup: a tap while it is showing closes it,
	 * otherwise it fills with that row's name, description and computed effect.
	 */
	private class OnSkillTouchListener implements View.OnTouchListener 
	{

		int pos;
		
		public OnSkillTouchListener(int position) 
		{
			pos = position;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) 
		{
			boolean stopdetail = false;
			int action = event.getActionMasked();

			if (action == MotionEvent.ACTION_DOWN)
			{
				stopdetail = true;

				if (mPopupDialog.isShowing())
				{
					mPopupDialog.dismiss();
				}
				else
				{
					PilotSkillRowView rv = mListItems.get(pos);
					
					TextView title = (TextView) dialog_layout.findViewById(R.id.title);
					title.setText(rv.Name);
					title.setTextColor(Color.GREEN);
					
					TextView maintext = (TextView) dialog_layout.findViewById(R.id.main_text);
					maintext.setText(rv.Description);
					
					TextView subtext = (TextView) dialog_layout.findViewById(R.id.sub_text);
					subtext.setTextColor(Color.CYAN);
					subtext.setText(rv.getCalculatedValue( rv.Value ) );
					
					// The same dialog_layout is set on every show, so its texts are overwritten
					// each time.
					mPopupDialog.setView(dialog_layout);
			
					mPopupDialog.show();
				}
			}
			return stopdetail;
		}
	}
	
	public class PilotSkillAdapter extends ArrayAdapter<PilotSkillRowView>
	{

		/**
		 * The second id is passed to ArrayAdapter as the text view id, but getView below builds
		 * the whole row itself.
		 */
		public PilotSkillAdapter(Context context,int textViewResourceId, int otherViewResourceId,  ArrayList<PilotSkillRowView> objects)
		{
			super(context, textViewResourceId, otherViewResourceId, objects);
		}

		// builds each row from the skill row layout
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			LayoutInflater iflater = getLayoutInflater();
			// A recycled row is reused, and a row is inflated only when there is none. The
			// listeners are set again below, so they always carry the current position.
			RelativeLayout row2 = convertView != null ? (RelativeLayout) convertView
					: (RelativeLayout) iflater.inflate(R.layout.pilotskillrow, mSkillListView, false);

			// Listeners are created per call with the current position, since a recycled row may
			// now show a different skill.
			Button skillminus = (Button) row2.findViewById(R.id.skillminus);
			skillminus.setOnTouchListener(new SkillButtonTouchListener(position, false));

			Button skillplus = (Button) row2.findViewById(R.id.skillplus);
			skillplus.setOnTouchListener(new SkillButtonTouchListener(position, true));

			TextView skillname = (TextView) row2.findViewById(R.id.skillname);
			skillname.setTextColor(Color.GREEN);
			skillname.setText(mListItems.get(position).Name);
			skillname.setOnTouchListener(new OnSkillTouchListener(position));

			TextView skillvalue = (TextView) row2.findViewById(R.id.skillvalue);
			// Value text shows the row's current points, read from mListItems at draw time.
			skillvalue.setTextSize(12);
			skillvalue.setTextColor(Color.GREEN);
			skillvalue.setText(String.valueOf(mListItems.get(position).Value));

			// Every newly built row is appended here, and the list is cleared only when the init
			// task finishes.
			if (convertView == null)
				mViews.add(row2);

			return row2;
		}

	}
}
