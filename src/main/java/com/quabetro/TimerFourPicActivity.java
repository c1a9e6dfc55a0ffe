/*
 * Shows a four-picture post with a live countdown to the end of its voting, then leads to its
 * results. onCreate reads the post from one of two sources: a server JSON string in the "response"
 * extra, or separate extras when the post is opened from history. It then fills the vote counter
 * and helper button, loads the four images, and starts a one-second CountDownTimer. The stop
 * button confirms first, then runs StopTimer, which asks the server to end the post early and, on
 * success, offers the pie-chart results. The fields postID, who, helper_listStr, helper_array and
 * isVotingDone are set in onCreate and read later by the click handlers that launch the result and
 * helper screens.
 */
package com.quabetro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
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

/**
 * The activity <code>TimerFourPicActivity.java</code> class extends
 * <code>Activity</code> to timer activity for four picture.
 * 
 */

public class TimerFourPicActivity extends Activity {

	/**
	 * Millisecond units used by onTick to split the remaining time; DAY is 86,400,000, which still
	 * fits in an int.
	 */
	private static final int SECOND = 1000;
	private static final int MINUTE = 60 * SECOND;
	private static final int HOUR = 60 * MINUTE;
	private static final int DAY = 24 * HOUR;

	/**
	 * Passed on to the pie-chart and helper-vote screens; it is assigned only in the "helpers"
	 * branch of onCreate and stays null otherwise.
	 */
	private String[] helper_array;
	private ImageView firstImageView, secondImageView, thirdImageView,
			fourImageView;
	private TextView timerTxtView, votesTxtView;
	private Button stopTimerButton, btn_timer_helper;
	private LinearLayout showResultBtn;
	/**
	 * Countdown length in milliseconds, taken from the JSON "timer" field or from the
	 * "remainingTime" extra; it stays 0 if neither supplies a value.
	 */
	private long time;
	/**
	 * postID identifies the post in the stop request and on the result screens; who first comes
	 * from the "who" extra and is overwritten by the JSON "who" field when a response is present.
	 */
	private String postID = "", timerText = "", who = "";
	private String helper_listStr;
	/**
	 * Created once in onCreate; it is cancelled on back navigation, in the exit dialog, in
	 * onDestroy and after a successful stop, so ticks do not keep updating views.
	 */
	private CountDownTimer mCountDownTimer;
	private String[] imageURL;
	private ProgressBar pBar1, pBar2, pBar3, pBar4;
	private DisplayImageOptions options;
	/**
	 * Process-wide singleton, initialised in onCreate if that has not happened yet.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton
															// instance
	private boolean isHistoryView = false, isVotingDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer_fourpic);

		AdView adView = (AdView) findViewById(R.id.adView); // Creating
														// Banner-Adds...
		AdRequest adrequest = new AdRequest.Builder().build();
		adView.loadAd(adrequest);
		// Preloads the interstitial shared through MainTabActivity so it is ready to show when the
		// results screen opens.
		MainTabActivity.interstitialAds.loadAd(MainTabActivity.request); // Loading
																			// Ad
																			// to
																			// Display
																			// in
																			// Next
																			// Request
		
		imageURL = new String[4];

		// setting image loading...
		if (!imageLoader.isInited()) {
			// The loader has to be initialised before displayImage is used; the default
			// configuration is built from this activity's context.
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		// The same placeholder is used while loading, for an empty URI and on failure; images are
		// downsampled by powers of two, cached in memory and on disk, and drawn with a corner
		// radius of 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_background)
				.showImageForEmptyUri(R.drawable.image_background)
				.showImageOnFail(R.drawable.image_background)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		
		pBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		pBar2 = (ProgressBar) findViewById(R.id.progressBar2);
		pBar3 = (ProgressBar) findViewById(R.id.progressBar3);
		pBar4 = (ProgressBar) findViewById(R.id.progressBar4);

		getIntent().getExtras().getStringArray("Arraykey");
		showResultBtn = (LinearLayout) findViewById(R.id.activity_timer_fourpic_ll_result);
		btn_timer_helper = (Button) findViewById(R.id.btn_timer_helper);
		timerTxtView = (TextView) findViewById(R.id.activity_timer_fourpic_tv_timer);
		firstImageView = (ImageView) findViewById(R.id.activity_timer_fourpic_iv_first);
		secondImageView = (ImageView) findViewById(R.id.activity_timer_fourpic_iv_second);
		thirdImageView = (ImageView) findViewById(R.id.activity_timer_fourpic_iv_third);
		fourImageView = (ImageView) findViewById(R.id.activity_timer_fourpic_iv_four);
		stopTimerButton = (Button) findViewById(R.id.activity_timer_fourpic_btn_stoptimer);
		votesTxtView = (TextView) findViewById(R.id.activity_timer_fourpic_tv_votes);
		
		// if flow comes from Helper-Strategy then..
		if (getIntent().getStringExtra("who") != null
				&& getIntent().getStringExtra("who").equalsIgnoreCase(
						"helpers")) {
			// Helper flow: the result button is shown at once, and the counter reads voted/total
			// from the extras.
			who = getIntent().getStringExtra("who"); 
			showResultBtn.setVisibility(View.VISIBLE);
			btn_timer_helper.setVisibility(View.VISIBLE);
			helper_listStr = getIntent().getStringExtra("helper_list");
			helper_array = getIntent().getStringArrayExtra("helper_array");
			Log.e("helper_array Size >> ", "> " + helper_array.length);

			// The literal text "Null" marks a post with no votes yet. Otherwise, for example,
			// voted_count "3" and total_count "5" display "3/5" and let the result button open the
			// pie chart.
			if (!getIntent().getStringExtra("voted_count").equalsIgnoreCase(
					"Null")) {
				isVotingDone = true;
				votesTxtView.setText(getIntent().getStringExtra("voted_count") + "/"
						+ getIntent().getStringExtra("total_count"));
			} else {
				isVotingDone = false;
				votesTxtView.setText("0/"
						+ getIntent().getStringExtra("total_count"));
			}
		} else {
			// Non-helper flow: any nonzero "totalVotes" sets isVotingDone, so "0" sends the result
			// button to NoResultActivity instead of the chart.
			btn_timer_helper.setVisibility(View.GONE);

			if (getIntent().getStringExtra("totalVotes") != null) {
				votesTxtView.setText("Votes : "
						+ getIntent().getStringExtra("totalVotes"));
				int totalVotes = Integer.parseInt(getIntent().getStringExtra("totalVotes"));
				if (totalVotes == 0) {
					isVotingDone = false;
				} else {
					isVotingDone = true;
				}
			} else {
				votesTxtView.setText("Votes : 0");
				isVotingDone = false;
			}
		}

		// A "response" extra holds the server reply for a freshly created post; without it, the
		// post's fields come from individual extras.
		if (getIntent().getStringExtra("response") != null) {
			strResponse = getIntent().getStringExtra("response");
			getIntent().getExtras().getIntArray("TimerArray");
			try {
				// Expected shape: {"value":{post_id, timer, who, helpers_list,
				// images:{image1..image4}}}. A missing key throws JSONException and skips the rest
				// of the block, leaving time at 0 so the timer finishes at once.
				JSONObject jsonObject = new JSONObject(strResponse);
				JSONObject mainObject = jsonObject.getJSONObject("value");
				postID = mainObject.getString("post_id");
				timerText = mainObject.getString("timer");
				who = mainObject.getString("who");
				// "all" means no helper list. Any other value reads the comma-separated
				// helpers_list and shows zero votes out of its size, e.g. "a,b,c" gives "0/3".
				if (mainObject.getString("who").equalsIgnoreCase("all")) {
					btn_timer_helper.setVisibility(View.GONE);
				} else {
					helper_listStr = mainObject.getString("helpers_list");
					String[] totalHelper = helper_listStr.split(",");
					votesTxtView.setText("0/" + totalHelper.length);
					btn_timer_helper.setVisibility(View.VISIBLE);
				}

				// The timer text has the form "D-H-M-S". For example, "1-2-3-4" becomes 86,400,000
				// + 7,200,000 + 180,000 + 4,000 = 93,784,000 ms.
				String[] separated = timerText.split("-");
				time = Long.valueOf(separated[0]) * 24 * 60 * 60 * 1000 // Day-Timing...
						+ Long.valueOf(separated[1]) * 1000 * 60 * 60 // Hour-Timing...
						+ Long.valueOf(separated[2]) * 1000 * 60 // Minute-Timing...
						+ Long.valueOf(separated[3]) * 1000; // Second-Timing...
																
				JSONObject joImages = mainObject.getJSONObject("images");
				imageURL[0] = joImages.getString("image1");
				imageURL[1] = joImages.getString("image2");
				imageURL[2] = joImages.getString("image3");
				imageURL[3] = joImages.getString("image4");

				showImages(imageURL[0], imageURL[1], imageURL[2], imageURL[3]); // Calling
																				// to
																				// display
																				// images...

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// History entry: remaining time comes from "remainingTime" with a default of 0, and
			// isHistoryView lets back navigation finish without asking.
			postID = getIntent().getStringExtra("post_id");
			showImages(getIntent().getStringExtra("imgUrl1"), getIntent()
					.getStringExtra("imgUrl2"), getIntent().getStringExtra(
					"imgUrl3"), getIntent().getStringExtra("imgUrl4")); // Calling
																			// to
																			// display
																			// images...
			time = getIntent().getLongExtra("remainingTime", 0);
			isHistoryView = true;
		}

		// Ticks once per second; the callbacks run on the main thread that created the timer, so
		// they update views directly.
		mCountDownTimer = new CountDownTimer(time, 1 * SECOND) {

			public void onTick(long millisUntilFinished) { 

				// Peels off each unit by division and keeps the remainder. For 93,784,000 ms: 1
				// day leaves 7,384,000, 2 hours leave 184,000, 3 minutes leave 4,000, and 4
				// seconds leave 0.
				long remain = millisUntilFinished;
				StringBuffer resultStr = new StringBuffer("");

				if (remain > DAY) { // if have remain days...
					resultStr.append((remain / DAY)
							+ getResources().getString(R.string.day) + " : "); // Display-Day
																				// Timing...
					remain = remain % DAY;
				} else { // if not having remain days then display 0 as days...
					// A unit with no whole amount is written as 0, so every tick shows all four
					// fields.
					resultStr.append(0 + getResources().getString(R.string.day)
							+ " : "); // setting Zero-Timing...
				}

				if (remain > HOUR) { // if have remain hours...
					resultStr.append((remain / HOUR)
							+ getResources().getString(R.string.hours) + " : "); // display-Hour
																					// Timing...
					remain = remain % HOUR;
				} else { // if not having remain hours then display 0 as
							// hours...
					resultStr.append(0 + getResources().getString(R.string.hours)
							+ " : "); // setting Zero-Timing...
				}

				if (remain > MINUTE) {
					resultStr.append((remain / MINUTE)
							+ getResources().getString(R.string.minutes)
							+ " : "); // display-Minutes Timing...
					remain = remain % MINUTE;
				} else {
					resultStr.append(0
							+ getResources().getString(R.string.minutes)
							+ " : "); // setting Zero-Timing...
				}

				if (remain > SECOND) {
					resultStr.append((remain / SECOND)
							+ getResources().getString(R.string.seconds)); // display-Seconds
																			// Timing...
					remain = remain % SECOND;
				} else {
					resultStr
							.append(0
									+ getResources().getString(R.string.seconds)); // setting
																					// Zero-Timing...
				}

				timerTxtView.setText(resultStr.toString());
			}

			// At zero the text is set to fixed all-zero fields, the result button is revealed, and
			// the stop button is disabled and hidden so no stop request can follow expiry.
			public void onFinish() {
				timerTxtView.setText("00 "
						+ getResources().getString(R.string.day)
						+ " : 00 "
						+ getResources().getString(R.string.hours)
						+ " : 00 "
						+ getResources().getString(R.string.minutes)
						+ " : 00 "
						+ getResources().getString(R.string.seconds));
				showResultBtn.setVisibility(View.VISIBLE);

				stopTimerButton.setEnabled(false);
				stopTimerButton.setVisibility(View.INVISIBLE);
			}

		}.start();

		// Stopping needs confirmation; YES starts the StopTimer network task, and NO only closes
		// the dialog.
		stopTimerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						TimerFourPicActivity.this);

				alertDialog.setTitle("Alert message:");
				alertDialog.setMessage("Do you want to stop timer?");

				alertDialog.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// request for the Time End...
								new StopTimer().execute();
							}
						});

				alertDialog.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});

				alertDialog.show();
			}
		});

		ImageView backPress = (ImageView) findViewById(R.id.activity_timer_fourpic_iv_back);
		backPress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same rule as onBackPressed: history entries close directly, and new posts ask
				// first.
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
				
				// isVotingDone chooses between the pie chart (helper data, value 4, post id, who)
				// and NoResultActivity (post id only). Both use request code 500, whose result
				// only triggers the reverse slide in onActivityResult.
				if (isVotingDone) {
					Intent intent = new Intent(TimerFourPicActivity.this,
							PieChartActivity.class);
					intent.putExtra("helper_listStr", helper_listStr);
					intent.putExtra("helper_array", helper_array);
					intent.putExtra("value", 4);
					intent.putExtra("postId", postID);
					intent.putExtra("who", who);
					startActivityForResult(intent, 500);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
					// The interstitial is shown only if it has already loaded; otherwise it is
					// skipped and onResume requests another.
					if (MainTabActivity.interstitialAds.isLoaded()) {
						MainTabActivity.interstitialAds.show();
					}
				} else {
					Intent mIntent = new Intent(TimerFourPicActivity.this,
							NoResultActivity.class);
					mIntent.putExtra("postid", postID);
					startActivityForResult(mIntent, 500);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}
		});

		// Hands the helper list string and array to HelperVoteShow.
		btn_timer_helper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(TimerFourPicActivity.this,
						HelperVoteShow.class);
				mIntent.putExtra("helper_listStr", helper_listStr);
				mIntent.putExtra("helper_array", helper_array);
				startActivityForResult(mIntent, 500);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
	}

	// Method to Display Images...
	private void showImages(String imageURL1, String imageURL2,
			String imageURL3, String imageURL4) {

		// Each of the four slots uses the same listener with its own progress bar and view. The
		// spinner shows on start and hides on failure or completion, and clearing the background
		// on completion removes the layout's backdrop behind the picture.
		imageLoader.displayImage(imageURL1, firstImageView, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						pBar1.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						pBar1.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The fade-in plays once per URI, tracked in the static
						// Utils.displayedImages, so images already seen elsewhere appear without
						// animation. A null bitmap skips the animation but still hides the
						// spinner.
						if (loadedImage != null) {
							ImageView imageView = (ImageView) view;
							boolean firstDisplay = !Utils.displayedImages
									.contains(imageUri);
							if (firstDisplay) {
								FadeInBitmapDisplayer.animate(imageView, 500);
								Utils.displayedImages.add(imageUri);
							}
						}
						pBar1.setVisibility(View.GONE);
						firstImageView.setBackgroundResource(0);
					}
				});

		// Second slot: same handling with pBar2 and secondImageView.
		imageLoader.displayImage(imageURL2, secondImageView, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						pBar2.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						pBar2.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							ImageView imageView = (ImageView) view;
							boolean firstDisplay = !Utils.displayedImages
									.contains(imageUri);
							if (firstDisplay) {
								FadeInBitmapDisplayer.animate(imageView, 500);
								Utils.displayedImages.add(imageUri);
							}
						}
						pBar2.setVisibility(View.GONE);
						secondImageView.setBackgroundResource(0);
					}
				});

		// Third slot: same handling with pBar3 and thirdImageView.
		imageLoader.displayImage(imageURL3, thirdImageView, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						pBar3.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						pBar3.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							ImageView imageView = (ImageView) view;
							boolean firstDisplay = !Utils.displayedImages
									.contains(imageUri);
							if (firstDisplay) {
								FadeInBitmapDisplayer.animate(imageView, 500);
								Utils.displayedImages.add(imageUri);
							}
						}
						pBar3.setVisibility(View.GONE);
						thirdImageView.setBackgroundResource(0);
					}
				});
		// Fourth slot: same handling with pBar4 and fourImageView.
		imageLoader.displayImage(imageURL4, fourImageView, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						pBar4.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						pBar4.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							ImageView imageView = (ImageView) view;
							boolean firstDisplay = !Utils.displayedImages
									.contains(imageUri);
							if (firstDisplay) {
								FadeInBitmapDisplayer.animate(imageView, 500);
								Utils.displayedImages.add(imageUri);
							}
						}
						pBar4.setVisibility(View.GONE);
						fourImageView.setBackgroundResource(0);
					}
				});

	}

	/**
	 * Raw JSON from the "response" extra, parsed in onCreate; it stays empty for history entries.
	 */
	private String strResponse = "";

