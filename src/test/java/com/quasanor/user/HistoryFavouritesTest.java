/*
 * Exercises trip history, trip details, cancelling a future booking, favourite places and drivers,
 * and the promo-code list by driving the app's screens as a user would after signing up. Each test
 * builds its data through the UI: ride books a trip now with a card, pay settles the current trip
 * with a tip and makes its driver a favourite, and bookAirport adds a booking two days ahead. rows
 * and texts flatten list rows and screens into strings, so a whole expected history can be
 * compared as one list. Offline checks follow one order: cutConnection lets pending work finish
 * and points the service at a dead port, the tap follows, then assertOffline checks the toast and
 * restores the online address.
 */
package com.quasanor.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Trip history and details, cancelling a booking, favourite places and drivers, rewards. */
public class HistoryFavouritesTest extends AppTest {

	@Test
	public void tripHistoryListsTheTripsAndOpensTheirDetails() throws Exception {
		PickupMapActivity map = signUp("ann@example.com", "secret1");
		// A new user's history is empty, and the No trip found! alert's OK closes the screen.
		profile(map).findViewById(R.id.trip_history).performClick();
		Triphistory none = next(Triphistory.class);
		close("No trip found!", none);
		// Any history after this point holds the ride just booked.
		String pickup = ride(map);
		// An offline visit only shows the connection toast; the next visit, back online, lists the
		// trip.
		goOffline();
		profile(map).findViewById(R.id.trip_history).performClick();
		next(Triphistory.class);
		waitFor(() -> OFFLINE.equals(ShadowToast.getTextOfLatestToast()));
		Constant.Basepost_url = ONLINE;
		Triphistory th = history(map);
		// The trip id comes from the TripID preference the app saved when booking, and the row's
		// date is today's, with rows cutting off the time.
		String trip = "Trip Id-" + Constant.loadSavedPreferences("TripID", app), today = day(0);
		// Before payment, the ride sits under Current Trip with its Pay button showing.
		assertEquals(Arrays.asList("Current Trip", trip + " | " + today + " | " + pickup + " [Pay]"), rows(th));
		// Row 1 is the trip below the header; tapping its relate view starts Trip details.
		row(th, 1).findViewById(R.id.relate).performClick();
		Tripdetails details = next(Tripdetails.class);
		// The details show the driver name the service returned, and the status stays Pending
		// until payment.
		assertEquals(Arrays.asList(trip, pickup, "As per request", "Mike Russo", "Pending"), texts(details,
				R.id.tripid, R.id.pickup_area, R.id.destination_area, R.id.drivername, R.id.tripstatus));
		// The time field holds the date plus a clock time, so only the date prefix is compared.
		assertTrue(text(details.getWindow().getDecorView(), R.id.time).startsWith(today + " "));
	}

	@Test
	public void historySortsTripsIntoCurrentPastAndFuture() throws Exception {
		PickupMapActivity map = signUp("ann@example.com", "secret1");
		String pickup = ride(map), ride = "Trip Id-" + Constant.loadSavedPreferences("TripID", app);
		bookAirport(map);
		List<String> rows = rows(history(map));
		// Unpaid, the ride is the current trip, and the airport booking two days ahead is listed
		// under Future Bookings with no Pay button.
		assertEquals(Arrays.asList("Current Trip", ride + " | " + day(0) + " | " + pickup + " [Pay]", "Future Bookings"), rows.subList(0, 3));
		// The booking's id is not known here, so its row is matched with a pattern on the day and
		// the pickup.
		assertTrue(rows.get(3), rows.get(3).matches("Trip Id-\\d+ \\| " + day(2) + " \\| " + pickup));
		// After payment, the ride moves under Past Trip, Current Trip shows a placeholder row, and
		// the future row keeps its exact text.
		pay(map);
		Triphistory th = history(map);
		assertEquals(Arrays.asList("Current Trip", " | You have no current trip | ", "Past Trip", ride + " | " + day(0) + " | " + pickup,
				"Future Bookings", rows.get(3)), rows(th));
		// Row 3 is the paid ride; its details now show the fare section with a total of 3.00 and a
		// tip of 0.30, which is 10% of that fare.
		row(th, 3).findViewById(R.id.relate).performClick();
		Tripdetails details = next(Tripdetails.class);
		assertEquals(View.VISIBLE, details.findViewById(R.id.farelayout).getVisibility());
		assertEquals(Arrays.asList("Paid", "3.00 $", "0.30"), texts(details, R.id.tripstatus, R.id.totalfare, R.id.tip));
	}

