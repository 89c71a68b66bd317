/*
 * Shows the signed-in user's saved places in a list and lets them delete one or open the pickup
 * map centred on it. If the network is available, onCreate starts BackgroundAsyncTask, which posts
 * the user id to the server; its onPostExecute parses the "data" array into the five parallel
 * lists and attaches a PlaceAdapter. A row's delete icon stores the row index in pos and starts
 * delete_favouriteplaces, which removes that index from every list once the server reports
 * success, then rebuilds the adapter. The tasks share the response object, the onerror flag and
 * the static progDialog, which onCreateDialog builds when onPreExecute calls showDialog and which
 * each onPostExecute dismisses.
 */
package com.quasanor.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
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

public class Favouriteplaces extends Activity implements View.OnClickListener {
	HttpResponse response;
	/**
	 * Static, like post and responseText, so every task in every instance overwrites the same
	 * client, request and reply text.
	 */
	static HttpClient client;
	static HttpPost post;
	static String responseText;
	Context ctx;
	/**
	 * Parsed server reply: each task writes it in doInBackground and its onPostExecute reads it
	 * back on the UI thread.
	 */
	JSONObject object;
	Typeface pro;
	StringBuilder total;
	Button back;
	/**
	 * Static and only assigned in onCreateDialog, so a task's onPostExecute depends on showDialog
	 * having run in its onPreExecute.
	 */
	static ProgressDialog progDialog;
	TextView header;
	InputStream inputstream;
	ListView placeslist;
	/**
	 * These five lists run in parallel: index i in each one describes the same place. They are
	 * filled together and shrunk together, and PlaceAdapter counts rows by id alone.
	 */
	ArrayList<String> area = new ArrayList<String>();
	ArrayList<String> address = new ArrayList<String>();
	ArrayList<String> id = new ArrayList<String>();
	ArrayList<String> latitude = new ArrayList<String>();
	ArrayList<String> longitude = new ArrayList<String>();
	String STATUS;
	/**
	 * Set by any failing step of a background task; each onPostExecute that reports the failure
	 * clears it, so the next task starts clean.
	 */
	Boolean onerror = false;
	/**
	 * Row index chosen for deletion; set by the row's delete listener before
	 * delete_favouriteplaces starts, then read by both its doInBackground and onPostExecute.
	 */
	int pos;
	ImageView close;

	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favourite_places);
		pro = Typeface
				.createFromAsset(getAssets(), "MYRIADPRO_REGULAR.OTF");
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		header = (TextView) findViewById(R.id.textView3);
		header.setTypeface(pro, Typeface.BOLD);
		placeslist = (ListView) findViewById(R.id.driverslist);
		// When offline no load task starts, so the list never gets an adapter and stays blank
		// behind the alert.
		if (Constant.isNetworkAvailable(Favouriteplaces.this))
		new BackgroundAsyncTask().execute();
		else
			Constant.show_alert_internet(Favouriteplaces.this);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
			overridePendingTransition(R.anim.your_left_to_right,
					R.anim.your_right_to_left);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ctx = this;
		// Adds this screen to Constant.activity once. The pickup button finishes every activity in
		// that list, so this screen closes along with the rest.
		if (!Constant.activity.contains(ctx)) Constant.activity.add(ctx);

	}

	static final int ID_SCREENDIALOG = 1;

	/**
	 * The managed-dialog call showDialog asks for a dialog only on first use of an id, so one
	 * spinner is built and kept in the static field. Any other id returns whatever progDialog
	 * already holds.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case (ID_SCREENDIALOG):
			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("Please wait...");
			// The spinner stays up until a task's onPostExecute dismisses it.
			progDialog.setCanceledOnTouchOutside(false);
			break;
		}
		return progDialog;
	}

	// Loads the user's favourite places and fills the list
	public class BackgroundAsyncTask extends AsyncTask<Void, Integer, Void> {

		@SuppressWarnings("deprecation")
		protected void onPreExecute() {
			showDialog(ID_SCREENDIALOG);
		}

		protected Void doInBackground(Void... unused) {
			// If building the payload throws, onerror is set and the request below still goes out;
			// onPostExecute then shows the network alert whatever the reply.
			String userData = null;
			try {
				userData = new JSONStringer()
						.object()
						.key("user_id")
						.value(Constant.loadSavedPreferences("user_id",
								Favouriteplaces.this))
						.key("admin_id")
						.value("4")
						.endObject().toString();
			} catch (JSONException e) {
				onerror = true;
			}

			/* request parameters list */
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("cmd", "favoriteplace"));
			params.add(new BasicNameValuePair("pl", userData));

			try {
				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url
						+ "user_favorite_place.php");
				post.setEntity(new UrlEncodedFormEntity(params));
				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG", "TAGG" + responseText);
				// A reply that is not JSON throws JSONException here, which also ends in the
				// network alert.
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

		protected void onPostExecute(Void unused) {
			progDialog.dismiss();
			if (onerror) {
				Constant.show_alert_internet(Favouriteplaces.this);
				onerror = false;

			} else

				try {
					// Case is ignored, so "success" or "SUCCESS" also counts; any other result,
					// including a missing data list, takes the dialog branch.
					if (object.getString("result").equalsIgnoreCase("Success")) {
						JSONArray jsonarray = object.getJSONArray("data");
						// Each entry appends to all five lists at the same index.
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							area.add(jsonobject.getString("favorite_location"));
							address.add(jsonobject.getString("address"));
							latitude.add(jsonobject.getString("latitude"));
							longitude.add(jsonobject.getString("longitude"));
							id.add(jsonobject.getString("id"));
						}
					}
					else
					{
						// The dialog cannot be cancelled, and its OK button closes this screen
						// with the back animation.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Favouriteplaces.this);
						builder.setMessage("No Favorite place found!").setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
														finish();
														overridePendingTransition(
																R.anim.your_left_to_right,
																R.anim.your_right_to_left);
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}
				} catch (Exception e) {

				}

			// Runs in both branches; after an error nothing was appended, so the adapter reports
			// zero rows.
			placeslist
			.setAdapter(new PlaceAdapter(getApplicationContext()));

		}
	}
	/**
	 * Row count comes from id alone; getItem and getItemId both return the position itself.
	 */
	public class PlaceAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public PlaceAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return id.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows reuse their ViewHolder from the view tag. Both click listeners are
		 * reattached on every call because a recycled row may now stand for a different position.
		 */
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.custom_favplaces, null);
				holder = new ViewHolder();
				holder.area = (TextView) convertView.findViewById(R.id.area);
				holder.delete = (ImageView) convertView.findViewById(R.id.close);             
				holder.pickup = (Button) convertView.findViewById(R.id.pic_up);
				// Set only when a row is first inflated, since a recycled row keeps its typeface.
				holder.area.setTypeface(pro, Typeface.BOLD);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.area.setText(area.get(position));

			holder.pickup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("", "LOCATION" + lati + "/////" + longi);
					PickupMapActivity.mLatLng = new LatLng(Double
							.parseDouble(latitude.get(position)), Double
							.parseDouble(longitude.get(position)));
					// Finishes every tracked screen, this one included, then empties the list
					// before the map starts.
					for (int i = 0; i < Constant.activity.size(); i++) {
						((Activity) Constant.activity.get(i)).finish();
					}
					Constant.activity.clear();
					Intent map = new Intent(Favouriteplaces.this,
							PickupMapActivity.class);
					startActivity(map);
					finish();
					overridePendingTransition(R.anim.slideinright,
							R.anim.slideoutleft);

				}
			});
			holder.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Kept in a field because the delete task takes no arguments; a second tap
                    // before the first task ends replaces it.
                    pos = position;
                    if(Constant.isNetworkAvailable(Favouriteplaces.this))
                     new delete_favouriteplaces().execute();
                    else
                        Constant.show_alert_internet(Favouriteplaces.this);
                }
            });
			return convertView;
		}

		class ViewHolder {
			TextView area;
			ImageView delete;
			Button pickup;
		}

	}

	/** Looks up the coordinates of place_Selected with the geocoding service and opens the pickup map there **/
	public class GetLocationfromaddress extends AsyncTask<Void, Integer, Void> {

		protected void onPreExecute() {
			showDialog(ID_SCREENDIALOG);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A fresh client is made for each lookup.
			HttpClient httpclient = new DefaultHttpClient();
			try {
				// Prepare a request object
				String url = Constant.Maps_url
						+ "geocode/json?address="
						+ place_Selected
						+ "&key=YOUR_GOOGLE_MAPS_API_KEY";
				// Removes every space in the whole URL, including those inside the address: "Main
				// Street" becomes "MainStreet".
				url = url.replace(" ", "");
				HttpGet httpget = new HttpGet(url);
				response = httpclient.execute(httpget);
				if (response != null) {
					inputstream = response.getEntity().getContent();
					total = new StringBuilder();
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(inputstream));
					String line;
					// Lines are joined with no separator, which JSON parsing tolerates.
					while ((line = rd.readLine()) != null) {
						total.append(line);
					}
					Log.d("", "LOCATION" + total);
					object = new JSONObject(total.toString());
					// Only status "OK" is used, and only the first result's geometry.location;
					// otherwise lati and longi keep their earlier values.
					if (object.getString("status").equalsIgnoreCase("OK")) {
						JSONArray json = object.getJSONArray("results");
						JSONObject jsonobject = json.getJSONObject(0);
						JSONObject location = jsonobject
								.getJSONObject("geometry").getJSONObject(
										"location");

						// Kept as strings and parsed to doubles only in onPostExecute.
						longi = location.getString("lng");
						lati = location.getString("lat");

					}
				}

			} catch (Exception e) {
				onerror = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Covers both a thrown error and a reply that never set coordinates; both show the
			// same toast.
			if (onerror || lati == null || longi == null) {
				Toast.makeText(getApplicationContext(),
						"Currently Not able to find this location",
						Toast.LENGTH_SHORT).show();
				onerror = false;

			} else{
			Log.d("", "LOCATION" + lati + "/////" + longi);
			PickupMapActivity.mLatLng = new LatLng(Double.parseDouble(lati),
					Double.parseDouble(longi));
			Intent map = new Intent(Favouriteplaces.this,
					PickupMapActivity.class);
			map.putExtra("path", "false");
			startActivity(map);
			overridePendingTransition(R.anim.slideinright,
					R.anim.slideoutleft);
			}
			// Dismissed after both branches, so the spinner closes whether or not the map opened.
			progDialog.dismiss();            

		}

	}

	/**
	 * Deletes the place at index pos on the server and, after success, from the local lists.
	 */
	private class delete_favouriteplaces extends
			AsyncTask<String, Void, String> {
		
		@SuppressWarnings("deprecation")
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(ID_SCREENDIALOG);
		}

		@Override
		protected String doInBackground(String... str) {
			String userData = null;
			try {
				userData = new JSONStringer()
						.object()
						.key("user_id")
						.value(Constant.loadSavedPreferences("user_id",
								Favouriteplaces.this))
						.key("id")
						.value(id.get(pos))
						.key("admin_id")
						.value("4").endObject().toString();
			} catch (JSONException e) {
				onerror = true;
			}

			/* request parameters list */
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Same form layout as the load request, but the JSON also carries the server id of the
			// chosen row.
			params.add(new BasicNameValuePair("cmd", "removeplace"));
			params.add(new BasicNameValuePair("pl", userData));

			try {
				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url
						+ "user_remove_place.php");
				post.setEntity(new UrlEncodedFormEntity(params));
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

		protected void onPostExecute(String result) {
			progDialog.dismiss();
			if (onerror) {
				Constant.show_alert_internet(Favouriteplaces.this);
				onerror = false;

			} else

				try {
					// Removes index pos from all five lists so they stay aligned, then installs a
					// new adapter over the shortened lists.
					if (object.getString("result").equalsIgnoreCase("Success")) {
						area.remove(pos);
						address.remove(pos);
						id.remove(pos);
						latitude.remove(pos);
						longitude.remove(pos);
						PlaceAdapter adapter = (new PlaceAdapter(
								Favouriteplaces.this));
						placeslist.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						placeslist.invalidateViews();
						
					}
					// Shown after both success and refusal; if the reply has no msg key the
					// exception is swallowed and no toast appears.
					Toast.makeText(getApplicationContext(),
							object.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {

				}

		}
	}

	/**
	 * Address text for the geocoding lookup; lati and longi below hold that lookup's result.
	 */
	private String place_Selected = "";
	private String lati;
	private String longi;
}
