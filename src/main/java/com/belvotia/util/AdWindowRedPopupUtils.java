/*
 * Shows a reward popup dialog whose amount and day count come from an HTTP request, and sizes its
 * inner layouts from the measured background image. Callers run the public initDialog first, which
 * records orientation and listeners and builds the dialog, then showDialog, which arms the
 * countdown and fetches data off the main thread. Only a response with non-empty money and day
 * fields posts showDialogSelf back to the UI thread; an empty or unparsable response tears the
 * dialog down and calls the dismiss listener with null. Global-layout listeners record view sizes
 * into fields where zero means not yet measured, and each positioning method waits until the sizes
 * it needs are non-zero. The close button, the OK button and the end of the countdown all close
 * the popup through disDialog.
 */
package com.belvotia.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvotia.bean.MoneyRedGame;
import com.belvotia.http.HttpTool;
import com.belvotia.interfaces.CheckWindowDialogCheckIgnoreListener;
import com.belvotia.view.CountDownView;

import java.util.HashMap;
import java.util.Map;

public class AdWindowRedPopupUtils {

	private final String GET_MONEY_URL = "http://api.popup.example/sdk_popup/getRetAmount";
	/**
	 * The current dialog; null before initDialog and after onDestroy, and showDialog uses null to
	 * decide whether to build a new one.
	 */
	private Dialog dialog;

	private CountDownView countDownView;

	private Activity gameActivity;
	/**
	 * Read once from the activity configuration in the public initDialog, so a later rotation does
	 * not change which style, positioning path or text style is used.
	 */
	private boolean isLandscape;//横屏还是竖屏 是否是横屏的AdDialog

	private MoneyRedGame moneyRedGame;

	private int widthPixels, heightPixels;

	/**
	 * Caller's dismiss listener; attached to the dialog and also invoked directly with a null
	 * argument when the data request fails.
	 */
	private DialogInterface.OnDismissListener listener;

	/**
	 * Measured sizes in pixels, filled by one-shot global-layout listeners; zero means the view
	 * has not been laid out yet, and the dependent positioning steps return early.
	 */
	private int imgWidth, imgHeight;
	private int moneyLayoutWidth, moneyLayoutHeight;
	/**
	 * okBottom is only computed in landscape, as the OK layout's top margin plus its height, and
	 * gates placement of the landscape ignore row.
	 */
	private int okLayoutWidth, okLayoutHeight, okBottom;
	private int ignoreWidth, ignoreHeight;

	private boolean isChangeLandscape = false;

	/**
	 * Mirrors the ignore checkbox; disDialog reads it when the popup closes.
	 */
	private boolean checkIgnore;
	private CheckWindowDialogCheckIgnoreListener checkWindowDialogCheckIgnoreListener;

	View imgBac;
	private View moneyLayout, okLayout, linIgnore;

	public AdWindowRedPopupUtils() {}

