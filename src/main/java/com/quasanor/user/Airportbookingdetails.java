/*
 * Shows the details of one airport booking, taken from the launching Intent's extras, and lets the
 * user cancel it. onCreate copies the extras into fields and puts them into the text views. The
 * cancel button opens a confirmation dialog. Its Yes button starts CancelAsyncTask when the
 * network is available. That task shows the spinner, posts a JSON payload to the cancellation
 * endpoint on a background thread, and either stores the parsed reply in object or sets onerror.
 * onPostExecute reads those two fields on the UI thread. It then shows an alert, toasts the server
 * message, or closes this screen and the one below it and opens the trip history.
 */
package com.quasanor.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class Airportbookingdetails extends Activity implements
		OnClickListener {
	TextView Bookingon, BookedFor, taxiType;
	/**
	 * Created by onCreateDialog and dismissed at the end of onPostExecute; being static, it is
	 * shared by every instance of this screen.
	 */
	static ProgressDialog progDialog;
	Button back, cancel;
	String TripId, trip_Status, taxi_number, plate_number, status, Drivermobile,Driverpicture,DriverId,
			Pickup, Destination, DriverName, Date, PickUp_Lat, PickUp_Lng;
	static final int ID_SCREENDIALOG = 1;
	Typeface pro;
	TextView header, tripid, pickuparea, destinationarea, text, text1, text3;
	Context ctx;
	/**
	 * Reply parsed in doInBackground; onPostExecute reads it only when onerror is false.
	 */
	JSONObject object;
	/**
	 * Set by the background task on any payload, network or parse failure, and reset to false once
	 * onPostExecute has shown the alert, so the next attempt starts clean.
	 */
	Boolean onerror = false;
	String Tip, Wheelchair, Pets, TotalAmount;
	HttpResponse response;
	/**
	 * Static and reassigned on each cancel request, so all instances share the latest client, post
	 * and response text.
	 */
	static HttpClient client;
	static HttpPost post;
	static String responseText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airport_booking);

		// Getting data from extras
		taxi_number = getIntent().getExtras().getString("Taxi_Number");
		// Every value is read by key with getString, which yields null for an absent key; the keys
		// must match the ones the launching screen put in.
		plate_number = getIntent().getExtras().getString("Plate_Number");
		trip_Status = getIntent().getExtras().getString("Trip_Status");
		status = getIntent().getExtras().getString("Status");
		TripId = getIntent().getExtras().getString("TripId");
		Pickup = getIntent().getExtras().getString("Pickup");
		Destination = getIntent().getExtras().getString("Destination");
		Driverpicture= getIntent().getExtras().getString("Driverpicture");
		DriverName = getIntent().getExtras().getString("DriverName");
		DriverId = getIntent().getExtras().getString("DriverId");
		Drivermobile = getIntent().getExtras().getString("Drivermobile");
		Wheelchair = getIntent().getExtras().getString("Wheelchair");
		Pets = getIntent().getExtras().getString("Pets");
		TotalAmount = getIntent().getExtras().getString("TotalAmount");
		Tip = getIntent().getExtras().getString("Tip");
		Date = getIntent().getExtras().getString("Date");
		PickUp_Lat = getIntent().getExtras().getString("Pickup_Lat");
		PickUp_Lng = getIntent().getExtras().getString("Pickup_Lng");
		// This one typeface, loaded from assets, is applied to every view and dialog button on the
		// screen.
		pro = Typeface.createFromAsset(getAssets(), "MYRIADPRO_REGULAR.OTF");

		// Header layout Defined Here
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		header = (TextView) findViewById(R.id.textView3);
		header.setTypeface(pro, Typeface.BOLD);

		// id of the trip
		tripid = (TextView) findViewById(R.id.tripid);
		tripid.setTypeface(pro, Typeface.BOLD);
		tripid.setText(TripId);

		// ride details
		pickuparea = (TextView) findViewById(R.id.pickup_area);
		pickuparea.setTypeface(pro, Typeface.BOLD);
		pickuparea.setText(Pickup);
		destinationarea = (TextView) findViewById(R.id.destination_area);
		destinationarea.setTypeface(pro, Typeface.BOLD);
		destinationarea.setText(Destination);
		text = (TextView) findViewById(R.id.textView2);
		text.setTypeface(pro, Typeface.BOLD);
		text1 = (TextView) findViewById(R.id.textView4);
		text1.setTypeface(pro, Typeface.BOLD);
		text3 = (TextView) findViewById(R.id.textView10);
		text3.setTypeface(pro, Typeface.BOLD);

		// Booked Date
		Bookingon = (TextView) findViewById(R.id.bookedON);
		Bookingon.setText(Date);
		Bookingon.setTypeface(pro, Typeface.NORMAL);

		// Booked driver
		BookedFor = (TextView) findViewById(R.id.bookedFOR);
		// The booked-for field shows the driver's mobile number, and the taxi-type field below
		// shows the driver name.
		BookedFor.setText(Drivermobile);
		BookedFor.setTypeface(pro, Typeface.NORMAL);
		taxiType = (TextView) findViewById(R.id.taxiType);
		taxiType.setText(DriverName);
		taxiType.setTypeface(pro, Typeface.NORMAL);
		
		cancel = (Button) findViewById(R.id.cancel_trip);
		cancel.setTypeface(pro, Typeface.BOLD);
		cancel.setOnClickListener(this);
	}

	/****************************** onresume **********************************/
	protected void onResume() {
		super.onResume();
		ctx = this;
		// Adds this activity to the shared list only if it is not already there; onPostExecute
		// closes the second-to-last entry of that list after a successful cancel.
		if (!Constant.activity.contains(ctx)) Constant.activity.add(ctx);
	}

	/****************************** onClick **********************************/
	public void onClick(View v) {
		if (v == back) {
					    finish();
					    // Called right after finish so the closing uses the left-to-right slide
					    // instead of the default transition.
					    overridePendingTransition(R.anim.your_left_to_right, R.anim.your_right_to_left);
		}
		if (v == cancel) {
			final Dialog confirmDialog = new Dialog(Airportbookingdetails.this,
					R.style.DialogSlideAnim);
			confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			confirmDialog.setContentView(R.layout.prompts);
			// Starts from the dialog window's current attributes so that only width, height and
			// dim change.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(confirmDialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.dimAmount = 0.8f;
			// With this off, the back key cannot close the prompt; only Yes or No dismiss it.
			confirmDialog.setCancelable(false);

			TextView text1 = (TextView) confirmDialog.findViewById(R.id.textView1);
			text1.setText("Booking Cancellation");
			text1.setTypeface(pro, Typeface.BOLD);

			TextView text2 = (TextView) confirmDialog.findViewById(R.id.textView2);
			text2.setText("Do you want to cancel the booking?");
			text2.setTypeface(pro, Typeface.NORMAL);

			Button yes = (Button) confirmDialog.findViewById(R.id.Yes);
			yes.setTypeface(pro, Typeface.BOLD);
			yes.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// The prompt is dismissed only when the network is available; when offline it
					// stays open behind the internet alert, so the user can retry.
					if (Constant.isNetworkAvailable(Airportbookingdetails.this)) {
						confirmDialog.dismiss();
						new CancelAsyncTask().execute();
					} else {
						Constant.show_alert_internet(Airportbookingdetails.this);
					}
				}
			});

			Button no = (Button) confirmDialog.findViewById(R.id.No);
			no.setTypeface(pro, Typeface.BOLD);
			no.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});

			confirmDialog.show();
			// Applied after show() so the full width and the 0.8 dim take effect on the window
			// that is now displayed.
			confirmDialog.getWindow().setAttributes(lp);
		}
	}

	/****************************** onCreateDialog ****************************/
	protected Dialog onCreateDialog(int id) {

		// Only ID_SCREENDIALOG builds a dialog; any other id returns whatever progDialog already
		// holds, which may be null.
		switch (id) {
		case ID_SCREENDIALOG:
			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("Please wait...");
			progDialog.setCanceledOnTouchOutside(false);
			break;
		default:

		}
		return progDialog;
	}

	/************************** CancelAsyncTask Class ************************/
	public class CancelAsyncTask extends AsyncTask<Void, Integer, Void> {

		/****************************** onPreExecute **************************/
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the spinner is visible for the whole
			// request.
			showDialog(ID_SCREENDIALOG);
		}

		/****************************** doInBackgroud ************************/
		@Override
		protected Void doInBackground(Void... arg0) {

			String final_string = null;

			// The server id is the piece after the first hyphen: for "AP-42" TRIP[1] is "42", and
			// for "AP-42-7" it is still "42".
			String[] TRIP = TripId.split("-");

			try {
				// Builds a payload like {"id":"42","user_id":<saved id>,"admin_id":"4"}, with the
				// user id read from saved preferences.
				final_string = new JSONStringer().object().key("id")
						.value(TRIP[1])
						.key("user_id")
						.value(Constant.loadSavedPreferences("user_id", Airportbookingdetails.this))
						.key("admin_id").value("4").endObject().toString();
			} catch (JSONException e2) {
				// Only flags the failure; the request below still runs, with final_string left
				// null.
				onerror = true;
			}
			try {
				List<NameValuePair> nvp = new ArrayList<NameValuePair>();
				// The server receives two form fields: cmd names the action and pl carries the
				// JSON payload as a string.
				nvp.add(new BasicNameValuePair("cmd", "cancelairportbooking"));
				nvp.add(new BasicNameValuePair("pl", final_string));
				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url + "user_cancel_airportbooking.php");
				post.setEntity(new UrlEncodedFormEntity(nvp));

				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG", "TAGG" + responseText);
				// A reply that is not a JSON object throws JSONException here, which sets onerror.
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

		/****************************** onPostExecute **************************/
		@Override
		protected void onPostExecute(Void result) {
			// On any failure the generic internet alert is shown, whatever the real cause was.
			if (onerror == true) {
				Constant.show_alert_internet(Airportbookingdetails.this);
				onerror = false;
			} else {
				try {
					// The comparison ignores case, so "success" and "SUCCESS" also count as a
					// cancelled booking.
					if (object.getString("result")
							.equalsIgnoreCase("Success")) {
						
						// Finishes this screen, then the entry just before the last one in the
						// shared list. With fewer than two entries, the lookup throws, and the
						// empty catch below swallows it after this screen has already finished.
						Airportbookingdetails.this.finish();
						((Activity)Constant.activity.get(Constant.activity.size()-2)).finish();
						// Uses the application context, so the toast still shows after both
						// activities finish.
						Toast.makeText(getApplicationContext(), "Booking has been cancelled", Toast.LENGTH_SHORT).show();
						Intent trip_history=new Intent(getApplicationContext(), Triphistory.class);
						startActivity(trip_history);
					    overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
					}
					else{
						// On a non-success result the server's msg is shown; if msg is missing,
						// getString throws and the catch below ignores it.
						Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

				}

			}
			// Reached on every path, including swallowed exceptions, so the spinner never stays up
			// after the task ends.
			progDialog.dismiss();
		}

	}
}
