/*
 * Shows a recharge screen where the player picks one of four payment methods, then places the
 * order and sends the player on to pay; amount, currency and player data come from static Conet
 * fields. Taps on a method row or on its indicator button set lift_id (0 to 3) and swap the
 * indicator drawables. bootomBtnOnclick shows a loading dialog, posts the order fields for the
 * chosen method on a worker thread, and turns the server reply into a numbered Message for
 * handler. Worker threads store the reply in fields such as alipayResult, jumpUrl and Msg before
 * sending the message, and handler reads them on the main thread. The handler then shows a server
 * message, starts the Alipay SDK with the returned signinfo, passes a redirect URL to BuyActivity,
 * or opens a payment page or app by URL. Several exit paths finish the activity and call
 * Operate.onBack2GameLinstener when one is registered.
 */
package com.belvotia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.belvotia.bean.PayInfobean;
import com.belvotia.bean.User;
import com.belvotia.pays.PayResult;
import com.belvotia.pays.Post;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.ParseData;
import com.belvotia.util.Util;
import com.belvotia.util.UtilOthers;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

/**
 * Description ：充值方式选择界面：支付宝、微信、储蓄卡、信用卡
 */

public class BuyRechargeActivity extends Activity implements View.OnClickListener {
	/**
	 * Views are looked up by resource name through Util.getResID in initView, not through
	 * generated R constants, so the layout must define ids with exactly these names.
	 */
	private LinearLayout ledi_pay_back;
	private RelativeLayout lift_zhifubao;
	private RelativeLayout lift_weixin;
	private RelativeLayout lift_chuxuka_card;
	private RelativeLayout lift_xinyongka_card;
	private Button lift_zhifubao_img;
	private Button lift_weixin_img;
	private Button lift_card_img;
	private Button lift_xinyong_card_img;
	private Button pay_sure;

