/*
 * Shows a picture that is downloaded on a background thread. setImageUrl may show a loading
 * resource first, cancels the download still held in mTask, then starts a new AsyncTask on the
 * thread pool. onPostExecute runs on the UI thread and shows the bitmap, or the fallback resource
 * when downloading or decoding gave null.
 */
package com.quabetro.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that shows the picture at an url once it is downloaded.
 */
public class SmartImageView extends ImageView {

	/**
	 * The download started by the latest setImageUrl call; one is tracked per view.
	 */
	private AsyncTask<Void, Void, Bitmap> mTask;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String url, final Integer fallbackResource, Integer loadingResource) {
		if (loadingResource != null)
			setImageResource(loadingResource);
		// a picture asked for earlier must not replace this one
		if (mTask != null)
			mTask.cancel(true);
		mTask = new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					InputStream inputStream = connection.getInputStream();
					try {
						// Data that is not an image decodes to null, which also leads to the
						// fallback resource.
						return BitmapFactory.decodeStream(inputStream);
					} finally {
						inputStream.close();
						connection.disconnect();
					}
				} catch (IOException e) {
					Log.e("SmartImageView", url + " : " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null)
					setImageBitmap(bitmap);
				else if (fallbackResource != null)
					setImageResource(fallbackResource);
			}
		};
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
