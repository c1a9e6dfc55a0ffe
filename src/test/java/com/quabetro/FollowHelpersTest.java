package com.quabetro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.quabetro.tabs.MainTabActivity;
import com.quabetro.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 16: helpers and following, from Settings. */
@RunWith(QuabetroTestRunner.class)
public class FollowHelpersTest {

	/** Signs the user in, opens the Settings tab as the app does and clicks one of its buttons. */
	static Intent fromSettings(String me, int button) {
		SharedPreferenceUtils.setUserID(RuntimeEnvironment.getApplication(), me);
		MainTabActivity tabs = Ui.launch(MainTabActivity.class);
		tabs.getTabHost().setCurrentTab(3);
		Ui.idle();
		while (Ui.nextStarted() != null)
			;
		tabs.getCurrentActivity().findViewById(button).performClick();
		return Ui.nextStarted();
	}

	/** Waits for the list to show n rows; returns it. */
	static ListView rows(Activity a, int n) {
		ListView lv = (ListView) a.findViewById(R.id.lv);
		Ui.waitUntil(n + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == n && lv.getChildCount() == n);
		return lv;
	}

	static void toast(String text) {
		Ui.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void check(ListView lv, int row) {
		((CheckBox) lv.getChildAt(row).findViewById(R.id.checkBox1)).performClick();
	}

	@Test
	public void addsSearchedHelpersAndRemovesChecked() {
		String tag = "Hx" + System.nanoTime();
		String me = Backend.newUser("Ann"), bob = Backend.newUser(tag + "Bob"), cid = Backend.newUser(tag + "Cid");
		Intent intent = fromSettings(me, R.id.setting_btn_helper);
		Activity follow = Ui.launch(intent);
		toast("You have no helpers yet.");
		follow.findViewById(R.id.activity_follow_btn_remover).performClick();
		toast("Select atleast one contact");

		follow.findViewById(R.id.activity_follow_btn_add).performClick();
		Activity add = Ui.launch(Ui.nextStarted());
		ListView lv = (ListView) add.findViewById(R.id.lv);
		Ui.waitUntil("users", () -> lv.getAdapter() != null);
		((EditText) add.findViewById(R.id.activity_addmember_edtxt_add)).setText(tag.toLowerCase());
		rows(add, 2);
		add.findViewById(R.id.activity_addmember_ll_ok).performClick();
		toast("Please atlest one");
		check(lv, 0);
		check(lv, 1);
		add.findViewById(R.id.activity_addmember_ll_ok).performClick();
		toast("2 helper(s) added");
		assertTrue(add.isFinishing());

		Activity list = Ui.launch(intent);
		check(rows(list, 2), 0);
		assertTrue(Ui.texts(list).contains(tag + "Bob"));
		list.findViewById(R.id.activity_follow_btn_remover).performClick();
		Ui.waitUntil("removed", () -> !Ui.texts(list).contains(tag + "Bob"));
		rows(list, 1);
		assertTrue(Ui.texts(list).contains(tag + "Cid"));
		String helpers = Backend.call("http://backend.example/helper_list.php?userID=" + me);
		assertTrue(helpers.contains("\"userid\":\"" + cid + "\""));
		assertFalse(helpers.contains("\"userid\":\"" + bob + "\""));
	}

	@Test
	public void followingAsksFirstThenListsAndStops() {
		String tag = "Fx" + System.nanoTime();
		String me = Backend.newUser("Ann"), dan = Backend.newUser(tag + "Dan");
		Backend.newUser(tag + "Eve");
		Intent intent = fromSettings(me, R.id.setting_btn_folow);
		Activity follow = Ui.launch(intent);
		toast("You are not following anyone.");
		follow.findViewById(R.id.activity_follow_btn_add).performClick();
		Activity add = Ui.launch(Ui.nextStarted());
		Ui.waitUntil("users", () -> ((ListView) add.findViewById(R.id.lv)).getAdapter() != null);
		((EditText) add.findViewById(R.id.activity_addmember_edtxt_add)).setText(tag);
		check(rows(add, 2), 0);
		add.findViewById(R.id.activity_addmember_ll_ok).performClick();
		toast("Follow request sent to 1 user(s)");
		assertTrue(Backend.call("http://backend.example/request_sent_list.php?user_id=" + dan).contains("\"user_id\":\"" + me + "\""));
		assertFalse(Backend.call("http://backend.example/follower_list.php?userID=" + me).contains(tag));

		Backend.call("http://backend.example/request_status.php?userid=" + me + "&follower_id=" + dan + "&status=1");
		Activity list = Ui.launch(intent);
		check(rows(list, 1), 0);
		assertTrue(Ui.texts(list).contains(tag + "Dan"));
		ShadowToast.reset();
		list.findViewById(R.id.activity_follow_btn_remover).performClick();
		toast("You are not following anyone.");
		assertFalse(Backend.call("http://backend.example/follower_list.php?userID=" + me).contains(tag));
	}
}
