/*
 * Shows the profile of a user who sent a request, taken from intent extras, and lets the current
 * user accept or reject it. The incoming "country_code" is matched against the CountryCodes array
 * to show the code with its flag drawable. Accept sends status "1" and reject sends "0" through
 * RequestResponse, which builds an encoded URL and calls ServiceHandler off the main thread. A
 * JSON reply closes the screen, whether the server reports success or failure. A null or
 * unparsable reply shows a toast and keeps the screen open.
 */
package com.quabetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabetro.utils.ServiceHandler;
import com.quabetro.utils.SharedPreferenceUtils;
import com.quabetro.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequestActivity extends Activity{

	private EditText nameET,
	mailET,
	phoneET,
	locationET,
	followersET;
	private ImageView picIV;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new Utils.AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	/**
	 * Each entry is comma separated: index 0 is the code, and index 1 is the flag drawable's name.
	 */
	private String[] recourseList;
	private TextView mTextView ;

	/**
	 * Id of the user shown on this screen, from the "user_id" extra. It is sent as "userid", while
	 * the logged-in user is sent as "follower_id".
	 */
	private String userId="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_request);

		// ImageLoader is a process-wide singleton, so only the first screen to get here
		// initializes it.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		// Uses the same placeholder for loading, empty and failed images, downsamples by powers of
		// two, caches in memory and on disk, and rounds corners with radius 20.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_background)
		.showImageForEmptyUri(R.drawable.image_background)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.showImageOnFail(R.drawable.image_background)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(20)).build();

		nameET = (EditText)findViewById(R.id.activity_frnd_req_et_name);
		mailET = (EditText)findViewById(R.id.activity_frnd_req_et_emailaddress);
		phoneET = (EditText)findViewById(R.id.activity_frnd_req_et_phone);
		locationET = (EditText)findViewById(R.id.activity_frnd_req_et_location);
		mTextView = (TextView)findViewById(R.id.activity_profile_tv_code);
		picIV = (ImageView)findViewById(R.id.activity_frnd_req_iv_profile);
		followersET = (EditText)findViewById(R.id.activity_frnd_req_et_followers); 

		recourseList = getResources().getStringArray(R.array.CountryCodes);

		nameET.setText(getIntent().getStringExtra("name"));
		mailET.setText(getIntent().getStringExtra("email"));
		userId  = getIntent().getStringExtra("user_id");
		phoneET.setText(getIntent().getStringExtra("PhoneNumber"));
		locationET.setText(getIntent().getStringExtra("location"));
		// A missing extra shows as "Followers: null", because string concatenation turns null into
		// "null".
		followersET.setText("Followers: "+ getIntent().getStringExtra("followers"));

		// Case-insensitive linear search, where the first matching entry wins. If nothing matches,
		// including a missing extra (`equalsIgnoreCase(null)` is false), the code label keeps its
		// layout value.
		for (int i = 0; i < recourseList.length ; i++) {
			String code =recourseList[i].split(",")[0]; 
			if(code.equalsIgnoreCase(getIntent().getStringExtra("country_code"))){
				setFlagCountryCode(i);
				break;
			}
		}

		imageLoader.displayImage(getIntent().getStringExtra("profile_pic"), picIV, options, animateFirstListener);
		((Button)findViewById(R.id.activity_frnd_req_btn_accept)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status string becomes `params[0]` in `doInBackground`.
				new RequestResponse().execute("1");
			}
		});

		((Button)findViewById(R.id.activity_frnd_req_btn_reject)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new RequestResponse().execute("0");
			}
		});
	}

	@SuppressLint("DefaultLocale")
	private void setFlagCountryCode(int position) {
		Log.e("position--------->",""+position);

		String[] separated = recourseList[position].split(",");
		String code = separated[0];

		mTextView.setText(code);

		String pngName = recourseList[position].split(",")[1].trim().toLowerCase();

		ImageView imageView = new ImageView(this);
		imageView.setImageResource(getResources().getIdentifier("drawable/"+pngName, null, getPackageName()));

		mTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier("drawable/"+pngName, null, getPackageName()), 0,0, 0);

	}

	/**
	 * `String.valueOf` turns a null into the text "null" before encoding. Spaces become "+" and
	 * reserved characters are percent-encoded, so "a b&c" becomes "a+b%26c". UTF-8 is always
	 * supported, so the catch is not expected to run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	class RequestResponse extends AsyncTask<String, Void, String>{

		ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog= ProgressDialog.show(FriendRequestActivity.this,"",getResources().getString(R.string.please_wait));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(pDialog.isShowing())
				pDialog.dismiss();
			// A null reply counts as failure and leaves the screen open for another try.
			if(result == null){
				Toast.makeText(FriendRequestActivity.this, getResources().getString(R.string.toast_request_failed), Toast.LENGTH_LONG).show();
				return;
			}
			try {
				final JSONObject mainObject = new JSONObject(result);

				// On success the screen closes, with a toast only when "value" contains "Request
				// Accept". On failure, the server's "value" text is shown, and then the screen
				// closes.
				if(mainObject.getBoolean("success")){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if(mainObject.getString("value").contains("Request Accept")){
									Toast.makeText(FriendRequestActivity.this, getResources().getString(R.string.req_accept), Toast.LENGTH_SHORT).show();
								}
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								Toast.makeText(FriendRequestActivity.this, mainObject.getString("value"), Toast.LENGTH_LONG).show();
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(FriendRequestActivity.this, getResources().getString(R.string.toast_request_failed), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// All three parameters are URL-encoded. The status is "1" or "0" depending on the
			// button.
			String url = "https://server.example/request_status.php?userid="+encodeParam(userId)+"&follower_id="+encodeParam(SharedPreferenceUtils.getUserID(FriendRequestActivity.this))+"&status="+encodeParam(params[0]);
			Log.i("URL ADD FRIEND REQUEST ::",url);		
			String response = new ServiceHandler().makeServiceCall(url, 1);
			Log.e("PROFILE RESPONSE :: ", ""+response);
			return response;
		}

	}
}
