/*
 * Shows a saved payment card for editing, with its number and security code masked, and sends
 * either an update or a removal of that card to the server. The values come from the launching
 * Intent's extras. Card type, expiry month and expiry year are chosen from full-screen list
 * dialogs that all share one backing list. Update and delete each run as an AsyncTask that posts a
 * form with a "cmd" name and a JSON payload under "pl". Each task stores the parsed reply in
 * object and any failure in onerror, then reads them back in onPostExecute on the UI thread, where
 * the shared progress dialog is also dismissed.
 */
package com.quasanor.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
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

/**
 * Registers itself as the click listener for every button and for the three picker fields, so
 * onClick dispatches by comparing the view reference.
 */
public class Edit_card extends Activity implements View.OnClickListener{
	
	Typeface pro;HttpResponse response;static HttpClient client;TextView header;
	/**
	 * object holds the last parsed server reply; it is written in doInBackground and read in
	 * onPostExecute of whichever task ran last.
	 */
	JSONObject object;static HttpPost post;
	/**
	 * progDialog is static and is built by onCreateDialog when showDialog(ID_SCREENDIALOG) is
	 * called; both tasks dismiss it when they finish.
	 */
	static ProgressDialog progDialog;static final int ID_SCREENDIALOG=1;
	/**
	 * onerror is set by either task when building the payload, sending the request or parsing the
	 * reply fails, and is reset to false after the alert is shown.
	 */
	static String responseText;Context ctx;Boolean onerror=false;
	 /**
	  * Backs all three picker dialogs; each picker clears and refills it, so an item click always
	  * indexes the list most recently loaded.
	  */
	 private ArrayList<String > commonArrayList=new ArrayList<String>();

	Button back,update_card,cancel;
	private ListView  list_serviceType;
	Button delete;	
	CheckBox add_default_Card;
	EditText frstname,lastname,cardnumber1,month,year,ccv,cardtpe;
	String Card_year,Card_Month,Card_Cvv,CardType,STATUS,CardNumber,Lastname,Firstname,Card_default;
	String cardType;
	 String cardId;
	String expireMonth;
	String expireYear;
	/**
	 * originalCard holds the full card number from the extras and is what the update sends;
	 * CardNumber is used only to build the masked display.
	 */
	String originalCard;
	StringBuilder total;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	// Must come before setContentView, because Android rejects window features requested after
	// content is set.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	super.onCreate(savedInstanceState);
	setContentView(R.layout.edit_card);
	
	pro	= Typeface.createFromAsset(getAssets(), "MYRIADPRO_REGULAR.OTF");
	back=(Button)findViewById(R.id.back);
	back.setOnClickListener(this);
	
	
	header=(TextView)findViewById(R.id.textView3);
	header.setTypeface(pro, Typeface.BOLD);
	
	update_card=(Button)findViewById(R.id.update);
	update_card.setOnClickListener(this);
	
	cancel=(Button)findViewById(R.id.cancel);
	cancel.setOnClickListener(this);
	
	delete=(Button)findViewById(R.id.delete);
	delete.setOnClickListener(this);
	
		
	// CardNumber, Card_Cvv and Card_default are dereferenced below without null checks, so the
	// extras "cardnumber", "cardcvv" and "carddefault" must be present.
	Firstname=getIntent().getStringExtra("firstname");
	Lastname=getIntent().getStringExtra("lastname");
	CardNumber=getIntent().getStringExtra("cardnumber");
	CardType=getIntent().getStringExtra("cardtype");
	Card_Cvv=getIntent().getStringExtra("cardcvv");
	expireMonth=getIntent().getStringExtra("cardmonth");
	expireYear=getIntent().getStringExtra("cardyear");
	Card_default=getIntent().getStringExtra("carddefault");
	cardId=getIntent().getStringExtra("cardId");
	originalCard=getIntent().getStringExtra("OriginalCard");
	// Needs at least four dash-separated groups. For example, "1111-2222-3333-4444" splits into
	// four parts, and number[3] gives "4444".
	String number[] =CardNumber.split("-");
	
	frstname=(EditText)findViewById(R.id.firstname);
	frstname.setText(Firstname);
	
	lastname=(EditText)findViewById(R.id.lastname);
	lastname.setText(Lastname);
	
	cardnumber1=(EditText)findViewById(R.id.editText1);
	// Only the last group is shown; for the example above the field reads "xxxx-xxxx-xxxx-4444".
	cardnumber1.setText("xxxx-xxxx-xxxx-"+number[3]);
	
