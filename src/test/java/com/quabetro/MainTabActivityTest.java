/*
 * Checks MainTabActivity. Cycling through the four tabs must set each header and keep the refresh
 * icon invisible. push sends a message through GCMIntentService and returns the content intent of
 * the notification it posts; newIntent feeds that intent to the running tabs. Each key (follow,
 * conclusion, request, accept) must lead to its own screen carrying the post or user data, and the
 * four pushes use notification ids 0 to 3.
 */
package com.quabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TabWidget;

import com.quabetro.piechart.PieChartActivity;
import com.quabetro.tabs.MainTabActivity;
import com.quabetro.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The four tabs with their headers, and push notifications opening the screen they name. */
@RunWith(QuabetroTestRunner.class)
public class MainTabActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void fourTabsSetTheHeader() {
		SharedPreferenceUtils.setUserID(context, Backend.newUser("Tabs"));
		MainTabActivity tabs = Ui.launch(MainTabActivity.class);
		// The app opens on VoteOnPicActivity.
		assertTrue(tabs.getCurrentActivity() instanceof VoteOnPicActivity);
		assertTrue(Ui.texts(tabs).contains("VOTE ON MY PIC"));
		TabWidget widget = tabs.getTabWidget();
		String[] headers = { "HELP ME!", "I VOTE ON", "SETTINGS", "VOTE ON MY PIC" };
		Class<?>[] screens = { CompareSeveralPicActivity.class, IVoteActivity.class, SettingActivity.class, VoteOnPicActivity.class };
		for (int i = 0; i < 4; i++) {
			// (i + 1) % 4 visits tabs 1, 2, 3 and then 0, so the starting tab is checked last; the
			// headers and screens are listed in that order.
			widget.getChildTabViewAt((i + 1) % 4).performClick();
			Ui.idle();
			assertEquals(screens[i], tabs.getCurrentActivity().getClass());
			assertEquals(headers[i], Ui.texts(tabs).get(0));
			assertEquals(View.INVISIBLE, MainTabActivity.imgview_refresh1.getVisibility());
		}
	}

	@Test
	public void pushNotificationOpensItsScreen() {
		SharedPreferenceUtils.setUserID(context, Backend.newUser("Pushed"));
		ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class,
				push(0, "{'key':'follow','message':'Vote','value':{'post_id':'7'}}")).setup();
		assertEquals(IVoteActivity.class, tabs.get().getCurrentActivity().getClass());
		assertTrue(Ui.next(EveryThingWithTAGActivity.class).getStringExtra("url").endsWith("post_ID=7"));

		tabs.newIntent(push(1, "{'key':'conclusion','message':'Done','rating':[],"
				+ "'value':{'post_id':'8','tag_name':'t','no_of_images':1,'images':{}}}"));
		assertEquals("8", Ui.next(PieChartActivity.class).getStringExtra("postId"));

		tabs.newIntent(push(2, "{'key':'request','message':'Hi','value':{'name':'Bo','email':'b@x.example',"
				+ "'country_code':'+41','location':'Bern','PhoneNumber':'5','profile_pic':'','user_id':'3','followers':'0'}}"));
		Activity request = Ui.launch(Ui.next(FriendRequestActivity.class));
		assertTrue(Ui.texts(request).contains("Bo"));

		tabs.newIntent(push(3, "{'key':'accept','message':'Yes'}"));
		assertEquals("https://server.example/helper_list.php?", Ui.next(FollowActivity.class).getStringExtra("URL2"));
	}

	/** Hands a push message to GCMIntentService and returns the intent of the notification it posts. */
	private Intent push(int id, String data) {
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("data", "{\"success\":true," + data.replace('\'', '"').substring(1));
		// handleIntent runs the service's work at once, so the notification exists on the next
		// line.
		Robolectric.buildIntentService(GCMIntentService.class, receive).create().handleIntent();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's PendingIntent is read back through its shadow's saved intent.
		return shadowOf(shadowOf(manager).getNotification(id).contentIntent).getSavedIntent();
	}
}
