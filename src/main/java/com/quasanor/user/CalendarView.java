/*
 * Lets the user pick a future date on a month grid and a 12-hour time with stepper buttons, then
 * book an airport trip for that moment. The calendar's Save checks that the moment is at least 12
 * hours and at most about 30 days ahead, then AirportListAsyncTask fetches the airport name and
 * opens the booking dialog built by show_dialog. In that dialog, choosing a taxi type and an
 * airport runs GetAirportEta for a fare, and Save runs BackgroundAsyncTask to post the booking.
 * The tasks share the fields object, response and onerror and the static client, post and
 * progDialog, so each onPostExecute reads whatever its own doInBackground left there. Each task
 * that calls showDialog(ID_SCREENDIALOG) gets progDialog through onCreateDialog, and onPostExecute
 * dismisses it.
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
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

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

/**
 * Implements OnClickListener so one onClick method can serve all six hour, minute and AM/PM
 * stepper views registered at the end of onCreate.
 */
public class CalendarView extends Activity implements OnClickListener{
	/**
	 * The month shown in the grid. It is handed to CalendarAdapter in onCreate and changed in
	 * place by setNextMonth and setPreviousMonth, after which refreshCalendar asks the adapter to
	 * rebuild its days.
	 */
	public  GregorianCalendar month;
	public CalendarAdapter adapter;// adapter instance
	/**
	 * Posting calendarUpdater through this handler runs it later on the main thread, after the
	 * current callback ends, so it can touch the adapter.
	 */
	public Handler handler;// for grabbing some event values for showing the dot
							// marker.
	public ArrayList<String> items; // container to store calendar items which
									// needs showing the event marker
	Boolean onerror = false;
	/**
	 * Filled by AirportListAsyncTask and shown as the choices of the destination picker in the
	 * booking dialog.
	 */
	ArrayList<String> airportList =new ArrayList<String>();
	/**
	 * The airport chosen in the destination picker. GetAirportEta sends it as
	 * destination_location, and GetLocationfromaddress uses it as the address to geocode.
	 */
	String place_Selected="";
	String selected_taxi="";
	static final int ID_SCREENDIALOG = 1;
	/**
	 * These statics are overwritten by each network task in turn, so their values belong to
	 * whichever request ran last.
	 */
	static String responseText;
	static HttpClient client;
	static HttpPost post;
	static ProgressDialog progDialog;
	/**
	 * The last parsed JSON response. Each onPostExecute reads it right after its own
	 * doInBackground has filled it.
	 */
	JSONObject object;
	HttpResponse response;
	TextView hour;
	TextView minute;
	TextView ampm;
	RelativeLayout hour_add;
	RelativeLayout hour_minus;
	RelativeLayout minute_add;
	RelativeLayout minute_minus;
	RelativeLayout ampm_add;
	RelativeLayout ampn_minus;
	Dialog bookLaterDialog;
	TextView header;
	public static Button pickup;
	Button destination;
	Button taxi_type;
	Button time;
	EditText commmets;
	Button save;
	Context ctx;
	ImageView close;
	Typeface pro;
	/**
	 * Selected day as year-month-day. onCreate fills it without zero padding (month 3, day 5 gives
	 * "...-3-5"), and the grid click replaces it with the adapter's day string.
	 */
	public static String selectedGridDate;
	/**
	 * Captured once from PickupMapActivity.mLatLng in onCreate and used as the origin by GetEta.
	 */
	public static LatLng source = null;
	public static String distance;
private RadioGroup radioGroup;
private RadioButton radiobutton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView adds content, so this call
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_book_later);
		// The later SimpleDateFormat instances built without a locale (Save check,
		// BackgroundAsyncTask) then parse AM/PM markers with US symbols.
		Locale.setDefault(Locale.US);
		pro=Typeface.createFromAsset(getAssets(),"MYRIADPRO_REGULAR.OTF");
		
		CalendarView.source = PickupMapActivity.mLatLng;
		
		// itemmonth is a clone, so calendarUpdater can move it forward by days without changing
		// the month the grid shows.
		month = (GregorianCalendar) GregorianCalendar.getInstance();
		itemmonth = (GregorianCalendar) month.clone();

		items = new ArrayList<String>();

		adapter = new CalendarAdapter(this, month);

		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(adapter);

		handler = new Handler();
		// Fills the event-marker items for the first month shown.
		handler.post(calendarUpdater);

		header = (TextView) findViewById(R.id.textView1);
		header.setTypeface(pro,Typeface.BOLD);

		final Calendar c = Calendar.getInstance();
		TextView title = (TextView) findViewById(R.id.title);
		close=(ImageView)findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			finish();
				
			}
		});
		hour = (TextView) findViewById(R.id.hour);
		
		// Calendar.HOUR runs 0 to 11, and single digits are zero-padded to two characters; for
		// example, 9 gives "09".
		if(String.valueOf(c.get(Calendar.HOUR)).length()==1)
		{
			hour.setText("0"+c.get(Calendar.HOUR));
			
		}else
		{
			hour.setText(""+c.get(Calendar.HOUR));
		}
		
		// HOUR 0 means twelve o'clock on a 12-hour clock, so the text becomes "12"; for example,
		// 00:30 shows 12:30 AM.
		if(String.valueOf(c.get(Calendar.HOUR)).equalsIgnoreCase("0"))
	 	{
			hour.setText("12");	
		}
		

		 minute = (TextView) findViewById(R.id.minute);
		 if(String.valueOf(c.get(Calendar.MINUTE)).length()==1)
			{
		 		minute.setText("0"+c.get(Calendar.MINUTE));	
			}else
			{
				minute.setText(""+c.get(Calendar.MINUTE));	
			}
			
		ampm = (TextView) findViewById(R.id.ampm);
		
		String aMorPm="";
		if(c.get(Calendar.AM_PM)==Calendar.PM)
		{
			aMorPm="PM";	
		}else if(c.get(Calendar.AM_PM)==Calendar.AM)
		{
			aMorPm="AM";	
		}
		ampm.setText(aMorPm);

		
		// Calendar.MONTH is zero-based, so 1 is added to get the usual month number.
		final int MONTH = c.get(Calendar.MONTH) + 1;

		
		selectedGridDate = c.get(Calendar.YEAR) + "-" + (MONTH) + "-"
				+ c.get(Calendar.DAY_OF_MONTH);
		save = (Button) findViewById(R.id.save);
		save.setTypeface(pro,Typeface.BOLD);
		save.setOnClickListener(new OnClickListener() {
			

			// Checks the chosen date and time against "now" and, if it falls inside the allowed
			// window, fetches airports and opens the booking dialog. The current_* values come
			// from the c captured in onCreate, so "now" is the time the screen opened.
			@Override
			public void onClick(View v) {

				boolean status = false;
				// select grid date
				String[] DATE = selectedGridDate.split("-");
				int current_year = c.get(Calendar.YEAR);
				int current_month = c.get(Calendar.MONTH)+1;
				int current_date = c.get(Calendar.DAY_OF_MONTH);
				int current_hour = c.get(Calendar.HOUR_OF_DAY);
				int current_minute = c.get(Calendar.MINUTE);
				int current_second = c.get(Calendar.SECOND);
				final Date d = new Date();
				SimpleDateFormat FormattedDATE = new SimpleDateFormat("dd");
				// This inner c shadows the one from onCreate for the rest of the handler, so later
				// uses of c in this method refer to today plus three days.
				final Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_MONTH, 3);
				String threeDaysAhead=FormattedDATE.format(c.getTime());
				String dateStart=null;
				String dateStop=null;
		
				Log.d("","DATE"+threeDaysAhead+""+current_date+""+current_month+""+current_year+"  "+selectedGridDate);
				// Built without padding, for example "3/5/Y 9:7:0". Numeric fields in
				// SimpleDateFormat still parse when they have fewer digits than the pattern, so
				// "MM/dd/yyyy HH:mm:ss" accepts it.
				dateStart = current_month+ "/"+ current_date+ "/"+current_year+" "+current_hour+":"+current_minute+":"+current_second;
				
				try {
					// Joins the grid date with the time converted to 24 hours; for example,
					// "09:05PM" becomes "21:05" and then "21:05:00". If the conversion throws,
					// dateStop stays null, the parse below throws, and the outer catch ends the
					// click with no message.
					dateStop =DATE[1]+"/"+DATE[2]+"/"+DATE[0]+" "+convertTo24HoursFormat(hour.getText().toString()+":"+minute.getText().toString()+ampm.getText().toString())+":00";
				} catch (ParseException | java.text.ParseException e1) {
					e1.printStackTrace();
				}
	
			    Log.d("","DATE"+dateStart+""+dateStop);
			    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			    try {
			    	
			        Date d1 = format.parse(dateStart);
			        Date d2 = format.parse(dateStop);
					Log.d("","DATEE"+d1+""+d2);
			       
			        //in milliseconds
			        long diff = d2.getTime() - d1.getTime();

			        // Splits diff into whole days plus leftover hours, minutes and seconds. For
			        // example, 48,600,000 ms gives 0 days, 13 hours and 30 minutes. Integer
			        // division truncates toward zero, so a past time one hour ago gives 0 days and
			        // -1 hours.
			        long diffSeconds = diff / 1000 % 60;
			        long diffMinutes = diff / (60 * 1000) % 60;
			        long diffHours = diff / (60 * 60 * 1000) % 24;
			        long diffDays = diff / (24 * 60 * 60 * 1000);
			        Log.d("DIFFERNCE", "DIFFERNCE"+diffDays+""+"//"+""+diffHours+""+"//"+diffMinutes+""+"//"+diffSeconds);
			        System.out.println(diffDays + " days, ");
			        System.out.println(diffHours + " hours, ");
			        System.out.println(diffMinutes + " minutes, ");
			        System.out.println(diffSeconds + " seconds.");
			        
			        // Days 0 to 30 pass this check, so a choice up to just under 31 days ahead is
			        // accepted. A time more than a day in the past gives a negative diffDays and
			        // gets the one-month message.
			        if(diffDays<=30 && diffDays>=0)
			        {
			        		if(diffDays==0)
			        		{
			        			// On day 0, anything under 12 hours is rejected, and that includes
			        			// a time earlier today, since its hours are negative; 11h59m ahead
			        			// is rejected and 12h00m ahead passes.
			        			if(diffHours<12)
			        			{
			        				Toast.makeText(getApplicationContext(), "Please select after 12 hours from now", Toast.LENGTH_SHORT).show();
			        			     status=true;
		        			}
			        		}else
			        		{
		        				status=false;
			        		}
			        		// status is the local flag from the top of this handler, not the field
			        		// of the same name, so it only governs this click.
			        		if(!status)
			        		{
			        			// On success, AirportListAsyncTask opens the booking dialog;
			        			// without a network, only the alert appears.
			        			if (Constant.isNetworkAvailable(getApplicationContext())) {
			        				new AirportListAsyncTask().execute();
			        			} else {
			        				Constant.show_alert_internet(CalendarView.this);
			        			}	
			        		}else
			        		{
			        				status=false;
			        		}
			        }else
			        {
			        	Toast.makeText(getApplicationContext(), "You can Book upto 1 month from now only", Toast.LENGTH_SHORT).show();
     			     status=true;
			        }
			        
			    } catch (Exception e) {
			        e.printStackTrace();
			        
			    }
			    
				
			}
		});

		title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));


		RelativeLayout previous = (RelativeLayout) findViewById(R.id.previous);

		previous.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setPreviousMonth();
				refreshCalendar();
			}
		});

		RelativeLayout next = (RelativeLayout) findViewById(R.id.next);
		next.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				setNextMonth();
				refreshCalendar();

			}
		});

		// Handles a tap on a day cell: it marks the cell, stores its date string in
		// selectedGridDate, and changes month when the cell belongs to a neighbouring month.
		gridview.setOnItemClickListener(new OnItemClickListener() {

			
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				desc = new ArrayList<String>();
				date = new ArrayList<String>();
				((CalendarAdapter) parent.getAdapter()).setSelected(v);
				selectedGridDate = CalendarAdapter.dayString
						.get(position);
				String[] separatedTime = selectedGridDate.split("-");
				// Leading zeros are stripped, so "02" becomes "2" before it is parsed as the day
				// number.
				String gridvalueString = separatedTime[2].replaceFirst("^0*",
						"");// taking last part of date. ie; 2 from 2012-12-02.
				int gridvalue = Integer.parseInt(gridvalueString);
				// navigate to next or previous month on clicking offdays.
				if ((gridvalue > 10) && (position < 8)) {
					setPreviousMonth();
					refreshCalendar();
				} else if ((gridvalue < 7) && (position > 28)) {
					setNextMonth();
					refreshCalendar();
				}
				( (CalendarAdapter) parent.getAdapter()).setSelected(v);


				// Utility.startDates and Utility.nameOfEvent are read as parallel lists: index i
				// of the first is matched against the selected date, and the same index of the
				// second supplies the event name.
				for (int i = 0; i < Utility.startDates.size(); i++) {
					if (Utility.startDates.get(i).equals(selectedGridDate)) {
						desc.add(Utility.nameOfEvent.get(i));
					}
				}

				desc = null;
				
			

			}

		});
		
		hour_add = (RelativeLayout) findViewById(R.id.houradd);
		hour_add.setOnClickListener(this);
		hour_minus = (RelativeLayout) findViewById(R.id.hourminus);
		hour_minus.setOnClickListener(this);
		minute_add = (RelativeLayout) findViewById(R.id.minuteadd);
		minute_add.setOnClickListener(this);
		minute_minus = (RelativeLayout) findViewById(R.id.minuteminus);
		minute_minus.setOnClickListener(this);
		ampm_add = (RelativeLayout) findViewById(R.id.ampmadd);
		ampm_add.setOnClickListener(this);
		ampn_minus = (RelativeLayout) findViewById(R.id.ampnminus);
		ampn_minus.setOnClickListener(this);
		
		
	}
	 /**
	  * Both formats fix Locale.US, so "AM"/"PM" parse whatever the device locale is. They are used
	  * only from the Save click handler on the main thread.
	  */
	 DateFormat TWELVE_TF = new SimpleDateFormat("hh:mma", Locale.US);
	 DateFormat TWENTY_FOUR_TF = new SimpleDateFormat("HH:mm", Locale.US);

	
	boolean status=false;
	/**
	 * Expects "hh:mma" with no space before the marker. For example, "09:05PM" parses to 21:05 and
	 * is returned as "21:05". Text in any other shape throws java.text.ParseException to the
	 * caller.
	 */
	public String convertTo24HoursFormat(String twelveHourTime) throws ParseException, java.text.ParseException {

		return TWENTY_FOUR_TF.format(TWELVE_TF.parse(twelveHourTime));
	}
	
	
	ArrayList<String> date;
	ArrayList<String> desc;
	public GregorianCalendar itemmonth;

	/**
	 * From December (the actual maximum MONTH, 11) it jumps to day 1 of January in the next year.
	 * Otherwise it moves MONTH forward by one.
	 */
	protected void setNextMonth() {
		if (month.get(GregorianCalendar.MONTH) == month
				.getActualMaximum(GregorianCalendar.MONTH)) {
			month.set((month.get(GregorianCalendar.YEAR) + 1),
					month.getActualMinimum(GregorianCalendar.MONTH), 1);
		} else {
			// For other months MONTH changes on day 1, so a 31st does not roll past a shorter month.
			month.set(GregorianCalendar.DAY_OF_MONTH, 1);
			month.set(GregorianCalendar.MONTH,
					month.get(GregorianCalendar.MONTH) + 1);
		}

	}

	/**
	 * Mirror of setNextMonth. From January it jumps to day 1 of December in the previous year.
	 * Otherwise the day is set to 1 before MONTH goes back, so a 31st does not roll forward past a
	 * shorter month; 31 March would otherwise become early March again instead of February.
	 */
	protected void setPreviousMonth() {
		if (month.get(GregorianCalendar.MONTH) == month
				.getActualMinimum(GregorianCalendar.MONTH)) {
			month.set((month.get(GregorianCalendar.YEAR) - 1),
					month.getActualMaximum(GregorianCalendar.MONTH), 1);
		} else {
			month.set(GregorianCalendar.DAY_OF_MONTH, 1);
			month.set(GregorianCalendar.MONTH,
					month.get(GregorianCalendar.MONTH) - 1);
		}

	}

	protected void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Redraws the grid after month has changed. The adapter rebuilds its days first,
	 * calendarUpdater then refills the marker items, and the title shows the new month and year.
	 */
	public void refreshCalendar() {
		TextView title = (TextView) findViewById(R.id.title);

		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		handler.post(calendarUpdater); // generate some calendar items

		title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity in the shared Constant.activity collection on each resume.
		ctx=this;
		Constant.activity.add(ctx);	
	}
	
	/**
	 * Reads the checked radio button in the option dialog and sets the text appended to the
	 * booking comment. Any label other than "Airport Pick-up" counts as drop-off. Requires
	 * bookLaterDialog to be inflated with one button checked.
	 */
	public void addListenerOnButton() {

		radioGroup = (RadioGroup)bookLaterDialog. findViewById(R.id.radioGroup1);

		// get selected radio button from radioGroup
		int selectedId = radioGroup.getCheckedRadioButtonId();

		// find the radiobutton by returned id
		radiobutton = (RadioButton) bookLaterDialog.findViewById(selectedId);

		if(radiobutton.getText().toString().equalsIgnoreCase("Airport Pick-up"))
		{
			Comment_append="This booking is for Airport Pick-up";
		}else
		{
			Comment_append="This booking is for Airport Drop-off";	
		}
	}
	
	
	/**
	 * Starts as the pick-up text. addListenerOnButton replaces it when the dialog is built and
	 * again just before the booking is sent, so the radio choice at send time is what gets sent.
	 */
	String Comment_append="This booking is for Airport Pick-up";

