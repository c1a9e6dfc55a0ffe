/*
 * Lets the user pick one of four UI languages, saves the choice and applies it to the app's
 * resources at once. applyLanguage is also what SplashActivity calls to reapply the saved code at
 * start-up.
 */
package com.quabetro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.quabetro.utils.SharedPreferenceUtils;

import java.util.Locale;

public class LanguageActivity extends Activity {

	/**
	 * BUTTONS and CODES are parallel arrays: the button at index i selects CODES[i]. Both arrays
	 * must keep the same length and order.
	 */
	private static final int[] BUTTONS = { R.id.language_btn_english, R.id.language_btn_deutsch,
			R.id.language_btn_francais, R.id.language_btn_espanol };
	private static final String[] CODES = { "en", "de", "fr", "es" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);

		for (int i = 0; i < BUTTONS.length; i++) {
			// The code is copied into a final local so each anonymous listener captures its own
			// code rather than the loop index.
			final String code = CODES[i];
			findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseLanguage(code);
				}
			});
		}
	}

	private void chooseLanguage(String code) {
		SharedPreferenceUtils.setLanguage(this, code);
		applyLanguage(this, code);
		// from Settings ("language" false): back there; otherwise on to the registration
		if (getIntent().getBooleanExtra("language", true)) {
			startActivity(new Intent(this, RegistrationActivity.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		finish();
	}

	public static void applyLanguage(Context context, String code) {
		Locale locale = new Locale(code);
		// Both the JVM default locale and the resources' configuration are changed, so later
		// string lookups through this context's resources use the new language.
		Locale.setDefault(locale);
		Configuration config = context.getResources().getConfiguration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}
}
