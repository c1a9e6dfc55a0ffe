/*
 * Shows a two-image post with a countdown. It is opened either for a freshly created post,
 * described by a JSON "response" extra, or from history, with image URLs and the remaining
 * milliseconds passed as extras. onCreate reads the extras to choose helper mode or public-vote
 * mode and to set the vote text. It turns the timer into milliseconds, starts a CountDownTimer and
 * wires the buttons. Fields set in onCreate (postID, who, helper_listStr, helper_array,
 * isVotingDone, isHistoryView) are read later by the click handlers and by StopTimer. StopTimer
 * asks the backend to end the timer and, on success, offers the results screen; the countdown is
 * cancelled on exit and in onDestroy.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class TimerTwoPicActivity extends Activity {

	private TextView timerTxtView;
	private ImageView firstImageView, secondImageView;
	private Button stopTimerButton,btn_timer_helper;
	/**
	 * postID comes from the JSON response or the "post_id" extra; StopTimer's URL and the result
	 * screens use it.
	 */
	private String strResponse = "", postID = "",timerText="";
	private CountDownTimer mCountDownTimer;
	private TextView votesTxtView;
	private ProgressBar pBar1, pBar2;
	private String helper_listStr;
	private String[] helper_array;
	private LinearLayout showResultBtn;
	/**
	 * Remaining time in milliseconds handed to the CountDownTimer; it stays 0 if neither path sets
	 * it, and the timer then finishes at once.
	 */
	private long time;
	private ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton
																// instance
	private String[] imageURL;
	private DisplayImageOptions options;
	/**
	 * isHistoryView is set only on the path without a "response" extra and lets back exit without
	 * confirmation; isVotingDone picks the pie chart or the no-result screen.
	 */
	private boolean isHistoryView = false, isVotingDone = false;
	private String who="";

	/**
	 * Durations in milliseconds; DAY is 86,400,000, which still fits in an int.
	 */
	private final static int SECOND = 1000;
	private final static int MINUTE = 60 * SECOND;
	private final static int HOUR = 60 * MINUTE;
	private final static int DAY = 24 * HOUR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer_twopic);

		AdView ad = (AdView) findViewById(R.id.adView);
		ad.loadAd(MainTabActivity.request);

		// Preloads the shared interstitial that is shown when the results screen opens.
		MainTabActivity.interstitialAds.loadAd(MainTabActivity.request);

		imageURL = new String[2];
		// The loader is a process-wide singleton, so it is configured only on first use.
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// The same placeholder is used while loading, for an empty URI and on failure; bitmaps are
		// downsampled by powers of two, cached in memory and on disk, and drawn with corner radius
		// 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_background)
				.showImageForEmptyUri(R.drawable.image_background)
				.showImageOnFail(R.drawable.image_background)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();

		pBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		pBar2 = (ProgressBar) findViewById(R.id.progressBar2);

		showResultBtn = (LinearLayout) findViewById(R.id.activity_timer_twopic_ll_result);
		btn_timer_helper=(Button)findViewById(R.id.btn_timer_helper);

		getIntent().getExtras().getStringArray("Arraykey");

		timerTxtView = (TextView) findViewById(R.id.activity_timer_twopic_tv_timer);

		firstImageView = (ImageView) findViewById(R.id.activity_timer_twopic_iv_first);
		secondImageView = (ImageView) findViewById(R.id.activity_timer_twopic_iv_second);
		stopTimerButton = (Button) findViewById(R.id.activity_timer_twopic_btn_stoptimer);
		votesTxtView = (TextView) findViewById(R.id.activity_timer_twopic_tv_votes);
		
		
		
		// Helper mode applies when "who" equals "helpers", ignoring case; here "voted_count",
		// "total_count" and "helper_array" are expected to be present. A voted_count of "Null"
		// means nobody voted yet, so the text becomes "0/total"; otherwise, for example, "3" and
		// "5" give "3/5".
		if(getIntent().getStringExtra("who")!=null && getIntent().getStringExtra("who").equalsIgnoreCase("helpers")){
			who=getIntent().getStringExtra("who");
			showResultBtn.setVisibility(View.VISIBLE);
			btn_timer_helper.setVisibility(View.VISIBLE);
			helper_listStr=getIntent().getStringExtra("helper_list");
			helper_array=getIntent().getStringArrayExtra("helper_array");
			Log.e("helper_array Size >> ", "> "+helper_array.length);
			if(!getIntent().getStringExtra("voted_count").equalsIgnoreCase("Null")){
				isVotingDone=true;
				votesTxtView.setText(getIntent().getStringExtra("voted_count")+"/"+getIntent().getStringExtra("total_count"));
			}else{
				isVotingDone=false;
				votesTxtView.setText("0/"+getIntent().getStringExtra("total_count"));
			}
				
		}
		else{
			btn_timer_helper.setVisibility(View.GONE);
			
			// Public mode: "totalVotes" must parse as an integer, and zero means there are no
			// results to chart.
			if (getIntent().getStringExtra("totalVotes") != null) {
				votesTxtView.setText("Votes : "
						+ getIntent().getStringExtra("totalVotes"));
				if (Integer.parseInt(getIntent().getStringExtra("totalVotes")) == 0)
					isVotingDone = false;
				else
					isVotingDone = true;
			}
			else {
				votesTxtView.setText("Votes : 0");
				isVotingDone = false;
			}
			
			
		}
		

		// New-post path: the response holds "value" with post_id, who, helpers_list, timer and
		// images. This block can overwrite who and the vote text set above; with helpers_list
		// "a,b,c" the text becomes "0/3".
		if (getIntent().getStringExtra("response") != null) {
			strResponse = getIntent().getStringExtra("response");
			Log.e("Next Activity Response ::", strResponse);
			getIntent().getExtras().getIntArray("TimerArray");
			JSONObject mainObject = null, imageUrls;
			try {
				mainObject = new JSONObject(strResponse).getJSONObject("value");
				postID = mainObject.getString("post_id");
				
				who=mainObject.getString("who");
				if(mainObject.getString("who").equalsIgnoreCase("all")){
					btn_timer_helper.setVisibility(View.GONE);
				}
				else{
					helper_listStr=mainObject.getString("helpers_list");					
					String[] totalHelper = helper_listStr.split(",");
					votesTxtView.setText("0/"+totalHelper.length);
					btn_timer_helper.setVisibility(View.VISIBLE);
				}
					
				// timer format: days-hours-minutes-seconds
				timerText = mainObject.getString("timer");
				// The timer must have four dash-separated numbers. "1-2-3-4" gives 86,400,000 +
				// 7,200,000 + 180,000 + 4,000 = 93,784,000 ms; the long literals keep the products
				// out of int range.
				String[] separated = timerText.split("-");
				time = Long.valueOf(separated[0]) * 24l * 60l * 60l * 1000l + Long.valueOf(separated[1]) * 1000l* 60l * 60l + Long.valueOf(separated[2]) * 1000l* 60l + Long.valueOf(separated[3]) * 1000l;
				
				
				imageUrls = mainObject.getJSONObject("images");
				imageURL[0] = imageUrls.getString("image1");
				imageURL[1] = imageUrls.getString("image2");
				showImages(imageURL[0], imageURL[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// History path: the remaining time arrives in milliseconds and defaults to 0 when
			// absent.
			postID = getIntent().getStringExtra("post_id");
			Log.e("Image 1", "" + getIntent().getStringExtra("imgUrl1"));
			Log.e("Image 2", "" + getIntent().getStringExtra("imgUrl2"));
			showImages(getIntent().getStringExtra("imgUrl1"),
					getIntent().getStringExtra("imgUrl2"));
			time = getIntent().getLongExtra("remainingTime", 0);
			isHistoryView = true;
		}

		// Ticks once per second and rebuilds the whole label each time.
		mCountDownTimer = new CountDownTimer(time, SECOND) {

			@Override
			public void onTick(long millisUntilFinished) {

				StringBuffer text = new StringBuffer("");
				// Each unit is peeled off with division and remainder. For 93,784,000 ms this
				// gives 1 day (7,384,000 left), 2 hours (184,000 left), 3 minutes (4,000 left) and
				// 4 seconds. The comparisons are strict, so a remainder of exactly 60,000 shows 0
				// minutes and then 60 seconds.
				if (millisUntilFinished > DAY) {
					text.append(millisUntilFinished / DAY)
							.append((getResources().getString(R.string.day)) + " : ");
					millisUntilFinished %= DAY;
				} else {
					text.append(0).append((getResources().getString(R.string.day)) + " : ");
				}

				if (millisUntilFinished > HOUR) {
					text.append(millisUntilFinished / HOUR)
							.append((getResources().getString(R.string.hours)) + " : ");
					millisUntilFinished %= HOUR;
				} else {
					text.append(0)
							.append((getResources().getString(R.string.hours)) + " : ");
				}

				if (millisUntilFinished > MINUTE) {
					text.append(millisUntilFinished / MINUTE)
							.append((getResources().getString(R.string.minutes)) + " : ");
					millisUntilFinished %= MINUTE;
				} else {
					text.append(0)
							.append((getResources().getString(R.string.minutes)) + " : ");
				}

				if (millisUntilFinished > SECOND) {
					text.append(millisUntilFinished / SECOND).append(
							(getResources().getString(R.string.seconds)));
					millisUntilFinished %= SECOND;
				} else {
					text.append(0).append(
							(getResources().getString(R.string.seconds)));
				}

				timerTxtView.setText(text.toString());
			}

			@Override
			public void onFinish() {
				timerTxtView.setText("00 "+ getResources().getString(R.string.day)
						+ " : 00 "+ getResources().getString(R.string.hours)
						+ " : 00 "+ getResources().getString(R.string.minutes)
						+ " : 00 "+ getResources().getString(R.string.seconds));
				showResultBtn.setVisibility(View.VISIBLE);
				stopTimerButton.setEnabled(false);
				stopTimerButton.setVisibility(View.INVISIBLE);
				
			}

		}.start();

		// Stopping asks for confirmation before StopTimer contacts the backend.
		stopTimerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						TimerTwoPicActivity.this);

				// Setting Dialog Title
				alertDialog.setTitle("Alert message:");

				// Setting Dialog Message
				alertDialog.setMessage("Do you want to stop timer?");

				// Setting Positive "Yes" Button
				alertDialog.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								new StopTimer().execute();
							}
						});

				// Setting Negative "NO" Button
				alertDialog.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});

				// Showing Alert Message
				alertDialog.show();

			}
		});

		ImageView back = (ImageView) findViewById(R.id.activity_timer_twopic_iv_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// History views close at once after cancelling the countdown; other views confirm
				// first through backPressedDilaog.
				if (isHistoryView) {
					mCountDownTimer.cancel();
					finish();
				} else
					backPressedDilaog();

			}
		});

		showResultBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// All child screens use request code 500, whose only effect in onActivityResult is
				// the reverse slide.
				if (isVotingDone) {
					Intent intent = new Intent(TimerTwoPicActivity.this,
							com.quabetro.piechart.PieChartActivity.class);
					intent.putExtra("value", 2);
					intent.putExtra("postId", postID);
					intent.putExtra("who", who);
					intent.putExtra("helper_listStr", helper_listStr);
					intent.putExtra("helper_array", helper_array);
					startActivityForResult(intent, 500);
					overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_left);

					// The interstitial is shown only if it has finished loading; otherwise nothing
					// is shown.
					if (MainTabActivity.interstitialAds.isLoaded())
						MainTabActivity.interstitialAds.show();

				} else {
					Intent mIntent = new Intent(TimerTwoPicActivity.this,
							NoResultActivity.class);
					mIntent.putExtra("postid", postID);
					startActivityForResult(mIntent, 500);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);

				}

			}
		});
		// Passes the same helper list and array to the helper vote screen.
		btn_timer_helper.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(TimerTwoPicActivity.this, HelperVoteShow.class);
				mIntent.putExtra("helper_listStr", helper_listStr);
				mIntent.putExtra("helper_array", helper_array);
				startActivityForResult(mIntent, 500);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

	}

	/**
	 * Loads both images with the shared options; each listener toggles its own progress bar. The
	 * fade-in runs only the first time a URI is shown, tracked in the shared Utils.displayedImages
	 * collection, so revisiting an image skips the animation. The background is cleared on
	 * completion even when the bitmap is null.
	 */
	private void showImages(String url1, String url2) {

		imageLoader.displayImage(url1, firstImageView, options,
				new SimpleImageLoadingListener() {
					public void onLoadingStarted(String imageUri, View view) {
						pBar1.setVisibility(View.VISIBLE);
					};

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						pBar1.setVisibility(View.GONE);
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
						pBar1.setVisibility(View.GONE);
						firstImageView.setBackgroundResource(0);
					}
				});
		imageLoader.displayImage(url2, secondImageView, options,
				new SimpleImageLoadingListener() {
					public void onLoadingStarted(String imageUri, View view) {
						pBar2.setVisibility(View.VISIBLE);
					};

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

	}

	/**
	 * Posts the stop request: onPreExecute shows a modal progress dialog, doInBackground calls the
	 * backend and reads the "success" flag, and onPostExecute updates the screen from mainObject
	 * and success.
	 */
	class StopTimer extends AsyncTask<Void, Void, Void> {

		ProgressDialog pDialog;
		JSONObject mainObject = null;
		boolean success = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = ProgressDialog.show(TimerTwoPicActivity.this, "",
					"please wait...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The request carries the post ID and the user ID stored in shared preferences.
			final String url = "https://backend.example/stoptimer.php?postid="
					+ postID
					+ "&userid="
					+ SharedPreferenceUtils.getUserID(TimerTwoPicActivity.this);
			Log.e("STOPER TIMMER :: ", "" + url);
			ServiceHandler mServiceHandler = new ServiceHandler();
			String response = mServiceHandler.makeServiceCall(url, 1);
			// With no response, mainObject stays null and success stays false, so the failure
			// branch shows the generic toast.
			if (response == null)
				return null;

			try {
				mainObject = new JSONObject(response);
				// If "success" is missing, mainObject is already set but success stays false, so
				// the failure branch toasts the server's "value".
				success = mainObject.getBoolean("success");

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing())
				pDialog.dismiss();

			// On success the countdown is cancelled, the label is zeroed, the server's message is
			// toasted and the result button is shown before the dialog offers the results.
			if (success) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							mCountDownTimer.cancel();

							timerTxtView.setText("00 "
									+ getResources()
											.getString(R.string.day) + " : 00 "
									+ getResources()
											.getString(R.string.hours)
									+ " : 00 "
									+ getResources().getString(
											R.string.minutes) + " : 00 "
									+ getResources().getString(
											R.string.seconds));

							Toast.makeText(TimerTwoPicActivity.this,
									mainObject.getString("value"),
									Toast.LENGTH_LONG).show();
							showResultBtn.setVisibility(View.VISIBLE);

							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									TimerTwoPicActivity.this);
							// Setting Dialog Title
							alertDialog
									.setTitle(getResources().getString(
											R.string.timer_stopped));

							// The dialog cannot be dismissed without choosing, so the user either
							// opens the results or leaves the screen.
							alertDialog.setCancelable(false);

							// Setting Dialog Message
							alertDialog.setMessage(getResources().getString(
									R.string.see_result));

							// Setting Positive "Yes" Button
							alertDialog.setPositiveButton(
									getResources().getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											Intent intent = new Intent(
													TimerTwoPicActivity.this,
													PieChartActivity.class);
											intent.putExtra("value", 2);
											intent.putExtra("postId",
													postID);
											intent.putExtra("helper_listStr", helper_listStr);
											intent.putExtra("helper_array", helper_array);
											startActivityForResult(intent, 500);
											overridePendingTransition(
													R.anim.slide_in_right,
													R.anim.slide_out_left);
											if (MainTabActivity.interstitialAds
													.isLoaded())
												MainTabActivity.interstitialAds
														.show();
										}
									});

							// Setting Negative "NO" Button
							alertDialog.setNegativeButton(
									getResources().getString(R.string.no),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
											// Choosing no closes this screen rather than staying
											// on the stopped timer.
											finish();
										}
									});

							// Showing Alert Message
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
						// mainObject stays null when the request failed or the response could not be parsed
						if (mainObject == null) {
							Toast.makeText(TimerTwoPicActivity.this,
									getResources().getString(R.string.toast_request_failed),
									Toast.LENGTH_LONG).show();
							return;
						}
						try {
							Toast.makeText(TimerTwoPicActivity.this,
									mainObject.getString("value"),
									Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}

		}

	}

	@Override
	public void onBackPressed() {
		// Mirrors the back icon so that the hardware back key follows the same rules.
		if (isHistoryView) {
			mCountDownTimer.cancel();
			finish();
		} else
			backPressedDilaog();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads the shared interstitial when it is not ready, for example after it was shown
		// from this screen.
		if (!MainTabActivity.interstitialAds.isLoaded())
			MainTabActivity.interstitialAds.loadAd(MainTabActivity.request);
	}

	/**
	 * Confirms leaving; yes cancels the countdown before finishing so no ticks reach the closed
	 * screen.
	 */
	void backPressedDilaog() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				TimerTwoPicActivity.this);
		alertDialog.setTitle(getResources().getString(R.string.exit_screen));
		alertDialog
				.setMessage(getResources().getString(R.string.cometohistory));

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
	protected void onActivityResult(int requestcode, int resultcode,
			Intent intent) {
		// Plays the reverse slide when returning from any child screen; the result code and data
		// are ignored.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so ticks stop updating views after destruction; the null check
		// covers onCreate failing before the timer was built.
		if (mCountDownTimer != null)
			mCountDownTimer.cancel();
	}
}
