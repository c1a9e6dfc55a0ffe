/*
 * Shows a post's three images with a live countdown of the time left on its timer. From this
 * screen the user can stop the timer early, open the results, or open the helpers' votes. onCreate
 * reads the launching Intent in one of two ways. The first is a JSON "response" that yields the
 * post id, audience, helper list, timer string and image URLs. The second is separate extras for a
 * post reopened from history, which sets isHistoryView. Both paths set time before the
 * CountDownTimer starts, and its ticks write days, hours, minutes and seconds into timerTxtView.
 * The StopTimer task, the back handlers and onDestroy each cancel that one shared timer.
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

public class TimerThreePicActivity extends Activity {
	/**
	 * Holds the three image URLs from the JSON path, with indexes 0, 1 and 2 feeding the first,
	 * second and third image views; on the history path it stays allocated but empty.
	 */
	private String[] imageURL;
	private CountDownTimer mCountDownTimer;
	/**
	 * Countdown length in milliseconds, taken from the parsed timer string or the "remainingTime"
	 * extra; it stays 0 when neither sets it.
	 */
	private long time;
	private TextView timerTxtView;
	private ImageView firstImageView, secondImageView, thirdImageView;
	private Button stopTimerButton;
	private TextView votesTxtView;
	private Button btn_timer_helper;
	private LinearLayout showResultBtn;
	private String strResponse = "";
	private String postID = "";
	private String timerText = "";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * The helper array and helper list string are passed unchanged to PieChartActivity and
	 * HelperVoteShow; in helpers mode they come from extras, otherwise only the list string can be
	 * set from the JSON "helpers_list".
	 */
	private String[] helper_array;
	private String helper_listStr;
	private ProgressBar pBar1, pBar2, pBar3;
	/**
	 * True only when the screen was opened from history extras; it makes back navigation cancel
	 * the timer and close at once instead of asking.
	 */
	private boolean isHistoryView = false;
	/**
	 * Decides whether the result button opens the pie chart (votes exist) or NoResultActivity (no
	 * votes yet).
	 */
	private boolean isVotingDone = false;
	private String who = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView adds the content, so this call
		// has to stay first.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer_threepic);

		AdView ad = (AdView) findViewById(R.id.adView);
		ad.loadAd(MainTabActivity.request);
		MainTabActivity.interstitialAds.loadAd(MainTabActivity.request);
		imageURL = new String[3];
		// The image loader is a process-wide singleton, so it is configured only the first time
		// any screen reaches this point.
		if (!imageLoader.isInited())
			imageLoader
					.init(ImageLoaderConfiguration.createDefault(TimerThreePicActivity.this));
		// The background drawable stands in while loading, for an empty URI and on failure; images
		// are downsampled by powers of two, cached in memory and on disk, and drawn with 20-pixel
		// rounded corners.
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
		getIntent().getExtras().getStringArray("Arraykey");

		showResultBtn = (LinearLayout) findViewById(R.id.activity_timer_threepic_ll_result);

		btn_timer_helper = (Button) findViewById(R.id.btn_timer_helper);

		timerTxtView = (TextView) findViewById(R.id.activity_timer_threepic_tv_timer);
		firstImageView = (ImageView) findViewById(R.id.activity_timer_threepic_iv_first);
		secondImageView = (ImageView) findViewById(R.id.activity_timer_threepic_iv_second);
		thirdImageView = (ImageView) findViewById(R.id.activity_timer_threepic_iv_third);
		stopTimerButton = (Button) findViewById(R.id.activity_timer_threepic_btn_stoptimer);
		votesTxtView = (TextView) findViewById(R.id.activity_timer_threepic_tv_votes);

		// Helpers mode applies when the "who" extra equals "helpers" in any letter case; the
		// result and helper buttons are shown straight away.
		if (getIntent().getStringExtra("who") != null
				&& getIntent().getStringExtra("who").equalsIgnoreCase(
						"helpers")) {
			who = getIntent().getStringExtra("who");
			showResultBtn.setVisibility(View.VISIBLE);
			btn_timer_helper.setVisibility(View.VISIBLE);
			helper_listStr = getIntent().getStringExtra("helper_list");
			helper_array = getIntent().getStringArrayExtra("helper_array");
			Log.e("helper_array Size >> ", "> " + helper_array.length);

			// A voted count equal to the text "Null" (any case) means nobody has voted; for
			// example voted_count "2" and total_count "5" show "2/5" and mark voting done, while
			// "Null" with total "5" shows "0/5".
			if (!getIntent().getStringExtra("voted_count").equalsIgnoreCase(
					"Null")) {
				isVotingDone = true;
				votesTxtView.setText(getIntent().getStringExtra("voted_count")
						+ "/" + getIntent().getStringExtra("total_count"));
			} else {
				isVotingDone = false;
				votesTxtView.setText("0/"
						+ getIntent().getStringExtra("total_count"));
			}

		} else {
			btn_timer_helper.setVisibility(View.GONE);
			// Outside helpers mode the vote total is parsed as an int: "0" leaves voting not done,
			// and "4" shows "Votes : 4" and marks it done; a missing extra shows zero votes.
			if (getIntent().getStringExtra("totalVotes") != null) {
				votesTxtView.setText("Votes : "
						+ getIntent().getStringExtra("totalVotes"));
				if (Integer.parseInt(getIntent().getStringExtra("totalVotes")) == 0) {
					isVotingDone = false;
				} else {
					isVotingDone = true;
				}
			} else {
				votesTxtView.setText("Votes : 0");
				isVotingDone = false;
			}
		}

		// A "response" extra carries JSON shaped as an object whose "value" object holds the post
		// fields; its presence selects the live path over the history path.
		if (getIntent().getStringExtra("response") != null) {
			strResponse = getIntent().getStringExtra("response");
			getIntent().getExtras().getIntArray("TimerArray");
			try {
				JSONObject subParent = new JSONObject(strResponse);
				JSONObject mainObject = subParent.getJSONObject("value");
				postID = mainObject.getString("post_id");
				who = mainObject.getString("who");
				// An audience of "all" hides the helper button; any other audience reads the
				// comma-separated helper list and overwrites the vote text, so "a,b,c" shows
				// "0/3".
				if (mainObject.getString("who").equalsIgnoreCase("all")) {
					btn_timer_helper.setVisibility(View.GONE);
				} else {
					helper_listStr = mainObject.getString("helpers_list");
					String[] totalHelper = helper_listStr.split(",");
					votesTxtView.setText("0/" + totalHelper.length);
					btn_timer_helper.setVisibility(View.VISIBLE);
				}
				timerText = mainObject.getString("timer");

				// timer is given as "days-hours-minutes-seconds"
				String[] separated = timerText.split("-");

				// Each part is converted to a long before multiplying, so large day counts cannot
				// overflow int. For example "1-2-30-15" gives 86,400,000 + 7,200,000 + 1,800,000 +
				// 15,000 = 95,415,000 ms.
				time = (Long.valueOf(separated[0]) * 24 * 60 * 60 * 1000)
						+ (Long.valueOf(separated[1]) * 1000 * 60 * 60)
						+ (Long.valueOf(separated[2]) * 1000 * 60)
						+ (Long.valueOf(separated[3]) * 1000);

				JSONObject imageUrls = mainObject.getJSONObject("images");

				imageURL[0] = imageUrls.getString("image1");
				imageURL[1] = imageUrls.getString("image2");
				imageURL[2] = imageUrls.getString("image3");

				showImages(imageURL[0], imageURL[1], imageURL[2]);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			// The history path takes the three URLs, post id and remaining milliseconds from plain
			// extras; getLongExtra yields 0 when "remainingTime" is absent.
			showImages(getIntent().getStringExtra("imgUrl1"), getIntent()
					.getStringExtra("imgUrl2"), getIntent().getStringExtra(
					"imgUrl3"));
			postID = getIntent().getStringExtra("post_id");
			time = getIntent().getLongExtra("remainingTime", 0);
			isHistoryView = true;
		}

		// Ticks once per SECOND. Each tick splits the remaining milliseconds into units by
		// division and remainder: 95,415,000 gives 1 day, remainder 9,015,000 gives 2 hours,
		// remainder 1,815,000 gives 30 minutes, remainder 15,000 gives 15 seconds.
		mCountDownTimer = new CountDownTimer(time, SECOND) {
			public void onTick(long millisUntilFinished) {
				StringBuffer text = new StringBuffer("");
				if (millisUntilFinished > DAY) {
					text.append(millisUntilFinished / DAY);
					text.append(getResources().getString(R.string.day) + " : ");
					millisUntilFinished %= DAY;
				} else {
					text.append(0);
					text.append(getResources().getString(R.string.day) + " : ");
				}
				if (millisUntilFinished > HOUR) {
					text.append(millisUntilFinished / HOUR);
					text.append(getResources().getString(R.string.hours)
							+ " : ");
					millisUntilFinished %= HOUR;
				} else {
					text.append(0);
					text.append(getResources().getString(R.string.hours)
							+ " : ");
				}

				if (millisUntilFinished > MINUTE) {
					text.append(millisUntilFinished / MINUTE);
					text.append(getResources().getString(R.string.minutes)
							+ " : ");
					millisUntilFinished %= MINUTE;
				} else {
					text.append(0);
					text.append(getResources().getString(R.string.minutes)
							+ " : ");
				}

				if (millisUntilFinished > SECOND) {
					text.append(millisUntilFinished / SECOND);
					text.append(getResources().getString(R.string.seconds));
					millisUntilFinished %= SECOND;
				} else {
					text.append(0);
					text.append(getResources().getString(R.string.seconds));
				}

				timerTxtView.setText(text.toString());
			}

			// At zero the display is pinned to all zeros, results become reachable, and the stop
			// button is disabled and hidden so the timer cannot be stopped twice.
			public void onFinish() {
				timerTxtView.setText("00 "
						+ getResources().getString(R.string.day) + " : 00 "
						+ getResources().getString(R.string.hours) + " : 00 "
						+ getResources().getString(R.string.minutes)
						+ " : 00 "
						+ getResources().getString(R.string.seconds));
				showResultBtn.setVisibility(View.VISIBLE);
				stopTimerButton.setEnabled(false);
				stopTimerButton.setVisibility(View.INVISIBLE);
			}
		}.start();

		// Stopping needs confirmation; each YES creates a new StopTimer because an AsyncTask
		// instance can execute only once.
		stopTimerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						TimerThreePicActivity.this);
				alertDialog.setTitle("Alert message:");
				alertDialog.setMessage("Do you want to stop timer?");
				alertDialog.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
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
		ImageView img_back = (ImageView) findViewById(R.id.activity_timer_threepic_iv_back);
		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The on-screen back icon follows the same rule as the hardware back key in
				// onBackPressed.
				if (isHistoryView) {
					mCountDownTimer.cancel();
					TimerThreePicActivity.this.finish();
				} else {
					backPressedDilaog();
				}
			}
		});

		showResultBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches use request code 500, which onActivityResult answers only with the
				// reverse slide animation.
				if(isVotingDone){
					Intent intent = new Intent(TimerThreePicActivity.this,
							PieChartActivity.class);
					intent.putExtra("helper_listStr", helper_listStr);
					intent.putExtra("helper_array", helper_array);
					intent.putExtra("value", 3);
					intent.putExtra("postId", postID);
					intent.putExtra("who", who);
					startActivityForResult(intent, 500);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
					// The interstitial is shown over the newly started pie chart screen only if
					// one has finished loading; otherwise the user goes straight to the chart.
					if (MainTabActivity.interstitialAds.isLoaded()) {
						MainTabActivity.interstitialAds.show();
					}
				} else {
					Intent mIntent = new Intent(TimerThreePicActivity.this,
							NoResultActivity.class);
					mIntent.putExtra("postid", postID);
					startActivityForResult(mIntent, 500);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}
		});

		// Opens the per-helper vote list, passing the same helper data that onCreate gathered for
		// helpers mode.
		btn_timer_helper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(TimerThreePicActivity.this,
						HelperVoteShow.class);
				mIntent.putExtra("helper_listStr", helper_listStr);
				mIntent.putExtra("helper_array", helper_array);
				startActivityForResult(mIntent, 500);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
	}

	/**
	 * Starts three independent loads, one per image view. Each listener shows its own progress bar
	 * while loading and hides it on failure or completion. A failed load leaves the placeholder
	 * from options in place.
	 */
	private void showImages(String urlString1, String urlString2,
			String urlString3) {
		imageLoader.displayImage(urlString1, firstImageView, options,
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
						if (loadedImage != null) {
							ImageView imageView = (ImageView) view;
							// Utils.displayedImages is shared across the app, so the 500 ms
							// fade-in plays only the first time a given URI is shown anywhere;
							// later displays of that URI appear without it.
							boolean firstDisplay = !Utils.displayedImages
									.contains(imageUri);
							if (firstDisplay) {
								FadeInBitmapDisplayer.animate(imageView, 500);
								Utils.displayedImages.add(imageUri);
							}
						}
						pBar1.setVisibility(View.GONE);
						// Clearing the background resource removes the view's layout background
						// once a real image has arrived.
						firstImageView.setBackgroundResource(0);
					}
				});

		imageLoader.displayImage(urlString2, secondImageView, options,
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

		imageLoader.displayImage(urlString3, thirdImageView, options,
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
	}

	/**
	 * super is not called, so the activity closes only through the explicit finish here or through
	 * the confirmation dialog.
	 */
	@Override
	public void onBackPressed() {
		if (isHistoryView) {
			mCountDownTimer.cancel();
			TimerThreePicActivity.this.finish();
		} else {
			backPressedDilaog();
		}
	}

	/**
	 * Reloads the shared interstitial whenever this screen returns without one ready, so the
	 * result button has an ad to show.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (!MainTabActivity.interstitialAds.isLoaded()) {
			MainTabActivity.interstitialAds.loadAd(MainTabActivity.request);
		}
	}

	/**
	 * Unit sizes in milliseconds used by onTick and by the timer interval; DAY is 86,400,000,
	 * which still fits in an int.
	 */
	private static final int SECOND = 1000;
	private static final int MINUTE = 60 * SECOND;
	private static final int HOUR = 60 * MINUTE;
	private static final int DAY = 24 * HOUR;
	
	/**
	 * Asks the server to stop this post's timer, with a progress dialog shown while the request
	 * runs. On success the user is offered the results. In every case the server's "value" message
	 * is shown as a toast, or the request-failed message when there is no answer to read.
	 */
	class StopTimer extends AsyncTask<Void, Void, Void> {
		/**
		 * success stays false on a null response or a parse failure; mainObject stays null only
		 * when no response arrived, which selects the request-failed toast.
		 */
		ProgressDialog pDialog;
		JSONObject mainObject = null;
		boolean success = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before doInBackground runs, and dismissed in onPostExecute
			// whatever the outcome.
			pDialog = ProgressDialog.show(TimerThreePicActivity.this, "",
					"please wait...");
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The request names the post and the user id stored in shared preferences.
			String url = "https://api.server.example/stoptimer.php?postid=" + postID
					+ "&userid="
					+ SharedPreferenceUtils.getUserID(TimerThreePicActivity.this);
			ServiceHandler mServiceHandler = new ServiceHandler();
			String response = mServiceHandler.makeServiceCall(url, 1);
			// With no response the task ends early, leaving success false and mainObject null.
			if (response == null)
				return null;
			try {
				mainObject = new JSONObject(response);
				success = mainObject.getBoolean("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing())
				pDialog.dismiss();
			if (success) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							// The countdown is cancelled first so a later tick cannot overwrite
							// the zeroed display written next.
							mCountDownTimer.cancel();
							timerTxtView.setText("00 " +getResources().getString(R.string.day)+" : 00 "+getResources().getString(R.string.hours)+" : 00 "+getResources().getString(R.string.minutes)+" : 00 "+getResources().getString(R.string.seconds));
							Toast.makeText(TimerThreePicActivity.this,
									mainObject.getString("value"),
									Toast.LENGTH_LONG).show();
							showResultBtn.setVisibility(View.VISIBLE);
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									TimerThreePicActivity.this);
							alertDialog.setTitle(getResources().getString(R.string.timer_stopped));
							// Not cancelable, so the user must answer yes or no: yes opens the pie
							// chart, no closes this screen.
							alertDialog.setCancelable(false);
							alertDialog
									.setMessage(getResources().getString(R.string.see_result));
							alertDialog.setPositiveButton(
									getResources().getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											Intent intent = new Intent(
													TimerThreePicActivity.this,
													PieChartActivity.class);
											intent.putExtra("helper_listStr", helper_listStr);
											intent.putExtra("helper_array", helper_array);
											intent.putExtra("value", 3);
											intent.putExtra("postId", postID);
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
											dialog.cancel();
											// Choosing not to view results closes the screen; the
											// countdown was already cancelled above.
											TimerThreePicActivity.this.finish();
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
							// If the server answered without a "value" key, getString throws, the
							// error is only logged and no toast appears.
							Toast.makeText(TimerThreePicActivity.this,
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
	
	/**
	 * Confirms leaving a live timer screen; confirming cancels the countdown before finishing so
	 * no ticks reach a closed activity, and declining keeps the screen and the timer running.
	 */
	void backPressedDilaog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Setting Dialog Title
		alertDialog.setTitle(getResources().getString(R.string.exit_screen));
		// Setting Dialog Message
		alertDialog.setMessage(getResources().getString(R.string.cometohistory));

		// Setting Positive "Yes" Btn
		alertDialog.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCountDownTimer.cancel();
						dialog.dismiss();
						finish();
					}
				});
		// Setting Negative "NO" Btn
		alertDialog.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		// Showing Alert Dialog
		alertDialog.create();
		alertDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are ignored; returning from any screen started with code 500
		// only plays the reverse slide.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops ticks after the activity is destroyed by any route that skipped
		// the explicit cancels.
		if (mCountDownTimer != null)
			mCountDownTimer.cancel();
	}
}