/**
 * Builds and shows the full-screen booking dialog. It wires the pickup, taxi-type, destination,
 * save, cancel and close controls. It runs after AirportListAsyncTask finishes, so airportList is
 * already filled.
 */
public void show_dialog() {
		
		bookLaterDialog = new Dialog(this,R.style.DialogSlideAnim);
		bookLaterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A half-transparent black background lets the calendar show dimly behind the dialog.
		bookLaterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
		
		bookLaterDialog.setContentView(R.layout.dialog_book_later_option);
		WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
		lp.copyFrom(bookLaterDialog.getWindow().getAttributes());
		lp.width=WindowManager.LayoutParams.MATCH_PARENT;
		lp.height=WindowManager.LayoutParams.MATCH_PARENT;
		lp.dimAmount=0.8f;
		bookLaterDialog.setCancelable(true);
		
	TextView ordernow=(TextView)bookLaterDialog.findViewById(R.id.textView1);
	ordernow.setTypeface(pro,Typeface.BOLD);
	pickup =(Button)bookLaterDialog.findViewById(R.id.button1);
	pickup.setTypeface(pro,Typeface.NORMAL);
	// The pickup button starts with the location text held by PickupMapActivity. Tapping it opens
	// Searchplace tagged with comeFrom "booklater".
	pickup.setText(PickupMapActivity.currentLocation_Updates);
	pickup.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent Search_destination = new Intent(getApplicationContext(),
					Searchplace.class);
			Search_destination.putExtra("location","");
			Search_destination.putExtra("comeFrom","booklater");
		
			startActivity(Search_destination);
			overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
			
		}
	});
	estimated_fare =(Button)bookLaterDialog.findViewById(R.id.faree);
	estimated_fare.setTypeface(pro,Typeface.NORMAL);
	time =(Button)bookLaterDialog.findViewById(R.id.time);
	time.setTypeface(pro,Typeface.NORMAL);
	// Reorders the grid date to month-day-year for display and adds the hand-picked time, giving
	// for example "M-D-Y  09:05 PM".
	String[] DATE = selectedGridDate.split("-");
	String GridDate = DATE[1]+"-"+DATE[2]+"-"+DATE[0];
	String data=GridDate+"  "+hour.getText().toString()+":"+minute.getText().toString()+" "+ampm.getText();

	time.setText(data);
	commmets =(EditText)bookLaterDialog.findViewById(R.id.comment);
	
	taxi_type=(Button)bookLaterDialog.findViewById(R.id.spinner2);
	taxi_type.setTypeface(pro,Typeface.NORMAL);
	// Called here to read the default radio choice into Comment_append before anything is sent.
	addListenerOnButton();
	destination =(Button)bookLaterDialog.findViewById(R.id.button2);
	destination.setTypeface(pro,Typeface.NORMAL);
	// Opens a list of taxi types from PickupMapActivity.taxi_typ. After a pick, the fare is
	// requested only when a destination is already chosen and the network is available.
	taxi_type.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final Dialog custom = new Dialog(CalendarView.this,R.style.DialogSlideAnim);
			custom.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			 
			custom.setContentView(R.layout.custom_listview);
			custom.setCancelable(true);
			ListView list = (ListView) custom.findViewById(R.id.listView1);
			ArrayAdapter adapter=new ArrayAdapter(CalendarView.this, R.layout.textview, PickupMapActivity.taxi_typ);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					custom.dismiss();
					taxi_type.setText(PickupMapActivity.taxi_typ.get(arg2));
					if(destination.getText().toString().equalsIgnoreCase(""))
					{
						Toast.makeText(getApplicationContext(), "Please select Destination to get estimated fare", Toast.LENGTH_SHORT).show();
					}else
					{
						if(Constant.isNetworkAvailable(CalendarView.this))
						{
							new GetAirportEta().execute();
							
						}else
						{
							Constant.show_alert_internet(CalendarView.this);
						}
					}
					
					
		
			}});
			custom.show();

		}
	});
	// Opens a list built from airportList. A pick sets both the button text and place_Selected,
	// then requests a fare if a taxi type is already chosen.
	destination.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final Dialog custom = new Dialog(CalendarView.this,R.style.DialogSlideAnim);
			custom.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			 
			custom.setContentView(R.layout.custom_listview);
			custom.setCancelable(true);
			ListView list = (ListView) custom.findViewById(R.id.listView1);
			ArrayAdapter adapter=new ArrayAdapter(CalendarView.this, R.layout.textview, airportList);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					custom.dismiss();
					destination.setText(airportList.get(arg2));
					place_Selected=airportList.get(arg2);
					if(taxi_type.getText().toString().equalsIgnoreCase(""))
					{
						Toast.makeText(getApplicationContext(), "Please select Taxi Type to get estimated fare", Toast.LENGTH_SHORT).show();
					}else
					{
						new GetAirportEta().execute();
					}
					
				}});
			custom.show();
			
		}
	});
	ImageView close=(ImageView)bookLaterDialog.findViewById(R.id.imageView1);
	close.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			bookLaterDialog.dismiss();
			
		}
	});
	Button save=(Button)bookLaterDialog.findViewById(R.id.save);
	save.setTypeface(pro,Typeface.BOLD);
	// Validation order is taxi type first, then destination, so only the first missing field is
	// reported.
	save.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(taxi_type.getText().toString().equalsIgnoreCase(""))
			{
				Toast.makeText(getApplicationContext(), "Please select Taxi Type", Toast.LENGTH_SHORT).show();
			}else if(destination.getText().toString().equalsIgnoreCase(""))
			{
				Toast.makeText(getApplicationContext(), "Please select destination", Toast.LENGTH_SHORT).show();
			}else
			{
				if(Constant.isNetworkAvailable(CalendarView.this))
				{
					new BackgroundAsyncTask().execute();
					
				}else
				{
					Constant.show_alert_internet(CalendarView.this);
				}
				
			}
			
			
		}
	});
	Button cancel=(Button)bookLaterDialog.findViewById(R.id.cancel);
	cancel.setTypeface(pro,Typeface.BOLD);
	cancel.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			bookLaterDialog.dismiss();
			
		}
	});

	bookLaterDialog.show();
	// The full-width and full-height layout parameters copied above are applied only after show.
	bookLaterDialog.getWindow().setAttributes(lp);
}

