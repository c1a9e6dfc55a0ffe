/*
 * Shows the signed-in user's past posts as a list with a live countdown per post, loaded from a
 * web service and erasable one at a time or in bulk. HistoryService fetches and parses the JSON
 * off the UI thread, then swaps in a new detailsList and hs_timer and builds a fresh
 * CustomAdapter. getView starts one CountDownTimer per visible row, tracked in counters by its
 * TextView, and each tick writes the time left into hs_timer by position. Every reload or erase
 * calls cancelAllTimers first, because those timers are keyed by list position. Tapping a row
 * opens a timer screen chosen by image count.
 */
package com.quabetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quabetro.model.Details;
import com.quabetro.tabs.MainTabActivity;
import com.quabetro.utils.ConnectionDetector;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are inflated with a null parent in getView, which this suppression covers.
 */
@SuppressLint("InflateParams")
public class HistoryActivity extends Activity {

	/**
	 * One dialog shared by all three tasks; each onPreExecute reuses it when it exists and is
	 * hidden.
	 */
	private ProgressDialog pDialog;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ListView mListView;
	/**
	 * Replaced wholesale by HistoryService.onPostExecute, so the adapter and click handlers always
	 * read the list from the latest successful load.
	 */
	private List<Details> detailsList = new ArrayList<Details>();
	private CustomAdapter adapter;
	/**
	 * time and difference are scratch values rewritten by each getView; currentDateExecute is
	 * stamped when an adapter is built and is the base every row's deadline is measured from.
	 */
	private long time, difference, currentDateExecute;
	private String timerText = "";
	/**
	 * Maps each row's timer TextView to the CountDownTimer writing into it, so a recycled row can
	 * cancel its old timer. Stays null until the first CustomAdapter is built.
	 */
	private HashMap<TextView, CountDownTimer> counters;
	private ConnectionDetector mConnectionDetector;

	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is set, or Android throws, hence
		// this comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		mConnectionDetector = new ConnectionDetector(this);

		// To load image from url
		if (!imageLoader.isInited()) {
			// ImageLoader is a process-wide singleton, so it is initialised only once, whichever
			// screen gets here first.
			imageLoader
					.init(ImageLoaderConfiguration.createDefault(HistoryActivity.this));
		}
		// Shared by every row: placeholder while loading, fallback drawable for an empty or failed
		// URL, memory and disk caching, and 20-pixel rounded corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.image_background)
				.showImageOnFail(R.drawable.image_background)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();

		mListView = (ListView) findViewById(R.id.lv);
		AdView ad = (AdView) findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		ad.loadAd(request);

