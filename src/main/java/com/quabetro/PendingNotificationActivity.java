/*
 * Shows the signed-in user's pending notifications in a list, loaded from the server by
 * GetNotificationData each time the screen resumes. Rows of type "request" get accept and reject
 * buttons that send a status through RequestResponse, then reload the list. Tapping a "vote" or
 * "conclusion" row opens a detail screen. The erase button joins the request ids of checked rows
 * and deletes them with removeNotification, which also reloads. The field mList and the adapter
 * mAdapter are shared by all these paths, and both are replaced on each reload.
 */
package com.quabetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabetro.model.ContactInfo;
import com.quabetro.piechart.PieChartActivity;
import com.quabetro.tabs.MainTabActivity;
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

/**
 * Silences the lint warning for inflating row layouts with a null parent, as getView does.
 */
@SuppressLint("InflateParams")
public class PendingNotificationActivity extends Activity {
	/**
	 * Process-wide loader singleton; onCreate initializes it once, before getView first calls
	 * displayImage.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ListView lv;
	/**
	 * Rows currently shown. The adapter's getCount and getView read this field rather than their
	 * own copy, so the rows follow whatever list this field holds. It is replaced on every reload.
	 */
	private List<ContactInfo> mList = new ArrayList<ContactInfo>();
	/**
	 * Stays null until a fetch succeeds, because only a successful GetNotificationData creates the
	 * adapter.
	 */
	private CustomAdapter mAdapter;
	private ConnectionDetector mConnectionDetector;

	private DisplayImageOptions options;