	@Override
	public void onBackPressed() {
		// History entries cancel the timer and finish; new posts go through the confirmation
		// dialog.
		if (isHistoryView) {
			mCountDownTimer.cancel();
			finish();
		} else {
			backPressedDilaog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requests a fresh interstitial when returning here, e.g. after one was shown before
		// opening the results.
		if (!MainTabActivity.interstitialAds.isLoaded()) {
			MainTabActivity.interstitialAds.loadAd(MainTabActivity.request);
		}
	}

	// method to make dialog on back button press...
	void backPressedDilaog() {

		// YES cancels the countdown before finishing so no tick reaches the closing views; NO only
		// dismisses the dialog.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				TimerFourPicActivity.this);

		alertDialog.setTitle(getResources()
				.getString(R.string.exit_screen));
		alertDialog.setMessage(getResources().getString(
				R.string.cometohistory));

		alertDialog.setPositiveButton(
				getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCountDownTimer.cancel();
						dialog.dismiss();
						finish();
					}

				});

		alertDialog.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alertDialog.create();
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores request code, result code and data; every return from a child screen just plays
		// the reverse slide animation.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops further onTick calls after the activity is gone.
		if (mCountDownTimer != null)
			mCountDownTimer.cancel();
	}

	// class to finish timer...
	class StopTimer extends AsyncTask<Void, Void, Void> {

		/**
		 * Modal spinner shown from onPreExecute until onPostExecute.
		 */
		ProgressDialog pDialog;
		/**
		 * mainObject stays null if the server returns nothing or the reply cannot be parsed.
		 * success becomes true only when the reply's "success" field is true.
		 */
		JSONObject mainObject = null;
		boolean success = false;

		protected void onPreExecute() {
			super.onPreExecute();
			// Creating Dialog-progress...
			pDialog = ProgressDialog
					.show(TimerFourPicActivity.this, "", "please wait...");
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
      // The request carries the post id and the current user id read through
      // SharedPreferenceUtils.
      String serviceURL = "https://server.example/stoptimer.php?postid="+ 
    		    postID+ "&userid=" + SharedPreferenceUtils.getUserID(TimerFourPicActivity.this);

			String jsonStr = sh.makeServiceCall(serviceURL, 1);
			// A null reply returns early with success false, so onPostExecute shows the generic
			// failure toast.
			if (jsonStr == null)
				return null;
			try {
				mainObject = new JSONObject(jsonStr);
				success = mainObject.getBoolean("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the UI thread, so the runOnUiThread calls below execute their Runnable at once.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (pDialog.isShowing())
				pDialog.dismiss();
			if (success) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							
							// Success path: stop the countdown, zero the display as onFinish does
							// (the stop button stays visible), toast the server's "value" message,
							// then ask in a non-cancelable dialog whether to view the results.
							mCountDownTimer.cancel();
							timerTxtView.setText("00 "
									+ getResources().getString(R.string.day)
									+ " : 00 "
									+ getResources().getString(R.string.hours)
									+ " : 00 "
									+ getResources()
											.getString(R.string.minutes)
									+ " : 00 "
									+ getResources()
											.getString(R.string.seconds));
							Toast.makeText(TimerFourPicActivity.this,
									mainObject.getString("value"),
									Toast.LENGTH_LONG).show();
							showResultBtn.setVisibility(View.VISIBLE);

							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									TimerFourPicActivity.this);

							alertDialog
									.setTitle(getResources()
											.getString(
													R.string.stop_timer));
							alertDialog.setCancelable(false);

							alertDialog
									.setMessage(getResources().getString(
											R.string.see_result));

							alertDialog
									.setPositiveButton(
											getResources().getString(
													R.string.yes),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Opens the pie chart with the same extras as the
													// result button except "who", then shows the
													// interstitial if it is loaded.
													dialog.dismiss();
													Intent intent = new Intent(
															TimerFourPicActivity.this,
															PieChartActivity.class);
													intent.putExtra(
															"helper_listStr",
															helper_listStr);
													intent.putExtra(
															"helper_array",
															helper_array);
													intent.putExtra("value", 4);
													intent.putExtra("postId",
															postID);
													startActivityForResult(
															intent, 500);
													overridePendingTransition(
															R.anim.slide_in_right,
															R.anim.slide_out_left);
													if (MainTabActivity.interstitialAds
															.isLoaded()) {
														MainTabActivity.interstitialAds
																.show();
													}
												}

											});

							alertDialog.setNegativeButton(
									getResources().getString(R.string.no),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Declining the results closes this screen as well.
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
						try {
							// Failure path: with no parsed reply a generic string is shown;
							// otherwise the server's "value" text explains the refusal.
							Toast.makeText(TimerFourPicActivity.this,
									mainObject == null ? getResources().getString(R.string.toast_request_failed)
											: mainObject.getString("value"),
									Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

}
