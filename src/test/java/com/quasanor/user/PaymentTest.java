/*
 * Exercises payment cards and trip payment through the app's screens: cards are added, listed,
 * edited and deleted on Payment_options, a fare push opens Showpayment, an unpaid trip is paid
 * from Triphistory's dialog, and feedback follows. The helpers at the end do the navigation and
 * read each card row back as a short string. Most network steps are first tried through tapOffline
 * or offlineAfter, which take the app offline and later restore ONLINE, so a screen must show the
 * lost-connection toast and stay put before the same step succeeds. Checks on what was paid read
 * the requests and mail recorded by service.
 */
package com.quasanor.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Payment cards, paying for a trip from the fare push or from trip history, and feedback. */
public class PaymentTest extends AppTest {

	/**
	 * Card numbers used throughout; only their last four digits show in the list, as in
	 * xxxx-xxxx-xxxx-1111 for VISA and xxxx-xxxx-xxxx-0004 for MASTER.
	 */
	static final String VISA = "4111111111111111", MASTER = "5500000000000004";

	@Test
	public void addCardAsksForEachFieldThenListsTheCard() throws Exception {
		Payment_options list = cards(signUp("ann@example.com", "secret1"));
		list.footer.findViewById(R.id.button1).performClick();
		final Add_card add = next(Add_card.class);
		Spinner types = (Spinner) add.findViewById(R.id.spinner_cardtype);
		// Position 0 is skipped; every other card type offered must be one of the six names that
		// have an icon, compared in upper case.
		for (int i = 1; i < types.getCount(); i++)
			assertTrue(types.getItemAtPosition(i) + " has no icon", Arrays.asList("VISA", "DISCOVER", "JCB", "MASTER", "MAESTRO", "AMEX")
					.contains(types.getItemAtPosition(i).toString().toUpperCase()));
		// asks[i] is the toast the i-th Add tap must show and answers[i] fills just that field, so
		// each tap meets the next missing or bad field in this order.
		String[] asks = {"Enter First name", "Enter Last name", "Enter Proper cardnumber", "Enter CCV number",
				"Select card type", "Select expire month", "Select expire year"};
		Runnable[] answers = {() -> type(add, R.id.firstname, "Ann"), () -> type(add, R.id.lastname, "Lee"),
				() -> type(add, R.id.editText1, MASTER), () -> type(add, R.id.cardnumber, "123"),
				() -> pick(add.findViewById(R.id.spinner_cardtype), "MASTER"), () -> pick(add.findViewById(R.id.spinner_month), "12"),
				() -> pick(add.findViewById(R.id.spinner_year), "2030")};
		// MASTER plus one digit is 17 digits long, so the third tap is refused for a malformed
		// number rather than an empty one; answers[2] then overwrites it with the 16 valid digits.
		type(add, R.id.editText1, MASTER + "1");
		for (int i = 0; i < asks.length; i++) {
			add.findViewById(R.id.add_card).performClick();
			assertEquals(asks[i], ShadowToast.getTextOfLatestToast());
			answers[i].run();
		}
		// With every field valid, the first save is tried offline and must keep the form open; the
		// online retry finishes both the form and the old list and opens a new list.
		tapOffline(add.findViewById(R.id.add_card));
		assertFalse(add.isFinishing());
		add.findViewById(R.id.add_card).performClick();
		Payment_options after = loaded(await(Payment_options.class));
		assertTrue(list.isFinishing() && add.isFinishing());
		// The only card comes back marked default, though this test never touched its checkbox.
		assertEquals(Arrays.asList("xxxx-xxxx-xxxx-0004 master *"), rows(after));
	}

	@Test
	public void cardListMasksEachCardWithItsIconAndMarksTheOneDefault() throws Exception {
		PickupMapActivity map = signUp("ann@example.com", "secret1");
		// Loading the list offline must toast OFFLINE; ONLINE is then restored by hand before two
		// cards are added.
		goOffline();
		cards(map);
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		Constant.Basepost_url = ONLINE;
		// VISA is added plain and MASTER as default, so only the second row carries the star.
		assertEquals(Arrays.asList("xxxx-xxxx-xxxx-1111 visa", "xxxx-xxxx-xxxx-0004 master *"), rows(twoCards(map)));
	}