/**
 * Sends the booking with the chosen pickup, airport, time, taxi type and comment, then shows a
 * thank-you dialog or the server's message.
 */
public class BackgroundAsyncTask extends AsyncTask<Void, Integer, Void> {

	@Override
	protected void onPreExecute() {
		showDialog(ID_SCREENDIALOG);
		
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Reads the radio group again, so a change made after the dialog opened still reaches the
		// comment.
		addListenerOnButton();
		String[] DATE = selectedGridDate.split("-");
		// Builds "Y-M-D hh:mm:00 pm" and reformats it to 24 hours; for example, hour "09", minute
		// "05", "PM" gives "...21:05:00". The lower-cased marker still parses because AM/PM text
		// matching ignores case. If parsing fails, formattedDate stays "" and is sent as the
		// pickup time.
		String date =DATE[0]+"-"+DATE[1]+"-"+DATE[2]+" "+hour.getText().toString()+":"+minute.getText().toString()+":"+"00"+" "+ampm.getText().toString().toLowerCase();
		String formattedDate="";
		try {
			Date datee = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a").parse(date);
			formattedDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(datee);
		} catch (java.text.ParseException e2) {
			e2.printStackTrace();
		}

		Log.d("","formattedDate"+formattedDate);
		String JSON = null;
		try {

			// Builds the booking payload. pickup_time is the 24-hour string above, lat and lng
			// come from PickupMapActivity.mLatLng, the comment is the typed text plus a space plus
			// Comment_append, and admin_id is always "4".
			JSON = new JSONStringer().object().key("user_id")
					.value(Constant.loadSavedPreferences("user_id", CalendarView.this))
					.key("pickup_location")
					.value(pickup.getText().toString())
					.key("destination_location").value(destination.getText().toString())
					.key("wheelchair").value("")
					.key("pickup_time").value(formattedDate)
					.key("lat").value(PickupMapActivity.mLatLng.latitude)
					.key("lng").value(PickupMapActivity.mLatLng.longitude)
				    .key("comments").value(commmets.getText().toString()+" "+Comment_append)
					.key("taxi_type").value(taxi_type.getText().toString())
					.key("driver_type").value("")
					.key("admin_id").value("4")
					.endObject().toString();
			

		} catch (JSONException e) {
			onerror=true;
		}

		try {
			Log.d("","PAYLOAD"+JSON);
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			// The server takes a form with a cmd name and the JSON payload in pl. The body is
			// parsed into object, and any failure sets onerror.
			params1.add(new BasicNameValuePair("cmd", "airportbooking"));
			params1.add(new BasicNameValuePair("pl", JSON));
			client = new DefaultHttpClient();
			post = new HttpPost(Constant.Basepost_url + "user_airportbooking.php");
			// encoding the parameters value.
			post.setEntity(new UrlEncodedFormEntity(params1));

			// Executing the post request and getting the response.

			response = client.execute(post);
			responseText = EntityUtils.toString(response.getEntity());
			Log.d("Response", responseText);
			Log.d("TAGG", "TAGG" + responseText);

			object = new JSONObject(responseText);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			onerror=true;
		} catch (org.apache.http.ParseException e) {
			e.printStackTrace();
			onerror=true;
		} catch (IOException e) {
			e.printStackTrace();
			onerror=true;
		} catch (JSONException e) {
			e.printStackTrace();
			onerror=true;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		// An error shows the network alert and clears the flag; otherwise the reply is acted on by
		// its result and msg fields.
		if (onerror) {
			Constant.show_alert_internet(CalendarView.this);
			onerror=false;
		}else{
			
			try {
			// On success the pickup coordinates are saved as preferences before the thank-you
			// dialog appears.
			if(object.getString("result").equalsIgnoreCase("Success"))
			{
					
					Constant.savePreferences("Final_pic_lat", String.valueOf(PickupMapActivity.mLatLng.latitude), CalendarView.this);
					Constant.savePreferences("Final_pic_lng", String.valueOf(PickupMapActivity.mLatLng.longitude), CalendarView.this);
					show_Thank_Dialog();


			}else
			{
				// A "Please add credit card" reply offers a dialog whose Ok opens Add_card with
				// comeFrom "map". A reply containing "Invalid User Account" offers to write an
				// email to the address in the reply's email field.
				if(object.getString("msg").equalsIgnoreCase("Please add credit card")) {
					AlertDialog alertDialog = new AlertDialog.Builder(CalendarView.this).create();
					alertDialog.setTitle("Please add card to book Taxora");
					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent add_card = new Intent(getApplicationContext(),
											Add_card.class);
									add_card.putExtra("comeFrom", "map");
									startActivity(add_card);
								}
							});
					alertDialog.show();
				}else if(object.getString("msg").contains("Invalid User Account"))
				{
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
								case DialogInterface.BUTTON_POSITIVE:
									//Yes button clicked
									dialog.dismiss();
									try {
										// object is read when Ok is pressed, not when the dialog
										// was built, so it uses whatever response object holds at
										// that moment.
										Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
												"mailto",object.getString("email"), null));
										emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
										startActivity(Intent.createChooser(emailIntent, "Send email..."));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									break;

								case DialogInterface.BUTTON_NEGATIVE:
									//No button clicked
									dialog.dismiss();
									break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(CalendarView.this);
					builder.setMessage(object.getString("msg")).setPositiveButton("Ok", dialogClickListener)
							.setNegativeButton("Cancel", dialogClickListener).show();
				}
				
			
			}
			// Runs after both branches, so the server's msg is also shown as a toast on success. A
			// missing key throws into the empty catch and silently skips the rest.
			Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_LONG).show();
			
			} catch (Exception e) {
				
			}	
			
		}
		// Dismissed after every outcome, error or not.
		progDialog.dismiss();

	}

}

