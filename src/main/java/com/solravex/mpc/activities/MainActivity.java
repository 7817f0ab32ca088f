package com.solravex.mpc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solravex.mpc.UserPreferences;

/**
 * This is the activity that launches the app
 * 
 */
public class MainActivity extends BaseActivity {

	private static final String TAG = MainActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// check for the consultantId from the shared preferences
		UserPreferences _userPrefs = new UserPreferences(getApplicationContext());
		String consultantId = _userPrefs.getId();

		// Empty means nothing stored, and "0" is handled the same way. Any other string goes to
		// HomeActivity, which returns to login if the lookup fails.
		if (!consultantId.equals("") && !consultantId.equals("0")) {
			Log.d(TAG, "valid consultant id : " + consultantId);
	
			// need to go to home
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("CONSULTANT_ID", consultantId);
			startActivity(intent);
			// No layout is set. This activity only routes and finishes on both paths, so it never
			// stays on the back stack.
			finish();
		}
		else {
			Log.d(TAG, "no consultant id stored");
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	
}
