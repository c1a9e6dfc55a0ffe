/*
 * Backs a list view of countries from an array of "dial code,name" strings. getView splits each
 * entry at the comma and shows the part before it as text. It uses the trimmed, lower-cased part
 * after it as the name of the flag drawable.
 */
package com.quabetro.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetro.R;

/**
 * Rows of flag + dial code; entries look like "+376,AD" (the flag drawable is the lower-cased name).
 */
public class CountriesListAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mCountries;

	public CountriesListAdapter(Context context, String[] countries) {
		mContext = context;
		mCountries = countries;
	}

	@Override
	public int getCount() {
		return mCountries.length;
	}

	@Override
	public Object getItem(int position) {
		return mCountries[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_country, parent, false);
		}
		// Each entry must contain a comma, because separated[1] is read below.
		String[] separated = mCountries[position].split(",");
		ImageView flagIV = (ImageView) convertView.findViewById(R.id.item_country_iv_flag);
		// For "+376,AD" the drawable looked up is "ad".
		flagIV.setImageResource(mContext.getResources().getIdentifier(separated[1].trim().toLowerCase(), "drawable", mContext.getPackageName()));
		TextView codeTV = (TextView) convertView.findViewById(R.id.item_country_tv_code);
		codeTV.setText(separated[0]);
		return convertView;
	}
}
