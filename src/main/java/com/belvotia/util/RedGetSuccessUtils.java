/*
 * Runs a reward step after login. A background request decides whether to show a reward dialog,
 * and confirming or closing that dialog sends a second background request before the login result
 * is passed on. init stores the activity and optional login strings. getInfo then fetches on a
 * worker thread and returns to the UI thread to build the dialog, and success does the same for
 * the second request. Each failure path and the success path end in onDestroy then over, which
 * dismisses the dialog and reports login. The dialog layout is adjusted by one-shot global layout
 * listeners that share measured sizes through fields.
 */
package com.belvotia.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvotia.bean.MoneyFitstGame;
import com.belvotia.http.HttpTool;

import java.util.HashMap;

/**
 * 非阻塞请求工具类
 */
public class RedGetSuccessUtils {

	/**
	 * Queried first by getInfo; a reply with code 0 ends the flow, any other code leads to the
	 * dialog.
	 */
	private final String GET_USER_FIRST_IN_GAME_URL = "http://m.sdkhost.example/integral_exchange/firstRedDownloadInterface";

	/**
	 * Queried by success after the dialog is confirmed or closed; only code 1 counts as success
	 * here.
	 */
	private final String RED_SHOW = "http://m.sdkhost.example/integral_exchange/redShow";

	private boolean isChangeLandscape = false;
	/**
	 * Set on the first UI-thread call to success and never cleared in this class, so each instance
	 * starts the RED_SHOW request from the UI thread at most once.
	 */
	private boolean successStarted = false;

	/**
	 * 游戏actovity
	 */
	private Activity gameActivity;

	/**
	 * Current dialog, or null once onDestroy has run; initView(Activity) and the layout callbacks
	 * read it.
	 */
	private Dialog dialog;

	/**
	 * 每日游戏红包金额
	 */
	private String game_money;

	/**
	 * 用户总金额
	 */
	private String money;

	/**
	 * Login values forwarded by over(); only an array of exactly three entries is passed on, any
	 * other non-null array falls back to the notify call.
	 */
	String[] strings;