/**
 * Shows a thank-you dialog that cannot be cancelled, and closes the booking dialog underneath it.
 * Its Ok button also finishes this activity, which ends the booking flow.
 */
public void show_Thank_Dialog() {
	
	final Dialog dialog = new Dialog(CalendarView.this,R.style.DialogSlideAnim);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	
	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	dialog.setContentView(R.layout.dialog_thanks);
	WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
	lp.copyFrom(dialog.getWindow().getAttributes());
	lp.width=WindowManager.LayoutParams.MATCH_PARENT;
	lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
	lp.dimAmount=0.8f;
	dialog.setCancelable(false);
	TextView text=(TextView)dialog.findViewById(R.id.textView2);
	text.setText("Thank You for Booking Taxora.\n You will get the Driver details 30 minutes before the trip time.");
	Button ok=(Button)dialog.findViewById(R.id.ok);
	ok.setTypeface(pro,Typeface.BOLD);
	ok.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			finish();
			
		}
	});
	dialog.show();
	dialog.getWindow().setAttributes(lp);
	bookLaterDialog.dismiss();
}



/**
 * Clears items first so repeated posts do not pile up entries. It copies every Utility.startDates
 * entry as a string, moves itemmonth forward one day per entry, and hands the list to the adapter.
 */
public Runnable calendarUpdater = new Runnable() {
	@Override
	public void run() {
		items.clear();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
		Log.d("=====Date ARRAY====", (Utility.startDates) + "");

		for (int i = 0; i < Utility.startDates.size(); i++) {
			df.format(itemmonth.getTime());
			itemmonth.add(GregorianCalendar.DATE, 1);
			items.add(Utility.startDates.get(i).toString());
		}

		adapter.setItems(items);
		adapter.notifyDataSetChanged();

	}
};

