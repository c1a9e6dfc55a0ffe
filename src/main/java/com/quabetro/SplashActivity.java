/*
 * Waits a fixed delay, then routes to the first unfinished setup step: language, then
 * registration, then terms, and finally the main tabs. It reapplies the saved language before the
 * next screen starts.
 */
package com.quabetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.quabetro.tabs.MainTabActivity;
import com.quabetro.utils.SharedPreferenceUtils;

public class SplashActivity extends Activity {

	/**
	 * Delay in milliseconds, passed to postDelayed.
	 */
	private static final int SPLASH_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				String language = SharedPreferenceUtils.getLanguage(SplashActivity.this);
				String userId = SharedPreferenceUtils.getUserID(SplashActivity.this);
				Class<?> next;
				if (language == null)
					next = LanguageActivity.class;
				else if (userId == null || userId.equals(""))
					next = RegistrationActivity.class;
				else if (!SharedPreferenceUtils.getTermsandConditions(SplashActivity.this))
					next = TermandConditionActivity.class;
				else
					next = MainTabActivity.class;
				// The language is applied before startActivity so the next screen inflates in the
				// saved language. When none is saved, the language screen opens in the device
				// default.
				if (language != null)
					LanguageActivity.applyLanguage(SplashActivity.this, language);
				startActivity(new Intent(SplashActivity.this, next));
				// Finishing keeps the splash screen off the back stack.
				finish();
			}
		}, SPLASH_TIME);
	}
}
