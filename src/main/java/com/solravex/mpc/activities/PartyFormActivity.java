package com.solravex.mpc.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.solravex.mpc.R;
import com.solravex.mpc.model.SendLead;
import com.solravex.mpc.volley.VolleySingleton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Handles the drop down box values to determine what to send to the server
 *
 */
public class PartyFormActivity extends BaseActivity
{
	private static final String TAG = PartyFormActivity.class.getSimpleName();

	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" +
			"[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get the extras
		consultantId = getIntent().getExtras().getInt("CONSULTANT_ID");
		// CONSULTANT_ID above is read with getInt; if it was put as any other type, getInt yields
		// 0.
		businessName = getIntent().getExtras().getString("BUSINESS_NAME");

		// set the content
		setContentView(R.layout.partyform);

		formFirstName = (EditText) findViewById(R.id.formFirstName);
		formLastName = (EditText) findViewById(R.id.formLastName);
		formAddress1 = (EditText) findViewById(R.id.formAddress1);
		formAddress2 = (EditText) findViewById(R.id.formAddress2);
		formCity = (EditText) findViewById(R.id.formCity);
		formState = (Spinner) findViewById(R.id.formState);
		formZipCode = (EditText) findViewById(R.id.formZipCode);
		formEmail = (EditText) findViewById(R.id.formEmail);
		formPhone = (EditText) findViewById(R.id.formPhone);
		formDate = (TextView) findViewById(R.id.formDate);
		formTime = (Spinner) findViewById(R.id.formTime);
		formContact = (Spinner) findViewById(R.id.formContact);
		formTheme = (Spinner) findViewById(R.id.formTheme);
		formComments = (EditText) findViewById(R.id.formComments);

		progressBar = (RelativeLayout) findViewById(R.id.progressBar);

