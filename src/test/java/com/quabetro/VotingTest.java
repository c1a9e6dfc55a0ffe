/*
 * Tests voting on other users' posts from the third tab, through tag search and the everything
 * list. An owner posts through the backend, the voter's screens are driven by clicks, and count
 * reads the backend's vote totals back. The tests cover moving between one- and two-picture posts,
 * the large picture view, voting by long press, a refused second vote, a vote after the timer
 * stopped, reporting, and failures while the backend is down.
 */
package com.quabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** I vote on the posts of others, by tag or everything. */
@RunWith(QuabetroTestRunner.class)
public class VotingTest {

	/**
	 * The nanoTime suffix keeps this tag apart from other tests' posts.
	 */
	final String tag = "cats & dogs #" + System.nanoTime(); // typed as is, sent URL-encoded
	/**
	 * JUnit builds a new instance for each test, so each test has its own owner.
	 */
	final String owner = Backend.newUser("Olga");
	IVoteActivity ivote;

	/** A new voter signed in, on the third tab. */
	@Before
	public void openTab() {
		ivote = Ui.tab(Backend.newUser("Vic"), 2);
	}

	/** The owner posts n pictures open for 5 minutes to everybody; the answer. */
	private String post(String tag, String comment, int n) {
		return Backend.post(owner, "all", "0-0-5-0", tag, comment, n);
	}

	/** Waits (past the screen's 5 s delay) until it shows the post with this comment. */
	private static void waitFor(EveryThingWithTAGActivity screen, String comment) {
		Ui.shows(screen, R.id.slideshow_txtview_comment, comment);
	}

	/** Types the tag on the tab and presses OK; the screen that opens. */
	EveryThingWithTAGActivity search(String tag) {
		((EditText) ivote.findViewById(R.id.ivote_edttxt_tag)).setText(tag);
		ivote.findViewById(R.id.ivote_btn_ok).performClick();
		return Ui.launch(Ui.nextStarted());
	}

	static int count(String postId, String key) {
		String answer = Backend.call("http://api.vote-server.example/vote_api.php?action=retrieve&Post_id=" + postId);
		// Takes the number after the key out of the JSON text; an answer holding "image2_likes":1
		// gives 1. A missing key leaves the whole answer, and parseInt throws.
		return Integer.parseInt(answer.replaceAll(".*\"" + key + "\":(\\d+).*", "$1"));
	}

	@Test
	public void votesByTagOnOneOrSeveralPictures() throws Exception {
		String first = Backend.postId(post(tag, "first", 1));
		JSONObject second = new JSONObject(post(tag, "second", 2)).getJSONObject("value");
		// The spaces around the tag do not stop the search from finding it.
		EveryThingWithTAGActivity screen = search(" " + tag + " ");
		// The later post is shown first, and the right arrow then moves to the earlier one.
		waitFor(screen, "second");
		assertEquals("#" + tag, Ui.text(screen, R.id.slideshow_txtview_tag));
		assertEquals("Olga", Ui.text(screen, R.id.slideshow_txtview_id));
		assertTrue(screen.findViewById(R.id.rl_twopic).isShown());

		screen.findViewById(R.id.right_button_twopic).performClick();
		waitFor(screen, "first");
		assertTrue(screen.findViewById(R.id.rl_onepic).isShown());
		// The left arrow on the one-picture post goes back to the two-picture post.
		screen.findViewById(R.id.left_button_onepic).performClick();
		waitFor(screen, "second");

		// Tapping the second picture opens the large view with that picture's URL.
		screen.findViewById(R.id.photo_imgview2_twopic).performClick();
		Intent large = Ui.nextStarted();
		assertEquals(second.getJSONObject("images").getString("image2"), large.getStringExtra("url"));
		LargeImageActivity picture = Ui.launch(large);
		Ui.waitUntil("the picture", () -> ((ImageView) picture.findViewById(R.id.activity_large_image_iv)).getDrawable() instanceof BitmapDrawable);
		picture.findViewById(R.id.activity_large_image_btn_back).performClick();
		assertTrue(picture.isFinishing());

		// A long press votes for the second picture and moves on to the next post.
		screen.findViewById(R.id.photo_imgview2_twopic).performLongClick();
		waitFor(screen, "first");
		// A like on the last post leaves nothing to show, so the screen closes.
		screen.findViewById(R.id.imgview_GreenBtn).performClick();
		Ui.waitUntil("nothing left", screen::isFinishing);
		String id = second.getString("post_id");
		assertEquals(1, count(id, "image2_likes"));
		assertEquals(0, count(id, "image1_likes"));
		assertEquals(1, count(first, "image1_likes"));
	}

