/*
 * Exercises FollowActivity and AddMemberActivity, opened from Settings with the helper or the
 * follow button. Helpers are added at once; following only sends a request, which shows in the
 * list after its status is set on the backend. A tag built from System.nanoTime prefixes the
 * searched names so that a search matches only the users made here. The last test checks that
 * reloads on resume swap in a new adapter only once the list has loaded, and that failed requests
 * or no network give a message.
 */
package com.quabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Helpers and following, from Settings. */
@RunWith(QuabetroTestRunner.class)
public class FollowHelpersTest {

	@Test
	public void addsSearchedHelpersAndRemovesChecked() {
		// The unique prefix makes the search below return exactly Bob and Cid.
		String tag = "Hx" + System.nanoTime();
		String me = Backend.newUser("Ann"), bob = Backend.newUser(tag + "Bob"), cid = Backend.newUser(tag + "Cid");
		Intent intent = Ui.fromSettings(me, R.id.setting_btn_helper);
		Activity follow = Ui.launch(intent);
		// An empty helper list is announced, and removing with nothing checked is refused.
		Ui.toast("You have no helpers yet.");
		follow.findViewById(R.id.activity_follow_btn_remover).performClick();
		Ui.toast("Select atleast one contact");

		follow.findViewById(R.id.activity_follow_btn_add).performClick();
		Activity add = Ui.launch(Ui.nextStarted());
		ListView lv = (ListView) add.findViewById(R.id.lv);
		// Searching waits until the full user list is loaded, so the filter runs over real data.
		Ui.waitUntil("users", () -> lv.getAdapter() != null);
		EditText search = add.findViewById(R.id.activity_addmember_edtxt_add);
		// The lowercase search still matches both capitalised names, giving two rows.
		search.setText(tag.toLowerCase());
		Ui.rows(add, 2);
		add.findViewById(R.id.activity_addmember_ll_ok).performClick();
		// OK with nothing ticked is refused.
		Ui.toast("Please atlest one");
		// a tick belongs to the person, whatever searches come between
		search.setText(tag + "Bob");
		// Bob is shown alone in row 0 and ticked; then Cid takes row 0 and must show unticked, so
		// a tick follows the person and not the row position.
		Ui.waitUntil("Bob alone", () -> lv.getChildCount() == 1 && Ui.texts(add).contains("Name :" + tag + "Bob"));
		Ui.check(lv, 0);
		search.setText(tag + "Cid");
		Ui.waitUntil("Cid alone", () -> lv.getChildCount() == 1 && Ui.texts(add).contains("Name :" + tag + "Cid"));
		assertFalse(((CheckBox) lv.getChildAt(0).findViewById(R.id.checkBox1)).isChecked());
		Ui.check(lv, 0);
		add.findViewById(R.id.activity_addmember_ll_ok).performClick();
		// Both ticks survived the searches in between, so two helpers are added.
		Ui.toast("2 helper(s) added");
		assertTrue(add.isFinishing());

		Activity list = Ui.launch(intent);
		// Reopening lists both; row 0 is Bob, as the next check shows, and is ticked for removal.
		Ui.check(Ui.rows(list, 2), 0);
		assertTrue(Ui.texts(list).contains(tag + "Bob"));
		list.findViewById(R.id.activity_follow_btn_remover).performClick();
		Ui.waitUntil("removed", () -> !Ui.texts(list).contains(tag + "Bob"));
		Ui.rows(list, 1);
		assertTrue(Ui.texts(list).contains(tag + "Cid"));
		// The backend confirms that Cid stayed and Bob is gone.
		String helpers = Backend.call("http://backend.example/helper_list.php?userID=" + me);
		assertTrue(helpers.contains("\"userid\":\"" + cid + "\""));
		assertFalse(helpers.contains("\"userid\":\"" + bob + "\""));
	}

