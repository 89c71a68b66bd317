/*
 * Lists the signed-in rider's trips in three sections (current, past and future bookings) and runs
 * the pay, tip, rate and feedback steps for one trip. onCreate starts BackgroundAsyncTask, which
 * posts to the history endpoint, fills MyCustomAdapter with header and trip rows, and saves the
 * trip and favourite-driver counts. Paying, started by the show_payment extra or a row's Pay
 * button, runs GetcardnumberAsyncTask, then Getpromocode, then showDialog_Payment, then
 * PaymentAsyncTask, then showDialog_thankyou, and ends in feedback or the map screen. Most tasks
 * share the static HTTP client, post and progress dialog and the object and onerror fields. The
 * payment dialog reads Fare, the card lists, pos, Rating and tip, which are written along the way.
 */
package com.quasanor.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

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

public class Triphistory extends Activity implements OnClickListener 
{
	/**
	 * Receives mAdapter only when the history reply's result is "Success". Otherwise it stays
	 * without an adapter.
	 */
	ListView trip_list;
	/**
	 * Section titles by index: 0 for current trips, 1 for past trips, 2 for bookings.
	 * BackgroundAsyncTask passes them to addSeparatorItem.
	 */
	String[] header = { "Current Trip", "Past Trip", "Future Bookings" };
	/**
	 * Set in onResume and added to Constant.activity, so the thank-you OK path can finish this
	 * screen together with the other registered activities.
	 */
	Context ctx;
	TextView top_head;
	Button back, Select_card;
	/**
	 * Loaded once in onCreate and applied to every dialog and list row. It must be set before any
	 * row is bound or dialog is built.
	 */
	Typeface pro;
	/**
	 * Created in onCreate before the history task starts, because that task appends its rows to
	 * it.
	 */
	private MyCustomAdapter mAdapter;
	/**
	 * Static and shared by every task. Each task replaces client and post with new objects just
	 * before its own request.
	 */
	static HttpClient client;        
	HttpResponse response ;
	static HttpPost post ;
	/**
	 * Parsed reply used by every task except BackgroundAsyncTask. Each onPostExecute reads the
	 * value its own doInBackground stored here.
	 */
	JSONObject object;
	/**
	 * Built by onCreateDialog the first time showDialog(ID_SCREENDIALOG) runs. The tasks show it
	 * in onPreExecute and dismiss it when they finish.
	 */
	static ProgressDialog progDialog;
	static String responseText;
	/**
	 * Set to true by a task when its payload or request fails. The onPostExecute that shows the
	 * network alert resets it to false.
	 */
	Boolean onerror = false;
	String STATUS;
	/**
	 * Fare is the trip amount before tip, as a decimal string such as "12.50". It comes from
	 * Constant.TotalFare in onCreate or from a row's total_amount on Pay.
	 */
	String Fare="",Trip_Id="";
	/**
	 * Empty string means no percentage was picked. The switches fill it and Done falls back to the
	 * typed amount when it is still empty.
	 */
	public static String tip="";
	/**
	 * Promo-code picker. It is kept in a field so PromoCodeAdapter's pick button can dismiss the
	 * dialog that holds it.
	 */
	Dialog custom;
	/**
	 * Copied from the payment dialog when Done is pressed and read by PaymentAsyncTask, together
	 * with favourite and comments.
	 */
	public static String coupencode;
	public static String favourite;
	public static String comments;
	/**
	 * Last star value from the rating bar. It stays 0 until the rider moves the bar.
	 */
	float Rating;
	EditText promocode,suggestion,reason;
	Dialog dialog,feedbackDialog;
	/**
	 * Full card numbers, sent as card_no. show_card_No holds the masked labels and default_Card
	 * holds the mydefault flags at the same indices, and pos selects from all three.
	 */
	ArrayList<String> card_No = new ArrayList<String>();
	ArrayList<String> show_card_No = new ArrayList<String>();
	/**
	 * Promo data kept in parallel lists: code, valid-till date, percent and fixed amount share an
	 * index. Getpromocode fills them and PromoCodeAdapter reads them.
	 */
	ArrayList<String> promoCode = new ArrayList<String>();
	ArrayList<String> default_Card = new ArrayList<String>();
	ArrayList<String> expireDate = new ArrayList<String>();
	ArrayList<String> percentage = new ArrayList<String>();
	ArrayList<String> amount = new ArrayList<String>();
	static final int ID_SCREENDIALOG = 1;
	/**
	 * rating_value is 10 for the good face and 1 for the bad one. family_status is 1 for Yes and 0
	 * for No. Both are sent by FeedbackAsyncTask.
	 */
	int pos, rating_value = 10,family_status=1;
	StringBuilder total;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		// The platform requires the no-title feature to be requested before setContentView adds
		// content, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.trip_history);
		// With pan mode the window shifts so a focused field in the dialogs stays visible above
		// the keyboard, instead of being resized.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		pro = Typeface.createFromAsset(this.getAssets(),
				"MYRIADPRO_REGULAR.OTF");
		top_head = (TextView) findViewById(R.id.textView3);
		top_head.setTypeface(pro, Typeface.BOLD);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		mAdapter = new MyCustomAdapter();
		trip_list = (ListView) findViewById(R.id.triplist);
		
		// The history loads only when a network is available. Without one an alert is shown and
		// the list stays empty.
		if (Constant.isNetworkAvailable(getApplicationContext()))
		{
		new BackgroundAsyncTask().execute();
		}
		else
		{
			Constant.show_alert_internet(Triphistory.this);
		}
		
		// The show_payment extra opens the payment flow at once, using the TripID preference saved
		// before this screen started and the fare from Constant.TotalFare.
		if(getIntent().getBooleanExtra("show_payment", false))
		{
			if (Constant.isNetworkAvailable(Triphistory.this))
			{
			// Runs the card task, which chains into Getpromocode and then the payment dialog. It
			// runs next to the history task.
			new GetcardnumberAsyncTask().execute();
			}
			else
			{
				Constant.show_alert_internet(Triphistory.this);
			}
	    // TotalFare is expected as "label:amount". For example, "Total: 12.50" gives totalFare[1] =
	    // " 12.50", trimmed to "12.50". A value without ":" makes totalFare[1] throw and onCreate
	    // fails.
	    String[] totalFare=Constant.TotalFare.split(":");
	    Fare=totalFare[1].trim();
    	// Only on the show_payment path, TrackDriver.updates is cancelled when it is set.
    	if (TrackDriver.updates != null)
		 TrackDriver.updates.cancel();
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Back is the only view this activity registers for clicks. It closes the screen with a
		// left-to-right slide.
		if (v == back) 
		{
			finish();
			overridePendingTransition(R.anim.your_left_to_right,
					R.anim.your_right_to_left);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Every resume appends this activity to Constant.activity, the list the thank-you OK path
		// walks to finish screens.
		ctx = this;
		Constant.activity.add(ctx);
	}

	
	/**
	 * Builds the payment dialog from the card, promo and Fare state that the earlier tasks
	 * gathered. Its Done button copies the choices into the static fields and starts
	 * PaymentAsyncTask.
	 */
	public void showDialog_Payment()
	{
		dialog = new Dialog(this,R.style.DialogSlideAnim);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_payment);
		// Clears the tip so a value left from an earlier dialog is not sent again.
		tip="";
		// The size is copied here but applied only after show at the end, so the dialog spans the
		// full screen width.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The dialog cannot be cancelled, so Done is the only way it closes.
		dialog.setCancelable(false);

		final RatingBar rating = (RatingBar) dialog.findViewById(R.id.ratingBar1);
		// In the rating bar's layered drawable, layer 2 is the filled-star progress layer, so only
		// the chosen stars get the yellow tint.
		LayerDrawable stars = (LayerDrawable) rating.getProgressDrawable();
		stars.getDrawable(2).setColorFilter(Color.parseColor("#f5bc00"),
				PorterDuff.Mode.SRC_ATOP);
		rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
				{
					Rating = rating;
				}
				});
		
		TextView header = (TextView) dialog.findViewById(R.id.textView1);
		header.setTypeface(pro, Typeface.BOLD);
		
		TextView price = (TextView) dialog.findViewById(R.id.textView2);
		// For example, Fare "12.50" shows as "$12.50".
		price.setText("$" +Fare);
		price.setTypeface(pro, Typeface.BOLD);
		
		TextView text = (TextView) dialog.findViewById(R.id.textView3);
		text.setTypeface(pro, Typeface.NORMAL);

		TextView text1 = (TextView) dialog.findViewById(R.id.textView4);
		text1.setTypeface(pro, Typeface.NORMAL);
		
		TextView text2 = (TextView) dialog.findViewById(R.id.textView5);
		text2.setTypeface(pro, Typeface.NORMAL);
		
		TextView text3 = (TextView) dialog.findViewById(R.id.textView6);
		text3.setTypeface(pro, Typeface.NORMAL);
		
		TextView text4 = (TextView) dialog.findViewById(R.id.textView7);
		text4.setTypeface(pro, Typeface.NORMAL);
		
		TextView text5 = (TextView) dialog.findViewById(R.id.textView8);
		text5.setTypeface(pro, Typeface.NORMAL);
		
		final CheckBox driver = (CheckBox) dialog.findViewById(R.id.checkBox1);
		driver.setTypeface(pro, Typeface.NORMAL);
		
		// The first card is selected when one exists. With no cards, pos keeps its earlier value,
		// and Done then refuses to pay because card_No is empty.
		Select_card = (Button) dialog.findViewById(R.id.spinner1);
		if(!show_card_No.isEmpty())
		{
		Select_card.setText(show_card_No.get(0));
		pos=0;
		}
		// A card flagged "1" in mydefault overrides the first-card label, and pos, the index sent
		// with the payment, follows it.
		for(int i=0;i<default_Card.size();i++)
		{
			if(default_Card.get(i).equalsIgnoreCase("1"))
			{
				Select_card.setText(show_card_No.get(i));
				pos=i;
				break;
			}
		}
		Select_card.setTypeface(pro, Typeface.NORMAL);
		Select_card.setOnClickListener( new OnClickListener() {
		    @Override
		    public void onClick(View v) 
		    {   
		    	// The picker lists the masked labels. A tap sets the label and pos to the same
		    	// index, so the full number at that index in card_No is sent.
		    	if(show_card_No.size()>0)
		    	{
		    	final Dialog custom = new Dialog(Triphistory.this,R.style.DialogSlideAnim);
				custom.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				custom.setContentView(R.layout.custom_listview);
				custom.setCancelable(true);
				ListView list = (ListView) custom.findViewById(R.id.listView1);
				list.setAdapter(new ArrayAdapter(Triphistory.this,android.R.layout.simple_list_item_single_choice, show_card_No));
				list.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) 
					{
						custom.dismiss();
						Select_card.setText(show_card_No.get(arg2));
						pos=arg2;
					}
				});
				custom.show();
		    }
		    	else
		    	{
		    		Toast.makeText(getApplicationContext(), "No Card to display", Toast.LENGTH_SHORT).show();
		    	}
	        }

		    });
		final EditText adjust_tip = (EditText) dialog.findViewById(R.id.adjust_tip);
		final Switch switchbutton1 = (Switch) dialog.findViewById(R.id.switch1);
		final Switch switchbutton2 = (Switch) dialog.findViewById(R.id.switch2);
		final Switch switchbutton3 = (Switch) dialog.findViewById(R.id.switch3);
		
		// The three switches act as one choice. Turning one on turns the others off, sets tip to
		// that share of Fare and clears the typed tip. Turning a switch off leaves tip unchanged.
		switchbutton1.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
				switchbutton2.setChecked(false);
				switchbutton3.setChecked(false);
				// For Fare "12.50": 12.50 × 0.10 = 1.25, so tip is "1.25". A Fare that is not
				// numeric makes parseFloat throw inside this listener.
				double TIP=Float.parseFloat(Fare)*0.10;
				tip=String.format("%.2f", TIP);
				adjust_tip.setText("");
				}
			}});
		
		switchbutton2.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
				switchbutton1.setChecked(false);
				switchbutton3.setChecked(false);
				// For Fare "12.50": 12.50 × 0.20 = 2.5, which is formatted as "2.50".
				double TIP=Float.parseFloat(Fare)*0.20;
				tip=String.format("%.2f", TIP);
				adjust_tip.setText("");
				}
			}});
		
		switchbutton3.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
				switchbutton1.setChecked(false);
				switchbutton2.setChecked(false);
				// For Fare "12.50": 12.50 × 0.30 = 3.75, so tip is "3.75".
				double TIP=Float.parseFloat(Fare)*0.30;
				tip=String.format("%.2f", TIP);
				adjust_tip.setText("");
				}
			}});
		
		TextView ten_percent = (TextView) dialog.findViewById(R.id.textView9);
		ten_percent.setTypeface(pro, Typeface.NORMAL);
		
		TextView twenty_percent = (TextView) dialog.findViewById(R.id.textView10);
		twenty_percent.setTypeface(pro, Typeface.NORMAL);
		
		TextView thirty_percent = (TextView) dialog.findViewById(R.id.textView11);
		thirty_percent.setTypeface(pro, Typeface.NORMAL);
		
		adjust_tip.setTypeface(pro, Typeface.NORMAL);
		// Touching the tip field clears all three switches and the tip, so Done uses the typed
		// amount. Returning false lets the field still take focus and the keyboard.
		adjust_tip.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				switchbutton1.setChecked(false);
				switchbutton2.setChecked(false);
				switchbutton3.setChecked(false);
				tip="";
				return false;
			}
		});
		promocode = (EditText) dialog.findViewById(R.id.promocode);
		promocode.setTypeface(pro, Typeface.NORMAL);
		promocode.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// Opens the promo picker only when Getpromocode stored at least one code. Either
				// the row tap or its pick button fills the promo field.
				if(promoCode.size()>0)
                 {
				// Stored in the field before the adapter is built, because the pick button inside
				// each row dismisses this dialog.
				custom = new Dialog(Triphistory.this,R.style.DialogSlideAnim);
				custom.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				custom.setContentView(R.layout.custom_listview);
				custom.setCancelable(true);
				ListView list = (ListView) custom.findViewById(R.id.listView1);
				list.setBackgroundColor(Color.WHITE);
				list.setAdapter(new PromoCodeAdapter(getApplicationContext()));
				list.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) 
					{
						custom.dismiss();
						promocode.setText(promoCode.get(arg2));
					}
				});
				custom.show();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "No Promo Code found for you", Toast.LENGTH_LONG).show();
				}
			}
		});
		
	    final EditText comment = (EditText) dialog.findViewById(R.id.comment);
	    comment.setTypeface(pro, Typeface.NORMAL);
		Button done = (Button) dialog.findViewById(R.id.done);
		done.setTypeface(pro, Typeface.BOLD);
		done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// Copies the dialog's values into the static fields that PaymentAsyncTask reads in
				// the background. favourite is "1" when the driver box is checked and "0"
				// otherwise.
				dialog.dismiss();
				coupencode=promocode.getText().toString();
				comments=comment.getText().toString();
				if(driver.isChecked())
				{
					favourite="1";
				}
				else
				{
					favourite="0";
				}
				
				// A percentage tip wins. When no switch set one, the typed text is sent, which may
				// also be empty.
				if(tip.equalsIgnoreCase(""))
				{
					tip=adjust_tip.getText().toString();
				}
				// Payment needs a full card number at pos, so with no cards it stops here with a
				// toast.
				if(card_No.isEmpty())
				{
					Toast.makeText(getApplicationContext(), "No Card to display", Toast.LENGTH_SHORT).show();
				}
				else
				{
					new PaymentAsyncTask().execute();
				}
			}
		});
		dialog.show();
		// Applied after show so the window uses the full width and its content height.
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Shown after PaymentAsyncTask succeeds. Rate us fetches a link through RateUsAsyncTask. OK
	 * goes to the map or to the feedback form.
	 */
	public void showDialog_thankyou()
	{
		final Dialog thankYouDialog = new Dialog(this,R.style.DialogSlideAnim);
		thankYouDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		thankYouDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		thankYouDialog.setContentView(R.layout.dialog_thankyou);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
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
		rateus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new RateUsAsyncTask().execute();
				
			}
		});
		Button oK = (Button) thankYouDialog.findViewById(R.id.ok);
		oK.setTypeface(pro, Typeface.BOLD);
		oK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the saved Feedback preference equals "1", the feedback form is skipped. The
				// map opens and every registered activity is finished.
				if((Constant.loadSavedPreferences("Feedback", Triphistory.this)).equalsIgnoreCase("1"))
				{
					Intent map = new Intent(getApplicationContext(),PickupMapActivity.class);
					startActivity(map);
					finish();
					overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
					// Finishes each activity added in onResume, then clears the list so finished
					// screens are not kept or finished again.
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
	 * Collects a good or bad rating, a reason, a suggestion and a Yes or No answer, then posts
	 * them through FeedbackAsyncTask.
	 */
	public void showDialog_feedback()
	{
		feedbackDialog = new Dialog(this,R.style.DialogSlideAnim);
		feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		feedbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
		
		final ImageView good = (ImageView) feedbackDialog.findViewById(R.id.good);
		// The good face starts selected to match the starting rating_value of 10.
		good.setImageResource(R.drawable.good_select);
		final ImageView bad = (ImageView) feedbackDialog.findViewById(R.id.bad);
		bad.setImageResource(R.drawable.bad);
		
		good.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Each face changes images and rating_value only when it is not already the chosen
				// one.
				if (rating_value != 10) {
					good.setImageResource(R.drawable.good_select);
					bad.setImageResource(R.drawable.bad);
					rating_value = 10;
				}
			}
		});
		
		bad.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if (rating_value != 1) {
					good.setImageResource(R.drawable.good);
					bad.setImageResource(R.drawable.bad_select);
					rating_value = 1;
				}
			}
		});
		final CheckBox no_check=(CheckBox) feedbackDialog.findViewById(R.id.No_check);
		final CheckBox yes_check=(CheckBox) feedbackDialog.findViewById(R.id.Yes_check);
		// Yes and No work as one choice. Checking one unchecks the other, and unchecking one
		// checks the other, so after any tap one box is checked and family_status matches it.
		no_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				if(isChecked)
				{
					family_status=0;
				  if(yes_check.isChecked())
			      {yes_check.setChecked(false);}
				}
				else
				{
					family_status=1;
					yes_check.setChecked(true);
				}
			}
		});
		yes_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				if(isChecked)
				{
					family_status=1;
				  if(no_check.isChecked())
			      {no_check.setChecked(false);}
				}
				else
				{
					family_status=0;
					no_check.setChecked(true);
				}
			}
		});
		
		Button submit = (Button) feedbackDialog.findViewById(R.id.submit);
		submit.setTypeface(pro, Typeface.BOLD);
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0)
			{
			new FeedbackAsyncTask().execute();
			}
		});
		feedbackDialog.show();
		feedbackDialog.getWindow().setAttributes(lp);
	}

	
