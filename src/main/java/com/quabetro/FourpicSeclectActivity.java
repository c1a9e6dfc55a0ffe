/*
 * Lets the user pick four images, one per tile, and uploads them with a timer string and metadata.
 * A tile tap records which tile is pending (`showImageOn` and `i`) and opens UploadPicActivity. On
 * return, `onResume` reads the chosen image from that activity's static fields and stores its path
 * in `uri`. Once all four paths are set, the OK button runs PostImageService. It posts a multipart
 * request and, if the JSON reply's `success` is true, opens TimerFourPicActivity with the paths,
 * timers and raw response, then finishes.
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

public class FourpicSeclectActivity extends Activity{

	/**
	 * `showImageOn` is the tile waiting for an image. It is set by the tile's click before the
	 * picker opens and is drawn on in `onResume`.
	 */
	private ImageView imgViewFirst, imgViewSecond, imgViewThird, imgViewFourth,showImageOn;
	private Bitmap bitmap;

	/**
	 * Comes from the "TimerArray" extra. `doInBackground` reads indices 0 to 3, so the extra needs
	 * at least four entries.
	 */
	private int[] timer;
	/**
	 * Holds one file path per tile, indexed like the tiles. A slot stays null until its tile gets
	 * an image, and the OK button requires all four.
	 */
	private String[] uri;
	/**
	 * These stay empty when the matching extra is absent.
	 */
	private String tag ="" , comment = "" , contacts = "";
	/**
	 * Index of the last tapped tile, used as the `uri` slot that `onResume` writes.
	 */
	private int i = 0;
	private PostImageService postImageService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_fourpic_activity);

		//getting intent and its value 
		timer = getIntent().getExtras().getIntArray("TimerArray");
		if(getIntent().getStringExtra("TAG")!=null)
			tag = getIntent().getStringExtra("TAG").replace(" ", "%20").toString();
		if(getIntent().getStringExtra("comment")!=null)
			comment = getIntent().getStringExtra("comment").replace(" ", "%20").toString();
		if(getIntent().getStringExtra("contacts")!=null)
			contacts = getIntent().getStringExtra("contacts").replace(" ", "").toString();

		uri = new String[4] ;
		imgViewFirst  = (ImageView)findViewById(R.id.activity_four_iv_first);
		imgViewSecond = (ImageView)findViewById(R.id.activity_four_iv_second);
		imgViewThird  = (ImageView)findViewById(R.id.activity_four_iv_third);
		imgViewFourth = (ImageView)findViewById(R.id.activity_four_iv_fourth);
		
		imgViewFirst.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Target tile and slot must be recorded before the picker starts, because
				// `onResume` uses them when this screen returns.
				showImageOn = imgViewFirst;
				i=0;
				Intent intent =new Intent(FourpicSeclectActivity.this,UploadPicActivity.class);
				intent.putExtra("mode","multi");
				startActivityForResult(intent, 500);
				overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
		});
		
		imgViewSecond.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImageOn = imgViewSecond;
				i = 1;
				Intent intent =new Intent(FourpicSeclectActivity.this,UploadPicActivity.class);
				intent.putExtra("mode","multi");
				startActivityForResult(intent, 500);
				overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
		});
		
		imgViewThird.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImageOn = imgViewThird;
				i = 2;
				Intent intent =new Intent(FourpicSeclectActivity.this,UploadPicActivity.class);
				intent.putExtra("mode","multi");
				startActivityForResult(intent, 500);
				overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
		});
		
		imgViewFourth.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImageOn = imgViewFourth;
				i=3;
				Intent intent =new Intent(FourpicSeclectActivity.this,UploadPicActivity.class);
				intent.putExtra("mode","multi");
				startActivityForResult(intent, 500);
				overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
		});

		((ImageView)findViewById(R.id.activity_four_iv_back)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();			
			}
		});

		((LinearLayout)findViewById(R.id.activity_four_ll_setting)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(FourpicSeclectActivity.this, SettingActivity.class),500);
				overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
		});

		((Button)findViewById(R.id.activity_four_btn_ok)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {				
				// An upload starts only when every tile has a path; otherwise the user gets a
				// toast.
				if(uri[0] != null && uri[1] != null && uri[2] != null && uri[3] != null){
					(postImageService = new PostImageService()).execute();
				}else{
					Toast.makeText(FourpicSeclectActivity.this, "Select images...", Toast.LENGTH_LONG).show();
				}
			}
		});



	}

	@Override
	protected void onResume() {
		// Runs on first start and after every return from another screen. The picked image is
		// taken from UploadPicActivity's static state, not from `onActivityResult`.
		super.onResume();
		try
		{
						
			// Flags are checked in order: editing, then camera, then gallery. Editing and camera
			// use the Uri's own path, while the gallery path is resolved through `Utils.getPath`.
			if (UploadPicActivity.isImage_editing)
			{
				Log.e("image_edit", "image_edit");
				// If a flag is set but `mImageUri` is null, `getPath` throws NullPointerException.
				// That is caught below, and the slot stays unchanged.
				uri[i]=UploadPicActivity.mImageUri.getPath();
				bitmap=Utils.decodeFileOrignal(uri[i]);
			}
			else if (UploadPicActivity.isCameraImage)
			{
				Log.e("image_from", "image_from");								
				uri[i]=UploadPicActivity.mImageUri.getPath();
				bitmap=Utils.decodeFileOrignal(uri[i]);
			}

			else if (UploadPicActivity.isGalleryImage)
			{
				Log.e("isGalleryImage", "isGalleryImage");				
				String path=Utils.getPath(FourpicSeclectActivity.this, UploadPicActivity.mImageUri);

				bitmap=Utils.decodeFileOrignal(path);				
				uri[i]=path;
			}

			// `bitmap` is a field, so a resume with no flag set draws the previous decode again on
			// the current tile.
			if (bitmap!=null)
			{
				showImageOn.setImageBitmap(bitmap);
				// Clears the tile's placeholder background once a picture is shown.
				showImageOn.setBackgroundResource(0);
			}

			// Clearing the shared Uri makes a later resume with the editing or camera flag still
			// set throw inside `getPath`, so the same pick is not stored again.
			UploadPicActivity.mImageUri=null;
			
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
	 * Uploads off the main thread. `success` and `strResponse` are written in `doInBackground` and
	 * read in `onPostExecute` on the UI thread.
	 */
	class PostImageService extends AsyncTask<Void, Void, Void>{		
		JSONObject mainObject = null;
		boolean success = false;
		ProgressDialog pDialog ;		
		DefaultHttpClient mHttpClient ;
		String strResponse ="";
		@Override
		protected void onPreExecute() {		
			super.onPreExecute();
			// The dialog is created here so `onDestroy` and `onPostExecute` can dismiss it.
			pDialog= ProgressDialog.show(FourpicSeclectActivity.this,"",getResources().getString(R.string.please_wait));
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(pDialog.isShowing())
				pDialog.dismiss();

			// `success` stays false when any caught exception occurs or the server returns false.
			// Both cases lead to the "failed..." toast.
			if(success){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Bundle bundel = new Bundle();
						bundel.putStringArray("Arraykey", uri);	
						// Timers are read again from the intent rather than from the `timer`
						// field; both hold the same array values.
						bundel.putIntArray("TimerArray", getIntent().getExtras().getIntArray("TimerArray"));
						Intent intent = new Intent(FourpicSeclectActivity.this, TimerFourPicActivity.class);
						intent.putExtras(bundel);
						// The raw JSON reply is handed on for the next screen to use.
						intent.putExtra("response", strResponse);
						startActivityForResult(intent,500);
						overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
						finish();
						
					}
				});
			}else{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(FourpicSeclectActivity.this, "failed...", Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected Void doInBackground(Void... params) {
			Log.e("in upload", "in upload"+uri[0]);
			File file = new File(uri[0]);
			Log.e("in upload", "in upload"+uri[1]);
			File file1 = new File(uri[1]);
			Log.e("in upload", "in upload"+uri[2]);
			File file2 = new File(uri[2]);
			Log.e("in upload", "in upload"+uri[3]);
			File file3 = new File(uri[3]);
						
			HttpParams httpParams = new BasicHttpParams();					
			Log.e("in upload", "file :: "+file);
			httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,HttpVersion.HTTP_1_1);			
			mHttpClient = new DefaultHttpClient(httpParams);

			// All fields travel in the multipart body; the URL carries no query parameters.
			String url = "https://server.example/image_timer.php?";

			HttpPost httppost = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				reqEntity.addPart("userid",new StringBody(SharedPreferenceUtils.getUserID(FourpicSeclectActivity.this)));
				reqEntity.addPart("votes",new StringBody(contacts));

				// Joins the four timers with dashes; for example {10, 20, 30, 40} becomes
				// "10-20-30-40".
				reqEntity.addPart("time",new StringBody(timer[0]+"-"+timer[1]+"-"+timer[2]+"-"+timer[3]));
				Log.e("TAG :: \t","  :: "+getIntent().getStringExtra("TAG"));
				reqEntity.addPart("tag",new StringBody(tag));
				reqEntity.addPart("comments",new StringBody(comment));
				// The count is fixed at four, matching the four image parts added below.
				reqEntity.addPart("no_pics",new StringBody("4"));
				// Uses the device's local time in "yyyy-MM-dd HH:mm:ss" form.
				SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Calendar cal=Calendar.getInstance();
				System.out.println("time => "+df.format(cal.getTime()));
				reqEntity.addPart("current_date", new StringBody(df.format(cal.getTime())));
				if (file != null) {
					reqEntity.addPart("image1",new FileBody(file));        	
					reqEntity.addPart("image2",new FileBody(file1));        	
					reqEntity.addPart("image3",new FileBody(file2));        	
					reqEntity.addPart("image4",new FileBody(file3));        
				}            

				httppost.setEntity(reqEntity);
				Log.e("IMAGE FILE", file.toString());
				// Execute HTTP Post Request
				HttpResponse response = mHttpClient.execute(httppost);
				HttpEntity r_entity = response.getEntity();
				strResponse = EntityUtils.toString(r_entity);
				// The reply must be a JSON object with a boolean "success". A non-JSON body or a
				// missing key throws JSONException, which leaves `success` false.
				mainObject = new JSONObject(strResponse);
				success = mainObject.getBoolean("success");				

				Log.e("PostImageService RESPONSE :: ", ""+strResponse);
			}catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}catch (ClientProtocolException e2) {
				e2.printStackTrace();
			}catch (IOException e3) {
				e3.printStackTrace();
			}catch (JSONException e4) {
				e4.printStackTrace();
			}
			// Releases the client's connections after every attempt, whether it succeeded or hit a
			// caught failure.
			mHttpClient.getConnectionManager().shutdown();
			return null;
		}




	}
}
