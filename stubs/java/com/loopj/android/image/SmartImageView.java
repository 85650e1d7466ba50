// Stand-in for loopj's SmartImageView (com.loopj.android.image), which no registry serves: an ImageView that loads setImageUrl's picture over HTTP off the UI thread.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartImageView extends ImageView {
	private static final ExecutorService loader = Executors.newFixedThreadPool(2);
	private static final Handler main = new Handler(Looper.getMainLooper());
	private String imageUrl;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Loads the picture in the background; the view shows it once it came and the url is still this one. */
	public void setImageUrl(final String url) {
		imageUrl = url;
		if (url == null || url.length() == 0) {
			return;
		}
		loader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				if (bitmap == null) {
					return;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageUrl)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Every call downloads the picture anew and nothing is kept, unlike loopj's SmartImageView,
	 * which caches fetched images in memory and on disk.
	 */
	private static Bitmap fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			try (InputStream in = conn.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