		// Use the current date as the default date in the picker
		final Calendar c = Calendar.getInstance();
		// Seeds the picker with today. onDateSet overwrites these, so reopening the picker shows
		// the last choice. The month is zero-based.
		selectedYear = c.get(Calendar.YEAR);
		selectedMonth = c.get(Calendar.MONTH);
		selectedDay = c.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// cancel any pending requests
		VolleySingleton.getInstance(this).getRequestQueue().cancelAll(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Called when the Date button is clicked. Display the DatePickerFragment
	 *
	 * @param v
	 */
	public void clickDate(View v) {
		// do not allow multiple clicks for one second
		if (SystemClock.elapsedRealtime() - lastClick < 1000){
			return;
		}
		// lastClick is shared by clickDate, closeActivity and clickSubmit, so any accepted tap
		// blocks all three for 1000 ms.
		lastClick = SystemClock.elapsedRealtime();

		DialogFragment dialogFragment = new StartDatePicker();
		// The picker reads and writes this activity's selected date fields through getActivity.
		dialogFragment.show(getSupportFragmentManager(), "Party Date");
	}

	/**
	 * Called when the X is clicked in the page
	 *
	 * @param v
	 */
	public void closeActivity(View v) {
		// do not allow multiple clicks for one second
		if (SystemClock.elapsedRealtime() - lastClick < 1000){
			return;
		}
		lastClick = SystemClock.elapsedRealtime();

		finish();
	}

	public void clickSubmit(View v) {
		// do not allow multiple clicks for one second
		if (SystemClock.elapsedRealtime() - lastClick < 1000){
			return;
		}
		lastClick = SystemClock.elapsedRealtime();

		// check validate data
		if (validate()) {
			// show and run the request
			progressBar.setVisibility(View.VISIBLE);

			// The progress bar is hidden again only by the success or failure callback.
			sendRequestToServer();
		}
		else {
			// The same message covers every failed check, including a bad email or a short phone
			// number.
			Toast.makeText(getApplicationContext(), "Please input data on all fields", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks that all fields contain data before sending to server
	 *
	 * @return true if all fields are valid
     */
	boolean validate() {
		Log.d("EMAIL", "" + formEmail.getText().toString().matches(EMAIL_PATTERN));
		// get all the data and validate empty entries
		String firstName = formFirstName.getText().toString();
		String lastName = formLastName.getText().toString();
		String address1 = formAddress1.getText().toString();
		String address2 = formAddress2.getText().toString();
		String city = formCity.getText().toString();
		// Spinner positions index parallel string-array resources: state, time and contact send
		// the resource value. Theme sends the displayed item's text.
		String[] array = getResources().getStringArray(R.array.states_value);
		int pos = formState.getSelectedItemPosition();
		if (pos < 0 || pos > array.length)
			return false;
		String state = array[pos];

		String zipCode = formZipCode.getText().toString();
		String email = formEmail.getText().toString();

		String phone = formPhone.getText().toString();

		String date = formDate.getText().toString();

		array = getResources().getStringArray(R.array.time_value);
		pos = formTime.getSelectedItemPosition();
		if (pos < 0 || pos > array.length)
			return false;
		String time = array[pos];

		array = getResources().getStringArray(R.array.contact_value);
		pos = formContact.getSelectedItemPosition();
		if (pos < 0 || pos > array.length)
			return false;
		String contact = array[pos];

		String theme = formTheme.getSelectedItem().toString();
		String comments = formComments.getText().toString();

		// address2 and comments may be empty; every other text field must be filled.
		if (firstName.length() == 0) {
			return false;
		}
		if (lastName.length() == 0) {
			return false;
		}
		if (address1.length() == 0) {
			return false;
		}
		if (city.length() == 0) {
			return false;
		}
		if (zipCode.length() == 0) {
			return false;
		}
		if (email.length() == 0 || !email.matches(EMAIL_PATTERN)) {
			return false;
		}
		// At least 10 characters; the characters themselves are not checked.
		if (phone.length() < 10) {
			return false;
		}
		if (date.length() == 0) {
			return false;
		}
		// Converts the M/d/yyyy text set by onDateSet. For example, 3/7 of year Y becomes
		// Y-03-07T00:00:00.000-0500 in a zone five hours behind UTC.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		try {
			DateFormat formatter = new SimpleDateFormat("M/d/yyyy");

			Date d = formatter.parse(date);
			date = df.format(d);

		} catch (ParseException e) {
			// If parsing fails, the date text is sent as typed.
			e.printStackTrace();
		}

		// The arguments are positional, so their order must match the SendLead constructor.
		SendLead lead = new SendLead( time,comments, consultantId,businessName,contact,theme,date,address1,address2, city, zipCode, state,firstName, lastName, phone, email);

		// create the JSON object
		data = lead.toJSON();
		// data is set only here, so sendRequestToServer relies on validate having returned true
		// first.
		return true;
	}

	/**
	 * Send the request to the server
	 *
     */
	private void sendRequestToServer() {
		// assemble the URL
		String url = getServiceUrl() + "/PartyLead/" + consultantId;

		// send request
		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();

		// create the request to send the party lead
		GsonRequest<Object> request = new GsonRequest<Object>(Request.Method.POST, url,
				data.toString(), Object.class, new Response.Listener<Object>() {
			// Any successful response counts as success. The body is parsed as a plain Object and
			// ignored.
			@Override
			public void onResponse(Object response) {
				// process response
				partyRequestSucceeded();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				partyRequestFailed();
			}
		}
		);

		// Tagged so onDestroy can cancel it if the user leaves before it returns.
		request.setTag(TAG);
		queue.add(request);
	}

	/**
	 * Party Request Form successfully sent
	 *
	 */
	private void partyRequestSucceeded() {
		// hide the progress bar
		progressBar.setVisibility(View.GONE);

		// toast a message
		Toast.makeText(getApplicationContext(), "Request a party form sent.", Toast.LENGTH_SHORT).show();

		// Closes only on success; on failure the form stays filled so the user can submit again.
		finish(); // close this activity
	}


	/**
	 * Party Request Form failed to send
	 *
     */
	private void partyRequestFailed() {
		// hide the progress bar
		progressBar.setVisibility(View.GONE);

		// toast a message
		Toast.makeText(getApplicationContext(), "There was a problem processing this request", Toast.LENGTH_SHORT).show();
	}


	/**
	 * The Date picker to be used for the Party Date.
	 */
	public static class StartDatePicker extends DialogFragment implements  DatePickerDialog.OnDateSetListener {

		/**
		 * The framework recreates this dialog by its no-argument constructor, so it must stay
		 * static and reach the activity through getActivity.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the last selected date as the default date in the picker
			PartyFormActivity partyFormActivity = (PartyFormActivity) getActivity();
			// The month is zero-based, as DatePickerDialog expects.
			int year = partyFormActivity.selectedYear;
			int month = partyFormActivity.selectedMonth;
			int day = partyFormActivity.selectedDay;

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(partyFormActivity, this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			// set the date to the text view
			PartyFormActivity partyFormActivity = (PartyFormActivity) getActivity();

			// Stored back so the next picker opens on this date.
			partyFormActivity.selectedYear = year;
			partyFormActivity.selectedMonth = monthOfYear;
			partyFormActivity.selectedDay = dayOfMonth;

			// adding 1 to monthOfYear. Monthofyear is based on zero index.
			partyFormActivity.formDate.setText((partyFormActivity.selectedMonth + 1) + "/"
					+ partyFormActivity.selectedDay + "/" + partyFormActivity.selectedYear);
		}
	}

	// Make variables to prevent double clicks
	private long lastClick = 0;

	private RelativeLayout progressBar;

	// data fields
	private EditText formFirstName;
	private EditText formLastName;
	private EditText formAddress1;
	private EditText formAddress2;
	private EditText formCity;
	private EditText formEmail;

	private Spinner formState;
	private EditText formZipCode;
	private EditText formPhone;
	private TextView formDate;
	private Spinner formTime;
	private Spinner formContact;
	private Spinner formTheme;
	private EditText formComments;

	// extras
	private int consultantId;
	private String businessName;

	/**
	 * Built by validate and sent by sendRequestToServer.
	 */
	private JSONObject data;

	// dates
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;

}
