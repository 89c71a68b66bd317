/*
 * Collects a new user's name, phone, email and password, checks them locally, and registers the
 * account by POSTing a JSON payload to user_register.php. On success it asks for a verification
 * code in a dialog and sends that code to user_verify.php. A successful verify reply is saved into
 * preferences through Constant, the map screen starts, and every activity in
 * Constant.login_activity is finished. Both requests run as AsyncTasks that share this activity's
 * fields: the parsed reply in object, the onerror flag, and the static user_id and
 * verificationcode. Verification therefore relies on registration having stored user_id first. A
 * shared spinner dialog, built in onCreateDialog, shows while each request runs.
 */
package com.quasanor.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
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
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Acts as its own click listener for the back button, the terms link and the sign-up button.
 */
public class Signup extends Activity implements View.OnClickListener{

	Button back,signup;
	Typeface pro;
	TextView header,forgetpasswrd,Termcondition,createaccont;
	EditText firstname,lastname,phonenumber,email,password,confirmpassword;
	/**
	 * Snapshots of the form fields taken on each sign-up tap; the background task reads these, not
	 * the EditTexts.
	 */
	String paswrd,emailid,repass,fname,lname,phonenumer;
	StringBuilder total;
	/**
	 * Being static, the dialog, client, post and last response text are shared by every instance
	 * of this activity.
	 */
	static ProgressDialog progDialog;
	static String responseText ;
	static HttpClient client ;
	static HttpPost post ;
	HttpResponse response ;
	/**
	 * Id passed to showDialog; onCreateDialog builds the spinner for it.
	 */
	static final int ID_SCREENDIALOG = 1;
	JSONObject object ;
	/**
	 * Set by either task's doInBackground when building, sending or parsing fails; onPostExecute
	 * reads it and resets it to false.
	 */
	Boolean onerror = false;
	/**
	 * Filled from the registration reply and sent back with the code by VerifyAsyncTask.
	 */
	static String user_id;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(TELEPHONY_SERVICE));

		// Stored in the static device_id and sent as device_id in the registration payload.
		device_id = telephonyManager.getDeviceId();
		pro = Typeface.createFromAsset(getAssets(), "MYRIADPRO_REGULAR.OTF");
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);

		header = (TextView) findViewById(R.id.textView3);
		header.setTypeface(pro, Typeface.BOLD);

		Termcondition = (TextView) findViewById(R.id.textView5);
		Termcondition.setTypeface(pro,Typeface.NORMAL);
		Termcondition.setOnClickListener(this);

		firstname = (EditText) findViewById(R.id.firstname);
		firstname.setTypeface(pro, Typeface.NORMAL);
		
		lastname = (EditText) findViewById(R.id.lastname);
		lastname.setTypeface(pro, Typeface.NORMAL);
		
		phonenumber = (EditText) findViewById(R.id.phonenumber);
		phonenumber.setTypeface(pro, Typeface.NORMAL);
		
		email = (EditText) findViewById(R.id.email);
		email.setTypeface(pro, Typeface.NORMAL);

		password = (EditText) findViewById(R.id.password);
		password.setTypeface(pro, Typeface.NORMAL);

		confirmpassword = (EditText) findViewById(R.id.confirmpassword);
		confirmpassword.setTypeface(pro, Typeface.NORMAL);
		
		

		signup = (Button) findViewById(R.id.button1);
		signup.setTypeface(pro, Typeface.BOLD);
		signup.setOnClickListener(this);

	
	}

	@Override
	public void onClick(View v) {
		// These are separate ifs, but a view equals at most one of these fields, so only one
		// branch runs per tap.
		if(v==back){
			finish();
			overridePendingTransition(R.anim.your_left_to_right,R.anim.your_right_to_left);
		}
		if(v==Termcondition){
			Intent term = new Intent(getApplicationContext(),Term_condition.class);
			startActivity(term);
			overridePendingTransition(R.anim.slideinright,R.anim.slideoutleft);
		}
		if(v==signup){
			emailid = email.getText().toString();
			fname 	= firstname.getText().toString();
			lname 	= lastname.getText().toString();
			paswrd 	= password.getText().toString();
			repass 	= confirmpassword.getText().toString();
			phonenumer = phonenumber.getText().toString();
			
			// Checks run in form order and stop at the first failure with a single toast; an empty
			// last name plus a bad email reports only the last name. Only an exactly empty field
			// fails here, so a field of spaces passes.
			if(fname.equalsIgnoreCase("")){
				Toast.makeText(getApplicationContext(), "Please enter your firstname",Toast.LENGTH_LONG).show();
			}
			else if(lname.equalsIgnoreCase("")){
				Toast.makeText(getApplicationContext(), "Please enter your lastname",Toast.LENGTH_LONG).show();
			}
			else if(phonenumer.equalsIgnoreCase("")){
				Toast.makeText(getApplicationContext(), "Please enter your Phonenumber",Toast.LENGTH_LONG).show();
			}
			else if(!checkEmail(emailid)){
				Toast.makeText(getApplicationContext(), "Please enter a valid email address",Toast.LENGTH_LONG).show();
			}
			else if(paswrd.equalsIgnoreCase("")){
				Toast.makeText(getApplicationContext(), "Please enter password",Toast.LENGTH_LONG).show();
			}
			else if(repass.equalsIgnoreCase("") || !(repass.equals(paswrd))){
				Toast.makeText(getApplicationContext(), "Please re-enter password correctly",Toast.LENGTH_LONG).show();
			}
			else{

				// The request starts only when Constant reports a network; otherwise its internet
				// alert shows and nothing is sent.
				if (Constant.isNetworkAvailable(this))
				{
					try{
					      
						// Any exception while reading the Parse installation id is printed, and
						// registration goes on with whatever Constant.PARSE_ID already holds.
						Constant.PARSE_ID = ParseInstallation.getCurrentInstallation().getObjectId();
					    }catch(Exception e){e.printStackTrace();}
					new BackgroundAsyncTask().execute();
				}
				else
					Constant.show_alert_internet(this);
	      }
		
		}
		
	}
	/**
	 * True only if the whole string matches, since matches() anchors both ends.
	 */
	private boolean checkEmail(String email) {
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}
	
	
	/**
	 * Registers the account off the UI thread; onPreExecute and onPostExecute run on the UI thread
	 * and show and dismiss the spinner around the request.
	 */
	public class BackgroundAsyncTask extends AsyncTask<Void, Integer, Void>{

		protected void onPreExecute (){
			showDialog(ID_SCREENDIALOG);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String value = null;
			try {
				// device_token is always sent empty and mobile_os always as Android; the rest
				// comes from the form, the Parse id and the device id.
				value = new JSONStringer().object().
						key("fname").value(fname).
						key("lname").value(lname).
						key("user_login").value(emailid).
						key("user_pass").value(paswrd).
						key("device_token").value("").
						key("object_id").value(Constant.PARSE_ID).
						key("device_id").value(device_id).
						key("mobile_os").value("Android").
						key("user_phone").value(phonenumer).
						key("admin_id").value("4").endObject().toString();
			} catch (JSONException e1) {
				// Once set here, the flag stays true even if the post below succeeds, so
				// onPostExecute shows the internet alert.
				onerror = true;
			}
			
			try {
				// The form body has two fields: cmd names the action and pl carries the JSON
				// string.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("cmd", "register"));
				nameValuePairs.add(new BasicNameValuePair("pl", value));
				
				client = new DefaultHttpClient();
				// A new client and post are made on each call and kept in the shared static
				// fields.
				post = new HttpPost(Constant.Basepost_url+"user_register.php");
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG", "TAGG" + responseText);
				
				// A reply that is not a JSON object throws JSONException, which sets onerror.
				object=new JSONObject(responseText);
			} catch (UnsupportedEncodingException e1) {
				onerror = true;
				e1.printStackTrace();
			} catch (org.apache.http.ParseException e1) {
				onerror = true;
				e1.printStackTrace();
			} catch (IOException e1) {
				onerror = true;
				e1.printStackTrace();
			} catch (JSONException e1) {
				onerror = true;
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Resetting the flag lets the next tap start from a clear state.
			if(onerror){
				Constant.show_alert_internet(Signup.this);
				onerror = false;
			}
			else{
				try {
					
					// Only a result of Success, in any case, stores user_id and opens the code
					// dialog; the server's msg is toasted either way. A missing key throws into
					// the empty catch, and no toast appears.
					if(object.getString("result").equalsIgnoreCase("Success"))
						{
						user_id = object.getString("user_id");
						showVerificationCode();
						
						}
					Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {}
					
			}
			// Runs on both the error and the reply path.
			progDialog.dismiss();
		}


	}
	
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
		      "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
		      "\\@" +
		      "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
		      "(" +
		      "\\." +
		      "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
		      ")+"
		  );
	/**
	 * Holds the last code entered; it prefills the dialog field when the dialog is shown again.
	 */
	static String verificationcode ="";
	static String device_id;
    AlertDialog alertDialog;
	/**
	 * Builds a dialog that cannot be cancelled and has one button, Verify. Verify either starts
	 * VerifyAsyncTask with the typed code or, if the field is empty, reopens this dialog with a
	 * reminder toast.
	 */
	public void showVerificationCode() {
		LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.verification_code, null);
 
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 
        alertDialogBuilder.setView(promptsView);
 
        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);
        userInput.setText(verificationcode);
 
        alertDialogBuilder
            .setCancelable(false)
            .setPositiveButton("Verify",new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog,int id) {
            		// An empty entry clears the stored code and calls this method again, so the
            		// prompt returns until something is typed.
            		if(!userInput.getText().toString().equalsIgnoreCase("")){
            		dialog.dismiss();
            		verificationcode = userInput.getText().toString();
            		
            		// Both the network check and the alert here use the application context.
            		if (Constant.isNetworkAvailable( getApplicationContext()))
        				new VerifyAsyncTask().execute();
        			else
        				Constant.show_alert_internet(getApplicationContext());
               	    }
            		else{
            			// empty code: ask again
            			verificationcode = "";
                		showVerificationCode();
           		     	Toast.makeText(Signup.this,"Please enter Verification Code",Toast.LENGTH_LONG).show();
            		}
               	  }
              });
 
        alertDialog = alertDialogBuilder.create();
 
        alertDialog.show();
        
       
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only ID_SCREENDIALOG builds a new spinner; any other id returns whatever progDialog
		// already holds. showDialog calls this only the first time for an id and then reuses the
		// dialog.
		switch(id){
		case ID_SCREENDIALOG:
			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("Please wait...");
			progDialog.setCanceledOnTouchOutside(false);
			break;
		}
		return progDialog;
	}
	
	/**
	 * Sends user_id and the typed code. On Success it stores the account data and moves to the
	 * map; otherwise it reopens the code dialog.
	 */
	public class VerifyAsyncTask extends AsyncTask<Void, Integer, Void>{

		protected void onPreExecute (){
			showDialog(ID_SCREENDIALOG);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String value = null;
			try {
				value = new JSONStringer().object().
						key("user_id").value(user_id).
						key("verification_code").value(verificationcode).
						key("admin_id").value("4").endObject().toString();
			} catch (JSONException e1) {
				onerror = true;
			}
			
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Same form shape as registration, with cmd set to verify and sent to the verify
				// endpoint.
				nameValuePairs.add(new BasicNameValuePair("cmd", "verify"));
				nameValuePairs.add(new BasicNameValuePair("pl", value));
				
				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url+"user_verify.php");
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG", "TAGG" + responseText);
				
				object=new JSONObject(responseText);
			} catch (UnsupportedEncodingException e1) {
				onerror = true;
				e1.printStackTrace();
			} catch (org.apache.http.ParseException e1) {
				onerror = true;
				e1.printStackTrace();
			} catch (IOException e1) {
				onerror = true;
				e1.printStackTrace();
			} catch (JSONException e1) {
				onerror = true;
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// After the alert, the code dialog reopens prefilled with the code just sent, so the
			// user can retry.
			if(onerror){
				Constant.show_alert_internet(Signup.this);
				onerror = false;
				showVerificationCode();
			}
			else{
				try {
										
					if(object.getString("result").equalsIgnoreCase("Success")){
						Calendar c = Calendar.getInstance(); 
						
						// Only the day of month and the hour (0 to 23) are kept; 14:30 on the 9th
						// stores Created_Date "9" and Created_Time "14".
						int created_date  = c.get(Calendar.DATE);
						int created_time  = c.get(Calendar.HOUR_OF_DAY);
						
						// Profile values come from the reply's data object. The password is the
						// exception: the locally typed one is passed through Constant.hashPassword
						// before it is stored.
						JSONObject data = object.getJSONObject("data");
						Constant.savePreferences("login_status", true, Signup.this);
						Constant.savePreferences("user_id", data.getString("user_id"), Signup.this);
						Constant.savePreferences("user_password", Constant.hashPassword(paswrd), Signup.this);
						
						Constant.savePreferences("user_email", data.getString("user_login"), Signup.this);
						Constant.savePreferences("user_fname", data.getString("fname"), Signup.this);
						Constant.savePreferences("user_lname", data.getString("lname"), Signup.this);
						Constant.savePreferences("user_phone", data.getString("user_phone"), Signup.this);
						Constant.savePreferences("user_snap", data.getString("user_snap_url").replace("\\", "").replaceFirst("^http:", "https:"),Signup.this);
						Constant.savePreferences("Created_Date", ""+created_date, Signup.this);
				
						Constant.savePreferences("Created_Time", ""+created_time, Signup.this);
						
						Intent map = new Intent(getApplicationContext(),PickupMapActivity.class);
						startActivity(map);
						finish();
						// Finishes each activity registered in Constant.login_activity, then
						// empties the list.
						for(int i = 0;i<Constant.login_activity.size();i++)
						{
							((Activity) Constant.login_activity.get(i)).finish();
						}
						Constant.login_activity.clear();
						overridePendingTransition(R.anim.slideinright,R.anim.slideoutleft);
					}
					else
						showVerificationCode();
					
					// The server msg is toasted on both success and failure; any exception, such
					// as a missing key, is swallowed and skips the toast.
					Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {}
					
			}
			// Dismissed whether or not the reply was handled.
			progDialog.dismiss();
		}


	}
	
}