	@Test
	public void cancellingAFutureAirportBookingTakesItOutOfTheFuture() throws Exception {
		// airportBooked leaves no current trip, so row 1 is the placeholder and row 2 is the
		// Future Bookings header.
		PickupMapActivity map = airportBooked();
		List<String> rows = rows(history(map));
		assertEquals("Future Bookings", rows.get(2));
		// The cancel is tried offline first; afterwards the booking's row, with the same text,
		// moves from Future Bookings to Past Trip.
		cancelBooking(map, true);
		assertEquals(Arrays.asList("Current Trip", " | You have no current trip | ", "Past Trip", rows.get(3)), rows(history(map)));
	}

	@Test
	public void airportBookingDetailsCancelsTheBookingAndReopensTheHistory() throws Exception {
		PickupMapActivity map = airportBooked();
		Triphistory th = history(map);
		// The last row is the booking; its tap starts Trip details, and that intent is rerouted
		// below to Airportbookingdetails with the same extras.
		row(th, rows(th).size() - 1).findViewById(R.id.relate).performClick();
		//nothing opens this screen; it takes the same extras as Trip details
		Airportbookingdetails details = (Airportbookingdetails) launch(shadowOf(app).getNextStartedActivity().setClass(app, Airportbookingdetails.class));
		// Offline, the cancel keeps both screens open; online, it finishes the details and the
		// history behind them, then starts a fresh history.
		cutConnection();
		cancel(details);
		assertOffline();
		assertTrue(!details.isFinishing() && !th.isFinishing());
		cancel(details);
		waitFor(details::isFinishing);
		assertTrue(th.isFinishing());
		assertEquals("Booking has been cancelled", ShadowToast.getTextOfLatestToast());
		// next only checks that a new Triphistory was started.
		next(Triphistory.class);
	}

