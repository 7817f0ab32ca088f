/*
 * Covers the consultant search screen in its two modes: a ZIP typed by hand, and a postal code
 * found from the last known location through Geocoder. GeocoderShadow replaces Geocoder for every
 * test here via @Config. Its static fields are shared between test and shadow: addresses sets the
 * answer, with null making the call throw, and onMainThread records where it was last called.
 * @Before resets the answer to an empty list, so each test starts with no postal code found.
 */
package com.solravex.mpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solravex.mpc.activities.HomeActivity;
import com.solravex.mpc.activities.LoginActivity;
import com.solravex.mpc.activities.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Config(shadows = SearchTest.GeocoderShadow.class)
public class SearchTest extends AppTestBase {

	/** The geocoder of the test: its answer is set by the test, or it fails. */
	@Implements(Geocoder.class)
	public static class GeocoderShadow {
		static List<Address> addresses;
		static boolean onMainThread;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
			// This is recorded before the failure check, so it is set even when the call throws.
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
			if (addresses == null) {
				throw new IOException("geocoder down");
			}
			return addresses;
		}
	}

	@Before
	public void noGeocoding() {
		GeocoderShadow.addresses = Collections.emptyList();
	}

	private ActivityController<Activity> open() {
		return start(new Intent(context, SearchActivity.class).putExtra("CUSTOMER_PHONE", "5125559999"));
	}

	/** Types a ZIP code and submits it. */
	private void search(Activity search, String zip) {
		((EditText) search.findViewById(R.id.zipcodeInput)).setText(zip);
		click(search, R.id.zipcodeButton);
	}

	/** Waits for the list, then gives its rows as "name, location" texts. */
	private List<String> rows(Activity search) throws Exception {
		RecyclerView list = search.findViewById(R.id.searchList);
		// getChildCount counts only the rows the RecyclerView has laid out, so the wait holds only
		// once every item has a view.
		await(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.consultantName)).getText() + ", "
					+ ((TextView) row.findViewById(R.id.consultantLocation)).getText());
		}
		return rows;
	}

	/** Gives the provider that the screen asks for a last known location there. */
	private void lastKnownLocation(double latitude, double longitude) {
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Uses getBestProvider with empty criteria to choose the provider that the location is
		// stored under.
		String provider = locations.getBestProvider(new Criteria(), false);
		Location here = new Location(provider);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		shadowOf(locations).setLastKnownLocation(provider, here);
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static String startedClass(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void nearbyConsultantIsFoundAndLinkedToTheNumber() throws Exception {
		Activity login = login("5125559999");
		awaitLeaving(login);
		Activity search = next(login);
		assertTrue(search instanceof SearchActivity);
		// With no known location, the ZIP input is shown.
		assertEquals(View.VISIBLE, visibility(search, R.id.searchInput));

		search(search, "78701");
		List<String> rows = rows(search);
		assertEquals(3, rows.size());
		assertTrue(rows.contains("Maria Lopez, Round Rock, TX"));
		assertFalse(rows.toString().contains("Olsen"));

		RecyclerView list = search.findViewById(R.id.searchList);
		// Tapping Maria Lopez's row links the customer's number to consultant 1002 and opens that
		// consultant's home screen.
		list.getChildAt(rows.indexOf("Maria Lopez, Round Rock, TX")).performClick();
		awaitLeaving(search);
		Intent home = shadowOf(search).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("1002", home.getStringExtra("CONSULTANT_ID"));

		// Logging in again with the same number now goes straight to 1002, so the link was kept by
		// the stub.
		login = login("5125559999");
		awaitLeaving(login);
		assertEquals("1002", shadowOf(login).getNextStartedActivity().getStringExtra("CONSULTANT_ID"));
	}

	@Test
	public void knownLocationSearchesItsPostalCodeAtOnce() throws Exception {
		Address address = new Address(Locale.US);
		address.setPostalCode("75201");
		GeocoderShadow.addresses = Collections.singletonList(address);
		// With a last known location and a geocoder answer holding 75201, the screen searches at
		// once and hides the ZIP input.
		lastKnownLocation(32.78, -96.80);

		Activity search = open().get();
		assertEquals(Collections.singletonList("Sara Hill, Dallas, TX"), rows(search));
		assertEquals(View.GONE, visibility(search, R.id.searchInput));
		assertFalse("geocoding on the main thread", GeocoderShadow.onMainThread);

		// an address without a postal code asks for a ZIP
		GeocoderShadow.addresses = Collections.singletonList(new Address(Locale.US));
		Activity noCode = open().get();
		await(() -> visibility(noCode, R.id.searchInput) == View.VISIBLE);
		assertEquals(View.GONE, visibility(noCode, R.id.progressBar));
		// A missing postal code shows no toast; the screen only falls back to the ZIP input.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void badZipIsRefusedAndFarZipFindsNone() throws Exception {
		Activity search = open().get();
		// A four-digit ZIP is refused before any request, so no adapter is ever set on the list.
		search(search, "1234");
		assertEquals("You have entered an invalid ZIP code", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, visibility(search, R.id.progressBar));
		assertNull(((RecyclerView) search.findViewById(R.id.searchList)).getAdapter());

		// A valid ZIP far from every consultant gives an empty list, not an error.
		search(search, "79901");
		assertEquals(Collections.emptyList(), rows(search));
		assertEquals(View.GONE, visibility(search, R.id.progressBar));
	}

	@Test
	public void failedSearchOrLinkShowsTheZipInputAgain() throws Exception {
		Activity search = open().get();
		search(search, "78701");
		rows(search);
		// Stopping the stub after the rows load makes the link request fail and then a new search
		// fail. Both times the ZIP input shows again and the screen stays open.
		stub.stop();
		((RecyclerView) search.findViewById(R.id.searchList)).getChildAt(0).performClick();
		await(() -> "Failed to connect to consultant.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, visibility(search, R.id.searchInput));
		assertEquals(View.GONE, visibility(search, R.id.progressBar));

		search(search, "78701");
		await(() -> "Unable to find consultants nearby.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, visibility(search, R.id.searchInput));
		assertFalse(search.isFinishing());
	}

	@Test
	public void backOrGeocoderFailureReturnsToLoginAndLeavingEmptiesTheCache() throws Exception {
		ActivityController<Activity> controller = open();
		Activity search = controller.get();
		// An empty file placed in the cache directory must be gone once the screen pauses.
		File cached = new File(context.getCacheDir(), "picture");
		assertTrue(cached.createNewFile());
		controller.pause();
		assertFalse(cached.exists());

		search.onBackPressed();
		assertTrue(search.isFinishing());
		assertEquals(LoginActivity.class.getName(), startedClass(search));

		// A null answer makes the shadow throw, and the last known location set below makes the
		// screen reach the geocoder; that failure returns to login.
		GeocoderShadow.addresses = null;
		lastKnownLocation(0, 0);
		search = open().get();
		awaitLeaving(search);
		assertEquals("Unable to get current location.", ShadowToast.getTextOfLatestToast());
		assertTrue(search.isFinishing());
		assertEquals(LoginActivity.class.getName(), startedClass(search));
	}
}
