/*
 * Shows the signed-in user's profile. The country code saved at registration appears at once; then
 * GetProfile fetches the profile in the background and fills name, phone, location, code and
 * picture on the UI thread. The progress dialog lives in an activity field so that onPreExecute
 * and onPostExecute share it. Any failure to get or parse the reply ends in a single failure
 * toast.
 */
package com.quabetro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quabetro.utils.ServiceHandler;
import com.quabetro.utils.SharedPreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity {
	private TextView nameTV, phoneTV, locationTV, codeTV;
	private ImageView picIV;
	private ProgressDialog pDialog;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		nameTV = (TextView) findViewById(R.id.profile_tv_name);
		phoneTV = (TextView) findViewById(R.id.profile_tv_phone);
		locationTV = (TextView) findViewById(R.id.profile_tv_location);
		codeTV = (TextView) findViewById(R.id.profile_tv_code);
		picIV = (ImageView) findViewById(R.id.profile_iv_pic);

		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(ProfileActivity.this));
		}

		// the country code is the one picked at registration
		int position = SharedPreferenceUtils.getCountryCodePosition(this);
		// A negative position is skipped and the field keeps its layout text. Each CountryCodes
		// entry is split on commas and only the part before the first comma is shown, so an entry
		// "a,b" shows "a".
		if (position >= 0)
			codeTV.setText(getResources().getStringArray(R.array.CountryCodes)[position].split(",")[0]);

		new GetProfile().execute();
	}

	class GetProfile extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = ProgressDialog.show(ProfileActivity.this, "", getResources().getString(R.string.please_wait));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String url = "https://server.example/helpers_profile_api.php?helpers=" + SharedPreferenceUtils.getUserID(ProfileActivity.this);
			Log.e("PROFILE URL :: ", url);
			String response = new ServiceHandler().makeServiceCall(url, 1);
			Log.e("PROFILE RESPONSE :: ", "" + response);
			try {
				if (response != null) {
					JSONObject mainObject = new JSONObject(response);
					// Only the first element of the "value" array is used. A false flag, a null
					// response or a JSONException all yield null.
					if (mainObject.getBoolean("success"))
						return mainObject.getJSONArray("value").getJSONObject(0);
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject user) {
			super.onPostExecute(user);
			if (pDialog.isShowing())
				pDialog.dismiss();
			if (user == null) {
				Toast.makeText(ProfileActivity.this, getResources().getString(R.string.toast_profile_failed), Toast.LENGTH_LONG).show();
				return;
			}
			// optString gives an empty string for a missing key, so absent fields blank the view
			// instead of throwing.
			nameTV.setText(user.optString("name"));
			phoneTV.setText(user.optString("phone"));
			locationTV.setText(user.optString("location"));
			// When the reply has no "code", the field falls back to the text already shown, which
			// is the registration country code from onCreate if one was set.
			codeTV.setText(user.optString("code", codeTV.getText().toString()));
			imageLoader.displayImage(user.optString("picture"), picIV);
		}
	}
}
