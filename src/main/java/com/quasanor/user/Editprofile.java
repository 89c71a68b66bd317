/*
 * Lets the user change first name, last name and phone number. The fields open filled from saved
 * preferences, and the update button refuses any that is empty. A background task then posts the
 * values to the profile service. On a Success result it saves them, closes this screen and
 * rewrites the name on the profile screen below. onClick fills fname, lname and phone before
 * starting the task, which reads them on its worker thread. The onerror flag carries any request,
 * encoding or JSON failure from doInBackground to onPostExecute, which shows the connection toast
 * for it.
 */
package com.quasanor.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

public class Editprofile extends Activity implements OnClickListener{

	static ProgressDialog progDialog;
	static final int ID_SCREENDIALOG=1;
	Typeface pro;
	Context ctx;
	Button update,back;
	TextView header;
	JSONObject object;
	EditText firstname,lastname,phonenumber;
	String fname,lname,phone;
	Boolean onerror = false;
	HttpResponse response;
	static HttpClient client;
	static HttpPost post;
	static String responseText;

//*************************************onCreate****************************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editprofile);

//header layout defined here
	pro = Typeface.createFromAsset(getAssets(), "MYRIADPRO_REGULAR.OTF");
	back = (Button) findViewById(R.id.back);
	back.setOnClickListener(this);
	header = (TextView) findViewById(R.id.textView3);
	header.setTypeface(pro, Typeface.BOLD);

//Editprofile ui defined here, filled with the saved profile
	firstname=(EditText) findViewById(R.id.firstname);
	firstname.setTypeface(pro, Typeface.NORMAL);
	firstname.setText(Constant.loadSavedPreferences("user_fname", Editprofile.this));
	lastname=(EditText) findViewById(R.id.lastname);
	lastname.setTypeface(pro, Typeface.NORMAL);
	lastname.setText(Constant.loadSavedPreferences("user_lname", Editprofile.this));
	phonenumber=(EditText) findViewById(R.id.phonenumber);
	phonenumber.setTypeface(pro, Typeface.NORMAL);
	phonenumber.setText(Constant.loadSavedPreferences("user_phone", Editprofile.this));
	update=(Button) findViewById(R.id.update);
	update.setTypeface(pro, Typeface.BOLD);
	update.setOnClickListener(this);
	}

//**************************************************onResume********************************************************************
	protected void onResume() {
		super.onResume();
		ctx = this;
		// Each resume puts this screen in Constant.activity, so flows that finish that list also
		// close it.
		Constant.activity.add(ctx);
	}

//*************************************************onClick**********************************************************************
      public void onClick(View v) {
    	  // Back only closes this screen; nothing typed is saved.
    	  if (v == back) {
  					    finish();
  					    overridePendingTransition(R.anim.your_left_to_right, R.anim.your_right_to_left);
  		  }
    	if (v == update) {
    		fname = firstname.getText().toString();
    		lname = lastname.getText().toString();
    		phone = phonenumber.getText().toString();
    		// The checks run in field order and stop at the first empty field, so a single toast
    		// names it. Only the exact empty string is refused, so a value of spaces passes.
    		if(fname.equalsIgnoreCase("")){
    			Toast.makeText(getApplicationContext(), "Please enter your firstname", Toast.LENGTH_LONG).show();
    		}
    		else if(lname.equalsIgnoreCase("")){
    			Toast.makeText(getApplicationContext(), "Please enter your lastname", Toast.LENGTH_LONG).show();
    		}
    		else if(phone.equalsIgnoreCase("")){
    			Toast.makeText(getApplicationContext(), "Please enter your Phonenumber", Toast.LENGTH_LONG).show();
    		}
    		else{
    			 // The connection toast appears without a request when no network is up.
    			 if (Constant.isNetworkAvailable(Editprofile.this)) {
    				new BackgroundAsyncTask().execute();
    			} else {
    				Constant.show_alert_internet(Editprofile.this);
    			}
    		}
    	}
      }

//******************************************onCreateDialog**********************************************************************
    protected Dialog onCreateDialog(int id) {

		// The Activity caches a managed dialog, so this builds the spinner on the first showDialog
		// call and later tasks reuse it.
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

//******************************************BackgroundAsyncTask*****************************************************************
    public class BackgroundAsyncTask  extends AsyncTask<Void, Integer, Void> {

//*****************************************onPreExecute************************************************************************
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread before doInBackground, so the spinner is showing
			// before the request leaves.
			showDialog(ID_SCREENDIALOG);
		}

//****************************************doInBackground**********************************************************************
		@Override
		protected Void doInBackground(Void... params) {
			String final_string = null;
			try {
				// user_id comes from preferences and admin_id is fixed; the edited values go in
				// beside them.
				final_string = new JSONStringer().object().key("user_id")
						.value(Constant.loadSavedPreferences("user_id", Editprofile.this))
						.key("fname").value(fname)
						.key("lname").value(lname)
						.key("user_phone").value(phone)
						.key("admin_id").value("4")
						.endObject().toString();
			} catch (JSONException e2) {
				// If the payload cannot be built, final_string stays null and the flag still leads
				// to the connection toast.
				onerror = true;
			}

			try {
				List<NameValuePair> nvp = new ArrayList<NameValuePair>();
				// cmd names the action, and the whole profile travels as one JSON string in pl.
				nvp.add(new BasicNameValuePair("cmd", "updateprofile"));
				nvp.add(new BasicNameValuePair("pl", final_string));
				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url+ "user_update_profile.php");
				post.setEntity(new UrlEncodedFormEntity(nvp));

				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);
				// A body that is not JSON throws here and is reported the same way as a network
				// failure.
				object = new JSONObject(responseText);
			} catch (UnsupportedEncodingException e) {
				onerror = true;
			} catch (ParseException e) {
				onerror = true;
			} catch (IOException e) {
				onerror = true;
			} catch (JSONException e) {
				onerror = true;
			}
			return null;
		}

//***************************************onPostExecute*************************************************************************
		@Override
		protected void onPostExecute(Void result) {
			// The flag is reset so that a later attempt that succeeds is not reported as failed.
			if (onerror == true) {
				Constant.show_alert_internet(Editprofile.this);
				onerror = false;
			} else {
				try {
					// The server's msg is shown whatever the result, for example "Your profile has
					// been updated", so refusal texts come from the server too.
					Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
					// Only a Success result, in any letter case, updates preferences; any other
					// result leaves the screen open with the old saved values.
					if (object.getString("result").equalsIgnoreCase("Success")) {
						Constant.savePreferences("user_fname", fname, Editprofile.this);
						Constant.savePreferences("user_lname", lname, Editprofile.this);
						Constant.savePreferences("user_phone", phone, Editprofile.this);
						finish();
		                overridePendingTransition(R.anim.your_left_to_right, R.anim.your_right_to_left);
						// the profile screen below read the name only when it opened
						User_profile.profile.setText(fname+" "+lname);
					}
				} catch (Exception e) {
				}
			}
		  // The spinner from onPreExecute is dismissed after both branches.
		  progDialog.dismiss();
		}

//********************************************************************************************************************
    }

}
