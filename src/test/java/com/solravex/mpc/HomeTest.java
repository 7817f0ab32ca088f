/*
 * Drives the consultant home screen against the backend stub. Each test opens HomeActivity with a
 * CONSULTANT_ID extra and waits for the card to fill from the stub's answer. It then checks the
 * shown fields, which buttons are enabled, the contact dialog and the intent each tap starts.
 * Robolectric's getNextStartedActivity removes the intent it returns, so consecutive taps are
 * checked one intent at a time.
 */
package com.solravex.mpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.solravex.mpc.activities.HomeActivity;
import com.solravex.mpc.activities.LoginActivity;
import com.solravex.mpc.activities.PartyFormActivity;
import com.solravex.mpc.activities.SendContactCardActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

	/**
	 * Unlike AppTestBase.home, this does not wait for the card, so it can also open ids whose load
	 * fails.
	 */
	private ActivityController<Activity> open(String consultantId) {
		return start(new Intent(context, HomeActivity.class).putExtra("CONSULTANT_ID", consultantId));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean enabled(Activity activity, int id) {
		return activity.findViewById(id).isEnabled();
	}

	/** Taps the card and returns the contact dialog it opens. */
	private AlertDialog contact(Activity home) {
		click(home, R.id.homeContactCard);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Pops the next started intent, checks its action and gives its data URI as text, such as
	 * tel:5125550101 for a call.
	 */
	private static String started(Activity activity, String action) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void cardShowsTheConsultantAndLeavingStoresIt() throws Exception {
		ActivityController<Activity> controller = open("1001");
		Activity home = controller.get();
		await(() -> text(home, R.id.contactConsultantId).length() > 0);
		assertEquals("#1001", text(home, R.id.contactConsultantId));
		assertEquals("Jane Doe", text(home, R.id.contactFullName));
		assertEquals("Austin, TX", text(home, R.id.contactLocation));
		assertEquals("Welcome to my party page!", text(home, R.id.contactDescription));
		assertEquals("https://shop.example/janedoe", text(home, R.id.contactWebsite));
		assertTrue(enabled(home, R.id.homeButton1) && enabled(home, R.id.homeButton2) && enabled(home, R.id.homeButton4));
		// Consultant 1003 has no description, yet the card must still be shown, with an empty
		// text.
		Activity noMessage = home(1003);
		assertEquals("", text(noMessage, R.id.contactDescription));
		assertEquals(View.VISIBLE, noMessage.findViewById(R.id.contactCard).getVisibility());

		// Pausing is what stores the shown id, so the next launch routes to this consultant
		// instead of login.
		controller.pause();
		assertEquals("1001", new UserPreferences(context).getId());
		// launch gives the launcher activity, and next follows the screen it started, here the
		// home screen with the stored id as a string extra.
		Activity relaunched = next(launch());
		assertEquals("1001", relaunched.getIntent().getStringExtra("CONSULTANT_ID"));
	}

	@Test
	public void hiddenPhoneOrEmailDisablesItsButtons() throws Exception {
		Activity noPhone = home(1002);
		assertFalse(enabled(noPhone, R.id.homeButton1) || enabled(noPhone, R.id.homeButton2));
		assertTrue(enabled(noPhone, R.id.homeButton4));
		Activity noEmail = home(1003);
		assertTrue(enabled(noEmail, R.id.homeButton1) && enabled(noEmail, R.id.homeButton2));
		assertFalse(enabled(noEmail, R.id.homeButton4));
	}

	@Test
	public void unknownConsultantOrServerDownReturnsToLogin() throws Exception {
		// The first pass uses an id the stub has no consultant for, and the second a known id
		// after the stub is stopped; both must end the same way.
		for (String id : new String[]{"9999", "1001"}) {
			if (id.equals("1001")) {
				stub.stop();
			}
			Activity home = open(id).get();
			awaitLeaving(home);
			assertTrue(home.isFinishing());
			assertEquals("Unable to find consultant.", ShadowToast.getTextOfLatestToast());
			assertEquals(LoginActivity.class.getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			// Leaving also clears the stored id, which then reads back as an empty string.
			assertEquals("", new UserPreferences(context).getId());
		}
	}

	@Test
	public void contactDialogOffersWhatTheConsultantShows() throws Exception {
		// The dialog text and buttons follow what each consultant shows: 1001 shows phone and
		// email, 1003 only the phone, and 1002 only the email.
		AlertDialog all = contact(home(1001));
		assertEquals("Click to Call, Message or Email", shadowOf(all).getMessage());
		AlertDialog phoneOnly = contact(home(1003));
		assertEquals("Click to Call or Message", shadowOf(phoneOnly).getMessage());
		assertEquals("Call", phoneOnly.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Message", phoneOnly.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		// A missing action keeps its button slot but with empty text, so its length is 0.
		assertEquals(0, phoneOnly.getButton(AlertDialog.BUTTON_NEGATIVE).getText().length());
		AlertDialog emailOnly = contact(home(1002));
		assertEquals("Click to Email", shadowOf(emailOnly).getMessage());
		assertEquals(0, emailOnly.getButton(AlertDialog.BUTTON_POSITIVE).getText().length());
		assertEquals("Email", emailOnly.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void callMessageEmailAndWebsiteStartTheirApps() throws Exception {
		Activity home = home(1001);
		// The Call button sits on the positive slot, and awaitLeaving runs the looper until the
		// call intent is there, before it is popped.
		contact(home).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitLeaving(home);
		assertEquals("tel:5125550101", started(home, Intent.ACTION_CALL));

		click(home, R.id.homeButton2);
		Intent sms = shadowOf(home).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("5125550101", sms.getStringExtra("address"));

		// with no app for the typed SMS view, the smsto: fallback
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5125550101")), smsApp());
		// With checkActivities on, Robolectric refuses an intent that no registered activity
		// resolves. The typed SMS intent therefore fails, and the screen must fall back to smsto:,
		// which smsApp makes resolvable. The setting is turned off again so the chooser and
		// website intents below start without a registered app.
		shadowOf(home.getApplication()).checkActivities(true);
		click(home, R.id.homeButton2);
		assertEquals("smsto:5125550101", started(home, Intent.ACTION_SENDTO));
		shadowOf(home.getApplication()).checkActivities(false);

		click(home, R.id.homeButton4);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Email goes through a chooser whose wrapped intent is an ACTION_SEND, with the address as
		// the first EXTRA_EMAIL entry.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("jane.doe@mail.test", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		click(home, R.id.contactWebsite);
		assertEquals("https://shop.example/janedoe", started(home, Intent.ACTION_VIEW));
	}

	private static ResolveInfo smsApp() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "sms.app";
		info.activityInfo.name = "sms.app.Compose";
		return info;
	}

	@Test
	public void hiddenPhoneIsNeitherCalledNorMessaged() throws Exception {
		// Calling the click handlers directly goes past the disabled buttons, so the screen itself
		// must refuse a hidden phone.
		Activity home = home(1002);
		((HomeActivity) home).clickCall(null);
		((HomeActivity) home).clickChat(null);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void partyShareAndArOpenTheirScreens() throws Exception {
		Activity home = home(1001);
		click(home, R.id.homeButton3);
		Intent party = shadowOf(home).getNextStartedActivity();
		assertEquals(PartyFormActivity.class.getName(), party.getComponent().getClassName());
		// The party form gets the id as an int extra, while the share screen below gets it as a
		// string; the business name comes from the loaded consultant.
		assertEquals(1001, party.getIntExtra("CONSULTANT_ID", 0));
		assertEquals("Jane's Party Studio", party.getStringExtra("BUSINESS_NAME"));

		click(home, R.id.homeButton5);
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(SendContactCardActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("1001", share.getStringExtra("CONSULTANT_ID"));

		click(home, R.id.homeButton6);
		// The sixth button is checked only through the two log entries it writes under the
		// LayarSDK tag.
		assertEquals(2, ShadowLog.getLogsForTag("LayarSDK").size());
	}
}