	/**
	 * Returns without doing anything when the activity is null or finishing. Any previous dialog
	 * is torn down first, and its listener is cleared so that dismissing it does not notify the
	 * caller.
	 */
	public void initDialog(Activity activity, DialogInterface.OnDismissListener listener, CheckWindowDialogCheckIgnoreListener checkWindowDialogCheckIgnoreListener, int showTime) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		gameActivity = activity;
		if (dialog != null) {
			onDestroy();
			dialog = null;
		}
		if (gameActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
			this.isLandscape = false;
		} else {
			this.isLandscape = true;
		}
		this.listener = listener;
		this.checkWindowDialogCheckIgnoreListener = checkWindowDialogCheckIgnoreListener;
		initDialog(activity, listener, showTime);
	}

	/**
	 * Builds the dialog with a transparent, undimmed window and cancelable set to false, so it
	 * closes only through disDialog or onDestroy. Landscape uses the full-screen style and fills
	 * the window.
	 */
	private void initDialog(final Activity activity, DialogInterface.OnDismissListener listener, final int showTime) {
		if (isLandscape) {//横屏
			dialog = new Dialog(activity, Util.getResID(gameActivity, "AlertDialog_full", "style"));
		} else {//竖屏
			dialog = new Dialog(activity, Util.getResID(gameActivity, "AlertDialog", "style"));
		}
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.getWindow().setDimAmount(0.0f);//背景透明
		dialog.setContentView(Util.getResID(gameActivity, "ledi_ad_win_red_popup_dialog", "layout"));
		if (isLandscape) {//横屏
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		dialog.setCancelable(false);
		if (listener != null) {
			dialog.setOnDismissListener(listener);
		}

		initView(activity, showTime);
	}

	/**
	 * Reports a failed data load: the dialog is torn down without firing its listener, then the
	 * listener is called directly with null.
	 */
	private void fail() {
		onDestroy();
		if (listener != null) {
			listener.onDismiss(null);
		}
	}

	/**
	 * Clearing the dismiss listener before dismissing keeps teardown silent. Callers that need
	 * notification, such as fail, invoke the listener themselves.
	 */
	protected void onDestroy() {
		if (dialog != null) {
			dialog.setOnDismissListener(null);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	private void success() {
		successBeforSend();
	}

	private void successBeforSend() {
		onDestroy();
	}

	public boolean isMainThread() {
		return Looper.getMainLooper() == Looper.myLooper();  //判断是否是主线程
	}

	/**
	 * The network work runs on a background thread, so failure handling is posted to the UI
	 * thread, where the dialog may be touched.
	 */
	private void threadSendFail() { //线程方式里面fail的时候执行
		if (gameActivity != null) {
			gameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					fail();
				}
			});
		}
	}

	/**
	 * With no dialog, this builds one from the current isLandscape value and recurses once; the
	 * recursive call takes the first branch because the dialog now exists. A dialog that is
	 * already showing is left alone. Otherwise the countdown is armed and the data request starts.
	 * The dialog itself appears only once getInfo succeeds.
	 */
	public void showDialog(Activity activity, DialogInterface.OnDismissListener listener, int showTime) {
		if (dialog != null) {
			if (!dialog.isShowing()) {
				setCountDownView();
				countDownView.setCountdownTime(showTime);//剩余时间
				if (isLandscape) {//横屏
					setFull();
				}
				getInfo();
			}
		} else {
			initDialog(activity, listener, showTime);
			showDialog(activity, listener, showTime);
		}
	}

	/**
	 * Requires moneyRedGame to hold non-empty money and day values, which getInfo checks before
	 * posting this. It must run on the UI thread.
	 */
	public void showDialogSelf() {//只显示
		setShowMoney();
		dialog.show();
		countDownView.startCountDown();
		dialog.getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * When called on the main thread, it starts a thread that re-enters this method, so the HTTP
	 * call always happens off the main thread. A null or empty body, a null parse result, or an
	 * empty money or day field each lead to threadSendFail.
	 */
	private void getInfo() {
		if (isMainThread()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					getInfo();
				}
			}).start();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			String str = com.belvotia.http.HttpTool.get(GET_MONEY_URL, params);
			if (str == null || "".equals(str)) {
				threadSendFail();
			} else {
				moneyRedGame = JsonUtils.object(str, MoneyRedGame.class);
				if (moneyRedGame != null) {
					if (TextUtils.isEmpty(moneyRedGame.getDay()) || TextUtils.isEmpty(moneyRedGame.getMoney())) {
						threadSendFail();
					} else {// 获取数据成功
						if (gameActivity != null) {
							gameActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showDialogSelf();
								}
							});
						}
					}
				} else {
					threadSendFail();
				}
			}
		}

	}

	/**
	 * A checked ignore box is reported as 1 before dismissing. Dismissing then fires the caller's
	 * dismiss listener, if one was set.
	 */
	public void disDialog() {
		if (checkIgnore) {
			if (checkWindowDialogCheckIgnoreListener != null) {
				checkWindowDialogCheckIgnoreListener.onChecked(1);
			}
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * One-shot listener: it removes itself on the first layout pass, records the background size
	 * and retries all three positioning steps. Each step returns early until its own sizes are
	 * known.
	 */
	private void measureImage(final View view) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// removeOnGlobalLayoutListener exists from API 16; older versions use the
				// deprecated name.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

				imgWidth = view.getWidth();
				imgHeight = view.getHeight();
				setIgnoreSize();
				setMoneyLayoutSize();
				setResultOkLayoutSize();
			}
		});
	}

	/**
	 * Registered only in landscape; it records the ignore row size so setIgnoreSize can place the
	 * row.
	 */
	private void measureIgnore(final View view) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				ignoreWidth = view.getWidth();
				ignoreHeight = view.getHeight();
				setIgnoreSize();
			}
		});
	}

	private void setFull() {
	}

	/**
	 * Caches display metrics, wires the close and OK buttons to disDialog, sets the countdown
	 * length and its finish handler, and registers the listeners that later measure and position
	 * the inner layouts.
	 */
	private void initView(Activity activity, int showTime) {
		if (activity != null) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

			widthPixels = dm.widthPixels;
			heightPixels = dm.heightPixels;
		}
		if (dialog != null) {
			dialog.findViewById(Util.getResID(gameActivity, "close", "id")).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						disDialog();
					}
				}
			});
			imgBac = dialog.findViewById(Util.getResID(gameActivity, "img_bac", "id"));//背景布局
			moneyLayout = dialog.findViewById(Util.getResID(gameActivity, "money_layout", "id"));//中间布局
			okLayout = dialog.findViewById(Util.getResID(gameActivity, "ok_layout", "id"));//ok按钮底图的布局
			final View butOk = dialog.findViewById(Util.getResID(gameActivity, "but_ok", "id"));

			countDownView = (CountDownView) dialog.findViewById(Util.getResID(gameActivity, "time_count", "id"));
			countDownView.setCountdownTime(showTime);
			countDownView.setAddCountDownListener(new CountDownView.OnCountDownFinishListener() {
				@Override
				public void countDownFinished() {
					disDialog();
				}
			});

			measureImage(imgBac);
			measureMoneyLayout(moneyLayout);
			measureOkLayout(okLayout);

			butOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						disDialog();
					}
				}
			});

			final CheckBox checkBox = (CheckBox) dialog.findViewById(Util.getResID(gameActivity, "ch_ignore", "id"));
			linIgnore = dialog.findViewById(Util.getResID(gameActivity, "lin_ignore", "id"));
			// Tapping anywhere on the ignore row toggles the checkbox, whose change listener
			// updates checkIgnore.
			linIgnore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					checkBox.performClick();
				}
			});
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					checkIgnore = isChecked;
				}
			});

			if (isLandscape) {
				measureIgnore(linIgnore);
			}
		}
	}

	/**
	 * Whole amounts get ".00" appended, so "5" shows as "5.00". "5.5" is shown unchanged because
	 * it already contains a dot.
	 */
	private void setShowMoney() {
		TextView tvShowMoney = (TextView) dialog.findViewById(Util.getResID(gameActivity, "money", "id"));
		TextView tvChangeColor = (TextView) dialog.findViewById(Util.getResID(gameActivity, "change_color_tv", "id"));
		if (moneyRedGame.getMoney().contains(".")) {
			tvShowMoney.setText(moneyRedGame.getMoney());
		} else {
			tvShowMoney.setText(moneyRedGame.getMoney() + ".00");
		}
		setChangeColorText(tvChangeColor, moneyRedGame.getMoney(), moneyRedGame.getDay());
	}

	/**
	 * On the countdown view's first layout pass after this call, starts the countdown with
	 * argument 1, then removes the listener.
	 */
	private void setCountDownView() {
		countDownView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					countDownView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					countDownView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				countDownView.startCountDown(1);
			}
		});
	}

	/**
	 * Portrait only redraws the ignore and time rows. Landscape waits until the ignore row, the
	 * background and okBottom are all known.
	 */
	private void setIgnoreSize() {
		if (!isLandscape) {//竖屏
			View view = dialog.findViewById(Util.getResID(gameActivity, "lin_ignore", "id"));
			if (view != null) {
				view.invalidate();
			}

			View okview = dialog.findViewById(Util.getResID(gameActivity, "time_layout", "id"));
			if (okview != null) {
				okview.invalidate();
			}
		} else { //横屏
			if (ignoreWidth == 0 || imgWidth == 0 || okBottom == 0) {
				return;
			}
			//底部margin = （背景图高-okBottom-自身的高）/2
			int topMargin = (int) ((imgHeight - okBottom - ignoreHeight) * 1.0 / 2);
			RelativeLayout.LayoutParams linParams = (RelativeLayout.LayoutParams) linIgnore.getLayoutParams();
			linParams.setMargins(linParams.leftMargin, 0, linParams.rightMargin, topMargin);
			linIgnore.setLayoutParams(linParams);
		}
	}

	private void setMoneyLayoutSize() {//中间图片的top
		// A zero width means that layout has not been measured yet; measureImage and measureMoneyLayout
		// both call this method, and only the later call proceeds.
		if (imgWidth == 0 || moneyLayoutWidth == 0) {
			return;
		}

		if (isLandscape) {//横
			setMoneyLayoutSizeLandscape();
		} else {//竖
			// The top margin scales with the background height: 567 px gives 567*240/1134 = 120.
			// The bottom margin is that value plus the money layout height.
			int topMargin = (int) (imgHeight * (240.0 / 1134));
			RelativeLayout.LayoutParams moneyParams = (RelativeLayout.LayoutParams) moneyLayout.getLayoutParams();
			moneyParams.setMargins(moneyParams.leftMargin, topMargin, moneyParams.rightMargin, topMargin + moneyLayoutHeight);
			moneyLayout.setLayoutParams(moneyParams);

			View closeView = dialog.findViewById(Util.getResID(gameActivity, "close", "id"));
			if (closeView != null) {
				closeView.invalidate();
			}
		}
	}

	/**
	 * Same margins with the landscape ratio: a 672 px background gives a top margin of 87.
	 */
	private void setMoneyLayoutSizeLandscape() {
		int topMargin = (int) (imgHeight * (87.0 / 672));

		RelativeLayout.LayoutParams moneyParams = (RelativeLayout.LayoutParams) moneyLayout.getLayoutParams();
		moneyParams.setMargins(moneyParams.leftMargin, topMargin, moneyParams.rightMargin, topMargin + moneyLayoutHeight);
		moneyLayout.setLayoutParams(moneyParams);
	}

	/**
	 * Runs from both measureImage and measureOkLayout. Only the call made once both widths are
	 * non-zero applies the margin.
	 */
	private void setResultOkLayoutSize() {//ok按钮的top
		if (imgWidth == 0 || okLayoutWidth == 0) {
			return;
		}

		if (isLandscape) {//横屏
			setResultOkLayoutSizeLandscape();
		} else {//竖屏
			// Example: imgHeight 567 gives 567*710/1134 = 355, truncated by the int cast.
			int topMargin = (int) (imgHeight * (710.0 / 1134));

			RelativeLayout.LayoutParams okParams = (RelativeLayout.LayoutParams) okLayout.getLayoutParams();
			okParams.setMargins(okParams.leftMargin, topMargin, okParams.rightMargin, 0);
			okLayout.setLayoutParams(okParams);
			okLayout.invalidate();
		}
	}

	/**
	 * okBottom comes from computed numbers rather than a layout pass, so setIgnoreSize can use it
	 * at once. For example, imgHeight 672 and okLayoutHeight 60 give a top margin of 407 and an
	 * okBottom of 467.
	 */
	private void setResultOkLayoutSizeLandscape() {
		int topMargin = (int) (imgHeight * (407.0 / 672));

		RelativeLayout.LayoutParams okParams = (RelativeLayout.LayoutParams) okLayout.getLayoutParams();
		okParams.setMargins(okParams.leftMargin, topMargin, okParams.rightMargin, 0);
		okBottom = topMargin + okLayoutHeight;//bottom

		if (isLandscape) {
			setIgnoreSize();
		}
		okLayout.setLayoutParams(okParams);
		okLayout.invalidate();
	}

	private void invalidateOkButtonAfterLayout(View view) {
		if (view != null) {
			view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}

					View view = okLayout.findViewById(Util.getResID(gameActivity, "but_ok", "id"));
					if (view != null) {
						view.invalidate();
					}
				}
			});
		}
	}

	/**
	 * One-shot listener that records the money layout size and then retries its placement.
	 */
	private void measureMoneyLayout(final View view) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				moneyLayoutWidth = view.getWidth();
				moneyLayoutHeight = view.getHeight();
				setMoneyLayoutSize();
			}
		});
	}

	/**
	 * One-shot listener that records the OK layout size and then retries its placement.
	 */
	private void measureOkLayout(final View view) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				okLayoutWidth = view.getWidth();
				okLayoutHeight = view.getHeight();
				setResultOkLayoutSize();
			}
		});
	}

	/**
	 * 前面一个数字改变字体色为红色，后面天数不改
	 *
	 * @param text
	 */
	private void setChangeColorText(TextView text, String money, String days) {
		// The placeholders "1元" and "14天" in the string resource are replaced by the amount and
		// the day count when those are non-empty.
		int moneyTxtId = Util.getResID(gameActivity, "red_money_tip_x", "string");

		String mText = gameActivity.getString(moneyTxtId);
		int changeColorIndex1 = "1元".length();
		int changeColorIndex2 = "14天".length();

		if (money != null) {
			if (money.length() > 0) {
				mText = mText.replace("1元", money + "元");
			}
			// The red span length is the amount length plus one. A null amount keeps the default
			// of 2, and an empty amount gives 1.
			changeColorIndex1 = money.length() + 1;//1+"元".length()
		}
		// Example: amount "5.5" gives changeColorIndex1 = 4, so red covers characters 6 to 10.
		// changeColorIndex2 = 7+4+2 = 13, where the styled span starts; it runs to the end of the
		// text.
		changeColorIndex2 = 7 + changeColorIndex1 + 2;
		if (days != null) {
			if (days.length() > 0) {
				mText = mText.replace("14天", days + "天");
			}
		}

		text.setText(mText);
		int redColorTxtId = Util.getResID(gameActivity, "dialog_money_red_text", "color");
		ForegroundColorSpan redSpan = new ForegroundColorSpan(gameActivity.getResources().getColor(redColorTxtId));
		SpannableStringBuilder builder = new SpannableStringBuilder(text.getText().toString());
		// Spans are set on a copy of the final text, so the offsets index the text after both
		// replacements.
		builder.setSpan(redSpan, 6, 6 + changeColorIndex1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		int textStyle2 = Util.getResID(gameActivity, "text_style2", "style");
		int textStyle;
		// Portrait and landscape use different text styles for the trailing span.
		if (!isLandscape) {
			textStyle = Util.getResID(gameActivity, "text_style", "style");
		} else {
			textStyle = textStyle2;
		}

		TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(gameActivity, textStyle);
		builder.setSpan(textAppearanceSpan, changeColorIndex2, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		text.setText(builder);
	}
}
