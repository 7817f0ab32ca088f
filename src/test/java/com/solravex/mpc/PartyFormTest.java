/*
 * Drives the party request form. fill types valid values into every required field and picks a
 * date through the DatePickerDialog; each test then breaks one part or submits, and reads the
 * leads the stub received through stub.getLeads. Dialogs and their callbacks run on the main
 * looper, so the helpers idle it after each tap that opens or closes one.
 */
package com.solravex.mpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solravex.mpc.activities.PartyFormActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class PartyFormTest extends AppTestBase {

	private static final String INVALID = "Please input data on all fields";

	/**
	 * Opened directly with an int id and a fixed business name, unlike the path from the home
	 * screen, which passes the consultant's own business name.
	 */
	private Activity form(int consultantId) {
		return start(new Intent(context, PartyFormActivity.class)
				.putExtra("CONSULTANT_ID", consultantId).putExtra("BUSINESS_NAME", "Biz")).get();
	}

	private static void type(Activity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** Opens the date picker and returns it. */
	private DatePicker picker(Activity form) {
		click(form, R.id.formDate);
		// Idling the main looper lets the dialog show before getLatestDialog reads it.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
	}

	/** Fills every required field validly, with the date picked as 3/7/2027. */
	private void fill(Activity form) {
		type(form, R.id.formFirstName, "Ann");
		type(form, R.id.formLastName, "Lee");
		type(form, R.id.formAddress1, "1 Main St");
		type(form, R.id.formCity, "Austin");
		((Spinner) form.findViewById(R.id.formState)).setSelection(43);
		type(form, R.id.formZipCode, "78701");
		type(form, R.id.formEmail, "ann.lee@mail.test");
		type(form, R.id.formPhone, "5125550199");
		((Spinner) form.findViewById(R.id.formTime)).setSelection(2);
		((Spinner) form.findViewById(R.id.formContact)).setSelection(0);
		((Spinner) form.findViewById(R.id.formTheme)).setSelection(1);
		// The spinner positions above are the ones whose sent values the first test checks: TX,
		// Evening, Friend and Open House.
		picker(form);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 is March and the field then reads 3/7/2027.
		dialog.updateDate(2027, 2, 7);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void filledFormSendsTheLeadFromTheHomeScreen() throws Exception {
		Activity home = home(1001);
		click(home, R.id.homeButton3);
		Activity form = next(home);
		fill(form);
		assertEquals("3/7/2027", ((TextView) form.findViewById(R.id.formDate)).getText().toString());
		click(form, R.id.formBtn);
		await(form::isFinishing);
		assertEquals("Request a party form sent.", ShadowToast.getTextOfLatestToast());

		// Exactly one lead arrives. Its consultantId must be a JSON number, and businessName is
		// the consultant's, not the one typed into the form.
		assertEquals(1, stub.getLeads().size());
		JsonObject lead = stub.getLeads().get(0);
		assertTrue(lead.get("consultantId").getAsJsonPrimitive().isNumber());
		assertEquals(1001, lead.get("consultantId").getAsInt());
		assertEquals("Jane's Party Studio", lead.get("businessName").getAsString());
		assertEquals("TX", lead.get("stateCode").getAsString());
		assertEquals("Evening", lead.get("bestTimeToCall").getAsString());
		assertEquals("Friend", lead.get("howDidYouHearAboutUs").getAsString());
		assertEquals("Open House", lead.get("partyTheme").getAsString());
		// The picked day is sent as midnight in an ISO timestamp; only its start is compared, so
		// the zone suffix may vary.
		assertTrue(lead.get("desiredPartyDate").getAsString().startsWith("2027-03-07T00:00:00.000"));
		// Optional fields left blank are sent as empty strings rather than left out.
		assertEquals("", lead.get("address2").getAsString());
		assertEquals("", lead.get("comments").getAsString());
	}

	@Test
	public void datePickerOpensOnTodayThenOnThePickedDate() {
		Activity form = form(1001);
		Calendar today = Calendar.getInstance();
		DatePicker picker = picker(form);
		assertEquals(today.get(Calendar.YEAR), picker.getYear());
		assertEquals(today.get(Calendar.MONTH), picker.getMonth());
		assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
		fill(form);
		picker = picker(form);
		assertEquals(2027, picker.getYear());
		assertEquals(2, picker.getMonth());
		assertEquals(7, picker.getDayOfMonth());
	}

	@Test
	public void missingOrMalformedFieldsSendNothing() throws Exception {
		Activity form = form(1001);
		fill(form);
		// An empty required field, an email with no dot after the @ and a nine-digit phone must
		// each be refused.
		String[][] bad = {{"formFirstName", ""}, {"formCity", ""}, {"formEmail", "ann.lee@mail"}, {"formPhone", "512555019"}};
		for (String[] field : bad) {
			// Looks up the R.id constant by its field name, so the table can name fields as
			// strings.
			int id = R.id.class.getField(field[0]).getInt(null);
			String good = ((EditText) form.findViewById(id)).getText().toString();
			type(form, id, field[1]);
			click(form, R.id.formBtn);
			assertEquals(field[0], INVALID, ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, form.findViewById(R.id.progressBar).getVisibility());
			// Each bad value is put back to the good one afterwards, so only one field is wrong at
			// a time. The field name serves as the assertion message.
			type(form, id, good);
		}
		assertTrue(stub.getLeads().isEmpty());
		assertFalse(form.isFinishing());
	}

	@Test
	public void serverErrorKeepsTheFormAndCloseClosesIt() throws Exception {
		// Id 9999 is expected to make the send fail, and the progress bar going away marks the
		// answer.
		Activity form = form(9999);
		fill(form);
		click(form, R.id.formBtn);
		await(() -> form.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals("There was a problem processing this request", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertEquals("Ann", ((EditText) form.findViewById(R.id.formFirstName)).getText().toString());

		click(form, R.id.formClose);
		assertTrue(form.isFinishing());
	}
}
