/*
 * Sends one HTTP request per call and returns the response body as UTF-8 text. Method 2 sends a
 * POST with optional form-encoded parameters; any other value sends a GET and ignores the
 * parameters. Any exception is logged and turned into a null result.
 */
package com.quabetro.utils;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ServiceHandler {

	/**
	 * Calls the url and returns the body of the answer, null when the call fails.
	 * method: 1 = GET, 2 = POST
	 */
	public String makeServiceCall(String url, int method) {
		return makeServiceCall(url, method, null);
	}

	public String makeServiceCall(String url, int method, List<NameValuePair> params) {
		try {
			// A new client is made for each call, so no cookies or connections carry over from one
			// call to the next.
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpUriRequest request;
			if (method == 2) {
				HttpPost httpPost = new HttpPost(url);
				if (params != null)
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				request = httpPost;
			} else {
				request = new HttpGet(url);
			}
			HttpResponse httpResponse = httpClient.execute(request);
			return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		} catch (Exception e) {
			Log.e("ServiceHandler", "" + e);
			return null;
		}
	}
}
