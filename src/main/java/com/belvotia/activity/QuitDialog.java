/*
 * Builds the static exit dialog, which shows a horizontal list of recommended games alongside quit
 * and close buttons. onCreateInit stores the activity and quit listener and loads the layout;
 * initView wires the buttons, then fetches the list on a worker thread and hands the result to a
 * handler through message 108, which fills the list, or 109, which toasts the server message.
 * Tapping an item, after a confirmation when the device is not on Wi-Fi, calls download. download
 * either reports device details to a box endpoint or resolves the game link and reports to a game
 * endpoint, then opens a URL through InstallUtils.installAPKWithBrower. All state is static and is
 * shared between the dialog, the handler and the worker threads.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.adapter.QuitGameAdapter;
import com.belvotia.bean.QuitGame;
import com.belvotia.biz.FatherBiz;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.Conets;
import com.belvotia.util.HorizontalListView;
import com.belvotia.util.Sdk44755QuitListener;
import com.belvotia.util.Util;
import com.belvotia.webview.DownloadHelper;
import com.belvotia.webview.downloader.installapk.InstallUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuitDialog {

	/**
	 * Replaced on each onCreateInit call, so only the most recent dialog is referenced.
	 */
	public static Dialog dialog;
	private static Button quit;
	private static TextView img_concel;
	private static View.OnClickListener mListener;
	private static Activity mActivity;
	/**
	 * onQuickNotify receives true when quit is pressed and false when the dialog is closed.
	 */
	private static Sdk44755QuitListener mSdk44755QuitListener;
	private static String packageName;
	private static HorizontalListView lv;
	private static String msgs;
	private static ArrayList<QuitGame> list;
	private static DownloadHelper downloadHelper;

	public static void onCreateInit(Activity activity, Sdk44755QuitListener sdk44755QuitListener) {//退出广告dialog新样式
		mActivity = activity;
		mSdk44755QuitListener = sdk44755QuitListener;
		dialog = new Dialog(mActivity, Util.getResID(mActivity, "ledi_myDialogTheme", "style"));
		dialog.setContentView(Util.getResID(mActivity, "ledi_quit_dialog_new", "layout"));
		dialog.setCanceledOnTouchOutside(false);
		initView();
	}

	private static void initView() {
		quit = (Button) dialog.findViewById(Util.getResID(mActivity, "quit", "id"));
		img_concel = (TextView) dialog.findViewById(Util.getResID(mActivity,
				"img_concel", "id"));
		lv = (HorizontalListView) dialog.findViewById(Util.getResID(mActivity,
				"listview", "id"));
		packageName = mActivity.getPackageName();
		// A fresh list on each call, so items from an earlier dialog don't carry over; the worker
		// thread fills it and the handler reads it only after message 108.
		list = new ArrayList<>();
		// When Util.checkInter returns true, initView stops here: no listeners are set, nothing is
		// fetched and the dialog is never shown.
		if (Util.checkInter(mActivity, false)) {
			return;
		}

		mListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == Util.getResID(mActivity, "img_concel", "id")) {//关闭
					dialog.dismiss();
					if (mSdk44755QuitListener != null) {
						mSdk44755QuitListener.onQuickNotify(false);
					}
				}
				if (id == Util.getResID(mActivity, "quit", "id")) {//退出游戏
					dialog.dismiss();
					if (mSdk44755QuitListener != null) {
						mSdk44755QuitListener.onQuickNotify(true);
					}
				}
			}
		};
		// The request runs off the main thread, and its result reaches the UI only through handler
		// messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<>();
				params.put("g", "rl");
				params.put("device", "android");
				try {
					String string = FatherBiz.getString(Util.SplitJointStr(params), false);
					// Result 0 parses the list, and result 1 shows the server message. Any other
					// code, or an exception, sends no message, so the dialog stays without items.
					int result = FatherBiz.getResult(string);
					System.out.println("退出接口："+string);
					if (result == 0) {
						String resultList = FatherBiz.getResultList(string);
						JSONArray jsonarray = new JSONArray(resultList);
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject subAccount = jsonarray.getJSONObject(i);
							// name, url and icon are required, so getString throws when one is
							// missing and stops parsing; items added before that stay in the list,
							// but no 108 is sent. discount and game_id default to empty.
							String name = subAccount.getString("name");
							String url = subAccount.getString("url");
							String icon = subAccount.getString("icon");//icon
							String discount = subAccount.optString("discount", "");//discount优惠
							String gameid = subAccount.optString("game_id");//游戏gameid
							QuitGame quitGame = new QuitGame(icon, name, url, discount, gameid);
							list.add(quitGame);
						}
						// 108 is sent only after every entry has been added, so the adapter sees
						// the complete list.
						Message msg = new Message();
						msg.what = 108;
						handler.sendMessage(msg);
					} else if (result == 1) {
						msgs = FatherBiz.getResultMsg(string);
						System.out.println("msgs: " + msgs);
						Message msg = new Message();
						msg.what = 109;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
				}
			}

		}).start();
		quit.setOnClickListener(mListener);
		img_concel.setOnClickListener(mListener);
		dialog.show();
	}

	/**
	 * Message 108 attaches the adapter and the item click handler to the list, and 109 toasts the
	 * message saved in msgs.
	 */
	static Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case 108:
					QuitGameAdapter quitGameAdapter = new QuitGameAdapter(
							mActivity, list);
					lv.setAdapter(quitGameAdapter);
					// 给ListView设置点击事件
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
						                        final int position, long id) {
							System.out.println("url-----:" + list.get(0).getUrl());

							// On a non-Wi-Fi connection the user is asked first; "continue"
							// downloads and "cancel" does nothing.
							if (!Util.isWifi(mActivity)) {
								// 当前使用的是移动数据网络
								AlertDialog.Builder builder = new AlertDialog.Builder(
										mActivity);
								builder.setTitle("友情提示");
								builder.setMessage("当前网络为数据连接，是否继续下载?");
								builder.setPositiveButton("继续",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												download(position);
											}
										});
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										});
								builder.create().show();
							} else {
								download(position);
							}
						}
					});
					break;
				case 109:
					showToast(msgs);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Holds the most recently resolved game URL and is overwritten by each getGameURL thread.
	 */
	static String gameurl = "";
	static String name = "";

	/**
	 * 获取gameurl的完整地址
	 */
	public static String getRedirectedUrl(String titleUrl) {
		String realURL = null;
		if (!TextUtils.isEmpty(titleUrl)) {
			OkHttpClient httpClient = new OkHttpClient();
			Request request =
					new Request.Builder()
							.url(titleUrl)
							.build();
			try {
				Response response = httpClient.newCall(request).execute();
				Request realRequest = response.request();
				HttpUrl url = realRequest.url();
				realURL = url.toString();
				response.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return realURL;
	}

    private static void download(final int position) {
        // position indexes the list filled by the fetch thread.
        String gamename = list.get(position).getName();
        //判断是否是盒子的情况
        if (gamename.equals("赚钱游戏")) {
            getBoxURL();
        } else {
            //游戏的情况
            getGameURL(list.get(position));
        }
    }

    /**
     * Resolves the item's URL, pulls gid and qid out of it, reports device details to the game
     * endpoint, and opens either the returned download URL or the item's URL, depending on
     * game_id.
     */
    private static void getGameURL(QuitGame quitGame) {
        final String url = quitGame.getUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The redirect is resolved on a background thread because getRedirectedUrl performs
                // blocking network IO.
                gameurl = getRedirectedUrl(url);
                if (gameurl == null) {
                    return;
                }
                //解析gid和qid
                String[] split = gameurl.split("=");
                String s1 = split.length > 1 ? split[1] : "";
                String[] split1 = s1.split("&");
                final String gamegid = split1[0];
                final String gameqid = split.length > 2 ? split[2] : "";
                new Thread() {
                    @SuppressWarnings("all")
					@Override
                    public void run() {
                        try {
                            // The device report carries screen, IP and build details; "down" is 3
                            // here and 2 for the box.
                            NameValuePair[] params = new NameValuePair[]{
                                    new NameValuePair("init_time", System.currentTimeMillis() + ""),
                                    new NameValuePair("invite_code", ""),
                                    new NameValuePair("download_time", System.currentTimeMillis() + ""),
                                    new NameValuePair("user_ip", getip()),
                                    new NameValuePair("platform", "Android"),
                                    new NameValuePair("inch", ""),
                                    new NameValuePair("pixel", getPoint()),
                                    new NameValuePair("ppi", getXs()),
                                    new NameValuePair("down", "3"),
                                    new NameValuePair("gid", gamegid),
                                    new NameValuePair("qid", gameqid),
                                    new NameValuePair("build_id", Build.ID),
                                    new NameValuePair("os_version", Build.VERSION.RELEASE),
                                    new NameValuePair("ui_version", ""),
                                    new NameValuePair("phone_brand", Build.BRAND),
                                    new NameValuePair("phone_model", Build.MODEL),
                                    new NameValuePair("gameid", Conet.gid),
                                    new NameValuePair("channelid", Conet.qid),
                                    new NameValuePair("oaid", Conet.oaid),
                            };
                            String data = HttpUtil.getData(Conet.getGameDownUrl, params);
                            // The response's "data" field is read as a string and then parsed
                            // again as JSON to get download_url, which is also saved in
                            // Conets.url.
                            JSONObject jsonObject = new JSONObject(data);
                            String data1 = jsonObject.getString("data");
                            JSONObject jsonObject1 = new JSONObject(data1);
                            String downloadUrl = jsonObject1.getString("download_url");
                            Conets.url = downloadUrl;
                            System.out.println("游戏下载地址" + downloadUrl);
                            // A game_id of "0" opens the resolved download URL, any other game its
                            // entry URL.
                            if (quitGame.getGameid() != null && quitGame.getGameid().equals("0")) {
                                InstallUtils.installAPKWithBrower(mActivity, downloadUrl);
                            } else {
                                InstallUtils.installAPKWithBrower(mActivity, url);
                            }
                        } catch (Exception e) {
                            // A Toast needs a Looper thread, so the failure message is posted to
                            // the UI thread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("获取下载地址失败");
                                }
                            });
                        }
                    }
                }.start();

            }
        }).start();
    }

    private static void showToast(String string) {
        Toast.makeText(mActivity, string, Toast.LENGTH_SHORT).show();
    }

    private String getRedirectUrl(final String url) {
        String trueUrl = null;
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setInstanceFollowRedirects(false);//禁止自动重定向
            conn.setConnectTimeout(5000);
            trueUrl = conn.getHeaderField("Location");
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return trueUrl;
    }

    /**
     * Sends the same device report as a game download, but with boxid and "down" set to 2 and
     * without gid or qid, then opens the returned download_url. Any failure ends the thread
     * without a toast.
     */
    private static void getBoxURL() {
        //上报设备信息并获取盒子的下载地址
        new Thread() {
            @SuppressWarnings("all")
			@Override
            public void run() {
                try {
                    NameValuePair[] params = new NameValuePair[]{
                            new NameValuePair("init_time", System.currentTimeMillis() + ""),
                            new NameValuePair("boxid", Conet.quite_boxid),
                            new NameValuePair("invite_code", ""),
                            new NameValuePair("download_time", System.currentTimeMillis() + ""),
                            new NameValuePair("user_ip", getip()),
                            new NameValuePair("platform", "Android"),
                            new NameValuePair("inch", ""),
                            new NameValuePair("pixel", getPoint()),
                            new NameValuePair("ppi", getXs()),
                            new NameValuePair("down", "2"),
                            new NameValuePair("build_id", Build.ID),
                            new NameValuePair("os_version", Build.VERSION.RELEASE),
                            new NameValuePair("ui_version", ""),
                            new NameValuePair("phone_brand", Build.BRAND),
                            new NameValuePair("phone_model", Build.MODEL),
                            new NameValuePair("gameid", Conet.gid),
                            new NameValuePair("channelid", Conet.qid),
                            new NameValuePair("oaid", Conet.oaid),

                    };
                    String data = HttpUtil.getData(Conet.getAppDownUrl, params);
                    JSONObject jsonObject = new JSONObject(data);
                    String data1 = jsonObject.getString("data");
                    JSONObject jsonObject1 = new JSONObject(data1);
                    String downloadUrl = jsonObject1.getString("download_url");
                    Conets.url = downloadUrl;
                    System.out.println("获取盒子下载地址" + downloadUrl);
                    InstallUtils.installAPKWithBrower(mActivity, downloadUrl);
                } catch (Exception e) {
                }
            }
        }.start();

    }

    /**
     * getRealMetrics counts the system bars, so a portrait screen of 1080 by 2340 gives
     * "shu:1080*2340". Only SCREEN_ORIENTATION_LANDSCAPE gives the "heng:" prefix; every other
     * requested orientation gives "shu:".
     */
    public static String getPoint() {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int fullWidth = dm.widthPixels;
        int fullHeight = dm.heightPixels;
        int requestedOrientation = mActivity.getRequestedOrientation();
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        	return "heng:"+fullWidth + "*" + fullHeight;
		} else {
			return "shu:"+fullWidth + "*" + fullHeight;
		}
    }

    /**
     * Returns densityDpi as a string, for example "440", or null when reading the display fails.
     */
    public static String getXs() {
        DisplayMetrics dm = new DisplayMetrics();
        String screenSize = null;
        String dpi;
        try {
            Display display = mActivity.getWindow().getWindowManager().getDefaultDisplay();
            display.getMetrics(dm);

            Point outPoint = new Point();
            // 通过反射获取包含虚拟按键在内的真实尺寸
            Display.class.getMethod("getRealSize", Point.class).invoke(display, outPoint);
            int realHeight = outPoint.y;
            int realWidth = outPoint.x;
            screenSize = String.valueOf(realWidth) + " x " + String.valueOf(realHeight);
            dpi = String.valueOf(dm.densityDpi);
        } catch (Exception e) {
            e.printStackTrace();
            dpi = null;
        }
        return dpi;
    }

    /**
     * Walks every network interface and keeps the last non-loopback IPv4 address found, so the
     * result depends on enumeration order; it returns "" when none is found or on a
     * SocketException.
     */
    public static String getip() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            while (enumeration.hasMoreElements()) {
                NetworkInterface networkInterface = enumeration.nextElement();
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        ip = inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }
}
