/*
 * Shows the login form and, when both fields are filled and the network is up, posts the
 * credentials to the server's user_login.php on a background task. The JSON payload travels inside
 * the form field pl, next to cmd=login. The task and the activity share the onerror flag, the
 * parsed response object and the static progDialog; onPreExecute shows that dialog and
 * onPostExecute always dismisses it. On a Success result the profile and counts are saved to
 * preferences, PickupMapActivity opens and this screen finishes. Otherwise the server's msg or the
 * connectivity alert is shown.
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
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseInstallation;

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

public class Login_screen extends Activity implements View.OnClickListener {
	Button login, signup;
	EditText email, password;
	String STATUS;
	TextView forgetpasswrd, createaccont;
	static HttpClient client;
	static HttpPost post;
	StringBuilder total;
	HttpResponse response;
	JSONObject object;
	/**
	 * device_id is read once in onCreate and sent as device_id in every login payload.
	 */
	static String responseText,device_id; Context ctx;
	/**
	 * onerror is set in doInBackground and read in onPostExecute, which clears it after showing
	 * the alert so the next attempt starts clean.
	 */
	static ProgressDialog progDialog; Boolean onerror=false; static final int ID_SCREENDIALOG=1;
	Typeface pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, so this call
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);
		ctx=this;
		// The font is loaded once and reused for every button, field and link below.
		pro = Typeface.createFromAsset(this.getAssets(),
				"MYRIADPRO_REGULAR.OTF");

		login = (Button) findViewById(R.id.loginButton);
		login.setText("Login");
		login.setTypeface(pro, Typeface.BOLD);
		login.setOnClickListener(this);
		
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		device_id = telephonyManager.getDeviceId();
		
		signup = (Button) findViewById(R.id.Signup);
		signup.setText("Signup");
		signup.setTypeface(pro, Typeface.BOLD);
		signup.setOnClickListener(this);

		email = (EditText) findViewById(R.id.email);
		email.setHint("Email");
		email.setTypeface(pro, Typeface.NORMAL);

		password = (EditText) findViewById(R.id.password);
		password.setHint("Password");
		password.setTypeface(pro, Typeface.NORMAL);

		forgetpasswrd = (TextView) findViewById(R.id.forgetpasword);
		forgetpasswrd.setTypeface(pro, Typeface.BOLD);
		forgetpasswrd.setOnClickListener(this);

		// This link is only styled; it gets no click listener, so onClick never sees it.
		createaccont = (TextView) findViewById(R.id.createaccount);
		createaccont.setTypeface(pro, Typeface.BOLD);
		 }
	@Override
	 protected void onResume() {
	 super.onResume();
	 // This runs on every resume, not only on first creation, so the context is added each time
	 // the screen returns.
	 Constant.login_activity.add(ctx);
	 }

	@Override
	public void onClick(View v) {
		if (v == login) {
			// Only an exactly empty field is rejected; spaces pass and no email format is checked.
			if (email.getText().toString().equalsIgnoreCase("")) {
				Toast.makeText(this.getApplicationContext(),
						"Please enter a valid EmailId", Toast.LENGTH_SHORT)
						.show();
			} else if (password.getText().toString().equalsIgnoreCase("")) {
				Toast.makeText(this.getApplicationContext(),
						"Please enter a password", Toast.LENGTH_SHORT).show();
			} else {
				if (Constant.isNetworkAvailable(Login_screen.this)) {
					// If the installation id can't be read, the trace is printed and
					// Constant.PARSE_ID keeps its earlier value.
					try {
						Constant.PARSE_ID = ParseInstallation
								.getCurrentInstallation().getObjectId();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// An AsyncTask instance can execute only once, so each tap creates a new one.
					new BackgroundAsyncTask().execute();
				} else {
					Constant.show_alert_internet(Login_screen.this);
				}
			}
		}
		// These checks are separate ifs, but a view matches at most one of them.
		if (v == signup) {
			Intent signup = new Intent(this.getApplicationContext(),
					Signup.class);
			startActivity(signup);
			overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
		}
		if (v == forgetpasswrd) {
			Intent forget = new Intent(this.getApplicationContext(),
					Forgetpassword.class);
			startActivity(forget);
			overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
		}
	}
	

	public class BackgroundAsyncTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			// showDialog calls onCreateDialog only the first time for this id and reuses the same
			// dialog after that.
			showDialog(ID_SCREENDIALOG);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// If building the JSON fails, onerror is set and payload stays null for the form
			// below.
			String payload = null;

			try {
				// device_token is always an empty string and admin_id is always "4"; only the
				// other values come from the form, the Parse id and the device.
				payload = new JSONStringer().object().key("user_login")
						.value(email.getText().toString()).key("user_pass")
						.value(password.getText().toString()).key("device_token")
						.value("") 
						.key("object_id")
						.value(Constant.PARSE_ID)
						.key("device_id").value(device_id)
						.key("mobile_os").value("Android").key("admin_id")
						.value("4").endObject().toString();
			} catch (JSONException e) {
				onerror = true;
			}
			try {
				List<NameValuePair> pl = new ArrayList<NameValuePair>();
				pl.add(new BasicNameValuePair("cmd", "login"));
				pl.add(new BasicNameValuePair("pl", payload));
				// A new client is built on every run and replaces the static one.
				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url
						+ "user_login.php");
				// The payload carries the password, so only the URL is printed
				System.out.println(Constant.Basepost_url
						+ "user_login.php");

				post.setEntity(new UrlEncodedFormEntity(pl));
				// This blocking network call is allowed here because doInBackground runs off the
				// main thread.
				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG", "TAGG" + responseText);
				// The body must be a JSON object; anything else throws JSONException and sets
				// onerror.
				object = new JSONObject(responseText);
			} catch (UnsupportedEncodingException e) {
				onerror = true;
				e.printStackTrace();
			} catch (ParseException e) {
				onerror = true;
				e.printStackTrace();
			} catch (IOException e) {
				onerror = true;
				e.printStackTrace();
			} catch (JSONException e) {
				onerror = true;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// Network, encoding and parse failures all end up in this same alert.
			if (onerror) {
				Constant.show_alert_internet(Login_screen.this);
				onerror = false;
			} else {
				try {
					// result is compared case-insensitively, so "success" also counts. The counts
					// are top-level keys, while the profile sits under data. A missing key throws
					// and the empty catch ends the saves there; earlier saves stay.
					if (object.getString("result").equalsIgnoreCase("Success")) {
						JSONObject data = object.getJSONObject("data");
						Constant.savePreferences("login_status", true, Login_screen.this);
						Constant.savePreferences("Feedback", object.getString("feedback"), Login_screen.this);
						Constant.savePreferences("Trip_Count", object.getString("trip"), Login_screen.this);
						Constant.savePreferences("Fav_Driver_Count", object.getString("favorite_driver"), Login_screen.this);
						
						// The stored value is what Constant.hashPassword returns for the typed
						// password, not the text itself.
						Constant.savePreferences("user_password", Constant.hashPassword(password.getText().toString()), Login_screen.this);
						Constant.savePreferences("user_id",
								data.getString("user_id"), Login_screen.this);
						Constant.savePreferences("user_email",
								data.getString("user_login"), Login_screen.this);
						Constant.savePreferences("user_fname",
								data.getString("fname"), Login_screen.this);
						Constant.savePreferences("user_lname",
								data.getString("lname"), Login_screen.this);
						Constant.savePreferences("user_phone",
								data.getString("user_phone"), Login_screen.this);
						// Every backslash is removed, so a value of img\/a.png becomes img/a.png.
						Constant.savePreferences(
								"user_snap",
								data.getString("user_snap_url").replace("\\",
										""), Login_screen.this);

						Intent map = new Intent(
								Login_screen.this.getApplicationContext(),
								PickupMapActivity.class);
						startActivity(map);
						// Finishing here means Back from the map does not come back to this login
						// form.
						finish();
						overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
					} else {
						Toast.makeText(Login_screen.this.getApplicationContext(),
								object.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
			// This runs after both branches, so the spinner closes on success, on failure and on a
			// server error message.
			progDialog.dismiss();
		}

	}
	@Override
		protected Dialog onCreateDialog(int id) {
			// Only ID_SCREENDIALOG builds a dialog; any other id returns whatever progDialog
			// currently holds.
			switch(id) {
			case ID_SCREENDIALOG:
				progDialog = new ProgressDialog(Login_screen.this);
				progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progDialog.setMessage("Please wait...");
				// Taps outside the spinner don't close it, but the dialog stays cancelable by the
				// Back key.
				progDialog.setCanceledOnTouchOutside(false);
				break;
			}
			return progDialog;
		}

}
