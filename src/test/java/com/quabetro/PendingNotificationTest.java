/*
 * Exercises the pending-notifications screen opened from Settings against the running backend.
 * Each test first creates users, follow requests and posts through Backend calls, then launches
 * the screen and checks its list rows against both the UI and later backend queries. The first
 * test walks one screen through accepting and rejecting requests, opening the vote and result
 * rows, then ticking and erasing; each removal shifts the remaining rows to lower indexes, so
 * every step depends on the ones before it. The second test covers a reload that keeps its rows
 * until the new adapter is ready, failures while the backend is down, and an erase while offline.
 */
package com.quabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.quabetro.piechart.PieChartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Pending notifications, from Settings. */
@RunWith(QuabetroTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PendingNotificationTest {

	/**
	 * Base of every backend endpoint these tests call directly.
	 */
	static final String URL = "http://api.server.example/";

	@Test
	public void answersRequestsOpensVoteAndResultAndErases() throws Exception {
		// The nanoTime suffix makes the owner's name unique to this run, so the vote-request text
		// matched below can only come from this run's post.
		String oli = "Oli" + System.nanoTime();
		String me = Backend.newUser("Ann"), ava = Backend.newUser("Ava"), ben = Backend.newUser("Ben"), owner = Backend.newUser(oli);
		Backend.call(URL + "add_follower.php?user_id=" + ava + "&follower_id=" + me);
		Backend.call(URL + "add_follower.php?user_id=" + ben + "&follower_id=" + me);
		// A post by the owner addressed to me yields a vote-request row; my own post, stopped
		// next, yields a result row with 0 votes.
		String asked = Backend.postId(Backend.post(owner, me, "0-1-0-0", "h7", "c", 1));
		String mine = Backend.postId(Backend.post(me, "all", "0-1-0-0", "h7", "c", 1));
		Backend.call(URL + "stoptimer.php?postid=" + mine + "&userid=" + me);

		Activity pending = Ui.launch(Ui.fromSettings(me, R.id.setting_btn_pending_notification));
		ListView lv = Ui.rows(pending, 4);
		assertTrue(Ui.texts(pending).containsAll(java.util.Arrays.asList("Ava", "Ben", oli + " asks for your vote on #h7",
				"The result of #h7 is ready (0 votes)")));
		// The row at index 2 has its button strip hidden, while rows 0 and 1 carry the accept and
		// reject buttons clicked below.
		assertEquals(View.GONE, lv.getChildAt(2).findViewById(R.id.ll_btn_view).getVisibility());
		// Accepting removes the row, so the list goes from 4 rows to 3 and the other follow
		// request moves to index 0.
		lv.getChildAt(0).findViewById(R.id.notificationview_btn_accept).performClick();
		Ui.toast("Request accepted.");
		Ui.rows(pending, 3);
		assertEquals("Ben", Ui.text(lv.getChildAt(0), R.id.textView1));
		lv.getChildAt(0).findViewById(R.id.notificationview_btn_reject).performClick();
		Ui.rows(pending, 2);
		// On the backend the accepted request made me a follower, while the rejected one left no
		// follow at all.
		assertTrue(Backend.call(URL + "follower_list.php?userID=" + ava).contains("\"userid\":\"" + me + "\""));
		assertTrue(Backend.call(URL + "follower_list.php?userID=" + ben).contains("not following anyone"));

		// With both requests gone, index 0 is the vote request and index 1 the result: the first
		// opens a screen whose url ends with the asked post's id, the second opens
		// PieChartActivity with my post's id.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent vote = Ui.nextStarted();
		assertTrue(vote.getStringExtra("url").endsWith("&post_ID=" + asked));
		Ui.shows(Ui.launch(vote), R.id.slideshow_txtview_id, oli);
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		assertEquals(mine, Ui.next(PieChartActivity.class).getStringExtra("postId"));

		// Both rows are ticked before erase, which leaves the list empty and the backend with
		// nothing pending for me.
		lv.getChildAt(0).findViewById(R.id.check_notification).performClick();
		lv.getChildAt(1).findViewById(R.id.check_notification).performClick();
		pending.findViewById(R.id.erase_button).performClick();
		Ui.toast("You have no pending notifications.");
		assertEquals(0, lv.getChildCount());
		assertTrue(Backend.call(URL + "request_sent_list.php?user_id=" + me).contains("no pending"));
	}

	@Test
	public void reloadKeepsTheRowsShownAndFailuresAreTold() {
		String me = Backend.newUser("Ann");
		Backend.call(URL + "add_follower.php?user_id=" + Backend.newUser("Ava") + "&follower_id=" + me);
		ActivityController<PendingNotificationActivity> screen = Robolectric
				.buildActivity(PendingNotificationActivity.class, Ui.fromSettings(me, R.id.setting_btn_pending_notification)).setup();
		ListView lv = Ui.rows(screen.get(), 1);
		// The old adapter object is kept so the wait below can tell when the reload has swapped in
		// a new one.
		Object before = lv.getAdapter();
		screen.pause().resume(); // reloads: the rows shown keep their list until it is done
		lv.layout(0, 0, lv.getWidth(), lv.getHeight() - 1); // the window shrinks meanwhile
		// The wait needs both a new adapter and still exactly one row, so a reload that dropped or
		// doubled the row fails here.
		Ui.waitUntil("the reload", () -> lv.getAdapter() != before && lv.getChildCount() == 1);

		// While the backend is down, the failed accept keeps its row; the toast shadow is reset so
		// the second failure toast is known to come from the reload, after which the list has no
		// adapter.
		Backend.down(() -> {
			lv.getChildAt(0).findViewById(R.id.notificationview_btn_accept).performClick();
			Ui.toast("The request failed. Please try again.");
			assertEquals(1, lv.getChildCount());
			ShadowToast.reset();
			screen.pause().resume();
			Ui.toast("The request failed. Please try again.");
			assertEquals(null, lv.getAdapter());
		});

		// offline from the start: erase finds nothing checked and reloads
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// A fresh user has no requests, and with no active network the erase click ends in the
		// empty-list toast.
		Activity offline = Ui.launch(Ui.fromSettings(Backend.newUser("Oda"), R.id.setting_btn_pending_notification));
		offline.findViewById(R.id.erase_button).performClick();
		Ui.toast("You have no pending notifications.");
	}
}
