/*
 * Checks the profile screen reached from Settings: the user id stored in shared preferences
 * decides whose profile is loaded. Fields uploaded to the backend beforehand must appear as texts
 * and the picture as a bitmap, while an id the backend does not know ends in a failure toast.
 */
package com.quabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.quabetro.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** My profile, as Settings > Profile opens it. */
@RunWith(QuabetroTestRunner.class)
public class ProfileActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void showsMyProfileFromTheBackend() {
		String me = Backend.newUser("Pia");
		// The upload sends an image part plus the profile fields, so the screen has both text and
		// a picture to load.
		Backend.upload("http://backend.example/update_new.php", new String[] { "image" }, "userID", me, "name", "Pia Meier",
				"phone", "0791234567", "location", "Zug", "code", "+43");
		SharedPreferenceUtils.setUserID(context, me);
		ProfileActivity profile = Ui.launch(ProfileActivity.class);
		Ui.waitUntil("profile", () -> Ui.texts(profile).contains("Pia Meier"));
		assertTrue(Ui.texts(profile).containsAll(Arrays.asList("0791234567", "Zug", "+43")));
		ImageView picture = profile.findViewById(R.id.profile_iv_pic);
		// The picture loads separately from the texts, so it gets its own wait until a bitmap is
		// set.
		Ui.waitUntil("picture", () -> picture.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void unknownUserIsToldTheProfileFailed() {
		// These tests take "0" as an id the backend does not know, so the profile load fails.
		SharedPreferenceUtils.setUserID(context, "0");
		Ui.launch(ProfileActivity.class);
		Ui.waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Your profile could not be loaded.", ShadowToast.getTextOfLatestToast());
	}
}
