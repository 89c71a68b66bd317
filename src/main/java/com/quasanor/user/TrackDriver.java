/*
 * Shows a map that follows the assigned driver toward the user's pickup point, and lets the user
 * call the driver or cancel the trip. A Timer ticks every 4000 ms. Through a main-thread Handler,
 * each tick starts a task that posts the driver id to the server and reads back lat/lng. Each fix
 * is appended to driver_Current_Location, and the driver and user markers are created on the first
 * success. A replay Runnable, first run 30 s after onCreate, animates the driver marker to each
 * queued fix in turn, 4000 ms per step. Both network tasks write the shared object and onerror
 * fields, which their onPostExecute methods then read.
 */
package com.quasanor.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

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
import org.w3c.dom.Document;

public class TrackDriver extends Activity implements OnClickListener{

	/**
	 * Created on the first successful poll. The replay loop passes it to animateMarker, which
	 * reads its position.
	 */
	Marker mDriverMarker=null;
	BitmapDescriptor mDriverBitmapDescriptor=null;
	private GoogleMap mGoogleMap=null;
	Marker mUserMarker=null;
	BitmapDescriptor mUserBitmapDescriptor=null;
	Button call,back,cancel;
	/**
	 * Static, so it outlives this instance. onStart fills it from the device location only while
	 * it is null; later starts just recentre on it.
	 */
	public static LatLng mLatLng=null;
	LatLng driverlocation=null;
	LatLng Latsdriverlocation=null;
	LatLng userlocation=null;
	Typeface pro;
	static String  responseText;
	/**
	 * Set by either task's doInBackground on any failure, and cleared in onPostExecute once the
	 * alert has been shown.
	 */
	Boolean onerror=false;
	HttpResponse response;
	static HttpClient client;
	static ProgressDialog progDialog;
	/**
	 * Used as both the delay and the period of the poll Timer, so polls run at 4 s, 8 s, 12 s and
	 * so on after onCreate.
	 */
	int time=4000;
	static HttpPost post;
	/**
	 * Holds the last parsed server response. The cancel task and the poll task both write it, and
	 * each onPostExecute reads it.
	 */
	JSONObject object;
	String STATUS;
	Bitmap circleBitmap;
	RelativeLayout infowindow_track;
	TextView track_name,track_taxinumber,track_plateNumber;
	ImageView ontrack_image;
	/**
	 * Cancelled by the back button, onBackPressed, onDestroy and a successful trip cancel.
	 */
	public static Timer updates;
	
	List<Polyline> polylines=new ArrayList<Polyline>();
	GMapV2Direction md;
	private LatLng start, end;
	Polyline polyline;
	protected LocationManager mLocationManager = null;
	protected Location myLocation = null;
	Context ctx;
	/**
	 * Once true, the Handler stops starting poll tasks, although the Timer keeps ticking.
	 */
	Boolean cancelled=false;