	@Test
	public void editingACardToDefaultUnmarksTheOldDefault() throws Exception {
		Payment_options list = twoCards(signUp("ann@example.com", "secret1"));
		// Row 0 is the VISA card; ticking its checkbox makes it the default, and after the update
		// the star moves off MASTER and the new last name is kept.
		Edit_card edit = edit(list, 0);
		type(edit, R.id.lastname, "Ray");
		edit.findViewById(R.id.checkBox1).performClick();
		tapOffline(edit.findViewById(R.id.update));
		assertFalse(edit.isFinishing());
		edit.findViewById(R.id.update).performClick();
		list = loaded(await(Payment_options.class));
		assertEquals(Arrays.asList("xxxx-xxxx-xxxx-1111 visa *", "xxxx-xxxx-xxxx-0004 master"), rows(list));
		assertEquals("Ray", ((EditText) edit(list, 0).findViewById(R.id.lastname)).getText().toString());
	}

	@Test
	public void deletingACardDropsItFromTheList() throws Exception {
		// Row 1 is MASTER, the default; once it is deleted the remaining VISA row is shown as
		// default.
		Edit_card edit = edit(twoCards(signUp("ann@example.com", "secret1")), 1);
		tapOffline(edit.findViewById(R.id.delete));
		assertFalse(edit.isFinishing());
		edit.findViewById(R.id.delete).performClick();
		assertEquals(Arrays.asList("xxxx-xxxx-xxxx-1111 visa *"), rows(loaded(await(Payment_options.class))));
	}

