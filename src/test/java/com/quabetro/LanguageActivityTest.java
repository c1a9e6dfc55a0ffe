package com.quabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quabetro.tabs.MainTabActivity;
import com.quabetro.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Job 2: the language chosen on first run (then registration) and from Settings (then back there). */
@RunWith(QuabetroTestRunner.class)
public class LanguageActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void firstRunChoiceIsStoredAppliedAndLeadsToRegistration() {
		LanguageActivity screen = Ui.launch(LanguageActivity.class);
		screen.findViewById(R.id.language_btn_deutsch).performClick();
		assertEquals("de", SharedPreferenceUtils.getLanguage(context));
		assertEquals("de", context.getResources().getConfiguration().locale.getLanguage());
		assertEquals(RegistrationActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void choiceFromSettingsGoesBackToSettings() {
		SharedPreferenceUtils.setLanguage(context, "en");
		SharedPreferenceUtils.setUserID(context, Backend.newUser("Lena"));
		MainTabActivity tabs = Ui.launch(MainTabActivity.class);
		tabs.getTabHost().setCurrentTab(3);
		Ui.idle();
		Activity settings = tabs.getCurrentActivity();
		settings.findViewById(R.id.btn_language).performClick();
		LanguageActivity screen = Ui.launch(Ui.nextStarted());
		screen.findViewById(R.id.language_btn_espanol).performClick();
		assertEquals("es", SharedPreferenceUtils.getLanguage(context));
		assertTrue(screen.isFinishing());
		assertNull(Ui.nextStarted());
	}
}
