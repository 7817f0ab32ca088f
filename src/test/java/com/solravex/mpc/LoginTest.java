/*
 * Checks the login screen's three outcomes. A number the stub links to a consultant opens that
 * consultant's home. Any other number, or a down server, goes to the search screen with the number
 * passed on. A too-short number stops on the login screen.
 */
package com.solravex.mpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.solravex.mpc.activities.HomeActivity;
import com.solravex.mpc.activities.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	@Test
	public void linkedNumberOpensItsConsultant() throws Exception {
		Activity login = login("5125550100");
		awaitLeaving(login);
		Intent home = shadowOf(login).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("1001", home.getStringExtra("CONSULTANT_ID"));
	}

	@Test
	public void unknownNumberOrServerDownGoesToSearch() throws Exception {
		Activity login = login("5125559999");
		awaitLeaving(login);
		assertEquals("Unable to find consultant.", ShadowToast.getTextOfLatestToast());
		Intent search = shadowOf(login).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// The typed number travels to search as CUSTOMER_PHONE, where a chosen consultant is later
		// linked to it.
		assertEquals("5125559999", search.getStringExtra("CUSTOMER_PHONE"));

		// With the stub stopped, even the linked number ends on search rather than home.
		stub.stop();
		login = login("5125550100");
		awaitLeaving(login);
		assertEquals(SearchActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shortNumberIsRefusedAndNothingSent() throws Exception {
		Activity login = login("512");
		assertEquals("You have entered an invalid phone number", ShadowToast.getTextOfLatestToast());
		// The refused number never shows the progress bar, and no screen is started.
		assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