	/**
	 * Fixes from the server in arrival order, one per successful poll. The replay loop consumes
	 * them through replayIndex.
	 */
	ArrayList<LatLng> driver_Current_Location=new ArrayList<LatLng>();
	Handler replayHandler;
	Runnable replay;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.trackdriver);

		pro=Typeface.createFromAsset(getAssets(), "MYRIADPRO_REGULAR.OTF");
		ctx=TrackDriver.this;

		// Relaxes StrictMode on the main thread for API levels above the GINGERBREAD constant. As
		// a result, blocking work run there, such as User_profile.DownloadImage in track_driver,
		// is not flagged.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) 
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		MapFragment fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_view);

		mGoogleMap = fragment.getMap();
		mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
		mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
		mGoogleMap.getUiSettings().setCompassEnabled(false);
		mLocationManager =(LocationManager)getSystemService(Context.LOCATION_SERVICE);

		// If the first zoom throws, the code treats location as unavailable and offers the
		// location settings screen.
		try {
			mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(14));
		} 
		catch (Exception e) {

			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 
				{
					switch (which)
					{
					case DialogInterface.BUTTON_POSITIVE:
						// Request code 0 only marks where the settings screen was started from.
						startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();

						break;
					}
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(TrackDriver.this);
			builder.setTitle("GPS");
			builder.setMessage("Please enable GPS to use this application")
			.setPositiveButton("GPS Setting", dialogClickListener)
			.setNegativeButton("Cancel", dialogClickListener).show();
		}

		call=(Button) findViewById(R.id.CallDriver);
		call.setTypeface(pro, Typeface.BOLD);
		call.setOnClickListener(this);
		cancel=(Button) findViewById(R.id.CancelTrip);
		cancel.setTypeface(pro, Typeface.BOLD);
		cancel.setOnClickListener(this);
		back=(Button) findViewById(R.id.back);
		back.setOnClickListener(this);

		Drawable driver_icon = getResources().getDrawable(R.drawable.limo_marker);
		driver_icon.setBounds(-driver_icon.getIntrinsicWidth() / 2, -driver_icon.getIntrinsicHeight(), driver_icon.getIntrinsicWidth() / 2, 0);
		// The cast requires the resource to be a BitmapDrawable; any other drawable type throws
		// ClassCastException here.
		Bitmap driver_b = ((BitmapDrawable) driver_icon).getBitmap();
		mDriverBitmapDescriptor =BitmapDescriptorFactory.fromBitmap(driver_b);

		Drawable user_icon = getResources().getDrawable(R.drawable.taxi_userlogo);
		user_icon.setBounds(-user_icon.getIntrinsicWidth() / 2, -user_icon.getIntrinsicHeight(), user_icon.getIntrinsicWidth() / 2, 0);
		Bitmap user_b = ((BitmapDrawable) user_icon).getBitmap();
		mUserBitmapDescriptor =BitmapDescriptorFactory.fromBitmap(user_b);

		infowindow_track=(RelativeLayout) findViewById(R.id.info_layout);
		// The panel stays hidden until track_driver shows it after the first successful poll.
		infowindow_track.setVisibility(View.GONE);

		track_name=(TextView) findViewById(R.id.taxi_name);
		track_taxinumber=(TextView) findViewById(R.id.taxinumber);
		track_plateNumber=(TextView) findViewById(R.id.platenumber);
		ontrack_image=(ImageView) findViewById(R.id.profileimage);

		// The first poll runs immediately, 4000 ms before the Timer's first tick.
		new GetDriverCurrentLocationTimeTask().execute();

		replayHandler = new Handler();
		// Creates the static progDialog through onCreateDialog(ID_SCREENDIALOG). The runnable below
		// relies on it being non-null when it first runs.
		showDialog(ID_SCREENDIALOG);
		
		// Moves the driver marker through the queued positions, one step per tick
		replay = new Runnable() {

			@Override
			public void run() 
			{
				if (progDialog.isShowing()) 
				{
					progDialog.dismiss();
				}

				// replayIndex is a field and is never reset here, so each queued fix is animated once,
				// in arrival order.
				if(replayIndex < driver_Current_Location.size()) 
				{
					animateMarker(mDriverMarker, driver_Current_Location.get(replayIndex), false);
					replayIndex++;
				} 
				else
				{
					replayHandler.removeCallbacks(replay);
				}
				Log.d("","RUN");
				// The else branch removes pending posts before this repost, so the loop keeps
				// ticking every 4000 ms. It resumes animating as soon as new fixes land in the
				// queue.
				replayHandler.postDelayed(this, 4000);
			}
		};
		Log.d("","RUN1");
		// The first replay runs 30 s in. By then up to 8 fixes have queued (polls at 0, 4, ..., 28
		// s). With one fix added and one replayed every 4 s, the marker stays about that far
		// behind the latest fix.
		replayHandler.postDelayed(replay, 30000);
		
		updates = new Timer();
		// schedule(task, delay, period) runs UpdateTimer on the Timer's own background thread.
		updates.schedule(new UpdateTimer(), time, time);
	}

	/**
	 * Picks the first non-null source in this order: the map's my-location layer, the listener's
	 * last fix, GPS last-known, then any provider with a last-known fix, in getAllProviders order.
	 * Returns null when none has one.
	 */
	private Location GetLocation()
	{
		Location bestLocation = null;

		Location loc = mGoogleMap.getMyLocation();

		if( loc != null ) { bestLocation = loc; }
		else if( myLocation != null ) { bestLocation = myLocation; }
		else // Try to obtain "last known location"
		{
			loc = mLocationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );

			if( loc != null ) { bestLocation = loc; }
			else
			{
				List<String> providers = mLocationManager.getAllProviders();
				if( providers != null )
				{
					for( String provider: providers )
					{
						loc = mLocationManager.getLastKnownLocation( provider );
						if( loc != null ) { bestLocation = loc; break; }
					}
				}
			}
		}
		return bestLocation;
	}


	@Override
	protected void onPause() 
	{
		super.onPause();
		// Stops both location sources while the screen is not in front; onResume turns them back
		// on.
		mGoogleMap.setMyLocationEnabled(false);
		mLocationManager.removeUpdates(locationListner);
		Constant.Map_Activity=false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Asks for the best enabled provider with fine accuracy. If none is enabled, no updates
		// are requested and only the map layer and last-known fixes remain.
		Criteria crit = new Criteria();
		crit.setAccuracy(Criteria.ACCURACY_FINE);

		String provider = mLocationManager.getBestProvider(crit, true);

		if( provider != null )
		{
			// A 1 ms interval and 0 m distance accept the first update at once. The listener then
			// unregisters itself, so this yields at most one fix per resume.
			mLocationManager.requestLocationUpdates( provider, 1 /* 1 milisecond */, 0, locationListner );
		}
		mGoogleMap.setMyLocationEnabled(true);

		myLocation = GetLocation();
		// Registers this screen once in the shared list, which CancelAsyncTask later finishes
		// wholesale.
		if (!Constant.activity.contains(ctx)) Constant.activity.add(ctx);
	}

	/**
	 * A single-shot listener: it stores one fix in myLocation and removes itself.
	 */
	private LocationListener locationListner = new LocationListener()
	{
		public void onLocationChanged( Location location )
		{
			myLocation = location;
			mLocationManager.removeUpdates(this);
		}

		public void onProviderDisabled( String provider )
		{


		}

		public void onProviderEnabled( String provider )
		{

		}

		public void onStatusChanged( String provider, int status, Bundle extras )
		{

		}
	};


	@Override
	protected void onStart()
	{
		super.onStart();

		// When GetLocation returns null, getLatitude throws NullPointerException. The catch below
		// then shows the GPS prompt instead of centring the map.
		if(mLatLng==null) 
		{
			try
			{
				mGoogleMap.setMyLocationEnabled(true);
				myLocation = GetLocation();

				double latitude=myLocation.getLatitude();

				double longitude=myLocation.getLongitude();

				mLatLng = new LatLng(latitude, longitude);

				mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(mLatLng));

				mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(14));

			}	
			catch (Exception e) 
			{

				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
						switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(TrackDriver.this);
				builder.setTitle("GPS");
				builder.setMessage("Please enable GPS to use this application")
				.setPositiveButton("GPS Setting", dialogClickListener)
				.setNegativeButton("Cancel", dialogClickListener).show();
			}
		}
		else 
		{
			// Later instances recentre on the location stored by the first one, without a new
			// lookup.
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(mLatLng));
			mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(14));
			
		}
	}

	@Override
	public void onClick(View v) 
	{

		// Stops polling and replay so no task or animation targets the finishing screen. onDestroy
		// cancels both again, and a second Timer.cancel has no effect.
		if (v==back) 
		{
			finish();
			overridePendingTransition(R.anim.your_left_to_right, R.anim.your_right_to_left);
			driver_Current_Location.clear();
			updates.cancel();
			replayHandler.removeCallbacks(replay);
		}

		if(v==call ) 
		{
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			// The number is trimmed and URI-encoded. ACTION_DIAL only opens the dialer with it
			// filled in; the user still places the call.
			callIntent.setData(Uri.parse("tel:" + Uri.encode(Constant.currentDriverMobie.trim())));
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(callIntent);
		}

		if (v == cancel) 
		{
			// A non-cancellable custom dialog, so it closes only through Yes or No.
			final Dialog confirmDialog = new Dialog(TrackDriver.this,R.style.DialogSlideAnim);
			confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			confirmDialog.setContentView(R.layout.prompts);
			// Full-width parameters with 0.8 dim, copied from the dialog's window and applied
			// after show().
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(confirmDialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.dimAmount=0.8f;
			confirmDialog.setCancelable(false);
			Button yes=(Button) confirmDialog.findViewById(R.id.Yes);
			yes.setTypeface(pro, Typeface.BOLD);
			yes.setOnClickListener(new OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					// When offline, the confirm dialog stays open and only the connection alert
					// appears.
					if(Constant.isNetworkAvailable(TrackDriver.this)) 
					{
						confirmDialog.dismiss();
						new CancelAsyncTask().execute();
					}
					else 
					{
						Constant.show_alert_internet(TrackDriver.this);
					}
				}
			});

			Button no=(Button) confirmDialog.findViewById(R.id.No);
			no.setTypeface(pro, Typeface.BOLD);
			no.setOnClickListener(new OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					confirmDialog.dismiss();
				}
			});
			confirmDialog.show();
			confirmDialog.getWindow().setAttributes(lp);
		}
	}

	/**
	 * Moves the marker linearly from its current position to toPosition over 4000 ms, the replay
	 * loop's step, with frames about 16 ms apart (about 250 frames). The camera follows the marker
	 * on every frame. For example, at 2000 ms t = 0.5 and the marker sits at the midpoint.
	 */
	public void animateMarker(final Marker marker, final LatLng toPosition, final boolean hideMarker) 
	{
		// The Handler binds to the calling thread, so frames run where the replay loop runs, on
		// the main thread.
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		final long duration = 4000;

		final Projection proj = mGoogleMap.getProjection();
		// The round trip through screen pixels starts the interpolation from the marker's position
		// as projected in the current view.
		final Point startPoint = proj.toScreenLocation(marker.getPosition());
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final Interpolator interpolator = new LinearInterpolator();

		handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float)elapsed/duration);
				double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
				double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));

				// The loop ends on the first frame where t reaches 1. The replay passes hideMarker
				// false, so the marker ends visible.
				if (t < 1.0) 
				{
					handler.postDelayed(this, 16);

				} 			
				else
				{				
					if (hideMarker) 
					{
						marker.setVisible(false);
					} 
					else 
					{
						marker.setVisible(true);
					}
				}
			}
		});
	}

	public class CancelAsyncTask extends AsyncTask<Void, Integer, Void> 
	{
		@Override
		protected void onPreExecute() 
		{
			// showDialog reuses the dialog cached for ID_SCREENDIALOG, so it still reads
			// "Searching for your driver...". onPostExecute dismisses it on every path.
			showDialog(ID_SCREENDIALOG);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			String payload = null;

			try 
			{
				// Builds {"trip_id": ..., "comments": ""}. It is sent as form field pl beside
				// cmd=canceltrip.
				payload = new JSONStringer().object().key("trip_id").value(Constant. payloadtripID).key("comments").value("").endObject().toString();
			} 
			catch (JSONException e1) 
			{
				// If the payload fails to build, it stays null, but the request still goes out and
				// onerror already forces the alert.
				onerror = true;
			}

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("cmd","canceltrip"));
			nameValuePairs.add(new BasicNameValuePair("pl",payload));

			try 
			{
				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url+"user_canceltrip.php");
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// A blocking request; it runs on the AsyncTask's worker thread.
				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response",responseText);
				Log.d("TAGG","TAGG"+responseText);
				object = new JSONObject(responseText);
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				onerror = true;
			} 
			catch (ParseException e) 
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
		protected void onPostExecute(Void result) 
		{
			// Every failure, whether encoding, network or JSON, shows the same connection alert.
			if (onerror) 
			{
				Constant.show_alert_internet(TrackDriver.this);
				onerror = false;
			}
			else 
			{
				try 
				{
					// "result" is compared to "Success" ignoring case; any other value shows the
					// server's "msg". A missing key throws JSONException, which the empty catch
					// swallows.
					if (object.getString("result").equalsIgnoreCase("Success")) 
					{
						// Finishes every registered screen, this one included, then clears the
						// list and opens the pickup map fresh.
						for (int i = 0; i < Constant.activity.size(); i++)
						{
							((Activity) Constant.activity.get(i)).finish();
						}
						Constant.activity.clear();					
						Intent map=new Intent(getApplicationContext(),PickupMapActivity.class);
						startActivity(map);
						finish();
						overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
						if (updates!=null)
						{
							updates.cancel();
						}
						new GetDriverCurrentLocationTimeTask().cancel(true);
					}
					else 
					{
						Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} 
				catch (Exception e) 
				{
				}
			}
			// Dismissal runs on both the error and the response branch.
			progDialog.dismiss();
		}


	}


	public void track_driver(String lat,String lng)
	{
		// Fills the info panel from saved preferences. It runs on every successful poll, so the
		// picture is loaded again every 4 s.
		infowindow_track.setVisibility(View.VISIBLE);

		track_name.setText(Constant.loadSavedPreferences("DriverName", TrackDriver.this));
		track_taxinumber.setText("Taxi Number: "+Constant.loadSavedPreferences("TaxiNumber", TrackDriver.this));
		// The label reads "Car Model" when BookDriverType equals "BLackCar" ignoring case; any
		// other type shows "Plate Number".
		if (Constant.loadSavedPreferences("BookDriverType", TrackDriver.this).equalsIgnoreCase("BLackCar"))
		{
			track_plateNumber.setText("Car Model: "+Constant.loadSavedPreferences("PlateNumber", TrackDriver.this));
		}
		else
		{
			track_plateNumber.setText("Plate Number: "+Constant.loadSavedPreferences("PlateNumber", TrackDriver.this));
		}

		try
		{
			Bitmap myImgae = User_profile.DownloadImage(Constant.loadSavedPreferences("DriverPic", TrackDriver.this));
			// The picture is scaled to 80x80 and drawn through a shader as a circle of radius 40
			// at (40, 40). The ARGB_8888 corners outside the circle stay transparent. Any failure
			// leaves the previous image in place.
			Bitmap b1 = Bitmap.createScaledBitmap(myImgae,80,80, true);

			circleBitmap = Bitmap.createBitmap(b1.getWidth(), b1.getHeight(), Bitmap.Config.ARGB_8888);
			BitmapShader shader = new BitmapShader (b1,  TileMode.CLAMP, TileMode.CLAMP);
			Paint paint = new Paint();
			paint.setShader(shader);
			Canvas c = new Canvas(circleBitmap);
			c.drawCircle(b1.getWidth()/2, b1.getHeight()/2, b1.getWidth()/2, paint);
			ontrack_image.setImageBitmap(circleBitmap);
			
		}
		catch (Exception e)
		{
		}	
	}

	/**
	 * Clears earlier route lines, fetches the route through GMapV2Direction on a new thread, and
	 * builds a 10 px green polyline. The line is posted to myHandler, created on the calling
	 * thread, which therefore needs a Looper.
	 */
	public void get_diection(final LatLng start,final LatLng end)
	{
		Handler myHandler = new Handler();
		new Thread(new Runnable() {
			public void run() 
			{
				if (!polylines.isEmpty())
				{

					for (Polyline pylines : polylines) 
					{
						pylines.remove();
					}
					polylines.clear();
				}
				md = new GMapV2Direction();
				Log.d("","LOCATION"+String.valueOf(start)+"/////"+String.valueOf(end));
				final Document doc = md.getDocument(start, end);
				md.getDurationValue(doc);
				md.getDistanceText(doc);
				md.getStartAddress(doc);
				md.getCopyRights(doc);
				ArrayList<LatLng> directionPoint = md.getDirection(doc);
				final PolylineOptions rectLine = new PolylineOptions().width(10).color(Color.parseColor("#0c520b"));

				for (int i = 0; i < directionPoint.size(); i++) 
				{
					rectLine.add(directionPoint.get(i));
				}
				myHandler.post(new Runnable() 
				{
					@Override
					public void run() 
					{
						polyline = mGoogleMap.addPolyline(rectLine);
						polylines.add(polyline);
					}
				});
			}
		}).start();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id) 
		{
		case ID_SCREENDIALOG:
		{
			// Activity caches managed dialogs per id, so this runs only on the first
			// showDialog(ID_SCREENDIALOG) of each instance.
			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("Searching for your driver...");
			progDialog.setCanceledOnTouchOutside(false);

			break;
		}
		}
		// Returns the static progDialog for every id. For other ids, that is whatever
		// dialog was last created, or null.
		return progDialog;
	}

	static final int ID_SCREENDIALOG = 1;

	/**
	 * Index of the next queued fix for the replay loop. It only increases, so each fix is replayed
	 * at most once.
	 */
	int replayIndex=0;

	/**
	 * Runs on the Timer thread and only forwards a message, so the poll task is started from the
	 * main thread, where AsyncTask.execute must be called.
	 */
	public class UpdateTimer extends TimerTask
	{
		@Override
		public void run() 
		{
			handler.sendEmptyMessage(0);

		}
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there. Ticks
	 * with no network are skipped without any alert.
	 */
	final Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if (Constant.isNetworkAvailable(TrackDriver.this)) 
			{  
				if(!cancelled)
				{
					new GetDriverCurrentLocationTimeTask().execute();
				}
			} 
		}
	};

	public class GetDriverCurrentLocationTimeTask extends AsyncTask<Void, Integer, Void> 
	{
		@Override
		protected void onPreExecute() 
		{

		}
		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
			// Setting cancelled here stops the Handler from starting any further polls.
			cancelled= true;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			String payload = null;

			try 
			{
				// Builds {"driver_id": saved DriverId}, sent with cmd=drivercurrentloc.
				payload = new JSONStringer().object().key("driver_id").value(Constant.loadSavedPreferences("DriverId", TrackDriver.this)).endObject().toString();
			} 
			catch (JSONException e1) 
			{
				onerror = true;
			}

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("cmd","drivercurrentloc"));
			nameValuePairs.add(new BasicNameValuePair("pl",payload));

			try 
			{
				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url+"user_drivercurrentloc.php");
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response",responseText);
				Log.d("TAGG","TAGG"+responseText);
				object = new JSONObject(responseText);
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				onerror = true;
			} 
			catch (ParseException e) 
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
		protected void onPostExecute(Void result) 
		{
			if (onerror) 
			{
				Constant.show_alert_internet(TrackDriver.this);
				onerror = false;					
			}
			else 
			{
				try 
				{ 	
					if (cancelled) 
					{
						new GetDriverCurrentLocationTimeTask().cancel(true);
					}
					// lat and lng arrive as strings. A value that fails Double.parseDouble throws
					// NumberFormatException into the empty catch, and that poll adds nothing.
					if (object.getString("result").equalsIgnoreCase("Success")) 
					{	
						String lat= object.getString("lat");
						String lng= object.getString("lng");

						Double fLat = Double.parseDouble(lat);
						Double fLong = Double.parseDouble(lng);

						driverlocation= new LatLng(fLat, fLong);

						// Each success appends a fix even if the position has not changed, so some
						// replay steps may leave the marker where it is.
						driver_Current_Location.add(driverlocation);

						// The pickup point comes from the saved Final_pic_lat and Final_pic_lng
						// preferences.
						userlocation= new LatLng(Double.parseDouble(Constant.loadSavedPreferences("Final_pic_lat", TrackDriver.this)), Double.parseDouble(Constant.loadSavedPreferences("Final_pic_lng", TrackDriver.this)));

						// Both markers are created once. After that, only the replay loop moves
						// the driver marker, and the camera jumps only to this first fix.
						if (mDriverMarker == null) 
						{
							mDriverMarker = mGoogleMap.addMarker(new MarkerOptions()
							.position(driverlocation)
							.icon(mDriverBitmapDescriptor));
							mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(driverlocation));
						}

						if (mUserMarker == null)
						{
							mUserMarker = mGoogleMap.addMarker(new MarkerOptions()
							.position(userlocation)
							.icon(mUserBitmapDescriptor));
						}	
						track_driver(lat, lng);
		
					}
					else
					{
						// On any non-success result, the server's message is shown and cancelled
						// is set, ending further polls.
						new GetDriverCurrentLocationTimeTask().cancel(true);
						Toast.makeText(TrackDriver.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
						cancelled= true;
					}
				} 
				catch (Exception e) 
				{

				}
			}
		}

	}

	@Override
	public void onBackPressed() 
	{
		// super.onBackPressed finishes the screen. Clearing the queue and stopping the loops
		// mirrors the back button.
		super.onBackPressed();
		driver_Current_Location.clear();
		updates.cancel();
		replayHandler.removeCallbacks(replay);
	}

	@Override
	protected void onDestroy() 
	{
		// However the screen was closed, the poll timer and the replay loop stop with it.
		super.onDestroy();
		// Stops the poll timer and the replay loop. A Timer cancelled earlier by another path
		// ignores this call.
		updates.cancel();
		replayHandler.removeCallbacks(replay);
	}
}
