/*
 * Shows the signed-in user's favourite drivers in a list and lets the user remove one of them.
 * When the network check passes, BackgroundAsyncTask posts the saved user_id to the
 * favourite-driver endpoint. It fills five parallel lists from the reply's "data" array and
 * installs DriverAdapter. The adapter's delete icon asks for confirmation, stores the row index in
 * pos and starts RemoveDriverAsyncTask, which posts that driver's id and, on "Success", drops the
 * same index from every list. Both tasks share the HTTP and response fields, the onerror flag and
 * the static progress dialog built by onCreateDialog.
 */
package com.quasanor.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class Favouritedriver extends Activity implements OnClickListener {

	Button back;
	TextView header;
	ListView driverlist;
	Typeface pro;
	/**
	 * These five lists are parallel: index i in each one describes the same driver, and getCount
	 * sizes the list from drivername alone, so any add or remove must touch all five together.
	 */
	ArrayList<String> drivername = new ArrayList<String>();
	ArrayList<String> drivernumber = new ArrayList<String>();
	ArrayList<String> driverpic = new ArrayList<String>();
	ArrayList<String> driverid = new ArrayList<String>();
	/**
	 * The client, post and response fields are shared by both tasks, and each request overwrites
	 * them.
	 */
	HttpResponse response;
	static HttpClient client;
	static HttpPost post;
	static String responseText;
	JSONObject object;
	ArrayList<Integer> DriverRating = new ArrayList<Integer>();
	String STATUS;
	int pos;
	static final int ID_SCREENDIALOG = 1;
	/**
	 * Static and built once by onCreateDialog; both tasks dismiss it in onPostExecute.
	 */
	static ProgressDialog progDialog;
	/**
	 * Either task's doInBackground sets this on any failure, and the matching onPostExecute reads
	 * it and resets it to false.
	 */
	Boolean onerror = false;
	Context ctx;
	StringBuilder total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favourite_drivers);
		pro = Typeface.createFromAsset(getAssets(), "MYRIADPRO_REGULAR.OTF");
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		header = (TextView) findViewById(R.id.textView3);
		header.setTypeface(pro, Typeface.BOLD);
		driverlist = (ListView) findViewById(R.id.driverslist);
		// With no network the fetch never runs and no adapter is installed, so the list stays
		// empty behind the alert.
		if (Constant.isNetworkAvailable(Favouritedriver.this)) {
			new BackgroundAsyncTask().execute();
		} else {
			Constant.show_alert_internet(Favouritedriver.this);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
			// Called after finish so the closing screen slides out with the given animations.
			overridePendingTransition(R.anim.your_left_to_right,
					R.anim.your_right_to_left);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		ctx = this;
		// Each resume adds this instance to the shared Constant.activity collection again.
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

	public class BackgroundAsyncTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			showDialog(ID_SCREENDIALOG);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String jsonText = null;
			try {
				// The request is a JSON string such as {"user_id":"<saved id>","admin_id":"4"},
				// sent below as the form field "pl" next to the "cmd" field.
				jsonText = new JSONStringer()
						.object()
						.key("user_id")
						.value(Constant.loadSavedPreferences("user_id",
								Favouritedriver.this)).key("admin_id")
						.value("4").endObject().toString();
			} catch (JSONException e2) {
				onerror = true;
			}

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("cmd",
						"favoritedriver"));
				nameValuePairs.add(new BasicNameValuePair("pl", jsonText));
				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url
						+ "user_favorite_driver.php");
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// This blocking call runs on the background thread; any network, parse or JSON
				// failure below only sets onerror.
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
			// Dismissed first so the spinner closes on every outcome, error or not.
			progDialog.dismiss();
			if (onerror) {
				Constant.show_alert_internet(Favouritedriver.this);
				onerror = false;
			} else {
				try {
					// Matched case-insensitively; any other result shows "No Favorite driver
					// found!", and its OK button closes the activity.
					if (object.getString("result")
							.equalsIgnoreCase("Success")) {
						JSONArray array = object.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject driver = array.getJSONObject(i);
							drivername.add(driver.getString("name"));
							drivernumber.add(driver.getString("driver_mobile"));
							driverpic
									.add(driver
											.getString("driver_picture_url")
											.replace("\\", "").replaceFirst("^http:","https:"));
							driverid.add(driver.getString("driver_id"));
							// A rating such as "4.5" is rounded to the nearest whole star; one that
							// is not a number throws, and the outer catch then ends the loop.
							DriverRating
									.add(Math.round(Float.parseFloat(driver
											.getString("rating"))));
						}

					} else {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								Favouritedriver.this);
						builder.setMessage("No Favorite driver found!")
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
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
				} catch (Exception ex) {

				}
			}
			// Runs after every branch, including the error path, so the list shows whatever rows
			// were collected, which is none after a failure.
			driverlist
					.setAdapter(new DriverAdapter(getApplicationContext()));

		}

	}

	public class RemoveDriverAsyncTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			showDialog(ID_SCREENDIALOG);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String jsonText = null;
			try {
				// Same payload as the fetch, plus the driver_id taken from the row index saved in
				// pos.
				jsonText = new JSONStringer()
						.object()
						.key("user_id")
						.value(Constant.loadSavedPreferences("user_id",
								Favouritedriver.this))
						.key("driver_id")
						.value(driverid.get(pos))
						.key("admin_id")
						.value("4")
						.endObject().toString();
			} catch (JSONException e2) {
				onerror = true;
			}

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("cmd", "removedriver"));
				nameValuePairs.add(new BasicNameValuePair("pl", jsonText));
				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url
						+ "user_remove_driver.php");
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
			// As in the fetch task, the dialog closes before the result is checked.
			progDialog.dismiss();
			if (onerror) {
				Constant.show_alert_internet(Favouritedriver.this);
				onerror = false;
			} else {
				try {
					if (object.getString("result")
							.equalsIgnoreCase("Success")) {
						// The same index is removed from all five lists to keep them aligned; with
						// an int argument, DriverRating.remove picks the by-index overload, not
						// remove(Object).
						driverid.remove(pos);
						drivername.remove(pos);
						drivernumber.remove(pos);
						driverpic.remove(pos);
						DriverRating.remove(pos);
						// A fresh adapter over the shortened lists replaces the old one, and the
						// views are redrawn from it.
						DriverAdapter adapter = new DriverAdapter(Favouritedriver.this);
						driverlist.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						driverlist.invalidateViews();
					} else {

						// On failure the server's own "msg" text is shown and the lists are left
						// untouched.
						Toast.makeText(getApplicationContext(),
								object.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception ex) {

				}
			}
		}
	}

	/**
	 * Reads the activity's lists directly rather than a copy, so changes to them show up after the
	 * next adapter refresh; getItem and getItemId both just return the position.
	 */
	public class DriverAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public DriverAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return drivername.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			Log.d("position22", "" + position);

			// Recycled rows reuse their ViewHolder, so the view lookups, fonts and drawable fetch
			// run only when a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.custom_driverlist,
						null);
				holder = new ViewHolder();
				holder.drivername = (TextView) convertView
						.findViewById(R.id.drivername);
				holder.drivernumber = (TextView) convertView
						.findViewById(R.id.drivernumber);
				holder.relate = (RelativeLayout) convertView
						.findViewById(R.id.relate);
				holder.drivername.setTypeface(pro, Typeface.BOLD);
				holder.drivernumber.setTypeface(pro, Typeface.NORMAL);
				holder.driverimage = (ImageView) convertView
						.findViewById(R.id.profileimage);
				holder.delete = (ImageView) convertView.findViewById(R.id.close);
				holder.rate_driver = (RatingBar) convertView
						.findViewById(R.id.ratingBar1);
				// The RatingBar's progress drawable is kept so that its third layer can be tinted
				// below.
				holder.stars = (LayerDrawable) holder.rate_driver
						.getProgressDrawable();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.drivername.setText(drivername.get(position));
			holder.drivernumber.setText(drivernumber.get(position));
			try {
				// The picture is fetched here on every bind of the row; if that or the crop
				// throws, the row keeps whatever image its view already had.
				Bitmap bit = User_profile.DownloadImage(driverpic.get(position));
                Bitmap circleBitmap = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), Bitmap.Config.ARGB_8888);

                BitmapShader shader = new BitmapShader(bit,  TileMode.CLAMP, TileMode.CLAMP);
                Paint paint = new Paint();
                paint.setShader(shader);

                Canvas c = new Canvas(circleBitmap);
                // A bitmap shader draws a circle at the centre with a radius of half the width;
                // for a 100x80 picture that is centre (50,40), radius 50, and the new ARGB_8888
                // bitmap stays transparent outside the circle.
                c.drawCircle(bit.getWidth()/2, bit.getHeight()/2, bit.getWidth()/2, paint);
                holder.driverimage.setImageBitmap(circleBitmap);
				} catch (Exception e) {

				}

			// The stored whole-star count is passed straight to the rating bar.
			holder.rate_driver.setRating(DriverRating.get(position));
			holder.stars.getDrawable(2).setColorFilter(
					Color.parseColor("#f5bc00"), PorterDuff.Mode.SRC_ATOP);
			holder.relate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			// The listener captures this row's final position, which becomes pos only if the user
			// confirms.
			holder.delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// pos is shared activity state, set only on Yes, and it is read by
								// RemoveDriverAsyncTask to pick the driver_id and the row to
								// remove.
								pos = position;
								if (Constant.isNetworkAvailable(Favouritedriver.this)) {
									new RemoveDriverAsyncTask().execute();
								} else {
									Constant.show_alert_internet(Favouritedriver.this);
								}
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(
							Favouritedriver.this);
					// Names the driver from the same position so the prompt matches the row that
					// was tapped.
					builder.setMessage(
							"Are you sure you want to remove "
									+ drivername.get(position) + " from list")
							.setPositiveButton("Yes", dialogClickListener)
							.setNegativeButton("No", dialogClickListener)
							.show();

				}
			});

			return convertView;
		}

		/**
		 * Holds the views looked up once per inflated row, and is stored as the row's tag.
		 */
		class ViewHolder {
			TextView drivername, drivernumber;
			ImageView driverimage, delete;
			RelativeLayout relate;
			RatingBar rate_driver;
			LayerDrawable stars;

		}
	}
}
