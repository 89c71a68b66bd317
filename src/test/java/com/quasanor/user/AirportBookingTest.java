/*
 * Drives the Book later flow through Robolectric: signs a user up, opens the calendar from the
 * map, picks a day and time, fills the booking dialog, and checks what the web service receives
 * and what trip history then lists. Every step follows one pattern: tap a view, then poll the main
 * looper with waitFor until the app's reply shows, because the app's calls reach a real server.
 * saveAt links the tests together: it turns a wanted moment into grid taps and + presses, and
 * reports whether Save gave a dialog or a toast. The calendar's static dayString list is read
 * directly to find which dates the grid shows.
 */
package com.quasanor.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Book later: an airport trip booked from the map, the calendar's Save checks, and its month grid. */
public class AirportBookingTest extends AppTest {

	/**
	 * Millisecond units for offsets from the calendar's opening moment; for example 2 * DAY + 3 *
	 * HOUR is 172,800,000 + 10,800,000 = 183,600,000 ms.
	 */
	static final long MINUTE = 60000, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
	/**
	 * The two refusal toasts the calendar's Save is expected to show: TOO_SOON under 12 hours
	 * ahead, and TOO_FAR past 31 days ahead or more than a day in the past, as
	 * saveTakesTwelveHoursToAMonthAhead checks.
	 */
	static final String TOO_SOON = "Please select after 12 hours from now", TOO_FAR = "You can Book upto 1 month from now only";

