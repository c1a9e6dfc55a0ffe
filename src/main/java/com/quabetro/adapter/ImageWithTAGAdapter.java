/*
 * Backs a list view with one row per Details entry, showing its first picture and its tag name.
 * The constructor keeps the caller's list and makes sure the shared image loader is initialised.
 * getView reuses a recycled row when one is passed in, or else inflates item_tag. It then hands
 * image1Url to the loader, which fills the row's ImageView, and writes the tag name into the text
 * view.
 */
package com.quabetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quabetro.R;
import com.quabetro.model.Details;

import java.util.List;

/**
 * One row per tag: its picture and its name.
 */
public class ImageWithTAGAdapter extends BaseAdapter {

	private Context mContext;
	private List<Details> mList;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ImageWithTAGAdapter(Context context, List<Details> list) {
		mContext = context;
		mList = list;
		// The loader is a process-wide singleton, so only the first adapter that finds it
		// uninitialised sets it up with the default configuration.
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tag, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.item_tag_iv_picture);
		// The loader downloads in the background, so the picture can appear after getView has
		// returned.
		imageLoader.displayImage(mList.get(position).getImage1Url(), imageView);
		TextView tagTV = (TextView) convertView.findViewById(R.id.textview_heading_tagname);
		tagTV.setText(mList.get(position).getTagName());
		return convertView;
	}
}
