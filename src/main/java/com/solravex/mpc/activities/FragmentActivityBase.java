package com.solravex.mpc.activities;

import android.os.Bundle;

import com.solravex.mpc.R;

/**
 * Encapsulates shared functionality across all the Activities.
 * 
 */
public abstract class FragmentActivityBase extends BaseActivity {

	/**
	 * Called when the activity is starting. This is where most initialization
	 * should go: calling setContentView(int) to inflate the
	 * activity's UI, using findViewById(int) to programmatically interact with
	 * widgets in the UI, calling managedQuery(android.net.Uri, String[],
	 * String, String[], String) to retrieve cursors for data being displayed,
	 * etc.
	 * 
	 * You can call finish() from within this function, in which case
	 * onDestroy() will be immediately called without any of the rest
	 * of the activity lifecycle (onStart(), onResume(), onPause(), etc)
	 * executing.
	 * 
	 * Derived classes must call through to the super class's implementation of
	 * this method. If they do not, an exception will be thrown.
	 * 
	 * @param savedInstanceState
	 *            If the activity is being re-initialized after previously being shut down then this
	 *            Bundle contains the data it most recently supplied in
	 *            onSaveInstanceState(Bundle). Note: Otherwise it is null.
	 * 
	 * @see android.app.Activity#onStart
	 * @see android.app.Activity#onPause
	 * @see android.app.Activity#onStop
	 * @see android.app.Activity#onResume
	 * @see android.app.Activity#onSaveInstanceState
	 * @see android.app.Activity#onRestoreInstanceState
	 * @see android.os.PersistableBundle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates the shared fragment container; a subclass that calls setContentView again
		// afterwards, as HomeActivity does, replaces this layout.
		setContentView(R.layout.fragment_container);
	}

}
