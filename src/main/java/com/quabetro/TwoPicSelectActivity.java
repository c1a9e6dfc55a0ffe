/*
 * Lets the user pick two pictures, one for each image view, through UploadPicActivity in "multi"
 * mode, then sends both files with the user id, contacts, timer values, tag and comment as one
 * multipart POST. A pick comes back through the static UploadPicActivity.mImageUri, which onResume
 * reads and clears; the fields i and showImageOn, set by the tapped view, say which slot and view
 * it fills. The OK button starts PostImageService only once both slots hold a path. On a reply
 * whose "success" is true it opens TimerTwoPicActivity with the paths, timers and raw response and
 * closes this screen.
 */
package com.quabetro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

public class TwoPicSelectActivity extends Activity{
	/**
	 * showImageOn is the view that the next returned pick is drawn on.
	 */
	private ImageView imgViewFirst,imgViewSecond,showImageOn;
	/**
	 * Slot index, 0 or 1, in uri that the next returned pick is stored in.
	 */
	private int i=0;
	private int timer[];
	private String contacts="";
	/**
	 * File paths of the two picks; the upload reads both entries.
	 */
	private String uri[];
	private String tag="",comment="";
	private Bitmap bitmap;
	private PostImageService postImageService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twopic_select);
		// The upload reads timer[0] to timer[3], so the array needs at least four entries.
		timer=getIntent().getExtras().getIntArray("TimerArray");
		// Spaces become %20 before the text is sent as a plain string body, so "beach day" is sent
		// as "beach%20day".
		tag = getIntent().getStringExtra("TAG").replace(" ", "%20").toString().trim();
		comment = getIntent().getStringExtra("comment").replace(" ", "%20").toString().trim();
		// Spaces are removed entirely, so "a, b" becomes "a,b".
		contacts=getIntent().getStringExtra("contacts").replace(" ","").toString();
		uri=new String[2];
		
		imgViewFirst=(ImageView)findViewById(R.id.activity_twopic_iv_first);
		imgViewSecond=(ImageView)findViewById(R.id.activity_twopic_iv_second);
		

		imgViewFirst.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Both fields must be set before the picker opens, because onResume uses them when
				// the picker finishes.
				showImageOn=imgViewFirst;
				i=0;
				Intent intent=new Intent(TwoPicSelectActivity.this,UploadPicActivity.class);
				intent.putExtra("mode", "multi");
				// Every launch here uses request code 500, and onActivityResult ignores the code;
				// the picked image arrives through onResume instead.
				startActivityForResult(intent, 500);
				overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
		});

		imgViewSecond.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showImageOn=imgViewSecond;
				i=1;
				Intent intent=new Intent(TwoPicSelectActivity.this,UploadPicActivity.class);
				intent.putExtra("mode", "multi");
				startActivityForResult(intent, 500);
				overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
		});

		Button btn_OK=(Button)findViewById(R.id.activity_twopic_btn_ok);
		btn_OK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both slots must be filled first, since the upload builds a File from each path.
				if((uri[0]!=null)&&(uri[1]!=null))
				(postImageService = new PostImageService()).execute();
				else
					Toast.makeText(TwoPicSelectActivity.this, "Select images...", Toast.LENGTH_LONG).show();

			}
		});

		ImageView img_back=(ImageView)findViewById(R.id.activity_twopic_iv_back);
		img_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

		LinearLayout row3_ImageSetting=(LinearLayout)findViewById(R.id.activity_twopic_btn_setting);
		row3_ImageSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Coming back from settings also runs onResume, which does nothing unless a pick
				// left mImageUri set.
				startActivityForResult(new Intent(TwoPicSelectActivity.this, SettingActivity.class), 500);
				overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}


		});

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Static field written by UploadPicActivity; in "multi" mode it calls picked() and
		// finishes, so this screen resumes with the pick waiting here.
		Uri mImageUri = UploadPicActivity.mImageUri;

		try {
			if (mImageUri != null) {
				// Edited and camera picks hold a file Uri whose path is the file itself, while a
				// gallery pick holds a content Uri that Utils.getPath turns into a file path.
				if (UploadPicActivity.isImage_editing) {
					Log.e("isImage_editing","isImage_editing");
					 bitmap=Utils.decodeFileOrignal(UploadPicActivity.mImageUri.getPath());
					 uri[i]=UploadPicActivity.mImageUri.getPath();
					
				} else if (UploadPicActivity.isCameraImage) {
					Log.e("isCameraImage","isCameraImage");
					bitmap=Utils.decodeFileOrignal(UploadPicActivity.mImageUri.getPath());
					uri[i]=UploadPicActivity.mImageUri.getPath();
				} else if (UploadPicActivity.isGalleryImage) {
					Log.e("isGalleryImage","isGalleryImage");
					Log.e("URI PATH >>>> ",UploadPicActivity.mImageUri.toString());
					String path=Utils.getPath(this, UploadPicActivity.mImageUri);
					uri[i]=path;
					bitmap=Utils.decodeFileOrignal(path);
					

				}
				if (bitmap != null) {
					
					// Clearing the background resource leaves only the chosen picture visible in
					// the slot.
					showImageOn.setImageBitmap(bitmap);
					showImageOn.setBackgroundResource(0);
				}

				// Consumes the pick, so a later onResume does not store it a second time into
				// whichever slot is current.
				UploadPicActivity.mImageUri = null;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	
	

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Plays the reverse slide when any launched screen returns.
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The upload's dialog goes with this screen; a later dismiss of its removed window would throw.
		if (postImageService != null && postImageService.pDialog.isShowing())
			postImageService.pDialog.dismiss();
	}
	

	/**
	 * onPreExecute shows the dialog on the UI thread, doInBackground sends the request and sets
	 * success and strResponse, and onPostExecute acts on them back on the UI thread.
	 */
	class PostImageService extends AsyncTask<Void, Void, Void> {
		DefaultHttpClient mHttpClient;
		JSONObject mainObject=null;
		ProgressDialog pDialog;
		/**
		 * Stays false unless the server's JSON reply carries "success": true.
		 */
		boolean success=false;
		String strResponse="";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog =  ProgressDialog.show(TwoPicSelectActivity.this, "", "Please wait...");
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed whatever the outcome. On failure the screen stays as it is and says so.
			if(pDialog.isShowing())
				pDialog.dismiss();
			if(success){
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Bundle bundel=new Bundle();
						// The next screen gets the same two paths and timer array that were
						// uploaded.
						bundel.putStringArray("Arraykey", uri);
						bundel.putIntArray("TimerArray", timer);
					
						Intent intent=new Intent(TwoPicSelectActivity.this,TimerTwoPicActivity.class);
						intent.putExtras(bundel);
						intent.putExtra("response", strResponse);
						startActivityForResult(intent, 500);
						overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
						Log.e("success enter", "success enter");
						// Closing here means going back from the timer screen skips this one.
						finish();
						
					}
				});
				
				
			}else{
				Toast.makeText(TwoPicSelectActivity.this, "failed...", Toast.LENGTH_LONG).show();
			}
			
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			Log.e("in upload", "in upload"+uri[0]);
			File file=new File(uri[0]);
			Log.e("in upload", "in upload"+uri[1]);
			File file1=new File(uri[1]);

			HttpParams httpParams = new BasicHttpParams();
			Log.e("in upload", "file :: "+file);
			// Sets the client's protocol version to HTTP/1.1.
			httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,HttpVersion.HTTP_1_1);
			mHttpClient = new DefaultHttpClient(httpParams);
			 String serverUrl="https://upload-server.example/image_timer.php?";

			HttpPost httppost = new HttpPost(serverUrl);
			// Browser-compatible mode is the multipart encoding used for this form.
			MultipartEntity multipartEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			Log.e("TIME-->>Image Posting::-",timer[0]+"-"+timer[1]+"-"+timer[2]+"-"+timer[3]); 
			try {
				///post parameters
				multipartEntity.addPart("userid", new StringBody(SharedPreferenceUtils.getUserID(TwoPicSelectActivity.this)));
				multipartEntity.addPart("votes", new StringBody(contacts));
				// The four timers are joined by hyphens, so {0, 1, 30, 0} is sent as "0-1-30-0".
				multipartEntity.addPart("time", new StringBody((timer[0]+"-"+timer[1]+"-"+timer[2]+"-"+timer[3])));
				Log.e("TAG :: \t", "  :: "+getIntent().getStringExtra("TAG"));
				multipartEntity.addPart("tag", new StringBody(tag));
				multipartEntity.addPart("comments", new StringBody(comment));
				multipartEntity.addPart("no_pics", new StringBody("2"));
				// The pattern is "yyyy-MM-dd HH:mm:ss", taken from the device clock in its default
				// time zone.
				SimpleDateFormat dfDate  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Calendar c = Calendar.getInstance();   // this takes current date
				System.out.println("time => "+dfDate.format(c.getTime()));
				multipartEntity.addPart("current_date", new StringBody(dfDate.format(c.getTime())));
				
				if (file!= null){
					multipartEntity.addPart("image1", new FileBody(file));
					multipartEntity.addPart("image2", new FileBody(file1));
				}

				Log.e("MULTIPART ENTITY :: ","  "+multipartEntity);
				httppost.setEntity(multipartEntity);
				Log.e("IMAGE FILE", file.toString());
				HttpResponse response = mHttpClient.execute(httppost);
				HttpEntity r_entity = response.getEntity();
				strResponse = EntityUtils.toString(r_entity);
				Log.e("PostImageService RESPONSE :: ", ""+strResponse);
				mainObject = new JSONObject(strResponse);
				// A body that is not JSON, or lacks a boolean "success", throws JSONException.
				// That exception is caught below, so success stays false.
				success=mainObject.getBoolean("success");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Releases the client's connections after the request succeeds or fails with one of
			// the caught exceptions.
			mHttpClient.getConnectionManager().shutdown();

			return null;
		}
	}


}
