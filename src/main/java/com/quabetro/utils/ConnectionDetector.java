/*
 * Checks whether the device has a connected active network, and shows a simple no-internet dialog
 * with an OK button; both use the context given to the constructor.
 */
package com.quabetro.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quabetro.R;

public class ConnectionDetector {

	private Context mContext;

	public ConnectionDetector(Context context) {
		mContext = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	public void showAlertDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.no_internet_title)
				.setMessage(R.string.no_internet_message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
