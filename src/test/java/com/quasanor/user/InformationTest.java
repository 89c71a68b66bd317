/*
 * Drives the profile's information screens under Robolectric. Before each test a new account is
 * signed up and its profile opened, then each test taps through to the price chart, the About us
 * pages, the rate and share actions or the swipeable guide. Page text is read with awaitPage from
 * AccountTest, and the guide indicator's position is read from its private field by reflection.
 */
package com.quasanor.user;

import static com.quasanor.user.AccountTest.awaitPage;
import static com.quasanor.user.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The price chart and the About us screen. */
public class InformationTest extends AppTest {

	/**
	 * Profile screen of the freshly signed-up user; openProfile replaces it before every test.
	 */
	User_profile profile;

	@Before
	public void openProfile() throws Exception {
		signUp("ann@example.com", "secret1").findViewById(R.id.profile_view).performClick();
		profile = next(User_profile.class);
	}

	@Test
	public void priceChartShowsTheFaresOfEachTaxiType() throws Exception {
		profile.findViewById(R.id.pricechart).performClick();
		String page = awaitPage(next(Pricechart.class), "");
		assertTrue(page, page.contains("<h3>Price chart</h3>") && page.contains("<td>Taxi</td>"));
	}

	@Test
	public void aboutUsShowsEachPageUnderItsHeader() throws Exception {
		profile.findViewById(R.id.aboutus).performClick();
		Aboutus about = next(Aboutus.class);
		String page = awaitPage(about, "");
		assertTrue(page, page.contains("<h3>About us</h3>"));
		// Parallel arrays: tapping button i must set header i in textView3 and load a page
		// containing title i.
		int[] buttons = { R.id.faq, R.id.disclaimer, R.id.contactus };
		String[] headers = { "FAQ's", "Terms and Condtion", "Contact Us" };
		String[] titles = { "<h3>FAQ</h3>", "<h3>Terms and conditions</h3>", "<h3>Contact us</h3>" };
		for (int i = 0; i < buttons.length; i++) {
			about.findViewById(buttons[i]).performClick();
			assertEquals(headers[i], text(about, R.id.textView3));
			// The page from the previous round is handed to awaitPage here, unlike the first read,
			// so each tap is checked against the page it replaces.
			page = awaitPage(about, page);
			assertTrue(page, page.contains(titles[i]));
		}
		// Offline, tapping FAQ must only toast OFFLINE, and the last page read, Contact us, is
		// still the one shown.
		goOffline();
		about.findViewById(R.id.faq).performClick();
		settle();
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		assertEquals(page, awaitPage(about, ""));
	}

	@Test
	public void aboutUsRatesAndSharesTheApp() throws Exception {
		profile.findViewById(R.id.aboutus).performClick();
		Aboutus about = next(Aboutus.class);
		awaitPage(about, "");
		about.findViewById(R.id.ratesus).performClick();
		// The test polls until an activity has been started before taking it, whereas the share
		// intent at the next tap is taken at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent rate = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.quasanor.user", rate.getDataString());

		about.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the send intent in EXTRA_INTENT, and its text must be the same store
		// link the rating opens.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.quasanor.user",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void guidePagesFollowASwipeAndBackReturnsToAboutUs() throws Exception {
		profile.findViewById(R.id.aboutus).performClick();
		Aboutus about = next(Aboutus.class);
		about.findViewById(R.id.guide).performClick();
		SampleCirclesDefault guide = next(SampleCirclesDefault.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		Object indicator = guide.findViewById(R.id.indicator);
		assertEquals(0, (int) ReflectionHelpers.getField(indicator, "mCurrentPage"));

		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, (int) ReflectionHelpers.getField(indicator, "mCurrentPage"));
		// Back only finishes the guide and starts no new activity, so the Aboutus screen beneath
		// it shows again.
		guide.onBackPressed();
		assertTrue(guide.isFinishing());
		assertTrue(shadowOf(app).getNextStartedActivity() == null);
	}

	/**
	 * Fakes a finger dragging right to left: down at 80% of the width, five moves of 12% each 20
	 * ms apart, then up at 120 ms. With a width of 1000 the x positions are 800, 680, 560, 440,
	 * 320, 200 and 200 again at the up. Idling the main looper for a second then runs the pager's
	 * settle.
	 */
	static void swipeLeft(ViewPager pager) {
		float y = pager.getHeight() / 2f, from = pager.getWidth() * 0.8f;
		long down = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
					from - i * pager.getWidth() * 0.12f, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP,
				from - pager.getWidth() * 0.6f, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll(); // the frames that would draw the settling scroll
	}
}
