/*
 * Lets the user browse eight bundled wallpapers and save the chosen index. onCreate restores the
 * index from key "zhuti" in the "ZhuTi" preferences. The previous and next buttons step the index
 * with wraparound and update the ImageSwitcher and a one-based label. Only the OK button writes
 * the index back; the back button closes without saving.
 */
package com.brivolio.mobilegamedata;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.brivolio.mgd.wlssxhd.R;
import com.brivolio.mobilegamedata.helper.StatisticsHelper;

/**
 * 主题壁纸
 * 
 */
public class WallpaperActivity extends Activity implements ViewSwitcher.ViewFactory {
	// 壁纸列表
	public static Integer[] imgList = { R.drawable.wallpaper1,
			R.drawable.wallpaper2, R.drawable.wallpaper3, R.drawable.wallpaper4,
			R.drawable.wallpaper5, R.drawable.wallpaper6, R.drawable.wallpaper7,
			R.drawable.wallpaper8 };
	/**
	 * Index into imgList, kept in 0..7 by the button handlers.
	 */
	int num = 0;// 当前壁纸下标
	ImageSwitcher imgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wallpaper);
		findViewById(R.id.activity_wallpaper_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						WallpaperActivity.this.finish();
					}
				});
		SharedPreferences local = getSharedPreferences("ZhuTi", MODE_PRIVATE);
		num = local.getInt("zhuti", 0);

		imgs = (ImageSwitcher) findViewById(R.id.activity_wallpaper_image_sw);
		// The factory must be set before setImageResource, which needs the ImageView children that
		// makeView creates.
		imgs.setFactory(this);
		imgs.setImageResource(imgList[num]);
		TextView tv = (TextView) findViewById(R.id.activity_wallpaper_text);
		// The label is one-based, so index 0 shows 背景1.
		tv.setText("背景" + (num + 1));

		ImageView previous = (ImageView) findViewById(R.id.activity_wallpaper_previous);
		previous.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stepping back from the first wallpaper wraps to the last, so index 0 becomes 7.
				if (num <= 0) {
					num = imgList.length - 1;
				} else {
					num--;
				}
				imgs.setImageResource(imgList[num]);

				TextView tv = (TextView) findViewById(R.id.activity_wallpaper_text);
				tv.setText("背景" + (num + 1));
			}
		});

		ImageView next = (ImageView) findViewById(R.id.activity_wallpaper_next);
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stepping past the last wallpaper wraps to the first, so index 7 becomes 0.
				if (num >= imgList.length - 1) {
					num = 0;
				} else {
					num++;
				}
				imgs.setImageResource(imgList[num]);

				TextView tv = (TextView) findViewById(R.id.activity_wallpaper_text);
				tv.setText("背景" + (num + 1));
			}
		});

		findViewById(R.id.activity_wallpaper_ok).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						SharedPreferences local = getSharedPreferences(
								"ZhuTi", MODE_PRIVATE);
						// commit writes the index synchronously before the screen closes, so the
						// next onCreate restores it.
						local.edit().putInt("zhuti", num).commit();
						WallpaperActivity.this.finish();
					}
				});
		StatisticsHelper.page(this, "客户端/设置/主题");
	}

	@Override
	public View makeView() {
		return new ImageView(this);
	}

}
