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

import com.quabetro.tabs.MainTabActivity;
import com.quabetro.utils.SharedPreferenceUtils;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** Job 14: the settings tab. */
@RunWith(QuabetroTestRunner.class)
public class SettingActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** POSTs a small JPEG as multipart field {@code field} (other params in the url); returns the answer. */
	static String upload(String url, String field) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		HttpPost post = new HttpPost(url);
		post.setEntity(MultipartEntityBuilder.create()
				.addBinaryBody(field, jpeg.toByteArray(), ContentType.create("image/jpeg"), "p.jpg").build());
		return EntityUtils.toString(HttpClients.createDefault().execute(post).getEntity());
	}

	private SettingActivity settings(String userId) {
		SharedPreferenceUtils.setUserID(context, userId);
		MainTabActivity tabs = Ui.launch(MainTabActivity.class);
		tabs.getTabHost().setCurrentTab(3);
		Ui.idle();
		return (SettingActivity) tabs.getCurrentActivity();
	}

	private Intent open(SettingActivity settings, int button, Class<?> screen) {
		settings.findViewById(button).performClick();
		Intent next = Ui.nextStarted();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private void click(ToggleButton toggle, String toast) {
		toggle.performClick();
		Ui.waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private Intent nextScreen() {
		Intent[] next = new Intent[1];
		Ui.waitUntil("next screen", () -> (next[0] = Ui.nextStarted()) != null);
		return next[0];
	}

	private AlertDialog askDelete(SettingActivity settings) {
		settings.findViewById(R.id.btn_delete_Account).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String post(String owner, String votes) throws Exception {
		return upload("http://backend.example/image_timer.php?userid=" + owner + "&votes=" + votes
				+ "&time=0-0-10-0&tag=cat&comments=hi&no_pics=1", "image1").replaceAll(".*\"post_id\":\"(\\d+)\".*", "$1");
	}

	/** Whether I get the vote request of a helper post asking me and the conclusion of my stopped post. */
	private void assertNotified(boolean expected, String me, String other) throws Exception {
		String asked = post(other, me), mine = post(me, "all");
		Backend.call("http://backend.example/stoptimer.php?userid=" + me + "&postid=" + mine);
		String pending = Backend.call("http://backend.example/request_sent_list.php?user_id=" + me);
		assertEquals(expected, pending.contains("\"post_id\":\"" + asked + "\""));
		assertEquals(expected, pending.contains("\"post_id\":\"" + mine + "\""));
	}

	@Test
	public void opensItsScreensAndSharesTheApp() {
		SettingActivity settings = settings(Backend.newUser("Nina"));
		assertFalse(open(settings, R.id.btn_language, LanguageActivity.class).getBooleanExtra("language", true));
		open(settings, R.id.setting_btn_history, HistoryActivity.class);
		open(settings, R.id.setting_btn_pending_notification, PendingNotificationActivity.class);
		open(settings, R.id.setting_btn_profile, ProfileActivity.class);
		Intent helpers = open(settings, R.id.setting_btn_helper, FollowActivity.class);
		assertEquals("HELPER", helpers.getStringExtra("activity"));
		assertEquals("http://backend.example/helper_list.php?", helpers.getStringExtra("URL2"));
		Intent following = open(settings, R.id.setting_btn_folow, FollowActivity.class);
		assertEquals("FOLLOWER", following.getStringExtra("activity"));
		assertEquals("http://backend.example/follower_list.php?", following.getStringExtra("URL2"));

		settings.findViewById(R.id.setting_btn_contactlist).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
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
	public void togglesAreStoredOnTheBackend() throws Exception {
		String me = Backend.newUser("Tess"), other = Backend.newUser("Otto");
		SettingActivity settings = settings(me);
		ToggleButton notifications = settings.findViewById(R.id.toogle_notifications);
		ToggleButton helper = settings.findViewById(R.id.toogle_helper);
		ToggleButton alarm = settings.findViewById(R.id.toogle_alarm);
		assertTrue(notifications.isChecked() && helper.isChecked() && alarm.isChecked());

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

		alarm.performClick();
		assertFalse(SharedPreferenceUtils.getAlarmNotification(context));
		alarm.performClick();
		assertTrue(SharedPreferenceUtils.getAlarmNotification(context));

		// offline: the no-connection dialog, nothing sent or stored
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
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
		SettingActivity settings = settings(me);
		AlertDialog ask = askDelete(settings);
		assertEquals("Yes deletes your account. No only deactivates it.", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Ui.idle();
		assertNull(Ui.nextStarted());
		assertTrue(Backend.call(profile).contains("\"success\":true"));

		askDelete(settings).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(LanguageActivity.class.getName(), nextScreen().getComponent().getClassName());
		assertNull(SharedPreferenceUtils.getUserID(context));
		assertTrue(Backend.call(profile).contains("\"success\":false"));

		// the backend no longer knows me: a toggle is refused and turns back
		ToggleButton helper = settings(me).findViewById(R.id.toogle_helper);
		click(helper, "Unknown user");
		assertTrue(helper.isChecked() && SharedPreferenceUtils.getHelperNotification(context));
	}

	@Test
	public void deactivateAccount() {
		String me = Backend.newUser("Dean"), addable = "http://backend.example/helper.php?userID=" + Backend.newUser("Olga");
		assertTrue(Backend.call(addable).contains("\"userid\":\"" + me + "\""));
		askDelete(settings(me)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(LanguageActivity.class.getName(), nextScreen().getComponent().getClassName());
		assertNull(SharedPreferenceUtils.getUserID(context));
		assertFalse(Backend.call(addable).contains("\"userid\":\"" + me + "\""));
	}
}
