/*
 * Shows the details of one trip, taken from Intent extras, and sets up the screen's buttons
 * according to the "status" extra. The driver photo is downloaded and cropped to a circle on a
 * background task. The user can dial the driver, open live tracking, or cancel the trip. Tracking
 * first stores trip values in preferences and in Constant statics. Each cancel task shows the
 * progress dialog through showDialog(ID_SCREENDIALOG), posts to the server, records failure in the
 * shared onerror flag, parses the reply into object, and dismisses progDialog in onPostExecute.
 */
package com.quasanor.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

public class Tripdetails extends Activity implements OnClickListener {

	TextView tripid, pickuparea, tripStatus, totalfare, tip,
			wheelchair, pets, destinationarea, time, drivername,text,text1,text3;

	Button back, calldriver, track_driver, cancel;

	RelativeLayout fare_relate;

	/**
	 * Filled from the Intent extras in onCreate and read later by the click handlers and tasks.
	 * TripId must contain a "-" followed by the server trip id, because track and cancel both use
	 * the second segment after splitting.
	 */
	String status, taxi_number, plate_number, trip_Status, TripId, Pickup,
			Destination, TotalAmount, Tip, Drivermobile, Pets, Wheelchair,
			Date, Driverpicture, DriverName, PickUp_Lat,PickUp_Lng,DriverId;

	ImageView wheelchair_icon, pet_icon;
	private ImageView divLine;
	private RelativeLayout picLayout;

	/**
	 * Dialog id passed to showDialog by both cancel tasks; onCreateDialog builds the spinner
	 * dialog for it.
	 */
	static final int ID_SCREENDIALOG = 1;

	/**
	 * client, post, progDialog and responseText are static, so they are shared by every instance
	 * of this screen and by both cancel tasks.
	 */
	static HttpClient client;
	static HttpPost post;
	HttpResponse response;
	static ProgressDialog progDialog;
	/**
	 * Parsed server reply; onPostExecute reads it only when onerror is false.
	 */
	JSONObject object;
	static String responseText;
	/**
	 * Set by either cancel task on any payload, network or parse failure, and cleared again in
	 * onPostExecute after the alert is shown.
	 */
	Boolean onerror = false;

	Typeface pro;
	Context ctx;
	TextView header;

	/**
	 * Written on the background thread and shown in onPostExecute; it stays null when there is no
	 * picture or the download fails, so setImageBitmap receives null.
	 */
	Bitmap circleBitmap;
	ImageView driverpic;
	ProgressBar progress;