	@Test
	public void favouritePlacesAreListedPickedUpAndRemoved() throws Exception {
		PickupMapActivity map = signUp("ann@example.com", "secret1");
		map.findViewById(R.id.favourite_location_list).performClick();
		Favouriteplaces none = next(Favouriteplaces.class);
		close("No Favorite place found!", none);
		// The pickup is starred from the booking dialog, then the device moves so that the map's
		// current address differs from the saved place.
		String place = star(booking(map));
		moveDevice(43.0738, -76.1486);
		User_profile profile = profile(map);
		// Offline, the favourites screen shows the toast and an empty list.
		cutConnection();
		profile.findViewById(R.id.fav_places).performClick();
		Favouriteplaces offline = next(Favouriteplaces.class);
		assertOffline();
		assertEquals(0, ((ListView) offline.findViewById(R.id.driverslist)).getCount());
		Favouriteplaces places = places(profile.findViewById(R.id.fav_places));
		assertEquals(place, text(row(places, 0), R.id.area));
		// pic_up starts a new map and finishes both the old map and the list; the map's shared
		// location label must then show the favourite's address.
		row(places, 0).findViewById(R.id.pic_up).performClick();
		final PickupMapActivity fresh = await(PickupMapActivity.class);
		assertTrue(map.isFinishing() && places.isFinishing());
		waitFor(() -> place.equals(PickupMapActivity.location.getText().toString()));
		// Opened from the new map's own shortcut, the close X first fails offline and keeps the
		// row, then removes it online.
		places = places(fresh.findViewById(R.id.favourite_location_list));
		cutConnection();
		row(places, 0).findViewById(R.id.close).performClick();
		assertOffline();
		assertEquals(1, ((ListView) places.findViewById(R.id.driverslist)).getCount());
		row(places, 0).findViewById(R.id.close).performClick();
		waitFor(() -> "Removed from favourite places".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) places.findViewById(R.id.driverslist)).getCount());
	}

	@Test
	public void favouriteDriversAreListedAndRemoved() throws Exception {
		PickupMapActivity map = signUp("ann@example.com", "secret1");
		profile(map).findViewById(R.id.fav_driver).performClick();
		Favouritedriver none = next(Favouritedriver.class);
		close("No Favorite driver found!", none);
		// Paying with the favourite box checked puts the ride's driver on the list, with name,
		// number and a rating of 4.
		ride(map);
		pay(map);
		Favouritedriver drivers = drivers(map);
		View row = row(drivers, 0);
		assertEquals(Arrays.asList("Mike Russo", "3155550111"), texts(row, R.id.drivername, R.id.drivernumber));
		assertEquals(4, ((RatingBar) row.findViewById(R.id.ratingBar1)).getRating(), 0);
		// Yes on the confirm alert while offline leaves the driver listed.
		cutConnection();
		row.findViewById(R.id.close).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertOffline();
		assertEquals(1, ((ListView) drivers.findViewById(R.id.driverslist)).getCount());
		removeDriver(drivers);
		assertEquals(0, ((ListView) drivers.findViewById(R.id.driverslist)).getCount());
	}

	@Test
	public void removingFavouritesOrCancellingTouchesOnlyTheUsersOwnEntries() throws Exception {
		PickupMapActivity map = signUp("ann@example.com", "secret1");
		// rider gives the first user a card, a starred place, a paid ride with a favourite driver
		// and a future airport booking.
		String place = rider(map);
		logout(map);
		finishAppWork(); //A's driver has come: on the phone a push would unlock Book Now for the next user, once the countdown's last tick is in
		// Restores the starting value setUpDevice gives, before the second user signs up.
		Constant.TimeCounter = 120;
		map = signUp("bob@example.com", "secret2");
		// The second user builds the same setup and gets the same pickup, so both users own
		// entries that look alike.
		assertEquals(place, rider(map));
		// The second user cancels a booking and removes a place and a driver, all of them their
		// own.
		cancelBooking(map, false);
		Favouriteplaces places = places(profile(map).findViewById(R.id.fav_places));
		row(places, 0).findViewById(R.id.close).performClick();
		waitFor(() -> "Removed from favourite places".equals(ShadowToast.getTextOfLatestToast()));
		removeDriver(drivers(map));
		// The first user logs back in and still has the place, the driver and, at row 4 after
		// Current Trip, the placeholder, Past Trip and the ride, Future Bookings.
		Login_screen login = logout(map);
		type(login, R.id.email, "ann@example.com");
		type(login, R.id.password, "secret1");
		login.findViewById(R.id.loginButton).performClick();
		map = await(PickupMapActivity.class);
		assertEquals(place, text(row(places(profile(map).findViewById(R.id.fav_places)), 0), R.id.area));
		assertEquals("Mike Russo", text(row(drivers(map), 0), R.id.drivername));
		assertEquals("Future Bookings", rows(history(map)).get(4));
	}

	@Test
	public void rewardListsTheCurrentPromoCodes() throws Exception {
		PickupMapActivity map = signUp("ann@example.com", "secret1");
		profile(map).findViewById(R.id.reward).performClick();
		final Reward reward = next(Reward.class);
		final ListView list = (ListView) reward.findViewById(R.id.driverslist);
		waitFor(() -> list.getAdapter() != null);
		// populateItems lays out the rows so that getChildAt can read them: two promo codes, one
		// as a percentage and one as a dollar amount.
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		assertEquals(Arrays.asList("WELCOME10", "Discount : 10%", "Valid Till : 2035-12-31"),
				texts(list.getChildAt(0), R.id.Promocode, R.id.amount, R.id.validity));
		assertEquals(Arrays.asList("FLAT5", "Discount : $5", "Valid Till : 2035-06-30"),
				texts(list.getChildAt(1), R.id.Promocode, R.id.amount, R.id.validity));
	}

	//****************************************helpers: what a user does to get trips and favourites************************
	/** A new rider's setup: a card, the pickup starred, a ride now paid with its driver made a favourite, an airport booking. */
	String rider(PickupMapActivity map) throws Exception {
		Dialog book = booking(map);
		addCard(book);
		String place = star(book);
		bookNow(book);
		pay(map);
		bookAirport(map);
		return place;
	}

	/** Adds a card and books a ride now from the map; returns the pickup. */
	String ride(PickupMapActivity map) throws Exception {
		Dialog book = booking(map);
		addCard(book);
		bookNow(book);
		return PickupMapActivity.location.getText().toString();
	}

	/** Taps the booking dialog's star; returns the starred pickup. */
	static String star(Dialog book) throws Exception {
		book.findViewById(R.id.fav_star).performClick();
		waitFor(() -> "Added to favourite places".equals(ShadowToast.getTextOfLatestToast()));
		return PickupMapActivity.location.getText().toString();
	}

	/** Opens the booking dialog from Book Now, with the first taxi type chosen. */
	static Dialog booking(PickupMapActivity map) throws Exception {
		// Waits for the map's address and for the app's work to end before Book Now; the dialog is
		// recognised by its fav_star view, and the first entry in spinner2's list is picked.
		waitFor(() -> !PickupMapActivity.location.getText().toString().equalsIgnoreCase("Please wait..."));
		settle();
		map.findViewById(R.id.booknow).performClick();
		Dialog book = awaitDialog(R.id.fav_star);
		book.findViewById(R.id.spinner2).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		return book;
	}

	/** Book now without a card is refused; its Ok opens Add card, where a 16-digit VISA card is added. */
	void addCard(Dialog book) throws Exception {
		// The same button8 is Book now; once a card is on file, bookNow uses it to book.
		book.findViewById(R.id.button8).performClick();
		awaitDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		addCard(await(Add_card.class));
	}

	/** Book now in the booking dialog; OK on "Booking Request Received". */
	static void bookNow(Dialog book) throws Exception {
		book.findViewById(R.id.button8).performClick();
		AlertDialog received = awaitDialog();
		assertEquals("Booking Request Received", shadowOf(received).getTitle());
		received.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Book later: a day two days ahead, the first taxi type and the airport, Save, then OK on the thanks. */
	void bookAirport(PickupMapActivity map) throws Exception {
		settle();
		map.findViewById(R.id.booklater).performClick();
		CalendarView cal = await(CalendarView.class);
		String day = day(2);
		// The day two days ahead can fall in the next month, and then one Next tap brings it into
		// the grid.
		if (!CalendarAdapter.dayString.contains(day))
			cal.findViewById(R.id.next).performClick();
		GridView grid = (GridView) cal.findViewById(R.id.gridview);
		int pos = CalendarAdapter.dayString.indexOf(day);
		// The time fields are left as opened, and the same clock time two days later is inside the
		// window Save accepts; the cell is clicked with a fresh adapter view, so it need not be
		// laid out.
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		cal.findViewById(R.id.save).performClick();
		// The options dialog is the one with radioGroup1; the first taxi type and then the first
		// destination are picked from their lists.
		Dialog options = awaitDialog(R.id.radioGroup1);
		for (int id : new int[] { R.id.spinner2, R.id.button2 }) {
			options.findViewById(id).performClick();
			((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		}
		options.findViewById(R.id.save).performClick();
		// The thanks dialog is found by its ok view, and its Ok finishes the calendar.
		awaitDialog(R.id.ok).findViewById(R.id.ok).performClick();
		assertTrue(cal.isFinishing());
	}

	/** Profile → Trip history → Pay on the current trip, with a 10% tip and the favourite-driver box; waits for the thanks. */
	void pay(PickupMapActivity map) throws Exception {
		final Triphistory th = history(map);
		// Row 1 is the current trip; th.dialog is the pay dialog Triphistory keeps in a field,
		// polled until it shows.
		row(th, 1).findViewById(R.id.pay).performClick();
		waitFor(() -> th.dialog != null && th.dialog.isShowing());
		((Switch) th.dialog.findViewById(R.id.switch1)).setChecked(true);
		((CheckBox) th.dialog.findViewById(R.id.checkBox1)).setChecked(true);
		th.dialog.findViewById(R.id.done).performClick();
		// The dialog holding rateus appearing marks the payment as done.
		awaitDialog(R.id.rateus);
	}

	/** Signs up, adds a card from Book now and books an airport trip for later; returns the map. */
	PickupMapActivity airportBooked() throws Exception {
		PickupMapActivity map = signUp("ann@example.com", "secret1");
		Dialog book = booking(map);
		addCard(book);
		// imageView1 leaves the dialog without booking now, so the history later shows no current
		// trip.
		book.findViewById(R.id.imageView1).performClick();
		bookAirport(map);
		return map;
	}

	/** Trip history → the last future booking → Cancel Trip → Yes; the details close. First offline, if asked: they stay. */
	void cancelBooking(PickupMapActivity map, boolean offlineFirst) throws Exception {
		Triphistory th = history(map);
		List<String> rows = rows(th);
		// The last row is the future booking, and its details show the taxi type where a driver
		// name would be.
		row(th, rows.size() - 1).findViewById(R.id.relate).performClick();
		final Tripdetails details = next(Tripdetails.class);
		assertEquals("Taxi Type: Taxi", text(details.getWindow().getDecorView(), R.id.drivername));
		if (offlineFirst) {
			cutConnection();
			cancel(details);
			assertOffline();
			assertTrue(!details.isFinishing());
		}
		cancel(details);
		waitFor(details::isFinishing);
	}

	/** Cancel Trip → Yes. */
	static void cancel(Activity details) {
		// Cancel Trip opens a confirmation dialog, and its Yes sends the cancel.
		details.findViewById(R.id.cancel_trip).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Yes).performClick();
	}

	Favouriteplaces places(View button) throws Exception {
		button.performClick();
		final Favouriteplaces places = next(Favouriteplaces.class);
		// The adapter is set once the list reply arrives; populateItems then lays the rows out so
		// that row can read them by index.
		waitFor(() -> ((ListView) places.findViewById(R.id.driverslist)).getAdapter() != null);
		shadowOf((ListView) places.findViewById(R.id.driverslist)).populateItems();
		return places;
	}

	Favouritedriver drivers(PickupMapActivity map) throws Exception {
		profile(map).findViewById(R.id.fav_driver).performClick();
		final Favouritedriver drivers = next(Favouritedriver.class);
		waitFor(() -> ((ListView) drivers.findViewById(R.id.driverslist)).getAdapter() != null);
		shadowOf((ListView) drivers.findViewById(R.id.driverslist)).populateItems();
		return drivers;
	}

	/** X on the first driver → Yes; waits until the row is gone. */
	static void removeDriver(final Favouritedriver drivers) throws Exception {
		row(drivers, 0).findViewById(R.id.close).performClick();
		// The confirmation names the driver being removed.
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to remove Mike Russo from list", shadowOf(sure).getMessage());
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ((ListView) drivers.findViewById(R.id.driverslist)).getCount() == 0);
	}

	/** Profile → Logout, a second after the profile opens; returns the login screen. */
	Login_screen logout(PickupMapActivity map) throws Exception {
		User_profile profile = profile(map);
		// Advances the looper's clock by one second before Logout is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		profile.findViewById(R.id.logout).performClick();
		return next(Login_screen.class);
	}

	/** Lets the app's work finish, then loses the connection for the next tap. */
	static void cutConnection() throws Exception {
		// settle comes first, so a reply still pending from the step before is not the one that
		// fails.
		settle();
		goOffline();
	}

	/** Once the app's work is done: the alert for a lost connection is the latest toast. Online again. */
	static void assertOffline() throws Exception {
		// settle comes first, so the toast read is the final one; the address is then set back to
		// ONLINE for the steps that follow.
		settle();
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		Constant.Basepost_url = ONLINE;
	}

	/** Waits for the dialog that shows this view. */
	static Dialog awaitDialog(final int id) throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for the alert with this message, whose OK closes the screen. */
	static void close(final String message, Activity screen) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	static String day(int ahead) {
		// Today plus whole days, in US yyyy-MM-dd to match dayString and the history rows; an
		// ahead of 2 adds 172,800,000 ms.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + ahead * 86400000L));
	}

	static List<String> texts(Object screen, int... ids) {
		// An activity is read through its window's decor view; anything else passed in must be a
		// View.
		View v = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
		List<String> texts = new ArrayList<String>();
		for (int id : ids)
			texts.add(text(v, id));
		return texts;
	}

	User_profile profile(PickupMapActivity map) throws Exception {
		map.findViewById(R.id.profile_view).performClick();
		return next(User_profile.class);
	}

	/** Profile → Trip history, once its list is shown. */
	Triphistory history(PickupMapActivity map) throws Exception {
		profile(map).findViewById(R.id.trip_history).performClick();
		final Triphistory th = next(Triphistory.class);
		waitFor(() -> ((ListView) th.findViewById(R.id.triplist)).getAdapter() != null);
		shadowOf((ListView) th.findViewById(R.id.triplist)).populateItems();
		return th;
	}

	static View row(Activity screen, int i) {
		// Triphistory keeps its trips in triplist, and the other list screens use driverslist;
		// getChildAt needs the rows laid out first.
		ListView list = (ListView) screen.findViewById(screen instanceof Triphistory ? R.id.triplist : R.id.driverslist);
		return list.getChildAt(i);
	}

	/** The list's rows as text: headers alone, trips as "id | day | pickup [Pay]". */
	static List<String> rows(Triphistory th) {
		List<String> rows = new ArrayList<String>();
		ListView list = (ListView) th.findViewById(R.id.triplist);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			// A row with a header view is a section title; otherwise it reads id | date | address,
			// plus [Pay] when its pay button shows, with the trailing time removed, so 2026-12-17
			// 10:05:00 becomes 2026-12-17.
			rows.add(v.findViewById(R.id.header) != null ? text(v, R.id.header) : text(v, R.id.tripid) + " | " + text(v, R.id.date).replaceAll(" [\\d:]+$", "")
					+ " | " + text(v, R.id.address) + (v.findViewById(R.id.pay).getVisibility() == View.VISIBLE ? " [Pay]" : ""));
		}
		return rows;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
