/*
 * Checks the splash screen's routing as preferences are stored one at a time: with none it starts
 * language choice, a language leads to registration, a user id to the terms screen, and accepted
 * terms to the main tabs.
 */
package com.quabetro;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quabetro.tabs.MainTabActivity;
import com.quabetro.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The splash screen routes from what is stored. */
@RunWith(QuabetroTestRunner.class)
public class SplashActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private String route() {
		Ui.launch(SplashActivity.class);
		// Runs the looper clock on past the splash's delayed start, so that the started intent
		// exists when it is read.
		Ui.idleFor(3);
		return Ui.nextStarted().getComponent().getClassName();
	}

	@Test
	public void routesToLanguageRegistrationTermsOrTabs() {
		assertEquals(LanguageActivity.class.getName(), route());
		SharedPreferenceUtils.setLanguage(context, "en");
		assertEquals(RegistrationActivity.class.getName(), route());
		SharedPreferenceUtils.setUserID(context, "7");
		assertEquals(TermandConditionActivity.class.getName(), route());
		SharedPreferenceUtils.setTermsandConditions(context, true);
		assertEquals(MainTabActivity.class.getName(), route());
	}
}
