/*
 * Shows an online leaderboard after signing the player into a Google account. onCreate builds the
 * credential and endpoint, then chooseAccount reads a saved account name from the "spacesettings"
 * preferences in the background. With a name it runs QueryScoresTask; without one it launches the
 * account picker, whose result reaches onActivityResult, which saves the choice and starts the
 * query. QueryScoresTask fetches the score list, the player's rank and the server pilot level off
 * the UI thread, may raise the local database level to match the server, and then fills the rank
 * text and the table on the UI thread.
 */
package com.ralrinix.score;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.jackson.JacksonFactory;
import com.ralrinix.CloudEndpointUtils;
import com.ralrinix.Misc;
import com.ralrinix.R;
import com.ralrinix.ScourgeApplication;
import com.ralrinix.pilotinfo.PilotSkills;
import com.ralrinix.scoreendpoint.Scoreendpoint;
import com.ralrinix.scoreendpoint.model.CollectionResponseScore;
import com.ralrinix.scoreendpoint.model.Rank;
import com.ralrinix.scoreendpoint.model.Score;
import com.ralrinix.sql.DataBaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScoreScreen extends Activity {

	/**
	 * This one request code serves both the account picker and the auth recovery intent, so both
	 * results land in the same case of onActivityResult.
	 */
	static final int REQUEST_ACCOUNT_PICKER = 2;
	private GoogleAccountCredential credential;
	private String accountName;
	SharedPreferences settings;
	/**
	 * A value of -1 means not known yet. mPilotLevel is taken from the player's own table row.
	 */
	private long mPilotLevel = -1;
	/**
	 * checkPilotLevel sets this on the background thread, and the restore toast in onPostExecute
	 * reads it.
	 */
	private long serverLevel = -1;
	private Scoreendpoint endpoint;
	
	/**
	 * This counts auth failures over the activity's lifetime. Only the first one relaunches the
	 * sign-in intent; later ones just show the signed-out message.
	 */
	private int timesfailed = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score);
        
        // Use the web client id, not android
        credential = GoogleAccountCredential.usingAudience(this, 
        		"server:client_id:YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");

        // Prompt user to choose account.
        chooseAccount();
        
        // build corresponding endpoint object, using builder functions
        // from the AppEngine endpoint class
        Scoreendpoint.Builder endpointBuilder = new Scoreendpoint.Builder(
                AndroidHttp.newCompatibleTransport(), 
                new JacksonFactory(), credential);
        // chooseAccount's task reports back on the UI thread only after onCreate returns, so
        // endpoint is assigned before any QueryScoresTask receives it.
        endpoint = CloudEndpointUtils.updateBuilder(
                endpointBuilder).build();
        
    }

	@Override
	protected void onActivityResult(
			final int requestCode, final int resultCode, final Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case REQUEST_ACCOUNT_PICKER:
			// If the picker returns no data or no extras, for example when cancelled, control
			// skips the break and shows the signed-out message. An extra with a null name ends
			// silently.
			if (data != null && data.getExtras() != null) {
				String accountName =
						data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
				this.accountName = accountName;
				if (accountName != null) {
					// save it
					credential.setSelectedAccountName(accountName);
					// The name is written to preferences off the UI thread, and the query below
					// starts without waiting for that write.
					AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void> (){ 
					    @Override
						protected Void doInBackground(Object ... input) {
					    	SharedPreferences settings = (SharedPreferences) input[0];
					    	String accountName = (String) input[1];
					    	
					    	SharedPreferences.Editor editText = settings.edit();
					    	editText.putString("accountName", accountName);
					    	editText.commit();
                            credential.setSelectedAccountName(accountName);
					            
					    	return null;
					    }
					};
					task.execute(getSharedPreferences("spacesettings", Context.MODE_PRIVATE), accountName);
					
					new QueryScoresTask(endpoint).execute();
				}
				break;
			}
			
			TextView tv2 = (TextView)findViewById(R.id.EnsureOnline);
			tv2.setText("Scores only available once signed in");
			break;
		default:
			break;
			
		}
	}

	private void chooseAccount() {
		// Preferences are read in the background; onPostExecute then decides on the UI thread
		// between querying and asking for an account.
		AsyncTask<SharedPreferences, Void, String> task = new AsyncTask<SharedPreferences, Void, String> (){ 
		    @Override
			protected String doInBackground(SharedPreferences ... inputpref) {
		    	SharedPreferences settings = inputpref[0];
	            String accountName = settings.getString("accountName", null);
	            return accountName;
		    }
			
			@Override
			protected void onPostExecute (String accountName){
		           // check for account name
            if (accountName != null && accountName.length() > 0) {
                credential.setSelectedAccountName(accountName);
                ScoreScreen.this.accountName = accountName;
                // show high scores
                new QueryScoresTask(endpoint).execute();
            } else {
            	// request account
            	ScoreScreen.this.startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
            }
			}
			
			
		};
		task.execute(getSharedPreferences("spacesettings", Context.MODE_PRIVATE));
    }
	
	/**
	 * Loads the score list, the player's rank and the server pilot level in the background
	 */
	private class QueryScoresTask extends AsyncTask<Void, Void, List<Object>> {
		private Scoreendpoint endpoint;
		
		public QueryScoresTask(Scoreendpoint endpoint) {
			this.endpoint = endpoint;
		}

		@Override
		protected void onPreExecute() {
			TextView tv1 = (TextView)findViewById(R.id.EnsureOnline);
			tv1.setText("Loading Scores");
		}
		
		/**
		 * The method returns true only when the server's pilot level is above the local database
		 * level for the stored user name, or a fixed default name. It then updates the local level
		 * using the experience to reach serverLevel and the experience for the level after
		 * dbLevel.
		 */
		private Boolean checkPilotLevel() throws IOException {
			SharedPreferences settings = getSharedPreferences("spacesettings", Context.MODE_PRIVATE);
			Boolean refreshed = false;
			
			ScourgeApplication appState = ((ScourgeApplication)getApplication());
			DataBaseHelper dh = appState.accessDH();
			
			String USER = settings.getString("scourge_user", "Scourge User");
			Score score = endpoint.getScore(accountName).execute();
			serverLevel = score.getPilotLevel();
			long dbLevel = dh.getCurrentLevel(USER);
			
			if (serverLevel > dbLevel){
				// update db level from the server level
				dh.updateLevel(USER, dbLevel, PilotSkills.getExpToReachLevel(serverLevel), PilotSkills.getExpNextLevel(dbLevel));
				refreshed = true;
			}
			
			return refreshed;
		}

		@Override
		protected List<Object> doInBackground(final Void... nothing) {
			
			// The results are positional: index 0 is the score items, 1 is the Rank and 2 is the
			// Boolean from checkPilotLevel. onPostExecute depends on this order and on there being
			// exactly three.
			List<Object> results = new ArrayList<Object>();
			
			try {
				CollectionResponseScore collection = endpoint.listScore().execute();
				results.add(collection.getItems());
				
				// get rank
				Rank yourrank = endpoint.getRank(accountName).execute();
				
				results.add(yourrank);
				
				results.add(checkPilotLevel());
			} catch (UserRecoverableAuthIOException e) {
				timesfailed++;
				if (timesfailed <= 1){
					// The recovery intent reuses REQUEST_ACCOUNT_PICKER, so its result goes back
					// through onActivityResult and can start a fresh query.
					startActivityForResult(e.getIntent(), REQUEST_ACCOUNT_PICKER);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TextView tv2 = (TextView)findViewById(R.id.EnsureOnline);
							tv2.setText("Scores only available once signed in");
						}
					});
				}
				// A null result makes onPostExecute skip all display, leaving the status text as
				// it was.
				results = null;
			} catch (IOException e) {
				e.printStackTrace();
				results = null;
			}
		 
		 return results;
		}
		
		@Override
		protected void onPostExecute(List<Object> res) {
			if (res != null && res.size() == 3){
				if ((Boolean) res.get(2) == true){
                    Toast.makeText(ScoreScreen.this, "Pilot experience restored to level " + serverLevel + "!", 2000).show();
				}
				Rank yourrank = ((Rank) res.get(1));
				TextView tv1 = (TextView)findViewById(R.id.EnsureOnline);
				final StringBuilder sb = new StringBuilder();
				// A rank of -1 means unranked. Otherwise the rank is zero-based and shown plus
				// one, so rank 0 with a max of 50 shows "Ranked 1 of 50".
				if (yourrank.getRank() != -1)
				{
					sb.append("Ranked ");
					sb.append(yourrank.getRank() + 1);
					sb.append(" of ");
					sb.append(yourrank.getMaxRank());
				} else {
					sb.append("Your pilot is unranked!");
				}
				tv1.setText(sb.toString());
				
				ScrollingTable t = (ScrollingTable)findViewById(R.id.ScoreTable);
                    
                if (t != null) {
                    // This counter gives each row a 1-based position in list order.
                    int rank = 0;
                    List<Score> scores = (List<Score>) res.get(0);

                    for (int i=0; i < scores.size(); i++){
                    	Score s = scores.get(i);
                    	TableRow tr = (TableRow)getLayoutInflater().inflate(R.layout.score_table_row, null);
                    	// Even rows get a stripe colour. The player's own row is coloured after
                    	// this, so its highlight replaces the stripe.
                    	if (i % 2 == 0){
                    		tr.setBackgroundColor(0xff2d3445);
                    	}
                    	// make it stand out if it's my score
                    	if (accountName.equals(s.getAccountName())){
                    		tr.setBackgroundColor(0xff9c7419);
                    		mPilotLevel = s.getPilotLevel();
                    	}
                    	
                    	TextView tv;
                    	TextView tv2;
        		        rank++;
        		        tv = (TextView) tr.findViewById(R.id.scorerank);
        		        tv.setText(Misc.stringifyMoney(rank));
        		        tv2 = (TextView) tr.findViewById(R.id.scorepilotname);
        		        tv2.setText(s.getPilotName());
        		    	TextView tv3 = (TextView) tr.findViewById(R.id.scoremaxpoints);
        		        tv3.setText(Misc.stringifyMoney(s.getPointsThisLevel().longValue()));
        		    	TextView tv4 = (TextView) tr.findViewById(R.id.scorepilotlevel);
        		        tv4.setText(Misc.stringifyMoney(s.getPilotLevel().longValue()));
        		    	TextView tv5 = (TextView) tr.findViewById(R.id.scorehighestlevel);
        		        tv5.setText(Misc.stringifyMoney(s.getMaxDifficulty().intValue()));
        		        t.addRow(tr);
                    }
                }
			}
			
		}
	}

}
