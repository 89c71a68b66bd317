package com.quasanor.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import webservice.WebService;

/**
 * The host's part for the screen tests: the stand-in web service with fresh state, the manifest's permissions
 * granted, a device location near Syracuse, and ways to follow the app from screen to screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTest {

	static final double LAT = 43.0481, LNG = -76.1474;
	static final String ONLINE = Constant.Basepost_url;
	//what the app shows when a call to its web service fails
	static final String OFFLINE = "Please check your internet connection and try again";

	WebService service;
	Application app;

	@Before
	public void setUpDevice() throws Exception {
		Constant.Basepost_url = ONLINE;
		service = WebService.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		moveDevice(LAT, LNG);
		Constant.activity.clear();
		Constant.login_activity.clear();
		Constant.Driver_Detail.clear();
		Constant.TimeCounter = 120;
		PickupMapActivity.mLatLng = null;
	}

	/** Stops the app's timers and lets its tasks and threads finish here, so that none reaches the next test. */
	@After
	public void finishAppWork() throws Exception {
		if (PickupMapActivity.t != null) {
			PickupMapActivity.t.cancel();
		}
		if (TrackDriver.updates != null) {
			TrackDriver.updates.cancel();
		}
		settle();
	}

	/**
	 * Runs the main looper until the app's tasks and threads are done and their results are in. The map's tasks keep
	 * their replies in one field, so a tap that starts one waits here first, as a user waits for the map to settle.
	 */
	static void settle() throws Exception {
		waitFor(() -> !appWorking() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Whether another thread runs the app's code or an AsyncTask: a task, a timer's tick or a fetch. */
	static boolean appWorking() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (thread.getKey() != Thread.currentThread() && (frame.getClassName().startsWith("com.quasanor.")
						|| frame.getClassName().startsWith("android.os.AsyncTask"))) {
					return true;
				}
			}
		}
		return false;
	}

	/** Points the app's calls to its web service at a port where nothing listens, as a lost connection does. */
	static void goOffline() {
		Constant.Basepost_url = "http://localhost:1/";
	}

	void moveDevice(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Launches the manifest's launcher activity and returns the screen that it opens. */
	Activity start() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		launch(launch);
		return next(Activity.class);
	}

	/** Creates and resumes the screen that the app started last, which must be of this type. */
	<T extends Activity> T next(Class<T> type) throws Exception {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertTrue("no screen was started", intent != null);
		Activity activity = launch(intent);
		assertTrue(activity.getClass().getSimpleName() + " is not a " + type.getSimpleName(),
				type.isInstance(activity));
		return type.cast(activity);
	}

	/** Waits until the app starts a screen, then opens it. */
	<T extends Activity> T await(final Class<T> type) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		return next(type);
	}

	static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until the condition holds: the app's calls reach a real server. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Signs a new user up from the app's start, with the code from the stand-in's outbox; returns the map. */
	PickupMapActivity signUp(String email, String password) throws Exception {
		Login_screen login = (Login_screen) start();
		login.findViewById(R.id.Signup).performClick();
		Signup signup = next(Signup.class);
		type(signup, R.id.firstname, "Ann");
		type(signup, R.id.lastname, "Lee");
		type(signup, R.id.phonenumber, "3155550100");
		type(signup, R.id.email, email);
		type(signup, R.id.password, password);
		type(signup, R.id.confirmpassword, password);
		signup.findViewById(R.id.button1).performClick();
		AlertDialog verify = awaitDialog();
		String code = service.outbox(email).replaceAll("\\D", "");
		((EditText) verify.findViewById(R.id.editTextDialogUserInput)).setText(code);
		verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return await(PickupMapActivity.class);
	}

	/** Waits for the next alert dialog that the app shows, not counting its "Please wait..." spinners. */
	static AlertDialog awaitDialog() throws Exception {
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				return latest != null && latest != before && latest.isShowing() && !(latest instanceof ProgressDialog);
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Fills Add card with a 16-digit VISA card and adds it; waits until the screen closes. */
	static void addCard(Add_card card) throws Exception {
		type(card, R.id.firstname, "Ann");
		type(card, R.id.lastname, "Lee");
		type(card, R.id.editText1, "4111111111111111");
		type(card, R.id.cardnumber, "123");
		for (int id : new int[] {R.id.spinner_cardtype, R.id.spinner_month, R.id.spinner_year}) {
			((Spinner) card.findViewById(id)).setSelection(1);
		}
		shadowOf(Looper.getMainLooper()).idle();
		card.findViewById(R.id.add_card).performClick();
		waitFor(() -> card.isFinishing());
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Sends a push as the Parse service would: a broadcast with the channel and the data. */
	void push(String alert, String message) throws Exception {
		Intent intent = new Intent("com.parse.push.intent.RECEIVE");
		intent.putExtra("com.parse.Channel", "");
		intent.putExtra("com.parse.Data", new JSONObject().put("alert", alert)
				.put("message", message).toString());
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
