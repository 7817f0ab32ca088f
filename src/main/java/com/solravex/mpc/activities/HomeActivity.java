package com.solravex.mpc.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.layar.sdk.LayarSDK;
import com.solravex.mpc.R;
import com.solravex.mpc.UserPreferences;
import com.solravex.mpc.fragments.ContactCardFragment;
import com.solravex.mpc.model.Consultant;
import com.solravex.mpc.volley.VolleySingleton;

/**
 * This is the main home page, which displays the consultant information. And lets the user call this consultant
 * if they exist.
 */
public class HomeActivity extends FragmentActivityBase {

	private static final String TAG = HomeActivity.class.getSimpleName();

	/**
	 * Null until the first non-empty response arrives. The click handlers dereference it, so they
	 * assume the card has loaded.
	 */
	private Consultant consultant;

	private RelativeLayout progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get the extras
		String consultantId = getIntent().getExtras().getString("CONSULTANT_ID");

		// set the content view
		setContentView(R.layout.home);

		// show the progress bar while the consultant is loading
		progressBar = (RelativeLayout) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		// The id arrives as a String from MainActivity and LoginActivity and goes into the query
		// string as given.
		getConsultant(consultantId);
	}

	@Override
	protected void onDestroy() {
		// Requests are tagged with TAG, so cancelling them here keeps a late response from
		// touching the views of a destroyed activity.
		super.onDestroy();

		// cancel any pending requests
		VolleySingleton.getInstance(this).getRequestQueue().cancelAll(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Saving on pause lets MainActivity skip login on the next launch. When loading failed no
		// consultant was set, so no id is saved.
		if (consultant != null) {
			// persist the consultant id
			UserPreferences _userPrefs = new UserPreferences(getApplicationContext());
			_userPrefs.saveId(consultant.getId());
		}
	}

	/**
	 * Requests the consultant with the given id from the server
	 *
	 * @param consultantId
	 */
	private void getConsultant(String consultantId) {
		// run the request
		String url = getPRUrl() + "/api/consultantSearch?consultantId=" + consultantId;
		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();

		// The endpoint returns an array. Only the first element is used, and null or an empty
		// array is handled as a failure.
		GsonRequest<Consultant[]> request = new GsonRequest<Consultant[]>(Request.Method.GET, url, null,
				Consultant[].class,
				new Response.Listener<Consultant[]>() {
					@Override
					public void onResponse(Consultant[] consultants) {
						// handle response
						if (consultants != null && consultants.length > 0) {
							// should only have one consultant
							consultant = consultants[0];
							renderContactCard();
						}
						else {
							getConsultantFailed();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						getConsultantFailed();
					}
				}
		);

		// The tag is what onDestroy cancels by.
		request.setTag(TAG);
		queue.add(request);
	}

	/**
	 * Called when the get consultant fails for some reason
	 *
	 */
	private void getConsultantFailed() {
		// Failure returns the user to login and finishes this screen, so Back does not come back
		// to an empty card.
		progressBar.setVisibility(View.GONE); // set to not visible
		Toast.makeText(getApplicationContext(), "Unable to find consultant.", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Shows the consultant on the contact card and enables the contact buttons
	 */
	private void renderContactCard() {
		// Assumes the layout holds a ContactCardFragment under this id; otherwise the cast or the
		// call throws.
		ContactCardFragment fragment = (ContactCardFragment) getSupportFragmentManager().findFragmentById(R.id.contactCard);
		fragment.setContactCard(consultant);
		// retrieve the image buttons that are disabled/enabled depending on contact information
		ImageView callButton = (ImageView) findViewById(R.id.homeButton1);
		ImageView smsButton = (ImageView) findViewById(R.id.homeButton2);
		ImageView emailButton = (ImageView) findViewById(R.id.homeButton4);
		// enable and disable the buttons
		boolean displayPhone = consultant.getDisplayPhone();
		// Call and SMS both follow the phone flag; email has its own flag.
		callButton.setEnabled(displayPhone);
		smsButton.setEnabled(displayPhone);
		emailButton.setEnabled(consultant.getDisplayEmail());
		progressBar.setVisibility(View.GONE); // set to not visible
	}


	//******************************************************
	// Event Handlers
	//******************************************************
	/**
	 * Shows up a dialog with the option to call, chat or email the consultant
	 */
	public void clickCallMessageChat(final View v) {
		// Message by case: phone and email give "Click to Call, Message or Email"; phone only
		// gives "Click to Call or Message"; email only gives "Click to Email". With neither, the
		// message is empty and no buttons are added.
		Boolean noPhoneNo = false;
		Boolean noEmail = false;
		// check for phone no. and email of this consultant to determine what dialog items to show
		String message = "";
		String phoneNumber = consultant.getPhoneNumber();
		if (consultant.getDisplayPhone() && phoneNumber != null && !phoneNumber.equals("")) {
			message = "Click to Call";
		} else {
			noPhoneNo = true;
		}
		String email = consultant.getEmail();
		if (consultant.getDisplayEmail() && email != null && !email.equals("")) {

			if (!noPhoneNo)
				message += ", Message or Email";
			else
				message = "Click to Email";

		} else {
			noEmail = true;
			if (!noPhoneNo)
				message += " or Message";
		}
		// build the dialog to ask for cancel or ok
		AlertDialog.Builder contactDialog = new AlertDialog.Builder(this);
		contactDialog.setMessage(message);

		contactDialog.setTitle("Contact");
		// Call and Message both need the phone number, so they are added together. The positive,
		// neutral and negative slots map to call, message and email.
		if (!noPhoneNo) {
			contactDialog.setPositiveButton("Call", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					clickCall(v);
					dialog.dismiss();
				}
			});
			contactDialog.setNeutralButton("Message", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					clickChat(v);
					dialog.dismiss();
				}
			});
		}
		if (!noEmail) {
			contactDialog.setNegativeButton("Email", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					clickEmail(v);
					dialog.dismiss();
				}
			});
		}
		// display the dialog
		contactDialog.show();
	}

	/**
	 * Native app will call the consultant if the consultant has
	 * a phone number and if the consultant has it set to display phone number. 
	 */
	public void clickCall(final View v) {
		String phoneNumber = consultant.getPhoneNumber();
		// Repeats the dialog's check, so the method does nothing when no number may be shown.
		if (consultant.getDisplayPhone() && phoneNumber != null && !phoneNumber.equals("")) {
			try {
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phoneNumber));
				startActivity(intent);
			}
			catch (ActivityNotFoundException e) {
				Log.e(TAG, "Call failed", e);
			}
		}
	}

	/**
	 * Native app to send sms to consultants phone number (if one exists and if they have it set to display)
	 * If no number available nothing will happen.
	 */
	public void clickChat(final View v) {
		String phoneNumber = consultant.getPhoneNumber();
		if (consultant.getDisplayPhone() && phoneNumber != null && !phoneNumber.equals("")) {
			// The typed mms-sms VIEW intent is tried first. If no app handles it, the catch below
			// falls back to an smsto: SENDTO intent.
			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.putExtra("address", phoneNumber);
				i.setType("vnd.android-dir/mms-sms");
				startActivity(i);
			}
			catch (ActivityNotFoundException e) {
				Log.e(TAG, "SMS failed", e);
				Log.d(TAG, "phone number: " + consultant.getPhoneNumber());
				// In the fallback the number is URI-encoded, while the first intent passes it raw
				// in the address extra.
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
				sendIntent.setData(Uri.parse("smsto:" + Uri.encode(phoneNumber)));
				startActivity(sendIntent);
			}
		}
	}

	/**
	 * Native app to send email to consultant
	 */
	public void clickEmail(final View v) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);

		// EXTRA_EMAIL takes an array of addresses. The message/rfc822 type limits the chooser to
		// apps that handle email.
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{consultant.getEmail()});

		emailIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
	}

	/** Browser to consultants website */
	public void clickWebsite(final View v) {
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(consultant.getHomepage())));
	}

	/**
	 * load up the party request form
	 */
	public void clickParty(final View v) {
		Intent intent = new Intent(this, PartyFormActivity.class);
		// Put as an int; PartyFormActivity reads it with getInt, so the types must stay matched.
		intent.putExtra("CONSULTANT_ID", consultant.getId());
		intent.putExtra("BUSINESS_NAME", consultant.getBusinessName());
		startActivity(intent);
	}

	/**
	 * load up the send contact card screen
	 */
	public void clickShare(final View v) {
		// send the consultantId to the next screen
		Intent intent = new Intent(this, SendContactCardActivity.class);
		// Converted to a String here, unlike the int sent by clickParty; the receiving screen must
		// read it with the matching getter.
		intent.putExtra("CONSULTANT_ID", Integer.toString(consultant.getId()));
		startActivity(intent);
	}

	/**
	 * load up layar
	 */
	public void clickLayar(final View v) {
		String oauthKey = "YOUR_LAYAR_OAUTH_KEY";
		String oauthSecret = "YOUR_LAYAR_OAUTH_SECRET";

		LayarSDK.initialize(this, oauthKey, oauthSecret);
		LayarSDK.startLayarActivity(this);
	}
}
