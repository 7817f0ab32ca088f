/*
 * Checks the contact card screen. A valid number is sent to the stub as an invitation, and the
 * screen closes with a confirmation. A failed send closes with an error. A nine-digit number is
 * refused, with nothing recorded.
 */
package com.solravex.mpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.solravex.mpc.activities.SendContactCardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SendContactCardTest extends AppTestBase {

	private Activity open(String consultantId) {
		return start(new Intent(context, SendContactCardActivity.class).putExtra("CONSULTANT_ID", consultantId)).get();
	}

	private void send(Activity screen, String phone) {
		((EditText) screen.findViewById(R.id.sendCardPhone)).setText(phone);
		click(screen, R.id.sendCardBtn);
	}

	@Test
	public void cardIsSentFromTheHomeScreen() throws Exception {
		Activity home = home(1001);
		click(home, R.id.homeButton5);
		Activity screen = next(home);
		send(screen, "5125550177");
		await(screen::isFinishing);
		assertEquals("Contact card sent to 5125550177", ShadowToast.getTextOfLatestToast());
		JsonObject invitation = stub.getInvitations().get(0);
		// Here the consultant id goes out as a JSON string, unlike the party lead, where it is a
		// number.
		assertTrue(invitation.get("ConsultantId").getAsJsonPrimitive().isString());
		assertEquals("1001", invitation.get("ConsultantId").getAsString());
		assertEquals("5125550177", invitation.get("CustomerPhoneNumber").getAsString());
	}

	@Test
	public void failedSendShowsItAndCloses() throws Exception {
		// Id 9999 is expected to make the send fail; the screen still closes, and no invitation is
		// kept.
		Activity screen = open("9999");
		send(screen, "5125550177");
		await(screen::isFinishing);
		assertEquals("Unable to send contact card.", ShadowToast.getTextOfLatestToast());
		assertTrue(stub.getInvitations().isEmpty());
	}

	@Test
	public void shortNumberIsRefusedAndCloseCloses() throws Exception {
		Activity screen = open("1001");
		send(screen, "512555017");
		assertEquals("You have entered an invalid phone number", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
		assertFalse(screen.isFinishing());

		// Close finishes the screen without sending.
		click(screen, R.id.sendCardClose);
		assertTrue(screen.isFinishing());
		assertTrue(stub.getInvitations().isEmpty());
	}
}
