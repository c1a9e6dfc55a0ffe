/*
 * Settings screen that loads three toggle states from stored flags, opens the profile, helper,
 * follower, history, pending-notification and language screens, and offers sharing and account
 * removal. The notification and helper toggles report each change to the backend through
 * BlockNotification, whose reply both sets the toggle and writes the stored flag. The alarm toggle
 * is stored only on the device. Deleting or deactivating the account runs as an AsyncTask that, on
 * a successful JSON reply, clears stored preferences, unregisters from GCM and restarts at
 * LanguageActivity in a fresh task. Every child screen is started with request code 500, and
 * onActivityResult only plays the return animation.
 */
package com.quabetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.quabetro.tabs.MainTabActivity;
import com.quabetro.utils.ConnectionDetector;
import com.quabetro.utils.ServiceHandler;
import com.quabetro.utils.SharedPreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity {

	/**
	 * The notification and helper toggles mirror the block and helper flags in
	 * SharedPreferenceUtils; the alarm toggle mirrors the alarm flag.
	 */
	private ToggleButton toggle_Notifications, toogle_alarm, toggle_Helper;
	private ConnectionDetector mConnectionDetector;
	Button btn_language;
	/**
	 * Used only by DeleteAccount; BlockNotification declares its own pDialog field, which hides
	 * this one inside that class.
	 */
	private ProgressDialog pDialog;

	/**
	 * The user id is appended directly after "user_ID=", so the id must be the last part of the
	 * URL.
	 */
	private static String DELETE_ACCOUNT_URL = "https://backend.example/delete_user_data.php?user_ID=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		pref = getPreferences(Context.MODE_PRIVATE);
		toggle_Notifications = (ToggleButton) findViewById(R.id.toogle_notifications);
		toogle_alarm = (ToggleButton) findViewById(R.id.toogle_alarm);
		toggle_Helper = (ToggleButton) findViewById(R.id.toogle_helper);
		mConnectionDetector = new ConnectionDetector(SettingActivity.this);
		
		
		
              /*   onclick for delete account
		 * */
		
		Button btn_delete_Account = (Button) findViewById(R.id.btn_delete_Account);
		btn_delete_Account.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The dialog is not cancelable, so it closes only through one of its three
				// buttons: yes deletes, no deactivates, and the neutral button just closes it.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						SettingActivity.this);
				alertDialogBuilder.setTitle(getResources().getString(R.string.dialog_deleteaccount));
				alertDialogBuilder
				.setMessage(getResources().getString(R.string.dialog_deleteaccount_text))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						dialog.cancel();
						Log.e("DeleteAccount",
								"DeleteAccount");
						// DeleteAccount ignores its arguments and reads the user id from
						// SharedPreferenceUtils itself.
						new DeleteAccount()
						.execute("");
					}
				})
				.setNeutralButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
				})
				.setNegativeButton(getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						dialog.cancel();
						Log.e("DeactivateAccount",
								"DeactivateAccount");
						// Deactivation sends no progress dialog or toast, so the user sees nothing
						// until the screen changes on success.
						new DeactivateAccount()
						.execute();
					}
				});
				
				
				AlertDialog alertDialog = alertDialogBuilder
						.create();
				alertDialog.show();

			}
		});
		
		
		
		
		// ========Click Events =================================

		// ==== Profile =======
		Button btn_profile = (Button) findViewById(R.id.setting_btn_profile);
		btn_profile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						ProfileActivity.class);
				// Each child screen uses request code 500, and onActivityResult ignores the code.
				startActivityForResult(intent, 500);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

		// ==== Helper =========
		Button btn_helper = (Button) findViewById(R.id.setting_btn_helper);
		btn_helper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						FollowActivity.class);
				// FollowActivity is launched with a mode string and three endpoint URLs; the
				// follower button below sends the same keys with follower endpoints.
				intent.putExtra("activity", "HELPER");
				intent.putExtra(
						"URL1",
						"https://backend.example/helper.php?");
				intent.putExtra(
						"URL2",
						"https://backend.example/helper_list.php?");
				intent.putExtra(
						"URL3",
						"https://backend.example/add_helper.php?");
				startActivityForResult(intent, 500);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

		// ==== Folowing =======
		Button btn_folow = (Button) findViewById(R.id.setting_btn_folow);
		btn_folow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						FollowActivity.class);
				intent.putExtra("activity", "FOLLOWER");
				intent.putExtra(
						"URL1",
						"https://backend.example/follow.php?");
				intent.putExtra(
						"URL2",
						"https://backend.example/follower_list.php?");
				intent.putExtra(
						"URL3",
						"https://backend.example/add_follower.php?");
				startActivityForResult(intent, 500);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

		// ==== Contact list =======
		Button btn_contact = (Button) findViewById(R.id.setting_btn_contactlist);
		btn_contact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A small dialog with one button per messaging app; each button shares the same
				// text and closes the dialog.
				final Dialog dialog = new Dialog(SettingActivity.this);
				dialog.setContentView(R.layout.dialog_layout_share);
				dialog.setTitle(getResources().getString(R.string.share));
				
				Button btn_WhatsApp = (Button) dialog.findViewById(R.id.share_dialog_whatsapp);
				btn_WhatsApp.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The send intent is limited to one app package. If that app is missing,
						// startActivity throws ActivityNotFoundException, which is caught to show
						// a toast instead of crashing.
						Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
	                    whatsappIntent.setType("text/plain");
	                    whatsappIntent.setPackage("com.whatsapp");
	                    // The share text and the store URL are joined with no separator, so any
	                    // spacing must come from the string resources.
	                    whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, ""+getResources().getString(R.string.share_text_whatsapp) + getResources().getString(R.string.app_google_play_url));
	                    try {
	                         startActivity(whatsappIntent);
	                    } catch (ActivityNotFoundException ex) {
	                        Toast.makeText(v.getContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
	                    }
						dialog.dismiss();
					}
				});
				
				Button btn_WeChat = (Button) dialog.findViewById(R.id.share_dialog_wechat);
				btn_WeChat.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Same as the button above, but aimed at a different package. Only the
						// variable name is reused.
						Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
	                    whatsappIntent.setType("text/plain");
	                    whatsappIntent.setPackage("com.tencent.mm");
	                    whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, ""+getResources().getString(R.string.share_text_whatsapp) + getResources().getString(R.string.app_google_play_url));
	                    try {
	                         startActivity(whatsappIntent);
	                    } catch (ActivityNotFoundException ex) {
	                        Toast.makeText(v.getContext(), "WeChat have not been installed.", Toast.LENGTH_SHORT).show();
	                    }
						dialog.dismiss();
					}
				});
				
				dialog.show();
				
			}
		});

		// ==== History =======
		Button btn_history = (Button) findViewById(R.id.setting_btn_history);
		btn_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						HistoryActivity.class);
				startActivityForResult(intent, 500);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

		// ========= Pending Notification =============
		Button btn_pending_notification = (Button) findViewById(R.id.setting_btn_pending_notification);
		btn_pending_notification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						PendingNotificationActivity.class);
				startActivityForResult(intent, 500);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

		ImageView imgview_back = (ImageView) findViewById(R.id.setting_iv_back);
		imgview_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SettingActivity.this.finish();
			}
		});

		// Initial states come from the stored flags. setChecked does not fire OnClickListeners, so
		// no request is sent when the screen opens.
		if (SharedPreferenceUtils.getBlockNotification(SettingActivity.this)) {
			toggle_Notifications.setChecked(true);
		} else {
			toggle_Notifications.setChecked(false);
		}

		if (SharedPreferenceUtils.getHelperNotification(SettingActivity.this)) {
			toggle_Helper.setChecked(true);
		} else {
			toggle_Helper.setChecked(false);
		}

		if (SharedPreferenceUtils.getAlarmNotification(SettingActivity.this)) {
			toogle_alarm.setChecked(true);
		} else {
			toogle_alarm.setChecked(false);
		}

		toggle_Notifications.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// By the time the click is handled, isChecked already shows the new state. For
				// example, switching on sends "1", and "conclusion" tells BlockNotification to
				// update the notification toggle and flag.
				if (toggle_Notifications.isChecked()) {
					Log.d("Toggle is on", "Toggle is on");
					if (mConnectionDetector.isConnectingToInternet()) {
						new BlockNotification(
								"https://backend.example/blocknotification.php?")
								.execute("1", "conclusion");
					} else {
						// When offline, only the connectivity dialog is shown and no request is
						// made.
						mConnectionDetector.showAlertDialog();
					}
				} else {
					Log.d("Toggle is off", "Toggle is off");
					if (mConnectionDetector.isConnectingToInternet()) {
						new BlockNotification(
								"https://backend.example/blocknotification.php?")
								.execute("0", "conclusion");
					} else {
						mConnectionDetector.showAlertDialog();
					}
				}

			}
		});

		toggle_Helper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (toggle_Helper.isChecked()) {

					if (mConnectionDetector.isConnectingToInternet()) {
						// The "Helper" marker sends the result to the helper toggle and flag
						// instead of the notification ones.
						new BlockNotification(
								"https://backend.example/helper_notifications.php?")
								.execute("1", "Helper");
					} else {
						mConnectionDetector.showAlertDialog();
					}

					Log.d("Toggle is on", "Toggle is on");
				} else {
					Log.d("Toggle is off", "Toggle is off");
					if (mConnectionDetector.isConnectingToInternet()) {
						new BlockNotification(
								"https://backend.example/helper_notifications.php?")
								.execute("0", "Helper");
					} else {
						mConnectionDetector.showAlertDialog();
					}
				}

			}
		});

		toogle_alarm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (toogle_alarm.isChecked()) {
					// The alarm setting is written straight to preferences, with no server call.
					SharedPreferenceUtils.setAlarmNotification(
							SettingActivity.this, true);
					Log.d("Toggle is on", "Toggle is on");
				} else {
					SharedPreferenceUtils.setAlarmNotification(
							SettingActivity.this, false);
				}

			}
		});

		// Hides the refresh icon held in a static field of MainTabActivity; onResume does it again
		// whenever the screen returns.
		MainTabActivity.imgview_refresh1.setVisibility(View.INVISIBLE);

		btn_language = (Button) findViewById(R.id.btn_language);

		btn_language.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(SettingActivity.this,
						LanguageActivity.class);

				// The boolean extra "language" is sent as false from this screen.
				i.putExtra("language", false);
				startActivityForResult(i, 500);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);

			}
		});
	}

	/**
	 * pref1 to pref3 are assigned only in DeleteAccount when an open Facebook session is closed.
	 */
	SharedPreferences pref, pref1, pref2, pref3;

	@Override
	protected void onResume() {
		super.onResume();

		// Sets the header on every resume, so it is right again after returning from a child
		// screen.
		MainTabActivity.getinstance().setHeaderText("SETTINGS");
		MainTabActivity.imgview_refresh1.setVisibility(View.INVISIBLE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only swaps in the reverse slide animation. requestCode, resultCode and data are not
		// read.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Sends one toggle change and applies the outcome. For example, execute("1", "conclusion")
	 * sets type to 1; a reply with success true flips type to 0, so onPostExecute checks the
	 * toggle and stores true. With success false, a null reply or bad JSON, type stays 1, and the
	 * toggle is unchecked and stored false, undoing the click.
	 */
	class BlockNotification extends AsyncTask<String, Void, String> {
		ProgressDialog pDialog;
		/**
		 * Holds 0 or 1, parsed from the first argument and possibly flipped in doInBackground;
		 * onPostExecute reads it to pick on or off.
		 */
		int type;
		String url;
		/**
		 * Second argument: "conclusion" picks the notification toggle, and anything else picks the
		 * helper toggle.
		 */
		String typeVal = "";

		public BlockNotification(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = ProgressDialog.show(SettingActivity.this, "",
					"Please wait...");
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Shows the server's "value" string, or the generic failure text when
					// doInBackground returned null.
					Toast.makeText(SettingActivity.this, result != null ? result
							: getResources().getString(R.string.toast_request_failed),
							Toast.LENGTH_LONG).show();
					// type 0 means turn on and store true; type 1 means turn off and store false.
					if (type == 0) {
						if (typeVal.contains("conclusion")) {
							toggle_Notifications.setChecked(true);
							SharedPreferenceUtils.setBlockNotification(
									SettingActivity.this, true);
						} else {
							toggle_Helper.setChecked(true);
							SharedPreferenceUtils.setHelperNotification(
									SettingActivity.this, true);
						}
					} else if (type == 1) {
						if (typeVal.contains("conclusion")) {
							toggle_Notifications.setChecked(false);
							SharedPreferenceUtils.setBlockNotification(
									SettingActivity.this, false);
						} else {
							toggle_Helper.setChecked(false);
							SharedPreferenceUtils.setHelperNotification(
									SettingActivity.this, false);
						}
					}
				}
			});

		}

		@Override
		protected String doInBackground(String... params) {
			typeVal = params[1];
			// Builds, for example, "...blocknotification.php?userid=<id>&notification=1".
			// Appending to url is safe because an AsyncTask instance runs only once.
			url += "userid="
					+ SharedPreferenceUtils.getUserID(SettingActivity.this)
					+ "&" + "notification=" + params[0];
			// Parsed before the network call, so every failure path keeps the requested value,
			// which onPostExecute treats as a revert.
			type = Integer.parseInt(params[0]);
			ServiceHandler service = new ServiceHandler();
			String strResponse = service.makeServiceCall(url, 1);
			Log.e("PROFILE RESPONSE :: ", "" + strResponse);
			if (strResponse == null)
				return null;
			try {
				JSONObject mainObject = new JSONObject(strResponse);
				// A missing "success" or "value" key throws JSONException, which makes the method
				// return null and show the failure toast.
				boolean success = mainObject.getBoolean("success");
				String Value;
				if (success == true) {
					// flip type so onPostExecute applies the requested state
					if (type == 0) {
						type = 1;
					} else {
						type = 0;
					}
					// Both branches return "value" so it can be shown as the toast message; only
					// the flip above depends on success.
					Value = mainObject.getString("value");
				} else {
					Value = mainObject.getString("value");
				}
				return Value;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

	}

	/**
	 * Reads the stored notification value from the URL in params[0], with params[1] as the toggle
	 * marker. Server value 0 checks the toggle and stores true; 1 unchecks it and stores false.
	 * Any other value, a false success or a JSON error leaves things as they are. It always
	 * returns null.
	 */
	class GetNotificationValue extends AsyncTask<String, Void, String> {

		boolean success = false;
		JSONObject mainObject;

		@Override
		protected String doInBackground(String... params) {
			String url = params[0] + "user_id="
					+ SharedPreferenceUtils.getUserID(SettingActivity.this);

			ServiceHandler service = new ServiceHandler();
			String strResponse = service.makeServiceCall(url, 1);
			try {
				// If parsing fails, success stays false and the block below is skipped.
				mainObject = new JSONObject(strResponse);
				success = mainObject.getBoolean("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (success) {
				if (params[1].contains("conclusion")) {
					try {
						if (Integer.parseInt(mainObject.getString("value")) == 0) {
							if (params[1].contains("conclusion")) {
								toggle_Notifications.setChecked(true);
								SharedPreferenceUtils.setBlockNotification(
										SettingActivity.this, true);
							} else {
								toggle_Helper.setChecked(true);
								SharedPreferenceUtils.setHelperNotification(
										SettingActivity.this, true);
							}
						} else if (Integer.parseInt(mainObject
								.getString("value")) == 1) {
							if (params[1].contains("conclusion")) {
								toggle_Notifications.setChecked(false);
								SharedPreferenceUtils.setBlockNotification(
										SettingActivity.this, false);
							} else {
								toggle_Helper.setChecked(false);
								SharedPreferenceUtils.setHelperNotification(
										SettingActivity.this, false);
							}

						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			return null;

		}
	}
	
	/**
	 * Deactivates the account on the server. On a successful JSON reply it wipes local state and
	 * restarts the app flow. Other replies are only logged.
	 */
	class DeactivateAccount extends AsyncTask<String, Void, Void> {

	        @SuppressLint("InlinedApi")
			@Override
	        protected Void doInBackground(String... params) {
	            String url = "https://backend.example/deactivate_user.php?userid="
	            		+ SharedPreferenceUtils
	                    .getUserID(SettingActivity.this);
	            ServiceHandler handler = new ServiceHandler();
	            String response = handler.makeServiceCall(url, 1);
	           
	            if (response != null) {
	                Log.d("SERVICE RESPONSE FOR PENDING >>>>>", response+"");
	                JSONObject mainObject;
	                try {
	                    mainObject = new JSONObject(response);
	                    boolean success = mainObject.getBoolean("success");
	                    if (success) {
        					// Preferences are cleared and GCM is unregistered before the new
        					// screen starts, so LanguageActivity sees no saved user.
        					SharedPreferenceUtils.ClearSharePref(SettingActivity.this);
        					GCMRegistrar.unregister(SettingActivity.this);
	                        Intent intent_register_Activity = new Intent(
	                                SettingActivity.this, LanguageActivity.class);
	                        // These flags clear the whole back stack, so LanguageActivity becomes
	                        // the only screen. finish also removes this one.
	                        intent_register_Activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	                        startActivity(intent_register_Activity);
	                        finish();
	                    }
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            } else {
	                // A null response is only logged, and the user gets no feedback.
	                Log.d("SERVICE RESPONSE FOR PENDING >>>>>", "IS NULL");
	            }

	            return null;
	        }

	    }

	
	    /**
	     * Deletes the account on the server. It shows the activity's shared progress dialog while
	     * the request runs, and only a "success" of "true" leads to logout and restart.
	     */
	    class DeleteAccount extends AsyncTask<String, Void, String>{

		JSONObject	mainObject_delete;
		String response_success;
		
		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// Assigns the outer pDialog field, which onPostExecute later dismisses.
			pDialog = new ProgressDialog(SettingActivity.this);
			pDialog.setMessage("Processing Please Wait...");
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			
			String url = DELETE_ACCOUNT_URL + SharedPreferenceUtils
        			.getUserID(SettingActivity.this);
				
			Log.e("Delete ACCOUNT URL", ""+url);
			
			ServiceHandler serviceHandler = new ServiceHandler();

			String strResponse = serviceHandler.makeServiceCall(url, 1);

			Log.e("Delete ACCOUNT RESPONSE:-", ""+strResponse);
			if (strResponse == null)
				return null;
			
			try {
						
						mainObject_delete = 	new JSONObject(strResponse);
						// Reads "success" as a string, so a JSON boolean true is read as "true". A
						// null response or JSON error leaves this field null.
						response_success =		mainObject_delete.getString("success");
						
						Log.e("Delete ACCOUNT RESPONSE final:-", ""+response_success);
						
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
				
			
			return null;
		}
		
	    @SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(String result) {
	    	super.onPostExecute(result);
	    	
	    	pDialog.dismiss();
	    	
	    	// Only the exact string "true" counts as success. Anything else, including null, shows
	    	// the failure toast.
	    	if ("true".equals(response_success)) {
	    	
	    	Session session = Session.getActiveSession();
	    	
	    	// Closes an open Facebook session and clears its token. Then it empties three
	    	// SharedPreferences files by name so no cached login data is left.
	    	if (session != null && session.isOpened()) {
				Log.e("facebook", "facebook");
				session.closeAndClearTokenInformation();
				
	    		 pref1 = getSharedPreferences("com.facebook.AuthorizationClient.WebViewAuthHandler.TOKEN_STORE_KEY", Context.MODE_PRIVATE);
	    		 pref2 = getSharedPreferences("com.facebook.SharedPreferencesTokenCachingStrategy.DEFAULT_KEY", Context.MODE_PRIVATE);
	    		 pref3 = getSharedPreferences("com.facebook.internal.preferences.APP_SETTINGS", Context.MODE_PRIVATE);
	    		 
	    		 
	    			SharedPreferences.Editor editor1 = pref1.edit();
					SharedPreferences.Editor editor2 = pref2.edit();
					SharedPreferences.Editor editor3 = pref3.edit();
					
					editor1.clear();
					editor1.commit();
					
					editor2.clear();
					editor2.commit();
					
					editor3.clear();
					editor3.commit();

				}
				
				// Runs whether or not a Facebook session was open. It unregisters from GCM, clears
				// preferences, and starts LanguageActivity with the back stack cleared.
				GCMRegistrar.unregister(SettingActivity.this);
    			SharedPreferenceUtils.ClearSharePref(SettingActivity.this);
    			Intent intent_register_Activity= new Intent(SettingActivity.this, LanguageActivity.class);
		        intent_register_Activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		        startActivity(intent_register_Activity);
		        finish();
	    	
	    	} else {
	    		Toast.makeText(SettingActivity.this, getResources().getString(R.string.toast_request_failed), Toast.LENGTH_LONG).show();
	    	}
	    	
	    	
	    }
	    }
	
}
