/*
 * Main screen with four tabs, each hosting another activity. onCreate sets up the layout and
 * publishes this instance and the refresh image through static fields. It then loads an
 * interstitial ad, registers for push messages, adds the tabs and makes each tab change show the
 * tab's label in the header. onCreate and onNewIntent both pass their intent to
 * openFromNotification. That method selects the tab named in the extras and opens a follow-up
 * screen chosen from the other extras.
 */
package com.quabetro.tabs;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quabetro.CommonUtilities;
import com.quabetro.CompareSeveralPicActivity;
import com.quabetro.EveryThingWithTAGActivity;
import com.quabetro.FollowActivity;
import com.quabetro.FriendRequestActivity;
import com.quabetro.IVoteActivity;
import com.quabetro.R;
import com.quabetro.SettingActivity;
import com.quabetro.VoteOnPicActivity;
import com.quabetro.piechart.PieChartActivity;

public class MainTabActivity extends TabActivity {

	/**
	 * Static so other screens can reach it; it holds the view of the most recently created
	 * instance.
	 */
	public static ImageView imgview_refresh1;
	public static InterstitialAd interstitialAds;
	public static AdRequest request;
	/**
	 * Assigned in onCreate, so getinstance returns null until the first onCreate has run.
	 */
	private static MainTabActivity instance;
	private TextView headerTV;

	public static MainTabActivity getinstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this has to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		instance = this;
		headerTV = (TextView) findViewById(R.id.main_tab_tv_header);
		imgview_refresh1 = (ImageView) findViewById(R.id.main_tab_iv_refresh);

		//Full Screen Add
		interstitialAds = new InterstitialAd(this);
		interstitialAds.setAdUnitId(getResources().getString(R.string.full_screenAdd_id));
		request = new AdRequest.Builder().build();
		interstitialAds.loadAd(request);

		GCMRegistrar.register(this, CommonUtilities.SENDER_ID);

		TabHost tabHost = getTabHost();
		addTab(tabHost, getString(R.string.tab_vote_on_pic), VoteOnPicActivity.class);
		addTab(tabHost, getString(R.string.tab_help_me), CompareSeveralPicActivity.class);
		addTab(tabHost, getString(R.string.tab_i_vote_on), IVoteActivity.class);
		addTab(tabHost, getString(R.string.tab_settings), SettingActivity.class);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				setHeaderText(tabId);
			}
		});

		openFromNotification(getIntent());
	}

	private void addTab(TabHost tabHost, String label, Class<?> screen) {
		// The label is also the tab id, which onTabChanged receives and shows as the header text.
		tabHost.addTab(tabHost.newTabSpec(label).setIndicator(label).setContent(new Intent(this, screen)));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes later getIntent calls return the notification's intent.
		setIntent(intent);
		openFromNotification(intent);
	}

	// a push notification names its tab ("tab" 3 = the third one) and carries the extras of its screen
	private void openFromNotification(Intent intent) {
		if (!intent.hasExtra("tab"))
			return;
		// The extra is one-based while setCurrentTab is zero-based: a "tab" of 3 selects index 2,
		// the third tab added above.
		getTabHost().setCurrentTab(intent.getIntExtra("tab", 3) - 1);
		Class<?> screen = null;
		// The checks run in this order, so an intent with mode "push" opens the tag screen even
		// when it also carries user_id.
		if ("push".equalsIgnoreCase(intent.getStringExtra("mode")))
			screen = EveryThingWithTAGActivity.class;
		else if (intent.getBooleanExtra("isNotification", false))
			screen = PieChartActivity.class;
		else if (intent.getStringExtra("user_id") != null)
			screen = FriendRequestActivity.class;
		else if (intent.getStringExtra("activity") != null)
			screen = FollowActivity.class;
		if (screen != null) {
			Intent next = new Intent(this, screen);
			// Every extra of the incoming intent, "tab" included, is passed on to the opened
			// screen.
			next.putExtras(intent);
			startActivity(next);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	public void setHeaderText(String text) {
		headerTV.setText(text);
	}
}