/**
 * Found in show_dialog. The fare tasks write their estimate into it.
 */
Button estimated_fare;
/**
 * The steppers change the text views directly. Hours wrap within 1 to 12 without flipping AM/PM;
 * for example, "12" plus one gives "01" and "01" minus one gives "12". Minutes wrap within 0 to
 * 59, so "59" plus one gives "00". Both AM/PM buttons simply toggle the marker.
 */
@Override
public void onClick(View v) {
	if(v==hour_add)
	{
	int hourr=Integer.parseInt(hour.getText().toString());
	hourr++;
		 Log.d("",""+hourr);

	if(hourr>12)
	{
		hourr=1;
	}else if(hourr<1)
	{
		hourr=12;
	}
	
	// Keeps two digits so the text matches the "hh" and "mm" patterns used when it is parsed
	// later.
	if(String.valueOf(hourr).length()==1)
	{
		hour.setText("0"+hourr);
	}else
	{
		hour.setText(""+hourr);
	}
	
	}
	if(v==hour_minus)
	{
	int hourr=Integer.parseInt(hour.getText().toString());
	hourr--;
	 Log.d("",""+hourr);
	
	if(hourr>12)
	{
		hourr=1;
	}else if(hourr<1)
	{
		hourr=12;
	}
	
	if(String.valueOf(hourr).length()==1)
	{
		hour.setText("0"+hourr);
	}else
	{
		hour.setText(""+hourr);
	}
	
	
	}
	if(v==minute_add)
	{
	 int minutee=Integer.parseInt(minute.getText().toString());
	 minutee++;
	 Log.d("",""+minutee);

	if(minutee>=60)
	{
		minutee=0;
	}else if(minutee<0)
	{
		minutee=59;
	}
	
	if(String.valueOf(minutee).length()==1)
	{
		minute.setText("0"+minutee);
	}else
	{
		minute.setText(""+minutee);
	}
	}
	if(v==minute_minus)
	{
	 int minutee=Integer.parseInt(minute.getText().toString());
	 minutee--;
	 Log.d("",""+minutee);

	if(minutee>=60)
	{
		minutee=0;
	}else if(minutee<0)
	{
		minutee=59;
	}
	
	if(String.valueOf(minutee).length()==1)
	{
		minute.setText("0"+minutee);
	}else
	{
		minute.setText(""+minutee);
	}
	}
	if(v==ampm_add)
	{
	if(ampm.getText().toString().equalsIgnoreCase("AM"))
	{
		ampm.setText("PM");
	}else
	{
		ampm.setText("AM");
	}
	}if(v==ampn_minus)
	{
	if(ampm.getText().toString().equalsIgnoreCase("AM"))
	{
		ampm.setText("PM");
	}else
	{
		ampm.setText("AM");
	}
	
	}
	
}


