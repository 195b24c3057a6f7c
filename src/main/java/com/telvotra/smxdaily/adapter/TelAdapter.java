/*
 * Lists phone entries held as maps, showing each row's "name" and "num" values. getView finds the
 * two text views again on every call instead of caching them in a holder.
 */
package com.telvotra.smxdaily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvotra.smxdaily.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TelAdapter extends BaseAdapter {

	Context context;
	TextView name;
	TextView order;
	TextView num;
	private LayoutInflater mInflater = null;
	private ArrayList<HashMap<String, Object>> customdata;

	public TelAdapter(Context context,
			ArrayList<HashMap<String, Object>> customdata) {
		super();
		this.context = context;
		this.customdata = customdata;

	}

	@Override
	public int getCount() {
		return customdata.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the map, so callers must index customdata to reach the
		// entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.inc_tel_item, null);

		}
		// The name and num fields only hold the views of the most recently bound row.
		name = (TextView) convertView.findViewById(R.id.name);
		// Values are cast to String, so a map holding another type under these keys throws
		// ClassCastException.
		name.setText((String) customdata.get(position).get("name"));

		num = (TextView) convertView.findViewById(R.id.num);
		num.setText((String) customdata.get(position).get("num"));

		return convertView;
	}

}