	/**
	 * Returns the largest power of two for which both half-dimensions, divided by it, still exceed
	 * the request. Example: a 2000x1600 image with a 400x400 request gives halves of 1000 and 800.
	 * At 1, both exceed 400, so the value doubles to 2. Then 800/2 = 400 is not greater than 400,
	 * so the method returns 2. An image already within the request returns 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_details);

		fare_relate = (RelativeLayout) findViewById(R.id.farelayout);
		// Hidden by default; only the "past" branch below makes the fare section visible.
		fare_relate.setVisibility(View.GONE);

		// getExtras() and the extras status, Pets, Wheelchair, TripId and Drivermobile are
		// dereferenced later, so each must be present. A missing TotalAmount becomes the text
		// "null $".
		taxi_number = getIntent().getExtras().getString("Taxi_Number");
		plate_number = getIntent().getExtras().getString("Plate_Number");
		trip_Status = getIntent().getExtras().getString("Trip_Status");
		status = getIntent().getExtras().getString("Status");
		TripId = getIntent().getExtras().getString("TripId");
		Pickup = getIntent().getExtras().getString("Pickup");
		Destination = getIntent().getExtras().getString("Destination");
		Driverpicture = getIntent().getExtras().getString("Driverpicture");
		DriverName = getIntent().getExtras().getString("DriverName");
		Drivermobile = getIntent().getExtras().getString("Drivermobile");
		Wheelchair = getIntent().getExtras().getString("Wheelchair");
		Pets = getIntent().getExtras().getString("Pets");
		TotalAmount = getIntent().getExtras().getString("TotalAmount")+" $";
		Tip = getIntent().getExtras().getString("Tip");
		Date = getIntent().getExtras().getString("Date");
		PickUp_Lat=getIntent().getExtras().getString("Pickup_Lat");
		PickUp_Lng=getIntent().getExtras().getString("Pickup_Lng");
		DriverId=getIntent().getExtras().getString("DriverId");

		// The font is loaded once from assets and applied to every label and button below.
		pro = Typeface.createFromAsset(getAssets(), "MYRIADPRO_REGULAR.OTF");

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);

		header=(TextView)findViewById(R.id.textView3);
		header.setTypeface(pro,Typeface.BOLD);
		
		tripid = (TextView) findViewById(R.id.tripid);
		tripid.setTypeface(pro,Typeface.BOLD);
		tripid.setText(TripId);

		pickuparea = (TextView) findViewById(R.id.pickup_area);
		pickuparea.setTypeface(pro,Typeface.BOLD);
		pickuparea.setText(Pickup);

		destinationarea = (TextView) findViewById(R.id.destination_area);
		destinationarea.setTypeface(pro,Typeface.BOLD);
		destinationarea.setText(Destination);

		time = (TextView) findViewById(R.id.time);
		time.setTypeface(pro,Typeface.NORMAL);
		time.setText(Date);

		picLayout = (RelativeLayout) findViewById(R.id.driver_pic);

		driverpic = (ImageView) findViewById(R.id.profileimage);

		drivername = (TextView) findViewById(R.id.drivername);
		drivername.setTypeface(pro,Typeface.BOLD);
		drivername.setText(DriverName);

		text=(TextView)findViewById(R.id.textView2);
		text.setTypeface(pro,Typeface.BOLD);
		
		text1=(TextView)findViewById(R.id.textView4);
		text1.setTypeface(pro,Typeface.BOLD);
		
	text3=(TextView)findViewById(R.id.textView10);
		text3.setTypeface(pro,Typeface.BOLD);
		
		tripStatus = (TextView) findViewById(R.id.tripstatus);
		tripStatus.setTypeface(pro,Typeface.BOLD);
		tripStatus.setText(trip_Status);

		totalfare = (TextView) findViewById(R.id.totalfare);
		totalfare.setTypeface(pro,Typeface.BOLD);
		totalfare.setText(TotalAmount);

		tip = (TextView) findViewById(R.id.tip);
		tip.setTypeface(pro,Typeface.BOLD);
		tip.setText(Tip);

		pets = (TextView) findViewById(R.id.pets);
		pets.setTypeface(pro,Typeface.NORMAL);

		wheelchair = (TextView) findViewById(R.id.wheelchair);
		wheelchair.setTypeface(pro,Typeface.NORMAL);
		
		divLine=(ImageView)findViewById(R.id.imageView47);

		calldriver = (Button) findViewById(R.id.calldriver);
		calldriver.setTypeface(pro,Typeface.BOLD);
		calldriver.setOnClickListener(this);

		track_driver = (Button) findViewById(R.id.track_driver);
		track_driver.setTypeface(pro,Typeface.BOLD);
		track_driver.setOnClickListener(this);

		cancel = (Button) findViewById(R.id.cancel_trip);
		cancel.setTypeface(pro,Typeface.BOLD);
		cancel.setOnClickListener(this);
		
		progress = (ProgressBar) findViewById(R.id.progressBar1);

	
		// "past" hides track and cancel and shows the fare. "true" disables track and cancel,
		// using setClickable(false) after the listener was set. "booking" hides the driver photo
		// area, call and track buttons and leaves cancel enabled. Any other value, such as "none",
		// leaves the buttons as laid out.
		if (status.equalsIgnoreCase("past")) {
			track_driver.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			fare_relate.setVisibility(View.VISIBLE);
		} else if (status.equalsIgnoreCase("true")) {
			track_driver.setClickable(false);
			track_driver.setBackgroundResource(R.drawable.button_green_diable);
			cancel.setClickable(false);
			cancel.setBackgroundResource(R.drawable.button_red_disable);
		} else if (status.equalsIgnoreCase("booking")) {
			divLine.setVisibility(View.GONE);
			picLayout.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			// In booking mode the DriverName extra is shown with a "Taxi Type: " prefix instead of
			// as a plain name.
			drivername.setText("Taxi Type: " + DriverName);
			calldriver.setVisibility(View.GONE);
			track_driver.setVisibility(View.GONE);
			track_driver.setClickable(false);
			track_driver.setBackgroundResource(R.drawable.button_green_diable);
			cancel.setClickable(true);
			cancel.setBackgroundResource(R.drawable.button_violet);
		}

		pet_icon = (ImageView) findViewById(R.id.pets_icon);

		// Only the exact string "1", in any case, switches to the selected icon; any other value
		// keeps the layout's default icon.
		if (Pets.equalsIgnoreCase("1")) {

			pet_icon.setImageResource(R.drawable.pets_icon_select);
		}

		wheelchair_icon = (ImageView) findViewById(R.id.wheelchair_icon);

		if (Wheelchair.equalsIgnoreCase("1")) {

			wheelchair_icon.setImageResource(R.drawable.wheelchair_icon_select);
		}

		// The picture download starts only when Constant reports a network connection.
		if (Constant.isNetworkAvailable(getApplicationContext())) {
			new DriverPictureAsyncTask().execute();
		}

	}

	@Override
	protected void onResume() {

		super.onResume();
		ctx = this;
		// This activity is appended to the shared Constant.activity list on every resume.
		Constant.activity.add(ctx);
	}

	@Override
	public void onClick(View v) {

		// These are separate ifs comparing view identity, so exactly one branch matches any click.
		if (v == back) {
			finish();
			overridePendingTransition(R.anim.your_left_to_right,
					R.anim.your_right_to_left);
		}

		if (v == track_driver) {

			// Takes the part after the first "-" as the server trip id; for example, "T-42" gives
			// "42". A TripId without "-" throws ArrayIndexOutOfBoundsException here.
			String TRIP[] = TripId.split("-");

			Constant.payloadtripID = TRIP[1];
			Constant.currentDriverMobie = Drivermobile;

			// Driver and pickup values are stored in preferences before TrackDriver starts, so
			// that screen can read them back.
			Constant.savePreferences("TaxiNumber", taxi_number, Tripdetails.this);
			Constant.savePreferences("PlateNumber", plate_number, Tripdetails.this);
			Constant.savePreferences("DriverName", DriverName, Tripdetails.this);
			Constant.savePreferences("DriverPic", Driverpicture, Tripdetails.this);
			Constant.savePreferences("DriverId", DriverId, Tripdetails.this);

			
			Constant.savePreferences("Final_pic_lat", PickUp_Lat, Tripdetails.this);
			Constant.savePreferences("Final_pic_lng", PickUp_Lng, Tripdetails.this);
			
			Intent track = new Intent(Tripdetails.this, TrackDriver.class);

			startActivity(track);
			overridePendingTransition(R.anim.slideinright,
					R.anim.slideoutleft);

		}

		if (v == calldriver) {

			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			// The trimmed number is URI-encoded so characters such as '+' or '#' survive in the
			// tel: URI. ACTION_DIAL only opens the dialer and does not place the call.
			callIntent.setData(Uri.parse("tel:" + Uri.encode(Drivermobile.trim())));
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(callIntent);

		}

		if (v == cancel) {

			// Cancel works only when the button text is "Cancel Trip" and status is "none" or
			// "booking". Each of those cases has its own prompt layout and task, and every other
			// combination shows the toast.
			if (cancel.getText().toString().equalsIgnoreCase("Cancel Trip")
					&& status.equalsIgnoreCase("none")) {
				final Dialog confirmDialog = new Dialog(Tripdetails.this,R.style.DialogSlideAnim);
				confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				confirmDialog.setContentView(R.layout.prompts);
				
				// Copies the dialog's current window attributes, widens the dialog to full width
				// and dims the background. These attributes are applied after show() below.
				final android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
				lp.copyFrom(confirmDialog.getWindow().getAttributes());
				lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
				lp.dimAmount = 0.8f;
				
				// Not cancelable, so the dialog closes only through Yes or No.
				confirmDialog.setCancelable(false);
				Button yes = (Button) confirmDialog.findViewById(R.id.Yes);
				yes.setTypeface(pro,Typeface.BOLD);
				yes.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The dialog stays open when offline, so the user can retry after the
						// internet alert.
						if (Constant.isNetworkAvailable(Tripdetails.this)) {
							confirmDialog.dismiss();
							new CancelAsyncTask().execute();
						} else {
							Constant.show_alert_internet(Tripdetails.this);
						}
					}
				});

				Button no = (Button) confirmDialog.findViewById(R.id.No);
				no.setTypeface(pro,Typeface.BOLD);
				no.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
					}
				});

				confirmDialog.show();
				// The layout params are set after show(), once the dialog window has been
				// displayed.
				confirmDialog.getWindow().setAttributes(lp);

			} else if (cancel.getText().toString()
					.equalsIgnoreCase("Cancel Trip")
					&& status.equalsIgnoreCase("booking")) {
				// Same confirmation flow as above, but using the prompt2 layout and running the
				// airport-booking cancel task.
				final Dialog confirmDialog = new Dialog(Tripdetails.this,R.style.DialogSlideAnim);
				confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				confirmDialog.setContentView(R.layout.prompt2);
				
				final android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
				lp.copyFrom(confirmDialog.getWindow().getAttributes());
				lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
				lp.dimAmount = 0.8f;
				
				confirmDialog.setCancelable(false);
				Button yes = (Button) confirmDialog.findViewById(R.id.Yes);
				yes.setTypeface(pro,Typeface.BOLD);
				yes.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (Constant.isNetworkAvailable(Tripdetails.this)) {
							confirmDialog.dismiss();
							new CancelAirportBookingAsyncTask().execute();
						} else {
							Constant.show_alert_internet(Tripdetails.this);
						}
					}
				});

				Button no = (Button) confirmDialog.findViewById(R.id.No);
				no.setTypeface(pro,Typeface.BOLD);
				no.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
					}
				});

				confirmDialog.show();
				confirmDialog.getWindow().setAttributes(lp);

			} else {
				Toast.makeText(Tripdetails.this,
						"Sorry this will release in next version",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Decodes in two passes: the first pass reads only the image bounds into sizeOptions, and the
	 * second decodes pixels using the sample size computed from those bounds.
	 */
	private Bitmap getScaledBitmap(String picturePath, int width, int height) {
		BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
		sizeOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picturePath, sizeOptions);

