/*
 * Drives the rider's ride-now flow through the app's real screens: the pickup map and its address
 * label, ETA and driver markers; place search; the booking dialog with type, fare, card and
 * favourite star; and the driver card, track, call and cancel screens, plus the screens that
 * pushes open. Each test acts on views and then polls a Callable through expect or waitFor, idling
 * the main looper between tries so posted callbacks such as camera changes run. The tests share
 * static state in Constant (Maps_url, Basepost_url, TimeCounter, trip and driver fields) and in
 * PickupMapActivity (pd, pd2, destination, fare, taxi_type, t). For that reason resetTrip clears
 * the trip fields and saves the maps URL and locale before each test, and restoreMaps puts them
 * back after it. Helpers such as booked and card chain the sign-up, card and booking steps that
 * later tests build on.
 */
package com.quasanor.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Choosing the pickup on the map, searching it, booking a ride now with its fare and favourite star,
 * then the driver card, calling, tracking and cancelling, and the arrival and cancellation pushes.
 */
public class RideNowTest extends AppTest {

	/**
	 * Pickup label expected whenever the camera rests on LAT, LNG; tests wait for it before
	 * booking so the pickup address has resolved first.
	 */
	static final String EVERSON = "Everson Museum of Art, 401 Harrison St, Syracuse, NY 13202, USA";
	String maps;
	Locale locale;

	@Before
	public void resetTrip() {
		// Saved because two tests repoint Maps_url in the middle of a run; JUnit runs restoreMaps
		// even when an assertion fails halfway.
		maps = Constant.Maps_url;
		locale = Locale.getDefault();
		// Cleared so a trip id or driver number left in these static fields by an earlier test
		// cannot carry into this one.
		Constant.payloadtripID = null;
		Constant.currentDriverMobie = null;
	}

	@After
	public void restoreMaps() {
		Constant.Maps_url = maps;
		// Undoes the German locale that the booking test sets.
		Locale.setDefault(locale);
	}

	@Test
	public void mapShowsAddressEtaAndDriversByTypeAndFollowsTheCamera() throws Exception {
		PickupMapActivity map = signUp("map@example.com", "secret1");
		expect(EVERSON, label(map));
		expect("1 mn\naway", text(map, R.id.time));
		// Near the starting point three taxi, two limo and two van markers are expected, each
		// counted once per distinct position.
		expect("3 taxi 2 limo 2 van", markers(map));
		assertTrue(ShadowDialog.getShownDialogs().contains(PickupMapActivity.pd2));

		// The label and ETA follow the camera, because move idles the looper and that runs the
		// posted camera-change callback.
		move(map, 43.0490, -76.0880);
		expect("Le Moyne College, 1419 Salt Springs Rd, Syracuse, NY 13214, USA", label(map));
		expect("6 mn\naway", text(map, R.id.time));

		moveDevice(43.0686, -76.1717);
		// The current-location button recentres on the device point set just before, and the label
		// follows it.
		map.findViewById(R.id.current_location).performClick();
		expect("Destiny USA, 9090 Destiny USA Dr, Syracuse, NY 13204, USA", label(map));

		goOffline();
		move(map, LAT, LNG);
		// A camera move while offline reports through the OFFLINE toast and does not fail
		// silently.
		expect(OFFLINE, toast());
	}

	@Test
	public void searchedPlaceCentresAFreshMapEvenBeforeTheLabelResolves() throws Exception {
		// Maps lookups sent to this address fail, so the label stays at its waiting text and the
		// search screen shows its toast.
		Constant.Maps_url = "http://localhost:1/maps/api/";
		PickupMapActivity map = signUp("search@example.com", "secret1");
		expect("please wait...", label(map));
		map.findViewById(R.id.address_icon).performClick();
		Searchplace search = next(Searchplace.class);
		expect("Not able to find this location", toast());

		Constant.Maps_url = maps;
		// Typed one prefix at a time, as a user would, so several lookups are in flight at once.
		for (String typed : new String[] {"D", "De", "Destiny"}) {
			type(search, R.id.text, typed);
		}
		expect("Destiny USA, 9090 Destiny USA Dr, Syracuse, NY 13204, USA", first(search));
		settle();
		// After settle exactly one place is left, so answers to the shorter prefixes add no extra
		// entries.
		assertEquals(1, search.places.size());
		Constant.Maps_url = "http://localhost:1/maps/api/";
		ShadowToast.reset();
		// A failed lookup must both toast and empty the list, not leave the earlier Destiny row
		// behind.
		type(search, R.id.text, "Destiny U");
		expect("Not able to find this location", toast());
		assertEquals(0, ((ListView) search.findViewById(R.id.places_list)).getChildCount());
		Constant.Maps_url = maps;
		type(search, R.id.text, "Destiny");
		expect("Destiny USA, 9090 Destiny USA Dr, Syracuse, NY 13204, USA", first(search));
		((ListView) search.findViewById(R.id.places_list)).performItemClick(null, 0, 0);
		// Choosing a result finishes the old map and the search screen and opens a new map centred
		// on the place.
		PickupMapActivity fresh = await(PickupMapActivity.class);
		assertTrue(map.isFinishing() && search.isFinishing());
		expect("Destiny USA, 9090 Destiny USA Dr, Syracuse, NY 13204, USA", label(fresh));
		// The camera target is checked directly, because the test requires centring to happen even
		// before the label resolves.
		assertEquals(43.0686, google(fresh).getCameraPosition().target.latitude, 1e-9);
	}

