package com.quabetro;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start command (see README): launches SplashActivity as the launcher would, follows the screens
 * it opens and prints what the screen it reaches shows. Not part of the test suite.
 */
@RunWith(QuabetroTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
		Activity screen = Ui.launch(intent);
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " " + Ui.texts(screen));
		Ui.idleFor(3);
		for (Intent next = Ui.nextStarted(); next != null; next = Ui.nextStarted()) {
			screen = Ui.launch(next);
			Ui.idle();
			System.out.println("Screen: " + screen.getClass().getSimpleName() + " " + Ui.texts(screen));
		}
	}
}
