package com.solravex.mpc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Handles the user preferences for this app
 */
public class UserPreferences {

	// Static Variables
	private static final String USER_PREFS = "PR_Consultant";
	/**
	 * The preferences file is named after this class, so renaming the class leaves earlier saved
	 * ids unread.
	 */
	private static final String APP_PREFS = UserPreferences.class.getSimpleName();

	private final SharedPreferences _userPrefs;

	public UserPreferences(Context context) {
		_userPrefs = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE); // 0 - for private mode
	}

	public String getId() {
		// Returns "" when nothing has been saved; callers treat "" and "0" as no consultant.
		return _userPrefs.getString(USER_PREFS, "");
	}

	public void saveId(int id) {
		// persist the id
		SharedPreferences.Editor _userPrefsEditor = _userPrefs.edit();
		// Stored as text, so getId hands back the digits with no parsing.
		_userPrefsEditor.putString(USER_PREFS, Integer.toString(id));
		_userPrefsEditor.commit();
	}
}
