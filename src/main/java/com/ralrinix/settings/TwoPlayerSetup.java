/*
 * Activity that only shows the two-player start layout; it sets up no handlers or state of its
 * own.
 */
package com.ralrinix.settings;

import android.app.Activity;
import android.os.Bundle;

import com.ralrinix.R;

public class TwoPlayerSetup extends Activity {
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.app_start_two_player_mode);
        
        
    }

}
