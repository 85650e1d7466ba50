/*
 * Runs a four-page picture guide in an ImageSwitcher. Each tap on the picture, or each gesture the
 * GestureDetector reports, advances num and swaps the picture. Stepping past the last picture
 * opens MainActivity and closes this screen.
 */
package com.brivolio.mobilegamedata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.brivolio.mgd.wlssxhd.R;

@SuppressLint("NewApi")
public class NavigtionActivity extends Activity implements ViewSwitcher.ViewFactory {

	ImageSwitcher imgs;
	GestureDetector gd;
	/**
	 * Page order; nextImg relies on exactly four entries, indexes 0 to 3.
	 */
	int[] imgList = { R.drawable.nva1, R.drawable.nva2, R.drawable.nva3,
			R.drawable.nva4 };
	int num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ImgGestureListener decides which gestures count; onTouchEvent advances a page whenever
		// the detector returns true.
		gd = new GestureDetector(this, new ImgGestureListener());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_navigtion);
		imgs = (ImageSwitcher) findViewById(R.id.image_sw);
		// The factory must be set before setImageResource, because the switcher builds its
		// ImageViews through makeView.
		imgs.setFactory(this);
		imgs.setImageResource(imgList[num]);
		imgs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextImg();
			}
		});
	}

	private void nextImg() {
		// Trace: num goes 0→1→2→3, showing pages two to four; the next advance makes it 4, which
		// is above 3, so MainActivity opens and the array is not indexed past its end.
		num++;
		if (num > 3) {
			Intent mainIntent = new Intent(NavigtionActivity.this,
					MainActivity.class);
			startActivity(mainIntent);
			finish();
		} else if (num == 3) {
			imgs.setImageResource(imgList[num]);
		} else {
			imgs.setImageResource(imgList[num]);
		}

	}

	@Override
	public View makeView() {
		return new ImageView(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.gd.onTouchEvent(event)) {
			nextImg();
			return true;
		} else {
			return false;
		}
	}

}
