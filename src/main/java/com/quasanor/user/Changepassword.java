/*
 * Lets the signed-in user change their password. onClick checks the three fields in order, then
 * starts BackgroundAsyncTask. That task posts the old and new passwords with the saved user id as
 * JSON to the password endpoint, and either leaves the parsed reply in object or sets onerror.
 * onPostExecute reads those fields on the UI thread. On success it saves the hashed new password
 * and closes the screen. On an "Invalid User Account" reply it offers to email an address supplied
 * by the server. The static progDialog spinner is shown before the request and dismissed after it.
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
import android.net.Uri;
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

public class Changepassword extends Activity implements OnClickListener{
	
	/**
	 * Created by onCreateDialog and dismissed at the end of onPostExecute; being static, it is
	 * shared across instances.
	 */
	static ProgressDialog progDialog;
	static final int ID_SCREENDIALOG=1;
	Typeface pro;
	Context ctx;
	Button change,back;
	TextView header;
	/**
	 * Reply parsed in doInBackground; onPostExecute reads it, and the email dialog reads it again
	 * when its button is clicked.
	 */
	JSONObject object;
	EditText old_passwrd,password,cnfm_paswwrd;
	/**
	 * Any payload, network or parse failure in the background sets this flag; onPostExecute resets
	 * it to false after showing the alert.
	 */
	Boolean onerror = false;
	HttpResponse response;
	static HttpClient client;
	static HttpPost post;
	static String responseText;
	
//*************************************onCreate****************************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to run before setContentView, because window features cannot be requested
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		
//header layout defined here		
	pro = Typeface.createFromAsset(getAssets(), "MYRIADPRO_REGULAR.OTF");
	back = (Button) findViewById(R.id.back);
	back.setOnClickListener(this);
	header = (TextView) findViewById(R.id.textView3);
	header.setTypeface(pro, Typeface.BOLD);
	
//Changepassword ui defined here
	old_passwrd=(EditText) findViewById(R.id.old_password);
	old_passwrd.setTypeface(pro, Typeface.NORMAL);
	password=(EditText) findViewById(R.id.password);
	password.setTypeface(pro, Typeface.NORMAL);
	cnfm_paswwrd=(EditText) findViewById(R.id.confirmpassword);
	cnfm_paswwrd.setTypeface(pro, Typeface.NORMAL);
	change=(Button) findViewById(R.id.change);
	change.setTypeface(pro, Typeface.BOLD);
	change.setOnClickListener(this);
	}
	

//**************************************************onResume********************************************************************
	protected void onResume() {
		super.onResume();
		ctx = this;
		// Adds this activity on every resume without checking for it first, so resuming several
		// times leaves several entries in the shared list.
		Constant.activity.add(ctx);
	}	

//*************************************************onClick**********************************************************************
      public void onClick(View v) {
    	  if (v == back) {
  					    finish();
  					    overridePendingTransition(R.anim.your_left_to_right, R.anim.your_right_to_left);
  		  }
    	if (v == change) {
    		// Only the first empty field is reported: empty old password, then new, then
    		// confirmation, each with its own toast.
    		if(old_passwrd.getText().toString().equalsIgnoreCase("")){
    			Toast.makeText(getApplicationContext(), "Please enter old password", Toast.LENGTH_LONG).show();
    		}
    	    else if(password.getText().toString().equalsIgnoreCase("")){
    			Toast.makeText(getApplicationContext(), "Please enter new password", Toast.LENGTH_LONG).show();
    		}
    		else if(cnfm_paswwrd.getText().toString().equalsIgnoreCase("")){
    			Toast.makeText(getApplicationContext(), "Please enter confirm password", Toast.LENGTH_LONG).show();
    		}
    		else if((password.getText().toString().equalsIgnoreCase(""))||(!(cnfm_paswwrd.getText().toString().equals(password.getText().toString())))){
    			Toast.makeText(getApplicationContext(), "Please re-enter password correctly", Toast.LENGTH_LONG).show();
    		}
    		else{
    			 // The request starts only when the network is available; otherwise the internet
    			 // alert is shown with the application context.
    			 if (Constant.isNetworkAvailable(Changepassword.this)) {   				
    				new BackgroundAsyncTask().execute();
    			} else {
    				Constant.show_alert_internet(getApplicationContext());
    			}
    		}
    	}
      }
	
