package com.solravex.mpc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.solravex.mpc.activities.BaseActivity;
import com.solravex.mpc.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/**
 * Runs the app under Robolectric against the backend stub, started on a free port of 127.0.0.1 for
 * each test, with the app's server setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected BackendStub stub;

	protected Context context;

	@Before
	public void startStub() throws Exception {
		context = RuntimeEnvironment.getApplication();
		stub = new BackendStub(0, Paths.get("stubs/consultants.json"));
		System.setProperty(BaseActivity.SERVER_PROPERTY, stub.getUrl());
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	/** Starts the app as Android does: the launcher activity of the manifest. */
	protected Activity launch() {
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).get();
	}

	@SuppressWarnings("unchecked")
	protected ActivityController<Activity> start(Intent intent) {
		try {
			Class<Activity> activity = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(activity, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Types the number on the login screen that a new user lands on, and submits it. */
	protected Activity login(String phone) {
		Activity login = next(launch());
		((EditText) login.findViewById(R.id.loginPhoneNumber)).setText(phone);
		click(login, R.id.loginButton);
		return login;
	}

	/** Opens the home screen of a consultant and waits for the card. */
	protected Activity home(int consultantId) throws InterruptedException {
		Activity home = start(new Intent(context, HomeActivity.class)
				.putExtra("CONSULTANT_ID", Integer.toString(consultantId))).get();
		TextView id = home.findViewById(R.id.contactConsultantId);
		await(() -> id.length() > 0);
		return home;
	}

	/** Starts the activity that the given one started last, as Android would. */
	protected Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return start(intent).get();
	}

	/** Taps a view, a second after the last tap, as the screens ignore quicker ones. */
	protected void click(Activity activity, int id) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		activity.findViewById(id).performClick();
	}

	/** Runs the main looper, where Volley answers, until the condition holds. */
	protected void await(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Waits until the activity has started another one or finished. */
	protected void awaitLeaving(Activity activity) throws InterruptedException {
		await(() -> activity.isFinishing() || shadowOf(activity).peekNextStartedActivity() != null);
	}
}
