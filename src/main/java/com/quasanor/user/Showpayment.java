/*
 * Runs the end-of-trip payment screen for a rider. A chain of background tasks runs in a fixed
 * order: it loads the user's saved cards, turns the pickup point into a postal code, fetches promo
 * codes for that code and the fare, and only then builds the payment layout. Each task posts a
 * form made of a cmd name and a JSON payload in pl, parses the reply into the shared object field,
 * and reports failure through the shared onerror flag, which its onPostExecute reads and resets.
 * Because they share these fields, the tasks run one after another, each starting the next.
 * Pressing Done sends the payment. A thank-you dialog then leads either to the map screen or to a
 * feedback form, and a successful feedback submission is remembered in preferences.
 */
package com.quasanor.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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

public class Showpayment extends Activity
{
	/** For Rating **/
	float Rating;
	/** EditText **/
	EditText promocode, suggestion, reason;
	/** String **/
	String STATUS;
	/** ArrayList **/
	ArrayList<String> card_No = new ArrayList<String>();
	/**
	 * Masked form of each card_No entry, shown in the card picker; same index as card_No.
	 */
	ArrayList<String> show_card_No = new ArrayList<String>();
	/**
	 * Per-card flag from the server; the entry equal to "1" marks the card preselected in
	 * showDialog_Payment. Kept at the same index as card_No and show_card_No.
	 */
	ArrayList<String> default_Card = new ArrayList<String>();
	/**
	 * Promo codes and their expiry, percentage and flat discount are four parallel lists filled
	 * together in BackgroundAsyncTask, so one index describes one code in all four.
	 */
	ArrayList<String> promoCode = new ArrayList<String>();
	ArrayList<String> expireDate = new ArrayList<String>();
	ArrayList<String> percentage = new ArrayList<String>();
	ArrayList<String> amount = new ArrayList<String>();
	
	/** Dialog Progress **/
	static ProgressDialog progDialog;
	/** Transparent Dialog **/
	private TransparentProgressDialog pd;
	/** Tip amount **/
	public static String tip = "";
	/**
	 * Button that opens the card picker and shows the masked number of the card at index pos.
	 */
	Button Select_card;
	/**
	 * Static so the HTTP objects of the latest request are shared by every task; each task creates
	 * new ones before use.
	 */
	static HttpPost post;
	static HttpClient client;
	static String responseText;
	/**
	 * Postal code found by GetZipCode and read by BackgroundAsyncTask; it stays null if no
	 * postal_code component was found.
	 */
	static String postalCode;
	/** StringBuilders **/
	StringBuilder total;
	/** JSONOBject **/
	JSONObject object;
	/**
	 * Last HTTP response and parsed JSON reply, written in doInBackground and read in
	 * onPostExecute of the same task.
	 */
	HttpResponse response;
	/** Boolean **/
	Boolean onerror = false;
	/** Integer **/
	static final int ID_SCREENDIALOG = 1;
	/**
	 * Index of the chosen card in card_No; it starts at 0, so the first card is charged unless a
	 * default card or a picker choice moves it.
	 */
	int pos;
	/**
	 * Numeric part of the trip total, for example "18.40"; the tip switches parse it as a float,
	 * so it must hold a plain number.
	 */
	String Fare = "";
	/** Typeface **/
	Typeface pro;

	/**
	 * Feedback score: 10 after the good icon is chosen (the starting state) and 1 after the bad
	 * icon.
	 */
	int rating_value = 10;
	/** Dialogs **/
	Dialog custom, feedbackDialog;

	/**
	 * Feedback answer to the yes/no question: 1 for yes (the starting value) and 0 for no.
	 */
	int family_status = 1;

	/**
	 * Values captured when Done is pressed and read by PaymentAsyncTask when it builds its
	 * payload.
	 */
	public static String favourite, coupencode, comments;

	/**
	 * Clears notifications, stops the driver-tracking timer and starts the card fetch; the layout
	 * is not set here but later in showDialog_Payment, once the promo-code lookup has finished.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The no-title feature must be requested before any content view is set, and the content
		// view is only set later in showDialog_Payment.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		pd = new TransparentProgressDialog(Showpayment.this, R.drawable.spinner, "");
		/** Setting Font to All **/
		pro = Typeface.createFromAsset(getAssets(), "MYRIADPRO_REGULAR.OTF");

		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Activity.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		// The trip total is stored as a label and an amount separated by a colon. For example
		// "Total Fare : 18.40" splits into "Total Fare " and " 18.40", and trim gives "18.40". A
		// value without a colon makes index 1 throw here.
		String[] totalFare = Constant.TotalFare.split(":");

		Fare = totalFare[1].trim();

