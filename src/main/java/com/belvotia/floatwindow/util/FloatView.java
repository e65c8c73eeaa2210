/*
 * Shows a draggable floating icon over an Activity in a PopupWindow, and keeps it in static fields
 * so only one icon exists at a time. showFloatView builds the popup and wires a touch listener and
 * a click listener, which share the mIsMove and mIsUp flags. Dragging moves the popup, lifting
 * snaps it to the nearer screen edge, and a plain tap opens WebActivity. hideFloatView dismisses
 * the popup but keeps the position fields, so a later call with isHide true reopens the icon at
 * its last edge.
 */
package com.belvotia.floatwindow.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belvotia.floatwindow.activity.WebActivity;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

public class FloatView {

	private static final String TAG = "FloatView";
	/**
	 * Last Activity passed to showFloatView; it supplies resources and the window the popup is
	 * anchored to.
	 */
	public static Activity mActivity;

	/**
	 * Read from the default display on each showFloatView call; half of it is the split point for
	 * edge snapping.
	 */
	public static int mScreenW;
	public static int mScreenH;
	/**
	 * Popup's top-left corner in screen pixels; it survives hideFloatView so a hidden icon can
	 * come back where it was.
	 */
	static int mPointX;
	static int mPointY;

	static WindowManager mWindowManager;
	static PopupWindow popup;
	static LinearLayout mFloatLayout;
	static ImageView mFloatView;
	/**
	 * Set by a drag and cleared by the click that follows it, so the lift that ends a drag does
	 * not open the web page.
	 */
	static boolean mIsMove;
	static boolean mIsUp;
	public static boolean mIsExistsSubView;

	/**
	 * Does nothing while the popup is showing. With isHide true the passed point is ignored:
	 * mPointY keeps its old value and mPointX snaps to whichever edge the old x is nearer. For
	 * example, a width of 1080 with an old x of 700 gives 1080.
	 */
	public static void showFloatView(final Activity context, final int pointx, final int pointy, boolean isHide) {
		if (popup != null && popup.isShowing()) {
			return;
		}
		mActivity = context;
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		mScreenW = mWindowManager.getDefaultDisplay().getWidth();// 得到屏幕的宽度

		if (!isHide) {
			mPointX = pointx;
			mPointY = pointy;
		} else {
			if (mScreenW / 2 >= mPointX) {
				mPointX = 0;
			} else {
				mPointX = mScreenW;
			}
		}

		mFloatLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(Util.getResID(mActivity, "float_window_float_layout", "layout"), null);
		mFloatView = (ImageView) mFloatLayout.findViewById(Util.getResID(mActivity, "float_window_float_id", "id"));

		View.OnTouchListener mListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Rect rect = new Rect();
				v.getDrawingRect(rect);
				boolean isHit = rect.contains((int) event.getX(),(int) event.getY());

				// It only drags once the finger leaves the icon's own bounds, so small jitters
				// inside it still count as a tap.
				if (event.getAction() == MotionEvent.ACTION_MOVE && !isHit) {
					mFloatView.clearAnimation();
					// Centres the icon under the finger, then lifts it 25 px; e.g. rawX 500 with a
					// 100-px-wide icon gives x 450.
					wmParams.x = mPointX = (int) event.getRawX()-v.getMeasuredWidth() / 2;
					wmParams.y = mPointY = (int) event.getRawY() - v.getMeasuredHeight() / 2 - 25;
					popup.update(mPointX, mPointY, -1, -1);
					mIsMove = true;
					mIsUp = false;
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mFloatView.setImageResource(Util.getResID(mActivity,"float_window_icon_down", "drawable"));
					// Snaps to the left edge when x is at or left of mid-screen, otherwise to the
					// right edge, and plays the matching slide animation.
					if (mScreenW / 2 >= mPointX) {
						mPointX = wmParams.x = 0;
						TranslateAnimation translate = (TranslateAnimation) AnimationUtils.loadAnimation(context,
								Util.getResID(mActivity, "translate2", "anim"));
						mFloatView.startAnimation(translate);
					} else {
						mPointX = wmParams.x = mWindowManager.getDefaultDisplay().getWidth();
						TranslateAnimation translate = (TranslateAnimation) AnimationUtils.loadAnimation(context,
								Util.getResID(mActivity, "translate", "anim"));
						mFloatView.startAnimation(translate);
					}
					popup.update(mPointX, mPointY, -1, -1);
					mIsUp = true;
				} else {
					mIsUp = false;
					mFloatView.clearAnimation();
				}
				// Returning false for UP and other events lets the view's own touch handling run,
				// so onClick still fires after a lift.
				return false;
			}
		};
		mFloatView.setOnTouchListener(mListener);

		mFloatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the web page only for a lift with no drag before it; the click that
				// follows a drag just clears mIsMove.
				if (mIsUp && !mIsMove) {
					mFloatView.setImageResource(Util.getResID(mActivity,"float_window_icon_down", "drawable"));

					Intent intent=new Intent(context,WebActivity.class);
					context.startActivity(intent);
				}  else // 按操作之后还原标志
					mIsMove = false;

			}
		});

		popup = new PopupWindow(mFloatLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Not focusable, so key input stays with the Activity underneath.
		popup.setFocusable(false);
		popup.setTouchable(true);
		popup.setOutsideTouchable(false);
		popup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, mPointX, mPointY);
		popup.update();
	}

	public interface KeyBackListener {
		public void onClickBack(boolean cancle);
	}

	/**
	 * Only dismisses the popup; the static fields stay set for the next showFloatView.
	 */
	public static void hideFloatView() {
		if (mFloatLayout != null) {
			if(Conet.isDebug)
				Log.d("hideFloatView","hideFloatView");
			if (popup != null && popup.isShowing()){
				popup.dismiss();
			}
		}
	}


}