	public void init(final Activity activity) {
		init(activity,null);
	}
	/**
	 * A null or finishing activity returns before anything is stored, so no request runs and no
	 * login callback fires.
	 */
	public void init(final Activity activity,String[] strings) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		this.strings=strings;
		gameActivity = activity;
		getInfo();
	}

	/**
	 * 请求失败
	 */
	private void fail() {
		onDestroy();
		over();
	}

	/**
	 * With three strings it calls the init listener's onLoginSuccess with them in order, which
	 * Sdk44755InitListener documents as uid, username and token. Any other non-null array is
	 * dropped and the method recurses once into the null branch, so a two-element array ends in
	 * sendLoginSuccessNotify(1).
	 */
	private void over() {
		if (strings!=null) {
			if (strings.length==3) {
                Operate.onSdkSdk44755InitListenerOwn.onLoginSuccess(strings[0],strings[1],strings[2]);
            }else {
                strings=null;
                over();
			}
		}else {
            Operate.sendLoginSuccessNotify(1);
		}
	}

	/**
	 * The dismiss listener is cleared before dismiss so that closing here does not call success()
	 * again while the flow is ending. The field is nulled even if the dialog was already hidden.
	 */
	protected void onDestroy() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.setOnDismissListener(null);
				dialog.dismiss();
			}
			dialog = null;
		}
	}

	/**
	 * 请求成功
	 */
	private void success() {
		// HttpTool.get blocks, so a call from the UI thread moves itself to a new thread and
		// re-enters. OK and close after it start one request only, so the flow ends once.
		if (isMainThread()) {
			if (successStarted) {
				return;
			}
			successStarted = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					success();
				}
			}).start();
			return;
		}
		// Without a user name no request is made, and the flow ends through the fail path.
		if (Conet.userName == null) {
			threadSendFail();
			return;
		}
		String result = HttpTool.get(RED_SHOW, new HashMap<String,String>());
		Log.d("getInfo", "getInfo"+" RED_SHOW "+"result="+result);
		// A null or empty body, a body that does not parse, or any code other than 1 all go to
		// threadSendFail. Posting to the UI thread needs gameActivity to be set.
		if (result != null && !"".equals(result)) {
			MoneyFitstGame moneyInfo = JsonUtils.object(result, MoneyFitstGame.class);
			if (moneyInfo != null) {
			} else {
				threadSendFail();
				return;
			}
			if (moneyInfo.getCode() == 1) {
			} else {
				threadSendFail();
				return;
			}
			if (gameActivity != null) {
				gameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						successBeforSend();
					}
				});
			}
		} else {
			threadSendFail();
		}
	}

	/**
	 * This is the same ending as fail(): both close the dialog and report login, so the caller
	 * receives the same result whatever the second request returns.
	 */
	private void successBeforSend() {
		onDestroy();
		over();
	}

	/**
	 * 获取信息
	 */
	private void getInfo() {
		// This is the same thread hop as in success, but without a guard, so each UI-thread call
		// starts its own request.
		if (isMainThread()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					getInfo();
				}
			}).start();
			return;
		}
		if (Conet.userName == null) {
			threadSendFail();
			return;
		}
		String result = HttpTool.get(GET_USER_FIRST_IN_GAME_URL, new HashMap<String,String>());
		Log.d("getInfo", "result=" + result);
		if (result != null && !"".equals(result)) {
			final MoneyFitstGame moneyInfo = JsonUtils.object(result, MoneyFitstGame.class);
			if (moneyInfo != null) {
			} else {
				threadSendFail();
				return;
			}
			// Only code 0 counts as a refusal here; any other code, not just 1, goes on to show
			// the dialog.
			if (moneyInfo.getCode() == 0) {
				Log.d("getInfo", "result= getCode "+moneyInfo.getCode());
				threadSendFail();
				return;
			} else {
			}
			// Copied into final locals so the UI-thread runnable can capture them.
			final String money=moneyInfo.getMoney();
			final String game_money=moneyInfo.getGame_money();
			if (gameActivity!=null) {
				gameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initView(money,game_money);
					}
				});
			}
		} else {
			threadSendFail();
		}
	}

	public boolean isMainThread() {
		return Looper.getMainLooper() == Looper.myLooper();
	}
	/**
	 * Posts fail() to the UI thread so the dialog is handled there. If no activity is stored,
	 * nothing is posted and no login callback is sent.
	 */
	private void threadSendFail() {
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
	 * Screen size in pixels, filled by initView(Activity) from the default display.
	 */
	private int widthPixels, heightPixels;

	/**
	 * Decided in initView before the dialog is built; it picks the dialog style, the full-window
	 * layout and which margin ratios apply.
	 */
	private boolean isLandscape;

	/**
	 * 初始化显示窗口
	 * @param allMoney
	 * @param game_money
	 */
	private void initView(String allMoney, String game_money) {
		// Anything but portrait, including undefined, is treated as landscape.
		if (gameActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			isLandscape = false;
		} else {
			// 横屏
			isLandscape = true;
		}
		// Both amounts must be stored before initDialog runs, because initView(Activity) reads
		// money and setChangeColorText reads game_money while the dialog is built.
		this.money = allMoney;
		this.game_money = game_money;
		// Closing through the close button reaches success() through this listener, the same as
		// pressing OK.
		initDialog(gameActivity,new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                success();
            }
        });
        showDialog(gameActivity,null);
	}

	/**
	 * Builds the dialog, fills its views and sets the dismiss listener if one is given, but does
	 * not show it.
	 */
	public void initDialog(Activity activity,DialogInterface.OnDismissListener onDismissListener) {
		if (isLandscape) {
			dialog = new Dialog(activity, Util.getResID(activity, "AlertDialog_full", "style"));
		} else {
			dialog = new Dialog(activity, Util.getResID(activity, "AlertDialog", "style"));
		}
		dialog.dismiss();
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.getWindow().setDimAmount(0.0f);
		dialog.setContentView(Util.getResID(activity, "ledi_win_red_get_dialog", "layout"));
		initView(activity);
		if (isLandscape) {
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// With cancel turned off, back presses and outside touches do not close the dialog; it
		// ends only through the dismiss() calls in this class.
		dialog.setCancelable(false);
		if (onDismissListener!=null) {
			dialog.setOnDismissListener(onDismissListener);
		}
	}

	/**
	 * Shows the existing dialog if it is hidden. With no dialog, it builds one with the given
	 * listener and calls itself once more to show it.
	 */
	public void showDialog(Activity activity,DialogInterface.OnDismissListener onDismissListener) {
		if (dialog != null) {
			if (!dialog.isShowing()) {
				if (isLandscape) {
					setFull();
				}
				dialog.show();
				dialog.getWindow().setGravity(Gravity.CENTER);
			}
		} else {
			initDialog(activity,onDismissListener);
			showDialog(activity,onDismissListener);
		}
	}

	private View bacLayout;

	/**
	 * Called from initDialog right after setContentView, so it looks up views that have just been
	 * inflated into the dialog.
	 */
	private void initView(Activity activity) {
		if (activity != null) {
			DisplayMetrics metric = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
			 widthPixels = metric.widthPixels; // 屏幕宽度（像素）
			 heightPixels = metric.heightPixels; // 屏幕高度（像素）
		}

		TextView changeColorTV=(TextView) dialog.findViewById(Util.getResID(activity, "change_color_tv", "id"));
		setChangeColorText(changeColorTV);
		if (dialog != null) {
			// Close only dismisses the dialog; the dismiss listener set in initView then calls
			// success().
			dialog.findViewById(Util.getResID(activity, "close", "id")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			TextView money_tv=(TextView) dialog.findViewById(Util.getResID(activity, "money", "id"));
			// Appending "" shows the text null when the amount is missing.
			money_tv.setText(money+"");
			//图片缩放
			// 获得图片的宽高  
			final View img_bac = dialog.findViewById(Util.getResID(activity, "img_bac", "id"));
			moneyLayout = dialog.findViewById(Util.getResID(activity, "money_layout", "id"));
			okLayout = dialog.findViewById(Util.getResID(activity, "ok_layout", "id"));
			View but_ok = dialog.findViewById(Util.getResID(activity, "but_ok", "id"));
			bacLayout = dialog.findViewById(Util.getResID(activity, "bac_layout", "id"));
			// View sizes are not known until layout runs, so these calls register listeners that
			// apply margins once the views are measured.
			measureImage(img_bac);
			measureMoneyLayout(moneyLayout);
            measureOkLayout(okLayout);
			setBacSize(bacLayout);
			but_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					success();
				}
			});
		}
	}

	/**
	 * 铺满屏幕
	 */
	private void setFull() {
	}

	/**
	 * 设置图片布局大小
	 * @param img_bac
	 */
    private void measureImage(final View img_bac) {
        // One-shot: the listener removes itself on the first layout, using the older removal
        // method before Jelly Bean.
        img_bac.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        img_bac.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        img_bac.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // Both margin setters run again here because the money and OK layouts may have
                    // been measured first and skipped while imgWidth was still 0.
                    imgWidth = img_bac.getWidth();
                    imgHeight = img_bac.getHeight();
                    setMoneyLayoutSize();
					setResultOkLayoutSize();
					setBacSizeB();
                }
            });
    }

	/**
	 * Measured sizes shared by the three layout listeners; 0 means not yet measured, and the
	 * setters skip their work in that case.
	 */
	private int imgWidth,imgHeight;
	private View moneyLayout;
	private View okLayout;
	private int moneyLayoutWidth,moneyLayoutHeight;
	private int okLayoutWidth,okLayoutHeight;

	/**
	 * 设置 moneyLayout布局大小
	 */
	private void setMoneyLayoutSize() {
		// Runs only once both the image and the money layout have non-zero widths, so whichever
		// listener fires second applies the margins.
		if (imgWidth==0||moneyLayoutWidth==0) {
			return;
		}
		if (isLandscape) {
			setMoneyLayoutSizeLandscape();
		}else {
			// The top margin is a fixed share of the image height, and the bottom margin adds the
			// money layout height. For example, imgHeight 1000 and moneyLayoutHeight 80 give
			// margins of 211 and 291. The cast needs moneyLayout's parent to be a RelativeLayout.
			int marginTop = (int) (imgHeight * 0.21164021164021163);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) moneyLayout.getLayoutParams();
			layoutParams.setMargins(layoutParams.leftMargin, marginTop, layoutParams.rightMargin,marginTop+moneyLayoutHeight);
			moneyLayout.setLayoutParams(layoutParams);
		}

	}

	/**
	 * 横屏设置 moneyLayout布局大小
	 */
	private void setMoneyLayoutSizeLandscape() {
		// Uses the landscape share of the image height; imgHeight 1000 gives a top margin of 129.
		int marginTop = (int) (imgHeight * 0.12946428571428573);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) moneyLayout.getLayoutParams();
		layoutParams.setMargins(layoutParams.leftMargin, marginTop, layoutParams.rightMargin,marginTop+moneyLayoutHeight);
		moneyLayout.setLayoutParams(layoutParams);
	}

	/**
	 * 设置 okLayout布局大小
	 */
	private void setResultOkLayoutSize() {
		if (imgWidth==0||okLayoutWidth==0) {
			return;
		}
		if (isLandscape) {
			setResultOkLayoutSizeLandscape();
		}else {
			// With imgHeight 1000, the OK layout sits 626 pixels from the top with no bottom
			// margin.
			int marginTop = (int) (imgHeight * 0.6261022927689595);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) okLayout.getLayoutParams();
			layoutParams.setMargins(layoutParams.leftMargin, marginTop, layoutParams.rightMargin,0);
			okLayout.setLayoutParams(layoutParams);
			// Invalidating the OK and close views asks them to redraw after the margin change.
			View butOkView = okLayout.findViewById(Util.getResID(gameActivity, "but_ok", "id"));
			if (butOkView!=null) {
                butOkView.invalidate();
			}
			View closeView =dialog.findViewById(Util.getResID(gameActivity, "close", "id"));
			if (closeView!=null) {
                closeView.invalidate();
			}
			ViewGroup.LayoutParams layoutParams1 = bacLayout.getLayoutParams();
			if (layoutParams1 instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) layoutParams1;
                // The offset is added to bacLayout's current top margin rather than set. Every
                // call that passes the guard moves it down again by twice the OK layout height,
                // for example 100 pixels when okLayoutHeight is 50.
                layoutParams2.setMargins(layoutParams2.leftMargin, layoutParams2.topMargin + okLayoutHeight * 2, layoutParams2.rightMargin, layoutParams2.bottomMargin);
                bacLayout.setLayoutParams(layoutParams2);
            }
		}


	}

	/**
	 * 横屏 设置 okLayout布局大小
	 */
	private void setResultOkLayoutSizeLandscape() {
		// With imgHeight 1000, the top margin is 605.
		int marginTop = (int) (imgHeight * 0.6056547619047619);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) okLayout.getLayoutParams();
		layoutParams.setMargins(layoutParams.leftMargin, marginTop, layoutParams.rightMargin,0);
		okLayout.setLayoutParams(layoutParams);
		View butOkView = okLayout.findViewById(Util.getResID(gameActivity, "but_ok", "id"));
		if (butOkView!=null) {
            butOkView.invalidate();
		}
		View closeView =dialog.findViewById(Util.getResID(gameActivity, "close", "id"));
		if (closeView!=null) {
            closeView.invalidate();
		}

		ViewGroup.LayoutParams layoutParams1 = bacLayout.getLayoutParams();
		if (layoutParams1 instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) layoutParams1;
            // Applies the same additive shift as the portrait branch.
            layoutParams2.setMargins(layoutParams2.leftMargin, layoutParams2.topMargin + okLayoutHeight * 2, layoutParams2.rightMargin, layoutParams2.bottomMargin);
            bacLayout.setLayoutParams(layoutParams2);
        }
	}

	private void measureMoneyLayout(final View view) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				moneyLayoutWidth = view.getWidth();
				moneyLayoutHeight = view.getHeight();
				// Applies the margins now if the image was measured first; otherwise the listener
				// in measureImage does it.
				setMoneyLayoutSize();
			}
		});
	}

    private void measureOkLayout(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                okLayoutWidth = view.getWidth();
                okLayoutHeight = view.getHeight();
                // Both setters run here in case the image was measured before this layout.
                setResultOkLayoutSize();
				setBacSizeB();
            }
        });
    }

	/**
	 * 设置 changeTV 颜色
	 * @param changeTV
	 */
	private void setChangeColorText(TextView changeTV) {
		// The red span starts at index 6, the end of the fixed prefix, and covers the amount plus
		// the 元 after it. For example, game_money "0.5" colours indices 6 to 9.
		changeTV.setText("每天玩游戏送"+game_money+"元红包");

		int start = 6;
		// String.valueOf keeps a null amount from throwing; it then counts as the four characters
		// of null, which is also what the text shows.
		int length = String.valueOf(game_money).length()+1;
		// 编辑需要变色的地方
		ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
		// 新建一个编辑文本，作用是改变一系列操作用的文本
		SpannableStringBuilder builder = new SpannableStringBuilder(changeTV.getText().toString());
		// 富文本高级操作： 开始处索引，结束出索引，样式
		builder.setSpan(span, start, length + start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		// 应用
		changeTV.setText(builder);
	}

    private void setBacSize(View view) {
	}
	private void setBacSizeB() {
    }
}