		/**** Stopping the Timer ******/
		if (TrackDriver.updates != null)
			TrackDriver.updates.cancel();
		/** *** Network connectivity check *** */

		if (Constant.isNetworkAvailable(Showpayment.this) == true)
		{
			// Starts the chain: card fetch, then postal code lookup, then promo codes, then
			// showDialog_Payment.
			new GetcardnumberAsyncTask().execute();
		}
		else
		{
			Constant.show_alert_internet(Showpayment.this);
		}
	}

	/**
	 * Builds the payment layout from the lists filled by the earlier tasks. It wires the rating,
	 * the card picker, three mutually exclusive tip switches, a free-form tip field, the promo
	 * code and the Done button that starts PaymentAsyncTask.
	 */
	public void showDialog_Payment()
	{
		setContentView(R.layout.dialog_payment);
		// Resets the tip; an empty tip means Done will take the amount typed into adjust_tip.
		tip = "";

		RatingBar rating = (RatingBar) findViewById(R.id.ratingBar1);

		LayerDrawable stars = (LayerDrawable) rating.getProgressDrawable();

		// Layer 2 of a RatingBar's progress drawable is the filled-star layer, so only selected
		// stars get this tint.
		stars.getDrawable(2).setColorFilter(Color.parseColor("#f5bc00"), PorterDuff.Mode.SRC_ATOP);

		rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
		{

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
			{
				Rating = rating;

			}
		});
		TextView header = (TextView) findViewById(R.id.textView1);
		header.setTypeface(pro, Typeface.BOLD);

		TextView price = (TextView) findViewById(R.id.textView2);

		price.setText("$" + Fare);
		price.setTypeface(pro, Typeface.BOLD);
		TextView text = (TextView) findViewById(R.id.textView3);
		text.setTypeface(pro, Typeface.NORMAL);

		TextView text1 = (TextView) findViewById(R.id.textView4);
		text1.setTypeface(pro, Typeface.NORMAL);

		TextView text2 = (TextView) findViewById(R.id.textView55);
		text2.setTypeface(pro, Typeface.NORMAL);

		TextView text3 = (TextView) findViewById(R.id.textView6);
		text3.setTypeface(pro, Typeface.NORMAL);

		TextView text4 = (TextView) findViewById(R.id.textView7);
		text4.setTypeface(pro, Typeface.NORMAL);

		TextView text5 = (TextView) findViewById(R.id.textView8);
		text5.setTypeface(pro, Typeface.NORMAL);

		final CheckBox driver = (CheckBox) findViewById(R.id.checkBox1);
		driver.setTypeface(pro, Typeface.NORMAL);

		Select_card = (Button) findViewById(R.id.spinner1);

		// Shows the first card, then overrides it with the first card flagged as default. For
		// flags "0","1","1", index 1 is chosen and the loop stops there.
		if (!show_card_No.isEmpty())
		{
			Select_card.setText(show_card_No.get(0));

			for (int i = 0; i < default_Card.size(); i++)
			{
				if (default_Card.get(i).equalsIgnoreCase("1"))
				{
					Select_card.setText(show_card_No.get(i));
					pos = i;
					break;
				}
			}
		}

		Select_card.setTypeface(pro, Typeface.NORMAL);

		Select_card.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (show_card_No.size() > 0)
				{
					// A fresh picker dialog is built on each click; tapping a row closes it and
					// stores that row's index in pos.
					final Dialog custom = new Dialog(Showpayment.this, R.style.DialogSlideAnim);
					custom.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
					custom.setContentView(R.layout.custom_listview);
					custom.setCancelable(true);
					ListView list = (ListView) custom.findViewById(R.id.listView1);
					ArrayAdapter adapter = new ArrayAdapter(Showpayment.this, android.R.layout.simple_list_item_single_choice,show_card_No);
					list.setAdapter(adapter);

					list.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
						{
							custom.dismiss();
							Select_card.setText(show_card_No.get(arg2));
							pos = arg2;

						}
					});

					custom.show();
				}
				else
				{
					// No cards loaded, so there is nothing to pick from.
					Toast.makeText(getApplicationContext(), "No Card to display", Toast.LENGTH_SHORT).show();
				}

			}
		});

		final EditText adjust_tip = (EditText) findViewById(R.id.adjust_tip);

		final Switch switchbutton1 = (Switch) findViewById(R.id.switch1);
		final Switch switchbutton2 = (Switch) findViewById(R.id.switch2);
		final Switch switchbutton3 = (Switch) findViewById(R.id.switch3);

		// Each switch unchecks the other two before computing its own tip. Those unchecks fire the
		// other listeners, which set tip to "0.0", so the tip must be set after them or it would
		// be overwritten. The tip is the fare times the switch's percentage, for example 10% of
		// "25.00" gives 2.5, formatted as "2.50". Unchecking leaves "0.0". The typed tip is
		// cleared so only one source is used.
		switchbutton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{

				if (isChecked == true)
				{
					switchbutton2.setChecked(false);
					switchbutton3.setChecked(false);
					double TIP = Float.parseFloat(Fare) * 0.1;
					tip = String.format("%.2f", TIP);
					adjust_tip.setText("");
				}
				else
				{
					tip = "0.0";
					adjust_tip.setText("");
				}

			}

		});

		switchbutton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{

				if (isChecked == true)
				{
					switchbutton1.setChecked(false);
					switchbutton3.setChecked(false);
					double TIP = Float.parseFloat(Fare) * 0.2;
					tip = String.format("%.2f", TIP);
					adjust_tip.setText("");
				}
				else
				{
					tip = "0.0";
					adjust_tip.setText("");
				}

			}

		});

		switchbutton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{

				if (isChecked == true)
				{
					switchbutton1.setChecked(false);
					switchbutton2.setChecked(false);
					double TIP = Float.parseFloat(Fare) * 0.3;
					tip = String.format("%.2f", TIP);
					adjust_tip.setText("");
				}
				else
				{
					tip = "0.0";
					adjust_tip.setText("");
				}

			}

		});

		TextView ten_percent = (TextView) findViewById(R.id.textView9);
		ten_percent.setTypeface(pro, Typeface.NORMAL);

		TextView twenty_percent = (TextView) findViewById(R.id.textView10);
		twenty_percent.setTypeface(pro, Typeface.NORMAL);

		TextView thirty_percent = (TextView) findViewById(R.id.textView11);
		thirty_percent.setTypeface(pro, Typeface.NORMAL);

		adjust_tip.setTypeface(pro, Typeface.NORMAL);

		// Touching the tip field turns off all switches and leaves tip empty so Done reads the
		// typed amount. The empty value is set last because the switch listeners write "0.0".
		// Returning false lets the field still take focus and the keyboard.
		adjust_tip.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switchbutton1.setChecked(false);
				switchbutton2.setChecked(false);
				switchbutton3.setChecked(false);
				tip = "";
				return false;

			}
		});

		promocode = (EditText) findViewById(R.id.promocode);

		promocode.setTypeface(pro, Typeface.NORMAL);
		
		// Only the first fetched promo code is pre-filled; the user can edit or clear it.
		if (promoCode.size()>0)
		{
			promocode.setText(promoCode.get(0));
		}
		else
		{
			Toast.makeText(getApplicationContext(), "No Promo Code found for you", Toast.LENGTH_LONG).show();
		}

		final EditText comment = (EditText) findViewById(R.id.comment);

		comment.setTypeface(pro, Typeface.NORMAL);

		Button done = (Button) findViewById(R.id.done);

		done.setTypeface(pro, Typeface.BOLD);

		done.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Copies the form into the static fields PaymentAsyncTask reads. An empty tip at
				// this point means no switch was chosen, so the typed text is used, which may also
				// be empty.
				coupencode = promocode.getText().toString();
				comments = comment.getText().toString();

				if (driver.isChecked() == true)
					favourite = "1";
				else
					favourite = "0";

				if (tip.equalsIgnoreCase(""))
				{
					tip = adjust_tip.getText().toString();
				}
				// Payment needs at least one card, because the payload reads card_No at index pos.
				if (card_No.isEmpty())
					Toast.makeText(getApplicationContext(), "No Card to display", Toast.LENGTH_SHORT).show();
				else
					new PaymentAsyncTask().execute();

			}
		});

	}

	/**
	 * Back is ignored, so the user cannot leave the payment flow with the back key.
	 */
	@Override
	public void onBackPressed()
	{

	}

	/**
	 * Shown after a successful payment. Rate Us opens the store page and closes this screen; OK
	 * goes to the map if feedback was already sent, otherwise it opens the feedback form.
	 */
	public void showDialog_thankyou()
	{
		final Dialog thankYouDialog = new Dialog(Showpayment.this, R.style.DialogSlideAnim);

		thankYouDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		thankYouDialog.setCancelable(false);
		thankYouDialog.setCanceledOnTouchOutside(false);
		thankYouDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		thankYouDialog.setContentView(R.layout.dialog_thankyou);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Starts from the window's current attributes so only width and height change; they are
		// applied after show() to the dialog's window.
		lp.copyFrom(thankYouDialog.getWindow().getAttributes());

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		thankYouDialog.setCancelable(true);		

		TextView header = (TextView) thankYouDialog.findViewById(R.id.textView1);
		header.setTypeface(pro, Typeface.BOLD);

		TextView text = (TextView) thankYouDialog.findViewById(R.id.textView2);
		text.setTypeface(pro, Typeface.NORMAL);

		Button rateus = (Button) thankYouDialog.findViewById(R.id.rateus);
		rateus.setTypeface(pro, Typeface.BOLD);

		rateus.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				thankYouDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.quasanor.user"));
				startActivity(intent);
				finish();

			}
		});

		Button oK = (Button) thankYouDialog.findViewById(R.id.ok);
		oK.setTypeface(pro, Typeface.BOLD);

		oK.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				thankYouDialog.dismiss();
				// "1" is saved by FeedbackAsyncTask after a successful submission, so each user is
				// asked for feedback only until one submission succeeds.
				final String checkagain = Constant.loadSavedPreferences("Feedback", Showpayment.this);

				if (checkagain.equalsIgnoreCase("1"))
				{
					Intent map = new Intent(getApplicationContext(), PickupMapActivity.class);

					startActivity(map);
					finish();
					overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
					// Closes every activity recorded in the shared list and then empties it, so
					// back from the map does not return into the trip screens.
					for (int i = 0; i < Constant.activity.size(); i++)
					{
						((Activity) Constant.activity.get(i)).finish();
					}
					Constant.activity.clear();
				}

				else
				{
					showDialog_feedback();
				}

			}
		});

		thankYouDialog.show();
		thankYouDialog.getWindow().setAttributes(lp);

	}

	/**
	 * Builds the feedback form: a good/bad score, a yes/no answer, reason and suggestion text, and
	 * a Submit button that sends them through FeedbackAsyncTask. The dialog is kept in
	 * feedbackDialog so that task can dismiss it.
	 */
	public void showDialog_feedback()
	{
		feedbackDialog = new Dialog(Showpayment.this, R.style.DialogSlideAnim);

		feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		feedbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		feedbackDialog.setContentView(R.layout.feedback_form);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(feedbackDialog.getWindow().getAttributes());

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		feedbackDialog.setCancelable(true);
		TextView header = (TextView) feedbackDialog.findViewById(R.id.textView1);
		header.setTypeface(pro, Typeface.BOLD);

		TextView text = (TextView) feedbackDialog.findViewById(R.id.textView2);
		text.setTypeface(pro, Typeface.NORMAL);

		TextView text2 = (TextView) feedbackDialog.findViewById(R.id.reason);
		text2.setTypeface(pro, Typeface.NORMAL);

		TextView text3 = (TextView) feedbackDialog.findViewById(R.id.suggestion);
		text3.setTypeface(pro, Typeface.NORMAL);

		reason = (EditText) feedbackDialog.findViewById(R.id.reason_text);
		reason.setTypeface(pro, Typeface.NORMAL);

		suggestion = (EditText) feedbackDialog.findViewById(R.id.suggestion_text);
		suggestion.setTypeface(pro, Typeface.NORMAL);

		// The good icon starts selected, matching the initial rating_value of 10.
		final ImageView good = (ImageView) feedbackDialog.findViewById(R.id.good);
		good.setImageResource(R.drawable.good_select);

		final ImageView bad = (ImageView) feedbackDialog.findViewById(R.id.bad);
		bad.setImageResource(R.drawable.bad);

		good.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Acts only when the score changes, swapping both icons and setting the score to
				// 10 for good or 1 for bad.
				if (rating_value != 10)
				{
					good.setImageResource(R.drawable.good_select);
					bad.setImageResource(R.drawable.bad);
					rating_value = 10;
				}
			}
		});

		bad.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (rating_value != 1)
				{
					good.setImageResource(R.drawable.good);
					bad.setImageResource(R.drawable.bad_select);
					rating_value = 1;
				}
			}
		});

		final CheckBox no_check = (CheckBox) feedbackDialog.findViewById(R.id.No_check);
		final CheckBox yes_check = (CheckBox) feedbackDialog.findViewById(R.id.Yes_check);

		// The two boxes act as a pair: checking one unchecks the other, and unchecking one checks
		// the other. For example, checking No sets family_status to 0 and unchecks Yes. Yes's
		// listener then sets 0 again and re-checks No, which is already checked, so nothing more
		// happens.
		no_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked == true)
				{
					family_status = 0;
					if (yes_check.isChecked() == true)
						yes_check.setChecked(false);
				}
				else
				{
					family_status = 1;
					yes_check.setChecked(true);
				}

			}
		});

		yes_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked == true)
				{
					family_status = 1;
					if (no_check.isChecked() == true)
						no_check.setChecked(false);
				}
				else
				{
					family_status = 0;
					no_check.setChecked(true);
				}

			}
		});

		Button submit = (Button) feedbackDialog.findViewById(R.id.submit);
		submit.setTypeface(pro, Typeface.BOLD);

		submit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Reads the reason and suggestion fields when the task builds its payload.
				new FeedbackAsyncTask().execute();

			}
		});

		feedbackDialog.show();
		feedbackDialog.getWindow().setAttributes(lp);

	}

	/**
	 * Legacy managed-dialog hook used by showDialog(ID_SCREENDIALOG). Any other id returns
	 * whatever progDialog already holds, which is null before the first creation.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case ID_SCREENDIALOG:
			{

				progDialog = new ProgressDialog(this);

				progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				progDialog.setMessage("Please wait...");

				progDialog.setCanceledOnTouchOutside(false);
				break;
			}

		}
		return progDialog;
	}

	/*********************************** Payment Via CreditCard AsyncTask *****************************************/
	public class PaymentAsyncTask extends AsyncTask<Void, Integer, Void>
	{

		/**
		 * Shows the shared spinner; onPostExecute dismisses it on every path.
		 */
		@Override
		protected void onPreExecute()
		{
			showDialog(ID_SCREENDIALOG);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			String Payload = null;
			try
			{
				// The payment payload carries the full card number at pos, the tip string, the
				// promo code, the favourite flag, the star rating as a float string (for example
				// 4.5 becomes "4.5") and the comment text.
				Payload = new JSONStringer().object().key("user_id") .value(Constant.loadSavedPreferences("user_id", Showpayment.this)) .key("trip_id").value(Constant .loadSavedPreferences("TripID", Showpayment.this)) .key("tip") .value(tip).key("card_no") .value(card_No.get(pos)) .key("coupon_code").value(coupencode) .key("favorite").value(favourite).key("rating").value(Float.toString(Rating)).key("comments").value(comments).key("admin_id").value("4") .endObject().toString();
			}
			catch (JSONException e)
			{
				onerror = true;
			}
			try
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("cmd", "userpayment"));
				nameValuePairs.add(new BasicNameValuePair("pl", Payload));
				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url + "user_payment.php");
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				Log.d("Response", responseText);
				Log.d("TAGG", "TAGG" + responseText);
				object = new JSONObject(responseText);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				onerror = true;
			}
			catch (org.apache.http.ParseException e)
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
			if (onerror == true)
			{
				Constant.show_alert_internet(Showpayment.this);
				onerror = false;
			}
			else
			{
				try
				{
					// On success, any non-empty discount_message is shown first, and its OK button
					// leads to the thank-you dialog. optString returns "" when the key is absent,
					// which skips straight to thanks.
					if (object.getString("result").equalsIgnoreCase("Success"))
					{
						if (!object.optString("discount_message").equalsIgnoreCase(""))
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(Showpayment.this);
							builder.setMessage(object.getString("discount_message")).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
							{
								public void onClick(final DialogInterface dialog, final int id)
								{

									showDialog_thankyou();
								}
							});
							final AlertDialog alert = builder.create();
							alert.show();
						}
						else
						{
							showDialog_thankyou();
						}

					}
					else
					{
						// An invalid promo code keeps the user on this screen to correct it. Any
						// other failure sends them to trip history.
						if (object.getString("msg").equalsIgnoreCase("Please enter Valid Promo code"))
						{
							Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent history = new Intent(getApplicationContext(), Triphistory.class);
							startActivity(history);
							finish();
							overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);

							Toast.makeText(getApplicationContext(), "Sorry Payment was unsuccessful due to network error and Liveridezz representative may contact you over this issue", Toast.LENGTH_LONG).show();
						}

					}
				}
				catch (Exception e)
				{
					Constant.show_alert_internet(Showpayment.this);
				}

			}
			// Runs after every branch above, including the error alert.
			progDialog.dismiss();

		}
	}

