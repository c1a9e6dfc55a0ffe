/*
 * Feeds push messages to GCMIntentService and checks the notifications it posts, the intents those
 * notifications carry and the alarm an alert may schedule. Notifications are read back by id, and
 * each message key lands under its own id: follow 0, conclusion 1, request 2, accept 3 and the
 * alarmed alert 4. The friend-request tests go on from a request notification through
 * MainTabActivity to FriendRequestActivity and check the answer on the backend. Device
 * registration is checked by delivering the service start that MainTabActivity makes.
 */
package com.quabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.quabetro.tabs.MainTabActivity;
import com.quabetro.utils.Constants;
import com.quabetro.utils.SharedPreferenceUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Push messages (GCMIntentService) and the friend request screen a push leads to. */
@RunWith(QuabetroTestRunner.class)
public class PushMessagesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

	/** Hands the intent to GCMIntentService, as the service start of the GCM stand-in does. */
	private void deliver(Intent intent) {
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	private void push(String data) {
		// Test JSON is written with single quotes for readability and turned into valid JSON by
		// swapping them for double quotes.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data", data.replace('\'', '"')));
	}

	private String text(int id) {
		// String.valueOf turns missing text into "null", so a failed comparison shows that rather
		// than throwing.
		return String.valueOf(shadowOf(notifications).getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** The intent that notification id opens (MainTabActivity hands it on, see MainTabActivityTest). */
	private Intent intent(int id) {
		return shadowOf(shadowOf(notifications).getNotification(id).contentIntent).getSavedIntent();
	}

	@Test
	public void registrationIsSentToTheBackend() {
		SharedPreferenceUtils.setUserID(app, Backend.newUser("Reg"));
		Ui.launch(MainTabActivity.class);
		// Launching the tabs starts the registration service; delivering that start stores the
		// token, which has to equal GCM's registration id and be known to the backend's unregister
		// endpoint.
		deliver(shadowOf(app).getNextStartedService());
		String token = SharedPreferenceUtils.getDeviceToken(app);
		assertEquals(GCMRegistrar.getRegistrationId(app), token);
		assertTrue(Backend.call(Constants.URL + "unregister_device.php?regId=" + token).contains("Device unregistered"));
	}

	@Test
	public void messagesPostNotificationsAndAlertRaisesTheAlarm() {
		SharedPreferenceUtils.setUserID(app, "5");
		// A follow push opens tab 3 with a vote url built from the stored user id 5 and the post
		// id 12.
		push("{'success':true,'key':'follow','message':'Vote on Ann','value':{'post_id':'12'}}");
		assertEquals("Vote on Ann", text(0));
		assertEquals(3, intent(0).getIntExtra("tab", 0));
		assertTrue(intent(0).getStringExtra("url").endsWith("?user_ID=5&post_ID=12"));
		push("{'success':true,'key':'conclusion','message':'Result','rating':[],'value':{'post_id':'13','tag_name':'Hat','no_of_images':2,'images':{}}}");
		assertEquals("13", intent(1).getStringExtra("postId"));
		push("{'success':true,'key':'accept','message':'Bob accepted','value':''}");
		assertEquals("Bob accepted", text(3));
		assertEquals("HELPER", intent(3).getStringExtra("activity"));
		// A message with success false posts nothing, so notification 3 still shows the earlier
		// accept text.
		push("{'success':false,'key':'accept','message':'Nope','value':''}");
		assertEquals("Bob accepted", text(3));

		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		// With the alarm preference off an alert schedules nothing; with it on, firing the
		// scheduled alarm posts the alert text as notification 4.
		SharedPreferenceUtils.setAlarmNotification(app, false);
		push("{'success':true,'key':'alert','message':'Time to vote','value':''}");
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		SharedPreferenceUtils.setAlarmNotification(app, true);
		push("{'success':true,'key':'alert','message':'Time to vote','value':''}");
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		Ui.idle();
		assertEquals("Time to vote", text(4));
	}

	private FriendRequestActivity request(String userId, String name) {
		// The request fields pushed here are the ones the friend-request screen later shows as its
		// texts.
		push("{'success':true,'key':'request','message':'" + name + " wants to follow you','value':{'name':'" + name
				+ "','email':'x@mail.example','country_code':'+44','location':'Bern','PhoneNumber':'555','profile_pic':'','user_id':'"
				+ userId + "','followers':'0'}}");
		// Opening notification 2 goes through MainTabActivity, which starts FriendRequestActivity
		// with the request data.
		Ui.launch(intent(2));
		return Ui.launch(Ui.next(FriendRequestActivity.class));
	}

	private void answer(FriendRequestActivity screen, int button) {
		screen.findViewById(button).performClick();
		// The answer goes to the backend before the screen closes, so finishing marks that the
		// answer has come back.
		Ui.waitUntil("the answer", screen::isFinishing);
	}

	@Test
	public void friendRequestFromPushAcceptedOrRejected() {
		String me = Backend.newUser("Me"), ann = Backend.newUser("Ann"), cid = Backend.newUser("Cid");
		SharedPreferenceUtils.setUserID(app, me);
		Backend.call("http://server.example/add_follower.php?user_id=" + ann + "&follower_id=" + me);
		Backend.call("http://server.example/add_follower.php?user_id=" + cid + "&follower_id=" + me);
		FriendRequestActivity screen = request(ann, "Ann");
		assertTrue(Ui.texts(screen).containsAll(Arrays.asList("Ann", "x@mail.example", "+44", "555", "Bern", "Followers: 0")));
		answer(screen, R.id.activity_frnd_req_btn_accept);
		assertEquals("Request accepted.", ShadowToast.getTextOfLatestToast());
		assertTrue(Backend.call("http://server.example/follower_list.php?userID=" + ann).contains("\"userid\":\"" + me + "\""));

		answer(request(cid, "Cid"), R.id.activity_frnd_req_btn_reject);
		// Rejecting shows no toast of its own: the count stays at the single toast from the
		// accept.
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(Backend.call("http://server.example/follower_list.php?userID=" + cid).contains("not following anyone"));
		assertTrue(Backend.call("http://server.example/request_sent_list.php?user_id=" + me).contains("no pending"));

		// answered already: the backend refuses and the screen says so
		answer(request(ann, "Ann"), R.id.activity_frnd_req_btn_accept);
		assertEquals("There is no pending request from this user", ShadowToast.getTextOfLatestToast());

		// no answer: the screen says so and stays for another try
		Backend.down(() -> {
			// With the backend down the accept fails, and the screen stays open so it can be tried
			// again.
			FriendRequestActivity again = request(ann, "Ann");
			again.findViewById(R.id.activity_frnd_req_btn_accept).performClick();
			Ui.toast("The request failed. Please try again.");
			assertFalse(again.isFinishing());
		});
	}
}
