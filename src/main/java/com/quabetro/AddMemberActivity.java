/*
 * Shows a searchable, checkable list of users loaded from a server and sends the ticked user ids
 * back to the server. onResume starts fetchAddMemberActivity, which calls URL1 with the stored
 * user id, parses the "value" array into ContactInfo records and, on success, installs a new
 * MyAdapter over the activity's contactList. The text field filters that list by name through the
 * adapter's Filter, while tick states live in the adapter keyed by user id. The OK button joins
 * the ticked ids with commas and starts AddFollowers, which calls URL2 and finishes the activity
 * on success. Both tasks share one progress dialog field.
 */
package com.quabetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMemberActivity extends Activity implements
		AdapterView.OnItemClickListener  {
	private MyAdapter ma;
	/**
	 * The rows the adapter currently shows; replaced by every successful fetch and by every filter
	 * result, so after a search it holds only the matches.
	 */
	private List<ContactInfo> contactList;
	private ProgressDialog pDialog;
	/**
	 * Both come from intent extras, and query parameters are appended to them directly, e.g. url1
	 * + "userID=" + id.
	 */
	private String url1, url2;
	private ConnectionDetector mConnectionDetector;
	/**
	 * A process-wide singleton, so another screen may already have initialised it.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new Utils.AnimateFirstDisplayListener();
	/**
	 * Unfiltered snapshot the filter searches; null until the first filter run, and set back to
	 * null by each successful fetch.
	 */
	private List<ContactInfo> contactListAll;
	private EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Used to hide Name or Title Bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfollowmembers);
		mConnectionDetector = new ConnectionDetector(AddMemberActivity.this);
		url1 = getIntent().getStringExtra("URL1");
		url2 = getIntent().getStringExtra("URL2");

		if (!imageLoader.isInited()) {
			imageLoader
					.init(ImageLoaderConfiguration.createDefault(AddMemberActivity.this));
		}
		// Every row image shows the same placeholder while loading, for an empty URL and on
		// failure, is downsampled by powers of two, is cached in memory and on disk, and is drawn
		// with corners of radius 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_background)
				.showImageForEmptyUri(R.drawable.image_background)
				.showImageOnFail(R.drawable.image_background)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		
		
		// Created once here and cleared on each OK click, so ids never carry over between clicks.
		followerList = new ArrayList<String>();
		((LinearLayout) findViewById(R.id.activity_addmember_ll_ok))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					
						selectedUsers = " ";
						checkedcontacts = new StringBuilder();
						followerList.clear();
						// mCheckStates is keyed by user id, so people ticked before a search
						// narrowed the list are still added. ma is null until the list has loaded.
						if (ma != null) {
							for (String id : ma.mCheckStates.keySet()) {
								if (ma.mCheckStates.get(id) == true) {
									followerList.add(id);
									Log.i("CHECKED CONTACT LIST SIZE", "");
								}
							}
						}

						// Joins the ids with commas and no spaces, e.g. "7", "12", "30" give
						// "7,12,30".
						for (int j = 0; j < followerList.size(); j++) {
							if (j == 0) {
								checkedcontacts.append(followerList.get(j));
							} else {
								checkedcontacts.append(",");
								checkedcontacts.append(followerList.get(j));
							}
						}
						selectedUsers = checkedcontacts.toString();
						Log.i("SELECTED FOLLOWERS :: ", "  " + selectedUsers);
						
						// With nothing ticked the builder is empty, so selectedUsers becomes ""
						// and only the toast is shown.
						if (!selectedUsers.trim().isEmpty()) {
							new AddFollowers().execute();
						} else {
							Toast.makeText(AddMemberActivity.this,
									"Please atlest one", Toast.LENGTH_SHORT)
									.show();
						}
	
					}
				});
		
		((ImageView) findViewById(R.id.activity_addmember_iv_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		mEditText = (EditText) findViewById(R.id.activity_addmember_edtxt_add);
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Abstract Method of TextWatcher Interface. ma is null until the list has loaded.
				if (ma != null) {
					ma.getFilter().filter(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Abstract Method of TextWatcher Interface.
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Abstract Method of TextWatcher Interface.
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fetch runs again on every resume and builds a new adapter, so ticks made before
		// leaving the screen are discarded.
		if (mConnectionDetector.isConnectingToInternet()) {
			new fetchAddMemberActivity().execute();
		} else {
			mConnectionDetector.showAlertDialog();

		}

	}

	@SuppressLint("InflateParams")
	class MyAdapter extends BaseAdapter implements
			CompoundButton.OnCheckedChangeListener, Filterable {
		/**
		 * These fields are reassigned on each getView call and hold only the row bound most
		 * recently.
		 */
		TextView tv2, tv1, tv;
		CheckBox cb;

		ImageView mImageView;
		/**
		 * User id to ticked state. Unticked ids stay as false entries, and the LinkedHashMap makes
		 * the OK click list ids in the order they were first touched.
		 */
		private Map<String, Boolean> mCheckStates;

		LayoutInflater mInflater;

		MyAdapter() {
			mCheckStates = new LinkedHashMap<String, Boolean>();
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Reads the activity's current list, so the count shrinks while a search is active.
			return (contactList.size());
		}

		@Override
		public Object getItem(int position) {
			// Callers get the position itself back, not a ContactInfo.
			return (position);
		}

		@Override
		public long getItemId(int position) {
			return (0);
		}

		@SuppressLint("DefaultLocale")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// A recycled row is reused and only new rows are inflated; every view is then rebound
			// below, so no old values remain.
			if (convertView == null)
				vi = mInflater.inflate(R.layout.item_view_contact, null);
			tv = (TextView) vi.findViewById(R.id.textView1);
			tv1 = (TextView) vi.findViewById(R.id.textView2);
			tv2 = (TextView) vi.findViewById(R.id.textView3);
			cb = (CheckBox) vi.findViewById(R.id.checkBox1);
			mImageView = (ImageView) vi
					.findViewById(R.id.contact_iv_profilepic);

			tv.setText("Name :" + contactList.get(position).getName()
					.toString());
			tv1.setText("Location :"
					+ contactList.get(position).getLocation().toString());
			tv2.setText("Followers :"
					+ contactList.get(position).getFollower().toString());
			imageLoader.displayImage(contactList.get(position).getImageUrl(),
					mImageView, options, animateFirstListener);
			// The tag is set before setChecked because a recycled row keeps this adapter as its
			// listener, so setChecked fires onCheckedChanged. With the new tag in place, that
			// callback writes the row's own stored value back to the right person.
			cb.setTag(position);
			cb.setChecked(isChecked(position));
			cb.setOnCheckedChangeListener(this);

			return (vi);
		}

		@Override
		public Filter getFilter() {
			// Each call builds a new Filter, so each keystroke creates one; every filter shares
			// the contactListAll snapshot.
			Filter filter = new Filter() {
					@SuppressLint("DefaultLocale")
					@Override
					protected FilterResults performFiltering(
							CharSequence constraint) {
						FilterResults results = new FilterResults();

						ArrayList<ContactInfo> FilteredArrList = new ArrayList<ContactInfo>();

						// Because each fetch resets the snapshot to null, it is always taken while
						// contactList still holds the full fetched list.
						if (contactListAll == null) {
							contactListAll = new ArrayList<ContactInfo>(
									contactList); // saves the original data
						}
						// An empty search, e.g. a cleared box, restores the whole snapshot.
						if (constraint == null || constraint.length() == 0) {
							results.count = contactListAll.size();
							results.values = contactListAll;
						} else {
							// Matching is a case-insensitive substring test on the name: "an"
							// matches "Dana" and "ANNA".
							constraint = constraint.toString().toLowerCase();
							for (int i = 0; i < contactListAll.size(); i++) {
								String data = contactListAll.get(i).getName();
								if (data.toLowerCase().contains(
										constraint.toString())) {

									// The copy keeps the user id, so tick states still find the
									// person in the filtered list.
									FilteredArrList
											.add(new ContactInfo(
													contactListAll.get(i)
															.getName(),
													contactListAll.get(i)
															.getPhone(),
													contactListAll.get(i)
															.getImageUrl(),
													contactListAll.get(i)
															.getUserId(),
													contactListAll.get(i)
															.getLocation(),
													contactListAll.get(i)
															.getFollower()));
								}
							}
							// set the Filtered result to return
							results.count = FilteredArrList.size();
							results.values = FilteredArrList;
						}
						return results;
					}

					@Override
					protected void publishResults(CharSequence constraint,
							FilterResults results) {
						// Runs on the UI thread. Swapping the list changes what each position
						// means, which is why tick states are keyed by user id and not by
						// position.
						contactList = (ArrayList<ContactInfo>) results.values;
						notifyDataSetChanged();
					}
				};
			return filter;
		}

		public boolean isChecked(int position) {
			// A user with no entry counts as unticked.
			return Boolean.TRUE.equals(mCheckStates.get(contactList.get(position).getUserId()));
		}

		public void setChecked(int position, boolean isChecked) {
			mCheckStates.put(contactList.get(position).getUserId(), isChecked);

		}

		public void toggle(int position) {
			setChecked(position, !isChecked(position));

		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The tag is the row position set in getView, resolved against the list shown at that
			// moment.
			setChecked((Integer) buttonView.getTag(), isChecked);
		}

	}

	/**
	 * The position is within the list currently shown, filtered or not.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The rows are bound again, so the visible checkbox shows the stored state.
		ma.toggle(position);
		ma.notifyDataSetChanged();
	}

	class fetchAddMemberActivity extends AsyncTask<Void, Void, Void> {
		JSONObject mainObject = null;
		/**
		 * Stays false when there is no response or "success" cannot be read, which leads to the
		 * error toast.
		 */
		boolean success = false;
		// The task's own list, filled off the UI thread; onPostExecute hands it to the activity's
		// field, which the adapter reads.
		List<ContactInfo> contactList;

		public fetchAddMemberActivity() {
			// Each fetch starts from an empty list of its own.
			contactList = new ArrayList<ContactInfo>();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog from an earlier task is reused (show does nothing while it is showing). When
			// none exists, a new dialog is shown.
			if (pDialog != null) {
				pDialog.show();
			} else {
				pDialog = ProgressDialog.show(AddMemberActivity.this, "",
						getResources().getString(R.string.please_wait));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The user id comes from shared preferences.
			String url = url1 + "userID="
					+ SharedPreferenceUtils.getUserID(AddMemberActivity.this);
			Log.i("url :: ", "" + url);
			ServiceHandler serviceHandler = new ServiceHandler();
			String response = serviceHandler.makeServiceCall(url, 1);
			Log.e("FOLLOWER RESPONSE :: ", "" + response);
			// With no response mainObject stays null, so onPostExecute shows the request-failed
			// string.
			if (response == null) return null;
			try {
				mainObject = new JSONObject(response);
				success = mainObject.getBoolean("success");
				// success is set before the loop, so if a later entry lacks a field, the exception
				// ends the loop and the entries read so far are still shown.
				if (success) {
					JSONArray array = mainObject.getJSONArray("value");
					for (int i = 0; i < array.length(); i++) {
						JSONObject dataObject = array.getJSONObject(i);
						ContactInfo info = new ContactInfo();

						info.setName(dataObject.getString("name"));
						info.setPhone(dataObject.getString("PhoneNumber"));
						info.setImageUrl(dataObject.getString("image"));
						info.setUserId(dataObject.getString("userid"));
						info.setFollower(dataObject.getString("followers"));
						info.setLocation(dataObject.getString("location"));

						contactList.add(info);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPreExecute always leaves pDialog set, so it is not null here.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// The adapter is built only after contactList is filled, which it reads.
			if (success) {
				// Hands the task's list to the field the adapter reads; the task's own field
				// shadows it, hence the qualified name.
				AddMemberActivity.this.contactList = contactList;
				// The filter's snapshot is taken again from the new list.
				contactListAll = null;
				// A new adapter replaces any earlier one, starting with no ticks.
				ListView lv = (ListView) findViewById(R.id.lv);
				ma = new MyAdapter();
				lv.setAdapter(ma);
				ma.notifyDataSetChanged();
				lv.setOnItemClickListener(AddMemberActivity.this);
				lv.setItemsCanFocus(false);
				// Setting the item click listener here means clicks reach onItemClick only once ma
				// exists.
				lv.setTextFilterEnabled(true);
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							Toast.makeText(AddMemberActivity.this,
									mainObject == null ? getResources().getString(R.string.toast_request_failed) : mainObject.getString("value"),
									Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			}
		}

	}

	/**
	 * State shared between the OK click, which fills it, and AddFollowers, which reads
	 * selectedUsers.
	 */
	private StringBuilder checkedcontacts;
	private String selectedUsers = " ";
	private List<String> followerList;

	class AddFollowers extends AsyncTask<Void, Void, Void> {

		JSONObject mainObject = null;
		boolean success = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Unlike the fetch task, this one opens a new dialog when the existing one is still
			// showing.
			if (pDialog != null && !pDialog.isShowing()) {
				pDialog.show();
			} else {
				pDialog = ProgressDialog.show(AddMemberActivity.this, "",
						getResources().getString(R.string.please_wait));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			String url = "";
			// The "activity" extra picks the parameter names: "Helper" with id 5 and ids "7,12"
			// gives url2 + "userid=5&followers=7,12", "Follower" uses user_id and follower_id, and
			// any other value leaves the URL empty.
			if (getIntent().getStringExtra("activity")
					.equalsIgnoreCase("Helper")) {
				url = url2 + "userid="
						+ SharedPreferenceUtils.getUserID(AddMemberActivity.this)
						+ "&followers=" + selectedUsers;
			} else if (getIntent().getStringExtra("activity")
					.equalsIgnoreCase("Follower")) {
				url = url2 + "user_id="
						+ SharedPreferenceUtils.getUserID(AddMemberActivity.this)
						+ "&follower_id=" + selectedUsers;
			}
			
			url=url.trim();
			
			Log.i("url   >>> ", "" + url);

			ServiceHandler serviceHandler = new ServiceHandler();
			final String response = serviceHandler.makeServiceCall(url, 1);

			Log.d("ADD MEMBER SERVICE RESPONSE :: ", "" + response);
			if (response == null) return null;

			try {
				mainObject = new JSONObject(response);
				// If the reply is not valid JSON, the raw response text is shown instead; the
				// toast is posted to the UI thread because this runs on a worker thread.
				success = mainObject.getBoolean("success");
			} catch (JSONException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						Toast.makeText(AddMemberActivity.this, response,
								Toast.LENGTH_LONG).show();
					}
				});
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// On success the server's message is shown and the screen closes.
			if (success) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
						Toast.makeText(AddMemberActivity.this, mainObject.getString("value"),
								Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						finish();
					}
				});

			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try{
					// mainObject is null when the server gave no response.
					if(	mainObject !=null){
						
						Toast.makeText(AddMemberActivity.this, mainObject.getString("value"),
								Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(AddMemberActivity.this, "Error coming....",
								Toast.LENGTH_SHORT).show();
					}
						
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a dialog from outliving its activity's window.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only applies the slide transition; the result itself is not read.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