/*********************************** Fetching CardNumbers On AsyncTask *****************************************/
public class GetcardnumberAsyncTask extends AsyncTask<Void, Integer, Void>
{

	@Override
	protected void onPreExecute()
	{
		// The transparent spinner stays up through the whole chain and is dismissed by whichever
		// step ends it.
		pd.show();
		if (!card_No.isEmpty()){
		card_No.clear();}
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		String Payload = null;
		try
		{
			Payload = new JSONStringer().object().key("user_id").value(Constant.loadSavedPreferences("user_id", Showpayment.this)) .key("admin_id")
							.value("4") .endObject().toString();
		}
		catch (JSONException e)
		{
			onerror = true;
		}
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("cmd", "getcard"));
			nameValuePairs.add(new BasicNameValuePair("pl", Payload));
			client = new DefaultHttpClient();
			post = new HttpPost(Constant.Basepost_url + "user_get_card.php");
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = client.execute(post);
			responseText = EntityUtils.toString(response.getEntity());
			object = new JSONObject(responseText);
		}
		catch (UnsupportedEncodingException e)
		{
			onerror = true;
		}
		catch (org.apache.http.ParseException e)
		{
			onerror = true;
		}
		catch (IOException e)
		{
			onerror = true;
		}
		catch (JSONException e)
		{
			onerror = true;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		if (onerror == true)
		{
			Constant.show_alert_internet(Showpayment.this);
			onerror = false;
			pd.dismiss();
			finish();
		}
		else
		{
			try
			{
				// For each card the full number is kept for payment and a masked copy for display.
				// split("") yields one entry per character, so the last four entries are the last
				// four digits. For example "1234567812345678" becomes "xxxx-xxxx-xxxx-5678". A
				// number shorter than four characters throws, and the catch below shows an alert
				// and closes the screen.
				if (object.getString("result").equalsIgnoreCase("Success"))
				{
					JSONArray array = object.getJSONArray("card");
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject card = array.getJSONObject(i);
						card_No.add(card.getString("card_no"));
						String NUMBER = "";
						String[] number = card.getString("card_no").split("");
						NUMBER = "xxxx-xxxx-xxxx-" + number[number.length-4] + number[number.length-3] + number[number.length-2] + number[number.length-1];
						show_card_No.add(NUMBER);
						default_Card.add(card.getString("mydefault"));
					}
					// Moves on to the postal code lookup only when the network is still up;
					// otherwise the screen closes.
					if (Constant.isNetworkAvailable(Showpayment.this)==true)
					{
					new GetZipCode().execute();
					}
					else
					{
						Constant.show_alert_internet(Showpayment.this);
						pd.dismiss();
						finish();
					}

				}
				else
				{
					if (pd.isShowing()) pd.dismiss();
					Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
					finish();

				}
			}
			catch (Exception e)
			{
				Constant.show_alert_internet(Showpayment.this);
				pd.dismiss();
				finish();
			}
		}

	}
}

	 // ///////////////////////////////PARSING
	 // Data///////////////////////////

	 private class GetZipCode extends AsyncTask<String, Void, String>
	 {
	  /**
	   * Pickup coordinates are read from preferences when the task object is built, on the thread
	   * that creates it.
	   */
	  String latitude = Constant
	  .loadSavedPreferences("Final_pic_lat",
	  getApplicationContext());
	  String longitude = Constant.loadSavedPreferences("Final_pic_lng",
	  getApplicationContext());

	  @Override
	  protected void onPreExecute()
	  {
	  super.onPreExecute();
	 
	  }
	 
	 @Override
	  protected String doInBackground(String... params)
	  {
	  try
	   {
	  HttpClient httpclient = new DefaultHttpClient();
	  // Requests reverse geocoding of the pickup point. The reply is read line by line into total,
	  // then parsed into the shared object field.
	  HttpGet httpget = new HttpGet(
	  Constant.Maps_url + "geocode/json?" + "latlng="
	  + latitude + "," + longitude + "&sensor=true");
	  response = httpclient.execute(httpget);
	  if (response != null)
	  {
	  InputStream inputstream = response.getEntity().getContent();
	  total = new StringBuilder();
	  BufferedReader rd = new BufferedReader(new InputStreamReader(inputstream));
	  try
	    {
	  String line = null;
	  while ((line = rd.readLine()) != null)
	  {
	  total.append(line);
	  }
	    }
	  catch (Exception e2)
	   {
	 }
	  object = new JSONObject(total.toString());
	  // Only the first result is inspected. Every component whose first type is postal_code
	  // overwrites postalCode, so the last such component wins.
	  if (object.getString("status").equalsIgnoreCase("OK"))
	   {
	  JSONArray array = object.getJSONArray("results");
	  JSONObject address = array.getJSONObject(0);
	  JSONArray address_details = address.getJSONArray("address_components");
	  for (int i = 0; i < address_details.length(); i++)
	  {
	  JSONObject component = address_details.getJSONObject(i);
	 
	  if (component.getJSONArray("types").getString(0).equalsIgnoreCase("postal_code"))
	  {
	  postalCode = component.getString("long_name");
	  }
	  }
	  Log.d("TAGG", "TAGG" + postalCode);
	  }
	  // The returned value is not used by onPostExecute; the next task reads the static postalCode
	  // instead.
	  return postalCode != null && postalCode.length() != 0 ? postalCode : "";
	  }
	 
	  }
	  catch (ClientProtocolException e)
	  {
	  }
	  catch (IOException e)
	  {
	  }
	  catch (JSONException e1)
	  {
	  e1.printStackTrace();
	  }
	 
	  return postalCode;
	  }
	 
	 @Override
	  protected void onPostExecute(String val)
	  {
	  // Starts the promo-code fetch whatever the lookup produced. Failures here never set onerror,
	  // so a missing postal code does not stop payment.
	  new BackgroundAsyncTask().execute();
	  }
	  }
	  /** *********Background Task(Fetching Promo Codes As Per Zipcode) *********** */
	  public class BackgroundAsyncTask extends AsyncTask<Void, Integer, Void>
	  {
	 
	 @Override
	  protected void onPreExecute()
	  {
	 
	  }
	 
	 @Override
	  protected Void doInBackground(Void... arg0)
	  {
	  String Payload = null;
	  try
	  {
	  // Asks for promo codes that match the fare, the trip and the postal code found earlier.
	  Payload = new JSONStringer() .object() .key("status").value("1") .key("admin_id").value("4").key("amount") .value(Fare).key("trip_id").value(Constant.loadSavedPreferences("TripID", getApplicationContext())) .key("zipcode") .value(postalCode) .endObject().toString();
	  }
	  catch (JSONException e)
	  {
	  onerror = true;
	  }
	 
	  try
	  {
	  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	  nameValuePairs.add(new BasicNameValuePair("cmd", "promocode_list"));
	  nameValuePairs.add(new BasicNameValuePair("pl", Payload));
	  client = new DefaultHttpClient();
	  post = new HttpPost(Constant.Basepost_url + "new_promocode_list.php");
	  post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	  response = client.execute(post);
	  responseText = EntityUtils.toString(response.getEntity());
	  Log.d("Response", responseText);
	  Log.d("TAGG", "TAGG" + responseText);
	  object = new JSONObject(responseText);
	 
	 }
	  catch (UnsupportedEncodingException e)
	 {
	  e.printStackTrace();
	  onerror = true;
	  }
	  catch (org.apache.http.ParseException e)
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
	  // Even when the promo request fails, the payment form is still built so the user can pay
	  // without a code.
	  if (onerror == true)
	  {
	  Constant.show_alert_internet(Showpayment.this);
	  onerror = false;
	  showDialog_Payment();
	  if (pd.isShowing()) pd.dismiss();
	  }
	  else
	  {
	 
	  try
	  {
	  // Appends one entry to each of the four parallel promo lists per returned code, keeping
	  // their indexes aligned for the adapter and the pre-filled field.
	  if (object.getString("result").equalsIgnoreCase("Success"))
	   {
	  JSONArray array = object.getJSONArray("data");
	  for (int i = 0; i < array.length(); i++)
	  {
	  JSONObject promo = array.getJSONObject(i);
	  promoCode.add(promo.getString("promo_code"));
	  expireDate.add(promo.getString("activatetill"));
	  percentage.add(promo.getString("dis_percentage"));
	  amount.add(promo.getString("dis_amount"));
	  }
	 
	  }
	  else
	  {
	  Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
	  }
	  // Builds the payment form only after the promo lists are filled, so the promo field can be
	  // pre-filled from them.
	  showDialog_Payment();
	  if (pd.isShowing()) pd.dismiss();
	  }
	  catch (Exception e)
	  {
	 }
	 }
	  }
	}

