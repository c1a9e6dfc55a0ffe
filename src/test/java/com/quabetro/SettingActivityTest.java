/*
 * Checks the settings tab: the screens its buttons open, the share dialog, the notification
 * toggles, and account deletion or deactivation. `Ui.tab(user, 3)` gives the settings activity for
 * a new backend user. The toggle test reads both the stored preferences and the backend's pending
 * list through `assertNotified`, which counts as notified only when a vote request sent to me and
 * my own stopped post both appear. The account tests pick among the delete dialog's three buttons
 * and then check the preferences and the backend.
 */
package com.quabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ToggleButton;

import com.quabetro.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab. */
@RunWith(QuabetroTestRunner.class)
public class SettingActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Clicks the button and returns the started intent, which has to target the given screen.
	 */
	private Intent open(SettingActivity settings, int button, Class<?> screen) {
		settings.findViewById(button).performClick();
		return Ui.next(screen);
	}

	private void click(ToggleButton toggle, String toast) {
		toggle.performClick();
		Ui.toast(toast);
	}

	/** Waits until the app starts the language screen. */
	private void languageScreen() {
		// The language screen starts only after the account call returns, so the test waits for
		// any started activity before checking which one.
		Ui.waitUntil("next screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Ui.next(LanguageActivity.class);
	}

	private AlertDialog askDelete(SettingActivity settings) {
		settings.findViewById(R.id.btn_delete_Account).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Whether I get the vote request of a helper post asking me and the conclusion of my stopped post. */
	private void assertNotified(boolean expected, String me, String other) {
		// Another user's post aimed at me and my own post, stopped at once, are the two kinds of
		// pending entry the toggles control.
		String asked = Backend.postId(Backend.post(other, me, "0-0-10-0", "cat", "hi", 1));
		String mine = Backend.postId(Backend.post(me, "all", "0-0-10-0", "cat", "hi", 1));
		Backend.call("http://backend.example/stoptimer.php?userid=" + me + "&postid=" + mine);
		String pending = Backend.call("http://backend.example/request_sent_list.php?user_id=" + me);
		assertEquals(expected, pending.contains("\"post_id\":\"" + asked + "\""));
		assertEquals(expected, pending.contains("\"post_id\":\"" + mine + "\""));
	}

	@Test
	public void opensItsScreensAndSharesTheApp() {
		SettingActivity settings = Ui.tab(Backend.newUser("Nina"), 3);
		// The language screen is opened with its language extra set to false.
		assertFalse(open(settings, R.id.btn_language, LanguageActivity.class).getBooleanExtra("language", true));
		open(settings, R.id.setting_btn_history, HistoryActivity.class);
		open(settings, R.id.setting_btn_pending_notification, PendingNotificationActivity.class);
		open(settings, R.id.setting_btn_profile, ProfileActivity.class);
		Intent helpers = open(settings, R.id.setting_btn_helper, FollowActivity.class);
		assertEquals("HELPER", helpers.getStringExtra("activity"));
		// Helpers and followers share FollowActivity and differ only in the activity name and list
		// endpoint they pass.
		assertEquals("https://backend.example/helper_list.php?", helpers.getStringExtra("URL2"));
		Intent following = open(settings, R.id.setting_btn_folow, FollowActivity.class);
		assertEquals("FOLLOWER", following.getStringExtra("activity"));
		assertEquals("https://backend.example/follower_list.php?", following.getStringExtra("URL2"));

		settings.findViewById(R.id.setting_btn_contactlist).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		// The first share option sends an ACTION_SEND aimed at one package, with text ending in
		// the app's store id, and closes the dialog.
		share.findViewById(R.id.share_dialog_whatsapp).performClick();
		Intent send = Ui.nextStarted();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.whatsapp", send.getPackage());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.quabetro"));
		assertFalse(share.isShowing());
		// WeChat is not installed
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		settings.findViewById(R.id.setting_btn_contactlist).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_wechat).performClick();
		assertEquals("WeChat have not been installed.", ShadowToast.getTextOfLatestToast());
		assertNull(Ui.nextStarted());
	}

	@Test
	public void togglesAreStoredOnTheBackend() {
		String me = Backend.newUser("Tess"), other = Backend.newUser("Otto");
		SettingActivity settings = Ui.tab(me, 3);
		ToggleButton notifications = settings.findViewById(R.id.toogle_notifications);
		ToggleButton helper = settings.findViewById(R.id.toogle_helper);
		ToggleButton alarm = settings.findViewById(R.id.toogle_alarm);
		// All three toggles start on for a new user.
		assertTrue(notifications.isChecked() && helper.isChecked() && alarm.isChecked());

		// Turning both notification toggles off is stored in the preferences and on the backend,
		// so neither pending entry appears.
		click(notifications, "Notifications turned off");
		click(helper, "Helper notifications turned off");
		assertFalse(notifications.isChecked() || SharedPreferenceUtils.getBlockNotification(context));
		assertFalse(helper.isChecked() || SharedPreferenceUtils.getHelperNotification(context));
		assertNotified(false, me, other);

		click(notifications, "Notifications turned on");
		click(helper, "Helper notifications turned on");
		assertTrue(notifications.isChecked() && SharedPreferenceUtils.getBlockNotification(context));
		assertTrue(helper.isChecked() && SharedPreferenceUtils.getHelperNotification(context));
		assertNotified(true, me, other);

		// The alarm toggle only changes its stored preference.
		alarm.performClick();
		assertFalse(SharedPreferenceUtils.getAlarmNotification(context));
		alarm.performClick();
		assertTrue(SharedPreferenceUtils.getAlarmNotification(context));

		// offline: the no-connection dialog, nothing sent or stored
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// Offline, the toggle stays on in the preferences and the backend still lists both
		// entries.
		helper.performClick();
		Ui.idle();
		assertEquals("Please check your internet connection and try again.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(SharedPreferenceUtils.getHelperNotification(context));
		assertNotified(true, me, other);
	}

	@Test
	public void deleteAccountAfterCancel() {
		String me = Backend.newUser("Dora"), profile = "http://backend.example/helpers_profile_api.php?helpers=" + me;
		SettingActivity settings = Ui.tab(me, 3);
		AlertDialog ask = askDelete(settings);
		assertEquals("Yes deletes your account. No only deactivates it.", shadowOf(ask).getMessage().toString());
		// The neutral button cancels: nothing is started and the profile still exists on the
		// backend.
		ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Ui.idle();
		assertNull(Ui.nextStarted());
		assertTrue(Backend.call(profile).contains("\"success\":true"));

		// The positive button deletes: the language screen opens, the user id is cleared and the
		// profile lookup fails.
		askDelete(settings).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		languageScreen();
		assertNull(SharedPreferenceUtils.getUserID(context));
		assertTrue(Backend.call(profile).contains("\"success\":false"));

		// the backend no longer knows me: a toggle is refused and turns back
		ToggleButton helper = Ui.tab(me, 3).findViewById(R.id.toogle_helper);
		click(helper, "Unknown user");
		assertTrue(helper.isChecked() && SharedPreferenceUtils.getHelperNotification(context));
		Backend.down(() -> click(helper, "The request failed. Please try again."));
		assertTrue(helper.isChecked() && SharedPreferenceUtils.getHelperNotification(context));
	}

	@Test
	public void deactivateAccount() {
		String me = Backend.newUser("Dean"), addable = "http://backend.example/helper.php?userID=" + Backend.newUser("Olga");
		assertTrue(Backend.call(addable).contains("\"userid\":\"" + me + "\""));
		askDelete(Ui.tab(me, 3)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		languageScreen();
		assertNull(SharedPreferenceUtils.getUserID(context));
		assertFalse(Backend.call(addable).contains("\"userid\":\"" + me + "\""));
	}
}
