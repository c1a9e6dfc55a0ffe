/*
 * Receives push messages from the GCM base service and turns each into a system notification or a
 * delayed alarm broadcast. onMessage parses the JSON string in the "data" extra and dispatches on
 * its "key" field to one of four notification builders. Each builder opens MainTabActivity on tap,
 * with extras describing what to show. Each builder posts under its own fixed ID, so a newer
 * message of the same kind replaces the older one instead of stacking. The registration callbacks
 * forward the GCM registration id to ServerUtilities, and the static notificationClicked flag is
 * shared: onMessage clears it and each builder sets it once it has posted.
 */
package com.quabetro;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.quabetro.broadcasts.MyAlarm;
import com.quabetro.tabs.MainTabActivity;
import com.quabetro.utils.SharedPreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private final static String TAG = "GCMIntentService";

	/**
	 * Each ID is used both as the notification ID and as the PendingIntent request code. This
	 * keeps the follow, conclusion, friend-request and generic notifications in separate slots,
	 * and notify with an ID already shown replaces that notification.
	 */
	private static int SIMPLE_NOTFICATION_ID_A = 0;
	private static int SIMPLE_NOTFICATION_ID_B = 1;
	private static int SIMPLE_NOTFICATION_ID_C = 2;
	private static int SIMPLE_NOTFICATION_ID_D = 3;

	/**
	 * Compared with honeycombVersion (API level 11) to choose between Notification.Builder and the
	 * legacy Notification constructor.
	 */
	private static int currentVersion = Build.VERSION.SDK_INT;
	private static int honeycombVersion = 11;

	/**
	 * Cleared at the start of every onMessage and set to true by a builder after it posts, so it
	 * stays false when a message posts nothing, for example an alert or a failed parse.
	 */
	public static boolean notificationClicked = false;

	public GCMIntentService() {
		// The sender id handed to the base class is the GCM project this service registers with
		// and receives messages from.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		// Sends the new registration id to the app server together with the stored user id, so the
		// server can target pushes to this user.
		ServerUtilities.register(context, SharedPreferenceUtils.getUserID(context), registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		ServerUtilities.unregister(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.e(TAG, "Received message");
		notificationClicked = false;

		// The payload is expected as one JSON string under the "data" extra. For example,
		// {"success":true,"key":"follow","message":"m","value":{"post_id":"42"}} routes to
		// generateNotificationForImage with post id "42".
		String data = intent.getExtras().getString("data");
		Log.e("Notification Data :: ", data);
		try {
			JSONObject mainObject = new JSONObject(data);
			// When success is false, nothing is posted, but the raw payload still reaches
			// displayMessage below. Key matching ignores case, so "Follow" and "follow" take the
			// same branch.
			if (mainObject.getBoolean("success")) {
				if (mainObject.getString("key").equalsIgnoreCase("follow")) {
					generateNotificationForImage(context, mainObject.getString("message"), mainObject.getJSONObject("value").getString("post_id"));
				} 
				else if (mainObject.getString("key").equalsIgnoreCase("conclusion")) {
					generateNotificationConclusion(context, mainObject.getJSONObject("value"), mainObject.getString("message"), mainObject.getJSONArray("rating"));
				}
				else if (mainObject.getString("key").equalsIgnoreCase("request")) {
					generateNotificationFriendRequest(context, mainObject.getJSONObject("value"), mainObject.getString("message"));
				}
				else if (mainObject.getString("key").equalsIgnoreCase("accept")) {
					generateNotification(context, mainObject.getString("message"));
				}
				else if (mainObject.getString("key").equalsIgnoreCase("alert")) {
					// Alerts only schedule an alarm when the user's alarm-notification preference
					// is on; otherwise the message is dropped without a notification.
					if (SharedPreferenceUtils.getAlarmNotification(this)) {
						
					
					Intent intent2 = new Intent(this, MyAlarm.class);
					
					intent2.putExtra("message",mainObject.getString("message"));
					long when = 1000;

					// fire the alarm broadcast one second from now
					PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent2, 0);
					AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					// RTC_WAKEUP uses wall-clock time and wakes the device if it is asleep, so
					// MyAlarm receives the message extra about 1000 ms after this call.
					alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + when, pendingIntent);
					}
				}
				else {
					// Unknown keys fall back to a generic notification whose text is the whole raw
					// JSON string, not just the message field.
					generateNotification(context, data);
				}
			}
		} 
		catch (JSONException e) {
			// A missing or mistyped field in any branch throws here before that branch posts. The
			// error is only logged, and control continues to displayMessage.
			e.printStackTrace();
		}
		CommonUtilities.displayMessage(context, data);
	}
	

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		// Delegates to the base class, whose boolean result tells the GCM library whether to retry
		// the failed operation.
		return super.onRecoverableError(context, errorId);
	}
	
	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private void generateNotification(Context context, String message) {
		// This builder always uses the legacy constructor, with no API-level check.
		int icon = R.drawable.icon_logo_purple;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		String title = context.getString(R.string.app_name);
		
		// Tapping opens MainTabActivity on tab 3 with the HELPER marker and three helper endpoint
		// URLs as extras.
		Intent notificationIntent = new Intent(context, MainTabActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra("tab", 3);
		notificationIntent.putExtra("activity","HELPER");
		notificationIntent.putExtra("URL1", "https://server.example/helper.php?");
		notificationIntent.putExtra("URL2", "https://server.example/helper_list.php?");
		notificationIntent.putExtra("URL3", "https://server.example/add_helper.php?");
		// setFlags replaces rather than adds, so the NEW_TASK flag set above is dropped. An
		// existing MainTabActivity at the top of its task then gets this intent through
		// onNewIntent instead of a new instance being created.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_UPDATE_CURRENT makes a still-pending intent with the same request code take this
		// message's extras, so tapping an older, replaced notification opens the latest data.
		PendingIntent intent = PendingIntent.getActivity(context, SIMPLE_NOTFICATION_ID_D, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, message, intent);
		// Auto-cancel removes the notification when it is tapped; sound and vibration use the
		// system defaults.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.setLatestEventInfo(context, title, message, intent);
		notificationManager.notify(SIMPLE_NOTFICATION_ID_D, notification);

		notificationClicked = true;
	}
	
	@SuppressLint("NewApi")
	private void generateNotificationForImage(Context context, String message, String postid) {
		Notification notification;
		int icon = R.drawable.icon_logo_purple;
		long when = System.currentTimeMillis();
		String title = context.getString(R.string.app_name);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The Builder path is used on API 11 and above. On either path, setLatestEventInfo below
		// sets the title, text and tap intent again.
		if (currentVersion >= honeycombVersion) { 
			Notification.Builder builder = new Notification.Builder(context).setContentTitle(title).setContentText(message).setSmallIcon(icon);
			notification = builder.build();
		}
		else {
			notification = new Notification(icon, message, when);
		}

		Intent notificationIntent = new Intent(context, MainTabActivity.class);
		Log.e("NOTIFICATION RECEVIED::-", "tab3");
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra("tab", 3);
		notificationIntent.putExtra("mode", "push");
		// The post URL appends the stored user id and the payload's post id as query parameters;
		// for example, post id 42 ends the URL with "&post_ID=42". forNextPostUrl is the same
		// endpoint without parameters.
		notificationIntent.putExtra("url", "https://server.example/next_everything.php?user_ID=" + SharedPreferenceUtils.getUserID(context) + "&post_ID=" + postid);
		notificationIntent.putExtra("forNextPostUrl", "https://server.example/next_everything.php?");

		// set intent so it does not start a new activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, SIMPLE_NOTFICATION_ID_A, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, message, intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.setLatestEventInfo(context, title, message, intent);
		notificationManager.notify(SIMPLE_NOTFICATION_ID_A, notification);
		notificationClicked = true;

	}
	
	@SuppressLint("NewApi")
	private void generateNotificationConclusion(Context context, JSONObject value, String msg, JSONArray array) {
		// Everything sits in one try because each getString or getInt on value throws when a key
		// is missing. In that case no notification is posted and notificationClicked stays false.
		try {
			Notification notification;
			int icon = R.drawable.icon_logo_purple;
			long when = System.currentTimeMillis();
			String title = context.getString(R.string.app_name);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (currentVersion >= honeycombVersion) { 
				Notification.Builder builder = new Notification.Builder(context).setContentTitle(title).setContentText(msg).setSmallIcon(icon);
				notification = builder.build();
			}
			else {
				notification = new Notification(icon, msg, when);
			}

			Intent notificationIntent = new Intent(context, MainTabActivity.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.putExtra("tab", 3);
			notificationIntent.putExtra("isNotification", true);
			notificationIntent.putExtra("postId", value.getString("post_id"));
			notificationIntent.putExtra("tag_name", value.getString("tag_name"));
			notificationIntent.putExtra("no_of_images", value.getInt("no_of_images"));
			// Intent extras cannot hold a JSONObject, so the nested images object is passed on as
			// its JSON text.
			notificationIntent.putExtra("images", value.getJSONObject("images").toString());
			// set intent so it does not start a new activity
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent intent = PendingIntent.getActivity(context, SIMPLE_NOTFICATION_ID_B, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, title, msg, intent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.setLatestEventInfo(context, title, msg, intent);
			notificationManager.notify(SIMPLE_NOTFICATION_ID_B, notification);
			notificationClicked = true;
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private void generateNotificationFriendRequest(Context context, JSONObject value, String message) {
		try {
			Notification notification;
			int icon = R.drawable.icon_logo_purple;
			long when = System.currentTimeMillis();
			String title = context.getString(R.string.app_name);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (currentVersion >= honeycombVersion) { 
				Notification.Builder builder = new Notification.Builder(context).setContentTitle(title).setContentText(message).setSmallIcon(icon);
				notification = builder.build();
			}
			else {
				notification = new Notification(icon, message, when);
			}

			Intent notificationIntent = new Intent(context, MainTabActivity.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.putExtra("tab", 3);
			// Every friend-request field is copied as a string extra, and any one missing key
			// abandons the whole notification through the catch below.
			notificationIntent.putExtra("name", value.getString("name"));
			notificationIntent.putExtra("email", value.getString("email"));
			notificationIntent.putExtra("country_code", value.getString("country_code"));
			notificationIntent.putExtra("location", value.getString("location"));
			notificationIntent.putExtra("PhoneNumber", value.getString("PhoneNumber"));
			notificationIntent.putExtra("profile_pic", value.getString("profile_pic"));
			notificationIntent.putExtra("user_id", value.getString("user_id"));
			notificationIntent.putExtra("followers", value.getString("followers"));

			// set intent so it does not start a new activity
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent intent = PendingIntent.getActivity(context, SIMPLE_NOTFICATION_ID_C, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, title, message, intent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.setLatestEventInfo(context, title, message, intent);
			notificationManager.notify(SIMPLE_NOTFICATION_ID_C, notification);
			notificationClicked = true;
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