	private ImageLoadingListener animateFirstListener = new Utils.AnimateFirstDisplayListener();
	Button erase_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pending_notifications);

		mConnectionDetector = new ConnectionDetector(this);

		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}

		// Shows the launcher icon while an image loads and the background image when a URL is
		// empty or fails. Images are downsampled by powers of two, cached in memory and on disk,
		// and drawn with corners rounded to radius 10.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.image_background)
				.showImageOnFail(R.drawable.image_background)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();

		ImageView mBackImageView = (ImageView) findViewById(R.id.activity_pendingnoti_iv_back);
		mBackImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv = (ListView) findViewById(R.id.lv);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> prent, View view,
					int position, long id) {

				// The type is compared ignoring case. "vote" opens EveryThingWithTAGActivity and
				// "conclusion" opens the pie chart. A tap on any other type, including "request",
				// does nothing.
				if (mList.get(position).getmType().equalsIgnoreCase("vote")) {

					Intent notificationIntent = new Intent(
							PendingNotificationActivity.this,
							EveryThingWithTAGActivity.class);
					notificationIntent.putExtra("mode", "push");
					notificationIntent.putExtra("request_id",
							mList.get(position).getRequestID());
					Log.e("", "" + mList.get(position).getRequestID());
					// With user id 7 and post id 42, this builds
					// next_everything.php?user_ID=7&post_ID=42.
					notificationIntent
							.putExtra(
									"url",
									"https://api.server.example/next_everything.php?user_ID="
											+ SharedPreferenceUtils
													.getUserID(PendingNotificationActivity.this)
											+ "&post_ID="
											+ mList.get(position).getPostID());
					notificationIntent
							.putExtra(
									"forNextPostUrl",
									"https://api.server.example/next_everything.php?");
					// Both branches use request code 500. onActivityResult ignores the code and
					// only plays the reverse slide.
					startActivityForResult(notificationIntent, 500);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);

				} else if (mList.get(position).getmType()
						.equalsIgnoreCase("conclusion")) {

					Intent notificationIntent = new Intent(
							PendingNotificationActivity.this,
							PieChartActivity.class);
					notificationIntent.putExtra("isNotification", true);
					notificationIntent.putExtra("mode", "conclusion");
					notificationIntent.putExtra("postId", mList.get(position)
							.getPostID());
					notificationIntent.putExtra("request_id", mList
							.get(position).getRequestID());
					startActivityForResult(notificationIntent, 500);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}

		});

		// Hides the refresh icon owned by the tab host. onResume hides it again whenever the
		// screen returns.
		MainTabActivity.imgview_refresh1.setVisibility(View.INVISIBLE);

		erase_button = (Button) findViewById(R.id.erase_button);
		erase_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Collect the request ids of all checked rows
				List<String> selectedId = new ArrayList<String>();
				// SparseBooleanArray.get returns false for positions never touched. With rows 0
				// and 2 checked and request ids "a" and "c", the joined string is "a,c", sent as
				// one request_id value.
				for (int i = 0; i < mList.size(); i++) {
					if (mAdapter.mCheckStates.get(i)) {
						selectedId.add(mList.get(i).getRequestID());
					}
				}
				String mSelectedRequest = TextUtils.join(",", selectedId);
				new removeNotification().execute(mSelectedRequest);

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result data is ignored. The list still refreshes because onResume runs when this screen
		// comes back.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MainTabActivity.getinstance().setHeaderText("PENDING NOTIFICATIONS");
		MainTabActivity.imgview_refresh1.setVisibility(View.INVISIBLE);

		// Reloads on every resume, including the return from the vote or pie chart screens. With
		// no connection, only the alert is shown.
		if (mConnectionDetector.isConnectingToInternet()) {
			new GetNotificationData().execute();
		} else {
			mConnectionDetector.showAlertDialog();
		}
	}

	/**
	 * Binds rows and keeps checkbox state keyed by row position, not by request id. That is why a
	 * fresh adapter is built on each successful reload, so that old checks do not land on new
	 * rows.
	 */
	class CustomAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
		List<ContactInfo> mLists;
		Context ctx;
		private SparseBooleanArray mCheckStates;

		public CustomAdapter(PendingNotificationActivity pendingNoti,
				List<ContactInfo> mList) {
			mLists = mList;
			// The size is only an initial capacity. The array starts with no entries.
			mCheckStates = new SparseBooleanArray(mList.size());
			ctx = pendingNoti;

		}

		@Override
		public int getCount() {
			Log.e("LIST SIZE TO BE SHOWN :: ", "" + mList.size());
			return mList.size();
		}

		class ViewHolder {
			TextView nameTV;
			TextView locationTV;
			TextView followerTV;
			ImageView mImageView;
			Button btn_accept;
			Button btn_reject;

			LinearLayout mLinearLayout;
			CheckBox check_notification;

		}

		@Override
		public Object getItem(int pos) {
			// Returns the position itself rather than the row object; getItemId always returns 0.
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (row == null) {
				row = inflater.inflate(R.layout.itemview_notifications, null,
						false);
				holder = new ViewHolder();
				try {

					holder.mLinearLayout = (LinearLayout) row
							.findViewById(R.id.ll_btn_view);
					holder.mImageView = (ImageView) row
							.findViewById(R.id.contact_iv_profilepic);
					holder.nameTV = (TextView) row.findViewById(R.id.textView1);
					holder.locationTV = (TextView) row
							.findViewById(R.id.textView2);
					holder.followerTV = (TextView) row
							.findViewById(R.id.textView3);
					holder.btn_accept = (Button) row
							.findViewById(R.id.notificationview_btn_accept);
					holder.btn_reject = (Button) row
							.findViewById(R.id.notificationview_btn_reject);
					holder.check_notification = (CheckBox) row
							.findViewById(R.id.check_notification);
					// Fresh rows start unchecked; the next lines then set the stored state.
					holder.check_notification.setChecked(false);
					row.setTag(holder);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			} else {
				holder = (ViewHolder) row.getTag();
			}

			// The tag must change before setChecked. A recycled CheckBox still has this adapter as
			// its listener, so setChecked fires onCheckedChanged. With the new position already in
			// the tag, the callback writes the row's own stored value back. If the tag were set
			// later, the old position would get the new row's state.
			holder.check_notification.setTag(position);
			holder.check_notification.setChecked(mCheckStates.get(position,
					false));
			holder.check_notification.setOnCheckedChangeListener(this);

			imageLoader.displayImage(mList.get(position).getImageUrl(),
					holder.mImageView, options, animateFirstListener);

			// Request rows fill name, location and follower count and show the button bar. Other
			// types put the message in the middle text view and hide the buttons.
			if (mList.get(position).getmType().equalsIgnoreCase("request")) {
				holder.nameTV.setText(mList.get(position).getName());
				holder.locationTV.setText(mList.get(position).getLocation());
				holder.followerTV.setText("Followers : "
						+ mList.get(position).getFollower());
				holder.btn_accept.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Status "1" accepts and "0" rejects; the second argument is the
						// requesting user's id. position is final, so each listener keeps its own
						// row.
						new RequestResponse()
								.execute("1", mList.get(position).getUserId());
					}
				});
				holder.btn_reject.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new RequestResponse()
								.execute("0", mList.get(position).getUserId());
					}
				});
				holder.mLinearLayout.setVisibility(View.VISIBLE);
			} else {
				holder.locationTV.setText(mList.get(position).getMessage());
				holder.mLinearLayout.setVisibility(View.GONE);
			}

			return row;
		}

		public boolean isChecked(int position) {
			return mCheckStates.get(position, false);
		}

		public void setChecked(int position, boolean isChecked) {
			mCheckStates.put(position, isChecked);

		}

		/**
		 * Flips only the stored state; a visible CheckBox shows the change when getView next binds
		 * that row.
		 */
		public void toggle(int position) {
			setChecked(position, !isChecked(position));
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The tag holds the Integer position set in getView, so one listener serves every row.
			mCheckStates.put((Integer) buttonView.getTag(), isChecked);
		}

	}

	class GetNotificationData extends AsyncTask<String, Void, String> {
		ProgressDialog pDialog;
		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask makes background writes
		 * visible to onPostExecute.
		 */
		boolean success = false;
		// filled in the background; the screen's list and adapter get it in onPostExecute
		List<ContactInfo> mList;

		public GetNotificationData() {
			mList = new ArrayList<ContactInfo>();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = ProgressDialog.show(PendingNotificationActivity.this, "",
					getResources().getString(R.string.please_wait));
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			if (pDialog.isShowing())
				pDialog.dismiss();

			// The screen's list is replaced even on failure, and then it is empty. The erase loop
			// then finds no rows to collect.
			PendingNotificationActivity.this.mList = mList;
			if (success) {
				mAdapter = new CustomAdapter(PendingNotificationActivity.this,
						mList);
				lv.setAdapter(mAdapter);
			} else {
				// Clearing the adapter removes old rows when the fetch fails.
				lv.setAdapter(null);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// result holds the server's "value" text only when the server reported
						// success false. A null response or a parse failure leaves "result_ok",
						// which falls through to the request failed toast.
						if (result
								.equalsIgnoreCase("You have no pending notifications")) {
							Toast.makeText(
									PendingNotificationActivity.this,
									getResources().getString(
											R.string.toast_nopending_notification),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(PendingNotificationActivity.this,
									getResources().getString(R.string.toast_request_failed),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

		}

		@Override
		protected String doInBackground(String... params) {
			// Default result. It is kept on success and on a null response, and overwritten only
			// by the server's failure message.
			String result = "result_ok";
			String url = "https://api.server.example/request_sent_list.php?user_id="
					+ SharedPreferenceUtils
							.getUserID(PendingNotificationActivity.this);

			Log.e("urlpend", "url" + url);
			ServiceHandler jsonUserParser = new ServiceHandler();
			String response = jsonUserParser.makeServiceCall(url, 1);
			Log.d("RESPONSE :: ", "" + response);
			// Emptied before parsing so a retry never keeps rows from an earlier run of this task.
			mList.clear();
			// A null response leaves success false, so onPostExecute takes the failure branch.
			if (response == null)
				return result;
			try {
				JSONObject mainObject = new JSONObject(response);

				success = mainObject.getBoolean("success");

				if (success) {
					JSONArray mArray = mainObject.getJSONArray("value");
					for (int i = 0; i < mArray.length(); i++) {
						JSONObject mObject = mArray.getJSONObject(i);
						ContactInfo mContactInfo = new ContactInfo();
						// Request rows carry profile fields. Conclusion rows carry message and
						// post id, and any other type also carries an image. getString throws if a
						// key is missing.
						if (mObject.getString("type").equalsIgnoreCase(
								"request")) {
							mContactInfo.setmType(mObject.getString("type"));
							mContactInfo.setRequestID(mObject
									.getString("request_id"));
							mContactInfo.setUserId(mObject.getString("user_id"));
							mContactInfo.setName(mObject.getString("name"));
							mContactInfo.setImageUrl(mObject.getString("image"));
							mContactInfo.setFollower(mObject
									.getString("followers"));
							mContactInfo.setLocation(mObject
									.getString("location"));
							mContactInfo.setCountrycode(mObject
									.getString("code"));
							mContactInfo.setPhone(mObject.getString("phone"));
						} else if (mObject.getString("type").equalsIgnoreCase(
								"conclusion")) {
							mContactInfo.setmType(mObject.getString("type"));
							mContactInfo.setRequestID(mObject
									.getString("request_id"));
							mContactInfo.setMessage(mObject.getString("message"));
							mContactInfo.setPostID(mObject.getString("post_id"));
						} else {
							mContactInfo.setmType(mObject.getString("type"));
							mContactInfo.setRequestID(mObject
									.getString("request_id"));
							mContactInfo.setMessage(mObject.getString("message"));
							mContactInfo.setPostID(mObject.getString("post_id"));
							mContactInfo.setImageUrl(mObject.getString("image"));
						}
						mList.add(mContactInfo);
					}
				} else {
					result = mainObject.getString("value");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// One malformed entry discards the whole list, not just that row.
				success = false;
				mList.clear();
			}
			return result;
		}
	}

	/**
	 * params[0] is the status ("1" or "0") and params[1] is the other user's id.
	 */
	class RequestResponse extends AsyncTask<String, Void, String> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = ProgressDialog.show(PendingNotificationActivity.this, "",
					getResources().getString(R.string.please_wait));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pDialog.isShowing())
				pDialog.dismiss();
			// A null response means the service call returned nothing; only a failure toast
			// follows.
			if (result == null) {
				Toast.makeText(PendingNotificationActivity.this,
						getResources().getString(R.string.toast_request_failed),
						Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				final JSONObject mainObject = new JSONObject(result);
				// When success is true, the accept toast appears only if the value contains
				// "Request Accept", so a reject passes silently. Both outcomes then clear and
				// reload.
				if (mainObject.getBoolean("success")) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								if (mainObject.getString("value").contains(
										"Request Accept")) {
									Toast.makeText(
											PendingNotificationActivity.this,
											getResources().getString(
													R.string.req_accept),
											Toast.LENGTH_SHORT).show();
								}
								// Clearing and notifying empties the list at once; the reload then
								// installs a new adapter.
								mList.clear();
								mAdapter.notifyDataSetChanged();
								if (mConnectionDetector
										.isConnectingToInternet()) {
									new GetNotificationData().execute();
								} else {
									mConnectionDetector.showAlertDialog();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

				} else {
					// When success is false, the server's own message is shown before the same
					// clear and reload.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								Toast.makeText(PendingNotificationActivity.this,
										mainObject.getString("value"),
										Toast.LENGTH_SHORT).show();
								mList.clear();
								mAdapter.notifyDataSetChanged();
								if (mConnectionDetector
										.isConnectingToInternet()) {
									new GetNotificationData().execute();
								} else {
									mConnectionDetector.showAlertDialog();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// With status "1", other user "15" and own id "7", this builds
			// request_status.php?userid=15&follower_id=7&status=1.
			String url = "https://api.server.example/request_status.php?userid="
					+ params[1]
					+ "&follower_id="
					+ SharedPreferenceUtils
							.getUserID(PendingNotificationActivity.this)
					+ "&status=" + params[0];
			Log.i("URL ADD FRIEND REQUEST ::", url);
			ServiceHandler jsonParser = new ServiceHandler();
			String response = jsonParser.makeServiceCall(url, 1);
			Log.e("PROFILE RESPONSE :: ", "" + response);

			return response;
		}
	}

	/**
	 * Deletes the comma-joined request ids in one call. The response is only logged, never
	 * checked.
	 */
	class removeNotification extends AsyncTask<String, Void, Void> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = ProgressDialog.show(PendingNotificationActivity.this, "",
					getResources().getString(R.string.please_wait));

		}

		@Override
		protected Void doInBackground(String... params) {
			// With nothing checked, params[0] is empty and the request still goes out with an
			// empty request_id.
			String url = "https://api.server.example/delete_vote_request.php?request_id="
					+ params[0];

			Log.e("SERVICE url >>>>>", "" + url);

			ServiceHandler sh = new ServiceHandler();
			String response = sh.makeServiceCall(url, 1);

			if (response != null) {
				Log.d("SERVICE RESPONSE FOR PENDING >>>>>", "" + response);

			} else {
				Log.d("SERVICE RESPONSE FOR PENDING >>>>>", "IS NULL");

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The reload happens only inside this check, so the list refreshes after deletion only
			// when the dialog was still showing.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
				new GetNotificationData().execute();
			}
		}

	}

}