		int sampleSize = calculateInSampleSize(sizeOptions, width, height);

		sizeOptions.inJustDecodeBounds = false;
		sizeOptions.inSampleSize = sampleSize;

		return BitmapFactory.decodeFile(picturePath, sizeOptions);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only ID_SCREENDIALOG creates a new dialog; any other id returns whatever progDialog
		// currently holds, which may be null.
		switch (id) {
		case ID_SCREENDIALOG:
			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("Please wait...");
			progDialog.setCanceledOnTouchOutside(false);
			break;
		}

		return progDialog;
	}

	public class DriverPictureAsyncTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			// Shows the spinner over the photo area; onPostExecute hides it whether or not a
			// picture was produced.
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (Driverpicture != null && !Driverpicture.equals("")
					&& !Driverpicture.equals(null)) {

				Log.d("PICTURE", "PICTURE" + Driverpicture);

				try {
					// The downloaded image is forced to 120x120. Any failure, including a null
					// download, is swallowed, and circleBitmap keeps its previous value.
					Bitmap bitmap = Bitmap
							.createScaledBitmap(
									User_profile.DownloadImage(Driverpicture),
									120, 120, true);

					// Crop the downloaded picture to a circle
					circleBitmap = Bitmap.createBitmap(bitmap.getWidth(),
							bitmap.getHeight(), Config.ARGB_8888);
					// CLAMP tiling and a circle of radius width/2 centred in the square fill
					// exactly the inscribed circle; for example, 120 px gives centre (60,60) and
					// radius 60. The rest of the fresh ARGB_8888 bitmap stays transparent.
					BitmapShader shader;
					shader = new BitmapShader(bitmap, TileMode.CLAMP,
							TileMode.CLAMP);
					Paint paint = new Paint();
					paint.setShader(shader);

					Canvas c = new Canvas(circleBitmap);
					c.drawCircle(bitmap.getWidth() / 2,
							bitmap.getHeight() / 2,
							bitmap.getWidth() / 2, paint);

				} catch (Exception e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.setVisibility(View.GONE);
			driverpic.setImageBitmap(circleBitmap);
		}
	}

	public class CancelAsyncTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {

			showDialog(ID_SCREENDIALOG);

		}

		@Override
		protected Void doInBackground(Void... params) {

			String payload = null;

			// Uses the same "prefix-id" split as the track button, so the server receives only the
			// id after the first "-".
			String TRIP[] = TripId.split("-");

			try {

				// Builds a body such as {"trip_id":"42","comments":""}.
				payload = new JSONStringer().object().key("trip_id")
						.value(TRIP[1]).key("comments").value("").endObject()
						.toString();

			} catch (JSONException e) {
				onerror = true;
			}

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The server gets a command name in "cmd" and the JSON string in "pl", sent as a
				// URL-encoded form.
				nameValuePairs.add(new BasicNameValuePair("cmd", "canceltrip"));
				nameValuePairs.add(new BasicNameValuePair("pl", payload));

				client = new DefaultHttpClient();

				post = new HttpPost(Constant.Basepost_url
						+ "user_canceltrip.php");

				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				response = client.execute(post);

				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);

				Log.d("TAGG", "TAGG" + responseText);

				// A reply that is not valid JSON throws JSONException and sets onerror instead of
				// filling object.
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

			// onerror is set when building the payload or the request fails. In that case the
			// internet alert is shown and the flag is reset so the next attempt starts clean.
			if (onerror) {
				Constant.show_alert_internet(Tripdetails.this);
				onerror = false;
			} else {
				try {
					// A "result" equal to "Success", in any case, closes this screen. Otherwise
					// the server's "msg" is shown. A missing key is caught and ignored.
					if (object.getString("result")
							.equalsIgnoreCase("Success")) {
						finish();

					} else {

						Toast.makeText(getApplicationContext(),
								object.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {

				}
			}
			// Dismissed in every branch so the spinner never outlives the request.
			progDialog.dismiss();

		}
	}

	/**
	 * Follows the same steps as CancelAsyncTask, with a different command, endpoint and payload.
	 */
	public class CancelAirportBookingAsyncTask extends
			AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {

			showDialog(ID_SCREENDIALOG);

		}

		@Override
		protected Void doInBackground(Void... params) {

			String payload = null;

			String TRIP[] = TripId.split("-");

			try {

				// The payload pairs the trip id with the user_id saved in preferences, for example
				// {"trip_id":"42","user_id":"7"}.
				payload = new JSONStringer().object().key("trip_id")
						.value(TRIP[1])
						.key("user_id")
						.value(Constant.loadSavedPreferences("user_id",
								Tripdetails.this)).endObject().toString();

			} catch (JSONException e) {
				onerror = true;
			}

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("cmd",
						"cancelairportbooking"));
				nameValuePairs.add(new BasicNameValuePair("pl", payload));

				client = new DefaultHttpClient();

				// The endpoint is built from Constant.Basepost_url in the same way as the trip
				// cancel request.
				post = new HttpPost(Constant.Basepost_url
						+ "user_cancel_airportbooking.php");

				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				response = client.execute(post);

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

			// onerror is set when building the payload or the request fails. In that case the
			// internet alert is shown and the flag is reset so the next attempt starts clean.
			if (onerror) {
				Constant.show_alert_internet(Tripdetails.this);
				onerror = false;
			} else {
				try {
					// Same result handling as the trip cancel: "Success" closes the screen, any
					// other result shows "msg".
					if (object.getString("result")
							.equalsIgnoreCase("Success")) {
						finish();

					} else {

						Toast.makeText(getApplicationContext(),
								object.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {

				}
			}
			// Shared static progDialog, dismissed after either branch.
			progDialog.dismiss();

		}
	}


}
