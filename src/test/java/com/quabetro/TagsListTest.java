/*
 * Tests the tag list screen against the backend. The first test posts under two new tags, waits
 * for the list in keyword order, sorts it by amount through the spinner, and taps a tag to open
 * its posts. The second test blocks every post a new voter could see, then checks that the list
 * closes with a toast, and that a failure toast appears when the backend is down. The tags helper
 * reads tag names from whatever adapter the list holds.
 */
package com.quabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.quabetro.model.Details;
import com.quabetro.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The tags list (EveryThingWithNoTag), sorted by keyword or by amount; a tag opens its posts. */
@RunWith(QuabetroTestRunner.class)
public class TagsListTest {

	final Context context = RuntimeEnvironment.getApplication();

	static List<String> tags(ListView list) {
		List<String> tags = new ArrayList<String>();
		// The adapter is null until the first load ends, so the loop gives an empty list instead
		// of throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			tags.add(((Details) list.getAdapter().getItem(i)).getTagName());
		return tags;
	}

	@Test
	public void tagsSortedByKeywordOrAmountOpenTheirPosts() {
		// The nanoTime suffixes keep these tags apart from other posts. The space and ampersand in
		// alpha make the screen show the name as typed, although it is posted with %20.
		String owner = Backend.newUser("Tess"), alpha = "alpha & " + System.nanoTime(), zeta = "zeta" + System.nanoTime();
		// zeta gets two posts and alpha one, so alpha sorts first by keyword and zeta sorts first
		// by amount.
		Backend.post(owner, "all", "0-0-5-0", zeta, "z1", 1);
		Backend.post(owner, "all", "0-0-5-0", zeta, "z2", 2);
		Backend.post(owner, "all", "0-0-5-0", alpha.replace(" ", "%20"), "a1", 1);
		Ui.tab(Backend.newUser("Vera"), 2).findViewById(R.id.ivote_btn_ok).performClick(); // no tag typed: the tags list
		EveryThingWithNoTag screen = Ui.launch(Ui.nextStarted());
		ListView list = (ListView) screen.findViewById(R.id.listview);
		Ui.waitUntil("by keyword", () -> tags(list).contains(zeta) && tags(list).indexOf(alpha) < tags(list).indexOf(zeta));
		assertTrue(tags(list).indexOf(alpha) >= 0);
		Ui.waitUntil("no load running", () -> { // the spinner tells of its first item on a layout and may load again
			Ui.idleFor(1);
			return !ShadowDialog.getLatestDialog().isShowing();
		});

		((Spinner) screen.findViewById(R.id.activity_gridview_spinner_sort)).setSelection(1, false); // as a pick in its list, fired on layout
		Ui.waitUntil("by amount", () -> {
			Ui.idleFor(1); // the spinner tells of the pick on its next layout
			return tags(list).indexOf(zeta) < tags(list).indexOf(alpha);
		});

		// The row is looked up again because sorting by amount moved alpha.
		int row = tags(list).indexOf(alpha);
		ListAdapter adapter = list.getAdapter();
		list.performItemClick(adapter.getView(row, null, list), row, row);
		EveryThingWithTAGActivity posts = Ui.launch(Ui.nextStarted());
		Ui.shows(posts, R.id.slideshow_txtview_comment, "a1");
		assertEquals("#" + alpha, Ui.text(posts, R.id.slideshow_txtview_tag));
	}

	@Test
	public void noTagsLeftClosesTheList() {
		String voter = Backend.newUser("Nils");
		// Blocks one post per answer until the everything answer holds no post_id, so the voter
		// has nothing left to vote on.
		for (String a; (a = Backend.call("http://server.example/everything_api.php?user_ID=" + voter)).contains("post_id");)
			Backend.call("http://api.vote-server.example/block_image.php?userid=" + voter + "&postid=" + Backend.postId(a));
		SharedPreferenceUtils.setUserID(context, voter);
		EveryThingWithNoTag screen = Ui.launch(EveryThingWithNoTag.class);
		Ui.waitUntil("nothing left", screen::isFinishing);
		assertEquals("There are no pictures left.", ShadowToast.getTextOfLatestToast());
		Backend.down(() -> { // no answer: the failure is told
			Ui.launch(EveryThingWithNoTag.class);
			Ui.toast("The request failed. Please try again.");
		});
	}
}
