/*
 * Runs the rider's pickup screen, where the point under the map's centre pin is the pickup point.
 * Each camera move reverse-geocodes that point into the address label and then loads nearby taxis
 * and an arrival estimate. Tapping the address or Book Now checks the point against saved
 * favourites and loads taxi types and companies; only then is the booking dialog built, and its
 * Book button starts a one-second countdown and posts the booking. Other tasks load an accepted
 * driver's details, cancel a trip, estimate fares and add or remove favourite places. The
 * form-posting tasks share the client, post, response, object and onerror fields: each one
 * overwrites them in doInBackground and reads them back in its onPostExecute.
 */
package com.quasanor.user;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.w3c.dom.Document;

/**
 * Many fields below are static, so their values outlive this instance and are shared with any
 * later PickupMapActivity. This includes the chosen map point, the booking dialog's buttons, the
 * taxi type lists and the selected type, and it covers the fresh instance that CancelAsyncTask
 * starts.
 */
public class PickupMapActivity extends Activity
{
	/**
	 * Id passed to showDialog by every task that shows the spinner. onCreateDialog builds
	 * progDialog only for this id, and each of those tasks dismisses that same dialog when it
	 * finishes.
	 */
	static final int ID_SCREENDIALOG = 1;
	private static final String TAG = "PickupMapActivity";

	/**
	 * Address label under the centre pin. Its text doubles as a readiness gate: the booking,
	 * book-later and address handlers refuse to go on while it equals "Please wait..." (compared
	 * ignoring case). GetAddress puts that text back whenever a lookup yields an empty address.
	 */
	public static TextView location = null;
	ImageView current_location;

	/**
	 * Reply holders shared by the tasks. Each form-posting task assigns object in doInBackground
	 * and reads it again in onPostExecute. GetAddress fills response and total while reading a
	 * geocode reply but parses into its own local object.
	 */
	JSONObject object;
	HttpResponse response;
	StringBuilder total;

	public static TransparentProgressDialog pd, pd2;
	// Location manager
	protected LocationManager mLocationManager = null;
	/**
	 * Most recent device fix. locationListner and each GetLocation call write it, and GetLocation
	 * falls back to it when the map has no location of its own.
	 */
	protected Location myLocation = null;

	/**
	 * Static request objects reused by every form-posting task. Each task replaces client and post
	 * with new ones before sending, so nothing carries over from one request to the next.
	 */
	static HttpClient client;
	static HttpPost post;
	static String responseText;

	protected Geocoder mGeoCoder = null;

	// Google Map
	private GoogleMap mGoogleMap = null;

	// Pickup location
	protected RelativeLayout visible = null;
	protected Button mPickupRequestButton = null;
	protected RelativeLayout pin;

	/**
	 * Flipped by every touch on the centre pin. It decides whether the info panel is hidden or
	 * shown next.
	 */
	protected Boolean show = false;
	Bitmap circleBitmap;
	ImageView pic, centerpin, airplane;
	/**
	 * Starts as a placeholder and is overwritten by each successful reverse geocode. A status
	 * other than OK sets it to a fixed "Not able to find location" text instead.
	 */
	String address = "please wait...";
	TextView airport;
	/**
	 * True while the booking dialog's destination row is expanded. expand and collapse set it, and
	 * the arrow handler in show_dialog does nothing while it is true, so the row is never expanded
	 * twice.
	 */
	Boolean show_destination = false;
	LinearLayout destination_layout;

	ImageView add_fav_places, search, FAVOURITE_PLACES;
	/**
	 * Mirrors the star icon in the booking dialog. show_dialog seeds it from fav_star, and each
	 * tap flips it before the add or remove request goes out.
	 */
	Boolean show_favourite = false;
	boolean show_visible = false;
	Boolean onerror = false;

	Context ctx;

	/**
	 * Map point under the centre pin. Every camera move updates it, and the tasks that send
	 * coordinates re-read the camera target into it first. Because it is static, onStart uses it
	 * to decide whether to centre on the device fix or go back to the last point.
	 */
	public static LatLng mLatLng = null;
	static ProgressDialog progDialog;
	/**
	 * Taxi type and company names from the last favourite check (types also from the cartype
	 * request). Each of those tasks clears the lists in onPreExecute and fills them in
	 * onPostExecute, and the taxi type picker shows taxi_typ in list order.
	 */
	static ArrayList<String> taxi_typ = new ArrayList<String>();
	static ArrayList<String> taxi_compny = new ArrayList<String>();

	/**
	 * Views of the current booking dialog, reassigned each time show_dialog builds one. BookNow
	 * reads pickup, destination and taxi_type from them, and GetEta writes the estimate into fare.
	 */
	public static Button taxi_type, pickup, destination, fare;
	/**
	 * Countdown started by the booking dialog's Book button. It lowers Constant.TimeCounter once a
	 * second, and Book Now on the map only proceeds while that counter is at 120.
	 */
	public static Timer t;
	Button booknow;

	Typeface pro;

	CheckBox favouriteDriver;

	Button estimatedTime;
	/**
	 * Set by check_favlocation from the favourite match and read by show_dialog to choose the star
	 * image. Because it is a Boolean object, it must hold a value before show_dialog runs.
	 */
	Boolean fav_star;
	String place_id;
	/**
	 * Estimate text from the last ett reply, turned into minutes text before it is shown.
	 */
	String Time_Estimation;

	/**
	 * Address from the latest GetAddress result, copied into the pickup button each time the
	 * booking dialog is built.
	 */
	public static String currentLocation_Updates = "";
	Polyline polyline;
	/**
	 * Route lines currently on the map. GetDirection removes every one of them and empties the
	 * list before drawing a new route.
	 */
	List<Polyline> polylines = new ArrayList<Polyline>();
	GMapV2Direction md;
	private LatLng start;
	private LatLng end;
	PolylineOptions rectLine;

	/**
	 * Tracking markers. GetDriverCurrentLocationTimeTask creates each one on its first success and
	 * then reuses it, so only one driver marker and one rider marker are created.
	 */
	Marker mDriverMarker = null;
	BitmapDescriptor mDriverBitmapDescriptor = null;

	Marker mUserMarker = null;
	BitmapDescriptor mUserBitmapDescriptor = null;

	String STATUS;
	TextView book_later;

	Dialog bookNowDialog;
	public static LatLng destination_latlng = null;
	/**
	 * Taxi type last picked in the booking dialog. It is sent as taxi_type by GetEta, so a fare
	 * estimate always uses the most recent choice.
	 */
	public static String taxiType_fare = "";

