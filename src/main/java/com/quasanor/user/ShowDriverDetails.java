/*
 * Fetches the driver assigned to the current trip from the server, shows that driver, and lets the
 * user track, call or cancel. onCreate starts GetDriverDetailsAsyncTask when the network is up.
 * The task posts the trip id saved under preference "TripID" and, on "Success", inflates
 * dialog_driverdetails and fills it through show_Driverdetail; otherwise it shows an alert whose
 * OK closes the screen. The cancel button asks for confirmation and then runs CancelAsyncTask,
 * which posts Constant.payloadtripID and on success returns to PickupMapActivity. Both tasks share
 * the object and onerror fields and the static client, post and responseText, and onerror is
 * cleared only in onPostExecute.
 */
package com.quasanor.user;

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
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ShowDriverDetails extends Activity {

	/**
	 * Set in onResume and added to Constant.activity and Constant.Driver_Detail, so that
	 * ShowdialogTripCancel, Showdriveraccept and CancelAsyncTask can finish this screen from
	 * outside.
	 */
	Context ctx;
	/**
	 * Parsed JSON body of whichever request ran last; onPostExecute reads it only when onerror is
	 * false.
	 */
	JSONObject object;
	/**
	 * Set by either task's doInBackground on any caught failure, read and reset to false in the
	 * matching onPostExecute.
	 */
	Boolean onerror = false;

	/**
	 * Static and recreated for every request, so all instances of this screen share the last
	 * client and post.
	 */
	static HttpClient client;
	HttpResponse response;
	static HttpPost post;

	static String responseText;
	// With ProgressDialog for Internet Action
	static ProgressDialog progDialog;
	/**
	 * Dialog id passed to showDialog by CancelAsyncTask and matched in onCreateDialog.
	 */
	final static int ID_SCREENDIALOG = 1;

	/**
	 * Spinner shown while the driver details load; dismissed on every outcome of
	 * GetDriverDetailsAsyncTask that reaches its dismiss calls.
	 */
	private TransparentProgressDialog pd;
	Typeface pro;

	StringBuilder total;
	String STATUS;

	private String cancel_Reason = "";

	/**
	 * When true, the trip id is not taken from Constant.extra_payload and the previously saved
	 * "TripID" preference is used as is.
	 */
	boolean show_thanks = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before any content is set; setContentView here runs
		// only later, in onPostExecute.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		pd = new TransparentProgressDialog(ShowDriverDetails.this,
				R.drawable.spinner, "");

		pro = Typeface.createFromAsset(getAssets(), "MYRIADPRO_REGULAR.OTF");

		NotificationManager notificationManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
		// Clears every notification this app has posted as soon as the screen opens.
		notificationManager.cancelAll();

		show_thanks = getIntent().getBooleanExtra("show_thanks", false);

		Constant.TimeCounter = 120;

		// Without a network only the alert appears and no layout is ever set, since setContentView
		// runs only after a successful fetch.
		if (Constant.isNetworkAvailable(ShowDriverDetails.this)) {
			new GetDriverDetailsAsyncTask().execute();
		} else {
			Constant.show_alert_internet(ShowDriverDetails.this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ctx = this;
		// Each resume adds this activity again, so both lists can hold it more than once; the code
		// that finishes them loops over every entry and then clears the list.
		Constant.activity.add(ctx);
		Constant.Driver_Detail.add(ctx);

	}

	/**
	 * Vibrates and plays the default sound first, then posts notification id 0, replacing any
	 * earlier notification of this app with that id; tapping it opens Splash and removes it.
	 */
	public void create_notification() {
		generateNotificationSound();

		Intent intent = new Intent(ShowDriverDetails.this, Splash.class);
		PendingIntent pIntent = PendingIntent.getActivity(
				ShowDriverDetails.this, 0, intent, 0);

		Notification n = new Notification.Builder(
				ShowDriverDetails.this)
				.setContentTitle("Sorry No Driver is currently available")
				.setContentText("Please try after few minutes!")
				.setSmallIcon(R.drawable.iconn).setContentIntent(pIntent)
				.setAutoCancel(true).build();

		NotificationManager notificationManager = (NotificationManager) ShowDriverDetails.this
				.getSystemService(Activity.NOTIFICATION_SERVICE);

		notificationManager.notify(0, n);
	}

	public void generateNotificationSound() {
		Vibrator vibe = (Vibrator) getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		// Vibration runs before the try block, so it happens even when the ringtone lookup or
		// playback throws.
		vibe.vibrate(300);

		try {
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(
					getApplicationContext(), notification);
			r.play();
		} catch (Exception e) {
		}
	}

	ImageView driverpic;
	Bitmap bitmap;

	/**
	 * Requires dialog_driverdetails to be the content view already, because every view here is
	 * looked up with findViewById. The trip id and driver mobile go into Constant so
	 * CancelAsyncTask and other screens can read them.
	 */
	public void show_Driverdetail(String TripID, final String DriverId,
			int Rating, String name, final String driverMobile,
			String taxiNumber, String plateNumber, String taxiType,
			String companyName, String driver_Pic, String Eta) {
		Constant.payloadtripID = TripID;
		Constant.currentDriverMobie = driverMobile;

		driverpic = (ImageView) findViewById(R.id.driverpic);

		// An empty URL skips Picasso and leaves the layout's default image; a failed load shows
		// noimage.
		if (!driver_Pic.equalsIgnoreCase(""))
			Picasso.with(getApplicationContext()).load(driver_Pic)
					.error(R.drawable.noimage).into(driverpic);

		TextView drivername = (TextView) findViewById(R.id.drivername);
		drivername.setText(name);
		drivername.setTypeface(pro, Typeface.BOLD);

		TextView text = (TextView) findViewById(R.id.text);
		text.setTypeface(pro, Typeface.BOLD);

		TextView taxinumber = (TextView) findViewById(R.id.taxinumber);
		taxinumber.setText("Taxi Number:" + taxiNumber);
		taxinumber.setTypeface(pro, Typeface.BOLD);

		TextView platenumber = (TextView) findViewById(R.id.platenumber);
		platenumber.setText("Plate Number:" + plateNumber);
		platenumber.setTypeface(pro, Typeface.BOLD);

		TextView cartype = (TextView) findViewById(R.id.cartype);
		cartype.setText("Car Type:" + taxiType);
		cartype.setTypeface(pro, Typeface.BOLD);

		TextView companyname = (TextView) findViewById(R.id.companyname);
		companyname.setText("Company Name:" + companyName);
		companyname.setTypeface(pro, Typeface.BOLD);

		// The company name is filled in but then hidden.
		companyname.setVisibility(View.GONE);

		Button trackdriver = (Button) findViewById(R.id.track);
		trackdriver.setTypeface(pro, Typeface.BOLD);
		trackdriver.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// This screen finishes before TrackDriver opens, so going back from tracking does
				// not return here.
				finish();
				Intent track = new Intent(getApplicationContext(),
						TrackDriver.class);
				startActivity(track);
			}
		});

		Button calldriver = (Button) findViewById(R.id.call);
		calldriver.setTypeface(pro, Typeface.BOLD);
		calldriver.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call; the number is trimmed and URI-encoded so reserved characters are
				// percent-encoded.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:"
						+ Uri.encode(driverMobile.trim())));
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(callIntent);
			}
		});

		Button estimated = (Button) findViewById(R.id.estimatedtime);

		estimated.setText("ETA: " + Eta + " mins");
		estimated.setTypeface(pro, Typeface.BOLD);

		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setTypeface(pro, Typeface.BOLD);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				// Confirmation dialog built from the prompts layout; setCancelable(false) means
				// only Yes or No can close it.
				final Dialog confirmDialog = new Dialog(ShowDriverDetails.this,
						R.style.DialogSlideAnim);

				confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				confirmDialog.setContentView(R.layout.prompts);

				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

				lp.copyFrom(confirmDialog.getWindow().getAttributes());
				// Full-width, content-high window with the background dimmed to 80 percent; lp is
				// applied after show().
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				lp.dimAmount = 0.80f;

				confirmDialog.setCancelable(false);

				Button yes = (Button) confirmDialog.findViewById(R.id.Yes);
				yes.setTypeface(pro, Typeface.BOLD);
				yes.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// With no network the dialog stays open and the internet alert is shown,
						// so the user can retry Yes.
						if (Constant.isNetworkAvailable(ShowDriverDetails.this)) {
							confirmDialog.dismiss();
							new CancelAsyncTask().execute();
						} else {
							Constant.show_alert_internet(ShowDriverDetails.this);
						}
					}
				});

				Button no = (Button) confirmDialog.findViewById(R.id.No);
				no.setTypeface(pro, Typeface.BOLD);
				no.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
					}
				});
				confirmDialog.show();
				confirmDialog.getWindow().setAttributes(lp);
			}
		});

		TextView instrctn = (TextView) findViewById(R.id.textView2);
		instrctn.setTypeface(pro, Typeface.NORMAL);

		TextView detail = (TextView) findViewById(R.id.textView1);
		detail.setTypeface(pro, Typeface.BOLD);

		RatingBar rating = (RatingBar) findViewById(R.id.ratingBar1);
		rating.setRating(Rating);

		LayerDrawable stars = (LayerDrawable) rating.getProgressDrawable();
		// Layer 2 of the standard rating drawable is the filled-star layer, so only filled stars
		// are tinted.
		stars.getDrawable(2).setColorFilter(Color.parseColor("#f5bc00"),
				PorterDuff.Mode.SRC_ATOP);

	}

	// Dialog Method For With Progress
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are cached per id by Activity, so the ProgressDialog is built once; any
		// other id returns whatever progDialog already holds, which may be null.
		switch (id) {
		case ID_SCREENDIALOG:
			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("Please wait...");
			progDialog.setCanceledOnTouchOutside(false);
			break;
		default:
			break;
		}
		return progDialog;
	}

	public class GetDriverDetailsAsyncTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			// Closes the spinner left open by PickupMapActivity before showing this screen's own.
			if (PickupMapActivity.pd2.isShowing())
				PickupMapActivity.pd2.dismiss();

			if (!pd.isShowing()) {
				pd.dismiss();
				pd.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			String pl = null;

			if (!show_thanks) {
				// Constant.extra_payload must contain a '-'; the trip id is the text after the
				// first '-', up to any next '-', e.g. "trip-57" gives "57".
				String[] tripid = Constant.extra_payload.split("-");
				Log.d("", "TRIPID" + tripid[1]);
				Constant.payloadtripID = tripid[1];

				// Saved here so the payload below reads the same value back; in show_thanks mode
				// the earlier saved value is used instead.
				Constant.savePreferences("TripID", Constant.payloadtripID,
						ShowDriverDetails.this);
			}

			try {

				// Builds {"trip_id": <saved TripID>, "admin_id": "4"}; admin_id is always the
				// fixed string "4".
				pl = new JSONStringer()
						.object()

						.key("trip_id")
						.value(Constant.loadSavedPreferences("TripID",
								ShowDriverDetails.this))

						.key("admin_id").value("4")

						.endObject().toString();

			} catch (JSONException e) {
				// A failure while building the payload or in the request below sets onerror.
				onerror = true;
			}
			// The JSON is sent as form field "pl" next to "cmd"="bookdriverdetail", posted to
			// book_driver_detail.php under Constant.Basepost_url.
			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("cmd",
						"bookdriverdetail"));
				nameValuePairs.add(new BasicNameValuePair("pl", pl));

				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url
						+ "book_driver_detail.php");
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = client.execute(post);

				responseText = EntityUtils.toString(response.getEntity());

				Log.d("Response", responseText);
				Log.d("TAGG", "TAGG" + responseText);

				// The whole body must be one JSON object; any other body raises JSONException and
				// sets onerror.
				object = new JSONObject(responseText);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				onerror = true;
			} catch (ParseException e) {
				e.printStackTrace();
				onerror = true;
			} catch (IOException e) {
				e.printStackTrace();
				onerror = true;
			} catch (JSONException e) {
				e.printStackTrace();
				onerror = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Shows the internet alert, resets the flag so the next task starts clean, and closes
			// the spinner; the screen keeps no layout.
			if (onerror) {
				Constant.show_alert_internet(ShowDriverDetails.this);
				onerror = false;
				pd.dismiss();
			} else {

				try {
					// "result" is compared to "Success" ignoring case; any other value takes the
					// no-driver branch.
					if (object.getString("result").equalsIgnoreCase("Success")) {

						JSONArray array = object.getJSONArray("data");
						// Set before the loop because show_Driverdetail looks up views in this
						// layout.
						setContentView(R.layout.dialog_driverdetails);

						// Each entry overwrites the same preferences and views, so with several
						// entries the last one is what stays.
						for (int i = 0; i < array.length(); i++) {

							JSONObject driver = array.getJSONObject(i);
							Constant.savePreferences("DriverName",
									driver.getString("name"),
									ShowDriverDetails.this);
							Constant.savePreferences("TaxiNumber",
									driver.getString("taxi_no"),
									ShowDriverDetails.this);
							Constant.savePreferences("PlateNumber",
									driver.getString("plate_no"),
									ShowDriverDetails.this);
							Constant.savePreferences("DriverId",
									driver.getString("driver_id"),
									ShowDriverDetails.this);
							Constant.savePreferences("DriverPic",
									driver.getString("driver_picture_url")
											.replace("\\", ""),
									ShowDriverDetails.this);
							// A non-integer "rating" such as "4.5" makes Integer.parseInt throw;
							// the catch below swallows it and the spinner dismiss after the loop
							// is skipped.
							show_Driverdetail(
									driver.getString("trip_id"),
									driver.getString("driver_id"),
									Integer.parseInt(driver
											.getString("rating")),
									driver.getString("name"),
									driver.getString("driver_mobile"),
									driver.getString("taxi_no"),
									driver.getString("plate_no"),
									driver.getString("taxi_type"),
									driver.getString("company_name"),
									driver.getString("driver_picture_url")
											.replace("\\", ""),
									driver.getString("eta"));

						}
						if (pd.isShowing()) {
							pd.dismiss();
						}

					} else {
						// Shows the server's "msg", plays the bundled noti sound and then a modal
						// alert whose OK closes this screen.
						Toast.makeText(getApplicationContext(),
								object.getString("msg"), Toast.LENGTH_SHORT)
								.show();

						Ringtone r = RingtoneManager
								.getRingtone(
										ShowDriverDetails.this,
										Uri.parse("android.resource://com.quasanor.user/"
												+ R.raw.noti));
						r.play();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ShowDriverDetails.this);
						builder.setTitle("Sorry No Driver is currently available");
						builder.setMessage("Please try after few minutes!")
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
												finish();

											}

										});

						AlertDialog alert = builder.create();
						alert.show();

						if (pd.isShowing()) {
							pd.dismiss();
						}

					}
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Cancels the current trip on the server; the progress dialog is shown by showDialog and
	 * closed after either outcome.
	 */
	public class CancelAsyncTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			showDialog(ID_SCREENDIALOG);
		}

		@Override
		protected Void doInBackground(Void... params) {

			String pl = null;
			try {

				// Payload {"trip_id": Constant.payloadtripID, "comments": "", "admin_id": "4"},
				// using the trip id that show_Driverdetail stored.
				pl = new JSONStringer().object()

				.key("trip_id").value(Constant.payloadtripID)

				.key("comments").value("")

				.key("admin_id").value("4")

				.endObject().toString();

			} catch (JSONException e) {
				onerror = true;
			}

			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("cmd", "canceltrip"));
				nameValuePairs.add(new BasicNameValuePair("pl", pl));

				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url
						+ "user_canceltrip.php");
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = client.execute(post);

				/* Checking response */

				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG", "TAGG" + responseText);

				object = new JSONObject(responseText);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				onerror = true;
			} catch (ParseException e) {
				e.printStackTrace();
				onerror = true;
			} catch (IOException e) {
				e.printStackTrace();
				onerror = true;
			} catch (JSONException e) {
				e.printStackTrace();
				onerror = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Unlike the details task, no screen change happens on error; only the alert appears
			// and the flag is cleared.
			if (onerror) {
				Constant.show_alert_internet(ShowDriverDetails.this);
				onerror = false;
			} else {

				try {
					// On success the pickup map opens, this screen finishes, TrackDriver's updates
					// are cancelled if any exist, and every registered activity, this one
					// included, is finished and the list cleared.
					if (object.getString("result").equalsIgnoreCase("Success")) {

						Intent map = new Intent(ShowDriverDetails.this,
								PickupMapActivity.class);
						startActivity(map);
						finish();

						if (TrackDriver.updates != null) {
							TrackDriver.updates.cancel();
						}

						for (int i = 0; i < Constant.activity.size(); i++) {
							((Activity) Constant.activity.get(i)).finish();
						}
						Constant.activity.clear();

					} else {

						// On a non-success result the server's "msg" is shown and the trip screen
						// stays open.
						Toast.makeText(getApplicationContext(),
								object.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}

				} catch (Exception e) {

				}
			}
			// Runs after both branches, so the dialog opened in onPreExecute always closes once
			// this point is reached.
			progDialog.dismiss();
		}
	}

	/**
	 * Downloads urls[0] via User_profile.DownloadImage into the bitmap field off the main thread;
	 * driverpic must already be assigned by show_Driverdetail before onPostExecute runs.
	 */
	public class ImagedAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... urls) {

			try {
				bitmap = User_profile.DownloadImage(urls[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String response) {
			if (bitmap != null) {
				driverpic.setImageBitmap(bitmap);
			} else {
				// A failed download or a null bitmap falls back to the noimage drawable.
				driverpic.setImageResource(R.drawable.noimage);
			}

		}
	}
}
