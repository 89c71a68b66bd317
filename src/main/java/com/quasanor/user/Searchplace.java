/*
 * Lets the user type a place, shows autocomplete suggestions and, once one is picked, resolves it
 * to coordinates and hands it back to the screen named by the comeFrom extra. Each inserted
 * character or search-icon tap clears places and starts BackgroundAsyncTask, which queries the
 * autocomplete endpoint and swaps its results into places for PlaceAdapter. A tap on a suggestion
 * runs GetLocationfromaddress, which geocodes place_Selected into the static lati and longi.
 * Depending on comeFrom, it then opens PickupMapActivity, fills the book-later pickup field, or
 * runs GetEta to show a fare estimate. The tasks share the onerror flag, the object field and the
 * progDialog spinner.
 */
package com.quasanor.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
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

public class Searchplace extends Activity implements View.OnClickListener{

	Button back;
	ImageView Search;
	EditText text;
	String search_place;
	ListView placeslist;
	/**
	 * Suggestion texts shown by PlaceAdapter; positions in the list view map straight to indexes
	 * here.
	 */
	ArrayList<String> places = new ArrayList<String>();
	Typeface pro;
	boolean onerror = false;
	StringBuilder total;
	ProgressBar progress;
	HttpResponse response;
	/**
	 * Trip origin, copied from PickupMapActivity.mLatLng in onCreate and sent by GetEta as
	 * latitude1 and longitude1.
	 */
	public static LatLng source = null;
	JSONObject object;
	String STATUS;
	InputStream inputstream;
	Context ctx;
	static HttpClient client;
	static String responseText;
	static HttpPost post;
	static ProgressDialog progDialog;
	static final int ID_SCREENDIALOG = 1;
	private String place_Selected = "";
	/**
	 * Geocoded coordinates kept as strings; both are set to "" when the geocoder's status is not
	 * OK, and onPostExecute tests for that.
	 */
	public static String longi,lati;
	/**
	 * Compared case-insensitively with "Map" and "booklater"; any other value leads to the
	 * fare-estimate path.
	 */
	String comeFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchplaces);
		pro = Typeface.createFromAsset(getAssets(),"MYRIADPRO_REGULAR.OTF");
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		search_place = getIntent().getStringExtra("location");
		comeFrom = getIntent().getStringExtra("comeFrom");
		progress = (ProgressBar) findViewById(R.id.progressBar1);
		progress.setVisibility(View.GONE);
		source = PickupMapActivity.mLatLng;
		text = (EditText) findViewById(R.id.text);
		// The incoming "location" extra is copied into the field unless it is the placeholder
		// "please wait...".
		if(!search_place.equalsIgnoreCase("please wait..."))
			text.setText(search_place);
		if(!places.isEmpty())
			places.clear();
		// Places the caret after the pre-filled text so typing continues at the end.
		text.setSelection(text.length());
		// An initial autocomplete request runs for whatever text is already in the field.
		if(Constant.isNetworkAvailable(Searchplace.this)){
			new BackgroundAsyncTask().execute();
		}
		Search = (ImageView) findViewById(R.id.search);
		Search.setOnClickListener(this);
		placeslist = (ListView) findViewById(R.id.places_list);

		placeslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				place_Selected = places.get(position);
				// Two labels are rewritten before geocoding: a suggestion containing "syracuse
				// airport" (case-sensitive) becomes "Syracuse Airport", and one containing
				// "Hancock" becomes the longer airport name.
				if (place_Selected.contains("syracuse airport")) {
					place_Selected = "Syracuse Airport";
				}else if (place_Selected.contains("Hancock")) {
					place_Selected = "Hancock International Airport ,Syracuse";
				}

				if(Constant.isNetworkAvailable(Searchplace.this)){
					new GetLocationfromaddress().execute();
				}

			}
		});


		text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				Log.d("", ""+count);
				// count is the number of characters just inserted. A pure deletion has count 0, so
				// it only clears the list and starts no request.
				if(count>0){
					if(!places.isEmpty())
						places.clear();
					placeslist.setAdapter(new PlaceAdapter(getApplicationContext()));
					
						if(Constant.isNetworkAvailable(getApplicationContext())){
							// Every insertion starts another autocomplete request; each one's
							// reply replaces the places list when it returns.
							new BackgroundAsyncTask().execute();
						}
					}else{
						if(!places.isEmpty())
							places.clear();
						placeslist.setAdapter(new PlaceAdapter(getApplicationContext()));
					}
				}
				
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		
			    
		// Forces the soft keyboard open as soon as the screen is created.
		InputMethodManager imm = (InputMethodManager)getSystemService(
					      INPUT_METHOD_SERVICE);
					    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED , 0);


	}
	@Override
	public void onClick(View v) {

		if(v==back){
			finish();
			overridePendingTransition(R.anim.your_left_to_right, R.anim.your_right_to_left);
		}
		if(v == Search){
			if(!places.isEmpty())
				places.clear();
			placeslist.setAdapter(new PlaceAdapter(getApplicationContext()));
		
				if(Constant.isNetworkAvailable(Searchplace.this)){
					new BackgroundAsyncTask().execute();
				}
			}
		}
	
	protected void onResume() {
		super.onResume();
		ctx = Searchplace.this;
		Constant.activity.add(ctx);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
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
	
	public class BackgroundAsyncTask extends AsyncTask<Void , Integer ,Void >{
		/**
		 * Each task collects into its own list, and places is touched only in onPostExecute on the
		 * UI thread.
		 */
		ArrayList<String> found = new ArrayList<String>();

		protected void onPreExecute(){
			// An inline progress bar is used rather than the modal dialog, so the user can keep
			// typing while suggestions load.
			progress.setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = null;
				HttpResponse response = null;
				try {

					// The typed text is URL-encoded, so "New York" is sent as "New+York".
					httpget = new HttpGet(Constant.Maps_url + "place/autocomplete/json?input="+URLEncoder.encode(text.getText().toString(), "UTF-8")+"&types=geocode&language=en&sensor=true&key=YOUR_API_KEY");
					response = httpclient.execute(httpget);
				} catch (Exception ignored) {
					onerror = true;
				}
				// response is null only when building or executing the request threw; nothing is
				// parsed then and onerror is already set.
				if (response != null) {
					InputStream inputstream = response.getEntity().getContent();
					total = new StringBuilder();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputstream));
					try {
						String line;
						while ((line = reader.readLine()) != null) {
							total.append(line);
						}
					} catch (Exception ignored) {
						onerror = true;
					}
					object = new JSONObject(total.toString());
					// Only an OK status adds descriptions. Any other status leaves found empty
					// without flagging an error, so the list ends up empty.
					if(object.getString("status").equalsIgnoreCase("OK")){

						JSONArray array = object.getJSONArray("predictions");
						for(int o = 0;o <array.length();o++){
							JSONObject json = array.getJSONObject(o);
							found.add(json.getString("description"));
						}
					}
				}
			} catch (ClientProtocolException ignored) {
				onerror = true;
			} catch (IOException e) {
				onerror = true;
			} catch (JSONException e) {
				onerror = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.setVisibility(View.GONE);
			// On error the list stays empty, as the typing or the search icon left it.
			if(onerror){
				Toast.makeText(getApplicationContext(), "Not able to find this location", Toast.LENGTH_SHORT).show();
				onerror = false;
			}else{
				// Replaces the list wholesale and attaches a fresh adapter, so the rows shown come
				// from the last task to finish.
				places.clear();
				places.addAll(found);
				placeslist.setAdapter(new PlaceAdapter(getApplicationContext()));
			}
		}
		
	}
		
	public class PlaceAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		
		public PlaceAdapter(Context c)
		{
			mInflater = LayoutInflater.from(c);
		}
		@Override
		public int getCount() {
			return places.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d("position22",""+position);
			ViewHolder holder;
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.custom_placeslist, null);

				holder = new ViewHolder();
				holder.Place = (TextView) convertView.findViewById(R.id.current_location);
				// The typeface is set once, when the holder is created; recycled rows keep it.
				holder.Place.setTypeface(pro, Typeface.NORMAL);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.Place.setText(places.get(position));
			return convertView;
		}
		
		class ViewHolder {
			TextView Place;

		}
	}
	
	
	public class GetLocationfromaddress extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			// The spinner opened here is dismissed in onPostExecute on every branch except the
			// GetEta one, where GetEta's onPostExecute closes it.
			showDialog(ID_SCREENDIALOG);
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = null;
			try {
				// The address is URL-encoded the same way.
				httpget = new HttpGet(
						Constant.Maps_url + "geocode/json?address="+URLEncoder.encode(place_Selected, "UTF-8")+"&key=YOUR_API_KEY");
				response = httpclient.execute(httpget);
				if (response != null) {
					inputstream = response.getEntity().getContent();
					total = new StringBuilder();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputstream));
					String line;
					while ((line = reader.readLine()) != null) {
						total.append(line);
					}
					Log.d("", "LOCATION" + total);
					object = new JSONObject(total.toString());
					if (object.getString("status").equalsIgnoreCase("OK")) {
						JSONArray results = object.getJSONArray("results");
						// Only the first geocoding result is used.
						JSONObject result = results.getJSONObject(0);
						JSONObject geo_detail = result.getJSONObject("geometry");
						JSONObject location = geo_detail.getJSONObject("location");
						longi = location.getString("lng");
						lati = location.getString("lat");
					}else
					{
						// Empty strings mark a non-OK geocoding reply for onPostExecute to report.
						longi = "";
						lati = "";
					}

				}
			} catch (Exception ignored) {
				onerror = true;
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			if (onerror) {
				progDialog.dismiss();
				Toast.makeText(getApplicationContext(),	"Not able to find this location", Toast.LENGTH_SHORT).show();
				onerror = false;
			}else if (lati.equalsIgnoreCase("") && longi.equalsIgnoreCase("")) {
				progDialog.dismiss();
				Toast.makeText(getApplicationContext(),"Not able to get the location", Toast.LENGTH_LONG).show();
			}else {
				if(comeFrom.equalsIgnoreCase("Map")){
					progDialog.dismiss();
							// The same point becomes both the map position and the destination
							// before a new PickupMapActivity is started.
							PickupMapActivity.mLatLng = new LatLng(Double.parseDouble(lati), Double.parseDouble(longi));
							PickupMapActivity.destination_latlng =  new LatLng(Double.parseDouble(lati),Double.parseDouble(longi));
							Intent pickup = new Intent(Searchplace.this,PickupMapActivity.class);
							startActivity(pickup);
							finish();
							overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
							// Finishes every activity registered through onResume, then clears the
							// list, so the freshly started map screen is left on top.
							for(int n=0;n<Constant.activity.size();n++){
								((Activity) Constant.activity.get(n)).finish();
							}
							Constant.activity.clear();
							Log.d("", "LOCATION" + lati + "/////" + longi);
							getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
									);
				}else if (comeFrom.equalsIgnoreCase("booklater")) {
				
						progDialog.dismiss();
						PickupMapActivity.mLatLng =  new LatLng(Double.parseDouble(lati),Double.parseDouble(longi));
						// For book-later, the chosen place name goes into the calendar screen's
						// pickup field and this screen closes without starting anything.
						CalendarView.pickup.setText(place_Selected);
						finish();
					}else{
					// The spinner stays up while GetEta runs.
					new GetEta().execute();
				}

			}
		}
	}
	
	public class GetEta extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {

			String pl = null;
			try {
				// Origin coordinates are sent as numbers from source, destination coordinates as
				// the geocoded strings, together with an empty driver_type and the selected taxi
				// type.
				pl = new JSONStringer()
						.object()
						.key("latitude1").value(source.latitude)
						.key("longitude1").value(source.longitude)
						.key("latitude2").value(lati)
						.key("longitude2").value(longi)
						.key("driver_type").value("")
						.key("taxi_type").value(PickupMapActivity.taxiType_fare)
						.key("admin_id").value("4")
						.endObject().toString();
			} catch (JSONException e1) {
				onerror=true;
			}

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("cmd", "eta"));
				nameValuePairs.add(new BasicNameValuePair("pl", pl));
				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url+"eta.php");
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG","TAGG"+responseText);
				object = new JSONObject(responseText);
			}catch (UnsupportedEncodingException e) {
				onerror=true;
			}catch (ParseException e) {
				onerror=true;
			}catch (IOException e) {
				onerror=true;
			}catch (JSONException e) {
				onerror=true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (onerror) {
				Constant.show_alert_internet(Searchplace.this);
				onerror = false;
			} else {
				try {

					if (object.getString("result").equalsIgnoreCase("Success")) {
						Double value = Double.parseDouble(object.getString("amount"));
						// Rounds to two decimals, so an amount of "12.5" shows as "12.50" and
						// "7.456" as "7.46".
						String amount = String.format("%.2f", value);
						// Writes the estimate and the place name straight into PickupMapActivity's
						// static views, then closes this screen to return there.
						PickupMapActivity.fare.setText("Estimated Fare: $"+amount+"\n(This is just an estimate and may be less or more)");
						PickupMapActivity.destination.setText(place_Selected);
						finish();
						overridePendingTransition(R.anim.your_left_to_right, R.anim.your_right_to_left);
					} else {
						Toast.makeText(getApplicationContext(),
								object.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ignored) {

				}
			}
			// The dismissal runs after every branch, including errors and a non-Success result.
			progDialog.dismiss();
		}
	}
}
