/*
 * Shows a countdown for one post with its image and vote count, and lets the user stop it early or
 * open the results. onCreate reads the launching Intent in one of two modes. With a "response"
 * JSON extra it parses the post id, the helper audience, the timer string and the image URL.
 * Without it, it reads the imgUrl, post_id and remainingTime extras and marks the screen as a
 * history view. Either way the millisecond total drives one CountDownTimer in mCountDownTimer,
 * which the back paths, StopTimer and onDestroy cancel. StopTimer calls the server off the UI
 * thread, then zeroes the display and offers the result screen.
 */
package com.quabetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quabetro.piechart.PieChartActivity;
import com.quabetro.tabs.MainTabActivity;
import com.quabetro.utils.ServiceHandler;
import com.quabetro.utils.SharedPreferenceUtils;
import com.quabetro.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class TimerActivity extends Activity {

	public static int red=5,green=4,amber=3,blue=3;

	/**
	 * Builder for the leave-screen dialog, rebuilt on every call to backPressedDilaog.
	 */
	private AlertDialog.Builder alertDialog;
	/**
	 * Countdown length in milliseconds, set in onCreate before the timer is built from it.
	 */
	private long time;
	private Button stopTimerButton,btn_timer_helper;
	private LinearLayout showResultBtn;
	private TextView timerTxtView, votesTxtView;
	private ProgressBar pBar;
	private AdRequest request;
	/**
	 * Unit sizes in milliseconds; DAY is 86,400,000, which still fits in an int, and each is
	 * multiplied by a long before being summed.
	 */
	private static final int SECOND = 1000;
	private static final int MINUTE = 60 * 1000;
	private static final int HOUR = 60 * 60 * 1000;
	private static final int DAY = 24 * 60 * 60 * 1000;

	private String strResponse = "", postID = "", timerText = "";
	private String imageURL = "";
	private CountDownTimer mCountDownTimer;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;
	private ImageView mImageView;
	/**
	 * isHistoryView is true only when the Intent had no "response" extra, and then back exits
	 * without asking. isVotingDone picks PieChartActivity over NoResultActivity when the result
	 * button is pressed.
	 */
	private boolean isHistoryView = false,isVotingDone=false;

	private String who="";
	private String helper_listStr;
	private String helper_array[];


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// A window feature must be requested before setContentView adds content, so this call
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer);

		AdView ad=(AdView) findViewById(R.id.adView);
		request=new AdRequest.Builder()
				.build(); 
		ad.loadAd(request);

		// Preloads the interstitial shared through MainTabActivity so it is ready when the result
		// chart opens.
		MainTabActivity.interstitialAds.loadAd(MainTabActivity.request);

		// The ImageLoader singleton is initialised only once per process; later activities reuse
		// that configuration.
		if(!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(TimerActivity.this));
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_background)
		.showImageForEmptyUri(R.drawable.image_background)
		.showImageOnFail(R.drawable.image_background)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(20))
		.build();

		pBar = (ProgressBar) findViewById(R.id.progressBar);
		showResultBtn = (LinearLayout) findViewById(R.id.activity_timer_ll_result);
		mImageView = (ImageView) findViewById(R.id.activity_timer_iv_pic);
		btn_timer_helper=(Button)findViewById(R.id.btn_timer_helper);
		timerTxtView = (TextView) findViewById(R.id.activity_timer_tv_timer);
		stopTimerButton = (Button) findViewById(R.id.activity_timer_btn_stoptimer);
		votesTxtView = (TextView) findViewById(R.id.activity_timer_tv_votes);

		// Helper-audience mode: shows the helper button and reads the helper list and array passed
		// in, plus voted/total counts.
		if(getIntent().getStringExtra("who")!=null && getIntent().getStringExtra("who").equalsIgnoreCase("helpers")){
			who=getIntent().getStringExtra("who");
			showResultBtn.setVisibility(View.VISIBLE);
			btn_timer_helper.setVisibility(View.VISIBLE);
			helper_listStr=getIntent().getStringExtra("helper_list");
			helper_array=getIntent().getStringArrayExtra("helper_array");
			Log.e("helper_array Size >> ",""+"> "+helper_array.length);
			// The literal text "Null", in any case, means no votes yet, so the label shows 0 over
			// the total and results go to NoResultActivity.
			if(!getIntent().getStringExtra("voted_count").equalsIgnoreCase("Null")){
				isVotingDone=true;
				votesTxtView.setText(getIntent().getStringExtra("voted_count")+"/"+getIntent().getStringExtra("total_count"));
			}else{
				isVotingDone=false;
				votesTxtView.setText("0/"+getIntent().getStringExtra("total_count"));
			}
		}else{
			btn_timer_helper.setVisibility(View.GONE);
			// Open-audience mode: any nonzero totalVotes counts as voting done, while a missing
			// extra or "0" leaves it false.
			if(getIntent().getStringExtra("totalVotes")!=null){
				votesTxtView.setText(getResources().getString(R.string.votes)+": "+getIntent().getStringExtra("totalVotes"));
				Log.e("Total Votes>>>>>>>>", ""+getIntent().getStringExtra("totalVotes"));
				if(Integer.parseInt(getIntent().getStringExtra("totalVotes"))==0) isVotingDone=false; else isVotingDone=true;
			}  else{
				votesTxtView.setText(getResources().getString(R.string.votes)+": 0");
				isVotingDone=false;
			}

		}

		// A "response" extra means the screen was opened right after posting, so its JSON
		// overrides the post id, audience and helper-button visibility set above.
		if (getIntent().getStringExtra("response") != null) {
			getIntent().getExtras().getIntArray("TimerArray");

			strResponse = getIntent().getStringExtra("response");
			try {
				JSONObject mainObject = new JSONObject(strResponse);
				JSONObject subObject = mainObject.getJSONObject("value");

				postID = subObject.getString("post_id");
				timerText = subObject.getString("timer");
				who=subObject.getString("who");

				// For a helper audience the total is the number of comma-separated entries, e.g.
				// "a,b,c" gives a label of "0/3".
				if(subObject.getString("who").equalsIgnoreCase("all")){
					btn_timer_helper.setVisibility(View.GONE);
				}else{
					helper_listStr=subObject.getString("helpers_list");
					String[] totalHelper=helper_listStr.split(",");
					votesTxtView.setText("0/"+totalHelper.length);
					btn_timer_helper.setVisibility(View.VISIBLE);
				}

				// timer format: days-hours-minutes-seconds
				String separated[] = timerText.split("-");


				Log.v("TIMER VALUE AFTER PARSE ::", separated[0]+" , "+separated[1]+" , "+separated[2]+" , "+separated[3]);
				// Timer "1-2-3-4" gives 1*86,400,000 + 2*3,600,000 + 3*60,000 + 4*1,000 =
				// 93,784,000 ms; the string needs at least four dash-separated numeric fields.
				time = ((Long.valueOf(separated[0]) * DAY) + (Long.valueOf(separated[1]) * HOUR)
						+ (Long.valueOf(separated[2]) * MINUTE) + (Long.valueOf(separated[3]) * SECOND));
				Log.i("TOTAL TIME TO RUN :: ", time + "");

				JSONObject image = subObject.getJSONObject("images");
				imageURL=image.getString("image1");
				Log.e("IMAGE URL :: "," to show >>>  "+imageURL);
				// The listener shows the spinner while loading and hides it on failure. On success
				// it fades the image in only the first time its URI is seen in the shared
				// Utils.displayedImages set, then clears the placeholder background.
				imageLoader.displayImage(imageURL, mImageView,options,new SimpleImageLoadingListener(){
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						pBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						pBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							ImageView imageView = (ImageView) view;
							boolean firstDisplay = !Utils.displayedImages.contains(imageUri);
							if (firstDisplay) {
								FadeInBitmapDisplayer.animate(imageView, 500);
								Utils.displayedImages.add(imageUri);
							}
						}
						pBar.setVisibility(View.GONE);
						mImageView.setBackgroundResource(0);
					}				});

			} catch (JSONException e1) {
				e1.printStackTrace();
			}


		} else {
			// History mode loads the image from the imgUrl extra with the same spinner and
			// fade-once handling as above.
			imageLoader.displayImage(getIntent().getStringExtra("imgUrl"), mImageView,options,new SimpleImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					pBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					pBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if (loadedImage != null) {
						ImageView imageView = (ImageView) view;
						boolean firstDisplay = !Utils.displayedImages.contains(imageUri);
						if (firstDisplay) {
							FadeInBitmapDisplayer.animate(imageView, 500);
							Utils.displayedImages.add(imageUri);
						}
					}
					pBar.setVisibility(View.GONE);
					mImageView.setBackgroundResource(0);
				}				
			});
			time = getIntent().getLongExtra("time", 0);
			postID = getIntent().getStringExtra("post_id");
			// The countdown length comes from remainingTime, defaulting to 0 when absent.
			time = getIntent().getLongExtra("remainingTime", 0);
			// Marks history mode, so the back button and back key close the screen without the
			// confirmation dialog.
			isHistoryView = true;
		}

		// Ticks once per second and is started at once. Each tick also makes the result button
		// visible.
		mCountDownTimer = new CountDownTimer(time, SECOND) {


			@Override
			public void onTick(long millisUntilFinished) {
				showResultBtn.setVisibility(View.VISIBLE);

				// Splits the remaining time into units, largest first, keeping only the remainder
				// each time. E.g. 93,784,000 ms gives 1 day, then 7,384,000 leaves 2 hours, then
				// 184,000 leaves 3 minutes, then 4,000 leaves 4 seconds.
				StringBuffer timeLeftText = new StringBuffer("");
				if (millisUntilFinished > DAY) {
					timeLeftText.append(millisUntilFinished / DAY).append(getResources().getString(R.string.day)+" : ");
					millisUntilFinished %= DAY;
				}else{
					timeLeftText.append(0).append(getResources().getString(R.string.day)+" : ");
				}
				if (millisUntilFinished > HOUR) {
					timeLeftText.append(millisUntilFinished / HOUR).append(getResources().getString(R.string.hours)+" : ");
					millisUntilFinished %= HOUR;
				}else{
					timeLeftText.append(0).append(getResources().getString(R.string.hours)+" : ");
				}
				if (millisUntilFinished > MINUTE) {
					timeLeftText.append(millisUntilFinished / MINUTE).append(getResources().getString(R.string.minutes)+" : ");
					millisUntilFinished %= MINUTE;
				}else{
					timeLeftText.append(0).append(getResources().getString(R.string.minutes)+" : ");
				}
				if (millisUntilFinished > SECOND) {
					timeLeftText.append(millisUntilFinished / SECOND).append(getResources().getString(R.string.seconds));
					millisUntilFinished %= SECOND;
				}else{
					timeLeftText.append(0).append(getResources().getString(R.string.seconds));
				}

				timerTxtView.setText(timeLeftText.toString());

			}

			@Override
			public void onFinish() {



				try {

					timerTxtView.setText("00 "+getResources().getString(R.string.day)+" : 00 "+getResources().getString(R.string.hours)+" : 00 "+getResources().getString(R.string.minutes)+" : 00 "+getResources().getString(R.string.seconds));

					showResultBtn.setVisibility(View.VISIBLE);
					stopTimerButton.setEnabled(false);
					stopTimerButton.setVisibility(View.INVISIBLE);
				} catch (Exception ex) {
					Log.e("Exception :: " + getClass().getSimpleName(), ">  " + ex.toString());
				}

			}
		}.start();

		stopTimerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stopping needs confirmation; only YES runs StopTimer, which reaches the server.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(TimerActivity.this);
				alertDialog.setTitle("Alert message:");
				alertDialog.setMessage("Do you want to stop timer?");
				alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new StopTimer().execute();

					}
				});
				alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				alertDialog.show();

			}
		});

		((ImageView) findViewById(R.id.activity_timer_iv_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// History mode closes straight away after cancelling the timer. Otherwise the user
				// is asked to confirm leaving.
				if (isHistoryView) {
					mCountDownTimer.cancel();
					finish();
				} else {
					backPressedDilaog();
				}
			}
		});

		showResultBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Voting done opens the pie chart with the helper data, post id and audience, then
				// shows the preloaded interstitial if it is ready. Otherwise NoResultActivity is
				// opened for the post id.
				if(isVotingDone){
					Intent inn = new Intent(TimerActivity.this,PieChartActivity.class);
					inn.putExtra("helper_listStr", helper_listStr);
					inn.putExtra("helper_array", helper_array);
					inn.putExtra("value",1);
					inn.putExtra("postId", postID);
					inn.putExtra("who", who);
					startActivityForResult(inn, 500);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					if (MainTabActivity.interstitialAds.isLoaded()) {
						MainTabActivity.interstitialAds.show();
					}

				}
				else{
					Intent mIntent=new Intent(TimerActivity.this,NoResultActivity.class);
					mIntent.putExtra("postid", postID);
					startActivityForResult(mIntent,500);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		});

		btn_timer_helper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the helper vote list using the helper list string and array read in
				// onCreate.
				Intent mIntent=new Intent(TimerActivity.this,HelperVoteShow.class);
				mIntent.putExtra("helper_listStr", helper_listStr);
				mIntent.putExtra("helper_array", helper_array);
				startActivityForResult(mIntent,500);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the shared interstitial when returning, in case an earlier one was shown or
		// never loaded.
		if (!MainTabActivity.interstitialAds.isLoaded()) {
			MainTabActivity.interstitialAds.loadAd(MainTabActivity.request);
		}
	}

	/**
	 * Asks before leaving; YES cancels the countdown so no further ticks update this activity,
	 * then finishes it.
	 */
	protected void backPressedDilaog() {
		alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getResources().getString(R.string.exit_screen));
		alertDialog.setMessage(getResources().getString(R.string.cometohistory));
		alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mCountDownTimer.cancel();
				dialog.dismiss();
				finish();

			}
		});
		alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		alertDialog.create();
		alertDialog.show();
	}

	/**
	 * Resolves a content Uri to its MediaStore DATA column by loading a cursor synchronously and
	 * reading the first row.
	 */
	@SuppressLint("NewApi")
	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };

		CursorLoader loader = new CursorLoader(this, uri, projection, null,	null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	public void onBackPressed() {
		// Mirrors the back-arrow handler, but in non-history mode first clears the
		// Utils.AnimateFirstDisplayListener.displayedImages set.
		if (isHistoryView) {
			mCountDownTimer.cancel();
			finish();
		} else {
			Utils.AnimateFirstDisplayListener.displayedImages.clear();
			backPressedDilaog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every child screen here is opened with request code 500 and a slide-in animation, so any
		// return plays the reverse slide; the result itself is not read.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timer so pending ticks do not touch views after the activity is gone;
		// null-checked in case onCreate did not get as far as creating it.
		if (mCountDownTimer != null)
			mCountDownTimer.cancel();
	}

	/**
	 * Sends the stop request for postID. The parsed reply is kept in mainObject and its "success"
	 * flag in success, both read back on the UI thread in onPostExecute.
	 */
	class StopTimer extends AsyncTask<Void, Void, Void> {

		ProgressDialog pDialog;
		boolean success = false;
		JSONObject mainObject = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A modal progress dialog blocks further input until onPostExecute dismisses it.
			pDialog = ProgressDialog.show(TimerActivity.this, "", "please wait...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The request carries the post id and the stored user id as query parameters.
			String url = "https://timer-host.example/stoptimer.php?postid=" + postID + "&userid="
					+ SharedPreferenceUtils.getUserID(TimerActivity.this);
			String response = new ServiceHandler().makeServiceCall(url, 1);
			// A null reply returns early with mainObject still null, which the failure branch of
			// onPostExecute reports as a failed request.
			if (response == null)
				return null;

			try {
				mainObject = new JSONObject(response);
				// A reply that parses but lacks a boolean "success" throws here, leaving success
				// false while mainObject is already set.
				success = mainObject.getBoolean("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// onPostExecute already runs on the UI thread, so the posted runnables run later on
			// that same thread.
			if (success) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						try {
							// On success the display is zeroed and the countdown cancelled. The
							// server's "value" text is shown, then a non-cancelable dialog offers
							// the results.
							timerTxtView.setText("00 "+getResources().getString(R.string.day)+" : 00 "+getResources().getString(R.string.hours)+" : 00 "+getResources().getString(R.string.minutes)+" : 00 "+getResources().getString(R.string.seconds));
							mCountDownTimer.cancel();

							showResultBtn.setVisibility(View.VISIBLE);
							Toast.makeText(TimerActivity.this, mainObject.getString("value"), Toast.LENGTH_LONG).show();
							final AlertDialog.Builder alertDialog = new AlertDialog.Builder(TimerActivity.this);
							alertDialog.setTitle(getResources().getString(R.string.timer_stopped));
							alertDialog.setCancelable(false);
							alertDialog.setMessage(getResources().getString(R.string.see_result));
							alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent inn = new Intent(TimerActivity.this,PieChartActivity.class);
									inn.putExtra("helper_listStr", helper_listStr);
									inn.putExtra("helper_array", helper_array);
									inn.putExtra("value",1);
									inn.putExtra("postId", postID);
									// Opens the chart without the "who" extra that the result
									// button passes; a NO answer instead finishes the activity.
									startActivityForResult(inn, 500);
									overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
									if (MainTabActivity.interstitialAds.isLoaded()) {
										MainTabActivity.interstitialAds.show();
									}

								}
							});
							alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									finish();
								}
							});

							alertDialog.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// no parsed response when the request or JSON parsing failed
						if (mainObject == null) {
							Toast.makeText(TimerActivity.this, getResources().getString(R.string.toast_request_failed), Toast.LENGTH_LONG).show();
							return;
						}
						try {
							// When a reply was parsed but success is false, the server's own
							// "value" message is shown instead of the generic failure text.
							Toast.makeText(TimerActivity.this, mainObject.getString("value"), Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
}
