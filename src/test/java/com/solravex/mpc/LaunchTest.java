/*
 * Checks the launcher path. MainActivity finishes at once and routes to login when no consultant
 * is stored, and to HomeActivity when one is.
 */
package com.solravex.mpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.solravex.mpc.activities.HomeActivity;
import com.solravex.mpc.activities.LoginActivity;
import com.solravex.mpc.activities.MainActivity;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

	@Test
	public void launchOpensLoginThenTheStoredConsultant() throws Exception {
		Activity main = launch();
		assertTrue(main instanceof MainActivity);
		assertTrue(main.isFinishing());
		assertTrue(next(main) instanceof LoginActivity);

		// saveId takes an int, yet the home screen gets it back as the string extra "1001" and
		// shows it as "#1001".
		new UserPreferences(context).saveId(1001);
		main = launch();
		assertTrue(main.isFinishing());
		Activity home = next(main);
		assertTrue(home instanceof HomeActivity);
		assertEquals("1001", home.getIntent().getStringExtra("CONSULTANT_ID"));
		TextView id = home.findViewById(R.id.contactConsultantId);
		await(() -> id.getText().length() > 0);
		assertEquals("#1001", id.getText().toString());
	}
}