/*********************************** Sending Feedback AsyncTask *****************************************/
public class FeedbackAsyncTask extends AsyncTask<Void, Integer, Void>
{

	@Override
	protected void onPreExecute()
	{
		showDialog(ID_SCREENDIALOG);
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		String Payload = null;
		try
		{
			// Sends the free-text suggestion as feedback, the 10/1 score, the reason text and the
			// 1/0 family answer.
			Payload = new JSONStringer().object() .key("user_id").value(Constant.loadSavedPreferences("user_id", Showpayment.this)) .key("feedback") .value(suggestion.getText().toString()).key("rating").value("" + rating_value) .key("reason").value(reason.getText().toString()) .key("family").value("" + family_status) .key("admin_id").value("4") .endObject().toString();

		}
		catch (JSONException e)
		{
			onerror = true;
		}
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("cmd", "feedback"));
			nameValuePairs.add(new BasicNameValuePair("pl", Payload));
			client = new DefaultHttpClient();
			post = new HttpPost(Constant.Basepost_url + "feedback.php");
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = client.execute(post);
			responseText = EntityUtils.toString(response.getEntity());
			Log.d("Response", responseText);
			Log.d("TAGG", "TAGG" + responseText);
			object = new JSONObject(responseText);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			onerror = true;
		}
		catch (org.apache.http.ParseException e)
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
		if (onerror == true)
		{
			Constant.show_alert_internet(Showpayment.this);
			onerror = false;
		}
		else
		{
			try
			{
				// Success saves the Feedback flag so the thank-you dialog skips this form next
				// time, then opens the map. Failure only shows the message and closes this screen.
				if (object.getString("result").equalsIgnoreCase("Success"))
				{
					feedbackDialog.dismiss();
					Constant.savePreferences("Feedback", "1", getApplicationContext());
					Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
					Intent map = new Intent(getApplicationContext(), PickupMapActivity.class);
					startActivity(map);
					finish();
					overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
				}
				else
				{
					feedbackDialog.dismiss();
					Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
					finish();
				}
				// On both outcomes, every recorded activity is finished and the list is cleared.
				for (int i = 0; i < Constant.activity.size(); i++)
				{
					((Activity) Constant.activity.get(i)).finish();
				}
				Constant.activity.clear();
			}
			catch (Exception e)
			{
			}
			 }
		// Dismisses the spinner shown in onPreExecute, whatever the outcome.
		progDialog.dismiss();
	}
}
	 		
