/*
 * Uploads a player's score to the cloud score endpoint under a Google account. The constructor
 * binds a credential and endpoint to the given account, and setAccountName can switch the account
 * later. submitScore builds a Score from its arguments and upserts it synchronously, so the
 * calling thread blocks on the network request.
 */
package com.ralrinix.score;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.jackson.JacksonFactory;
import com.ralrinix.CloudEndpointUtils;
import com.ralrinix.scoreendpoint.Scoreendpoint;
import com.ralrinix.scoreendpoint.model.Score;

public class SubmitScoreService {
	static final int REQUEST_ACCOUNT_PICKER = 2;
	
	private GoogleAccountCredential credential;
	String accountName;
	SharedPreferences settings;
	private Scoreendpoint endpoint;
	
	public SubmitScoreService(Context context, String accountName) {
		
        // Use the web client id, not android
		credential = GoogleAccountCredential.usingAudience(context, 
				"server:client_id:YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");
        
        // The credential already exists at this point, so the account is applied to it before the
        // endpoint is built around it.
        this.setAccountName(accountName);
        
        // build corresponding endpoint object, using builder functions
        // from the AppEngine endpoint class
        Scoreendpoint.Builder endpointBuilder = new Scoreendpoint.Builder(
                AndroidHttp.newCompatibleTransport(), 
                new JacksonFactory(), credential);
        endpoint = CloudEndpointUtils.updateBuilder(
                endpointBuilder).build();
        
    }
	
	public void setAccountName(String accountName){
		if (this.credential != null)
			this.credential.setSelectedAccountName(accountName);
		
		this.accountName = accountName;
	}
	
	/**
	 * It returns the Score that was sent, or null when there is no account name or when the
	 * request throws.
	 */
	public Score submitScore(String pilotName, long pointsThisLevel, int levelDifficulty,
			int maxDifficulty, long pilotLevel){
		Score score = null;
		
		// check for account name
        if (accountName != null && accountName.length() > 0) {
        	// The account is applied again on every call, so the request uses the current
        	// accountName.
        	if (credential != null)
        		credential.setSelectedAccountName(accountName);
        	
        	try {
        		// submit score
        		score = new Score();
        		score.setAccountName(accountName);
        		score.setPilotName(pilotName);
        		score.setPointsThisLevel(pointsThisLevel);
        		score.setLevelDifficulty(levelDifficulty);
        		score.setMaxDifficulty(maxDifficulty);
        		score.setPilotLevel(pilotLevel);
        		endpoint.upsertScore(score).execute();
        	} catch (Exception e) {
        		e.printStackTrace();
        		score = null;
        	}
        }
        
        return score;
	}
}
