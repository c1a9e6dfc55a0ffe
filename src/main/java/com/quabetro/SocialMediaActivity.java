/*
 * Builds a share message from the result extras and sends it as plain text through the system
 * share chooser.
 */
package com.quabetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shares a result (extras URL, post_id, isApproved, total_counts from PieChartActivity) through
 * the platform's share sheet.
 */
public class SocialMediaActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_media);

		// The format string is chosen by isApproved. total_counts (0 when missing) and the URL
		// extra fill its arguments in that order. The text is final so that the click listener can
		// reuse it.
		final String shareText = getResources().getString(
				getIntent().getBooleanExtra("isApproved", false) ? R.string.share_result_approved : R.string.share_result_rejected,
				getIntent().getIntExtra("total_counts", 0), getIntent().getStringExtra("URL"));
		((TextView) findViewById(R.id.activity_social_media_tv)).setText(shareText);

		((Button) findViewById(R.id.activity_social_media_btn_share)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
			}
		});
	}
}
