/*
 * Hosts the in-game recharge page in a WebView and connects it to native payment, sharing and
 * download features. The page URL is built from static values in Conet and Conets, and its
 * JavaScript calls into four bridge objects: androidpay, wxShare, wbShare and qqShare. Payment
 * results come back in two ways: the Alipay thread posts to mHandler, and the UnionPay control
 * returns through onActivityResult. Both report to Operate.sdk44755PayCallBack. Sharing uses app
 * ids read from the cached init-server JSON. When an id or SDK handle is missing, share2Box either
 * hands the share to the game box or downloads it.
 */
package com.belvotia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.belvotia.bean.InitSdkServerInfoBean;
import com.belvotia.bean.MessageShare2BoxInfoBean;
import com.belvotia.bean.PayInfobean;
import com.belvotia.pays.Alipay_Result;
import com.belvotia.pays.PayResult;
import com.belvotia.util.Conet;
import com.belvotia.util.Conets;
import com.belvotia.util.ImageUtil;
import com.belvotia.util.JsonUtils;
import com.belvotia.util.Operate;
import com.belvotia.util.SPUtils;
import com.belvotia.util.Util;
import com.belvotia.util.WxShareUtils;
import com.belvotia.webview.DownloadHelper;
import com.belvotia.webview.downloader.installapk.InstallUtils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;
import com.mellelor.qt.receiver.UserAccountReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyRechargeActivity_webview extends Activity {
	/**
	 * Result strings that the UnionPay control puts in the "pay_result" extra; onActivityResult
	 * compares them ignoring case.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private static final String R_CANCEL = "cancel";
	private static final String R_FAIL = "fail";
	private static final String R_SUCCESS = "success";
	private WebView webview;
	/**
	 * Built when the field is initialized, so the Conet and Conets values must be set before this
	 * activity is created. Its host is also the reference that fromPayPage compares against.
	 */
	private String web_url = "http://api.paygate.example/sdkpay/pay?cash="+ Conet.money +"&phoen="+ Conet.phone +"&game_id="+ Conet.gid +"&server_id="+ Conets.sid+"&channel_id="+ Conet.qid +"&server_name="+ Conet.server_name+"&to_username="+Conet.userName +"&extra="+ Conet.extra +"&device=android&service=mobile.securitypay.pay&partner=&imei="+ Conet.imei +"&oaid="+ Conet.oaid +"&uid="+ Conet.uid +"&idfa=&idfv=&app_name="+ Conet.packageName;

	private String gid;
	private String qid;
	private String username;
	private String imei;
	private PayInfobean paybean;
	DownloadHelper dl;
	/**
	 * Created only when a non-empty QQ app id is cached; QShare falls back to share2Box while it
	 * is null.
	 */
	public static Tencent mTencent;
	/**
	 * Assigned in onCreate before initWebview runs, because initWebview, initWeiBo and the share
	 * bridges read preferences and start SDKs through it.
	 */
	public static  Activity activity;
	
	/**
	 * Set only in initWeiBo, and only when a Weibo app key is cached; WbShare falls back to
	 * share2Box while it is null.
	 */
	public static WbShareHandler shareHandler;//sina分享

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this, "ledi_recharge_webview", "layout"));
		// Must come before initWebview, which reads preferences through activity.
		activity = this;
		// Must run before initWebview because it assigns the webview field.
		initview();
		initWebview();
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebview() {
		System.out.println("web_url===" + web_url);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		// Registered before loadUrl so the first page can call the payment bridge.
		webview.addJavascriptInterface(new androidpay(), "androidpay");
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 自适应屏幕
		settings.setDisplayZoomControls(false);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(true);
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);

		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new BuyRechargeActivity_webviewclient());
		// 如果不设置WebViewClient，请求会跳转系统浏览器
		// 提高渲染的优先级
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview.getSettings().setSupportMultipleWindows(true);
		// 激活localStorage
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setAppCacheEnabled(true);
		// Snapshots of the static identity values as they are when the page is loaded.
		gid = Conet.gid;
		username = Conet.userName;
		qid = Conet.qid;
		webview.loadUrl(web_url);
		Log.e("支付上报sid",Conets.sid+"");
		//下载功能
		webview.setDownloadListener(new MyWebViewDownLoadListener());

		//各平台分享必要参数初始化
		initWeiBo();

		String app_id  = null;
		// Both the bean and its bl section must be non-null before the QQ app id is read;
		// otherwise app_id stays null and mTencent is not created.
		InitSdkServerInfoBean initSdkServerInfoBean = JsonUtils.object((String) SPUtils.get(activity, "key_init_server_info_json", ""), InitSdkServerInfoBean.class);
		if (initSdkServerInfoBean != null && initSdkServerInfoBean.getBl() != null) {
			app_id = initSdkServerInfoBean.getBl().getQq_appid();
		}
		if(!TextUtils.isEmpty(app_id)){
			mTencent = Tencent.createInstance(app_id, activity);
		}

		WxShare wxShare = new WxShare();
		webview.addJavascriptInterface(wxShare, "wxShare");//添加微信分享调用..
		WbShare wbShare = new WbShare();
		webview.addJavascriptInterface(wbShare, "wbShare");//添加微博分享调用..
		QShare qShare = new QShare();
		webview.addJavascriptInterface(qShare, "qqShare");//添加qq分享调用..

	}

	private void initview() {
		// The layout and id are looked up by name through Util.getResID rather than through
		// generated R constants.
		webview = (WebView) this.findViewById(Util.getResID(this, "webview_recharge", "id"));
		// 通过透明度，制作背景
		webview.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		imei = Util.getDeviceImei(BuyRechargeActivity_webview.this);
		// Falls back to the Android id when the device IMEI is unavailable.
		if (imei == null) {
			imei = Util.getAndroidId(BuyRechargeActivity_webview.this);
		}
	}

	/**
	 * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread, and the raw
	 * result string reaches mHandler as message 15. Exceptions from creating the thread are
	 * swallowed, and the page then gets no result.
	 */
	private void alipay(final String signinfo) {
		try {
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					PayTask alipay = new PayTask(BuyRechargeActivity_webview.this);// 创建支付宝支付对象
					System.out.println("当前支付宝版本号是："+alipay.getVersion());
					String result = alipay.pay(signinfo, true);// 调用支付方法,并得到支付结果，最后一个参数表示支付弹出等待框.
					Log.i("LOG", "当前支付宝版本号是："+alipay.getVersion());
					Message msg = new Message();
					System.out.println("--------15-----------");
					msg.what = 15;
					msg.obj = result;
					mHandler.sendMessage(msg);// 用户接收支付返回的数据，以便判断是否支付成功.发送到Hander中进行处理.
												// 不能在当前线程中处理支付结果信息
				}
			};
			Thread payThread = new Thread(payRunnable);// 创建线程
			payThread.start();// 开启线程
		} catch (Exception e) {
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	class BuyRechargeActivity_webviewclient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Records every page start so the bridge methods can check which site is currently
			// showing.
			pageUrl = url;
		}
	}

	// 当前页面的地址；桥接方法只为支付页面所在的站点执行
	private volatile String pageUrl;

	/**
	 * True only when the current page shares a host with web_url. For example, another path on the
	 * same host passes, a different host fails, and a null pageUrl before the first page start
	 * fails. A page URL with no host gives null, and equals(null) is false.
	 */
	private boolean fromPayPage() {
		return pageUrl != null && Uri.parse(web_url).getHost().equals(Uri.parse(pageUrl).getHost());
	}

	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage runs on the main looper, where Toasts and callbacks are allowed.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 15: {// 处理支付返回的结果
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((String) msg.obj);
				// PayResult parses the raw Alipay string; only the status code decides the branch.
				String resultStatus = payResult.getResultStatus(); // 获取返回信息的编号值
				System.out.println(resultStatus);
				if (TextUtils.equals(resultStatus, "9000")) { // 如果编号是9000就表示支付成功
					Toast.makeText(BuyRechargeActivity_webview.this, "支付成功", Toast.LENGTH_SHORT).show();
					if (Operate.sdk44755PayCallBack != null) {
						Operate.sdk44755PayCallBack.paySuccess(Conet.uid, Conet.money);
					}
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {// 如果编号是8000，就表示支付结果正在确认中
						Operate.sdk44755PayCallBack.payFail("支付取消");
						Toast.makeText(BuyRechargeActivity_webview.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {// 剩下所有的都表示支付失败
						Toast.makeText(BuyRechargeActivity_webview.this, "支付失败", Toast.LENGTH_SHORT).show();
						Operate.sdk44755PayCallBack.payFail("支付失败");
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Exposed to page JavaScript as "androidpay". Its methods are invoked on the WebView's bridge
	 * thread, so UI work is posted with runOnUiThread.
	 */
	public class androidpay {
		// 微信支付接口
		@JavascriptInterface
		public void wxpay(final String wxpayoderinfo) {
			// Ignored unless the request comes from the payment page's host.
			if (!fromPayPage()) {
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					System.out.println("wxpayoderinfo=" + wxpayoderinfo);
					// Only the text before the first comma is used as the URL. For example,
					// "a,b,c" gives "a"; a string with no comma is used whole.
					String url = wxpayoderinfo.split(",")[0];
					System.out.println(url);
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(getApplication(), "请安装微信客户端使用支付", Toast.LENGTH_LONG).show();
					}
				}
			});
		}

		// 支付宝支付接口
		@JavascriptInterface
		public void alpay(final String alpayoderinfo) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// An empty string starts no payment; otherwise the JSON is mapped to
					// Alipay_Result and its signinfo is handed to alipay().
					if (!alpayoderinfo.equals("")) {
						Log.e("sdk", alpayoderinfo);
						Alipay_Result bean = JsonUtils.object(alpayoderinfo, Alipay_Result.class);
						String signinfo = bean.getSigninfo();
						alipay(signinfo);
					}
				}
			});
		}

		// 取消支付
		@JavascriptInterface
		public void cancelpay() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}

		@JavascriptInterface
		public void unionpay(final String unionpayoderinfo) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.e("sdk", "云闪付返回参数" + unionpayoderinfo);
					JSONObject uniinfo;
					try {
						uniinfo = new JSONObject(unionpayoderinfo);
						// Stored in the tn field. If parsing fails, tn keeps whatever value it
						// held before.
						tn = uniinfo.getString("tn");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					Log.e("sdk", "检测是否安装云闪付客户端" + UPPayAssistEx.checkWalletInstalled(getApplication()));
					// Only logs the secure-element query result; startPay below is called without
					// waiting for it.
					UPPayAssistEx.getSEPayInfo(getApplication(), new UPQuerySEPayInfoCallback() {
						@Override
						public void onResult(String seName, String seType, int cardNumbers, Bundle reserved) {
							Log.e("sdk", "云闪付支付状态正常返回");
						}
						@Override
						public void onError(String SEName, String seType, String errorCode, String errorDesc) {
							Log.e("sdk", "云闪付支付状态异常返回SEName" + SEName);
							Log.e("sdk", "云闪付支付状态异常返回seType" + seType);
							Log.e("sdk", "云闪付支付状态异常返回errorCode" + errorCode);
							Log.e("sdk", "云闪付支付状态异常返回errorDesc" + errorDesc);
						}
					});
					UPPayAssistEx.startPay(getApplication(), null, null, tn, "00");
					// Closes the page right after the UnionPay control is launched.
					finish();
				}
			});
		}
	}

	/**
	 * UnionPay transaction number set by unionpay() and passed to startPay.
	 */
	String tn;// 云闪付变量

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent means no result extras, so nothing is reported to the callback.
		if (data == null) {
			Log.e("sdk", "支付结果");
			return;
		}
		// 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		String str = data.getExtras().getString("pay_result");
		Log.e("sdk", "支付结果" + str);
		// Each recognized result reports to the payment callback and closes the page. Any other
		// string leaves the activity open with no report.
		if (str.equalsIgnoreCase(R_SUCCESS)) {
			// 支付成功后
			Operate.sdk44755PayCallBack.paySuccess(Conet.uid, Conet.money);
			finish();
		} else if (str.equalsIgnoreCase(R_FAIL)) {
			// 支付失败
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			Operate.sdk44755PayCallBack.payFail("支付失败");
			finish();
		} else if (str.equalsIgnoreCase(R_CANCEL)) {
			// 取消支付
			Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
			Operate.sdk44755PayCallBack.payFail("支付取消");
			finish();
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@SuppressLint("LongLogTag")
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			// Downloads need mounted external storage; otherwise a centered Toast is shown and the
			// URL is dropped.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast toast = Toast.makeText(BuyRechargeActivity_webview.this, "需要SD卡。", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// Created lazily and shared with share2Box, so both paths reuse a single
			// DownloadHelper.
			if (dl == null) {
				dl = new DownloadHelper(BuyRechargeActivity_webview.this, webview);
			}
			dl.downloadApk(url);
		}
	}

	/**
	 * Exposed to JavaScript as "wxShare"; it covers WeChat web and image sharing, opening an
	 * installed package and APK download.
	 */
	public final class WxShare {
		@JavascriptInterface
		public void to_Share(String webpageUrl, String title, String description, String img, String type) {
			//webpageUrl:跳转的网址 , title:分享的标题 , description:分享内容 , img:分享的图标 , type:分享渠道
			Bitmap sthumb = ImageUtil.returnBitmap(img);
			Log.i("share", webpageUrl + title + description + img);
			String app_id  = null;
			// The WeChat app id is read from the cached init JSON on each call, so a later cache
			// update takes effect without recreating the activity.
			InitSdkServerInfoBean initSdkServerInfoBean = JsonUtils.object((String) SPUtils.get(activity, "key_init_server_info_json", ""), InitSdkServerInfoBean.class);
			if (initSdkServerInfoBean != null && initSdkServerInfoBean.getBl() != null) {
				app_id = initSdkServerInfoBean.getBl().getWx_appid();
			}
			if(TextUtils.isEmpty(app_id)){
				//没有获取到APPID,通知盒子分享
				share2Box("wxShare", "to_Share");
				return;
			}
			WxShareUtils.shareWeb(activity, app_id, webpageUrl, title, description, sthumb, type);

		}

		//打开已安装的应用,未安装则跳转网页
		@JavascriptInterface
		public void to_Shares(String value) {
			Log.i("to_Shares",value);
			// Ignored unless the request comes from the payment page's host.
			if (!fromPayPage()) {
				return;
			}
			try
				{//判断app是否安装
					ApplicationInfo info = getPackageManager().getApplicationInfo(
							"com.mellelor.qt",                                    //包名
							PackageManager.GET_UNINSTALLED_PACKAGES);
					Intent qt = getPackageManager().getLaunchIntentForPackage("com.mellelor.qt");
					// An installed package with no launcher intent is treated the same as a
					// missing one, which leads to the browser fallback below.
					if (qt == null) {
						throw new PackageManager.NameNotFoundException();
					}
					startActivity(qt);
					Log.i("info",info.toString());
				}
				catch(PackageManager.NameNotFoundException e)
				{   //转到网页下载APP
					Log.i("catch",e.toString());
					// The argument is opened as a URL to download the app. If no activity can
					// handle it, nothing happens.
					Uri uri=Uri.parse(value);
					Intent it=new Intent(Intent.ACTION_VIEW,uri);
					try {
						startActivity(it);
					} catch (ActivityNotFoundException ignored) {
					}

				}
		}

		@JavascriptInterface
		public void to_ShareP(String path,String type) {
		 	Log.i("share",path+type);
			Bitmap sthumb = ImageUtil.returnBitmap(path);
		    String app_id = null;
		    InitSdkServerInfoBean initSdkServerInfoBean = JsonUtils.object((String) SPUtils.get(activity, "key_init_server_info_json", ""), InitSdkServerInfoBean.class);
		    if (initSdkServerInfoBean != null && initSdkServerInfoBean.getBl() != null) {
				app_id = initSdkServerInfoBean.getBl().getWx_appid();
		    }
		    if(TextUtils.isEmpty(app_id)){
				//没有获取到APPID,通知盒子分享
				share2Box("wxShare", "to_ShareP");
				return;
			}
		    WxShareUtils.shareWebP(activity,app_id,sthumb,type);
		}

		@JavascriptInterface
		public void cbl_box_down(String url) {
			Log.i("share",url);
			// Ignored unless the request comes from the payment page's host.
			if (!fromPayPage()) {
				return;
			}
			InstallUtils.installAPKWithBrower(activity,url);
		}

	}

    private TextObject getTextObj(String title,String content,String webUrl) {
        TextObject textObject = new TextObject();
        // Content and URL are joined with no separator; for example, "abc" and "def" become
        // "abcdef".
        textObject.text = content+webUrl;
        textObject.title = title;
        return textObject;
    }
    private ImageObject getImageObj(Context context,String webImgUrl) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(ImageUtil.returnBitmap(webImgUrl));
        return imageObject;
    }

    //微博分享必要参数初始化
	private void initWeiBo() {
		String app_key = null;
		// An empty or missing key returns early, so shareHandler is never created and Weibo shares
		// go to share2Box.
		InitSdkServerInfoBean initSdkServerInfoBean = JsonUtils.object((String) SPUtils.get(activity, "key_init_server_info_json", ""), InitSdkServerInfoBean.class);
		if (initSdkServerInfoBean != null && initSdkServerInfoBean.getBl() != null) {
			app_key = initSdkServerInfoBean.getBl().getWb_appkey();//可为空
		}
		if(TextUtils.isEmpty(app_key)){
			return;
		}
		WbSdk.install(this,new AuthInfo(this,app_key , "http://www.sina.com",
				"email,direct_messages_read,direct_messages_write," +
						"friendships_groups_read,friendships_groups_write," +
						"statuses_to_me_read,follow_app_official_microblog," + "invitation_write"));
		shareHandler = new WbShareHandler(BuyRechargeActivity_webview.this);
		shareHandler.registerApp();

	}

	public final class WbShare{
        /**
         * Hold the most recent wb_share arguments until sendMultiMessage builds the message from
         * them.
         */
        private String weburl_wb;
        private String title_wb;
        private String content_wb;
        private String photoUrl_wb;
        @JavascriptInterface
        public void wb_share(String weburl,String title,String content,String photoUrl){
            weburl_wb = weburl;
            title_wb = title;
            content_wb = content;
            photoUrl_wb = photoUrl;
            // Always asks for both text and image, so every Weibo share fetches the image bitmap.
            sendMessageToWb(true,true);
        }
        private void sendMessageToWb(boolean hasText, boolean hasImage) {
            sendMultiMessage(hasText, hasImage);
        }


        private void sendMultiMessage(boolean hasText, boolean hasImage) {

            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
            if (hasText) {
                weiboMessage.textObject = getTextObj(title_wb,content_wb,weburl_wb);
            }


            if (hasImage) {
                // The image is fetched before the shareHandler check, so it is fetched even when
                // the share falls back to the box.
                weiboMessage.imageObject = getImageObj(BuyRechargeActivity_webview.this,photoUrl_wb);
            }

			// A null handler means initWeiBo found no app key.
			if(shareHandler == null){
				share2Box("wbShare", "wb_share");
				return;
			}

            shareHandler.shareMessage(weiboMessage, false);
        }
    }

	/**
	 * 分享应用到游戏盒子
	 * @param javascriptInterfaceName 页面js的key
	 * @param shareMethodName 盒子分享时调用的分享方法
	 */
	private void share2Box(String javascriptInterfaceName,String shareMethodName){
		// With the box installed, a broadcast carries the bridge and method names so the box can
		// repeat the share. Without it, the box APK at Conets.url is downloaded through the shared
		// helper.
		if (Conet.isInstalledGameBox) {//安装了游戏盒子
			MessageShare2BoxInfoBean messageShare2BoxInfoBean = new MessageShare2BoxInfoBean();//设置分享的参数
			messageShare2BoxInfoBean.javascriptInterfaceName = javascriptInterfaceName;
			messageShare2BoxInfoBean.shareMethodName = shareMethodName;
			UserAccountReceiver.sendShare2BoxBroadcast(activity,messageShare2BoxInfoBean);
		} else {
			if (dl == null) {
				dl = new DownloadHelper(BuyRechargeActivity_webview.this, webview);
			}
			dl.downloadApk(Conets.url);
		}
	}

	public final class QShare {//qq分享

		@JavascriptInterface
		public void qShare(String webpageUrl, String title, String description,String img){
			Log.i("QQQQSHARE:",webpageUrl+title+description+img);
			// The bundle is built on the bridge thread; only the Tencent call is posted to the UI
			// thread.
			final Bundle params = new Bundle();
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, webpageUrl);
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, img);
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getAppName(activity));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Checked on the UI thread. A null instance means no QQ app id was cached when
					// the page was set up.
					if(mTencent == null){
						share2Box("qqShare", "qShare");
						return;
					}
					mTencent.shareToQQ(activity, params, new ShareUiListener());
					Log.i("QQQQSHARE","QQ");
				}
			});
		}

		@JavascriptInterface
		public void onClickShare(String path) {
			Log.i("QQQQSHARE:",path);
			Intent intent;
			// Installation is checked against the full installed-package list; if QQ is missing,
			// only a Toast is shown.
			boolean isInstall = isAvilible(activity, "com.tencent.mobileqq");
			if (!isInstall) {
				Toast.makeText(activity,"请下载并安装QQ",Toast.LENGTH_SHORT).show();
			} else {
				Bitmap bitmap = ImageUtil.returnBitmap(path);
				// May be null when the bitmap or the save fails; the intent is still sent with
				// that value.
				String testFilePath = saveImageToGallery(bitmap);
				intent = new Intent(Intent.ACTION_SEND);
				// 非activity发起的要加上 FLAG_ACTIVITY_NEW_TASK
				if (!(activity instanceof Activity)) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intent.setType("image/*");
				// The extra is the file path as a String, not a content Uri.
				intent.putExtra(Intent.EXTRA_STREAM, testFilePath);
				intent.setPackage("com.tencent.mobileqq");
				intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
				activity.startActivity(intent);
			}
		}



		public String saveImageToGallery(Bitmap bmp) {
			if (bmp == null) {
				Log.e("TAG", "bitmap---为空");
				return null;
			}
			// 首先保存图片
			String storePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM;
			// The target is DCIM/Camera/<current millis>.png under external storage.
			String storeP = storePath + File.separator + "Camera" + File.separator;
			String name = System.currentTimeMillis() + ".png";
			File appDir = new File(storeP, name);

			try {
				FileOutputStream fos = new FileOutputStream(appDir);
				// Compressed as JPEG at quality 60 whatever the file name says; the path is
				// returned only when compress reports success.
				boolean isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
				fos.flush();
				fos.close();
				// 其次把文件插入到系统图库
				Uri uri = Uri.fromFile(appDir);
				// The media-scan broadcast is sent even when compression failed.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				if (isSuccess) {
					return appDir.getAbsolutePath();
				} else {
					Log.e("TAG", "图片保存失败");
				}

			} catch (IOException e) {
				Log.e("TAG", "保存图片找不到文件夹");
				e.printStackTrace();
			}
			return null;
		}
	}
	/**
	 * All callbacks are empty, so QQ share results are neither reported to the page nor to any
	 * callback.
	 */
	private class ShareUiListener implements IUiListener {

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object o) {
		}

		@Override
		public void onError(UiError e) {
		}
	}

	/*
	 * 获取当前应用的名称
	 */
	public static synchronized String getAppName(Context context) {
		try {
			// Resolves the label through its resource id. If that lookup throws, for example when
			// labelRes is 0, the exception is caught and null is returned.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int labelRes = info.applicationInfo.labelRes;
			return context.getResources().getString(labelRes);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Collects the name of every installed package and checks whether the given name is among
	 * them. A null list from the package manager gives false.
	 */
	public boolean isAvilible(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				pName.add(pinfo.get(i).packageName);
			}
		}
		return pName.contains(packageName);
	}
}