/**
 * For ID_SCREENDIALOG this builds the spinner that the tasks share. The activity caches managed
 * dialogs per id, so later showDialog calls reuse it. Any other id returns whatever progDialog
 * already holds.
 */
@Override
protected Dialog onCreateDialog(int id)
{
switch (id)
{
case ID_SCREENDIALOG:
progDialog = new ProgressDialog(this);
progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
progDialog.setMessage("Please wait...");
progDialog.setCanceledOnTouchOutside(false);
break;
}
return progDialog;
}
	
	public class BackgroundAsyncTask extends AsyncTask<Void, Integer, Void> 
	{
		// Its own reply and error flag: the card task that the show_payment extra starts beside
		// it runs next and would otherwise replace them before onPostExecute reads them.
		JSONObject object;
		Boolean onerror = false;

		@Override
		protected void onPreExecute()
		{
			showDialog(ID_SCREENDIALOG);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			String payload = null;
			try 
			{
				// Payload is a JSON object with user_id from preferences and a fixed admin_id. It
				// is sent as form field pl next to cmd.
				payload = new JSONStringer().object()
						.key("user_id")
						.value(Constant.loadSavedPreferences("user_id",	Triphistory.this))
						.key("admin_id").value("4").endObject().toString();
			} catch (JSONException e) {
				onerror = true;
			}
			try 
			{
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("cmd", "history"));
				pairs.add(new BasicNameValuePair("pl", payload));
				client = new DefaultHttpClient();
				// Endpoint path appended to Constant.Basepost_url.
				post = new HttpPost(Constant.Basepost_url + "user_triphistory.php");
				post.setEntity(new UrlEncodedFormEntity(pairs));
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
			// A failure while building the payload or in the request sets onerror. The missing reply
			// then throws when it is read, and the catch-all at the end swallows that.
			try {
				if (object.getString("result").equalsIgnoreCase(
						"Success")) 
				{
					// Pending current trips get the row flag "true", which shows Pay. Other
					// current trips get "none". A missing key throws and ends parsing, and rows
					// added before it stay.
					JSONArray currenttrip = object.getJSONArray("current");
				    if(currenttrip.length()>0)
					{
					mAdapter.addSeparatorItem(header[0]);
					for (int i = 0; i < currenttrip.length(); i++) 
					{
						JSONObject currentobject = currenttrip
								.getJSONObject(i);
						if(currentobject.getString("trip_status_user").equalsIgnoreCase("Pending"))
						{
							mAdapter.addItem("Trip Id-"+ currentobject.getString("trip_id"), currentobject
										.getString("pdate"),
								currentobject.getString("pickup_location"),"true",
								currentobject.getString("driver_name"),
								currentobject.getString("driver_mobile"),
								currentobject.getString("driver_picture_url").replace("\\", ""),
								currentobject.getString("destination_location"),
								currentobject.getString("pet"),
								currentobject.getString("wheelchair"),
								currentobject.getString("total_amount"),
								currentobject.getString("tip"),
								currentobject.getString("trip_status_user"),
								currentobject.getString("taxi_no"),
								currentobject.getString("plate_no"),currentobject.getString("pick_lat"),currentobject.getString("pick_lng"),currentobject.getString("driver_id"));
						}
						else
						{
							mAdapter.addItem("Trip Id-"+ currentobject.getString("trip_id"), currentobject .getString("pdate"),
									currentobject.getString("pickup_location"),"none", currentobject.getString("driver_name"),
									currentobject
											.getString("driver_mobile"),
									currentobject
											.getString("driver_picture_url").replace("\\", ""),
									currentobject
											.getString("destination_location"),
									currentobject.getString("pet"),
									currentobject
											.getString("wheelchair"),
									currentobject
											.getString("total_amount"),
									currentobject
											.getString("tip"),
									currentobject.getString("trip_status_user"),
									currentobject.getString("taxi_no"),
									currentobject.getString("plate_no"),currentobject.getString("pick_lat"),currentobject.getString("pick_lng"),currentobject.getString("driver_id"));
						}
						
					}}
					else
					{
						mAdapter.addSeparatorItem(header[0]);
						// Placeholder row: the message sits in the date slot and "NOTRIP" makes
						// the row show no icons and open nothing.
						mAdapter.addItem("", "You have no current trip", "", "NOTRIP", "","", "", "","", "", "", "", "", "", "", "", "", "");
					}
					JSONArray pasttrip = object.getJSONArray("past");
				    // An empty past list adds no header at all. The bookings section below works
				    // the same way.
				    if(pasttrip.length()>0)
					{
				    mAdapter.addSeparatorItem(header[1]);
				    for (int i = 0; i < pasttrip.length(); i++) 
					{
						JSONObject pastobject = pasttrip.getJSONObject(i);
						
								// Past rows have the "past" flag and empty taxi and plate numbers.
								// Pay shows later only while trip_status_user is Pending.
								mAdapter.addItem("Trip Id-"+ pastobject.getString("trip_id"), pastobject
											.getString("pdate"),
									pastobject.getString("pickup_location"),
									"past", pastobject.getString("driver_name"),
									pastobject.getString("driver_mobile"),
									pastobject.getString("driver_picture_url").replace("\\", ""),
									pastobject.getString("destination_location"),
									pastobject.getString("pet"),
									pastobject.getString("wheelchair"),
									pastobject.getString("total_amount"),
									pastobject.getString("tip"),
									pastobject.getString("trip_status_user"),"","",pastobject.getString("pick_lat"),pastobject.getString("pick_lng"),pastobject.getString("driver_id"));
						
					}}
					JSONArray bookingtrip = object.getJSONArray("booking");
					if(bookingtrip.length()>0)
				    {
				    mAdapter.addSeparatorItem(header[2]);
				    for (int i = 0; i < bookingtrip.length(); i++) 
					{
						JSONObject bookingobject = bookingtrip.getJSONObject(i);
						
								// Bookings use "id" as the trip number. taxi_type and cdate fill
								// the driver-name and driver-mobile slots, so the details screen
								// gets them under DriverName and Drivermobile.
								mAdapter.addItem("Trip Id-"+ bookingobject.getString("id"), bookingobject
											.getString("pdate"),
									bookingobject.getString("pickup_location"),
									"booking", bookingobject.getString("taxi_type"),
									bookingobject.getString("cdate"),
									"",
									bookingobject.getString("destination_location"),
										"", "", "","", "", "", "", "", "", "");
					}}
				}
				// Runs whatever the result value was. A missing count key throws here and skips
				// the profile update.
				Constant.savePreferences("Trip_Count",object.getString("trip"),Triphistory.this);
				Constant.savePreferences("Fav_Driver_Count",object.getString("favorite_driver"),Triphistory.this);
				// The counters are views of the profile screen, so they are set on the UI thread.
				runOnUiThread(new Runnable() { public void run() { try {
				// A saved count that is empty is shown as "0". The inner catch drops errors such
				// as the profile views not being set.
				if(!(Constant.loadSavedPreferences("Trip_Count", Triphistory.this)).equalsIgnoreCase(""))
				{
				User_profile.trip.setText(Constant.loadSavedPreferences("Trip_Count", Triphistory.this));
				}
				else
				{
				User_profile.trip.setText("0");	
				}
				if(!(Constant.loadSavedPreferences("Fav_Driver_Count", Triphistory.this)).equalsIgnoreCase(""))
				{
				User_profile.favourtedriver.setText(Constant.loadSavedPreferences("Fav_Driver_Count", Triphistory.this));
				}
				else
				{
				User_profile.favourtedriver.setText("0");	
				}
				} catch (Exception e) {
				} } });
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// With an error flagged only the network alert shows. The spinner is dismissed in
			// every case at the end.
			if (onerror)
			{
				Constant.show_alert_internet(Triphistory.this);
				onerror = false;
			} else {
				try {
					if (object
							.getString("result")
							.equalsIgnoreCase(
									"Success")) {
						trip_list.setAdapter(mAdapter);
					} else 
					{
						// Any result other than "Success" shows a non-cancellable alert whose OK
						// closes this screen.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Triphistory.this);
						builder.setMessage("No trip found!")
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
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
				} catch (Exception e) {
				}
			}
			progDialog.dismiss();
		}

	}

	/**
	 * Holds the views of one trip row. Header rows fill only textView, and the adapter treats a
	 * null textView1 as the sign of a header holder.
	 */
	public static class ViewHolder {
		public TextView textView,textView1,text;
		public Button pay;
		public ImageView status,next;
		public RelativeLayout relate;
	}

	/**
	 * Keeps eighteen parallel lists with one entry per list row, for headers as well as trips, so
	 * a row's fields are read by position. mSeparatorsSet marks which positions are headers.
	 */
	private class MyCustomAdapter extends BaseAdapter {
		private ArrayList<String> titles = new ArrayList<String>();
		private ArrayList<String> dates = new ArrayList<String>();
		private ArrayList<String> pickups = new ArrayList<String>();
		private ArrayList<String> statuses = new ArrayList<String>();
		private ArrayList<String> driverNames = new ArrayList<String>();
		private ArrayList<String> driverMobiles = new ArrayList<String>();
		private ArrayList<String> driverPictures = new ArrayList<String>();
		private ArrayList<String> destinations = new ArrayList<String>();
		private ArrayList<String> pets = new ArrayList<String>();
		private ArrayList<String> wheelchairs = new ArrayList<String>();
		private ArrayList<String> totalAmounts = new ArrayList<String>();
		private ArrayList<String> tips = new ArrayList<String>();
		private ArrayList<String> tripStatuses = new ArrayList<String>();
		private ArrayList<String> taxiNumbers = new ArrayList<String>();
		private ArrayList<String> plateNumbers = new ArrayList<String>();
		private ArrayList<String> pickupLats = new ArrayList<String>();
		private ArrayList<String> pickupLngs = new ArrayList<String>();
		private ArrayList<String> driverIds = new ArrayList<String>();
		private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
		private LayoutInflater mInflater;
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SEPARATOR = 1;
		/**
		 * Two view types let the ListView recycle header and trip views apart, so a reused
		 * convertView always matches its row's type.
		 */
		private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

		public MyCustomAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Each argument goes into its own list at the same index, and getView reads them back by
		 * position. Callers must always pass all eighteen values, using empty strings for fields a
		 * row lacks.
		 */
		public void addItem(final String title, final String date,
				final String pickup, final String status, final String driverName,
				final String driverMobile, final String driverPicture, final String destination,
				final String pet, final String wheelchair, final String totalAmount,
				final String tip, final String tripStatus, final String taxiNumber,
				final String plateNumber,final String pickupLat,final String pickupLng,final String driverId) {
			titles.add(title);
			dates.add(date);
			pickups.add(pickup);
			statuses.add(status);
			driverNames.add(driverName);
			driverMobiles.add(driverMobile);
			driverPictures.add(driverPicture);
			destinations.add(destination);
			pets.add(pet);
			wheelchairs.add(wheelchair);
			totalAmounts.add(totalAmount);
			tips.add(tip);
			tripStatuses.add(tripStatus);
			taxiNumbers.add(taxiNumber);
			plateNumbers.add(plateNumber);
			pickupLats.add(pickupLat);
			pickupLngs.add(pickupLng);
			driverIds.add(driverId);
			notifyDataSetChanged();
		}

		/**
		 * Pads every other list with "" so indices stay aligned. The header's index is recorded,
		 * for example 0 for the first header, or 3 when it follows a header and two trips.
		 */
		public void addSeparatorItem(final String title) {
			titles.add(title);
			dates.add("");
			pickups.add("");
			statuses.add("");
			driverNames.add("");
			driverMobiles.add("");
			driverPictures.add("");
			destinations.add("");
			pets.add("");
			wheelchairs.add("");
			totalAmounts.add("");
			tips.add("");
			tripStatuses.add("");
			taxiNumbers.add("");
			plateNumbers.add("");
			pickupLats.add("");
			pickupLngs.add("");
			driverIds.add("");
			mSeparatorsSet.add(titles.size() - 1);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR
					: TYPE_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public String getItem(int position) {
			return titles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			int type = getItemViewType(position);
			// Logs every bind, with the position, the reused view and the row type.
			System.out.println("getView " + position + " " + convertView
					+ " type = " + type);
			// A trip row and a header row are inflated from different layouts, and the holder is
			// stored as the tag for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case TYPE_ITEM:
					convertView = mInflater.inflate(R.layout.custom_triphistory,
							null);
					holder.textView = (TextView) convertView.findViewById(R.id.tripid);
					holder.textView.setTypeface(pro, Typeface.BOLD);
					
					holder.textView1 = (TextView) convertView.findViewById(R.id.date);
					holder.textView1.setTypeface(pro, Typeface.NORMAL);
					
					holder.text = (TextView) convertView
							.findViewById(R.id.address);
					holder.text.setTypeface(pro, Typeface.NORMAL);
				
					holder.pay = (Button) convertView.findViewById(R.id.pay);
					holder.pay.setTypeface(pro, Typeface.NORMAL);
					
					holder.status = (ImageView) convertView.findViewById(R.id.oval);
					holder.next = (ImageView) convertView.findViewById(R.id.imageView2);
					holder.pay.setTypeface(pro, Typeface.NORMAL);
					holder.relate=(RelativeLayout)convertView.findViewById(R.id.relate);
					break;
				case TYPE_SEPARATOR:
					convertView = mInflater.inflate(
							R.layout.custom_trip_header, null);
					holder.textView = (TextView) convertView.findViewById(R.id.header);
					holder.textView.setTypeface(pro, Typeface.BOLD);
					holder.textView1 = null;
					holder.text = null;
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.textView.setText(titles.get(position));
			holder.textView.setClickable(false);
			holder.textView.setFocusable(false);
			if (holder.textView1 != null) {
				holder.textView1.setText(dates.get(position));
				holder.text.setText(pickups.get(position));
				// Listeners are set again on every bind, because a reused view would otherwise
				// keep the handler for its earlier position.
				holder.relate.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v)
					{
						// The NOTRIP placeholder row does nothing when tapped. Other rows pass all
						// their stored fields to Tripdetails.
						if(!statuses.get(position).equalsIgnoreCase("NOTRIP"))
						{
						Intent details = new Intent(getApplicationContext(), Tripdetails.class);
						details.putExtra("Status",statuses.get(position).toString());
						details.putExtra("TripId",titles.get(position).toString());
						details.putExtra("Pickup",pickups.get(position).toString());
						// An empty destination is sent as "As per request".
						if(destinations.get(position).toString().equalsIgnoreCase(""))
						{
							details.putExtra("Destination","As per request");
						}
						else
						{
							details.putExtra("Destination",destinations.get(position).toString());
						}
						details.putExtra("Date",dates.get(position).toString());
						details.putExtra("Driverpicture",driverPictures.get(position).toString());
						details.putExtra("DriverName",driverNames.get(position).toString());
						details.putExtra("Drivermobile",driverMobiles.get(position).toString());
						details.putExtra("TotalAmount",totalAmounts.get(position).toString());
						details.putExtra("Tip",tips.get(position).toString());
						details.putExtra("Pets",pets.get(position).toString());
						details.putExtra("Wheelchair",wheelchairs.get(position).toString());
						details.putExtra("Trip_Status",tripStatuses.get(position).toString());
						details.putExtra("Taxi_Number",taxiNumbers.get(position).toString());
						details.putExtra("Plate_Number",plateNumbers.get(position).toString());
						details.putExtra("Pickup_Lat",pickupLats.get(position).toString());
						details.putExtra("Pickup_Lng",pickupLngs.get(position).toString());
						details.putExtra("DriverId",driverIds.get(position).toString());
						startActivity(details);
						overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
						}
						
					}
				});
				// Pay copies the row's total as Fare and saves the trip number as TripID, which
				// PaymentAsyncTask sends. Then it starts the card, promo and payment chain.
				holder.pay.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						if (Constant.isNetworkAvailable(Triphistory.this))
						{
                        Fare=totalAmounts.get(position).toString();
                        // "Trip Id-57" split on "-" gives ["Trip Id", "57"], so "57" is saved.
                        Constant.savePreferences("TripID",titles.get(position).split("-")[1],Triphistory.this);
						new GetcardnumberAsyncTask().execute();
						}
						else
						{
							Constant.show_alert_internet(Triphistory.this);
						}
					}
				});
			}

			// Separator rows store "" in statuses, so they skip all of this. The flag set in
			// BackgroundAsyncTask picks the row style: "true" is a pending current trip with Pay
			// shown, "none" is another current trip, "NOTRIP" is the placeholder, "past" shows Pay
			// only while the status is Pending. Bookings fall to the last branch.
			if(!statuses.get(position).equalsIgnoreCase(""))
			{
			// "none" rows hide Pay, show the next arrow and enlarge the date text.
			if(statuses.get(position).equalsIgnoreCase("none"))
			{
				holder.pay.setVisibility(View.GONE);
				holder.next.setVisibility(View.VISIBLE);
				holder.status.setImageResource(R.drawable.oval);
				holder.textView1.setTextSize(18);
			}
			else if(statuses.get(position).equalsIgnoreCase("NOTRIP"))
			{
				holder.pay.setVisibility(View.GONE);
				holder.status.setVisibility(View.INVISIBLE);
				holder.next.setVisibility(View.INVISIBLE);
				holder.textView1.setTextSize(18);
			}
			else if(statuses.get(position).equalsIgnoreCase("past"))
			{
				if(tripStatuses.get(position).equalsIgnoreCase("Pending"))
				{
					holder.pay.setVisibility(View.VISIBLE);
					holder.status.setImageResource(R.drawable.oval);
				}
				else
				{
					holder.pay.setVisibility(View.GONE);
					holder.status.setImageResource(R.drawable.right);
				}
			}
			else if(statuses.get(position).equalsIgnoreCase("true"))
			{
				holder.pay.setVisibility(View.VISIBLE);
				holder.status.setImageResource(R.drawable.oval);
			}
			else
			{
				// A booking row changes its views only when its status is Cancelled. Otherwise Pay
				// and the status icon keep the state the reused view last had.
				if(tripStatuses.get(position).equalsIgnoreCase("Cancelled"))
				{
				holder.pay.setVisibility(View.GONE);
				holder.status.setImageResource(R.drawable.close_button);
				}
			}}
			return convertView;
		}

	}

	/**
	 * Posts the feedback form and, on success, closes the form and this screen and opens the map.
	 * Any other result shows the server's msg.
	 */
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
			String payload = null;
			try 
			{
				// rating and family are sent as strings, for example "10" and "1" for a good
				// rating with Yes checked.
				payload = new JSONStringer().object()
						.key("user_id")
						.value(Constant.loadSavedPreferences("user_id",	Triphistory.this))
						.key("feedback")
						.value(suggestion.getText().toString())
						.key("rating")
						.value(""+rating_value)
						.key("reason")
						.value(reason.getText().toString())
						.key("family")
						.value(""+family_status)
						.key("admin_id")
						.value("4")
						.endObject().toString();
			} catch (JSONException e) {
				onerror = true;
			}
			try 
			{
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("cmd", "feedback"));
				pairs.add(new BasicNameValuePair("pl", payload));
				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url+ "feedback.php");
				post.setEntity(new UrlEncodedFormEntity(pairs));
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
		protected void onPostExecute(Void result)
		{

			if (onerror) {
				Constant.show_alert_internet(Triphistory.this);
				onerror = false;
			} else {
				try {
					if (object.getString("result").equalsIgnoreCase(
									"Success"))
					{
						// The feedback dialog is dismissed before this screen finishes, so no
						// window stays attached to the closing activity.
						feedbackDialog.dismiss();
						Intent map = new Intent(getApplicationContext(),PickupMapActivity.class);
			    		startActivity(map);
			    		finish();
					    overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
					} 
					else
					{
						Toast.makeText(getApplicationContext(), object.getString("msg"),Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
			progDialog.dismiss();
		}

	}
	
	
	/**
	 * Fetches the rider's saved cards, fills the three parallel card lists, then starts
	 * Getpromocode. The spinner stays up across that chain.
	 */
	public class GetcardnumberAsyncTask extends AsyncTask<Void, Integer, Void>
	{
		@Override
		protected void onPreExecute() {
			showDialog(ID_SCREENDIALOG);
			// The card lists are emptied before each fetch, so tapping Pay again does not repeat
			// cards.
			if (!card_No.isEmpty()) {card_No.clear();}
			show_card_No.clear();
			default_Card.clear();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			String payload = null;
			try 
			{
				payload = new JSONStringer().object()
						.key("user_id")
						.value(Constant.loadSavedPreferences("user_id",	Triphistory.this))
						.key("admin_id").value("4").endObject().toString();
			} catch (JSONException e) {
				onerror = true;
			}
			try 
			{
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("cmd", "getcard"));
				pairs.add(new BasicNameValuePair("pl", payload));
				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url+ "user_get_card.php");
				post.setEntity(new UrlEncodedFormEntity(pairs));
				response = client.execute(post);
				responseText = EntityUtils.toString(response.getEntity());
				object = new JSONObject(responseText);
			}
			catch (UnsupportedEncodingException e) {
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
		protected void onPostExecute(Void result)
		{
			if (onerror)
			{
				Constant.show_alert_internet(Triphistory.this);
				onerror = false;
				progDialog.dismiss();
			}
			else {
				try {
					if (object.getString("result").equalsIgnoreCase("Success"))
					{
						// For "4111111111111234" the label is "xxxx-xxxx-xxxx-1234". A number with
						// fewer than four characters makes an index negative, and the catch below
						// only dismisses the spinner.
						JSONArray array=object.getJSONArray("card");
						for(int i=0;i<array.length();i++)
						{
							JSONObject card=array.getJSONObject(i);
							card_No.add(card.getString("card_no"));
							String NUMBER="";
							// Masked card number showing only the digits picked from the split array
							String number[]=card.getString("card_no").split("");
							// The masked form keeps the last four characters of the split array
							// as the four shown digits.
							NUMBER="xxxx-xxxx-xxxx-"+number[number.length-4]+number[number.length-3]+number[number.length-2]+number[number.length-1];
							show_card_No.add(NUMBER);
							default_Card.add(card.getString("mydefault"));
						}
						// The promo step runs only while a network is available. Otherwise the
						// chain stops and the payment dialog is not opened.
						if (Constant.isNetworkAvailable(Triphistory.this))
						{
						new Getpromocode().execute();
						}
						else
						{
							Constant.show_alert_internet(Triphistory.this);
							progDialog.dismiss();
						}
					}
					else
					{
						// A result other than "Success" shows the server's msg and ends the chain
						// without opening the payment dialog.
						Toast.makeText(getApplicationContext(), object.getString("msg"),Toast.LENGTH_SHORT).show();
						progDialog.dismiss();
					}
				} catch (Exception e) {
					progDialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * Submits the payment built from the dialog's choices. Success opens the thank-you dialog, and
	 * any other result closes the payment dialog with a toast.
	 */
	public class PaymentAsyncTask extends AsyncTask<Void, Integer, Void>
	{

		@Override
		protected void onPreExecute()
		{
			showDialog(ID_SCREENDIALOG);
			
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			String payload = null;
			try 
			{
				// trip_id comes from the TripID preference, saved either by a row's Pay or before
				// this screen opened. card_no is the full number at pos.
				payload = new JSONStringer().object()
						.key("user_id")
						.value(Constant.loadSavedPreferences("user_id",	Triphistory.this))
						.key("trip_id")
						.value(Constant.loadSavedPreferences("TripID",Triphistory.this))
						.key("tip")
						.value(tip)
						.key("card_no")
						.value(card_No.get(pos))
						.key("coupon_code")
						.value(coupencode)
						.key("favorite")
						.value(favourite)
						.key("rating")
						.value(Float.toString(Rating))
						.key("comments")
						.value(comments)
						.key("admin_id")
						.value("4")
						.endObject().toString();
			} catch (JSONException e) {
				onerror = true;
			}
			try 
			{
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("cmd", "userpayment"));
				pairs.add(new BasicNameValuePair("pl", payload));
				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url+ "user_payment.php");
				post.setEntity(new UrlEncodedFormEntity(pairs));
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
		protected void onPostExecute(Void result)
		{

			if (onerror) {
				Constant.show_alert_internet(Triphistory.this);
				onerror = false;
			} else {
				try {
					if (object.getString("result").equalsIgnoreCase(
									"Success"))
					{
						showDialog_thankyou();
					} 
					else
					{
						// The payment dialog may already be dismissed by Done. This also closes it
						// when the result is not "Success".
						dialog.dismiss();
						Toast.makeText(getApplicationContext(),"Sorry Payment was unsuccessful due to network error and Cabco representative may contact you over this issue",Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
				}
			}
			progDialog.dismiss();
		}

	}
	
	/**
	 * Asks the content endpoint for the rate-us entry. On success its msg is opened as a URI with
	 * ACTION_VIEW, and otherwise msg is shown as a toast.
	 */
	public class RateUsAsyncTask extends AsyncTask<Void, Integer, Void> 
	{

		@Override
		protected void onPreExecute()
		{
			showDialog(ID_SCREENDIALOG);
		}
		@Override
		protected Void doInBackground(Void... params)
		{
			String payload = null;
			try 
			{
				payload = new JSONStringer().object()
						.key("content_title").value("Rate_Us_User_android")
						.key("admin_id").value("4").endObject().toString();
			} catch (JSONException e) {
				onerror = true;
			}
			try 
			{
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("cmd", "cms"));
				pairs.add(new BasicNameValuePair("pl", payload));
				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url + "content.php");
				post.setEntity(new UrlEncodedFormEntity(pairs));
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

			if (onerror)
			{
				Constant.show_alert_internet(Triphistory.this);
				onerror = false;
			}
			else
			{
				try 
				{
					if (object.getString("result").equalsIgnoreCase("Success"))
					{
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(object.getString("msg")));
                        startActivity(intent);
					}
					else 
					{
						Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
			progDialog.dismiss();
		}
     }
	
	
	/**
	 * Fetches the rider's promo codes, then opens the payment dialog and dismisses the spinner
	 * that GetcardnumberAsyncTask showed.
	 */
	public class Getpromocode extends AsyncTask<Void, Integer, Void>
	{
		@Override
		protected void onPreExecute() 
		{}

		@Override
		protected Void doInBackground(Void... params)
		{
			String payload = null;
			try 
			{
				// The payload adds status "1" to the user and admin fields.
				payload = new JSONStringer().object().key("status").value("1")
						.key("user_id").value(Constant.loadSavedPreferences("user_id",Triphistory.this))
						.key("admin_id").value("4").endObject().toString();
			} catch (JSONException e) {
				onerror = true;
			}
			try 
			{
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("cmd", "promocode_list"));
				pairs.add(new BasicNameValuePair("pl", payload));
				client = new DefaultHttpClient();
				post = new HttpPost(Constant.Basepost_url+ "promocode_list.php");
				post.setEntity(new UrlEncodedFormEntity(pairs));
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
		protected void onPostExecute(Void result)
		{
			// A failed promo request still opens the payment dialog, after the network alert, so
			// the rider can pay without a code.
			if (onerror)
			{
				Constant.show_alert_internet(Triphistory.this);
				onerror = false;
				showDialog_Payment();
				progDialog.dismiss();
			}
			else 
			{
				try 
				{
					if (object.getString("result").equalsIgnoreCase("Success"))
					{
						JSONArray array = object.getJSONArray("data");
						// Codes are appended to the four promo lists, which keep their earlier
						// entries across fetches.
						for (int i = 0; i < array.length(); i++) {
							JSONObject promo = array.getJSONObject(i);
							promoCode.add(promo.getString("promo_code"));
							expireDate.add(promo.getString("activatetill"));
							percentage.add(promo.getString("dis_percentage"));
							amount.add(promo.getString("dis_amount"));
						}
					}
					else 
					{
						Toast.makeText(getApplicationContext(),object.getString("msg"), Toast.LENGTH_SHORT).show();
					}
					// The payment dialog opens whether or not promo codes came back. The progress
					// dialog shown by GetcardnumberAsyncTask stays up until this dismiss, because
					// that task dismisses it only when it stops the chain.
					showDialog_Payment();
					progDialog.dismiss();
				} catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Shows one promo-code row per entry in promoCode, with the discount and the valid-till date.
	 * Its pick button fills the payment dialog's promo field.
	 */
	public class PromoCodeAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		
		public PromoCodeAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return promoCode.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself. The row contents are read straight from the promo
			// lists.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) 
		{
			Log.d("position22", "" + position);
			ViewHolder holder;
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.select_reward, null);
				holder = new ViewHolder();
				holder.promocode = (TextView) convertView.findViewById(R.id.Promocode);
				holder.amount = (TextView) convertView.findViewById(R.id.amount);
				holder.validity =(TextView) convertView.findViewById(R.id.validity);
				holder.pick = (Button) convertView.findViewById(R.id.pick);
				convertView.setTag(holder);
			} else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.promocode.setText(promoCode.get(position));
			holder.promocode.setTypeface(pro, Typeface.BOLD);
			
			// A percentage of "0" means the code has a fixed discount. "15" shows "Discount :
			// 15%", and "0" with amount "5" shows "Discount : $5".
			if(!percentage.get(position).equalsIgnoreCase("0"))
			{
			holder.amount.setText("Discount : "+percentage.get(position)+"%");
			}
			else
			{
				holder.amount.setText("Discount : $"+amount.get(position));
			}
			holder.amount.setTypeface(pro, Typeface.NORMAL);
			
			holder.validity.setText("Valid Till : "+expireDate.get(position));
			holder.validity.setTypeface(pro, Typeface.NORMAL);
			holder.pick.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v)
				{
					// Does the same as a tap on the row: closes the picker and puts this code in
					// the promo field.
					custom.dismiss();
					promocode.setText(promoCode.get(position));
				}
			});
			return convertView;
		}

		/**
		 * Inside PromoCodeAdapter this nested class hides the outer ViewHolder.
		 */
		class ViewHolder {
			TextView promocode, validity,amount;
			Button pick;
		}
	}
}
