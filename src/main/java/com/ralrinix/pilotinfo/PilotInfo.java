/*
 * Shows the pilot's level and experience, and sells a credit-cap removal and AI chips through
 * Google Play in-app billing. init wires up the views and starts PilotInfoInitTask to load pilot
 * data off the UI thread. It then starts billing setup, whose callback queries owned items through
 * mGotInventoryListener. The init task sets initunlimitedcredits from preferences, and the
 * inventory listener reads that flag to decide whether a restored purchase still needs granting.
 * Grants and refunds write both the "spacesettings" preferences and the inherited dh, and the
 * billing helper is disposed in onDestroy.
 */
package com.ralrinix.pilotinfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrinix.Misc;
import com.ralrinix.R;
import com.ralrinix.ScourgeApplication;
import com.ralrinix.billing.util.IabHelper;
import com.ralrinix.billing.util.IabResult;
import com.ralrinix.billing.util.Inventory;
import com.ralrinix.billing.util.Purchase;

public class PilotInfo extends PilotActivity
{
	private TextView Experience;
	private TextView EnsureOnline;
	private TextView CreditsStatus;
	
	private Button buyButton;
	private Button skillsButton;
	
	/**
	 * Copied from the "unlimited_credits" preference by the init task. It chooses the credit view
	 * state and stops the inventory listener from granting a purchase a second time.
	 */
	boolean initunlimitedcredits = false;
	
	int versionCode;
	// The helper object through Google Play
	IabHelper mHelper;
	ConnectivityManager mConMgr;
	
