/*
 * Collects a payment card's holder name, number, CVV, type and expiry, checks the form, and posts
 * it to the server's user_add_card.php service. The three spinners feed cardType, expireMonth and
 * expireYear through CustomOnItemSelectedListener. onClick reads those fields together with the
 * text boxes before starting BackgroundAsyncTask. The task builds the JSON payload, runs the
 * request off the UI thread, and leaves the parsed reply in object or a failure flag in onerror.
 * onPostExecute reads these to decide between an alert, a toast, or leaving the screen, and
 * comeFrom from the launching intent chooses where a successful add goes.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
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

public class Add_card extends Activity implements View.OnClickListener{
	Button cancel,add_card,back;
	EditText frstname,lastname,cardnumber1,ccv;
	TextView header;
	Typeface pro;
	Context ctx;
	Spinner cardtpe,month,year;
	static HttpPost post;
	HttpResponse response;
	static ProgressDialog progDialog;
	final static int ID_SCREENDIALOG=1; 
	static String responseText;
	StringBuilder total;
	static HttpClient client;
	JSONObject object;
	/**
	 * Filled by the spinner listener with the selected item's text; the placeholder entries
	 * -Month- and -Year- mean no choice has been made yet.
	 */
	String STATUS,expireMonth,expireYear;
	Boolean onerror=false;
	CheckBox add_default_Card;
	/**
	 * Replaced in onCreate by the intent's comeFrom extra; the value map makes a successful add
	 * simply close this screen.
	 */
	String comeFrom="";
	String cardType;
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_card);
		comeFrom = getIntent().getStringExtra("comeFrom");
		pro=Typeface.createFromAsset(getAssets(), "MYRIADPRO_REGULAR.OTF");
		
		back=(Button)findViewById(R.id.back);
		back.setOnClickListener(this);
		
		header=(TextView)findViewById(R.id.textView3);
		header.setTypeface(pro,Typeface.BOLD);
		
		add_card=(Button)findViewById(R.id.add_card);
		add_card.setOnClickListener(this);
		
		cancel=(Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		
		frstname=(EditText)findViewById(R.id.firstname);
		lastname=(EditText)findViewById(R.id.lastname);
		cardnumber1=(EditText)findViewById(R.id.editText1);
		ccv=(EditText)findViewById(R.id.cardnumber);
		
		cardtpe=(Spinner)findViewById(R.id.spinner_cardtype);
		month=(Spinner)findViewById(R.id.spinner_month);
		year=(Spinner)findViewById(R.id.spinner_year);
		
		// One listener class serves all three spinners and tells them apart by identity with the
		// parent view.
		cardtpe.setOnItemSelectedListener(new CustomOnItemSelectedListener());
		month.setOnItemSelectedListener(new CustomOnItemSelectedListener());
		year.setOnItemSelectedListener(new CustomOnItemSelectedListener());
		add_default_Card=(CheckBox)findViewById(R.id.checkBox1);
		
	}
	@Override
	protected void onResume() {
		
		super.onResume();ctx = this;
		
	}
	public void onClick(View v) {
		
		if(v==back)
		{
			this.finish();
			overridePendingTransition(R.anim.your_left_to_right,R.anim.your_right_to_left);
		}
		if(v==cancel)
		{
			this.finish();
			overridePendingTransition(R.anim.your_left_to_right,R.anim.your_right_to_left);
		}
		// Checks run in the order shown, and only the first failing one is reported as a toast.
		// The request starts only when every check passes and the network is available.
		if(v==add_card)
		{
			
			if (frstname.getText().toString().equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(), "Enter First name",
						Toast.LENGTH_SHORT).show();
			} else if (lastname.getText().toString().equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(), "Enter Last name",
						Toast.LENGTH_SHORT).show();
			}else if (cardnumber1.getText().toString().length()>16) {
				Toast.makeText(getApplicationContext(), "Enter Proper cardnumber",
						Toast.LENGTH_SHORT).show();
			}else if (ccv.getText().toString().equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(), "Enter CCV number",
						Toast.LENGTH_SHORT).show();
			}else if (cardType.equalsIgnoreCase("-Card-")) {
				Toast.makeText(getApplicationContext(), "Select card type",
						Toast.LENGTH_SHORT).show();
			}else if (expireMonth.equalsIgnoreCase("-Month-")) {
				Toast.makeText(getApplicationContext(), "Select expire month",
						Toast.LENGTH_SHORT).show();
			}else if (expireYear.equalsIgnoreCase("-Year-")) {
				Toast.makeText(getApplicationContext(), "Select expire year",
						Toast.LENGTH_SHORT).show();
			}else {
			if (Constant.isNetworkAvailable(this)) {
					new BackgroundAsyncTask().execute();
				} else {
					Constant.show_alert_internet(this);
				}
				
			}
		
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {

		case ID_SCREENDIALOG:
			// Built once for this dialog id and reused by later showDialog calls through the
			// static progDialog.
			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("Please wait...");
			progDialog.setCanceledOnTouchOutside(false);
		
			break;
		default:
			break;
		}
		return progDialog;
	}
	
	public class BackgroundAsyncTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			showDialog(ID_SCREENDIALOG);

		}

		protected Void doInBackground(Void... args) {
			String s = null;
				String default_card;
			
				// The checkbox maps to the mydefault flag: checked sends "1", unchecked sends "0".
				if (add_default_Card.isChecked()) {
					 default_card="1";
				} else {
					 default_card="0";
				}
			try {
				// Example: with the default box checked, the object ends with
				// "admin_id":"4","mydefault":"1"; user_id is read from saved preferences rather
				// than from the form.
				s = new JSONStringer().object()
						.key("user_id")
						.value(Constant.loadSavedPreferences("user_id", Add_card.this)).key("fname")
						.value(frstname.getText().toString()).key("lname")
						.value(lastname.getText().toString())
						.key("card_no").value(cardnumber1.getText())
						.key("card_type").value(cardType)
						.key("card_cvv").value(ccv.getText().toString())
						.key("card_valid_mon").value(expireMonth)
						.key("card_valid_year").value(expireYear).key("admin_id").value("4").key("mydefault").value(default_card).endObject().toString();

			} catch (JSONException e) {
				onerror=true;
			}
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Sent as a form post with cmd=addcard and the JSON text in pl.
				nameValuePairs.add(new BasicNameValuePair("cmd", "addcard"));
				
				nameValuePairs.add(new BasicNameValuePair("pl", s));
				client = new DefaultHttpClient();

				post = new HttpPost(
						Constant.Basepost_url
								+ "user_add_card.php");

				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				response = client.execute(post);
				HttpEntity entity = response.getEntity();

				responseText = EntityUtils.toString(entity);

				// Parsing on the worker thread turns a malformed reply into onerror rather than an
				// error on the UI thread.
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
			if(onerror){
				Constant.show_alert_internet(Add_card.this);
				onerror = false;
			}else{
				try{
					// On Success the screen either returns to the map caller, or closes the last
					// activity in Constant.activity and opens Payment_options in its place. msg is
					// shown as a toast on both success and failure.
					if(object.getString("result").equalsIgnoreCase("Success")){
						if(comeFrom.equalsIgnoreCase("map")){
							finish();
							overridePendingTransition(R.anim.your_left_to_right,R.anim.your_right_to_left);
						}else{
							// close the previous screen and reopen the payment options
							((Activity)Constant.activity.get(Constant.activity.size()-1)).finish();
							Intent add_card = new Intent(getApplicationContext(),Payment_options.class);
							startActivity(add_card);
							finish();
							overridePendingTransition(R.anim.your_left_to_right,R.anim.your_right_to_left);
						}	
						Toast.makeText(getApplicationContext(),object.getString("msg"), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){}
			}
			// Reached on every path, including when the reply cannot be read, so the spinner is
			// always closed.
			progDialog.dismiss();
		}
	}
	public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		/**
		 * Stores the selected item's text for whichever of the three spinners fired; selections
		 * from any other view are ignored.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
			if(parent==cardtpe)
				cardType=parent.getItemAtPosition(pos).toString();
			if(parent==month)
				expireMonth=parent.getItemAtPosition(pos).toString();
			if(parent==year)
				expireYear=parent.getItemAtPosition(pos).toString();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}

	}
}
