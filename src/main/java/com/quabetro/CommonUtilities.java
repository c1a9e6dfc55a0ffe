package com.quabetro;

import android.content.Context;
import android.content.Intent;

/**
 * Constants and helpers shared by the push-message code.
 */
public final class CommonUtilities {

	// Google project id
	public static final String SENDER_ID = "YOUR_SENDER_ID"; /*
															 * Place here your
															 * Google project id
															 */

	/**
	 * Intent used to display a message in the screen.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "com.colasapp.pushnotifications.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		// Receivers must register for this exact action string and read the text from
		// EXTRA_MESSAGE.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		// sendBroadcast returns immediately, and delivery to receivers happens asynchronously.
		context.sendBroadcast(intent);
	}

	static final String TAG = "AndroidHive GCM";
}
