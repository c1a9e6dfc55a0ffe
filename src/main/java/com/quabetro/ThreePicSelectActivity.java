/*
 * Collects three pictures, one per slot, and uploads them with the timer, tag, comment and contact
 * list passed in from the previous screen. Each slot tap records the target view and index, then
 * opens UploadPicActivity in "multi" mode. That screen leaves its result in static fields, which
 * onResume consumes and clears. Once all three paths are present, PostImageService sends one
 * multipart request. On a true success flag it forwards the paths, timer and raw reply to
 * TimerThreePicActivity.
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

/**
 * Lets the user fill three image slots, then uploads the images with the timer, tag, comment and
 * contacts. On success it opens TimerThreePicActivity and finishes.
 */
public class ThreePicSelectActivity extends Activity{
	private ImageView imgViewFirst,imgViewSecond,imgViewThird,showImageOn;
	/**
	 * Index 0 to 2 of the slot awaiting a picture. onResume writes the picked path into uri[i], so
	 * the index must be set before the picker opens.
	 */
	private int i=0;
	/**
	 * Timer parts from the caller. The upload reads indices 0 to 3, so the array needs at least
	 * four entries.
	 */
	private int timer[];
	private String contacts="";
	/**
	 * File path per slot, null until that slot is filled. The OK button requires all three.
	 */
	private String uri[];
	private String tag="",comment="";
	private Bitmap bitmap;
	private PostImageService postImageService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_threepic_select);
		timer=getIntent().getExtras().getIntArray("TimerArray");
		// Spaces become %20 before trimming, so trim only removes other surrounding whitespace;
		// "my tag" becomes "my%20tag". The TAG, comment and contacts extras must be present, since
		// the replace is called on each of them directly.
		tag = getIntent().getStringExtra("TAG").replace(" ", "%20").toString().trim();
		comment = getIntent().getStringExtra("comment").replace(" ", "%20").toString().trim();
		// Contacts lose every space, so "1, 2" becomes "1,2".
		contacts=getIntent().getStringExtra("contacts").replace(" ","").toString();
		uri=new String[3];
		
		imgViewFirst=(ImageView)findViewById(R.id.activity_threepic_iv_first);
		imgViewSecond=(ImageView)findViewById(R.id.activity_threepic_iv_second);
		imgViewThird=(ImageView)findViewById(R.id.activity_threepic_iv_third);
		

		imgViewFirst.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The target view and index are set before launch because onResume, not
				// onActivityResult, applies the pick to them.
				showImageOn=imgViewFirst;
				i=0;
				Intent intent=new Intent(ThreePicSelectActivity.this,UploadPicActivity.class);
				intent.putExtra("mode", "multi");
				startActivityForResult(intent, 500);
				overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
		});

		imgViewSecond.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showImageOn=imgViewSecond;
				i=1;
				Intent intent=new Intent(ThreePicSelectActivity.this,UploadPicActivity.class);
				intent.putExtra("mode", "multi");
				startActivityForResult(intent, 500);
				overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
		});

		imgViewThird.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showImageOn=imgViewThird;
				i=2;
				Intent intent=new Intent(ThreePicSelectActivity.this,UploadPicActivity.class);
				intent.putExtra("mode", "multi");
				startActivityForResult(intent, 500);
				overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
		});

		Button btn_OK=(Button)findViewById(R.id.activity_threepic_btn_ok);
		btn_OK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The upload starts only once every slot has a path. The task is kept in a field
				// so onDestroy can dismiss its dialog.
				if((uri[0]!=null)&&(uri[1]!=null)&&(uri[2]!=null))
				(postImageService = new PostImageService()).execute();
				else
					Toast.makeText(ThreePicSelectActivity.this, "Select images...", Toast.LENGTH_LONG).show();

			}
		});

		ImageView img_back=(ImageView)findViewById(R.id.activity_threepic_iv_back);
		img_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

		LinearLayout row3_ImageSetting=(LinearLayout)findViewById(R.id.activity_threepic_btn_setting);
		row3_ImageSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 500 is shared by every launch here. onActivityResult ignores it and
				// only plays the return animation.
				startActivityForResult(new Intent(ThreePicSelectActivity.this, SettingActivity.class), 500);
				overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}


		});

	}


	@Override
	protected void onResume() {
		super.onResume();
		// UploadPicActivity leaves its pick in static fields. A null Uri means nothing new was
		// picked, for example on return from the settings screen.
		Uri mImageUri = UploadPicActivity.mImageUri;

		try {
			if (mImageUri != null) {
				// Edited and camera images are already files, so the Uri path is used directly.
				// Gallery Uris go through Utils.getPath to find the file.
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
					
					showImageOn.setImageBitmap(bitmap);
					// Clearing the background removes the slot's placeholder once a picture is
					// shown.
					showImageOn.setBackgroundResource(0);
				}

				// Clearing the static Uri consumes the pick, so a later onResume does not write it
				// into another slot.
				UploadPicActivity.mImageUri = null;
			}
		} catch (NullPointerException e) {
			// A NullPointerException in the steps above is only logged, and the static Uri is then
			// not cleared.
			e.printStackTrace();
		}
	
	

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Results are not read here. This only plays the reverse slide when a launched screen
		// returns.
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
	 * Posts the three image files and the form fields as one multipart request. The outcome is read
	 * from the JSON "success" flag.
	 */
	class PostImageService extends AsyncTask<Void, Void, Void> {
		DefaultHttpClient mHttpClient;
		JSONObject mainObject=null;
		ProgressDialog pDialog;
		boolean success=false;
		/**
		 * Raw reply text, passed on unchanged to the next screen.
		 */
		String strResponse="";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog =  ProgressDialog.show(ThreePicSelectActivity.this, "", "Please wait...");
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(pDialog.isShowing())
				pDialog.dismiss();
			if(success){
				
				// onPostExecute already runs on the UI thread, so runOnUiThread runs this runnable
				// at once.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Paths and timer go on under the keys the next screen reads. Finishing
						// after the start removes this screen from the back stack.
						Bundle bundel=new Bundle();
						bundel.putStringArray("Arraykey", uri);
						bundel.putIntArray("TimerArray", timer);
					
						Intent intent=new Intent(ThreePicSelectActivity.this,TimerThreePicActivity.class);
						intent.putExtras(bundel);
						intent.putExtra("response", strResponse);
						startActivityForResult(intent, 500);
						overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
						Log.e("success enter", "success enter");
						finish();
						
					}
				});
				
				
			}else{
				Toast.makeText(ThreePicSelectActivity.this, "failed...", Toast.LENGTH_LONG).show();
			}
			
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			Log.e("in upload", "in upload"+uri[0]);
			// The paths are non-null here because the OK button checks all three before executing.
			File file=new File(uri[0]);
			Log.e("in upload", "in upload"+uri[1]);
			File file1=new File(uri[1]);
			Log.e("in upload", "in upload"+uri[2]);
			File file2=new File(uri[2]);

			HttpParams httpParams = new BasicHttpParams();
			Log.e("in upload", "file :: "+file);
			// HTTP/1.1 is set on the client's parameters, and the body uses BROWSER_COMPATIBLE
			// multipart mode.
			httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,HttpVersion.HTTP_1_1);
			mHttpClient = new DefaultHttpClient(httpParams);
			 String serverUrl="https://upload-server.example/image_timer.php?";

			HttpPost httppost = new HttpPost(serverUrl);
			MultipartEntity multipartEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			Log.e("TIME-->>Image Posting::-",timer[0]+"-"+timer[1]+"-"+timer[2]+"-"+timer[3]); 
			try {
				multipartEntity.addPart("userid", new StringBody(SharedPreferenceUtils.getUserID(ThreePicSelectActivity.this)));
				multipartEntity.addPart("votes", new StringBody(contacts));
				// The timer is sent as four dash-joined numbers; for example, {0, 2, 30, 15} is
				// sent as "0-2-30-15".
				multipartEntity.addPart("time", new StringBody((timer[0]+"-"+timer[1]+"-"+timer[2]+"-"+timer[3])));
				Log.e("TAG :: \t", "  :: "+getIntent().getStringExtra("TAG"));
				multipartEntity.addPart("tag", new StringBody(tag));
				multipartEntity.addPart("comments", new StringBody(comment));
				// no_pics is fixed at "3" to match image1 to image3 below.
				multipartEntity.addPart("no_pics", new StringBody("3"));
				SimpleDateFormat dfDate  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Calendar c = Calendar.getInstance();   // this takes current date
				System.out.println("time => "+dfDate.format(c.getTime()));
				// current_date is the device's local time in the form yyyy-MM-dd HH:mm:ss.
				multipartEntity.addPart("current_date", new StringBody(dfDate.format(c.getTime())));
				
				if (file!= null){
					multipartEntity.addPart("image1", new FileBody(file));
					multipartEntity.addPart("image2", new FileBody(file1));
					multipartEntity.addPart("image3", new FileBody(file2));
				}

				Log.e("MULTIPART ENTITY :: ","  "+multipartEntity);
				httppost.setEntity(multipartEntity);
				Log.e("IMAGE FILE", file.toString());
				HttpResponse response = mHttpClient.execute(httppost);
				HttpEntity r_entity = response.getEntity();
				strResponse = EntityUtils.toString(r_entity);
				Log.e("PostImageService RESPONSE :: ", ""+strResponse);
				mainObject = new JSONObject(strResponse);
				// success becomes true only when the reply parses as JSON with a true "success".
				// Any caught exception leaves it false, and onPostExecute then shows the failure
				// toast.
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
			// A new client is built for each upload, and its connections are shut down after the
			// request, whether it succeeded or failed through one of the caught exceptions.
			mHttpClient.getConnectionManager().shutdown();

			return null;
		}
	}


}