/**** Fetching the rate us link and opening it in the browser **/
	public class RateUsAsyncTask extends AsyncTask<Void, Integer, Void>
	{

	@Override
	protected void onPreExecute()
	{
				showDialog(ID_SCREENDIALOG);
	}

	@Override
			protected Void doInBackground(Void... arg0)
			{
		String Payload = null;

		try
					{
			// Requests a stored content entry by title; on success its msg field holds the address
			// to open.
			Payload = new JSONStringer().object().key("content_title").value("Rate_Us_User_android").key("admin_id").value("4").endObject().toString();
				}
		catch (JSONException e)
				{
					onerror = true;
				}
		try
				{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("cmd", "cms"));
			nameValuePairs.add(new BasicNameValuePair("pl", Payload));
			client = new DefaultHttpClient();
			post = new HttpPost(Constant.Basepost_url + "content.php");
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = client.execute(post);
			responseText = EntityUtils.toString(response.getEntity());
			Log.d("Response", responseText);
			Log.d("TAGG", "TAGG" + responseText);
			object = new JSONObject(responseText);
				}
		catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					onerror = true;
				}
		catch (org.apache.http.ParseException e)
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
		if (onerror == true)
				{
					Constant.show_alert_internet(Showpayment.this);
					onerror = false;
				}
		else
				{
					try
					{
						// The msg string is parsed as a URI and opened with ACTION_VIEW; on
						// failure it is shown as a toast instead.
						if (object.getString("result").equalsIgnoreCase("Success"))
						{
				// /////////////////Browser:://////////////
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(object.getString("msg")));
							startActivity(intent);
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
		progDialog.dismiss();
			}
		}
			/**
			 * List adapter over the parallel promo lists; each row shows a code, its discount and
			 * its expiry, with a button to apply it.
			 */
			public class PromoCodeAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public PromoCodeAdapter(Context context)
				{

					mInflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			// Row count follows promoCode; the other three lists are assumed to be the same
			// length.
			return promoCode.size();

		}

		public Object getItem(int position)
				{
					// Returns the position itself rather than a promo entry.
					return position;
				}

		public long getItemId(int position)
				{
					return position;
				}

		public View getView(final int position, View convertView, ViewGroup parent)
				{
			Log.d("position22", "" + position);
			ViewHolder holder;
			// Rows are inflated once and their views cached in a ViewHolder tag, so recycled rows
			// skip the lookups.
			if (convertView == null)
					{
						convertView = mInflater.inflate(R.layout.select_reward, null);
						holder = new ViewHolder();
				holder.promocode = (TextView) convertView.findViewById(R.id.Promocode);
				holder.amount = (TextView) convertView.findViewById(R.id.amount);
				holder.validity = (TextView) convertView.findViewById(R.id.validity);
				holder.pick = (Button) convertView.findViewById(R.id.pick);
				convertView.setTag(holder);
	}
			else
					{
						holder = (ViewHolder) convertView.getTag();
					}

			holder.promocode.setText(promoCode.get(position));
			holder.promocode.setTypeface(pro, Typeface.BOLD);
			// A percentage of "0" means a flat discount. For example, percentage "15" shows
			// "Discount : 15%", while percentage "0" with amount "5" shows "Discount : $5".
			if (!percentage.get(position).equalsIgnoreCase("0"))
					{
						holder.amount.setText("Discount : " + percentage.get(position) + "%");
					}
			else
					{
						holder.amount.setText("Discount : $" + amount.get(position));
			}
			holder.amount.setTypeface(pro, Typeface.NORMAL);
			holder.validity.setText("Valid Till : " + expireDate.get(position));
			holder.validity.setTypeface(pro, Typeface.NORMAL);
			holder.pick.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
					// Closes the dialog held in the activity's custom field and puts the chosen
					// code into the promo field.
					custom.dismiss();
					promocode.setText(promoCode.get(position));
						}
					});

					return convertView;
		}

		/**
		 * Holds the row views found once at inflation.
		 */
		class ViewHolder
		{

			TextView promocode, amount, validity;
			Button pick;
		}

	}
}