	@Test
	public void everythingRefusesASecondVoteAndTakesReports() throws Exception {
		String id = Backend.postId(post(tag, "mine", 1));
		ivote.findViewById(R.id.ivote_btn_everything).performClick();
		// Two presses start two screens on the same list, so the same post can be voted on twice.
		ivote.findViewById(R.id.ivote_btn_everything).performClick();
		EveryThingWithTAGActivity[] screens = new EveryThingWithTAGActivity[2];
		for (int i = 0; i < 2; i++) { // other tests' posts may come first: skip them
			EveryThingWithTAGActivity screen = screens[i] = Ui.launch(Ui.nextStarted());
			assertTrue(screen.getIntent().getStringExtra("url").contains("everything_api.php"));
			Ui.waitUntil("my post", () -> {
				Ui.idleFor(1);
				// While a load dialog shows, the loop keeps waiting; once this test's post is
				// shown, it ends when no dialog is up.
				if (ShadowDialog.getLatestDialog().isShowing() || Ui.text(screen, R.id.slideshow_txtview_tag).equals("#" + tag))
					return !ShadowDialog.getLatestDialog().isShowing();
				screen.findViewById(R.id.right_button_onepic).performClick(); // next post
				return false;
			});
		}
		screens[0].findViewById(R.id.imgview_RedBtn).performClick();
		// The first screen's dislike must reach the backend before the second screen tries again.
		Ui.waitUntil("the vote", () -> count(id, "image1_dislikes") == 1);
		screens[1].findViewById(R.id.imgview_RedBtn).performClick();
		Ui.toast("You have already voted on this picture.");
		assertEquals(1, count(id, "image1_dislikes"));

		post(tag + "b", "bad", 1);
		// Posted after "bad" under the same tag, so it is shown first.
		String late = Backend.postId(post(tag + "b", "late", 1));
		EveryThingWithTAGActivity screen = search(tag + "b");
		waitFor(screen, "late");
		// Stops the late post's timer through the backend, so the vote below is refused.
		Backend.call("http://server.example/stoptimer.php?postid=" + late + "&userid=" + owner);
		screen.findViewById(R.id.imgview_GreenBtn).performClick();
		Ui.toast("The voting time of this post is over");
		screen.findViewById(R.id.right_button_onepic).performClick();
		waitFor(screen, "bad");
		screen.findViewById(R.id.activity_gridview_btn_report).performClick();
		// Waits until the progress dialog has given way to the report's answer.
		Ui.waitUntil("report", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		Ui.answer("Report send successfully");
		Ui.waitUntil("nothing left", screen::isFinishing);

		// One post was stopped and the other reported, so the search finds nothing.
		search(tag + "b");
		Ui.toast("No Information Exists");
	}

	/** No answer from the server: a vote, the next post or the first load tell so and close their dialog. */
	@Test
	public void noAnswerIsToldAndAnEmptyScreenIsLeftByItsArrows() {
		post(tag, "one", 1);
		EveryThingWithTAGActivity screen = search(tag);
		waitFor(screen, "one");
		Backend.down(() -> {
			for (int button : new int[] { R.id.imgview_GreenBtn, R.id.right_button_onepic }) {
				// Cleared before each click so that the toast check must see a new toast.
				ShadowToast.reset();
				screen.findViewById(button).performClick();
				Ui.toast("The request failed. Please try again.");
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			}
			ShadowToast.reset();
			EveryThingWithTAGActivity empty = search(tag);
			Ui.toast("The request failed. Please try again.");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			empty.findViewById(R.id.left_button_onepic).performClick(); // no post ids: nothing to show, leave
			assertTrue(empty.isFinishing());
		});
	}
}
