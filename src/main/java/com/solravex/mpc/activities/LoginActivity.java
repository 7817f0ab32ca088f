package com.solravex.mpc.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.solravex.mpc.R;
import com.solravex.mpc.model.LoginModel;
import com.solravex.mpc.volley.VolleySingleton;

import org.json.JSONObject;

/**
 * Handles the login if no user preferences saved.
 * 
 */
public class LoginActivity extends BaseActivity {

	private static final String TAG = LoginActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set the content
		setContentView(R.layout.login);
		TextView loginTitle = (TextView) findViewById(R.id.loginTitle);
		TextView loginCopyright = (TextView) findViewById(R.id.loginCopyright);
		loginPhoneNumber = (EditText) findViewById(R.id.loginPhoneNumber);
		progressBar = (RelativeLayout) findViewById(R.id.progressBar);

		// set the font
		Typeface fontArcher = Typeface.createFromAsset(getAssets(),  "ArcherBook.otf");
		Typeface fontProxima = Typeface.createFromAsset(getAssets(),  "ProximaNovaLight.otf");

		loginTitle.setTypeface(fontArcher);

		loginCopyright.setTypeface(fontProxima);
		loginPhoneNumber.setTypeface(fontProxima);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// cancel any pending requests
		VolleySingleton.getInstance(this).getRequestQueue().cancelAll(TAG);
	}

	/**
	 * Hides only when a view has focus. HIDE_NOT_ALWAYS leaves the keyboard up if it was shown
	 * forced.
	 */
	void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null)
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The login sends a request to the server... the request should come back with either
	 * success or failure. If successful launch the home activity with the consultantId
	 */
	public void SubmitLogin(View v) {

		// do not allow multiple clicks for one second
		if (SystemClock.elapsedRealtime() - lastClick < 1000){
			// Taps within 1000 ms of the last accepted tap are ignored. elapsedRealtime is
			// monotonic, so changing the wall clock cannot block or release taps.
			return;
		}
		lastClick = SystemClock.elapsedRealtime();

		// hide keyboard
		hideKeyboard();

		// get the entered phone number
		String phoneNumber = loginPhoneNumber.getText().toString();
		// check to ensure num valid
		// TODO more complex phone no. validation
		if (phoneNumber.length() < 4) {
			// Only the length is checked: any input of four or more characters is sent.
			Toast.makeText(getApplicationContext(), "You have entered an invalid phone number", Toast.LENGTH_SHORT).show();
		}
		else {
			// visible
			progressBar.setVisibility(View.VISIBLE);

			// run the request
			String jsonStr = "{\"CustomerPhoneNumber\":" + JSONObject.quote(phoneNumber) + "}";

			// JSONObject.quote escapes the typed text and wraps it in quotes, so input containing
			// a quote still yields valid JSON in the body built above.
			RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();

			GsonRequest<LoginModel> request = new GsonRequest<LoginModel>(Request.Method.POST, getServiceUrl() + "/CustomerSignup",
					jsonStr, LoginModel.class,
					new Response.Listener<LoginModel>() {
						// A null, blank or "0" id is handled as not found, the same test
						// MainActivity applies to the stored id.
						@Override
						public void onResponse(LoginModel userModel) {
							// handle response
							if (userModel != null && userModel.getConsultantId() != null &&
									!userModel.getConsultantId().trim().equals("") &&
									!userModel.getConsultantId().trim().equals("0")) {

								loginSuccessful(userModel.getConsultantId());
							}
							else {
								loginFailed();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network and parse errors take the same path as an unusable id: on to
							// search.
							loginFailed();
						}
					}
			);

			request.setTag(TAG);
			queue.add(request);
		}
	}

	/**
	 * The login was successful. Continue to launch the home activity with the consultant id.
	 *
	 * @param consultantId
     */
	private void loginSuccessful(String consultantId) {

		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("CONSULTANT_ID", consultantId);
		startActivity(intent);
		// Finishing removes login from the back stack once the home screen is up.
		finish();
	}

	/**
	 * Toast message to indicate the user phone number could not be found, and launch the search
	 * activity with the entered phone number
	 *
	 */
	private void loginFailed() {
		Toast.makeText(getApplicationContext(), "Unable to find consultant.", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, SearchActivity.class);
		// The typed number is handed on so the search screen can start from it.
		intent.putExtra("CUSTOMER_PHONE", loginPhoneNumber.getText().toString());
		startActivity(intent);
		finish();
	}


	private EditText loginPhoneNumber;

	private RelativeLayout progressBar;

	// Make variables to prevent double clicks
	private long lastClick = 0;
}
