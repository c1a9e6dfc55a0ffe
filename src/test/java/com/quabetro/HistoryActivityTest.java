package com.quabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.tabs.MainTabActivity;

import java.io.ByteArrayOutputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 17: History, from Settings. */
@RunWith(QuabetroTestRunner.class)
public class HistoryActivityTest {

	/** Posts as the app's upload screens do (image_timer.php, multipart); returns the post id. */
	static String post(String user, String votes, String time, int pics) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		MultipartEntityBuilder form = MultipartEntityBuilder.create().addTextBody("userid", user).addTextBody("votes", votes)
				.addTextBody("time", time).addTextBody("tag", "h7").addTextBody("comments", "c").addTextBody("no_pics", "" + pics);
		for (int i = 1; i <= pics; i++)
			form.addBinaryBody("image" + i, jpeg.toByteArray(), ContentType.create("image/jpeg"), "p.jpg");
		HttpPost request = new HttpPost("http://server.example/image_timer.php");
		request.setEntity(form.build());
		String answer = EntityUtils.toString(HttpClients.createDefault().execute(request).getEntity());
		return answer.replaceAll(".*\"post_id\":\"(\\d+)\".*", "$1");
	}

	static String text(ListView lv, int row, int id) {
		return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void listsMyPostsOpensOneRefreshesAndErasesChecked() throws Exception {
		String me = Backend.newUser("Ann"), helper = Backend.newUser("Hal");
		String all = post(me, "all", "0-1-0-0", 1);
		Backend.call("http://server.example/stoptimer.php?postid=" + all + "&userid=" + me);
		String mine = post(me, helper, "0-1-0-0", 2);
		Activity history = Ui.launch(FollowHelpersTest.fromSettings(me, R.id.setting_btn_history));
		ListView lv = FollowHelpersTest.rows(history, 2);
		// newest first: the helpers' post runs, the other one was stopped
		assertEquals("helpers", text(lv, 0, R.id.history_view_whoTV));
		assertEquals("0/1", text(lv, 0, R.id.textView_helpervote));
		assertTrue(text(lv, 0, R.id.textView_timmer).startsWith("0 : 0  : 59  : 5"));
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.textView_erase).getVisibility());
		assertEquals("all", text(lv, 1, R.id.history_view_whoTV));
		assertEquals("0", text(lv, 1, R.id.textView_helpervote));
		assertEquals("Finished", text(lv, 1, R.id.textView_timmer));
		assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.textView_erase).getVisibility());

		Backend.call("http://vote-server.example/vote_api.php?action=rating&postid=" + mine + "&userid=" + helper + "&image=image2&vote=1");
		MainTabActivity.imgview_refresh1.performClick();
		Ui.waitUntil("helper's vote", () -> lv.getChildCount() == 2 && "1/1".equals(text(lv, 0, R.id.textView_helpervote)));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent timer = Ui.nextStarted();
		assertEquals(TimerTwoPicActivity.class.getName(), timer.getComponent().getClassName());
		assertEquals(mine, timer.getStringExtra("post_id"));
		Activity screen = Ui.launch(timer);
		assertEquals("1/1", ((TextView) screen.findViewById(R.id.activity_timer_twopic_tv_votes)).getText().toString());

		FollowHelpersTest.check(lv, 1);
		history.findViewById(R.id.textView_erase_selectedTV).performClick();
		FollowHelpersTest.rows(history, 1);
		assertEquals("helpers", text(lv, 0, R.id.history_view_whoTV));
		String left = Backend.call("http://api.example/history.php?userid=" + me);
		assertTrue(left.contains("\"post_id\":\"" + mine + "\""));
		assertFalse(left.contains("\"post_id\":\"" + all + "\""));
		Ui.idleFor(3600);
		assertEquals("Finished", text(lv, 0, R.id.textView_timmer));
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.textView_erase).getVisibility());
	}
}