	/**
	 * Request code for the purchase flow; the buy button passes the same value 10001 as a literal.
	 */
	static final int RC_REQUEST = 10001;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init()
	{
		
		setContentView(R.layout.pilotinfo);
		
		buyButton=(Button) findViewById(R.id.BuyButton);
		// Stays disabled until the init task finds credits still capped and creditsCapped enables
		// it.
		buyButton.setEnabled(false);
		CreditsStatus=(TextView) findViewById(R.id.UnlimitedCreditsStatus);
		EnsureOnline=(TextView) findViewById(R.id.EnsureOnline);
		skillsButton=(Button) findViewById(R.id.SkillsButton);

		setResult(RESULT_OK);

		mHandler=new Handler();
		
		// get app version code:
		try {
		    // If the package is not found, the exception is printed and versionCode keeps its
		    // default of 0.
		    PackageInfo pInfo = getPackageManager().getPackageInfo("com.ralrinix", 0);
		    versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}

        mHelper=new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        // have the app do all it's stuff here.
        initTask = new PilotInfoInitTask();
        initTask.execute();

        /**
         * The helper is disposed of in onDestroy
         */
        AsyncTask<Void, Void, Void> helperInitTask = new AsyncTask<Void, Void, Void>()
		{
			@Override protected Void doInBackground(Void... params)
			{
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		            public void onIabSetupFinished(IabResult result) 
		            {
		                // A setup failure only shows a toast; the inventory query is still
		                // attempted, and any IllegalStateException the helper throws is caught and
		                // dropped so the callback ends quietly.
		                if (!result.isSuccess()) {
		                    // Oh noes, there was a problem.
		                	Toast.makeText(getApplicationContext(), "Error: Problem setting up in-app billing: " + result,1000).show();
		                }
		                try
		                {
		                	// setup query.
		                	mHelper.queryInventoryAsync(mGotInventoryListener);
		             
		                }
		                catch(IllegalStateException e)
		                {
		                	// ignored
		                }
		            }
		        });
				
				return null;
			}
		};
		
		helperInitTask.execute();
		
		mDeveloperPayload = null;
		
		buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
               String payload = "";
               try
               {
            	   // Starts the Play purchase of "nocreditcap" with an empty payload, and the
            	   // result arrives in mPurchaseFinishedListener. An IllegalStateException from
            	   // the helper is dropped, so the press then does nothing.
            	   mHelper.launchPurchaseFlow(PilotInfo.this, "nocreditcap", 10001, 
                           mPurchaseFinishedListener, payload);
               }
               catch(IllegalStateException e)
               {
            	   // ignored
               }
            }
        });
		
		skillsButton.setOnClickListener(new View.OnClickListener() 
		{
            public void onClick(View arg0) 
            {
               // Perform action on clicks
            	Intent mySkills = new Intent(PilotInfo.this, PilotSkills.class);
    			PilotInfo.this.startActivity(mySkills);
               
            }
        });

	}
	
	
	AsyncTask<Void, Void, String[]> initTask;
	
	/**
	 * Do all the stuff like database init asynchronously
	 *
	 */
	private class PilotInfoInitTask extends AsyncTask<Void, Void, String[]>
	{
		/**
		 * Runs on a background thread: gets dh from the application, reads the user name (default
		 * "Scourge User") from preferences, and builds the two strings that onPostExecute shows.
		 * result[0] is the summary line: pilot "Ace" at level 3 with 1200 xp of 1000 gives "Ace is
		 * level 3 (1200/1000)". result[1] is the skills button label.
		 */
		@Override
		protected String[] doInBackground(Void... params) 
		{
			// always return 2 array strings:
			String[] result = new String[2];
			// grab the database helper from the application scope (super singleton)
			ScourgeApplication appState = ((ScourgeApplication)getApplication());
			// dh and mUser are first assigned here, and the grant and refund methods below read
			// them, so those need this task to have run.
			dh = appState.accessDH();
			
			SharedPreferences prefs = getSharedPreferences("spacesettings", MODE_PRIVATE);
			
			mUser = prefs.getString("scourge_user", "Scourge User");
			
			Experience=(TextView) findViewById(R.id.ExperiencePoints);
			StringBuilder sb=new StringBuilder();
			
			// database calls to get data:
			long currlevel=dh.getCurrentLevel(mUser);
			long nextlevel=dh.getNextLevelXp(mUser);
			long exp=dh.getExperience(mUser);
			
			// Only experience strictly above the next-level threshold labels the button "Level
			// Up!"; 1000 of 1000 still shows "Pilot Skills".
			if(exp>nextlevel)
			{
				result[1] = "Level Up!";
			}
			else
			{
				result[1] = "Pilot Skills";
			}
			initunlimitedcredits=prefs.getBoolean("unlimited_credits", false);
			
			long newlevel=currlevel;

			PilotSkills.getExpNextLevel(newlevel);
			long xpOnCurrentLevel=exp;

			sb.append(dh.getPilot(mUser));
			sb.append(" is level ");
			sb.append(currlevel);
			sb.append(" (");
			sb.append(xpOnCurrentLevel);
			sb.append('/');
			sb.append(nextlevel);
			sb.append(')');
			result[0] = sb.toString();
			
			return result;
		}
		
		/**
		 * Runs on the UI thread after the load, sets both texts and picks the credit display from
		 * initunlimitedcredits.
		 */
		@Override
		protected void onPostExecute(String result[])
		{
			Experience.setText(result[0]);
			if (result[1] != null)
				skillsButton.setText(result[1]);
			if(initunlimitedcredits)
				unlimitedCredits();
			else
				creditsCapped();
		}
	}

	@Override protected void onStart()
	{
		super.onStart();
	}

	@Override protected void onStop()
	{
		super.onStop();
	}

	@Override protected void onDestroy()
	{
		// Releases the billing helper; setting it to null makes a repeated call skip the dispose.
		super.onDestroy();
		// very important:
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
	}

	private void creditsCapped()
	{
		// Formats the fixed 100000 credit cap through Misc.stringifyMoney for the status text.
		String s= Misc.stringifyMoney(100000);
		CreditsStatus.setText("Maximum credits allowed is "+s+" credits");
		EnsureOnline.setVisibility(View.VISIBLE);
		buyButton.setEnabled(true);
	}
	
	// punch in the information about unlimited credits
	protected void unlimitedCredits()
	{
		CreditsStatus.setText("Thank you for supporting the fight. Credit Cap Removed!");
		buyButton.setEnabled(false);
		// no longer need to be online:
		EnsureOnline.setVisibility(View.INVISIBLE);		
	}

	
	/**
	 * Grants the cap removal: reads the current balance from dh, adds calcCredits, and writes the
	 * total to the "num_credits" preference and to dh, along with the "unlimited_credits" flag. It
	 * is called from both the inventory and purchase listeners.
	 */
	protected void purchaseUnlimitedCredits()
	{
		SharedPreferences sp=getSharedPreferences("spacesettings", MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		long credits=dh.getCredits(mUser);
		long addamount=calcCredits(sp);
		
		editor.putLong("num_credits", credits+addamount);
		editor.putBoolean("unlimited_credits", true);
		editor.commit();
		dh.updateCredits(mUser, (credits+addamount));
	}

	/**
	 * The bonus is max_difficulty times 10000 with a floor of 100000: difficulty 5 gives 50000,
	 * which is raised to 100000, while 25 gives 250000. The product is computed in int before
	 * widening to long.
	 */
	protected long calcCredits(SharedPreferences sp)
	{
		// bonus scales with the highest difficulty reached, with a minimum of 100000
		long diffcredits=sp.getInt("max_difficulty", 0)*10000;
		if(diffcredits<100000L)
		{
			diffcredits=100000L;
		}
		return diffcredits;
	}
	
	@Override protected void onResume()
	{
		super.onResume();
		// reload the pilot data once the previous load has finished
		if(initTask!=null && initTask.getStatus()==AsyncTask.Status.FINISHED)
		{
			initTask = new PilotInfoInitTask();
			initTask.execute();

		}
	}

	/**
	 * Clears only the flag; unlike refundUnlimitedCredits, the granted credits are kept.
	 */
	protected void cancelUnlimitedCredits()
	{
		SharedPreferences sp=getSharedPreferences("spacesettings", MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		
		editor.putBoolean("unlimited_credits", false);
		editor.commit();		
	}
	/**
	 * Takes back the same calcCredits amount from the dh balance; no floor is applied, so a
	 * balance below that amount ends up negative.
	 */
	protected void refundUnlimitedCredits()
	{
		SharedPreferences sp=getSharedPreferences("spacesettings", MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		long credits=dh.getCredits(mUser);
		long subamount=calcCredits(sp);
		editor.putLong("num_credits", credits-subamount);
		editor.putBoolean("unlimited_credits", false);
		editor.commit();
		dh.updateCredits(mUser, (credits-subamount));
	}
	/**
	 * Only sets the "aichip_enabled" preference; no credits or views change.
	 */
	protected void purchaseAIChips()
	{
		SharedPreferences sp=getSharedPreferences("spacesettings", MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean("aichip_enabled", true);
		editor.commit();
	}
	protected void refundAIChips()
	{
		SharedPreferences sp=getSharedPreferences("spacesettings", MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean("aichip_enabled", false);
		editor.commit();
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    // On failure, shows a toast and grants nothing. A verified "nocreditcap" purchase is
	    // granted only while initunlimitedcredits is false, so a purchase already recorded in
	    // preferences is not credited again on each launch.
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	        // Is it a failure?
	        if (result.isFailure()) {
	        	Toast.makeText(getApplicationContext(), "Error: Failed to query inventory: " + result,1000).show();
	            return;
	        }
	        
	        Purchase unlimitedcredits_purchase = inventory.getPurchase("nocreditcap");
	        boolean isunlimitedcredits_purchased=false;
	        
	        if (unlimitedcredits_purchase != null && verifyDeveloperPayload(unlimitedcredits_purchase)) {
	        	isunlimitedcredits_purchased = true;	     
	        }
	             

	        if(!initunlimitedcredits)
	        {
                if(isunlimitedcredits_purchased)
                {
				    purchaseUnlimitedCredits();
				    unlimitedCredits();
				    
                }
	        }
	    }
	};
	
	// Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Failed or unverified purchases stop with a toast. "ai_chips" only sets its preference
        // flag, "nocreditcap" grants credits and updates the views, and any other SKU is ignored.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            if (result.isFailure()) 
            {
                Toast.makeText(PilotInfo.this, "Error purchasing: " + result,1000).show();
                return;
            }
            if (!verifyDeveloperPayload(purchase)) 
            {
            	Toast.makeText(PilotInfo.this, "Error purchasing. Authenticity verification failed",1000).show();
                return;
            }

            if(purchase.getSku().equals("ai_chips")){	
               	// give the hub the information
               	purchaseAIChips();
            }
            else if (purchase.getSku().equals("nocreditcap")) 
            {
            	// give the hub the information
               	purchaseUnlimitedCredits();
               	unlimitedCredits();
            }
            
            
        }
    };
    
    
	private String mDeveloperPayload;
	private Handler mHandler;
    
    boolean verifyDeveloperPayload(Purchase p)
    {
    	p.getDeveloperPayload();
    	return true;
    }

    // this is the base64 encoded public key
    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