//******************************************onCreateDialog**********************************************************************
    protected Dialog onCreateDialog(int id) {

		// Only ID_SCREENDIALOG builds a dialog; any other id returns the current static
		// progDialog, which may be null.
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
			// Shows the spinner on the UI thread before the background work starts.
			showDialog(ID_SCREENDIALOG);
		}
		
//****************************************doInBackground**********************************************************************		
		@Override
		protected Void doInBackground(Void... params) {
			String final_string = null;
			try {
				// Builds {"user_newpass":..., "user_oldpass":..., "user_id":..., "admin_id":"4"},
				// sending both passwords as the user typed them, with the user id read from saved
				// preferences.
				final_string = new JSONStringer().object().key("user_newpass")
						.value(password.getText().toString()).key("user_oldpass")
						.value(old_passwrd.getText().toString()).key("user_id")
						.value(Constant.loadSavedPreferences("user_id", Changepassword.this))
						.key("admin_id").value("4")
						.endObject().toString();
			} catch (JSONException e2) {
				// Only flags the failure; the post below still runs with a null payload.
				onerror = true;
			}

			try {
				List<NameValuePair> nvp = new ArrayList<NameValuePair>();
				// The server receives cmd naming the action and pl holding the JSON payload as a
				// form-encoded string.
				nvp.add(new BasicNameValuePair("cmd", "userpassword"));
				nvp.add(new BasicNameValuePair("pl", final_string));
				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url+ "user_password.php");
				post.setEntity(new UrlEncodedFormEntity(nvp));

				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG", "TAGG" + responseText);
				// A reply that is not a JSON object throws JSONException, which sets onerror.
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
		
//***************************************onPostExecute*************************************************************************		
		@Override
		protected void onPostExecute(Void result) {
			// On any failure the generic internet alert is shown, whatever the real cause was.
			if (onerror == true) {
				Constant.show_alert_internet(Changepassword.this);
				onerror = false;
			} else {
				try {
					if (object.getString("result").equalsIgnoreCase("Success")) {
						// Stores the hashed new password under "user_password" before finishing,
						// so saved credentials match the server.
						Constant.savePreferences("user_password", Constant.hashPassword(password.getText().toString()), Changepassword.this);
						finish();
		                overridePendingTransition(R.anim.your_left_to_right, R.anim.your_right_to_left);
					}
					else if(object.getString("msg").contains(
							"Invalid User Account")){
						// One listener serves both buttons: positive opens an email chooser
						// addressed to the reply's "email" value, and negative just dismisses.
						DialogInterface.OnClickListener dialogClickListener = 
								new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								switch (which){
								case DialogInterface.BUTTON_POSITIVE:
								dialog.dismiss();
								try {
									// Reads "email" when the button is clicked, from whatever
									// object holds at that moment; if the key is missing, the
									// stack trace is printed and no chooser opens.
									Intent	emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
											"mailto",object.getString("email"), null));
									emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
									startActivity(Intent.createChooser(emailIntent,
											"Send email..."));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								break;
								case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;
								}
								}
								};
								AlertDialog.Builder builder = new AlertDialog.Builder
								(Changepassword.this);
								builder.setMessage(
										object.getString("msg"))
								.setPositiveButton("Ok", dialogClickListener)
								.setNegativeButton("Cancel", dialogClickListener).show();					
					}
						// This runs after both branches, so the server's msg is toasted on success
						// too. If msg is missing, getString throws into the empty catch.
						Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
				}
			}
		  // Reached on every path, including swallowed exceptions, so the spinner is always
		  // dismissed.
		  progDialog.dismiss();
		}
		
//********************************************************************************************************************		
    }
    
}