		ImageView backIV = (ImageView) findViewById(R.id.activity_follow_iv_back);
		backIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				finish();
			}
		});

		// REFRESH BUTTON
		MainTabActivity.imgview_refresh1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reload only with a connection; otherwise the detector shows its own
						// alert and the list is left as it is.
						if (mConnectionDetector.isConnectingToInternet()) {
							new HistoryService().execute();
						} else
							mConnectionDetector.showAlertDialog();

					}
				});

		// Erase Multiple Post
		findViewById(R.id.textView_erase_selectedTV).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Collects the post ids of ticked rows in list order, then joins them with
						// commas, e.g. ticks on posts 12, 15 and 20 give "12,15,20", sent in one
						// request.
						List<String> selectedId = new ArrayList<String>();
						StringBuilder checkedcontacts = new StringBuilder();
						for (int i = 0; i < detailsList.size(); i++) {
							// mCheckStates is keyed by list position, the same index as
							// detailsList.
							if (adapter.mCheckStates.get(i)) {
								selectedId.add(detailsList.get(i).getPostId());
							}
						}

						for (int j = 0; j < selectedId.size(); j++) {
							if (j == 0) {
								checkedcontacts.append(selectedId.get(j));
							} else {
								checkedcontacts.append(",");
								checkedcontacts.append(selectedId.get(j));
							}
						}
						new MultipleErasePostService(checkedcontacts.toString())
								.execute();
					}
				});

		// The image count picks the timer screen: 1 to 4 open a one-, two-, three- or four-picture
		// screen, and any other count does nothing. All four pass the same post fields plus as
		// many image URLs as the count.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Log.e(">> No. of pics :: ", " :: "
						+ detailsList.get(position).getImgNumber());
				switch (detailsList.get(position).getImgNumber()) {
				case 1:
					Intent intentone = new Intent(HistoryActivity.this,
							TimerActivity.class);
					intentone.putExtra("imgUrl", detailsList.get(position)
							.getImage1Url());
					intentone.putExtra("noOFimage", detailsList.get(position)
							.getImgNumber());
					// hs_timer holds the latest milliseconds left that this row's timer wrote on
					// its last tick, or the parsed starting duration if it has not ticked yet, so
					// the next screen continues from the value shown here.
					intentone.putExtra("remainingTime",
							(Serializable) hs_timer.get(position));
					intentone.putExtra("TAG", detailsList.get(position)
							.getTagName());
					intentone.putExtra("post_id", detailsList.get(position)
							.getPostId());
					intentone.putExtra("totalVotes", detailsList.get(position)
							.getTotalVotes());
					intentone.putExtra("who", detailsList.get(position).getWho());
					intentone.putExtra("helper_list", detailsList.get(position)
							.getHelpers_list());
					intentone.putExtra("helper_array", detailsList.get(position)
							.getVoted_helperArray());

					intentone.putExtra("voted_count", detailsList.get(position)
							.getmCountVotedHelpers());
					intentone.putExtra("total_count", detailsList.get(position)
							.getTotal_helpers());

					// Request code 500 is not checked on return; onActivityResult only plays the
					// reverse slide.
					startActivityForResult(intentone, 500);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
					break;
				case 2:
					Intent intenttwo = new Intent(HistoryActivity.this,
							TimerTwoPicActivity.class);
					intenttwo.putExtra("imgUrl1", detailsList.get(position)
							.getImage1Url());
					intenttwo.putExtra("imgUrl2", detailsList.get(position)
							.getImage2Url());
					intenttwo.putExtra("noOFimage", detailsList.get(position)
							.getImgNumber());
					intenttwo.putExtra("remainingTime",
							(Serializable) hs_timer.get(position));
					intenttwo.putExtra("TAG", detailsList.get(position)
							.getTagName());
					intenttwo.putExtra("post_id", detailsList.get(position)
							.getPostId());
					intenttwo.putExtra("totalVotes", detailsList.get(position)
							.getTotalVotes());
					intenttwo.putExtra("who", detailsList.get(position).getWho());
					intenttwo.putExtra("helper_list", detailsList.get(position)
							.getHelpers_list());
					intenttwo.putExtra("helper_array", detailsList.get(position)
							.getVoted_helperArray());

					intenttwo.putExtra("voted_count", detailsList.get(position)
							.getmCountVotedHelpers());
					intenttwo.putExtra("total_count", detailsList.get(position)
							.getTotal_helpers());

					startActivityForResult(intenttwo, 500);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
					break;
				case 3:
					Intent intentthree = new Intent(HistoryActivity.this,
							TimerThreePicActivity.class);
					intentthree.putExtra("imgUrl1", detailsList.get(position)
							.getImage1Url());
					intentthree.putExtra("imgUrl2", detailsList.get(position)
							.getImage2Url());
					intentthree.putExtra("imgUrl3", detailsList.get(position)
							.getImage3Url());
					intentthree.putExtra("noOFimage", detailsList.get(position)
							.getImgNumber());

					intentthree.putExtra("remainingTime",
							(Serializable) hs_timer.get(position));
					intentthree.putExtra("post_id", detailsList.get(position)
							.getPostId());
					intentthree.putExtra("TAG", detailsList.get(position)
							.getTagName());
					intentthree.putExtra("who", detailsList.get(position).getWho());
					intentthree.putExtra("helper_list", detailsList.get(position)
							.getHelpers_list());
					intentthree.putExtra("totalVotes", detailsList.get(position)
							.getTotalVotes());
					intentthree.putExtra("helper_array", detailsList.get(position)
							.getVoted_helperArray());// get helper array;

					intentthree.putExtra("voted_count", detailsList.get(position)
							.getmCountVotedHelpers());
					intentthree.putExtra("total_count", detailsList.get(position)
							.getTotal_helpers());

					startActivityForResult(intentthree, 500);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
					break;
				case 4:

					Intent intentfour = new Intent(HistoryActivity.this,
							TimerFourPicActivity.class);
					intentfour.putExtra("imgUrl1", detailsList.get(position)
							.getImage1Url());
					intentfour.putExtra("imgUrl2", detailsList.get(position)
							.getImage2Url());
					intentfour.putExtra("noOFimage", detailsList.get(position)
							.getImgNumber());

					intentfour.putExtra("imgUrl3", detailsList.get(position)
							.getImage3Url());
					intentfour.putExtra("imgUrl4", detailsList.get(position)
							.getImage4Url());
					intentfour.putExtra("TAG", detailsList.get(position)
							.getTagName());
					intentfour.putExtra("remainingTime",
							(Serializable) hs_timer.get(position));
					intentfour.putExtra("post_id", detailsList.get(position)
							.getPostId());
					intentfour.putExtra("totalVotes", detailsList.get(position)
							.getTotalVotes());
					intentfour.putExtra("who", detailsList.get(position).getWho());
					intentfour.putExtra("helper_list", detailsList.get(position)
							.getHelpers_list());
					intentfour.putExtra("helper_array", detailsList.get(position)
							.getVoted_helperArray());// get helper array;

					intentfour.putExtra("voted_count", detailsList.get(position)
							.getmCountVotedHelpers());
					intentfour.putExtra("total_count", detailsList.get(position)
							.getTotal_helpers());

					startActivityForResult(intentfour, 500);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
					break;

				default:
					break;
				}
			}
		});
		// Replaced by each successful load; it must exist before any row is drawn, because getView
		// reads from it.
		hs_timer = new HashMap<Integer, Long>();
		MainTabActivity.imgview_refresh1.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the set of already-shown image URIs kept on AnimateFirstDisplayListener before
	 * leaving.
	 */
	@Override
	public void onBackPressed() {
		Utils.AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tab host is shared by several screens, so the title and refresh button are set again
		// on every return here.
		MainTabActivity.getinstance().setHeaderText("HISTORY");
		MainTabActivity.imgview_refresh1.setVisibility(View.VISIBLE);
		// Redraws from the current data at once, then reloads from the server, so coming back from
		// a timer screen shows fresh counts.
		if (adapter != null)
			adapter.notifyDataSetChanged();

		if (mConnectionDetector.isConnectingToInternet()) {
			new HistoryService().execute();
		} else
			mConnectionDetector.showAlertDialog();

	}

	/**
	 * Milliseconds per unit; DAY is 86,400,000, well within int range.
	 */
	private static final int SECOND = 1000;
	private static final int MINUTE = 60 * SECOND;
	private static final int HOUR = 60 * MINUTE;
	private static final int DAY = 24 * HOUR;
	/**
	 * Row position to milliseconds left. Filled by parsing, then overwritten on every tick and
	 * shifted when a single row is erased.
	 */
	private HashMap<Integer, Long> hs_timer;

	/**
	 * Binds detailsList to rows, runs each row's countdown and records its checkbox. Serves as the
	 * checked-change listener for every row's CheckBox.
	 */
	class CustomAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

		Details details;
		/**
		 * Tick state by position; positions never set read as false.
		 */
		private SparseBooleanArray mCheckStates = new SparseBooleanArray(detailsList.size());
		/**
		 * Each adapter starts with an empty timer map and stamps the time its countdowns are
		 * measured from, so building a new adapter per load restarts every deadline from load
		 * time.
		 */
		public CustomAdapter() {
			counters = new HashMap<TextView, CountDownTimer>();
			details = new Details();
			// / timer controll
			currentDateExecute = Calendar.getInstance().getTime().getTime();
		}

		@Override
		public int getCount() {
			return detailsList.size();
		}

		/**
		 * Returns the position itself, not the Details; callers index detailsList directly.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// New rows are inflated and their views cached in a ViewHolder on the row's tag;
			// recycled rows reuse that holder, so findViewById runs once per row view.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_view_history,
						null, false);
				holder = new ViewHolder();
				try {
					holder.mImageView = (ImageView) convertView.findViewById(R.id.history_iv_picture);
					holder.timerTV = (TextView) convertView.findViewById(R.id.textView_timmer);
					holder.eraseBTN = (TextView) convertView.findViewById(R.id.textView_erase);
					// The erase button starts hidden and is shown only once the row's countdown
					// has ended.
					holder.eraseBTN.setVisibility(View.GONE);
					holder.noHelperVote = (TextView) convertView.findViewById(R.id.textView_helpervote);
					holder.pBar = (ProgressBar) convertView.findViewById(R.id.history_view_pBar);
					holder.whoTV = (TextView) convertView.findViewById(R.id.history_view_whoTV);
					holder.cb = (CheckBox) convertView.findViewById(R.id.checkBox1);
					
					convertView.setTag(holder);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.whoTV.setText(detailsList.get(position).getWho());
			// Tag and state are set before the listener is attached; a recycled box still carries
			// this adapter as listener, so setChecked writes this row's own value back under its
			// new position, not the old one's.
			holder.cb.setTag(position);
			holder.cb.setChecked(mCheckStates.get(position, false));
			holder.cb.setOnCheckedChangeListener(this);
			
			holder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			final ViewHolder holderRef = holder;
			// While loading, the row's progress bar shows; it is hidden on both failure and
			// completion.
			imageLoader.displayImage(
					detailsList.get(position).getImage1Url(),
					holder.mImageView, options,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

							holderRef.pBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

							holderRef.pBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							if (loadedImage != null) {
								ImageView imageView = (ImageView) view;
								// Fades an image in only the first time its URL is shown and
								// records the URL, so later redraws of the same row appear without
								// the fade.
								boolean firstDisplay = !Utils.displayedImages
										.contains(imageUri);
								if (firstDisplay) {
									FadeInBitmapDisplayer.animate(imageView, 500);
									Utils.displayedImages
											.add(imageUri);
								}
							}
							holderRef.pBar.setVisibility(View.GONE);
							holderRef.mImageView
									.setBackgroundResource(0);

						}
					});

			// Posts not aimed at helpers show total votes; helper posts show voted/total, e.g.
			// "3/5", with a vote count of "Null" in any case shown as 0.
			if (!(detailsList.get(position).getWho()
					.equalsIgnoreCase("helpers"))) {
				holder.noHelperVote
						.setText(detailsList.get(position).getTotalVotes());
			} else {
				if (!detailsList.get(position).getmCountVotedHelpers()
						.equalsIgnoreCase("Null"))
					holder.noHelperVote.setText(detailsList.get(position)
							.getmCountVotedHelpers()
							+ "/"
							+ detailsList.get(position).getTotal_helpers());
				else
					holder.noHelperVote.setText("0" + "/"
							+ detailsList.get(position).getTotal_helpers());
			}
			holder.eraseBTN.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Captures this row's position; ErasePostService removes that index from the
					// list when the server reports success.
					new ErasePostService(detailsList.get(position).getPostId(),
							position).execute();

				}
			});

			// Timer Countdown
			final TextView tv = holder.timerTV;

			// A recycled TextView may still have a timer from its previous row; cancelling it
			// stops two timers writing the same view.
			CountDownTimer cdt = counters.get(holder.timerTV);
			if (cdt != null) {
				cdt.cancel();
			}
			final Date date2 = new Date(
					detailsList.get(position).getCountDownTimer());
			long currentDate = Calendar.getInstance().getTime().getTime();
			// The deadline is the adapter's start stamp plus the row's stored value, read back
			// unchanged through Date. If that value is 93,784,000 and the row is drawn 2,000 ms
			// after the adapter was built, difference is 93,782,000.
			long limitDate = currentDateExecute + date2.getTime();

			difference = limitDate - currentDate;
			TextView txtViewTime = new TextView(HistoryActivity.this);
			txtViewTime.setText(String.valueOf(difference));

			time = hs_timer.get(position);
			// A deadline already reached shows the finish text and the erase button without
			// starting a timer.
			if (difference > 0) {
				holder.eraseBTN.setVisibility(View.GONE);
				CountDownTimer newTimer = new CountDownTimer(
						difference, SECOND) {

					@Override
					public void onTick(long millisUntilFinished) {

						// Keeps the time left per position so a tap on the row hands the current
						// value to the timer screen.
						hs_timer.put(position, millisUntilFinished);
						StringBuffer text = new StringBuffer("");
						// Each unit is taken only when strictly more than one unit is left,
						// otherwise 0 is shown. 93,784,000 ms gives 1 day, remainder 7,384,000; 2
						// hours, remainder 184,000; 3 minutes, remainder 4,000; 4 seconds; text "1
						// : 2  : 3  : 4  ".
						if (millisUntilFinished > DAY) {
							text.append(millisUntilFinished / DAY).append(" : ");
							millisUntilFinished %= DAY;
						} else {
							text.append(0).append(" : ");
						}
						if (millisUntilFinished > HOUR) {
							text.append(millisUntilFinished / HOUR).append("  : ");
							millisUntilFinished %= HOUR;
						} else {
							text.append(0).append("  : ");
						}
						if (millisUntilFinished > MINUTE) {
							text.append(millisUntilFinished / MINUTE).append("  : ");
							millisUntilFinished %= MINUTE;
						} else {
							text.append(0).append("  : ");
						}
						if (millisUntilFinished > SECOND) {
							text.append(millisUntilFinished / SECOND).append("  ");
							millisUntilFinished %= SECOND;
						} else {
							text.append(0);
						}
						tv.setText(text.toString());

					}

					@Override
					public void onFinish() {
						
						// holderRef is the holder bound when this timer started; a recycled row
						// cancels its old timer first, so this reaches only the row it belongs to.
						tv.setText(getResources().getString(R.string.finish));
						holderRef.eraseBTN.setVisibility(View.VISIBLE);
					}

				};
				// Registered by TextView so a later getView for the same view, or cancelAllTimers,
				// can stop it.
				counters.put(tv, newTimer);
				newTimer.start();
			} else {
				tv.setText(getResources().getString(R.string.finish));
				holder.eraseBTN.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
		public boolean isChecked(int position) {
			return mCheckStates.get(position, false);
		}

		/**
		 * Used by ErasePostService to shift tick states up after a removal.
		 */
		public void setChecked(int position, boolean isChecked) {
			mCheckStates.put(position, isChecked);

		}

		public void toggle(int position) {
			setChecked(position, !isChecked(position));

		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The tag holds the row position set in getView, which says which key this change
			// belongs to.
			mCheckStates.put((Integer) buttonView.getTag(), isChecked);

		}
	}

	private static class ViewHolder {
		ImageView mImageView;
		TextView timerTV;
		TextView eraseBTN;
		TextView noHelperVote;
		ProgressBar pBar;
		TextView whoTV;
		CheckBox cb;
	}

	/**
	 * Stops every running row timer and empties the map. Each cancel is guarded on its own so one
	 * failure does not stop the rest; before any adapter exists counters is null and the outer
	 * catch just logs it.
	 */
	public void cancelAllTimers() {
		try {
			Set<Map.Entry<TextView, CountDownTimer>> s = counters.entrySet();
			Iterator<Map.Entry<TextView, CountDownTimer>> it = s.iterator();
			while (it.hasNext()) {
				try {
					Map.Entry<TextView, CountDownTimer> pairs = it.next();
					CountDownTimer cdt = pairs.getValue();
					cdt.cancel();

				} catch (Exception e) {

				}

			}
			counters.clear();
		} catch (Exception e) {
			Log.e("ERROR HANDLE :: >", "" + e.toString());
		}
	}

	/**
	 * Loads the user's history: shows the dialog, fetches and parses in the background into its
	 * own list and time map, then on the UI thread hands them to the activity and rebuilds the
	 * adapter, or clears the list and shows the server's message.
	 */
	class HistoryService extends AsyncTask<Void, Void, Void> {

		JSONObject mainObject;
		/**
		 * Read from the response; stays false when the call or parsing fails before it is set.
		 */
		boolean success = false;
		// the task's own, filled off the UI thread (getView writes the screen's time); the list
		// and the times left are handed to the screen in onPostExecute
		List<Details> detailsList;
		HashMap<Integer, Long> hs_timer = new HashMap<Integer, Long>();
		long time;

		public HistoryService() {

			// The old rows' timers would go on writing hs_timer under their old positions.
			cancelAllTimers();
			detailsList = new ArrayList<Details>();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pDialog != null && !pDialog.isShowing())
				pDialog.show();
			else
				pDialog = ProgressDialog.show(HistoryActivity.this, "",
						getResources().getString(R.string.please_wait));
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The user id comes from shared preferences and is sent as a query parameter.
			String url = "https://api.example/history.php?userid="
					+ SharedPreferenceUtils.getUserID(HistoryActivity.this);
			Log.e("HISTORY URL :: ", url);

			ServiceHandler sh = new ServiceHandler();
			String response = sh.makeServiceCall(url, 1);
			Log.e("PROFILE RESPONSE :: ", "" + response);
			try {
				mainObject = new JSONObject(response);
				// A missing or non-boolean "success" throws JSONException, leaving success false
				// and the list empty.
				success = mainObject.getBoolean("success");
				if (success) {
					JSONArray jsonArrayAllPosts = mainObject
							.getJSONArray("value");

					for (int i = 0; i < jsonArrayAllPosts.length(); i++) {
						JSONObject objectDetails = jsonArrayAllPosts
								.getJSONObject(i);

						Details details = new Details();
						details.setPostId(objectDetails.getString("post_id"));
						details.setTagName(objectDetails.getString("tag_name"));
						details.setStatus(objectDetails.getInt("status"));
						details.setImgNumber(objectDetails.getInt("image_no"));
						details.setTotalVotes(objectDetails
								.getString("total_votes"));
						// helpers_list is optional and left unset when absent; the helper count
						// fields that follow fall back to "0".
						try {
							details.setHelpers_list(objectDetails
									.getString("helpers_list"));
						} catch (Exception e) {
						}
						try {
							details.setmCountVotedHelpers(objectDetails
									.getString("helpers_vote_count"));
						} catch (Exception e) {
							details.setmCountVotedHelpers("0");
						}
						try {
							details.setVoted_helper(objectDetails
									.getString("voted_helpers"));
						} catch (Exception e) {

							details.setVoted_helper("0");
						}

						try {

							details.setTotal_helpers(objectDetails
									.getString("total_helpers"));
						} catch (Exception e) {

							details.setTotal_helpers("0");
						}
						// Any failure here, such as a missing "who" or a bad "voted_helpers"
						// array, marks the post as for "everybody".
						try {

							details.setWho(objectDetails.getString("who"));

							// The voted helper ids are copied into an array only when "votes" is
							// not "all".
							if (!objectDetails.getString("votes")
									.equalsIgnoreCase("all")) {
								String[] voted_helper = new String[objectDetails
										.getJSONArray("voted_helpers")
										.length()];

								for (int j = 0; j < objectDetails
										.getJSONArray("voted_helpers")
										.length(); j++) {

									voted_helper[j] = objectDetails
											.getJSONArray("voted_helpers")
											.getString(j);

								}
								details.setVoted_helperArray(voted_helper);
							}
						} catch (Exception e) {
							details.setWho("everybody");

						}

						timerText = objectDetails.getString("time");
						// "time" is four dash-separated numbers: days, hours, minutes, seconds.
						// "1-2-3-4" gives 86,400,000 + 7,200,000 + 180,000 + 4,000 = 93,784,000
						// ms. Fewer than four parts or a non-number throws and goes to the general
						// catch below.
						String[] separated = timerText.split("-");
						time = Long.valueOf(separated[0]) * 24 * 60 * 60
								* 1000 + Long.valueOf(separated[1]) * 1000 * 60
								* 60 + Long.valueOf(separated[2]) * 1000 * 60
								+ Long.valueOf(separated[3]) * 1000;

						details.setCountDownTimer(time, i);
						details.setTime(objectDetails.getString("time"));
						// Keyed by the index in the response, which becomes the row's position in
						// the list.
						hs_timer.put(i, time);

						JSONObject objectImages = objectDetails
								.getJSONObject("images");
						// Only as many image URLs as image_no are read; other counts leave every
						// URL unset.
						switch (objectDetails.getInt("image_no")) {
						case 1:
							details.setImage1Url(objectImages
									.getString("image1"));
							break;
						case 2:
							details.setImage1Url(objectImages
									.getString("image1"));
							details.setImage2Url(objectImages
									.getString("image2"));
							break;
						case 3:
							details.setImage1Url(objectImages
									.getString("image1"));
							details.setImage2Url(objectImages
									.getString("image2"));
							details.setImage3Url(objectImages
									.getString("image3"));
							break;
						case 4:
							details.setImage1Url(objectImages
									.getString("image1"));
							details.setImage2Url(objectImages
									.getString("image2"));
							details.setImage3Url(objectImages
									.getString("image3"));
							details.setImage4Url(objectImages
									.getString("image4"));
							break;

						default:
							break;
						}
						detailsList.add(details);
					}
				}
			} catch (JSONException e) {
				// A JSONException inside the loop stops parsing; posts added so far stay, and
				// success keeps the value it already had.
				e.printStackTrace();
			} catch (final Exception e) {
				// Other failures reach the user as a toast of the exception text, posted to the UI
				// thread from this background thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(HistoryActivity.this, e.toString(),
								Toast.LENGTH_SHORT).show();
					}
				});

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			HistoryActivity.this.detailsList = detailsList;
			HistoryActivity.this.hs_timer = hs_timer;
			// timers that a layout started for the old rows during the load end with the old list
			cancelAllTimers();
			if (pDialog.isShowing())
				pDialog.dismiss();
			// On success the adapter is rebuilt, not just notified, so its start stamp and timer
			// map begin anew for the new list.
			if (success) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						adapter = new CustomAdapter();
						mListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				});
			} else {
				mListView.setAdapter(null);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							// When no JSON was parsed, mainObject is null and the catch below
							// shows "No Result" instead.
							Toast.makeText(HistoryActivity.this,
									mainObject.getString("value"),
									Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							Toast.makeText(HistoryActivity.this, "No Result",
									Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}
	}

	/**
	 * Deletes one post on the server and, on success, removes it locally without reloading, moving
	 * later rows' state up one position.
	 */
	class ErasePostService extends AsyncTask<Void, Void, Void> {

		JSONObject mainObject;
		boolean success = false;
		String postId;
		int pos;

		public ErasePostService(String postId, int pos) {

			this.postId = postId;
			this.pos = pos;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pDialog != null && !pDialog.isShowing())
				pDialog.show();
			else
				pDialog = ProgressDialog.show(HistoryActivity.this, "",
						getResources().getString(R.string.please_wait));
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Same delete request as the bulk erase, with a single post id.
			String url = "https://api.example/delete.php?postid=" + postId + "&userid="
					+ SharedPreferenceUtils.getUserID(HistoryActivity.this);
			ServiceHandler sh = new ServiceHandler();
			String response = sh.makeServiceCall(url, 1);
			// With no response, success stays false and onPostExecute changes nothing.
			if (response == null)
				return null;
			Log.d("ERASE SERVICE RESPONSE >>>>>", response);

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
				detailsList.remove(pos);
				// the rows after pos move up one: their ticks and times left move with them, and
				// their timers start again under their new positions
				for (int i = pos; i < detailsList.size(); i++) {
					// Example: four rows, erase position 1. After removal the size is 3, so i runs
					// 1 and 2: position 1 takes 2's tick and time, 2 takes 3's. The entry left at
					// the old last position is no longer read, since getCount is now 3.
					adapter.setChecked(i, adapter.isChecked(i + 1));
					hs_timer.put(i, hs_timer.get(i + 1));
				}
				cancelAllTimers();
				// Invalidation makes the list rebind every row, and getView then starts fresh
				// timers under the shifted positions.
				adapter.notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Deletes all ticked posts in one request using the comma-joined ids, then reloads the whole
	 * list, since many positions may change.
	 */
	class MultipleErasePostService extends AsyncTask<Void, Void, Void> {

		JSONObject mainObject;
		boolean success = false;
		String postId;

		public MultipleErasePostService(String postId) {
			this.postId = postId;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pDialog != null && !pDialog.isShowing())
				pDialog.show();
			else
				pDialog = ProgressDialog.show(HistoryActivity.this, "",
						getResources().getString(R.string.please_wait));
		}

		@Override
		protected Void doInBackground(Void... params) {

			String url = "https://api.example/delete.php?postid=" + postId + "&userid="
					+ SharedPreferenceUtils.getUserID(HistoryActivity.this);
			ServiceHandler sh = new ServiceHandler();
			String response = sh.makeServiceCall(url, 1);
			if (response == null)
				return null;
			Log.d("ERASE SERVICE RESPONSE >>>>>", response);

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
				// The new HistoryService cancels the running timers in its constructor before
				// loading.
				new HistoryService().execute();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Plays the slide back in the opposite direction to the one used when a timer screen was
		// opened.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the row timers so no tick writes into views of a destroyed screen, and dismisses
		// the dialog so its window does not outlive the activity.
		cancelAllTimers();
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
	}
}