/**
 * Fetches the airport name and then opens the booking dialog. It clears airportList before the
 * request so a second Save does not duplicate entries.
 */
public class AirportListAsyncTask extends AsyncTask<Void, Integer, Void> {

	@Override
	protected void onPreExecute() {
		showDialog(ID_SCREENDIALOG);
		if(!airportList.isEmpty())
		{
			airportList.clear();
		}
		
	}

	@Override
	protected Void doInBackground(Void... params) {
		String JSON = null;
		try {

			// The request body is always the single pair status "1", sent under cmd "airport".
			JSON = new JSONStringer().object()
			        .key("status").value("1")
					.endObject().toString();


		} catch (JSONException e) {
			onerror=true;
		}

		try {

			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			params1.add(new BasicNameValuePair("cmd", "airport"));
			params1.add(new BasicNameValuePair("pl", JSON));
			client = new DefaultHttpClient();
			post = new HttpPost(Constant.Basepost_url + "/airport_list.php");
			// encoding the parameters value.
			post.setEntity(new UrlEncodedFormEntity(params1));

			// Executing the post request and getting the response.

			response = client.execute(post);
			responseText = EntityUtils.toString(response.getEntity());
			Log.d("Response", responseText);
			Log.d("TAGG", "TAGG" + responseText);

			object = new JSONObject(responseText);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			onerror=true;
		} catch (org.apache.http.ParseException e) {
			e.printStackTrace();
			onerror=true;
		} catch (IOException e) {
			e.printStackTrace();
			onerror=true;
		} catch (JSONException e) {
			e.printStackTrace();
			onerror=true;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		// Unlike the other tasks, this one dismisses the progress dialog before handling the
		// result.
		progDialog.dismiss();
		if (onerror) {
			Constant.show_alert_internet(CalendarView.this);
			onerror = false;
		} else
		{
			try {
				// On success only the single airport_name string is added. show_dialog runs after
				// either branch, so a failure message still opens the dialog, with an empty
				// destination list.
				if(object.getString("result").equalsIgnoreCase("Success"))
				{
					airportList.add(object.getString("airport_name"));
				}else
				{
					Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();		
				}
				show_dialog();
			} catch (Exception e) {
			}
		}
			
	}
		
	}

/**
 * Requests the fare estimate for the pickup, the airport and the taxi type. Every network or
 * parse failure here sets onerror.
 */
public class GetAirportEta extends AsyncTask<Void, Integer, Void> {