	@Test
	public void followingAsksFirstThenListsAndStops() {
		String tag = "Fx" + System.nanoTime();
		String me = Backend.newUser("Ann"), dan = Backend.newUser(tag + "Dan");
		// Eve also matches the tag, so the search gives two rows; only row 0 is ticked, and the
		// request check below shows it is Dan.
		Backend.newUser(tag + "Eve");
		Intent intent = Ui.fromSettings(me, R.id.setting_btn_folow);
		Activity follow = Ui.launch(intent);
		Ui.toast("You are not following anyone.");
		follow.findViewById(R.id.activity_follow_btn_add).performClick();
		Activity add = Ui.launch(Ui.nextStarted());
		Ui.waitUntil("users", () -> ((ListView) add.findViewById(R.id.lv)).getAdapter() != null);
		((EditText) add.findViewById(R.id.activity_addmember_edtxt_add)).setText(tag);
		Ui.check(Ui.rows(add, 2), 0);
		add.findViewById(R.id.activity_addmember_ll_ok).performClick();
		Ui.toast("Follow request sent to 1 user(s)");
		assertTrue(Backend.call("http://backend.example/request_sent_list.php?user_id=" + dan).contains("\"user_id\":\"" + me + "\""));
		assertFalse(Backend.call("http://backend.example/follower_list.php?userID=" + me).contains(tag));

		// Setting status 1 on the request makes Dan appear in my follow list.
		Backend.call("http://backend.example/request_status.php?userid=" + me + "&follower_id=" + dan + "&status=1");
		Activity list = Ui.launch(intent);
		Ui.check(Ui.rows(list, 1), 0);
		assertTrue(Ui.texts(list).contains(tag + "Dan"));
		// Clears the identical toast from the start, so the check after removal can only pass on a
		// new one.
		ShadowToast.reset();
		list.findViewById(R.id.activity_follow_btn_remover).performClick();
		Ui.toast("You are not following anyone.");
		assertFalse(Backend.call("http://backend.example/follower_list.php?userID=" + me).contains(tag));
	}

	/** Back on a list, the rows shown stay until the new list is in; a failed request or no connection: a message, no crash. */
	@Test
	public void resumeAndFailedRequests() {
		String me = Backend.newUser("Ann"), bob = Backend.newUser("Bob"), failed = "The request failed. Please try again.";
		Backend.newUser("Cid");
		Backend.call("http://backend.example/add_helper.php?userid=" + me + "&followers=" + bob);
		Intent intent = Ui.fromSettings(me, R.id.setting_btn_helper);
		// Controllers are kept so that both screens can be paused and resumed later.
		ActivityController<FollowActivity> follow = Robolectric.buildActivity(FollowActivity.class, intent).setup();
		ListView lv = Ui.rows(follow.get(), 1);
		follow.get().findViewById(R.id.activity_follow_btn_add).performClick();
		Intent addIntent = Ui.nextStarted();
		ActivityController<AddMemberActivity> add = Robolectric.buildActivity(AddMemberActivity.class, addIntent).setup();
		ListView users = add.get().findViewById(R.id.lv);
		Ui.waitUntil("users", () -> users.getAdapter() != null);
		// Kept to tell the reload's new adapter apart from this one.
		Object first = users.getAdapter();
		add.pause().resume();
		// Right after resume, the view's count still matches the adapter it shows, because the old
		// rows stay until the new list arrives.
		assertEquals(users.getCount(), users.getAdapter().getCount());
		Ui.waitUntil("users again", () -> users.getAdapter() != first && users.getChildCount() > 0);
		// a tap on a row ticks its box
		users.performItemClick(users.getChildAt(0), 0, 0);
		Ui.idle();
		assertTrue(((CheckBox) users.getChildAt(0).findViewById(R.id.checkBox1)).isChecked());
		// The same reload rule is checked on the follow list, whose single row is then ticked for
		// removal.
		Object shown = lv.getAdapter();
		follow.pause().resume();
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
		Ui.waitUntil("helpers again", () -> lv.getAdapter() != shown && lv.getChildCount() == 1);
		Ui.check(lv, 0);
		// Inside Backend.down, requests fail, as the toasts show. Remove and both list loads
		// report the failure; add reports its own error.
		Backend.down(() -> {
			follow.get().findViewById(R.id.activity_follow_btn_remover).performClick();
			Ui.toast(failed);
			add.get().findViewById(R.id.activity_addmember_ll_ok).performClick();
			Ui.toast("Error coming....");
			Ui.launch(intent);
			Ui.toast(failed);
			// Reset so the failure toast checked next must come from the add screen's own load.
			ShadowToast.reset();
			Activity again = Ui.launch(addIntent);
			Ui.toast(failed);
			((EditText) again.findViewById(R.id.activity_addmember_edtxt_add)).setText("b");
			// With nothing ticked, OK is refused before any request is made.
			again.findViewById(R.id.activity_addmember_ll_ok).performClick();
			Ui.toast("Please atlest one");
		});
		// With no active network, both screens still refuse empty selections with their usual
		// messages.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Ui.launch(intent).findViewById(R.id.activity_follow_btn_remover).performClick();
		Ui.toast("Select atleast one contact");
		Activity offline = Ui.launch(addIntent);
		((EditText) offline.findViewById(R.id.activity_addmember_edtxt_add)).setText("b");
		offline.findViewById(R.id.activity_addmember_ll_ok).performClick();
		Ui.toast("Please atlest one");
	}
}
