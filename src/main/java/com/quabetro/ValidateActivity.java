/*
 * Shows the picture picked on the upload screen and, once the user confirms, posts it with the
 * vote settings to the server as a multipart form, then opens the timer screen with the reply.
 * onCreate reads the timer array, tag, comment and contacts from the launching intent. It takes
 * the image path from whichever static flag of UploadPicActivity is set and then clears that
 * class's shared mImageUri. The OK button runs PostImageService only when the connection detector
 * reports internet. That task builds and sends the request off the UI thread, then forwards the
 * raw response and the timer array to TimerActivity on success, or shows a toast otherwise.
 */
package com.quabetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quabetro.utils.ConnectionDetector;
import com.quabetro.utils.SharedPreferenceUtils;
import com.quabetro.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidateActivity extends Activity{
/**
 * Local path of the shown image, set in onCreate and read by the background upload.
 */
private String imageURL = "";
private ConnectionDetector mConnectionDetector;
/**
 * Timer values read at indices 0 to 3 by doInBackground, so the array must hold at least four
 * entries.
 */
private int[] timer;
private String tag = "";
private String comment ="";
private String contacts = "";
private ImageView imageView;
private Bitmap bitmap;
private String who ="";
private PostImageService postImageService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.validate_layout);
		
		// Every extra must be present: getExtras or getStringExtra return null for a missing key,
		// and the chained call then throws before the try below. Spaces become %20 in tag and
		// comment, and are removed from contacts, so "a, b" is sent as "a,b".
		timer=getIntent().getExtras().getIntArray("TimerArray");
		tag=getIntent().getStringExtra("TAG").replace(" ", "%20").toString().trim();
		comment=getIntent().getStringExtra("comment").replace(" ", "%20").toString().trim();
		contacts=getIntent().getStringExtra("contacts").replace(" ","").toString();
		mConnectionDetector = new ConnectionDetector(ValidateActivity.this);
		
		imageView=(ImageView)findViewById(R.id.validate_imgview);
		// A set flag with a null shared URI throws here; the catch leaves the image empty, but the
		// listeners below are still attached because they follow the try.
		try{
			// The flags are checked in this order and only the first one set picks the source; if
			// none is set, bitmap stays null and the view shows nothing.
			if(UploadPicActivity.isImage_editing) {
			imageURL = UploadPicActivity.mImageUri.getPath();
			bitmap = Utils.decodeFileOrignal(imageURL);
			}else if(UploadPicActivity.isCameraImage) {
				imageURL = UploadPicActivity.mImageUri.getPath();
				bitmap = Utils.decodeFileOrignal(imageURL);
			}
			else if (UploadPicActivity.isGalleryImage) {
				// gallery URIs have to be resolved to a file path first
				imageURL = Utils.getPath(ValidateActivity.this,UploadPicActivity.mImageUri);
				bitmap = Utils.decodeFileOrignal(imageURL);	
			}
			imageView.setImageBitmap(bitmap);
			UploadPicActivity.mImageUri=null;
		}catch(NullPointerException e){
			e.printStackTrace();	
		}
		((LinearLayout)findViewById(R.id.main_btn_setting)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is not used: onActivityResult only plays the return animation.
				startActivityForResult(new Intent(ValidateActivity.this,SettingActivity.class),500);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		((ImageView)findViewById(R.id.validate_iv_back)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button)findViewById(R.id.validate_btn_ok)).setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// A new task is made on each tap because an AsyncTask instance can execute only
				// once; the field keeps the latest one so onDestroy can reach its dialog.
				if(mConnectionDetector.isConnectingToInternet()){
					(postImageService = new PostImageService()).execute();
				}
				else{
					mConnectionDetector.showAlertDialog();
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any screen started here; request and result codes are not examined.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The upload's dialog goes with this screen; a later dismiss of its removed window would throw.
		if (postImageService != null && postImageService.pDialog.isShowing())
			postImageService.pDialog.dismiss();
	}
	/**
	 * success starts false and is set only from the server's JSON, so any caught network or parse
	 * failure leaves it false and onPostExecute shows the failure toast.
	 */
	class PostImageService extends AsyncTask<Void,Void,Void>{
		ProgressDialog pDialog;
		DefaultHttpClient mHttpClient;
		JSONObject mainObject = null;
		String strResponse="";
		boolean success=false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            // Shown on the UI thread before doInBackground starts, so pDialog is set by the time
            // onPostExecute or onDestroy reads it.
            pDialog = ProgressDialog.show(ValidateActivity.this, "", "Please wait...");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing())
				pDialog.dismiss();
			if(success)
			{
				// onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable
				// at once.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Bundle bundel = new Bundle();
						// The timer array is read again from this activity's own intent, giving
						// TimerActivity the same values that were uploaded.
						bundel.putIntArray("TimerArray", getIntent().getExtras().getIntArray("TimerArray"));
						Intent intent = new Intent(ValidateActivity.this,TimerActivity.class);
						intent.putExtra("response",strResponse);
						intent.putExtras(bundel);
						startActivityForResult(intent,500);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						// Finishing after the launch keeps this screen from reappearing when the
						// timer screen is left.
						finish();
					}
				});
			}
			else
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					 Toast.makeText(ValidateActivity.this, "failed...", Toast.LENGTH_LONG).show(); 
					}
				});
			}
		}
			@Override
			@SuppressLint("SimpleDateFormat")
			protected Void doInBackground(Void... params) {
				Log.e("in upload","in upload"+imageURL);
				File file = new File(imageURL);
				HttpParams httpParams = new BasicHttpParams();
				Log.e("in upload","file :: "+ file);
				httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				mHttpClient = new DefaultHttpClient(httpParams);
				String url = "https://upload-server.example/image_timer.php?";
				HttpPost  httppost = new HttpPost(url);
				MultipartEntity multipartEntity=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				try {
					multipartEntity.addPart("userid",new StringBody(SharedPreferenceUtils.getUserID(ValidateActivity.this)));
					multipartEntity.addPart("votes",new StringBody(contacts));
					// days-hours-minutes-seconds
					multipartEntity.addPart("time", new StringBody(timer[0]+"-"+timer[1]+"-"+timer[2]+"-"+timer[3]));
					Log.e("TAG :: \t","  :: "+getIntent().getStringExtra("TAG"));
					multipartEntity.addPart("tag",new StringBody(tag));
					multipartEntity.addPart("comments",new StringBody(comment));
					// Always one, matching the single image1 part attached below.
					multipartEntity.addPart("no_pics",new StringBody("1"));

			        // "HH" is the 24-hour field, so 14:05:09 device time is written as 14:05:09.
			        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			        Calendar cal = Calendar.getInstance();
			        System.out.println("time => "+dateFormat.format(cal.getTime()));
					// Device local time at the moment of sending, in the format set above.
					multipartEntity.addPart("current_date",new StringBody(dateFormat.format(cal.getTime())));
					if(file != null)
					{
						multipartEntity.addPart("image1", new FileBody(file));
					}
					Log.e("MULTIPART ENTITY :: ", "  "+ multipartEntity);
					httppost.setEntity(multipartEntity);
					Log.e("IMAGE FILE", file.toString());
					HttpResponse response = mHttpClient.execute(httppost);
					HttpEntity r_entity = response.getEntity();
					strResponse = EntityUtils.toString(r_entity);
					Log.e("PostImageService RESPONSE :: ",""+strResponse);
					// A body that is not JSON throws JSONException here and success stays false,
					// while strResponse keeps the raw text.
					mainObject = new JSONObject(strResponse);
					// success is read before value and who, so a reply with success true but no
					// value object still counts as success: getJSONObject then throws, the catch
					// logs it, and success stays true.
					success = mainObject.getBoolean("success");
					JSONObject mjObject = mainObject.getJSONObject("value");
					who=mjObject.getString("who");
				}
				catch (UnsupportedEncodingException e) 
				{
					e.printStackTrace();
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after a normal reply or any of the caught exceptions, closing the
				// client's connections before onPostExecute runs.
				mHttpClient.getConnectionManager().shutdown();
				return null;
			}
			
	}
}
