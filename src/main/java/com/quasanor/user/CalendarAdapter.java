package com.quasanor.user;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The month grid of the Book later calendar: whole weeks from Sunday, from the week of the 1st to the
 * week of the last day, so the first and last weeks are filled with days of the months before and
 * after. The month is CalendarView's own calendar, read but never changed here.
 */
public class CalendarAdapter extends BaseAdapter {

	private static final int SELECTED = Color.parseColor("#90CAF9");
	private static final int IN_MONTH = Color.parseColor("#212121");
	private static final int OTHER_MONTH = Color.parseColor("#9E9E9E");

	// one yyyy-MM-dd a cell
	public static ArrayList<String> dayString = new ArrayList<String>();

	private Context mContext;
	private GregorianCalendar month;
	private ArrayList<String> items = new ArrayList<String>();
	private String selectedDate;
	private int firstDay, lastDay;
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	public CalendarAdapter(Context c, GregorianCalendar monthCalendar) {
		mContext = c;
		month = monthCalendar;
		// today is marked at first: CalendarView starts selectedGridDate at today
		selectedDate = df.format(month.getTime());
		refreshDays();
	}

//*************************************refreshDays*********************************************************************************
	public void refreshDays() {
		dayString.clear();
		GregorianCalendar day = (GregorianCalendar) month.clone();
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 1);
		firstDay = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		lastDay = firstDay + day.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
		day.add(Calendar.DATE, -firstDay);
		for (int i = 0; i < (lastDay / 7 + 1) * 7; i++) {
			dayString.add(df.format(day.getTime()));
			day.add(Calendar.DATE, 1);
		}
	}

//*************************************marks: the tapped day and the days with events**********************************************
	public void setSelected(View view) {
		selectedDate = (String) view.getTag();
		view.setBackgroundColor(SELECTED);
		notifyDataSetChanged();
	}

	public void setItems(ArrayList<String> items) {
		this.items = items;
	}

//*************************************adapter***********************************************************************************
	@Override
	public int getCount() {
		return dayString.size();
	}

	@Override
	public Object getItem(int position) {
		return dayString.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.calendar_item, parent, false);
		}
		String date = dayString.get(position);
		TextView dayView = (TextView) v.findViewById(R.id.date);
		dayView.setText(date.split("-")[2].replaceFirst("^0*", ""));
		dayView.setTextColor(position >= firstDay && position <= lastDay ? IN_MONTH : OTHER_MONTH);
		v.setBackgroundColor(date.equals(selectedDate) ? SELECTED : Color.TRANSPARENT);
		v.findViewById(R.id.date_icon).setVisibility(items.contains(date) ? View.VISIBLE : View.INVISIBLE);
		v.setTag(date);
		return v;
	}
}
