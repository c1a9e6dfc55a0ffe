/*
 * Lists the people the user follows or their helpers, with the mode chosen by whether the
 * "activity" extra contains FOLLOWER or HELPER. URL2 from the intent is the fetch base, while URL1
 * and URL3 are passed on to AddMemberActivity. On each resume GetFollowers loads the list, then
 * swaps it into followerList and a new FollowerAdapter. Checked rows are tracked by position in
 * the adapter. The remove button joins their user IDs into selectedUsers and runs RemoveService,
 * which reloads the list on success. followerList, mAdapter, selectedUsers and pDialog are shared
 * between the click handlers and the three task types.
 */
package com.quabetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabetro.model.ContactInfo;
import com.quabetro.utils.ConnectionDetector;
import com.quabetro.utils.ServiceHandler;
import com.quabetro.utils.SharedPreferenceUtils;
import com.quabetro.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowActivity extends Activity{

	private TextView headingTV;
	private TextView mainHeading;
	private Button removerBtn;

	private FollowerAdapter mAdapter;
	private ConnectionDetector mConnectionDetector;

	private String url1;
	private String url2;
	private String url3;

	/**
	 * Replaced as a whole by each GetFollowers run. The adapter reads this field on every call, so
	 * positions in mCheckStates always index the current list.
	 */
	private ArrayList<ContactInfo> followerList = new ArrayList<ContactInfo>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new Utils.AnimateFirstDisplayListener();

	/**
	 * Written by the remove click just before RemoveService starts, and read in that task's
	 * doInBackground.
	 */
	private String selectedUsers = null;
	private StringBuilder checkedcontacts;
	private List<String> removerList;
	/**
	 * Stays empty unless the mode is FOLLOWER or HELPER.
	 */
	private String strOfButton = "";

	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow);

		mConnectionDetector = new ConnectionDetector(this);

		mainHeading = (TextView)findViewById(R.id.activity_tv_textHeading);
		removerBtn = (Button)findViewById(R.id.activity_follow_btn_remover);

		// Requires a non-null "activity" extra, since contains is called on it. If it holds
		// neither word, the heading and remove button keep their layout text.
		if(getIntent().getStringExtra("activity").contains("FOLLOWER")){
			mainHeading.setText(getResources().getString(R.string.currently_following));
			// SET THE HEADER ON BUTTON 
			strOfButton = getResources().getString(R.string.stop_follow_user);
			removerBtn.setText(strOfButton);

		}else if(getIntent().getStringExtra("activity").contains("HELPER")){
			mainHeading.setText(getResources().getString(R.string.currently_helpers));
			// SET THE HEADER ON BUTTON 
			strOfButton = getResources().getString(R.string.remove_helper);
			removerBtn.setText(strOfButton);
		}

		headingTV = (TextView)findViewById(R.id.activity_tv_heading);
		// The raw mode string is shown as the heading and later passed on to AddMemberActivity.
		headingTV.setText(getIntent().getStringExtra("activity"));


		url1 = getIntent().getStringExtra("URL1");
		url2 = getIntent().getStringExtra("URL2");
		url3 = getIntent().getStringExtra("URL3");

		// ImageLoader is a process-wide singleton, so it is configured only the first time.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(FollowActivity.this));
		}

		// The launcher icon shows while loading and the background image shows for an empty or
		// failed URL. Images are cached in memory and on disk and drawn with a 10 px corner
		// radius.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher) 
		.showImageForEmptyUri(R.drawable.image_background)
		.showImageOnFail(R.drawable.image_background)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) 
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(10))
		.build();

		ImageView backTV = (ImageView)findViewById(R.id.activity_follow_iv_back);
		backTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button addBtn = (Button)findViewById(R.id.activity_follow_btn_add);
		addBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(FollowActivity.this,AddMemberActivity.class);
				mIntent.putExtra("activity", headingTV.getText().toString());
				mIntent.putExtra("URL1", url1);
				// URL3 is handed over under the "URL2" key.
				mIntent.putExtra("URL2", url3);
				startActivityForResult(mIntent, 500);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		removerBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Fresh containers on each click, so IDs from an earlier click do not carry over.
				removerList = new ArrayList<String>();
				selectedUsers = null;
				checkedcontacts = new StringBuilder();

				// COMMA SEPARATED CONTACTS
				// CHECK THE VALUE OF CONTACTS IS CHECK OR NOT
				for (int i = 0; i < followerList.size(); i++ ) {
					// SparseBooleanArray.get returns false for positions never touched, so only
					// boxes the user ticked are collected.
					if (mAdapter.mCheckStates.get(i)) {
						removerList.add(followerList.get(i).getUserId());
					}
				}
				// MAKE A LIST OF CHECKED CONTACTS
				for (int i = 0; i < removerList.size(); i++) {
					if (i==0) {
						checkedcontacts.append(removerList.get(i));
					}
					else{
						checkedcontacts.append(",").append(removerList.get(i));
					}
				}

				selectedUsers = checkedcontacts.toString();
				Log.i("SELECTED FOLLOWERS :: ", "  " +selectedUsers);
				// selectedUsers is never null at this point; an empty string means no row was
				// checked.
				if (selectedUsers != null && !selectedUsers.isEmpty()) {
					Log.e("strOfButton >> ", "strOfButton >>" + strOfButton);
					// HITTING TO STOP WHOSE POST FOLLOWED
					if(getIntent().getStringExtra("activity").contains("FOLLOWER")){
						if(mConnectionDetector.isConnectingToInternet()){
							// HIT SERVICE
							new RemoveService().execute("https://server.example/delete_follower.php?");
						}else{
							mConnectionDetector.showAlertDialog();
						}
					}else if(getIntent().getStringExtra("activity").contains("HELPER")){
						if(mConnectionDetector.isConnectingToInternet()){
							// HIT SERVICE HAVE TO REMOVE HELPER FROM THE HELPER LIST
							new RemoveService().execute("https://server.example/delete_helper.php?");
						}else{
							mConnectionDetector.showAlertDialog();
						}
					}
				}else{
					Toast.makeText(FollowActivity.this, "Select atleast one contact", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the return from AddMemberActivity, so newly added
		// members appear.
		if (mConnectionDetector.isConnectingToInternet()) {
			// HIT SERVER
			new GetFollowers().execute(); 
		}else{
			mConnectionDetector.showAlertDialog();
		}
	}

	class FollowerAdapter extends BaseAdapter implements OnCheckedChangeListener
	{
		/**
		 * Keyed by list position, not by user ID. Each load builds a new adapter, so all checks
		 * reset after a reload.
		 */
		private SparseBooleanArray mCheckStates;

		public FollowerAdapter()
		{
			// The size is only an initial capacity; no entries are stored.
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

			LayoutInflater mLayoutInflater =(LayoutInflater)FollowActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ViewHolder holder;
			if (convertView == null) {
				// Inflated with a null root and not attached; the ListView attaches the row
				// itself.
				convertView = mLayoutInflater.inflate(R.layout.item_view_contact, null,false);
				holder = new ViewHolder();
				try {
					holder.mImageView = (ImageView)convertView.findViewById(R.id.contact_iv_profilepic);
					holder.nameTV = (TextView)convertView.findViewById(R.id.textView1);
					holder.locationTV = (TextView)convertView.findViewById(R.id.textView2);
					holder.followerTV = (TextView)convertView.findViewById(R.id.textView3);
					holder.cb = (CheckBox) convertView.findViewById(R.id.checkBox1);
					convertView.setTag(holder);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			// IMAGE
			imageLoader.displayImage(followerList.get(position).getImageUrl(),holder.mImageView, options, animateFirstListener);

			// NAME OF CONTACT
			holder.nameTV.setText(followerList.get(position).getName());

			// LOCATION
			holder.locationTV.setText(followerList.get(position).getLocation());

			// FOLLOWER COUNT
			holder.followerTV.setText("Followers : " + followerList.get(position).getFollower());

			// The tag is set before setChecked. A recycled box still has this adapter as its
			// listener, so setChecked reports under the new position with the value just read,
			// instead of writing into the old row's slot.
			holder.cb.setTag(position);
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

		/**
		 * Flips the stored state of one position without touching any CheckBox view.
		 */
		public void toggle(int position) {
			setChecked(position, !isChecked(position));
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			// Unboxes the position tag set in getView, so one listener serves every row.
			mCheckStates.put((Integer) buttonView.getTag(), isChecked);   
		}
	}

	class GetFollowers extends AsyncTask<String, Void, String>{

		JSONObject mainObject = null;
		/**
		 * Read by onPostExecute to pick the outcome. It stays false when the response is null or
		 * cannot be parsed.
		 */
		boolean success = false;
		// The task's own list, filled off the UI thread; onPostExecute hands it to the activity's field,
		// which the adapter reads.
		ArrayList<ContactInfo> followerList;

		public GetFollowers() {
			followerList = new ArrayList<ContactInfo>();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Any existing dialog is reused; calling show on a dialog that is already visible
			// leaves it visible.
			if (pDialog != null) {
				pDialog.show();
			}
			else{
				pDialog = ProgressDialog.show(FollowActivity.this, "", getResources().getString(R.string.please_wait));
			}
		}

		@Override
		protected String doInBackground(String... params) {

			// url2 must end in "?" or "&", because "userID=" is appended directly.
			String url = url2+"userID="+SharedPreferenceUtils.getUserID(FollowActivity.this);
			Log.d("URL :: ", url);
			// GET RESPONSE FROM SERVER 
			String response = new ServiceHandler().makeServiceCall(url,1);
			JSONObject obj;

			Log.d("RESPONSE >>>>> ", "" + response);

			try {
				if (response != null) {

					mainObject = new JSONObject(response);
					success = mainObject.getBoolean("success");
					if (success) {

						JSONArray array = mainObject.getJSONArray("value");

						for (int i = 0; i < array.length(); i++) {

							obj = array.getJSONObject(i);
							ContactInfo info = new ContactInfo();

							// Each key must match the server's JSON exactly. A missing key throws,
							// which ends parsing and keeps only the rows added before it.
							info.setCountrycode(obj.getString("Counrty_code")); // COUNTRY CODE
							info.setName(obj.getString("name")); // NAME 
							info.setPhone(obj.getString("PhoneNumber")); // PHONENUMBER
							info.setUserId(obj.getString("userid")); // USER ID
							info.setImageUrl(obj.getString("image")); // IMAGE URL
							info.setFollower(obj.getString("followers")); // FOLLOWER COUNT
							info.setLocation(obj.getString("location")); // LOCATION

							// STORE THE CONTACTS INTO THE LIST
							followerList.add(info);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// onPostExecute decides by success, not by this string.
			return response;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// Assigned even on failure, so the list then holds whatever was parsed, which is empty
			// when success is false.
			FollowActivity.this.followerList = followerList;
			final ListView lv = (ListView)findViewById(R.id.lv);

			if (success) {					
				// A new adapter per load, which clears all checked states.
				mAdapter = new FollowerAdapter();
				lv.setAdapter(mAdapter);
				lv.setItemsCanFocus(false);
				lv.setTextFilterEnabled(true);
			}else{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Empties the list view so stale rows do not stay visible after a
							// failed load.
							lv.setAdapter(null);
							// With no parsed object the generic failure text is used; otherwise
							// the server's "value" message is used. The two known messages map to
							// localized toasts, and any other text is shown verbatim.
							String str = mainObject == null ? getResources().getString(R.string.toast_request_failed) : mainObject.getString("value");
							if (str.equalsIgnoreCase("You are not following anyone")) {
								Toast.makeText(FollowActivity.this, getResources().getString(R.string.toast_follow), Toast.LENGTH_LONG).show();
							}else if (str.equalsIgnoreCase("You have currently no HELPERS")) {
								Toast.makeText(FollowActivity.this, getResources().getString(R.string.toast_helper), Toast.LENGTH_LONG).show();
							}
							else{
								Toast.makeText(FollowActivity.this, str, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	// REMOVE API SERVICE
	class RemoveService extends AsyncTask<String, Void, String>
	{
		/**
		 * Set in doInBackground and read in onPostExecute. It stays false when the response is
		 * null or unparseable, which leads to the failure toast.
		 */
		boolean success;
		@Override
		protected void onPreExecute() {
			if(pDialog != null && !pDialog.isShowing()){
				pDialog.show();
			}else{
				pDialog = ProgressDialog.show(FollowActivity.this, "", getResources().getString(R.string.please_wait));
			}
		}
		@Override
		protected String doInBackground(String... params) {
			String ServerResponse = null;
			// selectedUsers is the comma-joined ID list, e.g. "12,40", built by the remove click.
			String url = params[0]+"user_id="+ SharedPreferenceUtils.getUserID(FollowActivity.this)+ "&follower_id="+selectedUsers;
			Log.d("URL :: ", url);
			ServerResponse = new ServiceHandler().makeServiceCall(url,1);
			Log.d("RESPONSE >>>>> ", "" + ServerResponse);
			// Returning null here leaves success false, so onPostExecute shows the request-failed
			// toast.
			if (ServerResponse == null) return null;

			// READ JSON RESPONSE HANDLE IF RESPONSE IS SUCCESS OR FALSE
			JSONObject mainobject;
			try {
				mainobject = new JSONObject(ServerResponse);
				success = mainobject.getBoolean("success");
				if(success){
					ServerResponse = mainobject.getString("value");
				}else{
					ServerResponse = mainobject.getString("value");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ServerResponse = null;
			}

			return ServerResponse;
		}
		@Override
		protected void onPostExecute(String result) {
			if(pDialog.isShowing()){
				pDialog.dismiss();
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(success){
						if (mConnectionDetector.isConnectingToInternet()) {
							// HIT THE SERVER
							followerList.clear();
							mAdapter.notifyDataSetChanged();
							new GetFollowers().execute();
						}else{
							mConnectionDetector.showAlertDialog();
						}
					}else{
						Toast.makeText(FollowActivity.this, getResources().getString(R.string.toast_request_failed), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still on screen when the activity is destroyed; otherwise Android
		// reports a leaked window.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	// HOLDER CLASS FOR BETTER PERFORMANCE
	private static class ViewHolder{
		TextView locationTV;
		TextView nameTV;
		TextView followerTV;
		ImageView mImageView;
		CheckBox cb;
	}

}
