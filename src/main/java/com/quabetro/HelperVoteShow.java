/*
 * Shows a list of helper profiles fetched from the server, each row with a checkbox that starts
 * ticked when the profile's user id is in the helper_array extra. onCreate reads the helpers query
 * string and the id array from the launching intent and sets up the image loader. It then starts
 * the Helpervoteshow task, which fills followerList in the background. Only after a successful
 * response does onPostExecute create the HelpervoteAdapter, whose constructor reads followerList's
 * size. Check state lives in the adapter's SparseBooleanArray keyed by row position, not in the
 * recycled CheckBox views.
 */
package com.quabetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.model.ContactInfo;
import com.quabetro.utils.ServiceHandler;
import com.quabetro.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelperVoteShow extends Activity {
	private ListView lv_helper;
	private ProgressDialog pDialog;
	private ArrayList<ContactInfo> followerList;
	private String helper_listStr;
	private String[] helper_array;
	private ImageView activity_noresult_iv_back;
	private HelpervoteAdapter mAdapter;
	/**
	 * Shared singleton loader; onCreate initialises it with the default configuration only if
	 * nothing has initialised it yet.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new Utils.AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helper_vote);

		helper_listStr = getIntent().getStringExtra("helper_listStr");
		helper_array = getIntent().getStringArrayExtra("helper_array");
		lv_helper = (ListView) findViewById(R.id.lv_helper);
		activity_noresult_iv_back = (ImageView) findViewById(R.id.activity_noresult_iv_back);

		activity_noresult_iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(HelperVoteShow.this));
		}
		// Shows ic_launcher while loading and image_background for empty or failed URLs, caches in
		// memory and on disk, and rounds corners with radius 10.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.image_background).showImageOnFail(R.drawable.image_background)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(10)).build();

		new Helpervoteshow().execute();
	}

	/**
	 * Linear, case-insensitive scan of helper_array, run for each bound row. The caller checks
	 * that helper_array is not null before calling.
	 */
	private boolean isExist(String mId) {
		for (int i = 0; i < helper_array.length; i++) {
			Log.e("mId >" + mId, "helper_array >" + helper_array[i]);
			if (mId.equalsIgnoreCase(helper_array[i])) {
				Log.e("Return >> ", "true");
				return true;

			}
		}

		return false;

	}

	class HelpervoteAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

		/**
		 * Missing positions read as unchecked, so a new adapter starts with every box clear until
		 * a row is bound or toggled.
		 */
		private SparseBooleanArray mCheckStates;

		public HelpervoteAdapter() {
			mCheckStates = new SparseBooleanArray(followerList.size());
		}

		@Override
		public int getCount() {
			return followerList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.helper_vote_content, null, false);
				holder = new ViewHolder();
				try {
					holder.mImageView = (ImageView) convertView.findViewById(R.id.contact_iv_profilepic);
					holder.nameTV = (TextView) convertView.findViewById(R.id.textView1);
					holder.locationTV = (TextView) convertView.findViewById(R.id.textView2);
					holder.followerTV = (TextView) convertView.findViewById(R.id.textView3);
					holder.cb = (CheckBox) convertView.findViewById(R.id.checkBox1);
					convertView.setTag(holder);
				}
				catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			imageLoader.displayImage(followerList.get(position).getImageUrl(), holder.mImageView, options, animateFirstListener);

			holder.nameTV.setText(followerList.get(position).getName());
			holder.locationTV.setText(followerList.get(position).getLocation());

			// The position tag lets the single shared listener know which row's box changed.
			holder.cb.setTag(position);
			// pre-select contacts that are already helpers
			if (helper_array != null) {
				if (isExist(followerList.get(position).getUserId())) {
					// Because this runs on every bind, a row whose user is in helper_array is set
					// back to checked each time it is redrawn.
					setChecked(position, true);
				}
			}
			// The tag is updated before setChecked. If a recycled box still has this listener, the
			// callback it fires writes the same stored value back to the new position.
			holder.cb.setChecked(mCheckStates.get(position, false));
			holder.cb.setOnCheckedChangeListener(this);

			return convertView;
		}

		public boolean isChecked(int position) {
			return mCheckStates.get(position, false);
		}

		public void setChecked(int position, boolean isChecked) {
			mCheckStates.put(position, isChecked);

		}

		public void toggle(int position) {
			setChecked(position, !isChecked(position));

		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Stores each user change under the row position kept in the box's tag, so the state
			// survives view recycling.
			mCheckStates.put((Integer) buttonView.getTag(), isChecked);

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still showing when the activity is destroyed, so its window is not
		// left attached.
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
	}

	private static class ViewHolder {
		ImageView mImageView;
		TextView nameTV, locationTV, followerTV;
		CheckBox cb;
	}

	class Helpervoteshow extends AsyncTask<String, Void, String> {
		boolean success = false;
		JSONObject mainObject = null;

		/**
		 * Runs on the UI thread when the task is created, so each load starts from an empty list.
		 */
		public Helpervoteshow() {
			followerList = new ArrayList<ContactInfo>();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reuses an existing hidden dialog; otherwise creates and shows a new one with the
			// please-wait text.
			if (pDialog != null && !pDialog.isShowing())
				pDialog.show();
			else
				pDialog = ProgressDialog.show(HelperVoteShow.this, "", getResources().getString(R.string.please_wait));
		}

		@Override
		protected String doInBackground(String... params) {

			// helper_listStr is appended exactly as received from the intent.
			String url = "https://server.example/helpers_profile_api.php?helpers=" + helper_listStr;
			Log.e("URL :: ", url);
			ServiceHandler jsonParser = new ServiceHandler();
			String response = jsonParser.makeServiceCall(url, 1);
			Log.d("RESPONSE >>>>> ", "" + response);

			try {
				// A null response leaves success false, so onPostExecute builds no adapter and the
				// list stays empty.
				if (response != null) {

					mainObject = new JSONObject(response);
					success = mainObject.getBoolean("success");
					if (success) {
						// Each element needs name, phone, userid, picture and location. A missing
						// key throws and stops parsing, but success is already true, so the rows
						// added before it are still shown.
						JSONArray array = mainObject.getJSONArray("value");

						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							ContactInfo mHelpervoteinfo = new ContactInfo();
							mHelpervoteinfo.setName(object.getString("name"));
							mHelpervoteinfo.setPhone(object.getString("phone"));
							mHelpervoteinfo.setUserId(object.getString("userid"));
							mHelpervoteinfo.setImageUrl(object.getString("picture"));
							mHelpervoteinfo.setLocation(object.getString("location"));
							followerList.add(mHelpervoteinfo);

						}
					}

				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// pDialog is non-null here because onPreExecute always shows or creates it.
			if (pDialog.isShowing())
				pDialog.dismiss();
			if (success) {

				mAdapter = new HelpervoteAdapter();
				lv_helper.setAdapter(mAdapter);
				lv_helper.setItemsCanFocus(false);
				lv_helper.setTextFilterEnabled(true);

			}

		}
	}

}
