/*
 * Lets the user choose which posts to vote on. The Everything button opens
 * EveryThingWithTAGActivity with the unfiltered feed URL. The OK button opens EveryThingWithNoTag
 * when the tag field is blank, and EveryThingWithTAGActivity with a tag-filtered URL otherwise.
 * Each launch uses request code 500 and a slide-in animation, and onActivityResult only plays the
 * reverse slide. The screen also updates MainTabActivity's shared header text and static refresh
 * view, so MainTabActivity must exist first.
 */
package com.quabetro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quabetro.tabs.MainTabActivity;
import com.quabetro.utils.SharedPreferenceUtils;

public class IVoteActivity extends Activity {
	private EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ivote);

		mEditText = (EditText) findViewById(R.id.ivote_edttxt_tag);
		LinearLayout mSettings = (LinearLayout) findViewById(R.id.main_btn_setting);
		mSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(IVoteActivity.this, SettingActivity.class), 500);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		Button everything = (Button) findViewById(R.id.ivote_btn_everything);
		everything.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IVoteActivity.this, EveryThingWithTAGActivity.class);
				// Builds the unfiltered feed URL from the stored user id. forNextPostUrl passes
				// the same endpoint family without parameters.
				intent.putExtra("url", "https://server.example/everything_api.php?user_ID=" + SharedPreferenceUtils.getUserID(IVoteActivity.this));
				intent.putExtra("forNextPostUrl", "https://server.example/next_everything.php?");
				startActivityForResult(intent, 500);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		ImageView bottomBack = (ImageView) findViewById(R.id.ivote_iv_back);
		bottomBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button ok = (Button) findViewById(R.id.ivote_btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// without a tag, show everything; otherwise search by tag
				if (mEditText.getText().toString().trim().equalsIgnoreCase("")) {
					Intent intentNoTag = new Intent(IVoteActivity.this, EveryThingWithNoTag.class);
					startActivityForResult(intentNoTag, 500);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				else {
					Intent intent = new Intent(IVoteActivity.this, EveryThingWithTAGActivity.class);
					// Uri.encode keeps spaces and symbols in the tag from breaking the query; for
					// example, "red shoes" becomes "red%20shoes".
					intent.putExtra("url", "https://server.example/everything_tagname.php?user_ID=" + SharedPreferenceUtils.getUserID(IVoteActivity.this) + "&tag_name=" + Uri.encode(mEditText.getText().toString().trim()));
					intent.putExtra("forNextPostUrl", "https://server.example/next_tagname.php?");
					intent.putExtra("TAG", mEditText.getText().toString().trim());
					startActivityForResult(intent, 500);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		});
		// imgview_refresh1 is a static view on MainTabActivity; it is hidden here and again in
		// onResume, because other screens in the tab host may show it.
		MainTabActivity.imgview_refresh1.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainTabActivity.getinstance().setHeaderText("I VOTE ON");
		MainTabActivity.imgview_refresh1.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed already finishes this activity. SplashActivity is then started in a
		// cleared task, so back restarts the app flow instead of returning to an earlier screen.
		Intent i = new Intent(IVoteActivity.this, SplashActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are ignored; every return from a launched screen only plays the
		// slide-back animation.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
