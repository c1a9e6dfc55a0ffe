package com.quabetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Jobs 21 (invite by e-mail) and 22 (picture slider). */
@RunWith(QuabetroTestRunner.class)
public class InvitationAndSliderTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void invitationSendsTypedAddressesToTheMailSheet() {
		Activity screen = Ui.launch(new Intent(app, SendInvitationActivity.class).putExtra("users", new String[] { "Ann", "Bob" }));
		Ui.idle();
		assertTrue(Ui.texts(screen).containsAll(Arrays.asList("Name : Ann", "Name : Bob")));
		ListView list = screen.findViewById(R.id.lv);
		((EditText) list.getChildAt(0).findViewById(R.id.invitation_et_email)).setText("ann@mail.example");
		((EditText) list.getChildAt(1).findViewById(R.id.invitation_et_email)).setText("bob@mail.example");
		screen.findViewById(R.id.activity_invitation_btn_ok).performClick();
		Intent chooser = Ui.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "ann@mail.example", "bob@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		screen.findViewById(R.id.activity_invitation_iv_back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void sliderShowsPictureNumber() {
		int[][] shown = { { 3, R.drawable.ai }, { 11, R.drawable.wales } };
		for (int[] pair : shown) {
			Activity screen = Ui.launch(new Intent(app, SliderActivity.class).putExtra("number", pair[0]));
			assertEquals(pair[1], shadowOf(screen.findViewById(R.id.photo_imgview).getBackground()).getCreatedFromResId());
		}
		Activity screen = Ui.launch(SliderActivity.class);
		screen.findViewById(R.id.main_btn_setting).performClick();
		Ui.next(SettingActivity.class);
		screen.findViewById(R.id.slider_iv_back).performClick();
		assertTrue(screen.isFinishing());
	}
}
