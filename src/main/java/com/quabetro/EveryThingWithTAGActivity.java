/*
 * Shows one voting post at a time, fetched as JSON, with one to four images in the matching layout
 * plus the poster name, tag and comment, and lets the user vote, report, open an image full size
 * or move to another post. onCreate reads the "url" and "forNextPostUrl" extras and starts
 * GetData, which waits five seconds, may show an interstitial ad in push mode, and then hands the
 * response to parseData. An arrow tap, a successful vote or a confirmed report picks a random id
 * from postIdsArray into Postid and runs GetNextPost, which feeds parseData again. Postid,
 * postIdsArray and the image URLs are shared by the click handlers and the tasks, and GetData,
 * GiveVote and GetNextPost share one progress dialog. When the "mode" extra is "push", the arrows
 * are hidden, a successful vote finishes the activity, and a "request_id" extra is passed to
 * removeNotification after a post parses.
 */
package com.quabetro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quabetro.image.SmartImageView;
import com.quabetro.utils.ConnectionDetector;
import com.quabetro.utils.ServiceHandler;
import com.quabetro.utils.SharedPreferenceUtils;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EveryThingWithTAGActivity extends Activity implements OnClickListener, OnLongClickListener{

	/**
	 * Shared by GetData, GiveVote and GetNextPost. The first onPreExecute to run creates it, and
	 * later tasks show the same dialog again. Its dismissal is left to onPostExecute, parseData's
	 * callers or requestFailed.
	 */
	private ProgressDialog pDialog;
	
	/**
	 * Id of the post that is shown or about to be requested. parseData sets it to the last item's
	 * id, and the navigation paths overwrite it with a random pick before GetNextPost reads it.
	 * GiveVote and the report button send it as it stands.
	 */
	private String Postid="";
	/**
	 * Filled by parseData from the comma-split "post_ids" string. An empty "post_ids" still yields
	 * a one-element array holding an empty string, because String.split returns the whole input
	 * when no comma is found.
	 */
	private String[] postIdsArray = new String[0];   // empty until a post is loaded
	/**
	 * URLs of the current post's images, read by onClick when an image is tapped. parseData
	 * rewrites only the first no_of_images of them, so the higher slots keep values from an
	 * earlier post.
	 */
	private String image1,image2,image3,image4;      //need not to initialize as all are String type
	/**
	 * Selects which of the four layouts parseData fills. A count outside 1 to 4 reaches the
	 * default case and leaves every layout and text view's visibility as it was.
	 */
	private int no_of_images = 0;
	private String person_name="";
	private String tag ="";
	
	private TextView id_TV,tag_TV, comment_TV;
	
	private RelativeLayout rl_OnePicView , rl_TwoPicView;
	private ImageView imgViewLeft_OnePic,imgViewRight_OnePic,imgViewLeft_Twopic,imgViewRight_Twopic,imgViewLeft_Threepic,imgViewRight_Threepic,imgViewLeft_Fourpic,imgViewRight_Fourpic;
	private SmartImageView imgViewFst_OnePic,imgViewFst_TwoPic,imgViewScnd_TwoPic,imgViewFst_ThreePic,imgViewScnd_ThreePic,imgViewthrd_ThreePic,
						   imgViewFst_FourPic,imgViewScnd_FourPic,imgViewthrd_FourPic,imgViewfourth_FourPic;
	private ImageView greenBtn,redBtn;
	private ProgressBar pBar_OnePic,pBar1_TwoPic,pBar2_TwoPic,
						pBar1_ThreePic,pBar2_ThreePic,pBar3_ThreePic,
						pBar1_FourPic,pBar2_FourPic,pBar3_FourPic,pBar4_FourPic;
	private LinearLayout ll_ThreePicView,ll_FourPicView;
	/**
	 * Starts true and becomes false once the interstitial has been closed. After that, GetData no
	 * longer shows the ad for the life of this activity instance.
	 */
	private boolean isinterstitialAds = true;
	
	private InterstitialAd interstitialAds;
	
	private ConnectionDetector mConnectionDetector;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView adds content, so this order cannot
		// be swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_everything);
		
		//Full Screen Add
				interstitialAds = new InterstitialAd(this);
				// The ad loads asynchronously from here. GetData checks isLoaded only after its
				// five-second delay, which gives the load time to finish.
				interstitialAds.setAdUnitId(getResources().getString(R.string.full_screenAdd_id));
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAds.loadAd(adRequest);

				// Only closing the ad changes state. Load success and load failure do nothing, so
				// an ad that fails to load is never shown and no retry happens.
				interstitialAds.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
					}
					
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						isinterstitialAds = false;	
					}
					
					@Override
					public void onAdFailedToLoad(int errorCode) {
					}
				});
		
		mConnectionDetector = new ConnectionDetector(EveryThingWithTAGActivity.this);
		
		 // "url" is the full request for the first post. GetNextPost appends "post_ID=..."
		 // directly to NextUrl, so that prefix has to end with its own "?" or "&".
		 URL=getIntent().getStringExtra("url"); 
		 NextUrl=getIntent().getStringExtra("forNextPostUrl");
		 Log.i("NextUrl With TAG Activity: ", NextUrl);
		
		// parseData makes exactly one of these four containers visible for counts 1 to 4 and hides
		// the other three.
		rl_OnePicView = (RelativeLayout)findViewById(R.id.rl_onepic);
		rl_TwoPicView = (RelativeLayout)findViewById(R.id.rl_twopic);
		ll_ThreePicView = (LinearLayout)findViewById(R.id.ll_threepic);
		ll_FourPicView = (LinearLayout)findViewById(R.id.ll_fourpic);
		
		id_TV =(TextView)findViewById(R.id.slideshow_txtview_id);
		tag_TV =(TextView)findViewById(R.id.slideshow_txtview_tag);
		comment_TV = (TextView)findViewById(R.id.slideshow_txtview_comment);
		
		// Each layout has its own left and right arrow, and onClick handles both directions the
		// same way.
		imgViewLeft_OnePic=(ImageView)findViewById(R.id.left_button_onepic);
		imgViewRight_OnePic=(ImageView)findViewById(R.id.right_button_onepic);
		imgViewLeft_Twopic=(ImageView)findViewById(R.id.left_button_twopic);
		imgViewRight_Twopic = (ImageView)findViewById(R.id.right_button_twopic);
		imgViewLeft_Threepic=(ImageView)findViewById(R.id.left_button_threepic);
		imgViewRight_Threepic = (ImageView)findViewById(R.id.right_button_threepic);
		imgViewLeft_Fourpic=(ImageView)findViewById(R.id.left_button_fourpic);
		imgViewRight_Fourpic = (ImageView)findViewById(R.id.right_button_fourpic);
		
		// FIT_CENTER scales each image to fit inside its view while keeping its aspect ratio.
		imgViewFst_OnePic = (SmartImageView)findViewById(R.id.photo_imgview_onepic);
		imgViewFst_OnePic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		imgViewFst_TwoPic = (SmartImageView)findViewById(R.id.photo_imgview1_twopic);
		imgViewFst_TwoPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgViewScnd_TwoPic = (SmartImageView)findViewById(R.id.photo_imgview2_twopic);	
		imgViewScnd_TwoPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		imgViewFst_ThreePic = (SmartImageView)findViewById(R.id.photo_imgview1_threepic);
		imgViewFst_ThreePic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgViewScnd_ThreePic = (SmartImageView)findViewById(R.id.photo_imgview2_threepic);		
		imgViewScnd_ThreePic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgViewthrd_ThreePic = (SmartImageView)findViewById(R.id.photo_imgview3_threepic);
		imgViewthrd_ThreePic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		imgViewFst_FourPic = (SmartImageView)findViewById(R.id.photo_imgview1_fourpic);
		imgViewFst_FourPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgViewScnd_FourPic = (SmartImageView)findViewById(R.id.photo_imgview2_fourpic);
		imgViewScnd_FourPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgViewthrd_FourPic = (SmartImageView)findViewById(R.id.photo_imgview3_fourpic);
		imgViewthrd_FourPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgViewfourth_FourPic = (SmartImageView)findViewById(R.id.photo_imgview4_fourpic);
		imgViewfourth_FourPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		greenBtn = (ImageView)findViewById(R.id.imgview_GreenBtn);
		redBtn = (ImageView)findViewById(R.id.imgview_RedBtn);
		
		pBar_OnePic = (ProgressBar)findViewById(R.id.progressBar_onepic);
		pBar1_TwoPic = (ProgressBar)findViewById(R.id.progressBar1_twopic);
		pBar2_TwoPic = (ProgressBar)findViewById(R.id.progressBar2_twopic);
		pBar1_ThreePic = (ProgressBar)findViewById(R.id.progressBar1_threepic);
		pBar2_ThreePic = (ProgressBar)findViewById(R.id.progressBar2_threepic);
		pBar3_ThreePic = (ProgressBar)findViewById(R.id.progressBar3_threepic);
		pBar1_FourPic = (ProgressBar)findViewById(R.id.progressBar1_fourpic);
		pBar2_FourPic = (ProgressBar)findViewById(R.id.progressBar2_fourpic);
		pBar3_FourPic = (ProgressBar)findViewById(R.id.progressBar3_fourpic);
		pBar4_FourPic = (ProgressBar)findViewById(R.id.progressBar4_fourpic);
		
		// Every arrow, both vote buttons and all ten image views route to this activity's onClick,
		// which dispatches on the view id.
		imgViewLeft_OnePic.setOnClickListener(EveryThingWithTAGActivity.this);
		imgViewRight_OnePic.setOnClickListener(EveryThingWithTAGActivity.this);
		imgViewLeft_Twopic.setOnClickListener(EveryThingWithTAGActivity.this);
		imgViewRight_Twopic.setOnClickListener(EveryThingWithTAGActivity.this);
		imgViewLeft_Threepic.setOnClickListener(EveryThingWithTAGActivity.this);
		imgViewRight_Threepic.setOnClickListener(EveryThingWithTAGActivity.this);
		imgViewLeft_Fourpic.setOnClickListener(EveryThingWithTAGActivity.this);
		imgViewRight_Fourpic.setOnClickListener(EveryThingWithTAGActivity.this);		
		
		greenBtn.setOnClickListener(EveryThingWithTAGActivity.this);
		redBtn.setOnClickListener(EveryThingWithTAGActivity.this);
		
		imgViewFst_OnePic.setOnClickListener(EveryThingWithTAGActivity.this);
		imgViewFst_TwoPic.setOnClickListener(EveryThingWithTAGActivity.this);
		imgViewScnd_TwoPic.setOnClickListener(EveryThingWithTAGActivity.this);
		imgViewFst_ThreePic.setOnClickListener(EveryThingWithTAGActivity.this);
		imgViewScnd_ThreePic.setOnClickListener(EveryThingWithTAGActivity.this);
		imgViewthrd_ThreePic.setOnClickListener(EveryThingWithTAGActivity.this);
		imgViewFst_FourPic.setOnClickListener(EveryThingWithTAGActivity.this);
		imgViewScnd_FourPic.setOnClickListener(EveryThingWithTAGActivity.this);
		imgViewthrd_FourPic.setOnClickListener(EveryThingWithTAGActivity.this);
		imgViewfourth_FourPic.setOnClickListener(EveryThingWithTAGActivity.this);
		
		
		// Long-press voting is registered only on the multi-image views, so a one-image post can
		// be voted on only with the green and red buttons.
		imgViewFst_TwoPic.setOnLongClickListener(EveryThingWithTAGActivity.this);
		imgViewScnd_TwoPic.setOnLongClickListener(EveryThingWithTAGActivity.this);
		imgViewFst_ThreePic.setOnLongClickListener(EveryThingWithTAGActivity.this);
		imgViewScnd_ThreePic.setOnLongClickListener(EveryThingWithTAGActivity.this);
		imgViewthrd_ThreePic.setOnLongClickListener(EveryThingWithTAGActivity.this);
		imgViewFst_FourPic.setOnLongClickListener(EveryThingWithTAGActivity.this);
		imgViewScnd_FourPic.setOnLongClickListener(EveryThingWithTAGActivity.this);
		imgViewthrd_FourPic.setOnLongClickListener(EveryThingWithTAGActivity.this);
		imgViewfourth_FourPic.setOnLongClickListener(EveryThingWithTAGActivity.this);
		
		
		
		// In push mode the arrows of all four layouts are hidden. The user leaves the post by
		// voting, which finishes the activity on success, or by the back button.
		if(getIntent().getStringExtra("mode")!=null){
			if(getIntent().getStringExtra("mode").equalsIgnoreCase("push")){
				imgViewLeft_OnePic.setVisibility(View.GONE);
				imgViewRight_OnePic.setVisibility(View.GONE);
				
				imgViewLeft_Twopic.setVisibility(View.GONE);
				imgViewRight_Twopic.setVisibility(View.GONE);
				
				imgViewLeft_Threepic.setVisibility(View.GONE);
				imgViewRight_Threepic.setVisibility(View.GONE);
				
				imgViewLeft_Fourpic.setVisibility(View.GONE);
				imgViewRight_Fourpic.setVisibility(View.GONE);
			}
		}
		
		// Only spaces are escaped before the request, so "a b" becomes "a%20b" and other
		// characters pass unchanged. Without a connection, no task runs and pDialog stays null.
		if (mConnectionDetector.isConnectingToInternet()) {
			new GetData().execute(URL.replace(" ", "%20"));
		}
		else
			mConnectionDetector.showAlertDialog();
		
		
		// The report sends whatever Postid holds when tapped, which is "" until the first post has
		// parsed.
		LinearLayout reportBtn = (LinearLayout)findViewById(R.id.activity_gridview_btn_report);
		reportBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.v("REPORT POST ID ::==> ", " :: => "+ Postid);
				new BlockImage().execute(Postid);
			}
		});
		
		ImageView back_btn = (ImageView)findViewById(R.id.activity_gridview_iv_back);
		back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
		
	}
	

	@Override
	public void onClick(View view) {
		Intent mIntent;
		// A left tap with known ids picks one at random. With no ids loaded, it closes the
		// activity.
		if((view.getId()==R.id.left_button_onepic)|| (view.getId()==R.id.left_button_twopic) || (view.getId()==R.id.left_button_threepic) || (view.getId()==R.id.left_button_fourpic)){
		if (postIdsArray.length > 0) {
			if (mConnectionDetector.isConnectingToInternet()) {
				try {
			     	// The pick is uniform over all ids, so with three ids each has a one-in-three
			     	// chance, including the one already on screen.
			     	Postid = postIdsArray[new Random().nextInt(postIdsArray.length)];
					Log.d("RANDOM POST ID >> ", "  >>  "+Postid);
					new GetNextPost().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else
				mConnectionDetector.showAlertDialog();
		} else
			finish();
		// Logged on every left tap, whether a post was requested, the offline alert was shown or
		// finish was called.
		Log.e("Left button pressed", "Left button pressed");
		
		}
		else if((view.getId()==R.id.right_button_onepic) || (view.getId() == R.id.right_button_twopic) || (view.getId() == R.id.right_button_threepic) || (view.getId() == R.id.right_button_fourpic)){
		// The right arrows repeat the left-arrow logic exactly, so both directions lead to a
		// random post rather than a neighbouring one.
		if (postIdsArray.length > 0) {
			if (mConnectionDetector.isConnectingToInternet()) {
				Postid = postIdsArray[new Random().nextInt(postIdsArray.length)];
				Log.d("RANDOM POST ID >> ", "  >>  "+Postid);
				new GetNextPost().execute();
			} else
				mConnectionDetector.showAlertDialog();
		} else
			finish();
			Log.e("Right button pressed", "Right button pressed");
		}
		else if(view.getId()== R.id.imgview_GreenBtn){
			Log.e("Green Button","Green Button");
			if (mConnectionDetector.isConnectingToInternet()) 
				new GiveVote(1,"image1").execute();
			else
				mConnectionDetector.showAlertDialog();
		}else if(view.getId()== R.id.imgview_RedBtn){
			Log.e("RED Button","RED Button");
			if (mConnectionDetector.isConnectingToInternet()) 
				new GiveVote(0,"image1").execute();
			else
				mConnectionDetector.showAlertDialog();
		}else if((view.getId()==R.id.photo_imgview_onepic) || (view.getId()==R.id.photo_imgview1_twopic) || (view.getId()==R.id.photo_imgview1_threepic) || (view.getId()==R.id.photo_imgview1_fourpic)){
			// Tapping an image opens its full-size URL from the matching imageN field. The slide
			// animation is reversed in onActivityResult when that screen returns.
			mIntent = new Intent(this,LargeImageActivity.class);
			mIntent.putExtra("url", image1);
			this.startActivityForResult(mIntent, 500);
			this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		}else if((view.getId()==R.id.photo_imgview2_twopic) || (view.getId()==R.id.photo_imgview2_threepic) || (view.getId()==R.id.photo_imgview2_fourpic)){
			mIntent = new Intent(this,LargeImageActivity.class);
			mIntent.putExtra("url", image2);
			this.startActivityForResult(mIntent, 500);
			this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		}else if((view.getId()==R.id.photo_imgview3_threepic) || (view.getId()==R.id.photo_imgview3_fourpic)){
			mIntent = new Intent(this,LargeImageActivity.class);
			mIntent.putExtra("url", image3);
			this.startActivityForResult(mIntent, 500);
			this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		}else if(view.getId()==R.id.photo_imgview4_fourpic){
			mIntent = new Intent(this,LargeImageActivity.class);
			mIntent.putExtra("url", image4);
			this.startActivityForResult(mIntent, 500);
			this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		}

	}

	@Override
	public boolean onLongClick(View view) {
		boolean isExecuted = true;
		if((view.getId()==R.id.photo_imgview1_twopic) || (view.getId()==R.id.photo_imgview1_threepic) || (view.getId()==R.id.photo_imgview1_fourpic)){
			if (mConnectionDetector.isConnectingToInternet()) 
				new GiveVote(1,"image1").execute();
			else
				mConnectionDetector.showAlertDialog();
		}else if((view.getId()==R.id.photo_imgview2_twopic) || (view.getId()==R.id.photo_imgview2_threepic) || (view.getId()==R.id.photo_imgview2_fourpic)){
			if (mConnectionDetector.isConnectingToInternet()) 
				new GiveVote(1,"image2").execute();
			else
				mConnectionDetector.showAlertDialog();
		}else if((view.getId()==R.id.photo_imgview3_threepic) || (view.getId()==R.id.photo_imgview3_fourpic)){
			if (mConnectionDetector.isConnectingToInternet()) 
				new GiveVote(1,"image3").execute();
			else
				mConnectionDetector.showAlertDialog();
		}else if(view.getId()==R.id.photo_imgview4_fourpic){
			if (mConnectionDetector.isConnectingToInternet()) 
				new GiveVote(1,"image4").execute();
			else
				mConnectionDetector.showAlertDialog();
		}else{
			// Views not listed here report the long click as unhandled and keep normal click
			// behaviour.
			isExecuted = false;
		}
		return isExecuted;
	}
	
	/**
	 * Runs on the UI thread, called from GetData after its delay or directly from GetNextPost. It
	 * does nothing unless "success" is true. A JSONException from any missing key stops it where
	 * it is, leaving views filled up to that point and skipping the notification removal.
	 */
	void parseData(String result){
		JSONArray mArray = null;
		String postIds="";
		
		try {
			JSONObject mainObject = new JSONObject(result);
			if(mainObject.getBoolean("success")){

				mArray = mainObject.getJSONArray("value");
				// Strips braces and brackets so the ids can be split on commas. For example,
				// "[12,15,20]" becomes "12,15,20" and then {"12","15","20"}.
				postIds = mainObject.getString("post_ids").replace("{", "");
				postIds = postIds.replace("}", "");
				postIds = postIds.replace("[", "");
				postIds = postIds.replace("]", "");
				Log.e("postIds String ::", ""+postIds);
				
				postIdsArray = postIds.split(",");
				 
				// Each item in "value" writes to the same fields and views, so after the loop only
				// the last item is displayed and Postid holds its id.
				int i = 1;
				while (i <= mArray.length()) {
					JSONObject object = mArray.getJSONObject(i-1);
					Postid = object.getString("post_id");
					no_of_images = object.getInt("no_of_images");
					person_name = object.getString("person_name");
					id_TV.setText(person_name);  //ID is Poster name
					tag = object.getString("tag");
					// "%20" is turned back into a space for display, so "summer%20fun" shows as
					// "#summer fun".
					tag_TV.setText("#"+tag.replace("%20", " "));
					comment_TV.setText(object.getString("comment").replace("%20", " "));
					JSONObject imgObje = object.getJSONObject("image");
					Bitmap bitmap;
					// The image count picks the layout. Each case stores the URLs, loads each one
					// into its view, then replaces the view's current bitmap with a 150 by 150
					// filtered copy and clears its background. It then shows that case's container
					// and hides the other three.
					switch (no_of_images) {
					case 1:
						// The progress bar is shown and hidden again within this same UI-thread
						// call.
						pBar_OnePic.setVisibility(View.VISIBLE);
						image1 = imgObje.getString("image1");
						imgViewFst_OnePic.setImageUrl(image1, R.drawable.img_view_bg, R.drawable.img_view_bg);
						bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) imgViewFst_OnePic.getDrawable()).getBitmap(), 150, 150, true);
						imgViewFst_OnePic.setImageBitmap(bitmap);
						imgViewFst_OnePic.setBackgroundResource(0);
						rl_OnePicView.setVisibility(View.VISIBLE);
						rl_TwoPicView.setVisibility(View.GONE);
						ll_ThreePicView.setVisibility(View.GONE);
						ll_FourPicView.setVisibility(View.GONE);
						
						pBar_OnePic.setVisibility(View.GONE);
						
						break;

					case 2:
						pBar1_TwoPic.setVisibility(View.VISIBLE);
						pBar2_TwoPic.setVisibility(View.VISIBLE);
						image1 = imgObje.getString("image1");
						image2 = imgObje.getString("image2");
						imgViewFst_TwoPic.setImageUrl(image1, R.drawable.img_view_bg, R.drawable.img_view_bg);
						bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) imgViewFst_TwoPic.getDrawable()).getBitmap(), 150, 150, true);
						imgViewFst_TwoPic.setImageBitmap(bitmap);
						imgViewFst_TwoPic.setBackgroundResource(0);
						pBar1_TwoPic.setVisibility(View.GONE);
						imgViewScnd_TwoPic.setImageUrl(image2,R.drawable.img_view_bg,R.drawable.img_view_bg);
						bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) imgViewScnd_TwoPic.getDrawable()).getBitmap(), 150, 150, true);
						imgViewScnd_TwoPic.setImageBitmap(bitmap);
						imgViewScnd_TwoPic.setBackgroundResource(0);						
						pBar2_TwoPic.setVisibility(View.GONE);
						rl_OnePicView.setVisibility(View.GONE);
						rl_TwoPicView.setVisibility(View.VISIBLE);
						ll_ThreePicView.setVisibility(View.GONE);
						ll_FourPicView.setVisibility(View.GONE);
						break;

					case 3:
						pBar1_ThreePic.setVisibility(View.VISIBLE);
						pBar2_ThreePic.setVisibility(View.VISIBLE);
						pBar3_ThreePic.setVisibility(View.VISIBLE);
						image1 = imgObje.getString("image1");
						image2 = imgObje.getString("image2");
						image3 = imgObje.getString("image3");
						imgViewFst_ThreePic.setImageUrl(image1,R.drawable.img_view_bg,R.drawable.img_view_bg);
						bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) imgViewFst_ThreePic.getDrawable()).getBitmap(), 150, 150, true);
						imgViewFst_ThreePic.setImageBitmap(bitmap);
						imgViewFst_ThreePic.setBackgroundResource(0);						
						pBar1_ThreePic.setVisibility(View.GONE);
						imgViewScnd_ThreePic.setImageUrl(image2,R.drawable.img_view_bg,R.drawable.img_view_bg);
						bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) imgViewScnd_ThreePic.getDrawable()).getBitmap(), 150, 150, true);
						imgViewScnd_ThreePic.setImageBitmap(bitmap);
						imgViewScnd_ThreePic.setBackgroundResource(0);
						pBar2_ThreePic.setVisibility(View.GONE);
						imgViewthrd_ThreePic.setImageUrl(image3,R.drawable.img_view_bg,R.drawable.img_view_bg);
						bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) imgViewthrd_ThreePic.getDrawable()).getBitmap(), 150, 150, true);
						imgViewthrd_ThreePic.setImageBitmap(bitmap);
						imgViewthrd_ThreePic.setBackgroundResource(0);
						pBar3_ThreePic.setVisibility(View.GONE);
						
						rl_OnePicView.setVisibility(View.GONE);
						rl_TwoPicView.setVisibility(View.GONE);
						ll_ThreePicView.setVisibility(View.VISIBLE);
						ll_FourPicView.setVisibility(View.GONE);
						break;

					case 4:
						pBar1_FourPic.setVisibility(View.VISIBLE);
						pBar2_FourPic.setVisibility(View.VISIBLE);
						pBar3_FourPic.setVisibility(View.VISIBLE);
						pBar4_FourPic.setVisibility(View.VISIBLE);
						image1 = imgObje.getString("image1");
						image2 = imgObje.getString("image2");
						image3 = imgObje.getString("image3");
						image4 = imgObje.getString("image4");
						imgViewFst_FourPic.setImageUrl(image1,R.drawable.img_view_bg,R.drawable.img_view_bg);
						bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) imgViewFst_FourPic.getDrawable()).getBitmap(), 150, 150, true);
						imgViewFst_FourPic.setImageBitmap(bitmap);
						imgViewFst_FourPic.setBackgroundResource(0);
						pBar1_FourPic.setVisibility(View.GONE);
						imgViewScnd_FourPic.setImageUrl(image2,R.drawable.img_view_bg,R.drawable.img_view_bg);
						bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) imgViewScnd_FourPic.getDrawable()).getBitmap(), 150, 150, true);
						imgViewScnd_FourPic.setImageBitmap(bitmap);
						imgViewScnd_FourPic.setBackgroundResource(0);
						pBar2_FourPic.setVisibility(View.GONE);
						imgViewthrd_FourPic.setImageUrl(image3,R.drawable.img_view_bg,R.drawable.img_view_bg);
						bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) imgViewthrd_FourPic.getDrawable()).getBitmap(), 150, 150, true);
						imgViewthrd_FourPic.setImageBitmap(bitmap);
						imgViewthrd_FourPic.setBackgroundResource(0);
						pBar3_FourPic.setVisibility(View.GONE);
						imgViewfourth_FourPic.setImageUrl(image4,R.drawable.img_view_bg,R.drawable.img_view_bg);
						bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) imgViewfourth_FourPic.getDrawable()).getBitmap(), 150, 150, true);
						imgViewfourth_FourPic.setImageBitmap(bitmap);						
						imgViewfourth_FourPic.setBackgroundResource(0);
						pBar4_FourPic.setVisibility(View.GONE);
						rl_OnePicView.setVisibility(View.GONE);
						rl_TwoPicView.setVisibility(View.GONE);
						ll_ThreePicView.setVisibility(View.GONE);
						ll_FourPicView.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
					i++;
				}
				Log.e("POSTIDS ARRAY LENGTH :: ", ""+postIdsArray.length);
				
				// A push-opened post with a "request_id" extra tells the server to drop that
				// request once the post has parsed. The reply is only logged.
				if(getIntent().getStringExtra("mode")!=null){
					if(getIntent().getStringExtra("mode").equalsIgnoreCase("push")){
						if(getIntent().getStringExtra("request_id")!=null){
							new removeNotification().execute(getIntent().getStringExtra("request_id"));
						}
					}
				}
			}
		}
		 catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// a request that got no answer, or one that could not be read
	private void requestFailed() {
		// Every caller reaches here after its onPreExecute created pDialog, so the reference is
		// set.
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		Toast.makeText(EveryThingWithTAGActivity.this, getResources().getString(R.string.toast_request_failed), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Both are filled from the intent in onCreate and read later by GetData's caller and by
	 * GetNextPost.
	 */
	private String URL="";
	private String NextUrl="";
	
	/**
	 * Sends one vote for the post in Postid: vote 1 or 0, and votefor naming the image slot
	 * ("image1" to "image4").
	 */
	class GiveVote extends AsyncTask<String, Void, String>{
		int vote;
		String votefor;
		public GiveVote(int vote, String votefor){
			this.vote = vote;
			this.votefor = votefor;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A hidden existing dialog is shown again. A null one, or one that is still showing,
			// leads to a new dialog whose reference replaces the old one.
			if (pDialog != null && !pDialog.isShowing()) {
				pDialog.show();
			} else {
				pDialog = ProgressDialog.show(EveryThingWithTAGActivity.this, "",getResources().getString(R.string.please_wait));
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null response counts as a failed request.
			if (result == null) {
				requestFailed();
				return;
			}
			
			try {
				final JSONObject mainObject = new JSONObject(result);
				if(mainObject.getBoolean("success")){
					
					if (pDialog.isShowing()) {
						pDialog.dismiss();
					}
					// onPostExecute already runs on the UI thread, so runOnUiThread executes this
					// Runnable at once.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// After a successful vote, push mode closes the screen. Otherwise a
							// random post is loaded, or the activity finishes when no ids are
							// known.
							if(getIntent().getStringExtra("mode")!=null && getIntent().getStringExtra("mode").equalsIgnoreCase("push")){
								finish();
							}else{
								if (postIdsArray.length > 0) {
									if (mConnectionDetector.isConnectingToInternet()) {
										Postid = postIdsArray[new Random().nextInt(postIdsArray.length)];
										new GetNextPost().execute();
									} else
										mConnectionDetector.showAlertDialog();
								} else
									finish();
							}
						
							
						}
					});
				}	
				else{
					if (pDialog.isShowing()) {
						pDialog.dismiss();
					}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								// The match is case-insensitive and includes the leading space. On
								// that reply, GetNextPost runs with Postid unchanged, so it
								// requests based on the same post id.
								if(mainObject.getString("value").equalsIgnoreCase(" Already Done Vote")){
									Toast.makeText(EveryThingWithTAGActivity.this, EveryThingWithTAGActivity.this.getResources().getString(R.string.already_voted), Toast.LENGTH_SHORT).show();
									
									new GetNextPost().execute();
									
								}
								else
									Toast.makeText(EveryThingWithTAGActivity.this, mainObject.getString("value"), Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
				}
			} catch (JSONException e) {
					// A reply that is not JSON, or that lacks "success", also ends in the failure
					// toast.
					e.printStackTrace();
					requestFailed();
				}
		}
		
		

		@Override
		protected String doInBackground(String... params) {
			// Postid is read here on the background thread, so a change made before the task runs
			// is what gets sent. The values are concatenated without encoding.
			String url="https://api.vote-server.example/vote_api.php?action=rating&postid="+Postid+"&userid="+SharedPreferenceUtils.getUserID(EveryThingWithTAGActivity.this)+"&image="+votefor+"&vote="+vote;
			ServiceHandler sh = new ServiceHandler();
			String jsonStr = sh.makeServiceCall(url, 1);
			Log.d("GiveVote SERVICE RESPONSE >>>>>", ""+jsonStr);
			
			
			// May be null, which onPostExecute treats as a failed request.
			return jsonStr;
		}	
		
	}

	/**
	 * Loads the first post from the "url" extra. Its parsing is delayed rather than run
	 * immediately.
	 */
	private class GetData extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			if (pDialog != null && !pDialog.isShowing()) {
				pDialog.show();
			} else {
				pDialog = ProgressDialog.show(EveryThingWithTAGActivity.this, "",getResources().getString(R.string.please_wait));
			}
		}

		@Override
		protected String doInBackground(String... params) {
			ServiceHandler sh = new ServiceHandler();
			// params[0] is the space-escaped URL passed in by onCreate.
			String jsonStr = sh.makeServiceCall(params[0], 1);
			Log.d("SERVICE RESPONSE >>>>>", ""+jsonStr);

			return jsonStr;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(final String result) {
			final JSONObject mainObject;
			if (result == null) {
				requestFailed();
				return;
			}
			try {
				mainObject = new JSONObject(result);
				
				if(mainObject.getBoolean("success"))
				{
					// The Handler is created on the UI thread here, so the Runnable runs on the
					// main thread 5000 ms later while the dialog stays up. result is final so the
					// Runnable can read it.
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
					      @Override
					      public void run() {
					    	  Log.e("INTERSTITIALADS.ISLOADED()  :: ", ""+interstitialAds.isLoaded()+", isinterstitialAds ?> "+isinterstitialAds);
					  		if(getIntent().getStringExtra("mode")!=null){
								if(getIntent().getStringExtra("mode").equalsIgnoreCase("push")){
									// The ad appears only in push mode, only once loaded, and only
									// if it has not been closed before. It is shown before
									// parseData, so the post fills in beneath it.
									if (interstitialAds.isLoaded() && isinterstitialAds) {
										interstitialAds.show();
									}
								}
								
							}
					  		
					  		parseData(result);
							if (pDialog.isShowing()) {
								pDialog.dismiss();
							}
					      }
					}, 5000);
					
					
			  		
				}
				else
				{
					// On an unsuccessful reply the server's "value" text is shown as a toast and
					// the dialog is closed. The layouts keep their initial state.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								Toast.makeText(EveryThingWithTAGActivity.this, mainObject.getString("value"), Toast.LENGTH_SHORT).show();
								if (pDialog.isShowing()) {
									pDialog.dismiss();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
				requestFailed();
			}
			
		}
	}
	
	
	/**
	 * Fetches the post named by Postid through the NextUrl prefix and hands a successful reply
	 * straight to parseData, with no delay and no ad.
	 */
	class GetNextPost extends AsyncTask<String, Void, String>{
		String finalUrl;
		@Override
		protected String doInBackground(String... params) {
			Log.e("Next Id :: ", "   "+ Postid);
			
			// When a "TAG" extra is present, it is trimmed and encoded before being appended. For
			// example, " red car " becomes "red%20car".
			if(getIntent().getStringExtra("TAG")!=null){
				 finalUrl=NextUrl+"post_ID="+Postid+"&user_ID="+SharedPreferenceUtils.getUserID(EveryThingWithTAGActivity.this)+"&tagname="+Uri.encode(getIntent().getStringExtra("TAG").trim());
			}else{
				finalUrl=NextUrl+"post_ID="+Postid+"&user_ID="+SharedPreferenceUtils.getUserID(EveryThingWithTAGActivity.this);
			}
			
			Log.i("URL :: >>>> ", ""+finalUrl);
			ServiceHandler sh = new ServiceHandler();
			String jsonStr = sh.makeServiceCall(finalUrl, 1);
			Log.d("GetNextPost SERVICE RESPONSE >>>>>", ""+jsonStr);
			
			return jsonStr;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// showing progress dialog before making http call
			if (pDialog != null && !pDialog.isShowing()) {
				pDialog.show();
			} else {
				pDialog = ProgressDialog.show(EveryThingWithTAGActivity.this, "",getResources().getString(R.string.please_wait));
			}
		};
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			final JSONObject mainObject;
			if (result == null) {
				requestFailed();
				return;
			}
			
			try {
				mainObject = new JSONObject(result);
				// A successful reply is parsed a second time inside parseData, which repeats the
				// "success" check.
				if(mainObject.getBoolean("success"))
				{
					parseData(result);
					if (pDialog.isShowing()) {
						pDialog.dismiss();
					}
				}
				else{
					if (pDialog.isShowing()) {
						pDialog.dismiss();
					}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								// This reply means there is nothing more to show, so the activity
								// closes. Any other message is shown as a toast.
								if(mainObject.getString("value").equalsIgnoreCase("No Information Exists")){
									finish();
								}
								else
									Toast.makeText(EveryThingWithTAGActivity.this, mainObject.getString("value"), Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
				requestFailed();
			}
			
		}
		
	}

	//Block or Report images

	class BlockImage extends AsyncTask<String, Void, Boolean>{
		/**
		 * This field shadows the activity's shared dialog, so a report keeps its own dialog and
		 * does not disturb the one the other tasks reuse.
		 */
		ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = ProgressDialog.show(EveryThingWithTAGActivity.this, "",getResources().getString(R.string.please_wait));
		}
		
		@Override
		protected Boolean doInBackground(String... params) {

			String url= "https://api.vote-server.example/block_image.php?userid="+SharedPreferenceUtils.getUserID(EveryThingWithTAGActivity.this)+"&postid="+params[0];
			Log.d("URL TO REPORT:: ", ""+url);
			ServiceHandler sh = new ServiceHandler();
			String jsonStr = sh.makeServiceCall(url, 1);
			
			// Stays false when the reply is null, is not JSON, or lacks "success". Each of those
			// cases reaches the error toast.
			boolean isSuccess=false;
			if (jsonStr != null) {
				Log.d("SERVICE RESPONSE FOR PENDING >>>>>", jsonStr);
				
				try {
					JSONObject mainObject = new JSONObject(jsonStr);
					isSuccess=mainObject.getBoolean("success");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} else{
				Log.d("SERVICE RESPONSE FOR PENDING >>>>>", "IS NULL");
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			
			// On success, confirming the dialog moves to a random post, the same way the arrows
			// do. It finishes the activity when no ids are loaded.
			if(result){
				new AlertDialog.Builder(EveryThingWithTAGActivity.this)
				.setTitle(getResources().getString(R.string.report))
				.setMessage("Report send successfully")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) { 
				    	if (postIdsArray.length > 0) {
							if (mConnectionDetector.isConnectingToInternet()) {
								Postid = postIdsArray[new Random().nextInt(postIdsArray.length)];
								new GetNextPost().execute();
							} else
								mConnectionDetector.showAlertDialog();
						} else
							finish();
				    }
				 })
				.show();	
			}else{
				Toast.makeText(EveryThingWithTAGActivity.this, "Error Please try again", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * Asks the server to delete the push request whose id is passed in. It is started only from
	 * parseData in push mode and never reports back to the UI.
	 */
	class removeNotification extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			// The request id is appended exactly as received from the intent, without encoding.
			String url= "https://api.vote-server.example/delete_vote_request.php?request_id="+params[0];
			ServiceHandler sh = new ServiceHandler();
			String jsonStr = sh.makeServiceCall(url, 1);
			
			if (jsonStr != null) {
				Log.d("SERVICE RESPONSE FOR PENDING >>>>>", jsonStr);
			} else{
				Log.d("SERVICE RESPONSE FOR PENDING >>>>>", "IS NULL");
			}
			return null;
		}
	}
}