	@Test
	public void fareNotificationPaysWithTheShownDefaultCard() throws Exception {
		PickupMapActivity map = signUp("ann@example.com", "secret1");
		twoCards(map);
		// Fare 3.00 on the default MASTER card, with WELCOME10 already filled in as the promo
		// code.
		Showpayment pay = fare(map, "Taxi", "3.00");
		assertEquals("$3.00", text(pay, R.id.textView2));
		assertEquals("xxxx-xxxx-xxxx-0004", text(pay, R.id.spinner1));
		assertEquals("WELCOME10", text(pay, R.id.promocode));
		pay.findViewById(R.id.switch1).performClick();
		pay.findViewById(R.id.switch2).performClick();
		assertFalse(((Switch) pay.findViewById(R.id.switch1)).isChecked());
		((RatingBar) pay.findViewById(R.id.ratingBar1)).setRating(4);
		tapOffline(pay.findViewById(R.id.done));
		pay.findViewById(R.id.done).performClick();
		// Confirming the discount dialog leads to the dialog holding rateus, and by then the mail
		// records 3.00 fare + 0.60 tip − 0.30 discount = 3.30 paid: a fifth of the fare as tip and
		// a tenth as discount.
		AlertDialog discount = awaitDialog();
		assertEquals("Promo code WELCOME10 saved you $0.30", shadowOf(discount).getMessage().toString());
		discount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rateus) != null);
		assertTrue(service.outbox("ann@example.com"), service.outbox("ann@example.com")
				.endsWith("fare 3.00, tip 0.60, discount 0.30, paid 3.30, rating 4.0, card xxxx-xxxx-xxxx-0004"));
		finishAppWork(); //the ride is over: on the phone a push would unlock Book Now for the next one
		Constant.TimeCounter = 120;
		// This second ride is paid without touching any tip switch, so its request carries an
		// empty tip.
		fare(map, "Taxi", "3.00").findViewById(R.id.done).performClick();
		awaitDialog();
		assertEquals("", service.posted("user_payment").getString("tip"));
	}

	@Test
	public void unknownPromoCodeIsRefusedThenATypedTipAndAFlatPromoArePaid() throws Exception {
		PickupMapActivity map = signUp("ann@example.com", "secret1");
		addCard(cards(map), VISA, "VISA", false);
		book(map, "Black Car");
		// The latest card request seen by service, kept so offlineAfter can tell when the payment
		// screen has sent a newer one.
		JSONObject cards = service.posted("user_get_card");
		push("Total Fare: 7.00", "");
		// Built by hand and only created first, so the test can go offline after its card request
		// goes out and before it starts; the calls that follow then fail and the OFFLINE toast
		// must appear.
		ActivityController<Showpayment> screen = Robolectric.buildActivity(Showpayment.class, shadowOf(app).getNextStartedActivity()).create();
		offlineAfter(cards);
		final Showpayment pay = screen.start().postCreate(null).resume().visible().get();
		waitFor(() -> pay.findViewById(R.id.done) != null);
		assertTrue(ShadowToast.showedToast(OFFLINE));
		Constant.Basepost_url = ONLINE;
		pay.card_No.clear(); //as a reply of Success with no card would leave it; the stand-in answers Failure
		pay.findViewById(R.id.done).performClick();
		assertEquals("No Card to display", ShadowToast.getTextOfLatestToast());
		// A card is put back so the next Done reaches the promo check.
		pay.card_No.add(VISA);
		type(pay, R.id.promocode, "NOPE");
		pay.findViewById(R.id.done).performClick();
		// An unknown code is refused by toast and the screen stays open.
		waitFor(() -> "Please enter Valid Promo code".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
		// switch3 with a typed amount gives a custom tip; the field gets a touch-down before
		// typing, as from a finger.
		pay.findViewById(R.id.switch3).performClick();
		touch(pay.findViewById(R.id.adjust_tip));
		type(pay, R.id.adjust_tip, "1.25");
		type(pay, R.id.promocode, "FLAT5");
		pay.findViewById(R.id.done).performClick();
		// FLAT5 takes off a flat 5.00: 7.00 fare + 1.25 tip − 5.00 = 3.25 paid.
		assertEquals("Promo code FLAT5 saved you $5.00", shadowOf(awaitDialog()).getMessage().toString());
		assertTrue(service.outbox("ann@example.com").contains("fare 7.00, tip 1.25, discount 5.00, paid 3.25"));
	}

	@Test
	public void pendingTripIsPaidFromTripHistory() throws Exception {
		PickupMapActivity map = signUp("ann@example.com", "secret1");
		twoCards(map);
		book(map, "Taxi");
		map.findViewById(R.id.profile_view).performClick();
		User_profile profile = next(User_profile.class);
		profile.findViewById(R.id.trip_history).performClick();
		final Triphistory th = next(Triphistory.class);
		View pay = payButton(th);
		// A Pay tap offline must toast and leave no progress dialog showing.
		tapOffline(pay);
		assertFalse(Triphistory.progDialog.isShowing());
		JSONObject cards = service.posted("user_get_card");
		// Online this time, but offlineAfter cuts the connection once the card request arrives, so
		// the form still opens while the calls after it fail with the OFFLINE toast.
		pay.performClick();
		offlineAfter(cards);
		waitFor(() -> th.dialog != null && th.dialog.isShowing());
		Dialog form = th.dialog;
		assertTrue(ShadowToast.showedToast(OFFLINE));
		assertEquals("$3.00", ((TextView) form.findViewById(R.id.textView2)).getText().toString());
		assertEquals("xxxx-xxxx-xxxx-0004", ((TextView) form.findViewById(R.id.spinner1)).getText().toString());
		((Switch) form.findViewById(R.id.switch1)).setChecked(true);
		tapOffline(form.findViewById(R.id.done));
		// Each payForm opens the form as a new dialog; the one finally paid never had its switch
		// set, and its request has an empty tip.
		payForm(th, pay);
		th.card_No.clear(); //as a reply of Success with no card would leave it; the stand-in answers Failure
		th.dialog.findViewById(R.id.done).performClick();
		assertEquals("No Card to display", ShadowToast.getTextOfLatestToast());
		payForm(th, pay).findViewById(R.id.done).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rateus) != null);
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertEquals("", service.posted("user_payment").getString("tip"));
		assertTrue(service.outbox("ann@example.com").endsWith("card xxxx-xxxx-xxxx-0004"));
		// Rate us offline starts nothing; OK then opens the feedback form, whose offline submit
		// must leave it showing.
		tapOffline(thanks.findViewById(R.id.rateus));
		assertNull(shadowOf(app).getNextStartedActivity());
		thanks.findViewById(R.id.ok).performClick();
		tapOffline(th.feedbackDialog.findViewById(R.id.submit));
		assertTrue(th.feedbackDialog.isShowing());
		// Back in trip history, the paid trip no longer offers Pay.
		profile.findViewById(R.id.trip_history).performClick();
		assertNull(payButton(next(Triphistory.class)));
	}

	@Test
	public void feedbackAfterPayingIsStoredAndReturnsToTheMap() throws Exception {
		PickupMapActivity map = signUp("ann@example.com", "secret1");
		Payment_options list = addCard(cards(map), VISA, "VISA", false);
		book(map, "Taxi");
		// The only card is deleted after booking, so the fare push finds none and Showpayment
		// closes with a toast.
		edit(list, 0).findViewById(R.id.delete).performClick();
		list = loaded(await(Payment_options.class));
		push("Total Fare: 3.00", "");
		final Showpayment none = next(Showpayment.class);
		waitFor(none::isFinishing);
		assertEquals("No card found, please add a card", ShadowToast.getTextOfLatestToast());
		addCard(list, VISA, "VISA", false);
		// With a card again but offline, the push also closes the screen, this time with OFFLINE.
		goOffline();
		push("Total Fare: 3.00", "");
		final Showpayment lost = next(Showpayment.class);
		waitFor(lost::isFinishing);
		assertTrue(ShadowToast.showedToast(OFFLINE));
		Constant.Basepost_url = ONLINE;
		Showpayment pay = fareForm("3.00");
		// The promo code is emptied before paying; the dialog awaited is the one with ok, whose OK
		// opens the feedback form.
		type(pay, R.id.promocode, "");
		pay.findViewById(R.id.done).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		// A bad rating with a reason, a suggestion and the No box ticked; the offline submit keeps
		// the form, the online one returns to the map and stores Feedback as "1".
		form.findViewById(R.id.bad).performClick();
		((EditText) form.findViewById(R.id.reason_text)).setText("Late");
		((EditText) form.findViewById(R.id.suggestion_text)).setText("Call first");
		form.findViewById(R.id.No_check).performClick();
		tapOffline(form.findViewById(R.id.submit));
		assertTrue(form.isShowing());
		form.findViewById(R.id.submit).performClick();
		await(PickupMapActivity.class);
		assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
		assertEquals("1", Constant.loadSavedPreferences("Feedback", app));
	}