	private TextView info_value;
	private TextView info_goods_name;
	private PayInfobean paybean;
	private User user;
	/**
	 * Selected payment method: 0 is the Alipay path, 1 the "ZWXPAY" path, 2 and 3 the two "YEEPAY"
	 * card paths. An int field starts at 0, so if the player confirms without tapping a method,
	 * bootomBtnOnclick takes the Alipay branch.
	 */
	private int lift_id;
	private String orderid;
	/**
	 * Written by a card-payment worker thread just before it sends message 3; handler case 3 reads
	 * it together with orderId and passes both to BuyActivity.
	 */
	private String jumpUrl;
	private String orderId;
	/**
	 * Server text, taken from the "msg" key of a reply whose status is 0 (or from a card reply
	 * that has no "url"); handler case 5 shows it as a toast.
	 */
	private String Msg;
	/**
	 * Static so the static dialogShow and the WebViews built inside handler can reach the
	 * activity; it is only valid after onCreate has run.
	 */
	public static Context mContext;
	private String wxpayResult;
	private String alipayResult;
	private String yiPayResult;
	/**
	 * A single shared reference: dialogShow replaces it on each call and dialogDismiss closes
	 * whatever it currently points to.
	 */
	private static Dialog payDialog;
	private static String PayStatus;
	private String wechatpayResult;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Util.getResID(this, "ledi_g_buy_recharges", "layout"));
		orderid = getIntent().getStringExtra("orderid");
		// Must be set before any call to dialogShow, which builds its Dialog from mContext.
		mContext = this;
		initView();
	}

	private void initView() {
		paybean = new PayInfobean();
		user = new User();
		ledi_pay_back = (LinearLayout) findViewById(Util.getResID(this, "ledi_pay_back", "id"));
		ledi_pay_back.setOnClickListener(this);
		pay_sure = (Button) findViewById(Util.getResID(this, "pay_sure", "id"));

		// Both the row and its indicator button use this activity as click listener, so onClick
		// maps either tap to the same lift_id.
		lift_zhifubao = (RelativeLayout) findViewById(Util.getResID(this, "lift_zhifubao", "id"));
		lift_weixin = (RelativeLayout) findViewById(Util.getResID(this, "lift_weixin", "id"));
		lift_chuxuka_card = (RelativeLayout) findViewById(Util.getResID(this, "lift_chuxuka_card", "id"));
		// The id name here is "lift_xinyong_card", the same name onClick compares against; a
		// rename must change both places.
		lift_xinyongka_card = (RelativeLayout) findViewById(Util.getResID(this, "lift_xinyong_card", "id"));
		lift_zhifubao.setOnClickListener(this);
		lift_weixin.setOnClickListener(this);
		lift_chuxuka_card.setOnClickListener(this);
		lift_xinyongka_card.setOnClickListener(this);

		lift_zhifubao_img = (Button) findViewById(Util.getResID(this, "lift_zhifubao_img", "id"));
		lift_card_img = (Button) findViewById(Util.getResID(this, "lift_chuxuka_img", "id"));
		lift_xinyong_card_img = (Button) findViewById(Util.getResID(this, "lift_xinyong_card_img", "id"));
		lift_weixin_img = (Button) findViewById(Util.getResID(this, "lift_weixin_img", "id"));
		lift_zhifubao_img.setOnClickListener(this);
		lift_weixin_img.setOnClickListener(this);
		lift_card_img.setOnClickListener(this);
		lift_xinyong_card_img.setOnClickListener(this);
		infoInit();
	}

	/**
	 * Copies the amount and currency from the static Conet values into the header; when
	 * Conet.gameInfor is null the goods-name text keeps whatever the layout set.
	 */
	private void infoInit() {
		info_value = (TextView) findViewById(Util.getResID(this, "info_value", "id"));
		info_value.setText(Conet.money + "");
		info_goods_name = (TextView) findViewById(Util.getResID(this, "info_goods_name", "id"));
		if (Conet.gameInfor != null) {
			info_goods_name.setText(Conet.gameInfor.getCurrency() + "");
		}
	}

	/**
	 * The View argument is never read, so any view may trigger this. Each branch builds the form
	 * fields for one method from Conet, encodes server_name as UTF-8, and posts them on a new
	 * thread. The reply is then routed to handler by message code, so the UI thread never waits on
	 * the network.
	 */
	public void bootomBtnOnclick(View view) {

		System.out.println(lift_id);
		//支付宝
		if (lift_id == 0) {
			// The dialog goes up before the request; handleMessage dismisses it as its first step
			// for every message code.
			dialogShow();
			// URLEncoder.encode declares UnsupportedEncodingException. If building the array
			// throws, the catch below swallows it and no thread is started.
			try {
				final NameValuePair[] zhifubao_orderInfo = { 
						new NameValuePair("way","ALIPAY"),
						new NameValuePair("cash",Conet.money + ""), 
						new NameValuePair("phone", Conet.phonenumber), 
						new NameValuePair("game_id", Conet.gid),
						new NameValuePair("server_id", Conet.sid + ""), 
						new NameValuePair("channel_id", Conet.qid),
						new NameValuePair("server_name", URLEncoder.encode(Conet.server_name,"UTF-8")),
						new NameValuePair("to_username", Conet.userName), 
						new NameValuePair("extra", Conet.extra), 
						new NameValuePair("device","android"),
						new NameValuePair("oaid", Conet.oaid), 
						new NameValuePair("service","mobile.securitypay.pay"), 
						new NameValuePair("partner","YOUR_ALIPAY_PARTNER_ID"),
						new NameValuePair("imei", Conet.imei2),
						new NameValuePair("rolename", UtilOthers.string2Unicode(Conet.rolename))//中文角色名转unicode
						};
				// The request runs on a worker thread. Its outcome is handed back through handler,
				// which was created on the main thread during construction, so the UI work happens
				// there.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 产生订单请求，服务器返回相关信息
						System.out.println("区服id：Conet.sid");
						alipayResult = Post.getData(Conet.AlipayUrlStr, zhifubao_orderInfo);
						System.out.println("apy接口： " + alipayResult);
						if (alipayResult != null) {
							try {
								JSONObject ob = new JSONObject(alipayResult);
								// Status 0 means the server returned text to show (case 5). A
								// reply with any other status, or with no status, goes to case 1
								// after one second, and case 1 parses alipayResult again to find
								// signinfo.
								if (ob.has("status") && ob.getInt("status") == 0) {
									Msg = ob.getString("msg");
									Message payMesg = new Message();
									payMesg.what = 5;
									handler.sendMessage(payMesg);
								} else {
									Message payMesg = new Message();
									payMesg.what = 1;
									handler.sendMessageDelayed(payMesg, 1000);
								}

							} catch (Exception e) {
							}
						} else {
							// A null reply from Post.getData ends in case 2, a retry toast.
							Message payMesg = new Message();
							payMesg.what = 2;
							handler.sendMessage(payMesg);
						}
					}
				}).start();
			} catch (Exception e) {
			}
		} else if (lift_id == 1) {
			dialogShow();
			try {
				// Unlike the Alipay form, this one adds sdk_version and omits oaid, service and
				// partner; the server URL is Conet.WXPayUrlTest2.
				final NameValuePair[] wx_orderInfo = {
						new NameValuePair("way", "ZWXPAY"), 
						new NameValuePair("cash", Conet.money + ""),
						new NameValuePair("phone", Conet.phonenumber), 
						new NameValuePair("game_id", Conet.gid),
						new NameValuePair("server_id", Conet.sid + ""), 
						new NameValuePair("channel_id", Conet.qid),
						new NameValuePair("extra", Conet.extra),
						new NameValuePair("server_name", URLEncoder.encode(Conet.server_name,"UTF-8")),
						new NameValuePair("to_username", Conet.userName), 
						new NameValuePair("device", "android"), 
						new NameValuePair("imei", Conet.imei2),
						new NameValuePair("sdk_version", "6.1.0"),
						new NameValuePair("rolename", UtilOthers.string2Unicode(Conet.rolename))//中文角色名转unicode
						};
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 产生订单请求，服务器返回相关信息
						System.out.println("区服id：Conet.sid"+wx_orderInfo.toString());
						wxpayResult = Post.getData(Conet.WXPayUrlTest2, wx_orderInfo);
						System.out.println("微信接口信息："+wxpayResult);
						// When the reply is null, no message is sent from this branch.
						if (wxpayResult != null) {
							try {
								JSONObject jsob = new JSONObject(wxpayResult);
								// A non-zero status means the reply carries a "paylink". It is
								// passed through ParseData.deciphering into the shared
								// Conet.WXH5_url, and message 166 then makes webView_url open that
								// link for lift_id 1.
								if (jsob.has("status") && jsob.getInt("status") == 0) {
									Msg = jsob.getString("msg");
									Message payMesg = new Message();
									payMesg.what = 5;
									handler.sendMessage(payMesg);
								} else {
									Conet.WXH5_url = ParseData.deciphering(jsob.getString("paylink"));
									Message payMesg = new Message();
									payMesg.what = 166;
									handler.sendMessageDelayed(payMesg, 1000);
								}
							} catch (Exception e) {
							}

						}
					}
					
				}).start();
			} catch (Exception e) {
			}
		} else if (lift_id == 2) {
			dialogShow();
			try {
				// Methods 2 and 3 post to the same Conet.YeeUrlStr with way "YEEPAY". Their field
				// sets differ only in that branch 3 also sends productdesc.
				final NameValuePair[] credit_orderInfo = { 
						new NameValuePair("identity_id",Conet.uid),
						new NameValuePair("identity_type", "2"), 
						new NameValuePair("user_ip", Conet.ip),
						new NameValuePair("terminaltype", "0"), 
						new NameValuePair("terminalid", Conet.imei),
						new NameValuePair("way", "YEEPAY"), 
						new NameValuePair("phone", Conet.phonenumber),
						new NameValuePair("cash", Conet.money + ""), 
						new NameValuePair("game_id",Conet.gid), 
						new NameValuePair("server_id", Conet.sid + ""),
						new NameValuePair("server_name", URLEncoder.encode(Conet.server_name,"UTF-8")),
						new NameValuePair("channel_id", Conet.qid),
						new NameValuePair("extra", Conet.extra),
						new NameValuePair("to_username", Conet.userName), 
						new NameValuePair("device", "android"), 
						new NameValuePair("imei", Conet.imei2),
						new NameValuePair("rolename", UtilOthers.string2Unicode(Conet.rolename))//中文角色名转unicode
						};
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 产生订单请求，服务器返回相关信息
						yiPayResult = Post.getData(Conet.YeeUrlStr, credit_orderInfo);
						if (yiPayResult != null) {
							try {
								JSONObject ob = new JSONObject(yiPayResult);
								// A "url" key wins over "msg". The orderid is optional, and
								// orderId keeps its earlier value (null at first) when the key is
								// absent. A reply with neither key sends no message.
								if (ob.has("url")) {
									jumpUrl = ob.getString("url");
									if (ob.has("orderid")) {
										orderId = ob.getString("orderid");
									}
									Message payMesg = new Message();
									payMesg.what = 3;
									handler.sendMessage(payMesg);
								} else if (ob.has("msg")) {
									Msg = ob.getString("msg");
									Message payMesg = new Message();
									payMesg.what = 5;
									handler.sendMessage(payMesg);
								}
							} catch (Exception e) {
							}

						} else {
							// A null reply makes case 4 close this screen and hand control back to
							// the game.
							Message payMesg = new Message();
							payMesg.what = 4;
							handler.sendMessage(payMesg);
						}
					}
				}).start();
			} catch (Exception e) {
			}
		} else if (lift_id == 3) {
			dialogShow();
			try {
				final NameValuePair[] debitcard_orderInfo = {
						new NameValuePair("identity_id", Conet.uid), 
						new NameValuePair("identity_type", "2"),
						new NameValuePair("user_ip", Conet.ip),
						new NameValuePair("terminaltype", "0"),
						new NameValuePair("productdesc", "no"),
						new NameValuePair("terminalid", Conet.imei),
						new NameValuePair("way", "YEEPAY"),
						new NameValuePair("phone",Conet.phonenumber), 
						new NameValuePair("cash",Conet.money + ""), 
						new NameValuePair("game_id",Conet.gid), 
						new NameValuePair("server_id",Conet.sid + ""),
						new NameValuePair("server_name", URLEncoder.encode(Conet.server_name,"UTF-8")),
						new NameValuePair("channel_id", Conet.qid),
						new NameValuePair("extra", Conet.extra),
						new NameValuePair("to_username", Conet.userName),
						new NameValuePair("device", "android"),
						new NameValuePair("imei", Conet.imei2),
						new NameValuePair("rolename", UtilOthers.string2Unicode(Conet.rolename))//中文角色名转unicode
						};
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 产生订单请求，服务器返回相关信息
						yiPayResult = Post.getData(Conet.YeeUrlStr, debitcard_orderInfo);
						// Apart from the productdesc field and this log line, this branch matches
						// branch 2.
						System.out.println("储蓄卡接口： " + yiPayResult);
						if (yiPayResult != null) {
							try {
								JSONObject ob = new JSONObject(yiPayResult);
								if (ob.has("url")) {
									jumpUrl = ob.getString("url");
									if (ob.has("orderid")) {
										orderId = ob.getString("orderid");
									}
									Message payMesg = new Message();
									payMesg.what = 3;
									handler.sendMessage(payMesg);
								} else if (ob.has("msg")) {
									Msg = ob.getString("msg");
									Message payMesg = new Message();
									payMesg.what = 5;
									handler.sendMessage(payMesg);
								}
							} catch (Exception e) {
							}
						} else {
							Message payMesg = new Message();
							payMesg.what = 4;
							handler.sendMessage(payMesg);
						}
					}
				}).start();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Receives every result posted by the worker threads and the Alipay callback. The anonymous
	 * Handler binds to the looper of the thread that constructs the activity, so handleMessage
	 * runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		WebView webview;

		@SuppressWarnings({ "static-access", "unused" })
		@Override
		public void handleMessage(final Message msg) {
			// Runs before the switch, so message codes without a case still clear the loading
			// dialog.
			dialogDismiss();
			Log.i("LOG", msg.what+"hello");
			switch (msg.what) {
			case 1:
				try {
					// Case 1 re-reads alipayResult, the field the worker thread wrote before
					// posting this message. getString("signinfo") throws when the key is missing,
					// and the catch below then ends the case with nothing started.
					JSONObject ob = new JSONObject(alipayResult);
					boolean result = false;
					if (ob.has("result")) {
						result = ob.getBoolean("result");
					}
					final String signinfo = ob.getString("signinfo");
					// This brace-less if governs the whole inner if/else. An empty subject is
					// replaced by text built from paybean's game name, server name, amount and
					// currency.
					if (ob.has("subject"))
						if (ob.getString("subject").equals("")) {
							paybean.setSubject(paybean.getGame_name() + paybean.getServer_name() + "充值" + paybean.getAmount() + paybean.getCurrency());
						} else {
							paybean.setSubject(ob.getString("subject"));
						}
					if (ob.has("signinfo"))
						paybean.setSigninfo((ob.getString("signinfo")));

					// The blocking PayTask.pay call happens on its own thread. Its raw result
					// string travels back as msg.obj under code 15.
					Runnable payRunnable = new Runnable() {
						@Override
						public void run() {
							// 构造PayTask 对象
							PayTask alipay = new PayTask(BuyRechargeActivity.this);
							// 调用支付接口，获取支付结果
							System.out.println("当前支付宝版本号是：" + alipay.getVersion());// 获取版本号
							String result = alipay.pay(signinfo, true);

							Message msg = new Message();
							msg.what = 15;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					};
					// 必须异步调用
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				} catch (Exception e) {
				}
				break;
			case 2:
				showToast("出意外，请重试");
				break;
			// Hands the card-payment URL and order id to BuyActivity. Finishing here removes this
			// chooser from the back stack.
			case 3:
				user.setState(1);
				Intent intent = new Intent(BuyRechargeActivity.this, BuyActivity.class);
				intent.putExtra("url", jumpUrl);
				intent.putExtra("orderid", orderId);
				startActivity(intent);
				finish();
				break;
			// A null card reply closes the screen first and then notifies the game listener, if
			// one is set.
			case 4:
				finish();
				if (Operate.onBack2GameLinstener != null) {
					Operate.onBack2GameLinstener.onBack2Game();
				}
				break;
			case 5:
				showToast(Msg);
				break;
			// Same outcome as case 4 with the two steps in the opposite order.
			case 6:
				if (Operate.onBack2GameLinstener != null) {
					Operate.onBack2GameLinstener.onBack2Game();
				}
				BuyRechargeActivity.this.finish();
				break;
			// PayResult parses the string from PayTask.pay. Only status "9000" triggers
			// Operate.sdk44755PayCallBack.paySuccess with Conet.uid and Conet.money. Every
			// non-success status finishes the activity right away.
			case 15: {

				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿下列出的信息进行enc加签校验
				String resultInfo = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码的意思请参考表
				System.out.println(resultInfo);
				if (TextUtils.equals(resultInfo, "9000")) {
					Toast.makeText(BuyRechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					if (Operate.sdk44755PayCallBack != null) {
						Operate.sdk44755PayCallBack.paySuccess(Conet.uid, Conet.money);
					}
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultInfo, "8000")) {
						Toast.makeText(BuyRechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(BuyRechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				// After any Alipay outcome, webView_url still runs with the current lift_id, which
				// is 0 on this path, so it loads "http:" + Conet.WXH5_url.
				dialogDismiss();
				webView_url();
				break;
			}
			// Sent by the "ZWXPAY" branch once Conet.WXH5_url holds the decoded paylink.
			case 166:
				dialogDismiss();
				webView_url();
				break;
			case 167:
				dialogDismiss();
				webView_url2();
				break;
			}
		}

		private void webView_url3() {
			WebView webview = new WebView(mContext);
			WebSettings settings = webview.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setAllowFileAccess(true);
			settings.setBuiltInZoomControls(true);
			settings.setSupportZoom(true);
			webview.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if(url==null){
						Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
					}
					if (url.startsWith("http:") || url.startsWith("https:")) {
						view.loadUrl(url);
						return false;
					}

					// 以下固定写法
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
			});
			webview.setWebChromeClient(new WebChromeClient());
			System.out.println("http----:" + Conet.WXH5_url);
			webview.loadUrl("http:" + Conet.WXH5_url);// 得到地址后立即跳过去
			finish();
		}

		// Treats alipayResult first as a URL and then as an HTML document, loading it with
		// loadData. Its client hands each http or https navigation to
		// PayTask.payInterceptorWithUrl. When the SDK takes over, its callback loads the return
		// URL on the UI thread and closes the activity; otherwise the page loads normally.
		private void webView_url2() {
			WebView webview = new WebView(mContext);
			webview.loadUrl(alipayResult);
			WebSettings webSettings = webview.getSettings();
			webSettings.setAllowFileAccess(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setDomStorageEnabled(true);
			webSettings.setGeolocationEnabled(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			webview.loadData(alipayResult.toString(), "text/html", "UTF-8");
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(final WebView view, String url) {

					if (url.startsWith("http") || url.startsWith("https")) {
						PayTask task = new PayTask(BuyRechargeActivity.this);
						boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
							@Override
							public void onPayResult(H5PayResultModel result) {
								final String url = result.getReturnUrl();
								if (!TextUtils.isEmpty(url)) {
									// WebView methods must be called on the UI thread, so the
									// return URL load is posted there.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											view.loadUrl(url);// 快捷支付落地页地址
											System.out.println("http----:" + url);
											finish();
										}
									});
								}
							}
						});
						// When the SDK does not take the URL, it loads as an ordinary page.
						// Returning true for both outcomes keeps the WebView from also running its
						// default load.
						if (!isIntercepted) {
							view.loadUrl(url);
							System.out.println("qqqqqqqqqqqqqqqq" + url);
						}
						return true;
					}

					view.loadUrl(url);
					return true;
				}
			});
		}

		private void setWebViewProperty() {
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.startsWith("weixin:") // 微信
							|| url.startsWith("alipayqr:") // 支付宝
							|| url.startsWith("alipays:") // 支付宝
							|| url.startsWith("qq:") // qq
							|| url.startsWith("mqqapi:")) { // qq
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (Exception e) {
						}

						return true;
					}
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description,
						String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			});
		}

		private void WXpaystaute() {
			final NameValuePair[] wx_orderInfo1 = {
					new NameValuePair("way", "WXPAY"),
					new NameValuePair("oaid", Conet.oaid),
					new NameValuePair("cash", Conet.money + ""),
					new NameValuePair("game_id", Conet.gid),
					new NameValuePair("server_id", Conet.sid + ""),
					new NameValuePair("to_username", Conet.userName)
					};
			new Thread(new Runnable() {
				@Override
				public void run() {
					PayStatus = Post.getData(Conet.WXPayStatus, wx_orderInfo1);
					System.out.println("支付状态信息：" + PayStatus.toString());
					if (PayStatus == null || PayStatus.equals("")) {
					} else {
						try {
							JSONObject ob = new JSONObject(PayStatus);
							if (ob.has("status")) {
								int result = ob.getInt("status");
								if (result == 0) {
									ob.getString("msg");
									Message payMesg = new Message();
									payMesg.what = 9;
									handler.sendMessage(payMesg);
									return;
								} else if (result == 1) {
									Message payMesg = new Message();
									payMesg.what = 12580;
									handler.sendMessage(payMesg);
								}
							}
						} catch (Exception e) {
						}
					}
				}
			}).start();
		}
		
		@SuppressLint("SetJavaScriptEnabled")
		private void webView_url() {
			if (lift_id == 1) {
				// 微信H5
				WebView webview = new WebView(mContext);
				WebSettings settings = webview.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setAllowFileAccess(true);
				settings.setBuiltInZoomControls(true);
				settings.setSupportZoom(true);
				// A single mutable header map is shared by the initial load and by the client
				// below, so a Referer change made in the client also applies to later loads.
				final Map extraHeaders = new HashMap();
				extraHeaders.put("Referer", "http://api.recharge-host.example");
				webview.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Returning false lets the WebView load http and https pages itself.
						if (url.startsWith("http") || url.startsWith("https")) {
							System.out.println(url);
							return false;
						}
						// The second test checks the stored Conet.WXH5_url, not the URL being
						// loaded. When it matches, every non-http URL reaching this point is sent
						// to an ACTION_VIEW intent.
						if (url.startsWith("weixin://wap/pay?")||Conet.WXH5_url.startsWith("http://weixin/wap/pay")) {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(intent);
								System.out.println("http://api.recharge-host.example0000000000000000......."
										+ url);
							} catch (Exception e) {
							}
						} else {
							// Other schemes are reloaded inside the view after the shared Referer
							// entry is replaced.
							extraHeaders.put("Referer", "https://zhongxin.junka.com");
							 System.out.println("http://api.recharge-host.example..................");
                            view.loadUrl(url, extraHeaders);
						}
						return true;
					}
				});
				String url2 = Conet.WXH5_url;
				System.out.println(url2+"+++++++++++111111");
				webview.setWebChromeClient(new WebChromeClient());
					
				if(url2.contains("//wx.tenpay.com/cgi-bin/mmpayweb-bin")){
					webview.loadUrl("https:"+url2,extraHeaders);// 得到地址后立即跳过去
					setContentView(webview);
					System.out.println("https:"+url2);
					finish();
				}
					
				 if(url2.startsWith("://wap/pay?")) {
				 
				 startActivity(new Intent(Intent.ACTION_VIEW,
                                 Uri.parse("weixin"+url2)));
				 finish();
				 System.out.println("http://api.+++++++++++.");
				 }else if(url2.contains("//hykjh5.heemoney.com/DirectPay")){
					 
					 startActivity(new Intent(Intent.ACTION_VIEW,
                             Uri.parse("https:"+url2)));
					 System.out.println("汇付宝");
					 finish();
				 }else{
					 webview.loadUrl("https:" + url2, extraHeaders);// 得到地址后立即跳过去
					 finish();
					 System.out.println("h5官方");
                     System.out.println("................");
				 }
			}
			// Methods 0, 2 and 3 share identical steps: a WebView that is never added to a layout
			// loads "http:" + Conet.WXH5_url, and the activity finishes right away.
			if (lift_id == 0) {
				// 支付宝H5
				WebView webview = new WebView(mContext);
				WebSettings settings = webview.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setAllowFileAccess(true);
				settings.setBuiltInZoomControls(true);
				settings.setSupportZoom(true);
				webview.setWebChromeClient(new WebChromeClient());
				System.out.println("url  :" + Conet.WXH5_url);
				webview.loadUrl("http:" + Conet.WXH5_url);// 得到地址后立即跳过去
				finish();
			}
			if (lift_id == 2) {
				// 储蓄卡Web
				WebView webview = new WebView(mContext);
				WebSettings settings = webview.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setAllowFileAccess(true);
				settings.setBuiltInZoomControls(true);
				settings.setSupportZoom(true);
				webview.setWebChromeClient(new WebChromeClient());
				System.out.println("url  :" + Conet.WXH5_url);
				webview.loadUrl("http:" + Conet.WXH5_url);// 得到地址后立即跳过去
				finish();
			}
			if (lift_id == 3) {
				// 信用卡Web
				WebView webview = new WebView(mContext);
				WebSettings settings = webview.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setAllowFileAccess(true);
				settings.setBuiltInZoomControls(true);
				settings.setSupportZoom(true);
				webview.setWebChromeClient(new WebChromeClient());
				System.out.println("url  :" + Conet.WXH5_url);
				webview.loadUrl("http:" + Conet.WXH5_url);// 得到地址后立即跳过去
				finish();
			}

		}
	};

	/**
	 * Each method row and its indicator button set the same lift_id. The chosen indicator gets the
	 * "ledi_pay_yes" drawable and the other three get "ledi_pay_no". The back row finishes and
	 * returns to the game.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == Util.getResID(this, "ledi_pay_back", "id")) {
			finish();
			if (Operate.onBack2GameLinstener != null) {
				Operate.onBack2GameLinstener.onBack2Game();
			}
		} else if (v.getId() == Util.getResID(this, "lift_zhifubao", "id")) {
			lift_id = 0;
			lift_zhifubao_img.setBackgroundResource(Util.getResID(this, "ledi_pay_yes", "drawable"));
			lift_weixin_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
			lift_card_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
			lift_xinyong_card_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
		} else if (v.getId() == Util.getResID(this, "lift_zhifubao_img", "id")) {
			lift_id = 0;
			lift_zhifubao_img.setBackgroundResource(Util.getResID(this, "ledi_pay_yes", "drawable"));
			lift_weixin_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
			lift_card_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
			lift_xinyong_card_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
		} else if (v.getId() == Util.getResID(this, "lift_weixin", "id")) {
			lift_id = 1;
			lift_zhifubao_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
			lift_weixin_img.setBackgroundResource(Util.getResID(this, "ledi_pay_yes", "drawable"));
			lift_card_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
			lift_xinyong_card_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
		} else if (v.getId() == Util.getResID(this, "lift_weixin_img", "id")) {
			lift_id = 1;
			lift_zhifubao_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
			lift_weixin_img.setBackgroundResource(Util.getResID(this, "ledi_pay_yes", "drawable"));
			lift_card_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
			lift_xinyong_card_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
		} else if (v.getId() == Util.getResID(this, "lift_chuxuka_card", "id")) {
			lift_id = 2;
			lift_zhifubao_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
			lift_weixin_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
			lift_card_img.setBackgroundResource(Util.getResID(this, "ledi_pay_yes", "drawable"));
			lift_xinyong_card_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
		} else if (v.getId() == Util.getResID(this, "lift_chuxuka_img", "id")) {
			lift_id = 2;
			lift_zhifubao_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
			lift_weixin_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
			lift_card_img.setBackgroundResource(Util.getResID(this, "ledi_pay_yes", "drawable"));
			lift_xinyong_card_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
		} else if (v.getId() == Util.getResID(this, "lift_xinyong_card", "id")) {
			lift_id = 3;
			lift_zhifubao_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
			lift_weixin_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
			lift_card_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
			lift_xinyong_card_img.setBackgroundResource(Util.getResID(this, "ledi_pay_yes", "drawable"));
		} else if (v.getId() == Util.getResID(this, "lift_xinyong_card_img", "id")) {
			lift_id = 3;
			lift_zhifubao_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
			lift_weixin_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
			lift_card_img.setBackgroundResource(Util.getResID(this, "ledi_pay_no", "drawable"));
			lift_xinyong_card_img.setBackgroundResource(Util.getResID(this, "ledi_pay_yes", "drawable"));
		}
	}

	/**
	 * Back closes the screen and notifies the game listener when one is set. The method returns
	 * false for every key, reporting the event as not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (Operate.onBack2GameLinstener != null) {
				Operate.onBack2GameLinstener.onBack2Game();
			}
		}
		return false;
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Static, and relies on mContext having been set in onCreate. Each call builds a new Dialog
	 * from the "ledi_load_dialog" layout and replaces the stored reference.
	 */
	public static void dialogShow() {
		payDialog = new Dialog(mContext, Util.getResID(mContext, "ledi_myDialogTheme", "style"));
		payDialog.setContentView(Util.getResID(mContext, "ledi_load_dialog", "layout"));
		payDialog.getWindow().setGravity(Gravity.CENTER);
		payDialog.show();
	}

	/**
	 * Does nothing before the first dialogShow, when payDialog is still null.
	 */
	public static void dialogDismiss() {
		if (payDialog != null) {
			payDialog.dismiss();
		}
	}
}
