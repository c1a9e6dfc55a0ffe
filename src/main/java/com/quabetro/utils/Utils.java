/*
 * Helpers for pictures. They copy one stream into another, and decode a file scaled down by a
 * power of two until its longer side is at most 1024 pixels. They also turn a file or content uri
 * into a file path. The listener fades a picture in only the first time its url is shown, using a
 * static url list shared across the process.
 */
package com.quabetro.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Utils {

	// picture urls already shown once (faded in only the first time)
	public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	// largest side of a decoded picture
	private static final int MAX_SIZE = 1024;

	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[4096];
		int bytesRead;
		// read returns -1 at the end of the stream; only the bytes read in each pass are written.
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	public static Bitmap decodeFileOrignal(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this reads only the width and height into options and
		// decodes no pixels.
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		// For a longer side of 3000: 3000 and 1500 are above 1024 but 750 is not, so scale ends at
		// 4.
		while (Math.max(options.outWidth, options.outHeight) / scale > MAX_SIZE) {
			scale *= 2;
		}
		// Fresh options turn inJustDecodeBounds off, so the second decode returns real pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}

	public static String getPath(Context context, Uri uri) {
		// A file uri already holds the path; other uris are looked up in the content resolver's
		// DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			return cursor.moveToFirst() ? cursor.getString(column) : null;
		} finally {
			cursor.close();
		}
	}

	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The same list object as Utils.displayedImages, so both names see the same urls.
		 */
		public static final List<String> displayedImages = Utils.displayedImages;

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// A 500 ms fade, run only when the url is not yet in the list.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