	@Test
	public void bookAnAirportTripForLaterFromTheMap() throws Exception {
		PickupMapActivity map = signUp("ann@example.com", "secret1");
		final TextView label = (TextView) map.findViewById(R.id.location_text);
		// Book later waits until the map's label has left Please wait..., and settle then lets the
		// map's remaining tasks finish, so the tap's own work does not overlap their replies.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !label.getText().toString().equalsIgnoreCase("Please wait...");
			}
		});
		settle();
		map.findViewById(R.id.booklater).performClick();
		CalendarView calendar = await(CalendarView.class);
		// Two days and three hours after the opening minute lies inside the window Save accepts,
		// and the hour differs from the one shown, so the + presses have something to change.
		long when = opened(calendar) + 2 * DAY + 3 * HOUR;
		// The title starts on the month the calendar opened in, written in US English as, for
		// example, December 2026.
		assertEquals(format("MMMM yyyy", new Date(opened(calendar))), text(calendar, R.id.title));
		final Dialog booking = saveAt(calendar, when);
		// The booking dialog repeats the chosen moment as date and 12-hour time with two spaces
		// between them.
		assertEquals(format("MM-dd-yyyy  hh:mm a", new Date(when)), text(booking, R.id.time));
		// Save checks the taxi type before the destination; each missing field gives its own toast
		// and leaves the dialog open.
		booking.findViewById(R.id.save).performClick();
		assertEquals("Please select Taxi Type", ShadowToast.getTextOfLatestToast());
		choose(booking, R.id.spinner2, "Black Car");
		booking.findViewById(R.id.save).performClick();
		assertEquals("Please select destination", ShadowToast.getTextOfLatestToast());

		// button1 opens the place search; the first result for Armory becomes the pickup once the
		// search screen finishes.
		booking.findViewById(R.id.button1).performClick();
		final Searchplace search = next(Searchplace.class);
		type(search, R.id.text, "Armory");
		final ListView places = (ListView) search.findViewById(R.id.places_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return places.getAdapter() != null && places.getAdapter().getCount() > 0;
			}
		});
		// The item is clicked by position with no view, which is enough for the list's click
		// handler.
		places.performItemClick(null, 0, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return search.isFinishing();
			}
		});
		// The full address the web service returns for that place; it must come back unchanged in
		// both the dialog's pickup button and the history row.
		String pickup = "Armory Square, 300 S Franklin St, Syracuse, NY 13202, USA";
		assertEquals(pickup, text(booking, R.id.button1));
		// The fare appears only after the app's estimate call returns, so the test polls for the
		// prefix before going on.
		choose(booking, R.id.button2, "Hancock International Airport");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(booking, R.id.faree).startsWith("Estimated Fare: $");
			}
		});
		// Drop-off and the typed comment end up together in the posted comments field, checked
		// further down.
		booking.findViewById(R.id.radio_dropoff).performClick();
		((TextView) booking.findViewById(R.id.comment)).setText("Two bags");
		// With the service unreachable, Save must show the offline toast and keep the dialog open,
		// so the same booking can be saved again once the service is reachable.
		goOffline();
		booking.findViewById(R.id.save).performClick();
		// The calendar's progress dialog closes only after the failed call returns, so the toast
		// is read after it.
		waitFor(() -> !CalendarView.progDialog.isShowing());
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		assertTrue(booking.isShowing());
		// goOffline only changes the shared Constant.Basepost_url, and setUpDevice resets it only
		// before the next test, so it is restored here by hand.
		Constant.Basepost_url = ONLINE;

		// a new user has no card: the alert's Ok opens Add card, and adding one ends as it does from the map
		booking.findViewById(R.id.save).performClick();
		// A new user has no card, so this Save brings an alert instead; its neutral button is the
		// single Ok.
		AlertDialog alert = awaitDialog();
		assertEquals("Please add card to book Taxora", shadowOf(alert).getTitle().toString());
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		addCard(await(Add_card.class));
		assertEquals("Your card has been added", ShadowToast.getTextOfLatestToast());

		// The third Save succeeds, and the dialog waited for is the one holding an ok view, the
		// thanks.
		booking.findViewById(R.id.save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null;
			}
		});
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertTrue(text(thanks, R.id.textView2).startsWith("Thank You for Booking"));
		// The JSON the app posted to user_airportbooking: the comment followed by the drop-off
		// note, and the pickup time as a 24-hour timestamp of the same moment.
		JSONObject sent = service.posted("user_airportbooking");
		assertEquals("Two bags This booking is for Airport Drop-off", sent.getString("comments"));
		assertEquals(format("yyyy-MM-dd HH:mm:ss", new Date(when)), sent.getString("pickup_time"));
		// Ok on the thanks also finishes the calendar screen.
		thanks.findViewById(R.id.ok).performClick();
		assertTrue(calendar.isFinishing());

		// Profile leads to trip history, where the new booking must appear under Future Bookings.
		map.findViewById(R.id.profile_view).performClick();
		next(User_profile.class).findViewById(R.id.trip_history).performClick();
		final ListView trips = (ListView) next(Triphistory.class).findViewById(R.id.triplist);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return trips.getAdapter() != null;
			}
		});
		ListAdapter rows = trips.getAdapter();
		// Scans the adapter's items for the Future Bookings header; the booking is expected in the
		// row just below it, and the loop relies on the header being there.
		int future = 0;
		while (!rows.getItem(future).equals("Future Bookings")) {
			future++;
		}
		// getView builds the row straight from the adapter, so it can be checked without the list
		// laying it out.
		View row = rows.getView(future + 1, null, trips);
		assertEquals(format("yyyy-MM-dd HH:mm:ss", new Date(when)), ((TextView) row.findViewById(R.id.date)).getText().toString());
		assertEquals(pickup, ((TextView) row.findViewById(R.id.address)).getText().toString());
	}

	@Test
	public void saveTakesTwelveHoursToAMonthAhead() throws Exception {
		// first opened on a device whose AM/PM markers are not the English ones
		Locale locale = Locale.getDefault();
		// The calendar is created under a Korean default locale so that its AM/PM markers are not
		// the English ones; the default comes back before any check, so the test's own US formats
		// are unchanged.
		Locale.setDefault(Locale.KOREA);
		CalendarView calendar;
		try {
			calendar = Robolectric.buildActivity(CalendarView.class).setup().get();
		} finally {
			Locale.setDefault(locale);
		}
		long now = opened(calendar);
		// the screen's "now" has seconds too: a minute either side of an edge is on that side
		assertNull(saveAt(calendar, now + 12 * HOUR - MINUTE));
		assertEquals(TOO_SOON, ShadowToast.getTextOfLatestToast());
		// Just past 12 hours and just inside 31 days both open the booking dialog; dismiss closes
		// it so that the next saveAt waits for a new one.
		saveAt(calendar, now + 12 * HOUR + MINUTE).dismiss();
		saveAt(calendar, now + 31 * DAY - MINUTE).dismiss();
		// 31 days is the upper edge: a minute beyond it gives TOO_FAR.
		assertNull(saveAt(calendar, now + 31 * DAY + MINUTE));
		assertEquals(TOO_FAR, ShadowToast.getTextOfLatestToast());
		// A moment in the past is refused either way: more than a day back gives TOO_FAR, and less
		// than a day back gives TOO_SOON.
		assertNull(saveAt(calendar, now - DAY - MINUTE));
		assertEquals(TOO_FAR, ShadowToast.getTextOfLatestToast());
		assertNull(saveAt(calendar, now - DAY + MINUTE));
		assertEquals(TOO_SOON, ShadowToast.getTextOfLatestToast());

		// from the 31st, Next shows the month after, not the one after that
		calendar.month.set(2027, Calendar.JANUARY, 31);
		// Setting the calendar's month field directly to the 31st tests the step into a following
		// month that has fewer days.
		calendar.findViewById(R.id.next).performClick();
		assertEquals("February 2027", text(calendar, R.id.title));
	}

	@Test
	public void monthStartingMidWeekIsFilledFromTheNeighbouringMonths() {
		// December 2026 runs from a Tuesday to a Thursday
		CalendarAdapter adapter = new CalendarAdapter(app, new GregorianCalendar(2026, Calendar.DECEMBER, 17));
		// dayString holds the grid's dates as yyyy-MM-dd, Sunday first: 2 November days, the 31
		// December days at indices 2 to 32, and 2 January days at 33 and 34.
		assertEquals(Arrays.asList("2026-11-29", "2026-11-30", "2026-12-01"), CalendarAdapter.dayString.subList(0, 3));
		assertEquals(Arrays.asList("2026-12-31", "2027-01-01", "2027-01-02"), CalendarAdapter.dayString.subList(32, 35));
		// 2 + 31 + 2 = 35 cells, five full weeks.
		assertEquals(35, adapter.getCount());
		GridView grid = new GridView(app);
		String[] days = new String[35];
		int[] colours = new int[35];
		// Each cell's view is built from the adapter to read its day number and text colour.
		for (int i = 0; i < 35; i++) {
			TextView day = (TextView) adapter.getView(i, null, grid).findViewById(R.id.date);
			days[i] = day.getText().toString();
			colours[i] = day.getCurrentTextColor();
		}
		assertEquals("29 30 1 2 3 4 5", String.join(" ", Arrays.copyOfRange(days, 0, 7)));
		assertEquals("27 28 29 30 31 1 2", String.join(" ", Arrays.copyOfRange(days, 28, 35)));
		// The two November cells match each other and differ from December's, December's first and
		// last match, and the January cell shares the November colour.
		assertEquals(colours[0], colours[1]);
		assertNotEquals(colours[1], colours[2]);
		assertEquals(colours[2], colours[32]);
		assertNotEquals(colours[32], colours[33]);
		assertEquals(colours[0], colours[34]);
		// the day CalendarView starts selectedGridDate at is marked
		assertNotEquals(background(adapter.getView(18, null, grid)), background(adapter.getView(19, null, grid)));
	}

