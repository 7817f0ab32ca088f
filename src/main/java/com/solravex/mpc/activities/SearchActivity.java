/*
 * Finds active consultants near the customer and links the customer's phone number to the
 * consultant they tap. onCreate tries the device's last known location, which onLocationChanged
 * turns into a postal code on a worker thread. If no location is known or the address has no
 * postal code, the ZIP entry panel is shown, and enterZipCode starts the same search. startSearch
 * stores the active consultants in mConsultants and only then installs ConsultantListAdapter,
 * which reads that list. A tapped row calls selectConsultant, which posts the signup and either
 * opens HomeActivity or falls back to ZIP entry; every request carries TAG so onDestroy can cancel
 * them together.
 */
package com.solravex.mpc.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import com.android.volley.toolbox.NetworkImageView;
import com.solravex.mpc.R;
import com.solravex.mpc.model.Consultant;
import com.solravex.mpc.model.LoginModel;
import com.solravex.mpc.volley.VolleySingleton;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Implements LocationListener so the last known fix from onCreate can be handed straight to
 * onLocationChanged.
 */
public class SearchActivity extends BaseActivity implements LocationListener {

    // Layout
    private RecyclerView searchList;
    /**
     * Overlay shown while a search or signup request is in flight and hidden again by each
     * completion path.
     */
    private RelativeLayout progressBar;
    /**
     * Hidden panel for manual ZIP entry, made visible by startInputZipCode whenever automatic
     * lookup or a request fails.
     */
    private RelativeLayout searchInput;
    private EditText zipcode;

    // Input
    private String phoneNumber;

    // Constants
    private static final String TAG = SearchActivity.class.getSimpleName();
    /**
     * Host prepended to each consultant's relative profile image path in onBindViewHolder.
     */
    public static final String BASE_PATH = "https://shop.example";
    /**
     * Format pattern whose %s takes the ZIP code; for example "12345" gives a query with
     * postalCode=12345 and a fixed 50 mile radius.
     */
    private static final String SERVICE_PATH = "/api/consultantSearch?postalCode=%s&radiusInMiles=50";

    // Styling
    private Typeface fontStd;
    private Typeface fontItalics;

    // Cached Values
    private List<Consultant> mConsultants;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The customer's phone number must arrive in the launching intent's extras, because
        // selectConsultant later sends it in the signup body.
        phoneNumber = getIntent().getExtras().getString("CUSTOMER_PHONE");

        setContentView(R.layout.search);

        // List of consultants found nearby
        searchList = (RecyclerView) findViewById(R.id.searchList);

        // Use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        searchList.setHasFixedSize(true);

        // Use a linear layout manager
        searchList.setLayoutManager(new LinearLayoutManager(this));

        progressBar = (RelativeLayout) findViewById(R.id.progressBar);

        searchInput = (RelativeLayout) findViewById(R.id.searchInput);

