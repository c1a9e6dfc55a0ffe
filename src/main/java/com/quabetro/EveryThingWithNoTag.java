/*
 * Shows a server-provided list of tags and lets the user re-sort it by tag name or by request
 * count. onResume and spinner picks each start a GetData task with the current sort key. The task
 * fetches and parses JSON off the UI thread into its own list of Details. onPostExecute then swaps
 * that list into the activity and installs a fresh ImageWithTAGAdapter. Tapping a row opens
 * EveryThingWithTAGActivity with a request URL built from that row's tag text. All tasks share one
 * progress dialog kept in pDialog.
 */
package com.quabetro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quabetro.adapter.ImageWithTAGAdapter;
import com.quabetro.model.Details;
import com.quabetro.utils.ConnectionDetector;
import com.quabetro.utils.ServiceHandler;
import com.quabetro.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EveryThingWithNoTag extends Activity{

	private ListView listView;
	private ProgressDialog 		pDialog;
	private List<Details> mList;
	/**
	 * Sort key sent as the "sort" parameter, either "tag_name" or "tagcount". It starts at
	 * tag-name order and survives onResume, so a reload keeps the last chosen order.
	 */
	private String sortingTAG = "tag_name";
	private Spinner mSpinner;
	/**
	 * Spinner labels from R.array.sortType. The listener below matches them by substring, so a
	 * label containing neither phrase does nothing when picked.
	 */
	private String[] value;
	private ConnectionDetector mConnectionDetector;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gridlayout);

		mConnectionDetector = new ConnectionDetector(this);
		listView = (ListView)findViewById(R.id.listview);

		mSpinner = (Spinner) findViewById(R.id.activity_gridview_spinner_sort);
		value = getResources().getStringArray(R.array.sortType);
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, R.layout.itemview_spinner,R.id.textview_spinner,value);
		mSpinner.setAdapter(mAdapter);

		mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// The choice is read from the selected view's label text rather than from
				// value[position].
				TextView txtView = (TextView)view.findViewById(R.id.textview_spinner);
				if(txtView.getText().toString().contains("Keyword")){
					// HIT THE SERVICE
					if(mConnectionDetector.isConnectingToInternet()){
						// A fetch starts only when a dialog already exists and is hidden. A pick
						// made before the first task has created pDialog, or while a load is
						// running, is dropped and leaves sortingTAG unchanged.
						if(pDialog != null && !pDialog.isShowing()){
							sortingTAG = "tag_name";
							new GetData().execute(sortingTAG);
						}
					}else{
						mConnectionDetector.showAlertDialog();
					}
				}else if(txtView.getText().toString().contains("By Amount of Quabetro requests")){
					// HIT THE SERVICE
					if(mConnectionDetector.isConnectingToInternet()){
						if(pDialog != null && !pDialog.isShowing()){
							sortingTAG = "tagcount";
							new GetData().execute(sortingTAG);
						}
					}else{
						mConnectionDetector.showAlertDialog();
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		}); 

		LinearLayout mLinearLayout = (LinearLayout)findViewById(R.id.activity_gridview_btn_setting);

		mLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(EveryThingWithNoTag.this,SettingActivity.class);
				// Request code 500 is ignored by onActivityResult, which only plays the reverse
				// slide animation.
				startActivityForResult(mIntent, 500);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		ImageView imageView = (ImageView)findViewById(R.id.activity_gridview_iv_back);
		imageView.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// TAG NAME IS URL-ENCODED (" " TO "%20", "&" TO "%26") FOR HITTING SERVICE
				TextView txtView = (TextView)view.findViewById(R.id.textview_heading_tagname);
				// The trimmed label is passed through Uri.encode below. For example "red car &
				// bike" becomes "red%20car%20%26%20bike", so the ampersand cannot split the query.
				String lastWord = txtView.getText().toString().trim();
				Log.e("LAST WORD", "" + lastWord);

				Intent intent = new Intent(EveryThingWithNoTag.this,EveryThingWithTAGActivity.class);
				intent.putExtra("url", "https://server.example/everything_tagname.php?user_ID=" + SharedPreferenceUtils.getUserID(EveryThingWithNoTag.this) + "&tag_name=" + Uri.encode(lastWord));
				Log.i("URL :: ", "https://server.example/everything_tagname.php?user_ID=" + SharedPreferenceUtils.getUserID(EveryThingWithNoTag.this) + "&tag_name=" + Uri.encode(lastWord));
				// Passes the base URL for further pages along with the raw, unencoded tag text.
				intent.putExtra("forNextPostUrl", "https://server.example/next_tagname.php?");
				intent.putExtra("TAG", lastWord);	
				startActivityForResult(intent, 500);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(mConnectionDetector.isConnectingToInternet()){
			// Runs on every resume, including the return from either child activity, so the list
			// is reloaded with the current sort key.
			new GetData().execute(sortingTAG);
		}else{
			mConnectionDetector.showAlertDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores requestCode, resultCode and data; it only plays the reverse slide.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	class GetData extends AsyncTask<String, Void, Boolean>{
		/**
		 * Kept as a field so onPostExecute can read the server's "value" message. It stays null
		 * when the call returned nothing or the body was not valid JSON.
		 */
		JSONObject mainObject;
		List<Details> mList;   // this task's own list, filled off the UI thread; handed to the activity in onPostExecute
		public GetData() {
			mList = new ArrayList<Details>();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A hidden existing dialog is shown again; otherwise a new dialog is created, shown
			// and stored in pDialog.
			if (pDialog != null && !pDialog.isShowing() ) {
				pDialog.show();
			}
			else {
				pDialog = ProgressDialog.show(EveryThingWithNoTag.this, "", getResources().getString(R.string.please_wait));
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean success = false;
			// params[0] is the sort key, appended unencoded.
			String url = "https://server.example/tag_api.php?userid="+SharedPreferenceUtils.getUserID(EveryThingWithNoTag.this)+"&sort="+params[0];
			Log.i("url : ", url);
			// get response from server[JSON]
			String response = new ServiceHandler().makeServiceCall(url,1);
			// A null response returns false with mainObject still null, which makes onPostExecute
			// show the request-failed toast.
			if (response == null) return false;

			try {
				mainObject = new JSONObject(response);
				// success is set before the array is read. A JSONException inside the loop
				// therefore still returns true, and the rows parsed before it are shown.
				success = mainObject.getBoolean("success");
				if (success) {
					JSONArray array = mainObject.getJSONArray("value");

					for (int i=0 ;i<array.length();i++) {
						JSONObject obj = array.getJSONObject(i);

						Details info = new Details();
						info.setImage1Url(obj.getString("image"));
						info.setPostId(obj.getString("post_id"));
						// Only the "%20" escape is undone, e.g. "red%20car" becomes "red car"; any
						// other escape stays in the text.
						info.setTagName(obj.getString("tag_name").replace("%20", " "));
						info.setImgNumber(obj.getInt("no_of_images"));
						info.setPersonId(obj.getInt("person_id"));
						info.setBatches(obj.getString("batches"));

						mList.add(info);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("SERVICE RESPONSE >>>>>", response);
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Replaces the activity's list outright rather than merging it.
				EveryThingWithNoTag.this.mList = mList;
				listView.setAdapter(new ImageWithTAGAdapter(EveryThingWithNoTag.this, mList));
			}else{
				// onPostExecute already runs on the UI thread, so the Runnable executes
				// immediately.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// A null mainObject gives the generic failure toast. A "value" equal,
							// ignoring case, to "There are no pictures left" shows its own toast
							// and closes the screen. Any other message shows nothing.
							if (mainObject == null)
								Toast.makeText(EveryThingWithNoTag.this, getResources().getString(R.string.toast_request_failed), Toast.LENGTH_SHORT).show();
							else if (mainObject.getString("value").equalsIgnoreCase("There are no pictures left")) {
								Toast.makeText(EveryThingWithNoTag.this, getResources().getString(R.string.toast_nopic_left), Toast.LENGTH_SHORT).show();
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			// pDialog is non-null here because onPreExecute always assigns or reuses it.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}
	}

}
