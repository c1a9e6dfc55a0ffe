// Stand-in for the Facebook SDK 3 Session: not the real library; nobody is signed in, so there is no
// active session.
package com.facebook;

public class Session {

	private Session() {
	}

	public static Session getActiveSession() {
		return null;
	}

	public boolean isOpened() {
		return false;
	}

	public void closeAndClearTokenInformation() {
	}
}