//****************************************helpers****************************************************************************
	/** Map → Profile → Payment options, once its cards have loaded. */
	Payment_options cards(PickupMapActivity map) throws Exception {
		map.findViewById(R.id.profile_view).performClick();
		next(User_profile.class).findViewById(R.id.payment_option).performClick();
		return loaded(next(Payment_options.class));
	}

	/**
	 * Waits until the card list has been given an adapter, which rows and edit read through.
	 */
	static Payment_options loaded(final Payment_options list) throws Exception {
		waitFor(() -> list.card_list.getAdapter() != null);
		return list;
	}

	/** Adds a VISA card, then a MasterCard made the default; returns the list. */
	Payment_options twoCards(PickupMapActivity map) throws Exception {
		return addCard(addCard(cards(map), VISA, "VISA", false), MASTER, "MASTER", true);
	}

	/**
	 * Fills every field of a new card and saves it. The save opens a new Payment_options, which is
	 * returned loaded, so callers must go on with the result and not with the list passed in.
	 */
	Payment_options addCard(Payment_options list, String number, String type, boolean isDefault) throws Exception {
		list.footer.findViewById(R.id.button1).performClick();
		Add_card add = next(Add_card.class);
		type(add, R.id.firstname, "Ann");
		type(add, R.id.lastname, "Lee");
		type(add, R.id.editText1, number);
		type(add, R.id.cardnumber, "123");
		pick(add.findViewById(R.id.spinner_cardtype), type);
		pick(add.findViewById(R.id.spinner_month), "12");
		pick(add.findViewById(R.id.spinner_year), "2030");
		((CheckBox) add.findViewById(R.id.checkBox1)).setChecked(isDefault);
		add.findViewById(R.id.add_card).performClick();
		return loaded(await(Payment_options.class));
	}

	/**
	 * Selects the item whose text matches: with no match the selection stays, with several the
	 * last one wins. Idling the main looper lets the spinner's selection listener run before the
	 * next step.
	 */
	static void pick(View spinner, String item) {
		Spinner s = (Spinner) spinner;
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).toString().equals(item)) s.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each card row as "masked-number icon", with " *" when it is marked the default. */
	List<String> rows(Payment_options list) {
		ListAdapter a = list.card_list.getAdapter();
		List<String> rows = new ArrayList<>();
		// The last adapter position is left out: it is the footer holding the add button, not a
		// card.
		for (int i = 0; i < a.getCount() - 1; i++) {
			View row = a.getView(i, null, list.card_list);
			// The icon's resource entry name, such as visa or master, becomes the second word of
			// the row.
			int icon = shadowOf(((ImageView) row.findViewById(R.id.cardimage)).getDrawable()).getCreatedFromResId();
			// Default is judged only by a ColorDrawable background of exactly that colour; a row
			// with any other kind of background would fail the cast.
			rows.add(((TextView) row.findViewById(R.id.cardnumber)).getText() + " " + app.getResources().getResourceEntryName(icon)
					+ (((ColorDrawable) row.getBackground()).getColor() == Color.parseColor("#90ffca28") ? " *" : ""));
		}
		return rows;
	}

	Edit_card edit(Payment_options list, int row) throws Exception {
		// A new row view is built for the position and its relate view clicked, as tapping the row
		// would.
		list.card_list.getAdapter().getView(row, null, list.card_list).findViewById(R.id.relate).performClick();
		return next(Edit_card.class);
	}

	/** Map → Book now → taxi type → Book now, until the booking is received. */
	void book(PickupMapActivity map, String taxiType) throws Exception {
		final TextView label = (TextView) map.findViewById(R.id.location_text);
		// Booking waits until the map's location text names the expected place and pending work
		// has settled.
		waitFor(() -> label.getText().toString().contains("Syracuse"));
		settle();
		map.findViewById(R.id.booknow).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.button8) != null);
		Dialog booking = ShadowDialog.getLatestDialog();
		booking.findViewById(R.id.spinner2).performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// The index in PickupMapActivity.taxi_typ picks the row of the type list, so taxiType must
		// be one of its entries.
		int i = PickupMapActivity.taxi_typ.indexOf(taxiType);
		types.performItemClick(types.getAdapter().getView(i, null, types), i, i);
		booking.findViewById(R.id.button8).performClick();
		// Succeeds only once a dialog titled Booking Request Received shows.
		assertEquals("Booking Request Received", shadowOf(awaitDialog()).getTitle().toString());
	}

	/** Books a ride, then the "Total Fare" push opens the payment screen; returns it once the form shows. */
	Showpayment fare(PickupMapActivity map, String taxiType, String amount) throws Exception {
		book(map, taxiType);
		return fareForm(amount);
	}

	Showpayment fareForm(String amount) throws Exception {
		push("Total Fare: " + amount, "");
		final Showpayment pay = next(Showpayment.class);
		// The form is ready once done exists; callers rely on this before touching its fields.
		waitFor(() -> pay.findViewById(R.id.done) != null);
		return pay;
	}

	static String text(Showpayment pay, int id) {
		return ((TextView) pay.findViewById(id)).getText().toString();
	}

	static void touch(View view) {
		// A lone ACTION_DOWN at (0, 0) with no UP: only touch listeners see it, and no click
		// follows.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** Taps Pay in the trip history; returns the payment form once it shows. */
	static Dialog payForm(final Triphistory th, View pay) throws Exception {
		// The dialog from before the tap is kept so the wait ends only on a new, showing dialog,
		// not on the old one.
		final Dialog old = th.dialog;
		pay.performClick();
		waitFor(() -> th.dialog != old && th.dialog.isShowing());
		return th.dialog;
	}

	/** Taps with the app's calls going to a dead port; waits for the app's toast for a lost connection, then is online again. */
	static void tapOffline(View view) throws Exception {
		goOffline();
		// Toasts are cleared before the tap so only one raised by it counts, and again afterwards
		// so later checks don't see it; the wait blocks until the OFFLINE toast appears.
		ShadowToast.reset();
		view.performClick();
		waitFor(() -> ShadowToast.showedToast(OFFLINE));
		ShadowToast.reset();
		Constant.Basepost_url = ONLINE;
	}

	/** Goes offline once the app's card call, after this one, has reached the stand-in: the calls that follow it are lost. */
	void offlineAfter(JSONObject cards) throws Exception {
		// Compares by reference: the loop ends once service records a newer card request than the
		// one passed in, polling every 10 ms up to 3000 times, about 30 seconds, and goes offline
		// either way.
		for (int i = 0; i < 3000 && service.posted("user_get_card") == cards; i++)
			Thread.sleep(10);
		goOffline();
	}

	/** The Pay button of the first trip row that shows one, or null. */
	static View payButton(final Triphistory history) throws Exception {
		final ListView list = (ListView) history.findViewById(R.id.triplist);
		waitFor(() -> list.getAdapter() != null);
		// Each row view is built fresh; the first with a visible Pay wins, and null means no trip
		// is left to pay.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View pay = list.getAdapter().getView(i, null, list).findViewById(R.id.pay);
			if (pay != null && pay.getVisibility() == View.VISIBLE) return pay;
		}
		return null;
	}
}