	ccv=(EditText)findViewById(R.id.cardnumber);
	 // The mask only hides the real code: a code of length 3 shows "xxx" and any other length
	 // shows "xxxx".
	 if(Card_Cvv.length()==3){
			ccv.setText("xxx");
	 }else{
			ccv.setText("xxxx");

	 }

	cardtpe=(EditText)findViewById(R.id.spinner_cardtype);	
	month=(EditText)findViewById(R.id.spinner_month);
	year=(EditText)findViewById(R.id.spinner_year);
	
	// Month and year are prefilled only when the extra is non-null and non-empty; otherwise the
	// layout's own text stays.
	if(expireMonth!=null&&!expireMonth.equalsIgnoreCase("")){
		month.setText(expireMonth);
	}
	
	if(expireYear!=null&&!expireYear.equalsIgnoreCase("")){
		year.setText(expireYear);
	}
	
	if(getIntent().getStringExtra("cardtype")!=null){
		cardtpe.setText(CardType);
	}
	

	cardtpe.setOnClickListener(this);
	month.setOnClickListener(this);
	year.setOnClickListener(this);
	add_default_Card=(CheckBox)findViewById(R.id.checkBox1);
	// The checkbox starts checked only when carddefault equals "1", ignoring case.
	if(Card_default.equalsIgnoreCase("1")){
		add_default_Card.setChecked(true);
	}else{
		add_default_Card.setChecked(false);
	}
}
@Override
protected void onResume() {
	super.onResume();
	ctx = this;
}

	@Override
	public void onClick(View v) {
		// The branches are separate ifs rather than else-ifs, but a view matches at most one of
		// them.
		if(v==back)
		{
			finish();
			overridePendingTransition(R.anim.your_left_to_right, R.anim.your_right_to_left);
		}
		if(v==cancel)
		{
			finish();
			overridePendingTransition(R.anim.your_left_to_right, R.anim.your_right_to_left);
		}	
		
		if (v == delete) {
			// Deletion starts only when Constant reports a network connection; otherwise
			// Constant's internet alert is shown instead.
			if (Constant.isNetworkAvailable(this)) {
				new delete_Card().execute();
			} else {
				Constant.show_alert_internet(this);
			}
		}
		
		if(v == cardtpe)
		{
			if (!commonArrayList.isEmpty()) {
				commonArrayList.clear();
			}
			
			// Index 0 is a placeholder. Picking it writes "-Card-" back into the field, which the
			// update check then rejects.
			commonArrayList.add("-Card-");
			commonArrayList.add("VISA");
			commonArrayList.add("AmEx");
			commonArrayList.add("MasterCard");
			commonArrayList.add("Discover");
			commonArrayList.add("JCB");
			commonArrayList.add("Maestro");
				
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.service_list);

			// The layout params are copied from the dialog window and applied after show(), making
			// the dialog fill the screen with a 0.8 dim behind it.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			lp.dimAmount = 0.8f;
			dialog.setCancelable(true);
			TextView t1 = (TextView) dialog.findViewById(R.id.textView1);
			t1.setText("Card Type");
			
			list_serviceType=(ListView)dialog.findViewById(R.id.list_service);
			list_serviceType.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			list_serviceType.setAdapter(new CommonAdapter(this, commonArrayList));
			
			list_serviceType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
							// arg2 is the tapped position in commonArrayList. For example,
							// position 1 writes "VISA" into the card type field.
							cardtpe.setText(commonArrayList.get(arg2));
							
							dialog.dismiss();
				}
			});
			dialog.show();
			dialog.getWindow().setAttributes(lp);
		}
		
		
		if(v == month)
		{
			if (!commonArrayList.isEmpty()) {
				commonArrayList.clear();
			}
			
			// Months are listed as unpadded numbers 1 to 12 after the "-Month-" placeholder, so
			// the text sent is, for example, "3", not "03".
			commonArrayList.add("-Month-");
			commonArrayList.add("1");
			commonArrayList.add("2");
			commonArrayList.add("3");
			commonArrayList.add("4");
			commonArrayList.add("5");
			commonArrayList.add("6");
			commonArrayList.add("7");
			commonArrayList.add("8");
			commonArrayList.add("9");
			commonArrayList.add("10");
			commonArrayList.add("11");
			commonArrayList.add("12");
			
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.service_list);

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			lp.dimAmount = 0.8f;
			dialog.setCancelable(true);
			TextView t1 = (TextView) dialog.findViewById(R.id.textView1);
			t1.setText("Select Month");
			list_serviceType=(ListView)dialog.findViewById(R.id.list_service);
			list_serviceType.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			list_serviceType.setAdapter(new CommonAdapter(this, commonArrayList));
			list_serviceType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
							month.setText(commonArrayList.get(arg2));
							
							dialog.dismiss();
				}
			});
			dialog.show();
			dialog.getWindow().setAttributes(lp);
		}
		
		
		if(v == year)
		{
			if (!commonArrayList.isEmpty()) {
				commonArrayList.clear();
			}
			
			// "-Year-" at index 0 marks no choice; the entries after it are the fixed run of
			// selectable years.
			commonArrayList.add("-Year-");
			commonArrayList.add("2015");
			commonArrayList.add("2016");
			commonArrayList.add("2017");
			commonArrayList.add("2018");
			commonArrayList.add("2019");
			commonArrayList.add("2020");
			commonArrayList.add("2021");
			commonArrayList.add("2022");
			commonArrayList.add("2023");
			commonArrayList.add("2024");
			commonArrayList.add("2025");
			commonArrayList.add("2026");
			commonArrayList.add("2027");
			commonArrayList.add("2028");
			commonArrayList.add("2029");
			commonArrayList.add("2030");
			commonArrayList.add("2031");
			
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.service_list);

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			lp.dimAmount = 0.8f;
			dialog.setCancelable(true);
			TextView t1 = (TextView) dialog.findViewById(R.id.textView1);
			t1.setText("Select Year");
			list_serviceType=(ListView)dialog.findViewById(R.id.list_service);
			list_serviceType.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			list_serviceType.setAdapter(new CommonAdapter(this, commonArrayList));
			list_serviceType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
							year.setText(commonArrayList.get(arg2));
							
							dialog.dismiss();
				}
			});
			dialog.show();
			dialog.getWindow().setAttributes(lp);
		}
		
		if(v==update_card)
		{
			// The checks run in order and stop at the first failure, showing one toast. The
			// prefilled masked number and code are non-empty, so those two checks fail only if the
			// user clears the fields.
			if(frstname.getText().toString().equalsIgnoreCase(""))
			{
				Toast.makeText(getApplicationContext(), "Enter First name", Toast.LENGTH_SHORT).show();
			}
			else if(lastname.getText().toString().equalsIgnoreCase(""))
			{
				Toast.makeText(getApplicationContext(), "Enter Last name", Toast.LENGTH_SHORT).show();
			}
			else if(cardnumber1.getText().toString().equalsIgnoreCase(""))
			{
				Toast.makeText(getApplicationContext(), "Enter Proper cardnumber", Toast.LENGTH_SHORT).show();
			}
			else if(ccv.getText().toString().equalsIgnoreCase(""))
			{
				Toast.makeText(getApplicationContext(), "Enter CCV number", Toast.LENGTH_SHORT).show();
			}
			
			else if(cardtpe.getText().toString().equalsIgnoreCase("-Card-"))
			{
				Toast.makeText(getApplicationContext(), "Select card type", Toast.LENGTH_SHORT).show();
			}
			else if(month.getText().toString().equalsIgnoreCase("-Month-"))
			{
				Toast.makeText(getApplicationContext(), "Select expire month", Toast.LENGTH_SHORT).show();
			}
			else if(year.getText().toString().equalsIgnoreCase("-Year-"))
			{
				Toast.makeText(getApplicationContext(), "Select expire year", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The update also runs only when a network connection is available.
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
		// Only ID_SCREENDIALOG builds a new spinner dialog; any other id returns whatever
		// progDialog already holds.
		switch (id) {

		case ID_SCREENDIALOG:
			progDialog = new ProgressDialog(Edit_card.this);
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
			// On the first call, showDialog makes the Activity call onCreateDialog for this id;
			// later calls reuse the managed dialog it returned.
			showDialog(ID_SCREENDIALOG);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String payload = null;
			String default_card;
			// The server receives the default flag as the string "1" when the box is checked and
			// "0" otherwise.
			if(add_default_Card.isChecked()){
				default_card="1";
			}else{
				default_card="0";
			}
			try {
				// Names, type, month and year come from the form fields. The card number and
				// security code come from the extras (originalCard, Card_Cvv), so the masked
				// display text is never sent.
				payload = new JSONStringer().object().key("user_id").value(Constant.loadSavedPreferences("user_id", Edit_card.this)).key("card_id").value(cardId)

				.key("fname").value(frstname.getText().toString())
				.key("lname").value(lastname.getText().toString())
				.key("card_no").value(originalCard)
				.key("card_type").value(cardtpe.getText().toString())
				.key("card_cvv").value(Card_Cvv)
				.key("card_valid_mon").value(month.getText().toString())
				.key("card_valid_year").value(year.getText().toString())
				.key("admin_id").value("4")
				.key("mydefault").value(default_card)
				
				.endObject().toString();

			} catch (JSONException e) {
				// If building the payload fails, payload stays null and the request below still
				// runs, but onerror already routes onPostExecute to the alert.
				onerror = true;
			}
			try {
				// The capacity 1 is only an initial size; both pairs are added and the list grows.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				nameValuePairs
						.add(new BasicNameValuePair("cmd", "updatecard"));
				nameValuePairs.add(new BasicNameValuePair("pl", payload));
				client = new DefaultHttpClient();
				// The endpoint is Constant.Basepost_url followed directly by
				// "user_update_card.php".
				post = new HttpPost(Constant.Basepost_url
						+ "user_update_card.php");
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = client.execute(post);
				// The body is read fully into a string and then parsed as JSON. A reply that is
				// not valid JSON raises JSONException, which sets onerror.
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

			// The error path shows Constant's internet alert for any kind of failure and clears
			// the flag so the next task starts clean.
			if (onerror) {
				Constant.show_alert_internet(Edit_card.this);
				onerror = false;
			} else {
				try {
					if (object.getString("result").equalsIgnoreCase("Success")) {
						// throws if the response carries no "data" object
						object.getJSONObject("data");
						// On success this shows the server's "msg", finishes the last Activity in
						// Constant.activity, opens Payment_options and closes this screen. If
						// "data" is missing, the catch below skips all of this.
						Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
						((Activity)Constant.activity.get(Constant.activity.size()-1)).finish();
						Intent add_card=new Intent(getApplicationContext(),Payment_options.class);
						startActivity(add_card);
						finish();
						overridePendingTransition(R.anim.your_left_to_right, R.anim.your_right_to_left);
					}
					else
					{
						// Any result other than "Success" leaves the screen open and shows the
						// server's "msg".
						Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

				}
			}
			// The dialog is dismissed after both paths, including when the empty catch swallows a
			// missing key.
			progDialog.dismiss();
		}
	}
	
	/**
	 * Removes the card identified by cardId. It follows the same flow as BackgroundAsyncTask but
	 * returns a String it never sets.
	 */
	private class delete_Card extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(ID_SCREENDIALOG);

		}

		@Override
		protected String doInBackground(String... params) {
			String payload = null;

			try {
				// The removal payload carries only the user id, the card id and the same fixed
				// admin_id as the update.
				payload = new JSONStringer().object().key("user_id").value(Constant.loadSavedPreferences("user_id", Edit_card.this)).key("card_id").value(cardId)

				.key("admin_id").value("4")
				.endObject().toString();

			} catch (JSONException e) {
				onerror = true;
			}
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				nameValuePairs
						.add(new BasicNameValuePair("cmd", "removecard"));
				nameValuePairs.add(new BasicNameValuePair("pl", payload));
				client = new DefaultHttpClient();
				// This path starts with "/", unlike the update path, so the final URL depends on
				// how Constant.Basepost_url ends.
				post = new HttpPost(Constant.Basepost_url
						+ "/user_remove_card.php");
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
		protected void onPostExecute(String val) {
			// Here the dialog is dismissed before the result is handled, so it closes even if the
			// code below throws.
			progDialog.dismiss();
			if (onerror) {
				Constant.show_alert_internet(Edit_card.this);
				onerror = false;
			} else {	
				try {
					// On "Success" this finishes the last tracked Activity, opens Payment_options
					// and finishes this screen. The server's "msg" toast appears for both success
					// and failure.
					if (object.getString("result").equalsIgnoreCase("Success")) {
						((Activity)Constant.activity.get(Constant.activity.size()-1)).finish();
						Intent intent = new Intent(getApplicationContext(),Payment_options.class);
						startActivity(intent);
						finish();
					}
					Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			}

		}
	}
}
