/*
 * Adapts a list of strings into list rows: each position inflates custom_sort_by_row and shows
 * that position's string in sortByOptionName.
 */
package com.quasanor.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CommonAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater l_Inflater;
	ArrayList<String> commonArrayList;

	public CommonAdapter(Context context, ArrayList<String> list) {

		mContext = context;
		// Keeps the caller's list by reference, so later changes to it appear after the adapter is
		// told the data has changed.
		commonArrayList = list;
		l_Inflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
		return commonArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers must take the selected value from their own
		// list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder;
		// A new row is inflated on each call and convertView is not reused; the holder is stored
		// as the tag but not read back here.
		view = l_Inflater.inflate(R.layout.custom_sort_by_row, null);

		// init viewholder
		holder = new ViewHolder();
		holder.sortByOptionName = (TextView) view
				.findViewById(R.id.sortByOptionName);
		holder.sortByOptionName.setText(commonArrayList.get(position));

		view.setTag(holder);
		return view;
	}

	static class ViewHolder {

		TextView sortByOptionName;

	}
}