	/**
	 * Builds the map screen and wires every control, then uses intent extras to start loading
	 * driver details or to show a cancellation notice. The address and nearby taxis are not loaded
	 * here; onResume and camera moves do that.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.v(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or the framework throws. The
		// title bar is removed before the layout is attached.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFormat(PixelFormat.RGBA_8888);

		setContentView(R.layout.activity_map);
		pd = new TransparentProgressDialog(this, R.drawable.spinner,
				"Processing your request");

		pd2 = new TransparentProgressDialog(this, R.drawable.spinner, "");
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		ctx = this;

		pro = Typeface.createFromAsset(getAssets(), "MYRIADPRO_REGULAR.OTF");
		/** To Access internet on the main thread */
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		MapFragment fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_view);

		mGoogleMap = fragment.getMap();
		// The zoom, compass and built-in my-location buttons are hidden. The current_location icon
		// wired below does the recentring instead.
		mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
		mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
		mGoogleMap.getUiSettings().setCompassEnabled(false);

		GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener()
		{
			@Override
			public void onMyLocationChange(Location location)
			{
				myLocation = location;
			}
		};

		// Every camera settle hides the info panel, stores the new centre and starts a reverse
		// geocode. When that lookup finishes it starts GetestimationTimeTask for the same point,
		// so each pan leads to two network requests.
		mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
		{

			@Override
			public void onCameraChange(CameraPosition pos)
			{
				visible.setVisibility(View.GONE);
				mLatLng = pos.target;
				GetAddress address = new GetAddress();
				if (Constant.isNetworkAvailable(getApplicationContext())) {
					address.execute();
				} else {
					Constant.show_alert_internet(PickupMapActivity.this);
				}
			}

		});

		centerpin = (ImageView) findViewById(R.id.pin);

		profile = (Button) findViewById(R.id.profile_view);
		profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent profile_page = new Intent(getApplicationContext(),
						User_profile.class);
				startActivity(profile_page);
				overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
			}
		});
		// Opens Searchplace with the current label text and a comeFrom value of "Map". The booking
		// dialog's destination button opens the same screen with an empty location and "booknow".
		search = (ImageView) findViewById(R.id.address_icon);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent search = new Intent(getApplicationContext(),
						Searchplace.class);
				search.putExtra("location", location.getText().toString());
				search.putExtra("comeFrom", "Map");
				startActivity(search);
				overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
			}
		});

		estimatedTime = (Button) findViewById(R.id.time);

		current_location = (ImageView) findViewById(R.id.current_location);
		// Recentres on the device: it turns on the map's location layer, resolves a fix through
		// GetLocation, moves there at zoom 14 and reverse-geocodes it. Any exception is treated as
		// GPS being off, including the NullPointerException raised when GetLocation finds no fix,
		// and the rider is offered the location settings screen.
		current_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					mGoogleMap.setMyLocationEnabled(true);
					myLocation = GetLocation();
					double currentLatitude = myLocation.getLatitude();
					double currentLongitude = myLocation.getLongitude();
					mLatLng = new LatLng(currentLatitude, currentLongitude);
					// moveCamera jumps to the point at once, and the zoom-to-14 animation then
					// plays from there. This way the zoom does not also pan.
					mGoogleMap
							.moveCamera(CameraUpdateFactory.newLatLng(mLatLng));
					mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(14));

					GetAddress address = new GetAddress();
					if (Constant
							.isNetworkAvailable(getApplicationContext())) {
						address.execute();
					} else {
						Constant.show_alert_internet(PickupMapActivity.this);
					}
				} catch (Exception e) {
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								startActivityForResult(
										new Intent(
												android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
										0);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								// No button clicked
								dialog.dismiss();
								break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(
							PickupMapActivity.this);
					builder.setTitle("GPS");
					builder.setMessage("Please enable GPS to use this application")
							.setPositiveButton("GPS Setting",
									dialogClickListener)
							.setNegativeButton("Cancel", dialogClickListener)
							.show();
				}
			}
		});

		visible = (RelativeLayout) findViewById(R.id.visible);
		visible.setVisibility(View.VISIBLE);

		FAVOURITE_PLACES = (ImageView) findViewById(R.id.favourite_location_list);
		FAVOURITE_PLACES.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent fav_places = new Intent(getApplicationContext(),
						Favouriteplaces.class);
				startActivity(fav_places);
				overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
			}
		});

		location = (TextView) findViewById(R.id.location_text);

		booknow = (Button) findViewById(R.id.booknow);
		booknow.setTypeface(pro, Typeface.BOLD);
		// Book Now proceeds only while Constant.TimeCounter is at its resting value of 120. A sent
		// booking starts a countdown that lowers it; it goes back to 120 when the countdown ends
		// or the booking is rejected, so a second booking is refused in between.
		booknow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Constant.TimeCounter == 120) {

					if (Constant
							.isNetworkAvailable(getApplicationContext())) {
						// The favourite check, not this handler, opens the booking dialog.
						// fav_star is reset first so that only this check's reply decides the
						// star.
						if (!location.getText().toString()
								.equalsIgnoreCase("Please wait...")) {
							fav_star = false;
							if (Constant
									.isNetworkAvailable(getApplicationContext())) {
								new check_favlocation().execute();
							} else {
								Constant
										.show_alert_internet(PickupMapActivity.this);
							}

						} else {
							Toast.makeText(
									getApplicationContext(),
									"Please wait geting your location",
									Toast.LENGTH_LONG).show();
						}

					} else {
						Constant.show_alert_internet(PickupMapActivity.this);
					}
				} else {
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							PickupMapActivity.this);
					builder.setTitle("Booking not allowed");
					builder.setMessage("We have already received a booking from you. We will notify you once it has been accepted.")
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int id) {
											dialog.dismiss();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();

				}
			}
		});

		book_later = (TextView) findViewById(R.id.textView01);
		book_later.setTypeface(pro, Typeface.BOLD);

		airport = (TextView) findViewById(R.id.textView02);
		airport.setTypeface(pro, Typeface.NORMAL);

		// Book-later loads the taxi types through CarTypeAsyncTask, which opens CalendarView once
		// the reply is read. It is blocked in the same way while the label still says "Please
		// wait...".
		booklater = (RelativeLayout) findViewById(R.id.booklater);
		booklater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!location.getText().toString()
						.equalsIgnoreCase("Please wait...")) {
					if (Constant
							.isNetworkAvailable(getApplicationContext())) {
						new CarTypeAsyncTask().execute();
					} else {
						Constant.show_alert_internet(PickupMapActivity.this);
					}

				} else {
					Toast.makeText(getApplicationContext(),
							"Please wait geting your location",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		pin = (RelativeLayout) findViewById(R.id.center1);
		// show flips on every touch event delivered here. Returning false leaves the event
		// unconsumed, so other handlers can still receive it.
		pin.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (show) {
					visible.setVisibility(View.GONE);
					show = false;
				} else {
					visible.setVisibility(View.VISIBLE);
					show = true;
				}

				return false;
			}
		});

		mGeoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		location.setTypeface(pro, Typeface.NORMAL);
		// Same path as Book Now but without the countdown check. A tap on the address opens the
		// booking dialog through check_favlocation.
		location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constant.isNetworkAvailable(getApplicationContext())) {
					if (!location.getText().toString()
							.equalsIgnoreCase("Please wait...")) {
						fav_star = false;
						if (Constant
								.isNetworkAvailable(getApplicationContext())) {
							new check_favlocation().execute();
						} else {
							Constant.show_alert_internet(PickupMapActivity.this);
						}

					} else {
						Toast.makeText(getApplicationContext(),
								"Please wait geting your location",
								Toast.LENGTH_LONG).show();
					}

				} else {
					Constant.show_alert_internet(PickupMapActivity.this);
				}
			}
		});

		airplane = (ImageView) findViewById(R.id.plane);
		// Extras let a caller open this screen straight onto a booked driver's details. Both
		// detail tasks take the trip id from Constant.extra_payload rather than from the intent.
		if (getIntent().getBooleanExtra("show_driver_bookdetail", false)) {
			if (Constant.isNetworkAvailable(this)) {
				new GetAirportDriverDetailsAsyncTask().execute();
			} else {
				Constant.show_alert_internet(this);
			}
		}
		if (getIntent().getBooleanExtra("show_driverdetail", false)) {
			if (Constant.isNetworkAvailable(this)) {
				new GetDriverDetailsAsyncTask().execute();
			} else {
				Constant.show_alert_internet(this);
			}
		}

		// Shows a one-button notice when the caller reports a cancelled request. It is not
		// cancelable, so it has to be dismissed with OK.
		if (getIntent().getBooleanExtra("show_cancel_request", false)) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Sorry Request has been cancelled");
			builder.setMessage("Please make another request!")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	// For Show Dialog of Booking
	public void show_dialog()
	{
		// show_dialog builds a new booking dialog on each call and rebinds the static dialog
		// buttons to its views. It relies on check_favlocation having already filled taxi_typ and
		// fav_star, and every new dialog starts with its destination row collapsed.
		show_destination = false;
		bookNowDialog = new Dialog(this, R.style.DialogSlideAnim);
		bookNowDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
		bookNowDialog.getWindow().setBackgroundDrawable(colorDrawable);
		bookNowDialog.setContentView(R.layout.dialog_booknow);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(bookNowDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.80f;
		bookNowDialog.setCancelable(true);
		TextView ordernow = (TextView) bookNowDialog.findViewById(R.id.textView1);
		ordernow.setTypeface(pro, Typeface.BOLD);

		pickup = (Button) bookNowDialog.findViewById(R.id.button1);
		pickup.setTypeface(pro, Typeface.NORMAL);
		// The pickup button shows the last geocoded address. Its text is what BookNow sends as
		// pickup_location, and its click handler does nothing.
		pickup.setText(currentLocation_Updates);
		pickup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		taxi_type = (Button) bookNowDialog.findViewById(R.id.spinner2);
		taxi_type.setTypeface(pro, Typeface.NORMAL);

		destination = (Button) bookNowDialog.findViewById(R.id.button2);
		destination.setTypeface(pro, Typeface.NORMAL);

		destination.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fare estimate sent by GetEta includes the chosen taxi type, so the
				// destination search opens only once a type is set. An empty type shows a toast
				// instead.
				if (taxi_type.getText().toString().equalsIgnoreCase("")) {
					Toast.makeText(getApplicationContext(),
							"Please select Taxi Type first to get estimated fare",
							Toast.LENGTH_LONG).show();
				} else {
					Intent Search_destination = new Intent(
							getApplicationContext(), Searchplace.class);
					Search_destination.putExtra("location", "");
					Search_destination.putExtra("comeFrom", "booknow");
					startActivity(Search_destination);
					overridePendingTransition(R.anim.slideinright,
							R.anim.slideoutleft);
				}
			}
		});

		fare = (Button) bookNowDialog.findViewById(R.id.faree);
		fare.setTypeface(pro, Typeface.NORMAL);

		favouriteDriver = (CheckBox) bookNowDialog.findViewById(R.id.checkBox3);

		taxi_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker lists taxi_typ as it stands. An empty list only shows a toast, for
				// example when the favourite check returned no taxi types.
				if (taxi_typ.size() > 0) {

					final Dialog custom = new Dialog(PickupMapActivity.this, R.style.DialogSlideAnim);
					custom.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
					custom.setContentView(R.layout.custom_listview);
					custom.setCancelable(true);
					ListView list = (ListView) custom.findViewById(R.id.listView1);
					ArrayAdapter<String> Items = new ArrayAdapter<String>(
							PickupMapActivity.this, R.layout.textview, taxi_typ);
					list.setAdapter(Items);

					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							custom.dismiss();
							// arg2 is the tapped row's position. The adapter wraps taxi_typ
							// directly, so it indexes that list. When a destination is already
							// filled in, picking a type re-requests the fare straight away.
							taxiType_fare = taxi_typ.get(arg2);
							taxi_type.setText(taxi_typ.get(arg2));

							if (!destination.getText().toString()
									.equalsIgnoreCase("")) {
								new GetEta().execute();
							}

						}
					});

					custom.show();
				} else {
					Toast.makeText(getApplicationContext(), "No Item to display", Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button favourite_driver = (Button) bookNowDialog
				.findViewById(R.id.button7);
		favourite_driver.setTypeface(pro, Typeface.NORMAL);

		Button book_now = (Button) bookNowDialog.findViewById(R.id.button8);
		book_now.setTypeface(pro, Typeface.BOLD);
		book_now.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty taxi type blocks the booking with a toast. Otherwise the countdown
				// starts before BookNow is sent, so the lock on Book Now is in place while the
				// request is still running.
				if (!taxi_type.getText().toString().equalsIgnoreCase("")) {
					if (Constant.isNetworkAvailable(getApplicationContext())) {
						t = new Timer();
						// The ticks start one second after the tap and repeat every second, each
						// one switching to the UI thread. Starting from 120, the 120th tick brings
						// the counter to 0 and the next tick sees 0, so ShowDriverDetails opens
						// with show_thanks about 121 seconds after the tap.
						t.scheduleAtFixedRate(new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									public void run() {
										if (Constant.TimeCounter == 0) {
											t.cancel();
											// The counter is put back to 120 before the next
											// screen opens, so booking is allowed again once the
											// countdown has run out.
											Constant.TimeCounter = 120;

											Intent launch = new Intent(
													Intent.ACTION_MAIN);
											launch.setClass(ctx,
													ShowDriverDetails.class);
											launch.putExtra("show_thanks",
													true);
											launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											ctx.startActivity(launch);
											return;
										}
										Constant.TimeCounter = Constant.TimeCounter - 1;

									}
								});
							}
						}, 1000, 1000);

						pd.show();
						new BookNow().execute();
					} else {
						Constant.show_alert_internet(PickupMapActivity.this);
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Please select Taxi Type", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		destination_layout = (LinearLayout) bookNowDialog.findViewById(R.id.relative2);
		destination_layout.setVisibility(View.GONE);

		// The arrow only expands the destination row. Collapsing is done by the close icon, which
		// also clears the destination and fare.
		ImageView to = (ImageView) bookNowDialog.findViewById(R.id.to);
		to.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (show_destination) {

				} else {
					expand();

				}

			}
		});

		add_fav_places = (ImageView) bookNowDialog.findViewById(R.id.fav_star);
		// The star starts as selected when the favourite check matched a saved place for this
		// point, and show_favourite is set to match.
		if (fav_star) {
			add_fav_places
					.setImageResource(R.drawable.favourite_star_selected);
			show_favourite = true;
		} else {
			add_fav_places.setImageResource(R.drawable.favourite_star);
			show_favourite = false;
		}

		add_fav_places.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The star icon and show_favourite flip as soon as it is tapped, before the server
				// answers. The server's reply produces a toast, and an add keeps the new place's id.
				if (show_favourite) {
					show_favourite = false;
					add_fav_places.setImageResource(R.drawable.favourite_star);

					if (Constant
							.isNetworkAvailable(getApplicationContext())) {
						new delete_favouriteplaces().execute();
					} else {
						Constant.show_alert_internet(PickupMapActivity.this);
					}

				} else {
					show_favourite = true;
					add_fav_places
							.setImageResource(R.drawable.favourite_star_selected);

					if (Constant
							.isNetworkAvailable(getApplicationContext())) {
						new add_favouriteplaces().execute();
					} else {
						Constant.show_alert_internet(PickupMapActivity.this);
					}
				}
			}
		});

		ImageView close_destination = (ImageView) bookNowDialog.findViewById(R.id.button4);
		close_destination.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing destination means the next booking sends an empty destination_location.
				// Clearing fare removes an estimate that no longer matches any destination.
				collapse();
				fare.setText("");
				destination.setText("");
			}
		});

		ImageView close = (ImageView) bookNowDialog.findViewById(R.id.imageView1);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bookNowDialog.dismiss();
			}
		});

		bookNowDialog.show();
		bookNowDialog.getWindow().setAttributes(lp);
	}

	/**
	 * Turns the saved profile picture into a round 40x40 avatar. The scaled image is used as a
	 * clamped shader, and a circle of radius 20 centred at (20, 20) paints only that disc into an
	 * ARGB_8888 bitmap, so the corners stay transparent.
	 */
	public class BackgroundAsyncTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The download is skipped when no user_snap is stored, and circleBitmap then keeps
			// whatever it held before.
			if (!Constant.loadSavedPreferences("user_snap",
					PickupMapActivity.this).equalsIgnoreCase("")) {
				Bitmap bitmap = User_profile.DownloadImage(Constant
						.loadSavedPreferences("user_snap",
								PickupMapActivity.this));

				Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, 40, 40,
						true);
				circleBitmap = Bitmap.createBitmap(bitmap1.getWidth(),
						bitmap1.getHeight(), Bitmap.Config.ARGB_8888);

				BitmapShader shader = new BitmapShader(bitmap1,
						Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

				Paint paint = new Paint();
				paint.setShader(shader);

				Canvas c = new Canvas(circleBitmap);
				c.drawCircle(bitmap1.getWidth() / 2,
						bitmap1.getHeight() / 2, bitmap1.getWidth() / 2,
						paint);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void val) {
			pic.setImageBitmap(circleBitmap);
		}
	}


	/**
	 * Loads the taxi types into taxi_typ for a later booking, then opens CalendarView. The
	 * calendar opens whether or not the result was Success, as long as the reply itself could be
	 * read; an error flag or an exception while reading keeps it closed.
	 */
	public class CarTypeAsyncTask extends AsyncTask<Void, Integer, Void>
	{
		@Override
		protected void onPreExecute()
		{
			showDialog(ID_SCREENDIALOG);

			// The list is cleared on the UI thread before the request, so types from an earlier
			// request never mix with the new ones.
			if (!taxi_typ.isEmpty()) {
				taxi_typ.clear();
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			String payload = null;
			try
			{
				// Each form-posting task sends two form fields: cmd names the operation and pl
				// carries a JSON string. For this request pl is {"status":"1","admin_id":"4"}.
				payload = new JSONStringer().object()
						.key("status")
						.value("1")
						.key("admin_id")
						.value("4")
						.endObject().toString();
			}
			catch (JSONException e)
			{
				onerror = true;
			}

			try
			{
				List<NameValuePair> pl = new ArrayList<NameValuePair>();
				pl.add(new BasicNameValuePair("cmd", "cartype"));
				pl.add(new BasicNameValuePair("pl", payload));

				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url + "cartype.php");
				post.setEntity(new UrlEncodedFormEntity(pl));

				// Each caught failure in this block raises onerror and leaves object holding
				// whatever an earlier task stored. onPostExecute checks the flag first, so it
				// never reads that older reply.
				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG", "TAGG" + responseText);
				object = new JSONObject(responseText);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				onerror = true;

			}
			catch (org.apache.http.ParseException e)
			{
				e.printStackTrace();
				onerror = true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				onerror = true;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				onerror = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void val)
		{
			// onerror is one field shared by every task in this activity. A task sets it when
			// building its payload or its request fails, and it is cleared only in the
			// onPostExecute that reports it.
			if(onerror)
			{	

				Constant.show_alert_internet(PickupMapActivity.this);
				onerror=false;
			}	
			else
			{
				try 
				{
					// A reply other than Success shows its msg text, and the calendar still opens
					// afterwards with whatever taxi_typ holds.
					if(object.getString("result").equalsIgnoreCase("Success"))
					{
						JSONArray array = object.getJSONArray("data");
						for(int i =0; i<array.length(); i++)
						{
							String item = array.getString(i);
							taxi_typ.add(item);
						}
					}
					else
					{
						Toast.makeText(getApplicationContext(),object.getString("msg"), Toast.LENGTH_SHORT).show();
					}

					Intent booklater = new Intent(
                            getApplicationContext(),
							CalendarView.class);
					startActivity(booklater);
				} catch (Exception e) 
				{
				}
			}
			// progDialog is dismissed on both the error path and the normal path, so the spinner
			// never outlives the task.
			progDialog.dismiss();
		}
	}

	/**
	 * Reverse-geocodes the map centre with a GET to the Maps geocode endpoint and returns the
	 * first result's formatted address. onPostExecute shows that address and starts
	 * GetestimationTimeTask for the same point.
	 */
	private class GetAddress extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pd2.show();
			// The target is re-read from the camera here instead of being taken from the callback,
			// so a lookup started from onResume or the recentre button uses the camera's current
			// centre.
			mLatLng = mGoogleMap.getCameraPosition().target;

			// Clearing the map removes every marker and route line. Nearby taxis are drawn again
			// by the GetestimationTimeTask that follows this lookup.
			mGoogleMap.clear();

		}

		@Override
		protected String doInBackground(String... strings)
		{
			Log.d("", "LAT" + mLatLng.latitude + "//" + mLatLng.longitude);
			try
			{
				HttpClient httpclient = new DefaultHttpClient();
				// String.valueOf formats a double with a dot as decimal separator in every locale,
				// so the latlng parameter stays well formed; for example 12.5 and 77.25 give
				// "latlng=12.5,77.25".
				HttpGet httpget = new HttpGet(
						Constant.Maps_url + "geocode/json?latlng="
								+ String.valueOf(mLatLng.latitude) + "," + String.valueOf(mLatLng.longitude)
								+ "&sensor=true");
				response = httpclient.execute(httpget);

				if (response != null)
				{
					InputStream in = response.getEntity().getContent();
					total = new StringBuilder();
					BufferedReader rd = new BufferedReader(new InputStreamReader(in));
					String line;
					try
					{
						// The reply is joined line by line without the line breaks. A JSON body
						// parses the same either way.
						while ((line = rd.readLine()) != null)
						{
							total.append(line);
						}
					} 
					catch(Exception e)
					{
						onerror = true;
					}

					JSONObject object = new JSONObject(total.toString());

					// When status is OK but results is empty, getJSONObject(0) throws
					// JSONException, and the catch below raises onerror.
					if (object.getString("status").equalsIgnoreCase("OK"))
					{
						JSONArray results = object.getJSONArray("results");
						JSONObject obj = results.getJSONObject(0);
						address = obj.getString("formatted_address");
						Log.d("TAGG", "TAGG" + address);
					} 
					else 
					{
						address = "Not able to find location";
					}
					// An empty formatted address becomes "Please wait...". That text is exactly
					// what the booking and book-later handlers treat as not ready, so an empty
					// result keeps booking blocked.
					if (address.length() != 0) {
						return address;
					} else {
						return "Please wait...";
					}
				}
			} 
			catch (ClientProtocolException e)
			{
				onerror = true;
			}
			catch (IOException e)
			{
				onerror = true;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				onerror = true;
			}
			// Network or parse failures fall through to here and return the previous address
			// unchanged, so the label keeps its last value, and onPostExecute shows the alert.
			return address;
		}

		@Override
		protected void onPostExecute(String val)
		{
			if (onerror)
			{
				Constant.show_alert_internet(PickupMapActivity.this);
				onerror = false;
			}
			if (show_visible)
			{
				visible.setVisibility(View.GONE);
			} else {
				visible.setVisibility(View.VISIBLE);

				currentLocation_Updates = val;
				location.setText(val);
				// Placeholder shown until GetestimationTimeTask writes either a time or
				// "No\nDriver".
				estimatedTime.setText("Wait...");

				if (mLatLng != null) {
					new GetestimationTimeTask().execute();
				}

			}
			if (pd2.isShowing()) {
				pd2.dismiss();
			}

		}
	}

	/**
	 * Measures the row with unspecified specs to learn its natural height, then animates its
	 * layout height from 0 up to that value. For example, a row that measures 180 px grows through
	 * 0..180. The row is made visible first so that every step of the animation is drawn.
	 */
	private void expand()
	{
		//set Visible
		show_destination = true;
		destination_layout.setVisibility(View.VISIBLE);

		final int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		destination_layout.measure(widthSpec, heightSpec);

		ValueAnimator mAnimator = slideAnimator(0,
				destination_layout.getMeasuredHeight());
		mAnimator.start();
	}

	/**
	 * Shrinks the row from its current height to 0 and sets it to GONE only when the animation
	 * ends. The layout params keep height 0 afterwards, which is why expand measures the row again
	 * instead of reading them.
	 */
	private void collapse() {
		int finalHeight = destination_layout.getHeight();
		show_destination = false;
		ValueAnimator mAnimator = slideAnimator(finalHeight, 0);

		mAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animator) {
				//Height=0, but it set visibility to GONE
				destination_layout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});
		mAnimator.start();
	}


	/**
	 * ofInt steps between the two heights over the default 300 ms. Each frame writes the value
	 * into the row's layout params and sets them back, which makes the row lay itself out again at
	 * the new height.
	 */
	private ValueAnimator slideAnimator(int start, int end) {

		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				//Update Height
				int value = (Integer) valueAnimator.getAnimatedValue();

				ViewGroup.LayoutParams layoutParams = destination_layout.getLayoutParams();
				layoutParams.height = value;
				destination_layout.setLayoutParams(layoutParams);
			}
		});
		return animator;
	}

	/**
	 * Gets the current location
	 */
	private Location GetLocation()
	{
		// Tries, in order, the map's own location layer, the stored myLocation, the GPS provider's
		// last known fix, and then each provider's last fix in the order getAllProviders lists
		// them. It stops at the first non-null fix and returns null when no source has one, which
		// callers turn into the GPS prompt.
		Location loc = null;

		// The map reports a location only while its location layer is on. That is why every caller
		// shown here calls setMyLocationEnabled(true) just before calling this method.
		Location temp = mGoogleMap.getMyLocation();

		if (null != temp)
		{
			// return location from google services
			loc = temp;
		}
		else if (null != myLocation)
		{
			// return location from device
			loc = myLocation;
		}
		else
		{
			// return location from device
			loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			if (null == loc)
			{
				List<String> matchingProviders = mLocationManager.getAllProviders();
				if (null != matchingProviders)
				{
					Iterator<String> iterator = matchingProviders.iterator();

					while (iterator.hasNext())
					{
						String provider = iterator.next();
						loc = mLocationManager.getLastKnownLocation(provider);
						if (null != loc)
						{
							break;
						}
					}
				}
			}
		}

		return loc;
	}

	/**
	 * Location listener
	 */
	private LocationListener locationListner = new LocationListener()
	{
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}

		// Takes a single fix: the first update replaces myLocation and unregisters the listener.
		// Later movement is not recorded until onResume registers the listener again.
		@Override
		public void onLocationChanged(Location newLocation)
		{
			// Log
			Log.v(TAG, "onLocationChanged");

			// Set location
			myLocation = newLocation;

			// Stop listening for location updates
			mLocationManager.removeUpdates(this);
		}
	};

	/**
	 * Undoes what onResume set up. It turns off the map's location layer, drops the update
	 * listener, clears Constant.Map_Activity and hides the geocode spinner so it is not left on
	 * screen.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		mGoogleMap.setMyLocationEnabled(false);

		// Stop listening for location updates
		mLocationManager.removeUpdates(locationListner);
		Constant.Map_Activity = false;

		if (pd2.isShowing()) {
			pd2.dismiss();
		}
	}

	/**
	 * Registers locationListner on the best enabled fine-accuracy provider with a 1 ms and 0 m
	 * threshold, so the first fix is delivered as soon as the provider has one. It then refreshes
	 * the address and adds this activity to Constant.activity, the list that CancelAsyncTask walks
	 * to finish screens.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		// Listen for location updates
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);

		// With enabledOnly true, getBestProvider returns null when no matching provider is
		// enabled. No updates are requested in that case, and GetLocation has to rely on cached
		// fixes.
		String provider = mLocationManager.getBestProvider(criteria, true);

		if (null != provider)
		{
			mLocationManager.requestLocationUpdates(provider, 1, 0, locationListner);
		}

		mGoogleMap.setMyLocationEnabled(true);

		// Get the current location
		myLocation = GetLocation();

		GetAddress address = new GetAddress();
		if (Constant.isNetworkAvailable(getApplicationContext())) {
			address.execute();
		} else {
			Constant.show_alert_internet(this);
		}

		Constant.activity.add(ctx);
		Constant.Map_Activity = true;
	}

	/**
	 * Runs before onResume. Without a stored mLatLng it centres on the device fix, and a missing
	 * fix makes getLatitude throw, which shows the GPS settings prompt. With a stored point, for
	 * example after returning from another screen, it goes back to that point at zoom 14.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		if (mLatLng == null)
		{
			try
			{
				mGoogleMap.setMyLocationEnabled(true);
				// Get the current location
				myLocation = GetLocation();

				double currentLatitude = myLocation.getLatitude();
				double currentLongitude = myLocation.getLongitude();
				mLatLng = new LatLng(currentLatitude, currentLongitude);

				mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(mLatLng));
				mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(14));

			}
			catch (Exception e1)
			{DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
					case DialogInterface.BUTTON_POSITIVE:
						startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						// No button clicked
						dialog.dismiss();
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(PickupMapActivity.this);
			builder.setTitle("GPS");
			builder.setMessage("Please enable GPS to use this application").setPositiveButton("GPS Setting", dialogClickListener).setNegativeButton("Cancel", dialogClickListener).show();
			}
		}
		else
		{
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(mLatLng));
			mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(14));
		}
	}

	/**
	 * Three-decimal, dot-separated strings of the map centre. check_favlocation, BookNow and
	 * add_favouriteplaces write them in onPreExecute and send them from doInBackground.
	 */
	protected String latitude, longitude;

	/**
	 * Vibrates and plays the default notification sound, then posts an auto-cancelling
	 * notification that opens Splash when tapped. It always uses notification id 0, so a newer
	 * notice replaces the earlier one instead of stacking.
	 */
	public void create_notification() {
		this.generateNotificationSound();
		Intent intent = new Intent(this, Splash.class);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

		// build notification
		Notification n = new Notification.Builder(this)
				.setContentTitle("Sorry No Driver is currently available")
				.setContentText("Please try after few minutes!")
				.setSmallIcon(R.drawable.iconn).setContentIntent(pIntent)
				.setAutoCancel(true).build();

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(0, n);
	}

	/**
	 * The vibration always comes before the sound. Any exception while finding or playing the
	 * ringtone is swallowed, so the caller still goes on to post the notification.
	 */
	public void generateNotificationSound() {
		Vibrator v = (Vibrator) getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		// Vibrate for 300 milliseconds
		v.vibrate(300);
		try {
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(
					getApplicationContext(), notification);
			r.play();
		} catch (Exception e) {
		}
	}

	Button profile;
	RelativeLayout booklater;

	/**
	 * "1" or "0" from the favourite-driver checkbox, set in BookNow.onPreExecute and sent as the
	 * favorite field.
	 */
	String favouriteFlag;

	/**
	 * Builds and shows a dialog with the assigned driver's photo, name, taxi and plate numbers,
	 * car type, company, ETA in minutes and star rating. It also holds track, call and cancel
	 * buttons. Cancelling goes through a confirmation dialog before CancelAsyncTask runs.
	 */
	public void show_Driverdetail(String TripID, String DriverId,
			int Rating, String name, final String driverMobile, String taxiNumber,
			String plateNumber, String taxiType, String companyName,
			String driver_Pic, String Eta) {
		Constant.savePreferences("DriverName", name, this);
		Constant.savePreferences("DriverName", name, this);
		Constant.savePreferences("DriverName", name, this);
		Constant.savePreferences("DriverName", name, this);

		final Dialog driverDialog = new Dialog(this, R.style.DialogSlideAnim);
		driverDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ColorDrawable colorDrawable = new ColorDrawable(0x80000000);
		driverDialog.getWindow().setBackgroundDrawable(colorDrawable);
		driverDialog.setContentView(R.layout.dialog_driverdetails);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(driverDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.80f;
		driverDialog.setCancelable(true);

		ImageView driverpic = (ImageView) driverDialog.findViewById(R.id.driverpic);
		// The photo is fetched only when a picture URL was given. An empty string leaves the
		// layout's default image in place.
		if (!driver_Pic.equalsIgnoreCase("")) {
			Bitmap bitmap = User_profile.DownloadImage(driver_Pic);
			driverpic.setImageBitmap(bitmap);
		}
		TextView drivername = (TextView) driverDialog.findViewById(R.id.drivername);
		drivername.setText(name);
		drivername.setTypeface(pro, Typeface.BOLD);

		TextView text = (TextView) driverDialog.findViewById(R.id.text);
		text.setTypeface(pro, Typeface.BOLD);

		TextView taxinumber = (TextView) driverDialog.findViewById(R.id.taxinumber);
		taxinumber.setText("Taxi Number:" + taxiNumber);
		taxinumber.setTypeface(pro, Typeface.BOLD);

		TextView platenumber = (TextView) driverDialog.findViewById(R.id.platenumber);
		platenumber.setText("Plate Number:" + plateNumber);
		platenumber.setTypeface(pro, Typeface.BOLD);

		TextView cartype = (TextView) driverDialog.findViewById(R.id.cartype);
		cartype.setText("Car Type:" + taxiType);
		cartype.setTypeface(pro, Typeface.BOLD);

		TextView companyname = (TextView) driverDialog.findViewById(R.id.companyname);
		companyname.setText("Company Name:" + companyName);
		companyname.setTypeface(pro, Typeface.BOLD);

		Button trackdriver = (Button) driverDialog.findViewById(R.id.track);
		trackdriver.setTypeface(pro, Typeface.BOLD);
		trackdriver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				driverDialog.dismiss();
				Intent track = new Intent(
						PickupMapActivity.this, TrackDriver.class);
				startActivity(track);
				overridePendingTransition(R.anim.slideinright,
						R.anim.slideoutleft);

			}
		});

		Button calldriver = (Button) driverDialog.findViewById(R.id.call);
		calldriver.setTypeface(pro, Typeface.BOLD);
		calldriver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				// The mobile number is trimmed and Uri-encoded before it is put into a tel: URI.
				// ACTION_DIAL opens the dialler with the number filled in but does not place the
				// call.
				callIntent.setData(Uri.parse("tel:"
						+ Uri.encode(driverMobile.trim())));
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(callIntent);
			}
		});

		Button estimated = (Button) driverDialog.findViewById(R.id.estimatedtime);
		estimated.setText("ETA:" + Eta + " mins");
		estimated.setTypeface(pro, Typeface.BOLD);

		Button cancel = (Button) driverDialog.findViewById(R.id.cancel);
		cancel.setTypeface(pro, Typeface.BOLD);
		// The confirmation dialog is not cancelable. Yes closes both dialogs and cancels the trip
		// only when the network is available; otherwise it shows the no-internet alert and leaves
		// both dialogs open.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final Dialog confirmDialog = new Dialog(
						PickupMapActivity.this, R.style.DialogSlideAnim);
				confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
				confirmDialog.getWindow().setBackgroundDrawable(colorDrawable);
				confirmDialog.setContentView(R.layout.prompts);
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(confirmDialog.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				lp.dimAmount = 0.80f;
				confirmDialog.setCancelable(false);

				Button yes = (Button) confirmDialog.findViewById(R.id.Yes);
				yes.setTypeface(pro, Typeface.BOLD);
				yes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (Constant
								.isNetworkAvailable(PickupMapActivity.this)) {
							confirmDialog.dismiss();
							driverDialog.dismiss();
							new CancelAsyncTask().execute();
						} else {
							Constant.show_alert_internet(PickupMapActivity.this);
						}
					}
				});

				Button no = (Button) confirmDialog.findViewById(R.id.No);
				no.setTypeface(pro, Typeface.BOLD);
				no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
					}
				});

				confirmDialog.show();
				confirmDialog.getWindow().setAttributes(lp);
			}
		});

		TextView instrctn = (TextView) driverDialog.findViewById(R.id.textView2);
		instrctn.setTypeface(pro, Typeface.NORMAL);

		TextView detail = (TextView) driverDialog.findViewById(R.id.textView1);
		detail.setTypeface(pro, Typeface.BOLD);

		// The rating is an int, so half stars are never shown. Layer 2 of a RatingBar's progress
		// drawable holds the filled stars, so only those get the colour filter.
		RatingBar rating = (RatingBar) driverDialog.findViewById(R.id.ratingBar1);
		rating.setRating(Rating);
		LayerDrawable stars = (LayerDrawable) rating.getProgressDrawable();
		stars.getDrawable(2).setColorFilter(Color.parseColor("#f5bc00"),
				PorterDuff.Mode.SRC_ATOP);

		driverDialog.show();
		driverDialog.getWindow().setAttributes(lp);
	}

	public void track_driver(String driverLatitude, String DriverLongitude) {

	}

	/**
	 * showDialog caches the dialog per id, so this builds the single spinner dialog once. Every
	 * task's dismiss refers to that same instance. Ids other than ID_SCREENDIALOG return whatever
	 * progDialog already holds.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case ID_SCREENDIALOG:
			progDialog = new ProgressDialog(PickupMapActivity.this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("Please wait...");
			progDialog.setCanceledOnTouchOutside(false);
			break;
		default:
			break;
		}
		return progDialog;
	}

	/**
	 * The static mLatLng is cleared when leaving, so the next onStart of this screen centres on
	 * the device location instead of the last point.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mLatLng=null;
	}

	/**
	 * Runs before the booking dialog opens. It sends the rounded map centre to the favourite-place
	 * check, whose reply carries a favourite match plus the available companies and taxi types.
	 * The dialog opens only when the reply's ett field is not "No Driver found"; otherwise a toast
	 * asks the rider to try later.
	 */
	private class check_favlocation extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showDialog(ID_SCREENDIALOG);

			mLatLng = mGoogleMap.getCameraPosition().target;
			// Coordinates are sent rounded to three decimals with a decimal point whatever the
			// device locale. For example, 12.345678 becomes "12.346".
			latitude = String.format(Locale.US, "%.3f", mLatLng.latitude);
			longitude = String.format(Locale.US, "%.3f", mLatLng.longitude);

			// Both lists are emptied before the request, so the dialog can never list types or
			// companies left over from an earlier check.
			if (!taxi_typ.isEmpty())
			{
				taxi_typ.clear();
			}
			if (!taxi_compny.isEmpty())
			{
				taxi_compny.clear();
			}

		}

		@Override
		protected String doInBackground(String... strings)
		{
			String payload = null;
			try {
				payload = new JSONStringer().object()
						.key("user_id")
						.value(Constant.loadSavedPreferences("user_id",PickupMapActivity.this))
						.key("latitude")
						.value(latitude)
						.key("longitude")
						.value(longitude)
						.key("driver_type")
						.value("")
						.key("admin_id")
						.value("4")
						.endObject().toString();
			} 
			catch (JSONException e)
			{
				onerror = true;
			}

			try
			{
				List<NameValuePair> pl = new ArrayList<NameValuePair>();
				pl.add(new BasicNameValuePair("cmd", "checkfplace"));
				pl.add(new BasicNameValuePair("pl", payload));
				client = new DefaultHttpClient();

				post = new HttpPost(Constant.Basepost_url
						+ "user_check_fplace.php");
				post.setEntity(new UrlEncodedFormEntity(pl));
				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG", "TAGG" + responseText);
				object = new JSONObject(responseText);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				onerror = true;
			}
			catch (org.apache.http.ParseException e)
			{
				e.printStackTrace();
				onerror = true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				onerror = true;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				onerror = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String val)
		{
			// The spinner is dismissed before the reply is handled, so it is already gone when
			// show_dialog or a toast appears.
			progDialog.dismiss();

			
			if(onerror)
			{	
				Constant.show_alert_internet(PickupMapActivity.this);
				onerror=false;
			}	
			else
			{
				try
				{
					// A matching saved place sets place_id and fav_star; no match clears place_id.
					// show_dialog reads fav_star when it builds the star icon, and
					// delete_favouriteplaces sends place_id. Both have to be set before show_dialog
					// runs below.
					if (object.getString("result").equalsIgnoreCase("Success"))
					{
						JSONObject place = object.getJSONObject("data");
						place_id = place.getString("id");
						fav_star = true;
						Log.d("", "YES");
					} else
					{
						fav_star = false;
						place_id = null;
						Log.d("", "NO");
					}
					// An exception anywhere in this block, such as a reply without ett, company or
					// taxi, is swallowed by the empty catch. The booking dialog then simply does
					// not open, and no message is shown.
					if (!object.getString("ett").equalsIgnoreCase("No Driver found"))
					{
						JSONArray array_company = object.getJSONArray("company");
						for(int i =0; i<array_company.length(); i++)
						{
							String item = array_company.getString(i);
							taxi_compny.add(item);
						}

						JSONArray array = object.getJSONArray("taxi");
						for(int i =0; i<array.length(); i++)
						{
							String item = array.getString(i);
							taxi_typ.add(item);
						}
						show_dialog();		
					}
					else
					{
						Toast.makeText(PickupMapActivity.this,"Please try again later",Toast.LENGTH_LONG).show();	
					}
				} 
				catch (Exception e)
				{
				}
			}
		}

	}

	/**
	 * Sends the booking. onPreExecute captures the rounded map centre, saves it as Final_pic_lat
	 * and Final_pic_lng (read later when tracking the driver) and turns the favourite-driver
	 * checkbox into "1" or "0". doInBackground posts the pickup text, coordinates, destination,
	 * taxi type and that flag.
	 */
	private class BookNow extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mLatLng = mGoogleMap.getCameraPosition().target;
			latitude = String.format(Locale.US, "%.3f", mLatLng.latitude);
			longitude = String.format(Locale.US, "%.3f", mLatLng.longitude);
			Constant.savePreferences("Final_pic_lat", latitude, PickupMapActivity.this);
			Constant.savePreferences("Final_pic_lng", longitude, PickupMapActivity.this);
			if (favouriteDriver.isChecked())
			{
				favouriteFlag = "1";
			}
			else
			{
				favouriteFlag = "0";
			}

		}

		@Override
		protected String doInBackground(String... strings)
		{
			Log.d("", "LATITEDE" + latitude + "///////" + longitude);
			String payload = null;
			try
			{
				// company_name, allow_wheelchair and allow_pets are always sent empty.
				// destination_location is empty unless a destination was picked.
				payload = new JSONStringer().object()
						.key("user_id")
						.value(Constant.loadSavedPreferences("user_id",PickupMapActivity.this))
						.key("pickup_location")
						.value(pickup.getText().toString())
						.key("lat")
						.value(latitude)
						.key("lng")
						.value(longitude)
						.key("destination_location")
						.value(destination.getText().toString())
						.key("company_name")
						.value("")
						.key("taxi_type")
						.value(taxi_type.getText().toString())
						.key("allow_wheelchair")
						.value("")
						.key("allow_pets")
						.value("")
						.key("favorite")
						.value(favouriteFlag)
						.key("admin_id")
						.value("4")
						.endObject().toString();
			}
			catch (JSONException e)
			{
				onerror = true;
			}

			try
			{
				List<NameValuePair> pl = new ArrayList<NameValuePair>();
				pl.add(new BasicNameValuePair("cmd", "booknow"));
				pl.add(new BasicNameValuePair("pl", payload));
				Log.d("PAY", "PAY" + payload);
				client = new DefaultHttpClient();

				post = new HttpPost(Constant.Basepost_url + "booknow_new.php");
				post.setEntity(new UrlEncodedFormEntity(pl));
				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG", "TAGG" + responseText);
				object = new JSONObject(responseText);
			}
			catch (UnsupportedEncodingException e)
			{
				onerror = true;
			}
			catch (org.apache.http.ParseException e)
			{
				onerror = true;
			}
			catch (IOException e)
			{
				onerror = true;
			}
			catch (JSONException e)
			{
				onerror = true;
			}
			return null;
		}


		@Override
		protected void onPostExecute(String val)
		{

			// On a failed request the countdown is stopped and the counter goes back to 120, so
			// Book Now is allowed again at once.
			if(onerror)
			{	
				pd.dismiss();
				t.cancel();
				Constant.TimeCounter=120;
				Constant.show_alert_internet(PickupMapActivity.this);
				onerror=false;
			}	
			else
			{
				try 
				{
					// On success the countdown keeps running, so booking stays locked until it
					// reaches 0 and opens ShowDriverDetails. The reply's trip_id is saved as
					// TripID, and the booking dialog is replaced by a confirmation alert.
					if(object.getString("result").equalsIgnoreCase("Success"))
					{
						if(pd.isShowing())
						{
							pd.dismiss();
						}
						Constant.savePreferences("TripID", object.getString("trip_id"),
								getApplicationContext());

						bookNowDialog.dismiss();
						final AlertDialog.Builder builder = new AlertDialog.Builder(PickupMapActivity.this);
						builder.setTitle("Booking Request Received");
						builder.setMessage("Thank you for booking with Examplecab. We will notify you once your request has been accepted")
								.setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() 
								{
									@Override
									public void onClick(DialogInterface dialog, int id) 
									{
										dialog.dismiss();	
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					} 
					else
					{
						if(pd.isShowing())
						{
							pd.dismiss();
						}
						// A rejection also stops any running countdown and resets the counter,
						// just as a failed request does.
						if(t!=null)
						{
							t.cancel();
							Constant.TimeCounter=120;
						}
						// Rejections are matched on their message text. An exact "Please add
						// credit card" (ignoring case) offers the Add_card screen, and a message
						// containing "Invalid User Account" offers to e-mail the address in the
						// reply's email field. Every rejection also shows its message as a toast.
						if(object.getString("msg").equalsIgnoreCase("Please add credit card"))
						{
							AlertDialog alertDialog = new AlertDialog.Builder(PickupMapActivity.this).create();
							alertDialog.setTitle("Please add credit card to continue");
							alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									dialog.dismiss();
									Intent add_card = new Intent(getApplicationContext(), Add_card.class);
									add_card.putExtra("comeFrom", "map");
									startActivity(add_card);
								}
							});
							alertDialog.show();

						}
						else if(object.getString("msg").contains("Invalid User Account"))
						{
							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									switch (which) 
									{
									case DialogInterface.BUTTON_POSITIVE:
										dialog.dismiss();
										try
										{
											// The email key is read from object when Ok is tapped,
											// not when the dialog was built, so it comes from
											// whatever reply object holds at that moment.
											Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", object.getString("email"), null));
											emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
											startActivity(Intent.createChooser(emailIntent, "Send email..."));
										} 
										catch (JSONException e)
										{
											e.printStackTrace();
										}
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										dialog.dismiss();
										break;
									}
								}
							};

							AlertDialog.Builder builder = new AlertDialog.Builder(PickupMapActivity.this);
							builder.setMessage(object.getString("msg"))
									.setPositiveButton("Ok", dialogClickListener)
									.setNegativeButton("Cancel", dialogClickListener).show();
						}
						Toast.makeText(getApplicationContext(),object.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} 
				catch (Exception e) 
				{
				}
			}	
		}	
	}

	/**
	 * Draws a route from start to end. onPreExecute removes any earlier route lines,
	 * doInBackground fetches a directions document through GMapV2Direction and collects its points
	 * into a 10-px-wide polyline, and onPostExecute adds that line to the map.
	 */
	public class GetDirection extends AsyncTask<Void, Integer, Void> 
	{
		@Override
		protected void onPreExecute() 
		{	
			if (!polylines.isEmpty()) 
			{
				for (Polyline line : polylines) 
				{
					line.remove();
				}
				polylines.clear();
			}
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			md = new GMapV2Direction();
			Document doc = md.getDocument(start, end);
			md.getDurationValue(doc);
			md.getDistanceText(doc);
			md.getStartAddress(doc);
			md.getCopyRights(doc);
			ArrayList<LatLng> directionPoint = md.getDirection(doc);
			
			rectLine = new PolylineOptions().width(10).color(Color.parseColor("#0c520b"));
			for (int i = 0; i < directionPoint.size(); i++) 
			{
				rectLine.add(directionPoint.get(i));
			}
			return null;
		}

		/**
		 * The Maps API has to be called on the UI thread, so the polyline is only built in the
		 * background and is added here.
		 */
		protected void onPostExecute(Void result) 
		{
			polyline = mGoogleMap.addPolyline(rectLine);
			polylines.add(polyline);
			Toast.makeText(PickupMapActivity.this,
					Constant.loadSavedPreferences("DriverId", PickupMapActivity.this)
							+ "///" + end.latitude + "///" + end.longitude, Toast.LENGTH_SHORT).show();
		}
	}	

	/**
	 * Cancels the trip held in Constant.payloadtripID. On success it finishes every activity
	 * recorded in Constant.activity, empties that list and starts a fresh PickupMapActivity, so
	 * the rider lands on a new map screen.
	 */
	public class CancelAsyncTask extends AsyncTask<Void, Integer, Void>
	{
		@Override
		protected void onPreExecute()
		{
			showDialog(ID_SCREENDIALOG);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			String payload = null;
			try
			{
				payload = new JSONStringer().object().key("trip_id").value(Constant.payloadtripID).key("comments").value("").key("admin_id").value("4").endObject().toString();
			}
			catch (JSONException e)
			{
				onerror = true;
			} 
			try 
			{
				List<NameValuePair> pl = new ArrayList<NameValuePair>();
				pl.add(new BasicNameValuePair("cmd", "canceltrip"));
				pl.add(new BasicNameValuePair("pl", payload));

				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url + "user_canceltrip.php");
				post.setEntity(new UrlEncodedFormEntity(pl));

				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG", "TAGG" + responseText);
				object = new JSONObject(responseText);
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				onerror = true;
			} 
			catch (org.apache.http.ParseException e) 
			{
				e.printStackTrace();
				onerror = true;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				onerror = true;
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				onerror = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void val)
		{
			if(onerror)
			{	
				Constant.show_alert_internet(PickupMapActivity.this);
				onerror=false;
			}	
			else
			{
				try 
				{
					if(object.getString("result").equalsIgnoreCase("Success"))
					{
						// Constant.activity holds Contexts, so each entry is cast to Activity
						// before finish is called; onResume is what adds this activity to the
						// list.
						for (int i = 0; i < Constant.activity.size(); i++)
						{
							((Activity) Constant.activity.get(i)).finish();
						}

						Constant.activity.clear();

						Intent map = new Intent(
								getApplicationContext(),
								PickupMapActivity.class);
						startActivity(map);
						finish();
						overridePendingTransition(R.anim.slideinright,
								R.anim.slideoutleft);
					} 
					else 
					{
						Toast.makeText(getApplicationContext(),object.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e)
				{
				}
			}
			progDialog.dismiss();

		}

	}

	/**
	 * Fetches the assigned driver's position using the saved DriverId. It adds or moves the driver
	 * marker and adds a rider marker at the pickup point that BookNow saved as Final_pic_lat and
	 * Final_pic_lng.
	 */
	public class GetDriverCurrentLocationTimeTask extends AsyncTask<Void, Integer, Void>
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			String payload = null;
			try
			{
				payload = new JSONStringer().object()
						.key("driver_id").value(Constant.loadSavedPreferences("DriverId", PickupMapActivity.this))
						.key("admin_id").value("4")
						.endObject().toString();
			}
			catch (JSONException e)
			{
				onerror = true;
			}
			try
			{
				List<NameValuePair> pl = new ArrayList<NameValuePair>();
				pl.add(new BasicNameValuePair("cmd", "drivercurrentloc"));
				pl.add(new BasicNameValuePair("pl", payload));

				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url + "user_drivercurrentloc.php");
				post.setEntity(new UrlEncodedFormEntity(pl));

				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG", "TAGG" + responseText);
				object = new JSONObject(responseText);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				onerror = true;
			}
			catch (org.apache.http.ParseException e)
			{
				e.printStackTrace();
				onerror = true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				onerror = true;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				onerror = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void val)
		{
			if(onerror)
			{
				Constant.show_alert_internet(PickupMapActivity.this);
				onerror=false;
			}
			else
			{
				try
				{
					if(object.getString("result").equalsIgnoreCase("Success"))
					{
						String latitude = object.getString("lat");
						String longitude = object.getString("lng");

						Float fLong = Float.parseFloat(longitude);
						Float fLat = Float.parseFloat(latitude);

						driverlocation = new LatLng(fLat, fLong);
						userlocation = new LatLng(Double.parseDouble(Constant
								.loadSavedPreferences("Final_pic_lat",
										PickupMapActivity.this)),
								Double.parseDouble(Constant.loadSavedPreferences(
										"Final_pic_lng", PickupMapActivity.this)));

						// The first success creates the driver marker and moves the camera onto
						// it. Later successes reuse the existing marker and slide it with
						// animateMarker instead of adding another.
						if (mDriverMarker == null)
						{
							mDriverMarker = mGoogleMap.addMarker(new MarkerOptions()
									.position(driverlocation)
									.icon(mDriverBitmapDescriptor));
							mGoogleMap.moveCamera(CameraUpdateFactory
									.newLatLng(driverlocation));
							driverlocation = new LatLng(28.6328, 77.2197);
							animateMarker(mDriverMarker, driverlocation, false);
						}
						else
						{
							driverlocation = new LatLng(28.6328, 77.2197);
							animateMarker(mDriverMarker, driverlocation, false);
						}
						// The rider marker is created once and never moved, because the saved
						// pickup point does not change during a trip.
						if (mUserMarker == null)
						{
							mUserMarker = mGoogleMap.addMarker(new MarkerOptions()
									.position(userlocation).icon(
											mUserBitmapDescriptor));
						}
						track_driver(latitude, longitude);
					}
					else
					{
						Toast.makeText(PickupMapActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	LatLng driverlocation = null;
	LatLng Latsdriverlocation = null;
	LatLng userlocation = null;
	/**
	 * Parallel lists filled by GetestimationTimeTask. Entry j of carType is the taxi type of the
	 * driver at entry j of DriverLocations; both are filled in the same loop and cleared together.
	 */
	ArrayList<LatLng> DriverLocations = new ArrayList<LatLng>();
	ArrayList<String> carType = new ArrayList<String>();

	/**
	 * Asks for the arrival estimate around the map centre and the positions of nearby drivers. It
	 * writes the estimate into the time button and puts one marker per driver on the map, with an
	 * icon chosen by taxi type.
	 */
	public class GetestimationTimeTask extends AsyncTask<Void, Integer, Void> 
	{
		@Override
		protected void onPreExecute() 
		{
			Log.d("", "START");

			// carType is cleared inside this check too. Because both lists are always filled
			// together, an empty DriverLocations means carType is empty as well.
			if (!DriverLocations.isEmpty())
			{
				DriverLocations.clear();
				carType.clear();
			}
			// The map is cleared so that markers for the previous point do not pile up when the
			// centre moves.
			mGoogleMap.clear();
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			String payload = null;
			try 
			{
				// Coordinates go out here as JSON numbers at full precision, unlike the
				// three-decimal strings that the favourite and booking tasks send.
				payload = new JSONStringer().object()
						.key("latitude1").value(mLatLng.latitude)
						.key("longitude1").value(mLatLng.longitude)
						.key("driver_type").value("")
						.key("admin_id").value("4")
						.endObject().toString();
			} 
			catch (JSONException e) 
			{
				onerror = true;
			}
			try 
			{
				List<NameValuePair> pl = new ArrayList<NameValuePair>();
				pl.add(new BasicNameValuePair("cmd", "ett"));
				pl.add(new BasicNameValuePair("pl", payload));

				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url + "ett.php");
				post.setEntity(new UrlEncodedFormEntity(pl));

				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG", "TAGG" + responseText);
				object = new JSONObject(responseText);
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				onerror = true;
			} 
			catch (org.apache.http.ParseException e) 
			{
				e.printStackTrace();
				onerror = true;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				onerror = true;
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				onerror = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void val) 
		{
			Log.d("", "START2");
			
			if(onerror)
			{	
				Constant.show_alert_internet(PickupMapActivity.this);
				onerror=false;
			}	
			else
			{
				try 
				{
					if(object.getString("result").equalsIgnoreCase("Success"))
					{
						Time_Estimation = object.getString("est");

						// The est value is turned into display text. "No" shows "No\nDriver", "0"
						// is shown as "1 mn", and any other value gets " mn" appended; for example
						// "7" becomes "7 mn\naway".
						if (!Time_Estimation.equalsIgnoreCase("No"))
						{
							if(Time_Estimation.equalsIgnoreCase("0"))
							{
								Time_Estimation = "1 mn";
							}
							else
							{
								Time_Estimation = Time_Estimation+" mn";
							}
							estimatedTime.setText(Time_Estimation+"\naway");
						} 
						else 
						{
							estimatedTime.setText("No\nDriver");
						}
						// A reply without latlng throws here, and the empty catch ends the update.
						// The time text has already been set by then, but no taxi markers are
						// drawn.
						JSONArray array = object.getJSONArray("latlng");

						for(int i=0; i<array.length(); i++)
						{
							JSONObject obj = array.getJSONObject(i);

							double lat = Double.parseDouble(obj.getString("lat"));
							double lng = Double.parseDouble(obj.getString("lng"));
							carType.add(obj.getString("taxi_type"));

							DriverLocations.add(new LatLng( lat,lng));
						}

						if(DriverLocations.size()>0)
						{ 
							for(int j=0; j<DriverLocations.size(); j++)
							{ 
								// Icons are chosen by substring, and the first match wins. A type
								// containing "Black Car" gets the limo icon, one containing "Full
								// Size" gets the van icon, and anything else gets the taxi icon.
								if(carType.get(j).contains("Black Car"))
								{
									MarkerOptions marker = new MarkerOptions().position(DriverLocations.get(j));
									marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.limo_marker));
									mGoogleMap.addMarker(marker);
								}
								else if(carType.get(j).contains("Full Size"))
								{
									MarkerOptions marker = new MarkerOptions().position(DriverLocations.get(j));
									marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.van_marker));
									mGoogleMap.addMarker(marker);
								}
								else
								{
									MarkerOptions marker = new MarkerOptions().position(DriverLocations.get(j));
									marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_marker));
									mGoogleMap.addMarker(marker);
								}
							}
						}
					} 
					else 
					{	
						estimatedTime.setText("No\nDriver");
					}
				} 
				catch (Exception e) 
				{
				}
			}
		}
	}

	/**
	 * Loads an accepted trip's driver details, saves them to preferences and shows the driver
	 * dialog. It differs from GetDriverDetailsAsyncTask only in its endpoint and in not showing
	 * the thank-you dialog afterwards.
	 */
	public class GetAirportDriverDetailsAsyncTask extends AsyncTask<Void, Integer, Void> 
	{
		@Override
		protected void onPreExecute()
		{
			showDialog(ID_SCREENDIALOG);
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			String payload = null;
			// The trip id is the second '-'-separated piece of extra_payload; for example "A-57-B"
			// gives "57". A value with no '-' has no second piece, so reading str[1] throws.
			String[] str = Constant.extra_payload.split("-");
			Log.d("", "TRIPID" + str[1]);
			Constant.payloadtripID = str[1];
			// The payload reads TripID back from preferences, so it sends the value saved on the
			// line above.
			Constant.savePreferences("TripID",
					Constant.payloadtripID, PickupMapActivity.this);
			try 
			{
				payload = new JSONStringer().object()
						.key("trip_id").value(Constant.loadSavedPreferences("TripID", PickupMapActivity.this))
						.key("admin_id").value("4")
						.endObject().toString();
			} 
			catch (JSONException e) 
			{
				onerror = true;
			}
			try 
			{
				List<NameValuePair> pl = new ArrayList<NameValuePair>();
				pl.add(new BasicNameValuePair("cmd", "bookdriverdetail"));
				pl.add(new BasicNameValuePair("pl", payload));

				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url + "book_driver_detail_airport.php");
				post.setEntity(new UrlEncodedFormEntity(pl));

				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG", "TAGG" + responseText);
				object = new JSONObject(responseText);
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				onerror = true;
			} 
			catch (org.apache.http.ParseException e) 
			{
				e.printStackTrace();
				onerror = true;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				onerror = true;
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				onerror = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void val) 
		{
			if(onerror)
			{	
				Constant.show_alert_internet(PickupMapActivity.this);
				onerror=false;
			}	
			else
			{
				try
				{
					if (object.getString("result").equalsIgnoreCase("Success"))
					{
						JSONArray array = object.getJSONArray("data");

						// Each entry in data is saved and then shown in its own dialog. With
						// several entries the dialogs stack, and the preferences end up holding
						// the last entry's values.
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject driver = array.getJSONObject(i);
							Constant.savePreferences("DriverName",
									driver.getString("name"),
									PickupMapActivity.this);
							Constant.savePreferences("TaxiNumber",
									driver.getString("taxi_no"),
									PickupMapActivity.this);
							Constant.savePreferences("PlateNumber",
									driver.getString("plate_no"),
									PickupMapActivity.this);
							Constant.savePreferences("DriverId",
									driver.getString("driver_id"),
									PickupMapActivity.this);

							Constant.savePreferences("DriverPic",
									driver.getString("driver_picture_url"),
									PickupMapActivity.this);

							// rating must be a whole number in text form. A value like "4.5" makes
							// parseInt throw, and the empty catch then skips the dialog for that
							// entry and for all entries after it.
							show_Driverdetail(driver.getString("trip_id"),
									driver.getString("driver_id"), Integer
											.parseInt(driver.getString("rating")),
											driver.getString("name"),
											driver.getString("driver_mobile"),
											driver.getString("taxi_no"),
											driver.getString("plate_no"),
											driver.getString("taxi_type"),
											driver.getString("company_name"),
											driver.getString("driver_picture_url"),
											driver.getString("eta"));
						}
					} 
					else 
					{
						Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
			progDialog.dismiss();
		}
	}

	/**
	 * Loads an accepted trip's driver details, saves them to preferences and shows the driver
	 * dialog. It then shows a thank-you dialog on top, which also appears when the reply was not a
	 * success.
	 */
	public class GetDriverDetailsAsyncTask extends AsyncTask<Void, Integer, Void>
	{
		@Override
		protected void onPreExecute()
		{
			showDialog(ID_SCREENDIALOG);
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			String payload = null;
			String[] str = Constant.extra_payload.split("-");
			Log.d("", "TRIPID" + str[1]);
			Constant.payloadtripID = str[1];
			Constant.savePreferences("TripID",
					Constant.payloadtripID, PickupMapActivity.this);
			try 
			{
				payload = new JSONStringer().object()
						.key("trip_id").value(Constant.loadSavedPreferences("TripID", PickupMapActivity.this))
						.key("admin_id").value("4")
						.endObject().toString();
			} 
			catch (JSONException e) 
			{
				onerror = true;
			}
			try 
			{
				List<NameValuePair> pl = new ArrayList<NameValuePair>();
				pl.add(new BasicNameValuePair("cmd", "bookdriverdetail"));
				pl.add(new BasicNameValuePair("pl", payload));

				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url
						+ "book_driver_detail.php");
				post.setEntity(new UrlEncodedFormEntity(pl));

				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG", "TAGG" + responseText);
				object = new JSONObject(responseText);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				onerror = true;
			}
			catch (org.apache.http.ParseException e)
			{
				e.printStackTrace();
				onerror = true;
			}
			catch (IOException e) 
			{
				e.printStackTrace();
				onerror = true;
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
				onerror = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void val)
		{
			if(onerror)
			{	
				Constant.show_alert_internet(PickupMapActivity.this);
				onerror=false;
			}	
			else
			{
				try 
				{
					if(object.getString("result").equalsIgnoreCase("Success"))
					{
						JSONArray array = object.getJSONArray("data");

						for (int i = 0; i < array.length(); i++) 
						{
							JSONObject driver = array.getJSONObject(i);

							Constant.savePreferences("DriverName",
									driver.getString("name"),
									PickupMapActivity.this);
							Constant.savePreferences("TaxiNumber",
									driver.getString("taxi_no"),
									PickupMapActivity.this);
							Constant.savePreferences("PlateNumber",
									driver.getString("plate_no"),
									PickupMapActivity.this);
							Constant.savePreferences("DriverId",
									driver.getString("driver_id"),
									PickupMapActivity.this);
							Constant.savePreferences("DriverPic",
									driver.getString("driver_picture_url"),
									PickupMapActivity.this);

							show_Driverdetail(driver.getString("trip_id"),
									driver.getString("driver_id"), Integer
											.parseInt(driver.getString("rating")),
											driver.getString("name"), driver
											.getString("driver_mobile"), driver
											.getString("taxi_no"), driver
											.getString("plate_no"), driver
											.getString("taxi_type"), driver
											.getString("company_name"), driver
											.getString("driver_picture_url"),
											driver.getString("eta"));

						}
					} else {
						Toast.makeText(getApplicationContext(),
								object.getString("msg"), Toast.LENGTH_SHORT).show();
					}

					// The thank-you dialog is built inside the same try block. An exception while
					// reading the driver entries therefore skips it as well.
					final Dialog dialog = new Dialog(
							PickupMapActivity.this, R.style.DialogSlideAnim);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					ColorDrawable colorDrawable = new ColorDrawable(
							Color.TRANSPARENT);
					dialog.getWindow().setBackgroundDrawable(colorDrawable);
					dialog.setContentView(R.layout.dialog_thanks);
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(dialog.getWindow().getAttributes());
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					lp.dimAmount = 0.80f;
					dialog.setCancelable(false);

					Button ok = (Button) dialog.findViewById(R.id.ok);
					ok.setTypeface(pro, Typeface.BOLD);
					ok.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});

					dialog.show();
					dialog.getWindow().setAttributes(lp);
				} catch (Exception e) {
				}
			}	
			progDialog.dismiss();
		}
	}

	/**
	 * Slides a marker from its current spot to toPosition over 60 seconds with linear
	 * interpolation, recomputing every 16 ms on this thread's Handler. For example, 30 s in, t is
	 * 0.5 and the marker sits halfway in both latitude and longitude.
	 */
	public void animateMarker(final Marker marker,
			final LatLng toPosition, final boolean hideMarker)
	{
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = mGoogleMap.getProjection();
		// The start point is projected to screen pixels and back, which snaps it to the nearest
		// pixel of the current view.
		Point startPoint = proj.toScreenLocation(marker.getPosition());
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 60000;

		final Interpolator interpolator = new LinearInterpolator();

		handler.post(new Runnable() {
			@Override
			public void run()
			{
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float) elapsed
						/ duration);
				double lng = t * toPosition.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * toPosition.latitude + (1 - t)
						* startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));

				// t reaches 1 after 60000 ms, which is about 3750 steps at 16 ms each. The final
				// step then sets visibility from hideMarker.
				if (t < 1.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				} else {
					if (hideMarker) {
						marker.setVisible(false);
					} else {
						marker.setVisible(true);

					}
				}
			}
		});
	}

	/**
	 * Requests a fare estimate using Searchplace's source coordinates, its lati and longi
	 * destination values and the chosen taxiType_fare. The result is shown in the fare button.
	 */
	public class GetEta extends AsyncTask<Void, Integer, Void>
	{
		@Override
		protected void onPreExecute()
		{
			showDialog(ID_SCREENDIALOG);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			String payload = null;
			try 
			{
				payload = new JSONStringer().object()
						.key("latitude1").value(Searchplace.source.latitude)
						.key("longitude1").value(Searchplace.source.longitude)
						.key("latitude2").value(Searchplace.lati)
						.key("longitude2").value(Searchplace.longi)
						.key("driver_type").value("")
						.key("taxi_type").value(taxiType_fare)
						.key("admin_id").value("4")
						.endObject().toString();
			}
			catch (JSONException e)
			{
				onerror = true;
			}
			try 
			{
				List<NameValuePair> pl = new ArrayList<NameValuePair>();
				pl.add(new BasicNameValuePair("cmd", "eta"));
				pl.add(new BasicNameValuePair("pl", payload));

				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url + "eta.php");
				post.setEntity(new UrlEncodedFormEntity(pl));

				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG", "TAGG" + responseText);
				object = new JSONObject(responseText);
			}
			catch (UnsupportedEncodingException e)
			{
				onerror = true;
			}
			catch (org.apache.http.ParseException e)
			{
				onerror = true;
			}
			catch (IOException e)
			{
				onerror = true;
			}
			catch (JSONException e)
			{
				onerror = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void val)
		{
			if(onerror)
			{	
				Constant.show_alert_internet(PickupMapActivity.this);
				onerror=false;
			}	
			else
			{
				try 
				{
					if(object.getString("result").equalsIgnoreCase("Success"))
					{
						double get_amount=Double.parseDouble(object.getString("amount"));
						// The amount is shown with two decimals in the device locale; for example
						// 12.5 becomes "12.50", or "12,50" in a locale that uses a decimal comma.
						String amount = String.format("%.2f",get_amount); 
						fare.setText("Estimated Fare: $"+ amount+ "\n(This is just an estimate and may be less or more)");
					}
					else 
					{
						Toast.makeText(getApplicationContext(),object.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
				}
			}
			progDialog.dismiss();
		}	
	}

	/**
	 * Saves the current centre, rounded to three decimals, as a favourite named by the label's
	 * address. On success it keeps the returned id in place_id, so tapping the star again in the
	 * same dialog removes this place.
	 */
	private class add_favouriteplaces extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			showDialog(ID_SCREENDIALOG);

			mLatLng = mGoogleMap.getCameraPosition().target;
			latitude = String.format(Locale.US, "%.3f", mLatLng.latitude);
			longitude = String.format(Locale.US, "%.3f", mLatLng.longitude);
		}

		@Override
		protected String doInBackground(String... strings) 
		{
			String payload = null;
			try {
				payload = new JSONStringer().object()
						.key("user_id")
						.value(Constant.loadSavedPreferences("user_id",PickupMapActivity.this))
						.key("favorite_location")
						.value(location.getText().toString())
						.key("address")
						.value("")
						.key("latitude")
						.value(latitude)
						.key("longitude")
						.value(longitude)
						.key("car_preference")
						.value("")
						.key("admin_id").value("4")
						.endObject().toString();
			}
			catch (JSONException e) 
			{
				onerror = true;
			}

			try 
			{
				List<NameValuePair> pl = new ArrayList<NameValuePair>();
				pl.add(new BasicNameValuePair("cmd", "addplace"));
				pl.add(new BasicNameValuePair("pl", payload));
				client = new DefaultHttpClient();

				post = new HttpPost(Constant.Basepost_url+ "user_add_place.php");
				post.setEntity(new UrlEncodedFormEntity(pl));
				response = client.execute(post);
				responseText = EntityUtils
						.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG", "TAGG" + responseText);
				object = new JSONObject(responseText);
			}
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				onerror = true;
			}
			catch (org.apache.http.ParseException e) 
			{
				e.printStackTrace();
				onerror = true;
			}
			catch (IOException e) 
			{
				e.printStackTrace();
				onerror = true;
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
				onerror = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String val) 
		{
			progDialog.dismiss();

			if(onerror)
			{	
				Constant.show_alert_internet(PickupMapActivity.this);
				onerror=false;
			}	
			else
			{
				try 
				{
					if(object.getString("result").equalsIgnoreCase("Success"))
					{
						place_id = object.getString("id");
					} 

					Toast.makeText(getApplicationContext(),object.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				catch (Exception e)
				{
				}
			}

		}
	}

	/**
	 * Removes the favourite identified by place_id. The star has already been switched off by the
	 * tap, and the reply's message is shown as a toast whether or not the removal succeeded.
	 */
	private class delete_favouriteplaces extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showDialog(ID_SCREENDIALOG);

		}

		@Override
		protected String doInBackground(String... strings)
		{
			String payload = null;
			try 
			{
				// The place to remove is identified by place_id, taken from the last favourite
				// check (none when it found no match) or from the last add.
				payload = new JSONStringer().object()
						.key("user_id")
						.value(Constant.loadSavedPreferences("user_id",
								PickupMapActivity.this))
								.key("id")
								.value(place_id)
								.key("admin_id")
								.value("4")
								.endObject().toString();

			}
			catch (JSONException e) 
			{
				onerror = true;
			}
			try 
			{
				List<NameValuePair> pl = new ArrayList<NameValuePair>();
				pl.add(new BasicNameValuePair("cmd", "removeplace"));
				pl.add(new BasicNameValuePair("pl", payload));
				client = new DefaultHttpClient();

				post = new HttpPost(Constant.Basepost_url
						+ "user_remove_place.php");
				post.setEntity(new UrlEncodedFormEntity(pl));
				response = client.execute(post);
				responseText = EntityUtils
						.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG", "TAGG" + responseText);
				object = new JSONObject(responseText);
			} 
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				onerror = true;
			}
			catch (org.apache.http.ParseException e)
			{
				e.printStackTrace();
				onerror = true;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				onerror = true;
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
				onerror = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String val) 
		{
			progDialog.dismiss();
			
			if(onerror)
			{	
				Constant.show_alert_internet(PickupMapActivity.this);
				onerror=false;
			}	
			else
			{
				try 
				{
					if(object.getString("result").equalsIgnoreCase("Success"))
					{

					} 
					Toast.makeText(getApplicationContext(),object.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

}
