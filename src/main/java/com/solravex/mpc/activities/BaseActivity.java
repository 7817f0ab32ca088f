package com.solravex.mpc.activities;

import android.support.v4.app.FragmentActivity;

/**
 * The parent of every activity: gives the roots of the consultant site and the customer service.
 * The system property mpc.server points both at another server, such as the stub on this machine.
 */
public abstract class BaseActivity extends FragmentActivity {

	public static final String SERVER_PROPERTY = "mpc.server";

	/**
	 * The root of the consultant site, with no trailing slash.
	 */
	protected String getPRUrl() {
		return System.getProperty(SERVER_PROPERTY, SearchActivity.BASE_PATH);
	}

	/**
	 * The root of the customer service, with no trailing slash.
	 */
	protected String getServiceUrl() {
		return getPRUrl();
	}
}