	@Override
	protected void onPreExecute() {
		showDialog(ID_SCREENDIALOG);
		
	}

	@Override
	protected Void doInBackground(Void... params) {
		String JSON = null;
		try {

			// The destination comes from place_Selected, not the button text, though the
			// destination picker sets both to the same value.
			JSON = new JSONStringer().object()
			        .key("pickup_location").value(pickup.getText().toString())
					.key("destination_location").value(place_Selected)
					.key("taxi_type").value(taxi_type.getText().toString())
					.key("admin_id").value("4")
					.endObject().toString();


		} catch (JSONException e) {
			onerror = true;
		}

		try {

			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			params1.add(new BasicNameValuePair("cmd", "airportbooking"));
			params1.add(new BasicNameValuePair("pl", JSON));
			client = new DefaultHttpClient();
			post = new HttpPost(Constant.Basepost_url + "airport_estimated.php");
			// encoding the parameters value.
			post.setEntity(new UrlEncodedFormEntity(params1));

			// Executing the post request and getting the response.

			response = client.execute(post);
			responseText = EntityUtils.toString(response.getEntity());
			Log.d("Response", "JSON"+JSON);
			Log.d("TAGG", "TAGG" + responseText);

			object = new JSONObject(responseText);
		} catch (UnsupportedEncodingException e) {
			onerror = true;
		} catch (org.apache.http.ParseException e) {
			onerror = true;
		} catch (IOException e) {
			onerror = true;
		} catch (JSONException e) {
			onerror = true;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (onerror) {
			Constant.show_alert_internet(CalendarView.this);
			onerror = false;
		} else
		{
			try {

				// On success the amount string is shown as the server sent it. Any other result
				// shows msg, and a missing key is swallowed by the empty catch.
				if(object.getString("result").equalsIgnoreCase("Success"))
				{

						estimated_fare.setText("Estimated Fare: "+object.getString("amount")+"\n(This is just an estimate and may be less or more)");
				
				}else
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
 * Asks for an estimated fare between source and the geocoded lati/longi. It shows no progress
 * dialog of its own; it dismisses the one left open by GetLocationfromaddress, which starts it.
 */
public class GetEta extends AsyncTask<Void, Integer, Void> {

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Void doInBackground(Void... params) {
		String JSON = null;
		try {

			// The origin is the point captured in onCreate, and the destination is the latitude
			// and longitude strings from the geocode lookup.
			JSON = new JSONStringer().object().key("latitude1").value(source.latitude)
					.key("longitude1").value(source.longitude)
					.key("latitude2").value(lati)
					.key("longitude2").value(longi)
					.key("driver_type").value("")
					.key("taxi_type").value(taxi_type.getText().toString())
					.key("admin_id").value("4")

					.endObject().toString();


		} catch (JSONException e) {
			onerror = true;
		}

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("cmd", "eta"));
			nameValuePairs.add(new BasicNameValuePair("pl", JSON));
			client = new DefaultHttpClient();
			post = new HttpPost(Constant.Basepost_url + "eta.php");
			// encoding the parameters value.
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Executing the post request and getting the response.

			response = client.execute(post);
			responseText = EntityUtils.toString(response.getEntity());
			Log.d("Response", responseText);
			Log.d("TAGG", "TAGG" + responseText);

			object = new JSONObject(responseText);
		} catch (UnsupportedEncodingException e) {
			onerror = true;
		} catch (org.apache.http.ParseException e) {
			onerror = true;
		} catch (IOException e) {
			onerror = true;
		} catch (JSONException e) {
			onerror = true;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (onerror) {
			Constant.show_alert_internet(CalendarView.this);
			onerror = false;
		} else {
			try {

				if (object.getString("result").equalsIgnoreCase("Success")) {
					// Rounds the amount to two decimals; for example, "12.5" becomes "12.50". A
					// non-numeric amount throws into the empty catch and leaves the fare text
					// unchanged.
					String amount = String.format("%.2f", Double.parseDouble(object.getString("amount")));
					
					estimated_fare.setText("Estimated Fare: $"+amount+"\n(This is just an estimate and may be less or more)");

				} else {
					Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {

			}
		}
		progDialog.dismiss();
	}

}

/**
 * Requests the distance between the pickup and destination texts from the distancematrix endpoint
 * under Constant.Maps_url. It only logs the first row's first element's distance text.
 */
public class GetDistance extends AsyncTask<Void, Integer, Void> {

	@Override
	protected void onPreExecute() {
		showDialog(ID_SCREENDIALOG);
		
	}

	@Override
	protected Void doInBackground(Void... params) {
		HttpClient httpclient = new DefaultHttpClient();
		String url = Constant.Maps_url + "distancematrix/json?origin="+pickup.getText().toString()+"&destination="+destination.getText().toString()+"&mode=bicycling&language=fr-FR&key=YOUR_API_KEY";
		// Every space is removed, not encoded, so "Main St" is sent as "MainSt".
		url=url.replace(" ", "");
		try {
			HttpGet httpget = new HttpGet(url);
			response = httpclient.execute(httpget);

			if (response != null) {
				inputstream = response.getEntity().getContent();
				total = new StringBuilder();
				BufferedReader rd = new BufferedReader(
						new InputStreamReader(inputstream));
				String line;
				while ((line = rd.readLine()) != null) {
					total.append(line);
				}
				Log.d("","LOCATION"+total);
				object = new JSONObject(total.toString());
				if (object.getString("status").equalsIgnoreCase("OK")) {

					JSONArray array=object.getJSONArray("rows").getJSONObject(0).getJSONArray("elements");

						JSONObject object2=array.getJSONObject(0).getJSONObject("distance");
						 String text =object2.getString("text");
					Log.d("","DISTANCE"+text);
				}

			}
		} catch (Exception e) {
			onerror = true;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (onerror) {
			Constant.show_alert_internet(CalendarView.this);
			onerror = false;
		}
        progDialog.dismiss();
		
	}
	
}
/**
 * Shared by GetDistance and GetLocationfromaddress for the raw response stream and the text
 * gathered from it.
 */
InputStream inputstream;
StringBuilder total;
String STATUS;
/**
 * Set by GetLocationfromaddress: the coordinates as strings, or both "" when the geocode status is
 * not OK. GetEta sends them as the destination point.
 */
public static String lati ,longi;
/**
 * Geocodes place_Selected with the geocode endpoint under Constant.Maps_url. When coordinates come
 * back and the network is available, it starts GetEta.
 */
public class GetLocationfromaddress extends AsyncTask<Void, Integer, Void> {

	@Override
	protected void onPreExecute() {
		showDialog(ID_SCREENDIALOG);
		
	}

	@Override
	protected Void doInBackground(Void... params) {
		HttpClient httpclient = new DefaultHttpClient();
		String url = Constant.Maps_url + "geocode/json?address="+place_Selected+"&key=YOUR_API_KEY";
		url=url.replace(" ", "");
		try {
			HttpGet httpget = new HttpGet(url);
			response = httpclient.execute(httpget);

			if (response != null) {
				inputstream = response.getEntity().getContent();
				total = new StringBuilder();
				BufferedReader rd = new BufferedReader(
						new InputStreamReader(inputstream));
				String line;
				while ((line = rd.readLine()) != null) {
					total.append(line);
				}
				Log.d("","LOCATION"+total);
				object = new JSONObject(total.toString());
				if (object.getString("status").equalsIgnoreCase("OK")) {

					// The coordinates come from results[0].geometry.location; later results are
					// ignored.
					JSONObject location=object.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");

					 longi =location.getString("lng");
					 lati =location.getString("lat");

				} else {
					  longi ="";
						 lati="";

				}

			}
		} catch (Exception e) {
			onerror = true;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Any exception, including a missing results entry, ends here with a "not able to find"
		// toast and closes the progress dialog.
		if(onerror)
		{
			Toast.makeText(getApplicationContext(),
					"Not able to find this location", Toast.LENGTH_SHORT).show();	
			onerror=false;
			progDialog.dismiss();
		}else
		{
			// Both strings are "" only when the geocode status was not OK, and that case is
			// reported with a toast.
			if(lati.equalsIgnoreCase("") && longi.equalsIgnoreCase(""))
			{
				Toast.makeText(getApplicationContext(),
						"Not able to get the location", Toast.LENGTH_LONG).show();
			}
			else {
				if (Constant.isNetworkAvailable(CalendarView.this)) {
					new GetEta().execute();
				} else {
					Constant.show_alert_internet(CalendarView.this);
				}
			}
		}
		
	
		
	}
	
}

	/**
	 * Builds the spinner dialog the first time showDialog is called with ID_SCREENDIALOG; the
	 * activity reuses that dialog on later calls. It keeps the dialog in the static progDialog so
	 * the tasks can dismiss it. For any other id it returns whatever progDialog already holds.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case ID_SCREENDIALOG:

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
}
