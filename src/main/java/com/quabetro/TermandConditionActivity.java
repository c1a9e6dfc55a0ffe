/*
 * Records acceptance of the terms when the user taps accept, then moves on to the main tabs.
 */
package com.quabetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.quabetro.tabs.MainTabActivity;
import com.quabetro.utils.SharedPreferenceUtils;

public class TermandConditionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);

		findViewById(R.id.terms_btn_accept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SplashActivity checks this stored flag, so later launches skip this screen.
				// finish keeps it off the back stack.
				SharedPreferenceUtils.setTermsandConditions(TermandConditionActivity.this, true);
				startActivity(new Intent(TermandConditionActivity.this, MainTabActivity.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				finish();
			}
		});
	}
}