        zipcode = (EditText) findViewById(R.id.zipcodeInput);
        // Pressing the keyboard's Done action runs the same path as the search button, passing
        // null because enterZipCode does not use the view.
        zipcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    enterZipCode(null);
                    handled = true;
                }
                // Returning false for other actions leaves them to the default handling.
                return handled;
            }
        });

        // Styling

        fontStd = Typeface.createFromAsset(getAssets(), "ArcherBook.otf");
        fontItalics = Typeface.createFromAsset(getAssets(), "ArcherBookItalic.otf");
        Typeface fontProxima = Typeface.createFromAsset(getAssets(), "ProximaNovaLight.otf");
        zipcode.setTypeface(fontProxima);

        // getBestProvider is called with enabledOnly false, so the chosen provider may be
        // disabled; getLastKnownLocation then returns null when it has no cached fix.
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Create a criteria object
        Criteria criteria = new Criteria();

        // Get the name of the best provider
        String provider = locationManager.getBestProvider(criteria, false);

        //  Get last location
        Location location = locationManager.getLastKnownLocation(provider);

        // A cached fix starts an automatic search by postal code; without one the user is asked to
        // type a ZIP.
        if (location != null) {
            // Populate search list
            onLocationChanged(location);
        } else {
            // Ask the user for his zip code
            startInputZipCode();
        }
    }

    /**
     * Cancelling by TAG stops delivery of pending search and signup responses, whose callbacks
     * would otherwise touch views of a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancel Volley calls
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll(TAG);
    }

    /**
     * Empties the app cache directory each time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Clear any cached data
        clearCache(this);
    }

    /**
     * Any exception from the deletion is logged instead of being thrown out of onPause.
     */
    private static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                removeDirectory(dir);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Deletes depth first, because a directory can only be removed once its children are gone; the
     * first failed delete stops the walk and returns false. The cache directory passed in is
     * itself deleted once it has been emptied.
     */
    private static boolean removeDirectory(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = removeDirectory(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else {
            // Plain files are deleted directly
            return dir != null && dir.delete();
        }
    }

    /**
     * Hides the soft keyboard from whichever view has focus; with no focused view or no window
     * token it does nothing.
     */
    void hideKeyboard() {
        // Check if no view has focus:
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = getCurrentFocus();
        if (view != null) {
            IBinder binder = view.getWindowToken();
            if (binder != null) {
                inputManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Links the stored phone number to the chosen consultant and waits for the server to return
     * that consultant id.
     */
    public void selectConsultant(int consultantId) {
        progressBar.setVisibility(View.VISIBLE);

        // JSONObject.quote adds the quotes and escapes, so a number such as 555-0100 becomes the
        // JSON string "555-0100".
        String jsonBody = "{\"CustomerPhoneNumber\":" + JSONObject.quote(phoneNumber) + "}";

        // The consultant id goes in the query string while the phone number goes in the POST body.
        String serviceUrl = getServiceUrl() + "/CustomerSignup?ConsultantId=" + consultantId;

        RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
        GsonRequest request = new GsonRequest<LoginModel>(
                Request.Method.POST, serviceUrl,
                jsonBody, LoginModel.class,
                new Response.Listener<LoginModel>() {
                    @Override
                    public void onResponse(LoginModel loginModel) {
                        // A missing reply, a null id or an id that is blank after trimming all
                        // count as failure, the same as a network error.
                        if (loginModel != null && loginModel.getConsultantId() != null &&
                                !loginModel.getConsultantId().trim().equals("")) {
                            linkingConsultantCompleted(loginModel);
                        } else {
                            linkingConsultantFailed();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        linkingConsultantFailed();
                    }
                });
        // The tag lets onDestroy cancel this request along with any search still pending.
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Passes the consultant id returned by the server to HomeActivity as CONSULTANT_ID.
     */
    public void linkingConsultantCompleted(LoginModel loginModel) {
        Log.d(TAG, "phone number: " + phoneNumber + " linked to consultant #" + loginModel.getConsultantId());

        // Start Home Activity
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("CONSULTANT_ID", loginModel.getConsultantId());
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from HomeActivity does not
        // return to the search.
        finish();
    }

    /**
     * Clears the progress overlay and shows the ZIP panel, so the user can search again after the
     * failed signup.
     */
    private void linkingConsultantFailed() {
        // Hide progress bar
        progressBar.setVisibility(View.GONE);

        // Display toast message
        Toast.makeText(getApplicationContext(), "Failed to connect to consultant.", Toast.LENGTH_SHORT).show();

        // Ask the user to input their zip
        startInputZipCode();
    }

    /**
     * Requests consultants for the given ZIP; success fills mConsultants and installs the list,
     * and any failure leads to loadFailed.
     */
    void startSearch(String zipcode) {
        // Enable progress bar
        progressBar.setVisibility(View.VISIBLE);

        // Make service request
        RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
        // The URL is the service base from getPRUrl plus SERVICE_PATH formatted with the ZIP, and
        // the JSON reply is parsed as an array of Consultant.
        GsonRequest request = new GsonRequest<>(
                Request.Method.GET,
                getPRUrl() + String.format(SERVICE_PATH, zipcode),
                null, Consultant[].class,
                new Response.Listener<Consultant[]>() {
                    @Override
                    public void onResponse(Consultant[] consultants) {
                        // A fresh list replaces any earlier results, so a repeat search never
                        // mixes old and new consultants.
                        if (consultants != null) {
                            // Keep only Active consultants
                            mConsultants = new LinkedList<>();
                            for (Consultant consultant : consultants) {
                                // Inactive consultants are dropped here, so the adapter and its
                                // row positions only ever see active ones.
                                if (consultant.getIsActive()) {
                                    mConsultants.add(consultant);
                                }
                            }

                            // Load complete
                            loadedConsultants();
                        } else {
                            // Load failed
                            loadFailed();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Load failed
                        loadFailed();
                    }
                });
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * A new adapter is created after every search rather than notifying an old one; it reads
     * mConsultants, which must already be filled.
     */
    private void loadedConsultants() {
        // Load view adapter and install
        searchList.setAdapter(new ConsultantListAdapter());

        // Hide progress bar
        progressBar.setVisibility(View.GONE);
    }

    /**
     * A null reply or a network error both end here, showing a toast and then the ZIP panel for
     * another try.
     */
    public void loadFailed() {
        // Hide progress bar
        progressBar.setVisibility(View.GONE);

        // Display toast message
        Toast.makeText(getApplicationContext(), "Unable to find consultants nearby.", Toast.LENGTH_SHORT).show();

        // Load failed
        startInputZipCode();
    }

    /**
     * Only shows the panel; the search itself starts from enterZipCode.
     */
    void startInputZipCode() {
        searchInput.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the keyboard first so the toast or progress overlay is not covered.
     */
    public void enterZipCode(View v) {
        // Hide keyboard
        hideKeyboard();

        String result = zipcode.getText().toString();
        // The only check is exactly five characters: "1234" shows the invalid ZIP toast, and
        // "12345" starts a search.
        if (result != null && result.length() == 5){
            // Start search
            startSearch(result);
        } else {
            // Display toast message
            Toast.makeText(getApplicationContext(), "You have entered an invalid ZIP code", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reached when geocoding throws an IOException; the user is sent back to LoginActivity instead
     * of being offered ZIP entry.
     */
    void invalidLocation() {
        // Display toast
        Toast.makeText(getApplicationContext(), "Unable to get current location.", Toast.LENGTH_SHORT).show();

        // Return to Login Screen
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The geocoder may block on the network, so the lookup runs on a background thread and its
     * outcome is handed back to the main thread.
     */
    @Override
    public void onLocationChanged(final Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                double lat = location.getLatitude();
                double lon = location.getLongitude();

                Geocoder geocoder = new Geocoder(SearchActivity.this, Locale.getDefault());
                List<Address> addresses = null;

                try {
                    // Asks for a single result at the fix's coordinates.
                    addresses = geocoder.getFromLocation(lat, lon, 1);
                    // At most one address is requested, and only its postal code is searched; an
                    // address without one asks for a ZIP.
                    if (addresses.size() > 0 && addresses.get(0).getPostalCode() != null)
                    {
                        final String zip = addresses.get(0).getPostalCode();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startSearch(zip);
                            }
                        });
                    } else {
                        // Ask the user to input their zip
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startInputZipCode();
                            }
                        });
                    }
                } catch (IOException e) {
                    // An I/O failure of the geocoder ends the search screen through
                    // invalidLocation rather than asking for a ZIP.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            invalidLocation();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Provider status changes are ignored; only onLocationChanged does work for this screen.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Back always goes to LoginActivity and finishes this screen, rather than returning to
     * whatever screen came before.
     */
    @Override
    public void onBackPressed() {
        // Return to Login Screen
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Adapter over mConsultants; it must only be installed after that list is assigned, because
     * getItemCount and onBindViewHolder read it directly.
     */
    class ConsultantListAdapter extends RecyclerView.Adapter<ConsultantListAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {

            public View containerView;
            public TextView nameText;
            public TextView locationText;
            public NetworkImageView imageView;

            /**
             * Looks up the row's child views once and applies the fonts loaded in onCreate, so
             * binding only has to set the text and image.
             */
            public ViewHolder(View v) {
                super(v);
                containerView = v;

                nameText = (TextView) v.findViewById(R.id.consultantName);
                locationText = (TextView) v.findViewById(R.id.consultantLocation);
                imageView = (NetworkImageView) v.findViewById(R.id.consultantImage);

                nameText.setTypeface(fontStd);
                locationText.setTypeface(fontItalics);
                // The same placeholder is used while loading and when the image fails, so a row
                // never shows an empty image slot.
                imageView.setDefaultImageResId(R.drawable.person);
                imageView.setErrorImageResId(R.drawable.person);
            }
        }

        public ConsultantListAdapter() {
            // No arguments necessary
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ConsultantListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.consultantpreview, parent, false);
            return new ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ConsultantListAdapter.ViewHolder holder, int position) {

            // Positions map straight onto mConsultants, which holds only active consultants.
            final Consultant consultant = mConsultants.get(position);
            holder.nameText.setText(consultant.getFirstName() + " " + consultant.getLastName());
            holder.locationText.setText(consultant.getLocation());

            // Consultants without an image get a null URL, which makes the view show its default
            // person image instead of a recycled row's earlier picture.
            if (consultant.getHasImage()) {
                // Load image
                String imageUrl = BASE_PATH + consultant.getProfileImageUrl();
                holder.imageView.setImageUrl(imageUrl, VolleySingleton.getInstance(SearchActivity.this).getImageLoader());
            } else {
                // Use default
                holder.imageView.setImageUrl(null, VolleySingleton.getInstance(SearchActivity.this).getImageLoader());
            }

            // The listener is set again on each bind so a recycled row selects the consultant it
            // now shows.
            holder.containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectConsultant(consultant.getId());
                }
            });
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // The list holds only the active consultants kept by startSearch.
            return mConsultants.size();
        }
    }
}
