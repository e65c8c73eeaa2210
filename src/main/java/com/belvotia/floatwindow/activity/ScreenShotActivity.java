/*
 * Captures the activity held in FloatView.mActivity as a bitmap and shows it in a window sized 70
 * pixels smaller than the display in each direction. When the capture succeeds, a raw sound
 * resource plays, and the player is released when the screen is destroyed. Touching outside the
 * window closes it.
 */
package com.belvotia.floatwindow.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvotia.floatwindow.util.Const;
import com.belvotia.floatwindow.util.FloatView;
import com.belvotia.floatwindow.util.ScreenShot;
import com.belvotia.util.Util;

/**
 * 截图分享
 */
public class ScreenShotActivity extends FatherActivity {
	private RelativeLayout mLayout;
	private ImageView mImageView; // 截图显示
	private View mLayoutShare; // 分享
	private String mImageName = "";
	private Bitmap mScreenShot;
	private MediaPlayer mPlayer;
	private View.OnClickListener mListener;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(true); // 设置点击空白处关闭
		setContentView(Util.getResID(this, "float_window_screenshotactivity", "layout"));
		mImageName = Const.dateFormat();
		// The capture may return null; the image and the sound are then skipped and the frame
		// stays empty.
		mScreenShot = ScreenShot.takeScreenShot(FloatView.mActivity);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// Example: a 1080x1920 display gives a 1010x1850 frame; the params type must match the
		// parent layout of mLayout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width - 70, height - 70);
		mImageView = (ImageView) findViewById(Util.getResID(this, "float_window_screenshot_image", "id"));
		mLayout = (RelativeLayout) findViewById(Util.getResID(this, "float_window_screenshot_relativelayout", "id"));
		mLayoutShare = findViewById(Util.getResID(this, "float_window_screenshot_layout_share", "id"));
		mLayoutShare.setOnClickListener(mListener);
		mLayout.setLayoutParams(params);

		if (mScreenShot != null) {
			mImageView.setImageBitmap(mScreenShot);
			// The sound is looked up as a raw resource under the same name as the share view's id.
			mPlayer = MediaPlayer.create(getApplicationContext(),Util.getResID(this, "float_window_screenshot_layout_share", "raw"));
			mPlayer.start();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mPlayer stays null when no screenshot was taken, so the release is guarded.
		if (mPlayer != null) {
			mPlayer.release();
		}
	}

}
