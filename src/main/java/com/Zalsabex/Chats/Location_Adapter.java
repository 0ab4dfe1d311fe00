package com.Zalsabex.Chats;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the places of the location chooser, each as its name over its kind.
 */
public class Location_Adapter extends ArrayAdapter<Location_Property> {

	public Location_Adapter(Activity context, List<Location_Property> places) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, places);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		Location_Property place = getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(place.name);
		((TextView) row.findViewById(android.R.id.text2)).setText(place.kind);
		return row;
	}
}
