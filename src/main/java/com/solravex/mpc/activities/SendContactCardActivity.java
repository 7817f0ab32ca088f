/*
 * Sends a consultant's contact card to a customer's phone number. onCreate reads CONSULTANT_ID
 * from the launching intent and sets the fonts, and sendContactCard, which takes the clicked View,
 * checks the number and posts it along with that id. The reply text decides between the success
 * and failure toasts, and in both cases the activity then finishes.
 */
package com.solravex.mpc.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.solravex.mpc.volley.VolleySingleton;

import org.json.JSONObject;

public class SendContactCardActivity extends BaseActivity {

    // Input
    private String consultantId;

    // Layout
    private EditText phoneNumber;
    private RelativeLayout progressBar;

    // Constants
    private static final String TAG = SendContactCardActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The consultant id must be present in the intent extras, because every invitation body
        // includes it.
        consultantId = getIntent().getExtras().getString("CONSULTANT_ID");

        setContentView(R.layout.sendcontactcard);

        phoneNumber = (EditText) findViewById(R.id.sendCardPhone);
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);

        TextView title = (TextView) findViewById(R.id.sendCardTitle);
        TextView description = (TextView) findViewById(R.id.sendCardDescription);

        Typeface fontStd = Typeface.createFromAsset(getAssets(), "ArcherBook.otf");
        Typeface fontItalics = Typeface.createFromAsset(getAssets(), "ArcherBookItalic.otf");
        Typeface fontProxima = Typeface.createFromAsset(getAssets(), "ProximaNovaLight.otf");
        title.setTypeface(fontStd);
        description.setTypeface(fontItalics);
        phoneNumber.setTypeface(fontProxima);
    }

    /**
     * Cancelling by TAG stops a pending invitation response from reaching a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancel Volley calls
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Takes a View so it can act as a click handler; it just closes the screen without sending.
     */
    public void closeActivity(View v) {
        finish();
    }

    public void sendContactCard(View v) {
        final String number = phoneNumber.getText().toString();
        // Only length is checked: "555123456" (nine characters) is rejected with a toast, and ten
        // or more characters are sent as typed.
        if (number.length() < 10) {
            // Display toast message
            Toast.makeText(getApplicationContext(), "You have entered an invalid phone number", Toast.LENGTH_SHORT).show();
        } else {
            // Send contact card
            Log.d(TAG, "Consultant Id: " + consultantId);
            progressBar.setVisibility(View.VISIBLE);

            String serviceUrl = getServiceUrl() + "/CustomerInvitation/";

            // Both values are sent as quoted JSON strings, so the consultant id goes out as "42"
            // and not as the number 42.
            String jsonBody = String.format("{\"ConsultantId\":%s,\"CustomerPhoneNumber\":%s}",
                    JSONObject.quote(consultantId), JSONObject.quote(phoneNumber.getText().toString()));

            RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
            GsonRequest request = new GsonRequest<>(
                    Request.Method.POST, serviceUrl,
                    jsonBody, String.class,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Only the exact reply "Successful" counts as sent; any other text, or
                            // null, is treated as a failure.
                            if (response != null && response.equals("Successful")) {
                                // Sent contact card
                                cardSentSuccessfully();
                            } else {
                                // Failed to send contact card
                                cardSendFailed();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failed to send contact card
                            cardSendFailed();
                        }
                    });
            // The tag ties this request to the cancelAll call in onDestroy.
            request.setTag(TAG);
            queue.add(request);

        }
    }

    /**
     * The toast re-reads the number from the field, so it shows what is there when the reply
     * arrives.
     */
    private void cardSentSuccessfully() {
        // Hide progress bar
        progressBar.setVisibility(View.GONE);

        // Display toast message
        Toast.makeText(getApplicationContext(),
                String.format("Contact card sent to %s", phoneNumber.getText().toString()),
                Toast.LENGTH_SHORT).show();

        // Finish activity
        finish();
    }

    /**
     * The screen closes on failure as well, so sending again means opening it again.
     */
    private void cardSendFailed() {
        // Hide progress bar
        progressBar.setVisibility(View.GONE);

        // Display toast message
        Toast.makeText(getApplicationContext(), "Unable to send contact card.", Toast.LENGTH_SHORT).show();

        // Finish activity
        finish();
    }
}
