package com.quabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quabetro.piechart.PieChartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Job 18: pending notifications, from Settings. */
@RunWith(QuabetroTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PendingNotificationTest {

	static final String URL = "http://api.server.example/";

	@Test
	public void answersRequestsOpensVoteAndResultAndErases() throws Exception {
		String oli = "Oli" + System.nanoTime();
		String me = Backend.newUser("Ann"), ava = Backend.newUser("Ava"), ben = Backend.newUser("Ben"), owner = Backend.newUser(oli);
		Backend.call(URL + "add_follower.php?user_id=" + ava + "&follower_id=" + me);
		Backend.call(URL + "add_follower.php?user_id=" + ben + "&follower_id=" + me);
		String asked = Backend.postId(Backend.post(owner, me, "0-1-0-0", "h7", "c", 1));
		String mine = Backend.postId(Backend.post(me, "all", "0-1-0-0", "h7", "c", 1));
		Backend.call(URL + "stoptimer.php?postid=" + mine + "&userid=" + me);

		Activity pending = Ui.launch(Ui.fromSettings(me, R.id.setting_btn_pending_notification));
		ListView lv = Ui.rows(pending, 4);
		assertTrue(Ui.texts(pending).containsAll(java.util.Arrays.asList("Ava", "Ben", oli + " asks for your vote on #h7",
				"The result of #h7 is ready (0 votes)")));
		assertEquals(View.GONE, lv.getChildAt(2).findViewById(R.id.ll_btn_view).getVisibility());
		lv.getChildAt(0).findViewById(R.id.notificationview_btn_accept).performClick();
		Ui.toast("Request accepted.");
		Ui.rows(pending, 3);
		assertEquals("Ben", Ui.text(lv.getChildAt(0), R.id.textView1));
		lv.getChildAt(0).findViewById(R.id.notificationview_btn_reject).performClick();
		Ui.rows(pending, 2);
		assertTrue(Backend.call(URL + "follower_list.php?userID=" + ava).contains("\"userid\":\"" + me + "\""));
		assertTrue(Backend.call(URL + "follower_list.php?userID=" + ben).contains("not following anyone"));

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent vote = Ui.nextStarted();
		assertTrue(vote.getStringExtra("url").endsWith("&post_ID=" + asked));
		Ui.shows(Ui.launch(vote), R.id.slideshow_txtview_id, oli);
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		assertEquals(mine, Ui.next(PieChartActivity.class).getStringExtra("postId"));

		lv.getChildAt(0).findViewById(R.id.check_notification).performClick();
		lv.getChildAt(1).findViewById(R.id.check_notification).performClick();
		pending.findViewById(R.id.erase_button).performClick();
		Ui.toast("You have no pending notifications.");
		assertEquals(0, lv.getChildCount());
		assertTrue(Backend.call(URL + "request_sent_list.php?user_id=" + me).contains("no pending"));
	}
}
