/*
 * Registers or unregisters this device's push token with the backend and keeps the locally stored
 * token in step. register saves the token before the call, and unregister clears it before the
 * call. Both make the request on the calling thread and only log the reply, so callers get no
 * result back.
 */
package com.quabetro;

import android.content.Context;
import android.util.Log;

import com.quabetro.utils.Constants;
import com.quabetro.utils.ServiceHandler;
import com.quabetro.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the push registration of this device to the backend.
 */
public final class ServerUtilities {

	static void register(Context context, String userId, String regId) {
		// The token is stored before the request, and the reply is never checked, so the local
		// value is set whatever the server answers.
		SharedPreferenceUtils.setDeviceToken(context, regId);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("regId", regId));
		String response = new ServiceHandler().makeServiceCall(Constants.URL + "register_device.php", 2, params);
		Log.e("REGISTER DEVICE RESPONSE :: ", "" + response);
	}

	static void unregister(Context context, String regId) {
		SharedPreferenceUtils.setDeviceToken(context, null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regId", regId));
		String response = new ServiceHandler().makeServiceCall(Constants.URL + "unregister_device.php", 2, params);
		Log.e("UNREGISTER DEVICE RESPONSE :: ", "" + response);
	}
}
