package com.quabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetro.tabs.MainTabActivity;
import com.quabetro.utils.SharedPreferenceUtils;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** Job 12: I vote on the posts of others, by tag or everything. */
@RunWith(QuabetroTestRunner.class)
public class VotingTest {

	final Context context = RuntimeEnvironment.getApplication();
	final String tag = "cats" + System.nanoTime();
	final String owner = Backend.newUser("Olga");
	IVoteActivity ivote;

	/** A new voter signed in, on the third tab. */
	@Before
	public void openTab() {
		SharedPreferenceUtils.setUserID(context, Backend.newUser("Vic"));
		MainTabActivity tabs = Ui.launch(MainTabActivity.class);
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		Ui.idle();
		ivote = (IVoteActivity) tabs.getCurrentActivity();
		while (Ui.nextStarted() != null)
			;
	}

	/** The owner posts n pictures (as the upload screens do); returns the answer's value. */
	static JSONObject post(String owner, String tag, String comment, int n) throws Exception {
		MultipartEntityBuilder form = MultipartEntityBuilder.create().addTextBody("userid", owner).addTextBody("votes", "all")
				.addTextBody("time", "0-0-5-0").addTextBody("tag", tag).addTextBody("comments", comment)
				.addTextBody("no_pics", "" + n);
		for (int i = 1; i <= n; i++) {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			form.addBinaryBody("image" + i, jpeg.toByteArray(), ContentType.create("image/jpeg"), "p.jpg");
		}
		HttpPost post = new HttpPost("https://upload-server.example/image_timer.php");
		post.setEntity(form.build());
		return new JSONObject(EntityUtils.toString(HttpClients.createDefault().execute(post).getEntity())).getJSONObject("value");
	}

	static String text(EveryThingWithTAGActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits (past the screen's 5 s delay) until it shows the post with this comment. */
	static void waitFor(EveryThingWithTAGActivity screen, String comment) {
		Ui.waitUntil(comment, () -> {
			Ui.idleFor(1);
			return text(screen, R.id.slideshow_txtview_comment).equals(comment);
		});
	}

	/** Types the tag on the tab and presses OK; the screen that opens. */
	EveryThingWithTAGActivity search(String tag) {
		((EditText) ivote.findViewById(R.id.ivote_edttxt_tag)).setText(tag);
		ivote.findViewById(R.id.ivote_btn_ok).performClick();
		return Ui.launch(Ui.nextStarted());
	}

	static int count(String postId, String key) {
		String answer = Backend.call("http://api.vote-server.example/vote_api.php?action=retrieve&Post_id=" + postId);
		return Integer.parseInt(answer.replaceAll(".*\"" + key + "\":(\\d+).*", "$1"));
	}

	@Test
	public void votesByTagOnOneOrSeveralPictures() throws Exception {
		String first = post(owner, tag, "first", 1).getString("post_id");
		JSONObject second = post(owner, tag, "second", 2);
		EveryThingWithTAGActivity screen = search(" " + tag + " ");
		waitFor(screen, "second");
		assertEquals("#" + tag, text(screen, R.id.slideshow_txtview_tag));
		assertEquals("Olga", text(screen, R.id.slideshow_txtview_id));
		assertTrue(screen.findViewById(R.id.rl_twopic).isShown());

		screen.findViewById(R.id.right_button_twopic).performClick();
		waitFor(screen, "first");
		assertTrue(screen.findViewById(R.id.rl_onepic).isShown());
		screen.findViewById(R.id.left_button_onepic).performClick();
		waitFor(screen, "second");

		screen.findViewById(R.id.photo_imgview2_twopic).performClick();
		Intent large = Ui.nextStarted();
		assertEquals(second.getJSONObject("images").getString("image2"), large.getStringExtra("url"));
		LargeImageActivity picture = Ui.launch(large);
		Ui.waitUntil("the picture", () -> ((ImageView) picture.findViewById(R.id.activity_large_image_iv)).getDrawable() instanceof BitmapDrawable);
		picture.findViewById(R.id.activity_large_image_btn_back).performClick();
		assertTrue(picture.isFinishing());

		screen.findViewById(R.id.photo_imgview2_twopic).performLongClick();
		waitFor(screen, "first");
		screen.findViewById(R.id.imgview_GreenBtn).performClick();
		Ui.waitUntil("nothing left", screen::isFinishing);
		String id = second.getString("post_id");
		assertEquals(1, count(id, "image2_likes"));
		assertEquals(0, count(id, "image1_likes"));
		assertEquals(1, count(first, "image1_likes"));
	}

	@Test
	public void everythingRefusesASecondVoteAndTakesReports() throws Exception {
		String id = post(owner, tag, "mine", 1).getString("post_id");
		ivote.findViewById(R.id.ivote_btn_everything).performClick();
		ivote.findViewById(R.id.ivote_btn_everything).performClick();
		EveryThingWithTAGActivity[] screens = new EveryThingWithTAGActivity[2];
		for (int i = 0; i < 2; i++) { // other tests' posts may come first: skip them
			EveryThingWithTAGActivity screen = screens[i] = Ui.launch(Ui.nextStarted());
			assertTrue(screen.getIntent().getStringExtra("url").contains("everything_api.php"));
			Ui.waitUntil("my post", () -> {
				Ui.idleFor(1);
				if (ShadowDialog.getLatestDialog().isShowing() || text(screen, R.id.slideshow_txtview_tag).equals("#" + tag))
					return !ShadowDialog.getLatestDialog().isShowing();
				screen.findViewById(R.id.right_button_onepic).performClick(); // next post
				return false;
			});
		}
		screens[0].findViewById(R.id.imgview_RedBtn).performClick();
		Ui.waitUntil("the vote", () -> count(id, "image1_dislikes") == 1);
		screens[1].findViewById(R.id.imgview_RedBtn).performClick();
		Ui.waitUntil("refusal", () -> "You have already voted on this picture.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, count(id, "image1_dislikes"));

		post(owner, tag + "b", "bad", 1);
		String late = post(owner, tag + "b", "late", 1).getString("post_id");
		EveryThingWithTAGActivity screen = search(tag + "b");
		waitFor(screen, "late");
		Backend.call("http://server.example/stoptimer.php?postid=" + late + "&userid=" + owner);
		screen.findViewById(R.id.imgview_GreenBtn).performClick();
		Ui.waitUntil("refusal", () -> "The voting time of this post is over".equals(ShadowToast.getTextOfLatestToast()));
		screen.findViewById(R.id.right_button_onepic).performClick();
		waitFor(screen, "bad");
		screen.findViewById(R.id.activity_gridview_btn_report).performClick();
		Ui.waitUntil("report", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Report send successfully", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitUntil("nothing left", screen::isFinishing);

		search(tag + "b");
		Ui.waitUntil("refusal", () -> "No Information Exists".equals(ShadowToast.getTextOfLatestToast()));
	}
}