//****************************************helpers****************************************************************************
	static String format(String pattern, Date date) {
		// Formats in US English, so month names and AM/PM match what the test compares against
		// whatever the default locale is.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Same read for a dialog's view; both overloads cast to TextView, so the id must name one.
	 */
	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Reads a grid cell's background colour; the cast needs the cell's background to be a plain
	 * ColorDrawable.
	 */
	static int background(View cell) {
		return ((ColorDrawable) cell.getBackground()).getColor();
	}

	/** The moment the calendar opened, to the minute, as its day and time first show it. */
	static long opened(CalendarView calendar) throws Exception {
		// Joins selectedGridDate (yyyy-M-d) with the hour, minute and AM/PM fields and parses them
		// in US English; for example 2026-12-17 with 03, 07 and PM gives 15:07 that day. Seconds
		// are lost, hence the one-minute margins at the edges.
		return new SimpleDateFormat("yyyy-M-d hh:mm a", Locale.US).parse(CalendarView.selectedGridDate + " "
				+ text(calendar, R.id.hour) + ":" + text(calendar, R.id.minute) + " " + text(calendar, R.id.ampm)).getTime();
	}

	/**
	 * Taps the day on the grid (turning the months with the arrows) and sets the time with the +
	 * buttons, then Save; returns the booking dialog it opens, or null after a toast.
	 */
	static Dialog saveAt(CalendarView calendar, long when) throws Exception {
		Date at = new Date(when);
		String day = format("yyyy-MM-dd", at);
		// At most four Next or Previous taps bring the day's month into the grid; the direction
		// comes from comparing yyyy-MM-dd strings, which sort in date order.
		for (int i = 0; i < 4 && !CalendarAdapter.dayString.contains(day); i++) {
			boolean later = day.compareTo(CalendarAdapter.dayString.get(0)) > 0;
			calendar.findViewById(later ? R.id.next : R.id.previous).performClick();
		}
		// Idles the looper so the grid lays out the new month's cells before a cell is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) calendar.findViewById(R.id.gridview);
		int cell = CalendarAdapter.dayString.indexOf(day);
		// getChildAt counts from the first visible cell, so the adapter position is shifted by
		// getFirstVisiblePosition.
		grid.performItemClick(grid.getChildAt(cell - grid.getFirstVisiblePosition()), cell, cell);
		// Each field is stepped with its + button until it shows the wanted two-digit hour, minute
		// or AM/PM text.
		press(calendar, R.id.hour, R.id.houradd, format("hh", at));
		press(calendar, R.id.minute, R.id.minuteadd, format("mm", at));
		press(calendar, R.id.ampm, R.id.ampmadd, format("a", at));
		// The last dialog and the toast count before Save let the helper tell a new toast, a
		// refusal returned as null, from a new booking dialog, which is recognised by its faree
		// view.
		final Dialog before = ShadowDialog.getLatestDialog();
		int toasts = ShadowToast.shownToastCount();
		calendar.findViewById(R.id.save).performClick();
		// A refusal toast comes at once, while the booking dialog may wait for a server reply, so
		// only the dialog is polled.
		if (ShadowToast.shownToastCount() > toasts) {
			return null;
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != before && d.isShowing() && d.findViewById(R.id.faree) != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	static void press(Activity a, int field, int button, String value) {
		// Sixty clicks cover all minute values 00 to 59; a field that never reaches the value
		// fails the assert instead of looping forever.
		for (int i = 0; i < 60 && !text(a, field).equals(value); i++) {
			a.findViewById(button).performClick();
		}
		assertEquals(value, text(a, field));
	}

	/** Taps a list button of the booking dialog, then the item in the list that it shows. */
	static void choose(Dialog booking, int button, String item) {
		booking.findViewById(button).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// The list button opens a dialog whose listView1 holds the choices; the match is clicked
		// by position, and an item that is not listed fails with its name.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).equals(item)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(item + " is not listed");
	}
}
