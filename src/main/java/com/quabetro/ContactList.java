/*
 * Fetches the signed-in user's helpers in a background task, shows each one as a check box row,
 * and hands the checked helpers' ids back to the calling screen. GetHelpers fills helperList off
 * the UI thread and attaches a ContactAdapter only in onPostExecute, so the list is never drawn
 * while it is being filled. The adapter and the done button share mCheckStates, which is keyed by
 * list position. A position therefore names the same helper in both places as long as helperList
 * keeps its order after loading.
 */
package com.quabetro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.Toast;

import com.quabetro.model.ContactInfo;
import com.quabetro.utils.ServiceHandler;
import com.quabetro.utils.SharedPreferenceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's helpers (helper_list.php) with a check box each; done returns RESULT_OK with the
 * String[] extra "users" of the checked user ids.
 */
public class ContactList extends Activity {
	private ArrayList<ContactInfo> helperList = new ArrayList<ContactInfo>();
	/**
	 * Check state per row position. Positions that were never touched read as false, so an
	 * unchecked row needs no entry.
	 */
	private SparseBooleanArray mCheckStates = new SparseBooleanArray();
	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);
		lv = (ListView) findViewById(R.id.activity_contact_list_lv);

		((Button) findViewById(R.id.activity_contact_list_btn_done)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Walks every loaded helper by index and keeps the ids whose position is checked.
				// For example, checks at positions 0 and 2 of three helpers return those two ids
				// in list order.
				ArrayList<String> users = new ArrayList<String>();
				for (int i = 0; i < helperList.size(); i++) {
					if (mCheckStates.get(i))
						users.add(helperList.get(i).getUserId());
				}
				// With nothing selected, the screen stays open and shows a toast instead of
				// returning RESULT_OK with no users.
				if (users.isEmpty()) {
					Toast.makeText(ContactList.this, "Select atleast one contact", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent data = new Intent();
				data.putExtra("users", users.toArray(new String[users.size()]));
				setResult(RESULT_OK, data);
				finish();
			}
		});

		// Loading starts only after the button is wired. Pressing done before it finishes finds an
		// empty helperList and shows the empty-selection toast.
		new GetHelpers().execute();
	}

	class ContactAdapter extends BaseAdapter implements OnCheckedChangeListener {
		@Override
		public int getCount() {
			return helperList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.item_contact_list, parent, false);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.item_contact_list_cb);
			// The listener is removed before setChecked because a recycled row still carries the
			// previous position's tag. Without this, the programmatic check would write that row's
			// state into mCheckStates under the stale position.
			cb.setOnCheckedChangeListener(null);
			cb.setText(helperList.get(position).getName());
			// The tag carries the row's position to onCheckedChanged, which receives only the
			// view.
			cb.setTag(position);
			cb.setChecked(mCheckStates.get(position, false));
			cb.setOnCheckedChangeListener(this);
			return convertView;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mCheckStates.put((Integer) buttonView.getTag(), isChecked);
		}
	}

	class GetHelpers extends AsyncTask<Void, Void, Void> {
		ProgressDialog pDialog;
		JSONObject mainObject = null;
		boolean success = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = ProgressDialog.show(ContactList.this, "", getResources().getString(R.string.please_wait));
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = "https://server.example/helper_list.php?userID=" + SharedPreferenceUtils.getUserID(ContactList.this);
			Log.d("URL :: ", url);
			// A null response skips parsing and leaves success false, which onPostExecute reports
			// as the generic failure toast.
			String response = new ServiceHandler().makeServiceCall(url, 1);
			Log.d("RESPONSE >>>>> ", "" + response);
			try {
				if (response != null) {
					mainObject = new JSONObject(response);
					success = mainObject.getBoolean("success");
					if (success) {
						JSONArray array = mainObject.getJSONArray("value");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							ContactInfo info = new ContactInfo();
							info.setName(obj.getString("name"));
							info.setUserId(obj.getString("userid"));
							// helperList is appended from the background thread. No adapter is
							// attached yet, so no list reads it during the loop.
							helperList.add(info);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed reply counts as failure even if the success flag was already read as
				// true. Helpers added before the error stay in helperList.
				success = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing())
				pDialog.dismiss();
			if (success) {
				lv.setAdapter(new ContactAdapter());
			} else {
				// This is the fallback text when there is no parsed reply. Otherwise the server's
				// "value" string is shown, and the one known no-helpers message is swapped for the
				// localized R.string.toast_helper.
				String str = "failed...";
				try {
					if (mainObject != null)
						str = mainObject.getString("value");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (str.equalsIgnoreCase("You have currently no HELPERS"))
					str = getResources().getString(R.string.toast_helper);
				Toast.makeText(ContactList.this, str, Toast.LENGTH_LONG).show();
			}
		}
	}
}