	@Test
	public void bookNowNeedsATypeACardAndAFreeDriverThenLocksUntilAPush() throws Exception {
		// German formatting uses a decimal comma, yet the stored pickup latitude must still read
		// "43.048" with a dot.
		Locale.setDefault(Locale.GERMANY);
		PickupMapActivity map = signUp("book@example.com", "secret1");
		expect(EVERSON, label(map));
		move(map, 43.25, -76.15);
		// At 43.25, -76.15 no driver is near, so the ETA shows "No\nDriver" and Book now only
		// toasts.
		expect("No\nDriver", text(map, R.id.time));
		map.findViewById(R.id.booknow).performClick();
		expect("Please try again later", toast());

		move(map, LAT, LNG);
		expect(EVERSON, label(map));
		Dialog booking = openBooking(map);
		// button8 sends the booking; with no type chosen it only toasts.
		booking.findViewById(R.id.button8).performClick();
		assertEquals("Please select Taxi Type", ShadowToast.getTextOfLatestToast());
		pickType("Taxi");
		booking.findViewById(R.id.button8).performClick();
		assertTrue(PickupMapActivity.pd.isShowing());
		AlertDialog prompt = awaitDialog();
		assertEquals("Please add credit card", ShadowToast.getTextOfLatestToast());
		// A rejected booking (no card) leaves the countdown at its full 120 and hides the progress
		// dialog.
		assertEquals(120, Constant.TimeCounter);
		assertFalse(PickupMapActivity.pd.isShowing());
		// The neutral button of the card prompt leads to Add_card.
		prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		addCard(await(Add_card.class));

		goOffline();
		booking.findViewById(R.id.button8).performClick();
		expect(OFFLINE, toast());
		assertFalse(PickupMapActivity.pd.isShowing());
		// An offline failure must stop timer t and keep the counter at 120, so no countdown runs
		// for a booking that never went out.
		assertTrue(stopped(PickupMapActivity.t) && Constant.TimeCounter == 120);
		Constant.Basepost_url = ONLINE;
		booking.findViewById(R.id.button8).performClick();
		AlertDialog received = awaitDialog();
		assertEquals("Booking Request Received", shadowOf(received).getTitle());
		assertFalse(booking.isShowing() || PickupMapActivity.pd.isShowing());
		// A successful booking saves a TripID and the pickup latitude in preferences.
		assertFalse(Constant.loadSavedPreferences("TripID", app).isEmpty());
		assertEquals("43.048", Constant.loadSavedPreferences("Final_pic_lat", app));

		// The countdown starts after a booking; while it runs, a second Book now is refused with
		// the "Booking not allowed" alert.
		waitFor(() -> Constant.TimeCounter < 120);
		map.findViewById(R.id.booknow).performClick();
		assertEquals("Booking not allowed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		push("Your driver is on the way", "");
		// The "on the way" push resets the counter to 120.
		assertEquals(120, Constant.TimeCounter);
		book(map, "Taxi");
		// Forcing the counter to 0 shows that reaching zero brings it back to 120 rather than
		// leaving it there.
		Constant.TimeCounter = 0;
		waitFor(() -> Constant.TimeCounter != 0);
		assertEquals(120, Constant.TimeCounter);
	}

	@Test
	public void destinationGetsTheFareOfTheChosenType() throws Exception {
		PickupMapActivity map = signUp("fare@example.com", "secret1");
		expect(EVERSON, label(map));
		Dialog booking = openBooking(map);
		booking.findViewById(R.id.to).performClick();
		// Tapping the destination before a type is chosen only toasts, since the fare depends on
		// the type.
		PickupMapActivity.destination.performClick();
		assertEquals("Please select Taxi Type first to get estimated fare", ShadowToast.getTextOfLatestToast());
		pickType("Black Car");
		PickupMapActivity.destination.performClick();
		Searchplace search = next(Searchplace.class);
		type(search, R.id.text, "Hancock");
		expect("Hancock International Airport, 1000 Col Eileen Collins Blvd, Syracuse, NY 13212, USA", first(search));
		((ListView) search.findViewById(R.id.places_list)).performItemClick(null, 0, 0);
		// Black Car to the airport is expected to cost $25.11; picking Taxi below recomputes
		// $13.86 without a new search.
		expect("Estimated Fare: $25.11\n(This is just an estimate and may be less or more)", fare());
		assertEquals("Hancock International Airport ,Syracuse", PickupMapActivity.destination.getText().toString());
		assertTrue(search.isFinishing());
		pickType("Taxi");
		expect("Estimated Fare: $13.86\n(This is just an estimate and may be less or more)", fare());
		booking.findViewById(R.id.button4).performClick();
		// Joining the two texts gives "" only when button4 has cleared both the destination and
		// the fare.
		assertEquals("", PickupMapActivity.destination.getText().toString() + PickupMapActivity.fare.getText());
	}

	@Test
	public void starSavesThePickupAndUnstarringRemovesIt() throws Exception {
		PickupMapActivity map = signUp("star@example.com", "secret1");
		expect(EVERSON, label(map));
		Dialog booking = openBooking(map);
		ImageView star = (ImageView) booking.findViewById(R.id.fav_star);
		// An unsaved pickup shows the plain star drawable.
		assertEquals(R.drawable.favourite_star, shadowOf(star.getDrawable()).getCreatedFromResId());
		// Each tap toggles the saved state, so three taps end with the place added.
		star.performClick();
		expect("Added to favourite places", toast());
		star.performClick();
		expect("Removed from favourite places", toast());
		star.performClick();
		expect("Added to favourite places", toast());
		booking.findViewById(R.id.imageView1).performClick();

		move(map, 43.0490, -76.0880);
		star = (ImageView) openBooking(map).findViewById(R.id.fav_star);
		goOffline();
		// At Le Moyne, an offline tap only toasts; an online tap finds no saved place for that
		// point.
		star.performClick();
		expect(OFFLINE, toast());
		Constant.Basepost_url = ONLINE;
		star.performClick();
		expect("Favourite place not found", toast());
		move(map, LAT, LNG);
		star = (ImageView) openBooking(map).findViewById(R.id.fav_star);
		// Back at the starting point, the star opens as selected because the place was saved there
		// earlier.
		assertEquals(R.drawable.favourite_star_selected, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		expect("Removed from favourite places", toast());
	}

	@Test
	public void driverCardOpensOnThePushOrAfterTheCountdownWithTheNearestFreeDriver() throws Exception {
		PickupMapActivity map = booked("card@example.com", "Taxi");
		String tripA = Constant.loadSavedPreferences("TripID", app);
		goOffline();
		// An offline push still opens the card, but with no driver views and no dialog left
		// showing.
		push("Your driver is on the way", "");
		ShowDriverDetails card = await(ShowDriverDetails.class);
		expect(OFFLINE, toast());
		assertTrue(card.findViewById(R.id.drivername) == null && !ShadowDialog.getLatestDialog().isShowing());
		Constant.Basepost_url = ONLINE;
		push("Your driver is on the way", "");
		card = await(ShowDriverDetails.class);
		expect("Mike Russo", text(card, R.id.drivername));
		// Mike Russo is expected first: ETA 0 mins and rating 4.0.
		assertEquals("Taxi Number:T 214 Plate Number:HKT 4127 Car Type:Taxi ETA: 0 mins 4.0", details(card));

		book(map, "Taxi");
		// With the counter forced to 0, the card opens without a push and shows Denise Walker,
		// since Mike is already on the first trip.
		Constant.TimeCounter = 0;
		card = await(ShowDriverDetails.class);
		expect("Denise Walker", text(card, R.id.drivername));
		assertEquals("Taxi Number:T 305 Plate Number:JBR 2290 Car Type:Taxi ETA: 3 mins 5.0", details(card));

		// A push carrying the first trip's id brings Mike back and restores that id as the current
		// TripID.
		push("Your Airport drop is confirm", "Trip Id-" + tripA);
		expect("Mike Russo", text(await(ShowDriverDetails.class), R.id.drivername));
		assertEquals(tripA, Constant.loadSavedPreferences("TripID", app));
	}

	/** The map's own driver card, opened by its show_driverdetail extra (no caller sends it today). */
	@Test
	public void mapOpenedForTheBookedTripShowsItsDriverWithTheRatingFilled() throws Exception {
		booked("rating@example.com", "Taxi");
		// The payload carries the trip id in the same "Trip Id-" form that the pushes use.
		Constant.extra_payload = "Trip Id-" + Constant.loadSavedPreferences("TripID", app);
		launch(new Intent(app, PickupMapActivity.class).putExtra("show_driverdetail", true));
		// The card dialog is recognised by having ratingBar1, not by being the latest dialog.
		Callable<Dialog> card = () -> ShadowDialog.getShownDialogs().stream()
				.filter(d -> d.findViewById(R.id.ratingBar1) != null).findFirst().orElse(null);
		waitFor(() -> card.call() != null);
		RatingBar rating = (RatingBar) card.call().findViewById(R.id.ratingBar1);
		assertEquals("Mike Russo 4.0 of 5", ((TextView) card.call().findViewById(R.id.drivername)).getText() + " "
				+ rating.getRating() + " of " + rating.getNumStars());
	}

	@Test
	public void callDialsTheDriverFromTheCardTheTrackScreenAndTripDetails() throws Exception {
		PickupMapActivity map = booked("call@example.com", "Taxi");
		ShowDriverDetails card = card();
		card.findViewById(R.id.call).performClick();
		// The card, the track screen and trip details must all dial the same driver number.
		assertDialed("3155550111");
		card.findViewById(R.id.track).performClick();
		TrackDriver track = next(TrackDriver.class);
		track.findViewById(R.id.CallDriver).performClick();
		assertDialed("3155550111");

		map.findViewById(R.id.profile_view).performClick();
		next(User_profile.class).findViewById(R.id.trip_history).performClick();
		ListView trips = (ListView) next(Triphistory.class).findViewById(R.id.triplist);
		waitFor(() -> trips.getAdapter() != null);
		// getView builds row 1 straight from the adapter, so its relate view can be clicked
		// without any layout pass.
		trips.getAdapter().getView(1, null, trips).findViewById(R.id.relate).performClick();
		next(Tripdetails.class).findViewById(R.id.calldriver).performClick();
		assertDialed("3155550111");
	}

	@Test
	public void trackShowsTheDriverComingToThePickupAndBackStopsThePoll() throws Exception {
		booked("track@example.com", "Full Size Van");
		card().findViewById(R.id.track).performClick();
		TrackDriver track = next(TrackDriver.class);
		expect("Rosa Martinez", text(track, R.id.taxi_name));
		assertEquals("Taxi Number: V 03 Plate Number: VAN 5521", text(track, R.id.taxinumber).call() + " "
				+ text(track, R.id.platenumber).call());
		assertEquals(View.VISIBLE, track.findViewById(R.id.info_layout).getVisibility());
		// The user marker sits on the booked pickup, 43.048, -76.147.
		assertEquals(43.048, track.mUserMarker.getPosition().latitude, 1e-9);
		assertEquals(-76.147, track.mUserMarker.getPosition().longitude, 1e-9);
		LatLng start = track.mDriverMarker.getPosition();
		assertTrue(TrackDriver.progDialog.isShowing());
		// Waits for at least two driver positions, then runs 40 s of main-looper time so polled
		// moves reach the marker.
		waitFor(() -> track.driver_Current_Location.size() >= 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertFalse(TrackDriver.progDialog.isShowing());
		// The driver must end more than 0.001 degrees closer to the pickup than where it started.
		assertTrue(away(track.mDriverMarker.getPosition()) < away(start) - 0.001);

		track.findViewById(R.id.back).performClick();
		// Back must finish the screen and cancel the updates timer, ending the poll.
		assertTrue(track.isFinishing() && stopped(TrackDriver.updates));
	}

	@Test
	public void cancelFromTheCardOrTheTrackScreenFreesTheDriverAndOpensAFreshMap() throws Exception {
		PickupMapActivity map = booked("cancel@example.com", "Taxi");
		move(map, LAT, LNG);
		// With one taxi booked, only two taxis show, so the booked driver leaves the free list.
		expect("2 taxi 2 limo 2 van", markers(map));
		ShowDriverDetails card = card();
		card.findViewById(R.id.cancel).performClick();
		goOffline();
		ShadowDialog.getLatestDialog().findViewById(R.id.Yes).performClick();
		waitFor(() -> !ShowDriverDetails.progDialog.isShowing());
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		// An offline cancel toasts and finishes nothing, so the trip stays open.
		assertFalse(card.isFinishing() || map.isFinishing());
		Constant.Basepost_url = ONLINE;
		card.findViewById(R.id.cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Yes).performClick();
		PickupMapActivity fresh = await(PickupMapActivity.class);
		assertTrue(card.isFinishing() && map.isFinishing());
		// A successful cancel finishes the card and the map, and the fresh map shows the freed
		// taxi again: three taxis.
		expect("3 taxi 2 limo 2 van", markers(fresh));

		expect(EVERSON, label(fresh));
		book(fresh, "Taxi");
		card().findViewById(R.id.track).performClick();
		TrackDriver track = next(TrackDriver.class);
		// Waits for the driver marker and settles, so no track request is still running when the
		// cancel goes out.
		waitFor(() -> track.mDriverMarker != null);
		settle();
		track.findViewById(R.id.CancelTrip).performClick();
		goOffline();
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.Yes).performClick();
		waitFor(() -> !TrackDriver.progDialog.isShowing());
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		assertFalse(track.isFinishing() || fresh.isFinishing());
		Constant.Basepost_url = ONLINE;
		track.findViewById(R.id.CancelTrip).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Yes).performClick();
		expect("3 taxi 2 limo 2 van", markers(await(PickupMapActivity.class)));
		assertTrue(track.isFinishing() && fresh.isFinishing() && stopped(TrackDriver.updates));
	}

	@Test
	public void arrivalAndCancellationPushesCloseTheDriverScreens() throws Exception {
		PickupMapActivity map = booked("arrive@example.com", "Taxi");
		card().findViewById(R.id.track).performClick();
		TrackDriver track = next(TrackDriver.class);
		push("Driver has arrived", "");
		Showdriveraccept arrived = await(Showdriveraccept.class);
		arrived.findViewById(R.id.ok).performClick();
		next(PickupMapActivity.class);
		// OK on the arrival screen finishes it, the track screen and the old map, then opens a new
		// map.
		assertTrue(arrived.isFinishing() && track.isFinishing() && map.isFinishing());

		ShowDriverDetails card = card();
		push("Trip has been canceled", "");
		ShowdialogTripCancel canceled = await(ShowdialogTripCancel.class);
		canceled.findViewById(R.id.ok).performClick();
		next(PickupMapActivity.class);
		assertTrue(canceled.isFinishing() && card.isFinishing());
	}

	//****************************************helpers*******************************************************************
	/** Waits until the value is the expected one; fails with the last value seen. */
	static void expect(Object expected, Callable<Object> actual) throws Exception {
		// Polls for up to 30 s before failing.
		long end = System.currentTimeMillis() + 30000;
		Object last;
		do {
			// The sleep lets background request threads progress between tries.
			Thread.sleep(20);
			// Runs main-thread work they posted, such as camera callbacks and UI updates.
			shadowOf(Looper.getMainLooper()).idle();
			last = actual.call();
		} while (!expected.equals(last) && System.currentTimeMillis() < end);
		// Fails with the last value seen, which shows how far the screen got.
		assertEquals(expected, last);
	}

	static Callable<Object> text(Activity activity, int id) {
		// Returns null while the view is missing, so expect keeps waiting for a layout that has
		// not been inflated yet.
		return () -> activity.findViewById(id) == null ? null : ((TextView) activity.findViewById(id)).getText().toString();
	}

	static Callable<Object> fare() {
		return () -> PickupMapActivity.fare.getText().toString();
	}

	static Callable<Object> label(PickupMapActivity map) {
		return text(map, R.id.location_text);
	}

	static Callable<Object> toast() {
		return () -> ShadowToast.getTextOfLatestToast();
	}

	static GoogleMap google(Activity activity) {
		// getMap gives the fragment's one GoogleMap, which keeps every marker added to it.
		return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map_view)).getMap();
	}

	/** The nearby-driver markers counted by their image, one a place (each lookup draws them again). */
	static Callable<Object> markers(Activity activity) {
		// Markers are grouped by icon and then by position string, so a redraw that adds a second
		// marker at the same spot counts once.
		return () -> {
			Map<Integer, Set<String>> by = new HashMap<>();
			for (Marker m : google(activity).getMarkers()) {
				by.computeIfAbsent(m.getIconResource(), k -> new HashSet<>()).add(m.getPosition().latitude + "," + m.getPosition().longitude);
			}
			return count(by, R.drawable.taxi_marker) + " taxi " + count(by, R.drawable.limo_marker) + " limo "
					+ count(by, R.drawable.van_marker) + " van";
		};
	}

	static int count(Map<Integer, Set<String>> by, int icon) {
		// An icon with no markers counts 0.
		return by.containsKey(icon) ? by.get(icon).size() : 0;
	}

	static void move(PickupMapActivity map, double lat, double lng) {
		// moveCamera only posts the change; idling runs it, so the label lookup starts before the
		// test goes on.
		google(map).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps Book now and waits for the booking dialog. */
	static Dialog openBooking(PickupMapActivity map) throws Exception {
		// The old dialog is kept so that the wait cannot return a previous dialog that is still
		// referenced.
		Dialog before = map.bookNowDialog;
		settle();
		map.findViewById(R.id.booknow).performClick();
		waitFor(() -> map.bookNowDialog != before && map.bookNowDialog.isShowing());
		return map.bookNowDialog;
	}

	static void pickType(String type) {
		PickupMapActivity.taxi_type.performClick();
		// The list position comes from the app's own taxi_typ list, so the tap hits the right row
		// whatever the order.
		int at = PickupMapActivity.taxi_typ.indexOf(type);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(null, at, at);
	}

	static void book(PickupMapActivity map, String type) throws Exception {
		Dialog booking = openBooking(map);
		pickType(type);
		booking.findViewById(R.id.button8).performClick();
		// book assumes a card is already on file; otherwise the card prompt would appear instead.
		assertEquals("Booking Request Received", shadowOf(awaitDialog()).getTitle());
	}

	/** Signs up and books a ride of that type from the device's point, adding the card that booking asks for. */
	PickupMapActivity booked(String email, String type) throws Exception {
		PickupMapActivity map = signUp(email, "secret1");
		expect(EVERSON, label(map));
		Dialog booking = openBooking(map);
		pickType(type);
		booking.findViewById(R.id.button8).performClick();
		// The first request prompts for a card; after Add_card the same dialog's button books the
		// ride.
		awaitDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		addCard(await(Add_card.class));
		booking.findViewById(R.id.button8).performClick();
		assertEquals("Booking Request Received", shadowOf(awaitDialog()).getTitle());
		return map;
	}

	/** The driver card that the "on the way" push opens, once it shows the driver. */
	ShowDriverDetails card() throws Exception {
		push("Your driver is on the way", "");
		ShowDriverDetails card = await(ShowDriverDetails.class);
		// The card adds its driver views only once the driver data has arrived.
		waitFor(() -> card.findViewById(R.id.drivername) != null);
		return card;
	}

	static String details(Activity card) throws Exception {
		// Gives, for example, "Taxi Number:T 214 Plate Number:HKT 4127 Car Type:Taxi ETA: 0 mins
		// 4.0".
		return text(card, R.id.taxinumber).call() + " " + text(card, R.id.platenumber).call() + " "
				+ text(card, R.id.cartype).call() + " " + text(card, R.id.estimatedtime).call() + " "
				+ ((RatingBar) card.findViewById(R.id.ratingBar1)).getRating();
	}

	void assertDialed(String number) {
		// Takes the next recorded started intent in order, so each call checks the newest launch
		// after the previous check.
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + number, dial.getDataString());
	}

	static Callable<Object> first(Searchplace search) {
		// Gives "" until the adapter is set and a place exists, so expect keeps polling.
		return () -> ((ListView) search.findViewById(R.id.places_list)).getAdapter() == null || search.places.isEmpty()
				? "" : search.places.get(0);
	}

	/** Degrees from the booked pickup point. */
	static double away(LatLng at) {
		// Adding 76.147 subtracts the pickup's negative longitude; a driver at 43.058, -76.147 is
		// 0.01 degrees away.
		return Math.hypot(at.latitude - 43.048, at.longitude + 76.147);
	}

	static boolean stopped(Timer timer) {
		try {
			// Scheduling on a cancelled Timer throws IllegalStateException; a live timer accepts
			// the task.
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 60000);
			// Calling the probe on a live timer cancels it, so use it only where the timer is
			// expected to be stopped already.
			timer.cancel();
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}
}
