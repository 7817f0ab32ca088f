package com.layar.sdk;

import android.content.Context;
import android.util.Log;

/**
 * STAND-IN for the Layar augmented-reality SDK, an AR renderer that no package registry serves.
 * It shows no AR view: it only logs what the app asked of it, so that the app's code runs.
 */
public class LayarSDK {

	private static final String TAG = "LayarSDK";

	public static void initialize(Context context, String oauthKey, String oauthSecret) {
		Log.i(TAG, "initialize with key " + oauthKey);
	}

	public static void startLayarActivity(Context context) {
		Log.i(TAG, "startLayarActivity from " + context.getClass().getSimpleName());
	}
}
