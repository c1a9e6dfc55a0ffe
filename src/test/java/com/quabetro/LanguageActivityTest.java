/*
 * Checks LanguageActivity in its two roles. Launched on its own, a choice is stored and applied to
 * the app's configuration, and it leads on to registration. Opened from Settings, the choice is
 * stored and the screen just finishes without starting anything.
 */
package com.quabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quabetro.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The language chosen on first run (then registration) and from Settings (then back there). */
@RunWith(QuabetroTestRunner.class)
public class LanguageActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void firstRunChoiceIsStoredAppliedAndLeadsToRegistration() {
		LanguageActivity screen = Ui.launch(LanguageActivity.class);
		screen.findViewById(R.id.language_btn_deutsch).performClick();
		assertEquals("de", SharedPreferenceUtils.getLanguage(context));
		assertEquals("de", context.getResources().getConfiguration().locale.getLanguage());
		Ui.next(RegistrationActivity.class);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void choiceFromSettingsGoesBackToSettings() {
		// Starts from English, so Spanish is a real change.
		SharedPreferenceUtils.setLanguage(context, "en");
		LanguageActivity screen = Ui.launch(Ui.fromSettings(Backend.newUser("Lena"), R.id.btn_language));
		screen.findViewById(R.id.language_btn_espanol).performClick();
		assertEquals("es", SharedPreferenceUtils.getLanguage(context));
		assertTrue(screen.isFinishing());
		// Nothing new is started, so closing returns to Settings.
		assertNull(Ui.nextStarted());
	}
}
