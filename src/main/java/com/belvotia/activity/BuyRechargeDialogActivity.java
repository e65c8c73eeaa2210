/*
 * Runs a dialog-style payment screen that charges a previously bound bank card in two steps. First
 * it asks the server for an order for the selected card. When the server answers that an SMS code
 * is needed, it switches to a code entry panel with a resend countdown. It then submits the code
 * to confirm the payment. All network calls run on plain background threads and post numbered
 * messages to mHandler, which updates the views, reports the outcome through the Operate callbacks
 * and closes the screen. arraylist holds the bound cards, and its index 0 is always the card shown
 * as selected.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.belvotia.bean.Body;
import com.belvotia.pays.Post;
import com.belvotia.util.Conet;
import com.belvotia.util.MD5;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the bound cards through the "BodyList" intent extra, or fills them through quickPay,
 * and reads the amount, user and order fields from the static Conet values.
 */
public class BuyRechargeDialogActivity extends Activity {
	private PopupWindow mPopWindow;
	private LinearLayout popLayout;
	private ListView listview;
	private LinearLayout ledi_card_vlin;
	private RelativeLayout ledi_card_achieve;
	private TextView cardname;
	private TextView cardType;
	private TextView cardLast;
	private ImageView cardImg;
	private EditText confirmationEdit;
	private TextView rechargeMoneyText;
	private TextView oldmoneyText;
	private Button btndiscount;
	private TextView ledi_card_time_tv;
	private String orderid;
	/**
	 * Resend allowance for the SMS code: each resend click lowers it by one, and once it reaches 0
	 * the countdown ends in a locked label instead of a clickable one.
	 */
	private int count=4;
	/**
	 * Seconds left on the resend countdown: it starts at 50 in init_two and is reset to 5 on each
	 * resend.
	 */
	private int times=50;
	private Runnable mrunnable;
	/**
	 * Holds the order URL until the first getOrderid run, which stores that request's response
	 * text in this same field. confirmationPay also writes its response here.
	 */
	private String YeeUrlbindSubmitStr = "http://api.payment.example/yeepayment/payment/bindSubmitOrder";
	private Body body;
	/**
	 * Bound cards, where index 0 is the card currently shown in the main view and entries 1 onward
	 * fill the popup list.
	 */
	private ArrayList<Body> arraylist;
	private String YiPayBindResult;
	private String YeeUrlBindStr = "http://api.payment.example/yeepayment/payment/bindList";
	private String Msg;
	private Bundle bundle;
	private String YeeUrl = "http://api.payment.example/yeepayment/payment/confirmAndPay";
	/**
	 * True until an order request returns status "2". After that, the pay button submits the SMS
	 * code instead of requesting a new order.
	 */
	private boolean flag=true;
	/**
	 * Most recent loading dialog. dialogDismiss closes only the one this field points to.
	 */
	private Dialog dialog;
	/**
	 * Starts with a placeholder Body, so getOrderid can read a bind id even before a card is
	 * selected, then loads the card list and the layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(body==null){
			body=new Body();
		}
		arraylist = this.getIntent().getParcelableArrayListExtra("BodyList");
		// Message 1 is queued here but runs only after onCreate returns on the main thread, so the
		// views found below exist by the time case 1 fills in card 0.
		Message message=mHandler.obtainMessage();
		message.what=1;
		mHandler.sendMessage(message);
		setContentView(Util.getResID(this, "ledi_credit_recharge", "layout"));
		ledi_card_achieve=(RelativeLayout)findViewById(Util.getResID(this, "ledi_card_achieve", "id"));
		rechargeMoneyText=(TextView)findViewById(Util.getResID(this, "clwan_credit_recharge_money", "id"));
		rechargeMoneyText.setText(Conet.mMoney+"");
		init_one();
	}
	/**
	 * Shows the card selection panel, hides the SMS panel, and binds the card, price and discount
	 * views. It also inflates the popup list layout, which stays detached until a PopupWindow
	 * shows it.
	 */
	private void init_one(){
		ledi_card_vlin=(LinearLayout)findViewById(Util.getResID(this, "ledi_card_vlin", "id"));
		ledi_card_vlin.setVisibility(View.VISIBLE);
		ledi_card_achieve.setVisibility(View.GONE);
		cardname=(TextView)findViewById(Util.getResID(this, "ledi_bank_name", "id"));
		cardType=(TextView)findViewById(Util.getResID(this, "ledi_card_name", "id"));
		cardLast=(TextView)findViewById(Util.getResID(this, "ledi_number_value", "id"));
		cardImg=(ImageView)findViewById(Util.getResID(this, "ledi_card_img", "id"));
		popLayout = (LinearLayout) View.inflate(this,Util.getResID(this, "ledi_credit_popwin", "layout"), null);
		listview = (ListView) popLayout.findViewById(Util.getResID(this, "ledi_credit_listview", "id"));
		oldmoneyText=(TextView)findViewById(Util.getResID(this, "clwan_credit_recharge_moneyold", "id"));
		oldmoneyText.setText(Conet.money+"元");
		btndiscount=(Button)findViewById(Util.getResID(this, "ledi_credit_recharge_moneydistount", "id"));
		btndiscount.setText(Conet.mReDiscount+"折");
	}
	/**
	 * Switches to the SMS code panel and starts a countdown that ticks once a second through
	 * mHandler.
	 */
	private void init_two(){
		ledi_card_vlin.setVisibility(View.GONE);
		ledi_card_achieve.setVisibility(View.VISIBLE);
		ledi_card_time_tv=(TextView)findViewById(Util.getResID(this, "ledi_card_time_tv", "id"));
		ledi_card_time_tv.setText("(" + times + ")重新获取");
		confirmationEdit=(EditText)findViewById(Util.getResID(this,"ledi_card_number_edit", "id"));
		ledi_card_time_tv.setClickable(false);
		// Each tick lowers times and reports it as message 7 until times goes below 0. For
		// example, from times=1 a tick sends 0 and reschedules, and the next tick makes it -1 and
		// stops.
		mrunnable=new Runnable() {
			@Override
			public void run() {
				times--;
				if(times>=0){
					Message message=mHandler.obtainMessage();
					message.what=7;
					message.arg2=times;
					mHandler.sendMessage(message);
					mHandler.postDelayed(mrunnable, 1000);
				}
				
			}
		};
		mHandler.postDelayed(mrunnable, 1000);
	}
	
	
	/**
	 * Single click handler for the layout's buttons, told apart by resource id: card picker, quit,
	 * resend code and pay.
	 */
	public void card_recharge_dialog_onclick(View v) {
		if (v.getId() == Util.getResID(this, "ledi_card_value_rel", "id")) {
			if (mPopWindow != null && mPopWindow.isShowing()) {
				mPopWindow.dismiss();
			} else {
				// A list with fewer than two cards gets a popup one anchor-row tall. Otherwise the
				// popup is two rows tall and the list scrolls.
				if (arraylist != null && arraylist.size() < 2) {
					mPopWindow = new PopupWindow(popLayout, v.getWidth(), v.getHeight());
				} else {
					mPopWindow = new PopupWindow(popLayout, v.getWidth(), v.getHeight() * 2);
				}

				// A new adapter is set on each opening, so the rows reflect any reordering made by
				// an earlier selection.
				listview.setAdapter(new CardListAdapter(v.getWidth(), v.getHeight()));
				mPopWindow.setOutsideTouchable(true);
				mPopWindow.setFocusable(true);
				listview.setFocusable(true);

				// 点击
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// Row positions are shifted by one against arraylist, since entry 0 is
						// already shown. The last position, size-1, is the extra row, which opens
						// BuyRechargeActivity and closes this screen. This path updates the labels
						// only, without reordering the list or changing body.
						if (position >= arraylist.size() - 1) {
							Intent intent = new Intent(BuyRechargeDialogActivity.this, BuyRechargeActivity.class);
							startActivity(intent);
							mPopWindow.dismiss();
							finish();
						} else {
							cardname.setText(arraylist.get(position+1).getCard_name());
							cardType.setText(arraylist.get(position+1).getCard_type());
							cardLast.setText(arraylist.get(position+1).getCard_last());
							cardImg.setImageBitmap(bankImgBitmap(arraylist.get(position+1).getCard_name()));
						}
					}
				});

				mPopWindow.showAsDropDown(v);
				// Any touch on the popup content closes it. Rows handle their own clicks through
				// the listener set in getView.
				mPopWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						mPopWindow.setFocusable(false);
						mPopWindow.dismiss();
						return true;
					}
				});
			}

		} else if (v.getId() == Util.getResID(this, "ledi_buy_quit", "id")) {
			// Drops the card list reference before closing.
			arraylist=null;
			finish();
		}else if (v.getId() == Util.getResID(this, "ledi_card_time_tv", "id")) {
			// Spends one resend, greys out the label and restarts the countdown from 5 seconds.
			count--;
			ledi_card_time_tv.setClickable(false);
			ledi_card_time_tv.setTextColor(Color.GRAY);
			times = 5;
			// Removing the pending tick first keeps a single countdown chain. Without it, two
			// chains would each lower times every second.
			mHandler.removeCallbacks(mrunnable);
			ledi_card_time_tv.setText("(" + times + ")重新获取");
			mHandler.postDelayed(mrunnable, 1000);
			regetconfirmation();
		}else if(v.getId()==Util.getResID(this, "ledi_card_btn", "id")){
			// The first press requests an order. Once case 3 has stored an order id and cleared
			// flag, later presses submit the SMS code for that order.
			if(flag){
				dialogShow();
				getOrderid();
			}else{
				confirmationPay(orderid);
				dialogShow();
			}
		}
	}
	/**
	 * Posts the current order id and oaid to the confirm endpoint without an SMS code, on a
	 * background thread. The response is not read.
	 */
	public void regetconfirmation(){
		final NameValuePair[] binds_orderInfo={
				new NameValuePair("orderid",orderid),
				new NameValuePair("oaid",Conet.oaid)
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Post.getData(YeeUrl, binds_orderInfo);
			}
		}).start();



	}
	/**
	 * Sends the order id, oaid and the trimmed SMS code to the confirm endpoint. Status "1"
	 * becomes message 5 (success) and status "0" becomes message 6 (failure with the server's
	 * text).
	 */
	public void confirmationPay(String orderid){
		String confirmation = confirmationEdit.getText().toString().trim();
		final NameValuePair[] binds_orderInfo={
				new NameValuePair("orderid",orderid),
				new NameValuePair("oaid",Conet.oaid),
				new NameValuePair("smscode",confirmation)
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				YeeUrlbindSubmitStr = Post.getData(YeeUrl, binds_orderInfo);
				if(YeeUrlbindSubmitStr!=null){
					JSONObject jsonpay;
					try {
						jsonpay = new JSONObject(YeeUrlbindSubmitStr);
						// obtainMessage returns a message with what set to 0. A status other than
						// "0" or "1" is therefore still sent as message 0, which shows the busy
						// toast and closes the screen.
						Message message=mHandler.obtainMessage();
						String status = jsonpay.getString("status");
						if (status != null && "1".equals(status)) {
							String orderid = jsonpay.getString("orderid");
							message.what=5;
							message.obj=orderid;
						}else if(status != null && "0".equals(status)){
							String msg = jsonpay.getString("msg");
							message.what=6;
							message.obj=msg;
						}
						mHandler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
				} 
			}
		}).start();
		
		
	}
	
	/**
	 * 获取订单id
	 */
	public void getOrderid() {
		// Builds the order request from the selected card's bind id and the Conet session values,
		// with the server name URL-encoded as UTF-8. The surrounding try is there for that
		// encoding call.
		try {
			final NameValuePair[] binds_orderInfo = { new NameValuePair("bindid", body.getBindid()), new NameValuePair("way", "yeepay"),
					new NameValuePair("phone", Conet.phone), new NameValuePair("game_id", Conet.gid), new NameValuePair("server_id", Conet.sid + ""),
					new NameValuePair("server_name", URLEncoder.encode(Conet.server_name, "UTF-8")), new NameValuePair("channel_id", Conet.qid),
					new NameValuePair("to_username", Conet.userName), new NameValuePair("extra", Conet.extra), new NameValuePair("cash", Conet.money + ""),// 金额(数额)
					new NameValuePair("oaid", Conet.oaid), new NameValuePair("other", ""), new NameValuePair("device", "android"), };

			new Thread(new Runnable() {
				public void run() {
					// Posts to the URL held in YeeUrlbindSubmitStr and stores the response text
					// back in that same field.
					YeeUrlbindSubmitStr = Post.getData(YeeUrlbindSubmitStr, binds_orderInfo);
					System.out.println("快捷支付："+YeeUrlbindSubmitStr);
					if (YeeUrlbindSubmitStr != null) {
						JSONObject jsonpay;
						try {
							jsonpay = new JSONObject(YeeUrlbindSubmitStr);
							String status = jsonpay.getString("status");
							Message message = new Message();
							// Maps the server status to a handler message: "2" needs an SMS code
							// (3), "1" and "3" are paid (4 and 9), and "0" is an error text (8).
							// Any other status sends nothing.
							if("2".equals(status)){
								String orderid = jsonpay.getString("orderid");
								message.what=3;
								message.obj=orderid;
								mHandler.sendMessage(message);
								
							}else if ("1".equals(status)) {
								String orderid = jsonpay.getString("orderid");
								message.what = 4;
								message.obj = orderid;
								mHandler.sendMessage(message);
							} else if ("0".equals(status)) {
								String msg = jsonpay.getString("msg");
								message.what = 8;
								message.obj = msg;
								mHandler.sendMessage(message);
							} else if ("3".equals(status)) {
								String orderid = jsonpay.getString("orderid");
								message.what = 9;
								message.obj = orderid;
								mHandler.sendMessage(message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}).start();
		} catch (Exception e) {

		}

	}
	
	
	
	/**
	 * Fetches the user's bound cards from the bind list endpoint and appends them to arraylist,
	 * then posts message 1 to show the first card. An error_msg reply stores the text in Msg and
	 * posts message 0.
	 */
	public void quickPay() {
		String encryptkey = "bindlist_type_2_by_id_" + Conet.uid;
		encryptkey = MD5.getMD5(encryptkey);
		// The request key is derived in two MD5 steps: hash "bindlist_type_2_by_id_" plus the user
		// id, keep the last 10 characters, then hash those again for the encryptkey field.
		final String key = encryptkey.substring(encryptkey.length() - 10);
		final NameValuePair[] bindList_orderInfo = { new NameValuePair("identity_id", Conet.uid), new NameValuePair("identity_type", "2"),
				new NameValuePair("oaid", Conet.oaid), new NameValuePair("encryptkey", MD5.getMD5(key)) };
		new Thread(new Runnable() {
			public void run() {
				YiPayBindResult = Post.getData(YeeUrlBindStr, bindList_orderInfo);
				if (YiPayBindResult != null) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(YiPayBindResult);
						if (jsonObject.has("cardlist")) {
							String cardlist = jsonObject.getString("cardlist");
							JSONArray jsonArray = new JSONArray(cardlist);
							
							// With no bound cards it opens BuyRechargeActivity and closes this
							// screen. Message 1 is still posted after the loop.
							if(jsonArray.length()==0){
								Intent intent = new Intent(BuyRechargeDialogActivity.this, BuyRechargeActivity.class);
								startActivity(intent);
								finish();
								
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								Body body = new Body();
								if (object.has("bindid")) {
									body.setBindid(object.getString("bindid"));
								}
								if (object.has("card_last")) {
									body.setCard_last(object.getString("card_last"));
								}
								if (object.has("card_name")) {
									String card_name = object.getString("card_name");
									// Example: a 7-character name gives index 4, so the first 4
									// characters become the bank name and the last 3 become the
									// card type.
									int index = card_name.length() - 3;// 名称的后3个字为卡类型
									String cardtype = card_name.substring(index);
									body.setCard_name(card_name.substring(0, index));
									body.setCard_type(cardtype);
								}
								arraylist.add(body);
							}
							Message message = new Message();
							message.what = 1;
							mHandler.sendMessage(message);
						} else if (jsonObject.has("error_msg")) {
							Msg = jsonObject.getString("error_msg"); 
							Message message = new Message();
							message.what = 0;
							mHandler.sendMessage(message);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}).start();

	}
	
	
	/**
	 * 处理网络请求结果和倒计时
	 */
	private Handler mHandler=new Handler(){
		// Created when the activity is constructed on the main thread, so every message sent from
		// the worker threads is handled on the UI thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Network or list error: shows a busy toast and closes.
			case 0:
				Toast.makeText(BuyRechargeDialogActivity.this, "网络繁忙请稍后重试", Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Shows card 0 as the selected card and makes it the body used by getOrderid.
			case 1:
				if (arraylist != null && arraylist.size() > 0) {
					body = arraylist.get(0);
					cardname.setText(body.getCard_name());
					cardType.setText(body.getCard_type());
					cardLast.setText(body.getCard_last());
					cardImg.setImageBitmap(bankImgBitmap(body.getCard_name()));
				}
				break;
			// The order needs SMS confirmation: hides the loading dialog, switches to the code
			// panel, and keeps the order id for confirmationPay.
			case 3:
				dialogDismiss();
				init_two();
				orderid=(String) msg.obj;
				flag=false;
				Log.e("orderid", orderid);
				break;
			// Paid without SMS: reports success with the user id and amount, then starts the
			// service for the "com.test.intentservice" action with the order id as an extra.
			case 4:
				if (Operate.sdk44755PayCallBack != null) {
					Operate.sdk44755PayCallBack.paySuccess(Conet.uid, Conet.money);
				}
			
				dialogDismiss();
				orderid=(String) msg.obj;
				Operate.startServiceIntent=new Intent("com.test.intentservice");
				bundle=new Bundle();
				bundle.putString("orderid", orderid);
				Operate.startServiceIntent.putExtras(bundle);
				startService(Operate.startServiceIntent);
				finish();
				break;
				
			// SMS confirmation succeeded. The reporting steps match case 4.
			case 5:
				dialogDismiss();
				orderid=(String) msg.obj;
				if (Operate.sdk44755PayCallBack != null) {
					Operate.sdk44755PayCallBack.paySuccess(Conet.uid, Conet.money);
				}
				Operate.startServiceIntent=new Intent("com.test.intentservice");
				bundle=new Bundle();
				bundle.putString("orderid", orderid);
				Operate.startServiceIntent.putExtras(bundle);
				startService(Operate.startServiceIntent);
				finish();
				break;

			// Confirmation failed: reports the failure, shows the server's message and closes.
			case 6:
				if (Operate.sdk44755PayCallBack != null) {
					Operate.sdk44755PayCallBack.payFail("支付失败");
				}
				String string=(String) msg.obj;
				Toast.makeText(BuyRechargeDialogActivity.this, string, Toast.LENGTH_SHORT).show();
				finish();
				break;
			
			// Countdown tick. A positive value shows the seconds left. At 0 the label becomes
			// clickable only while resends remain (count > 0) and is locked otherwise.
			case 7:
				if (msg.arg2 > 0) {
					ledi_card_time_tv.setText("(" + msg.arg2 + ")重新获取");
				} else {
					if (count > 0) {
						ledi_card_time_tv.setClickable(true);
						ledi_card_time_tv.setTextColor(Color.BLUE);
						ledi_card_time_tv.setText("获取验证码");
					} else {
						ledi_card_time_tv.setText("多次获取");
						ledi_card_time_tv.setClickable(false);
						ledi_card_time_tv.setTextColor(Color.GRAY);
					}
				}
				break;
				
			// The order request failed: shows the server's message and closes.
			case 8:
				String msgstr=(String) msg.obj;
				Toast.makeText(BuyRechargeDialogActivity.this, msgstr, Toast.LENGTH_SHORT).show();
				finish();
				break;
				
			// Another paid status from the order request, handled the same way as case 4.
			case 9:
				dialogDismiss();
				if (Operate.sdk44755PayCallBack != null) {
					Operate.sdk44755PayCallBack.paySuccess(Conet.uid, Conet.money);
				}
				orderid=(String) msg.obj;
				Operate.startServiceIntent=new Intent("com.test.intentservice");
				bundle=new Bundle();
				bundle.putString("orderid", orderid);
				Operate.startServiceIntent.putExtras(bundle);
				startService(Operate.startServiceIntent);
				finish();
				break;
			default:
				break;
			}

		}
	};
	
	
	/**
	 * Lists the cards after the selected one, plus one trailing extra row. width and height are
	 * stored but not read in the methods shown.
	 */
	class CardListAdapter extends BaseAdapter{
		int width,height;
       public CardListAdapter(int width,int height){
    	   this.width=width;
    	   this.height=height;
	
		}
		@Override
		public int getCount() {
		
			// Row count equals the list size: size-1 card rows (entries 1 onward) plus the extra
			// row.
			return arraylist.size();
		}

		@Override
		public Object getItem(int position) {
			// Position 0 yields an empty string instead of a card.
			if(position!=0){
			
					return arraylist.get(position);
				
			}
			return "";
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A new row view is inflated on every call, and convertView is not reused.
			View v = View.inflate(BuyRechargeDialogActivity.this, Util.getResID(BuyRechargeDialogActivity.this, "ledi_credit_popwin_item", "layout"), null);
			RelativeLayout ledi_card_dialog_rel = (RelativeLayout) v.findViewById(Util.getResID(BuyRechargeDialogActivity.this, "ledi_card_dialog_rel", "id"));
			LinearLayout ledi_card_dialog_lin = (LinearLayout) v.findViewById(Util.getResID(BuyRechargeDialogActivity.this, "ledi_card_dialog_lin", "id"));
			TextView  cardname = (TextView) v.findViewById(Util.getResID(BuyRechargeDialogActivity.this, "ledi_bank_name_item", "id"));
			TextView   cardLast= (TextView) v.findViewById(Util.getResID(BuyRechargeDialogActivity.this, "ledi_number_value_item", "id"));
			TextView   cardType= (TextView) v.findViewById(Util.getResID(BuyRechargeDialogActivity.this, "ledi_card_name_item", "id"));
			
			// The last position shows the alternative layout instead of card details. With cards
			// A, B and C, positions 0 and 1 show B and C, and position 2 is the extra row.
			if (position >= arraylist.size() - 1) {
				ledi_card_dialog_rel.setVisibility(View.GONE);
				ledi_card_dialog_lin.setVisibility(View.VISIBLE);
			} else {
				ledi_card_dialog_rel.setVisibility(View.VISIBLE);
				ledi_card_dialog_lin.setVisibility(View.GONE);
				cardname.setText(arraylist.get(position+1).getCard_name());
				cardLast.setText(arraylist.get(position+1).getCard_last());
				cardType.setText(arraylist.get(position+1).getCard_type());
				
				// Clicking a card row shows it in the main view, closes the popup and moves that
				// card to index 0 so it becomes the selected card.
				ledi_card_dialog_rel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BuyRechargeDialogActivity.this.cardname.setText(arraylist.get(position+1).getCard_name());
						BuyRechargeDialogActivity.this.cardType.setText(arraylist.get(position+1).getCard_type());
						BuyRechargeDialogActivity.this.cardLast.setText(arraylist.get(position+1).getCard_last());
						
				
						mPopWindow.dismiss();
						
						// 选中的卡移到列表首位
						Body bb=arraylist.get(position+1);
						
						// Example: selecting C from A, B, C removes index 2 and inserts C at 0,
						// giving C, A, B, and body becomes C.
						arraylist.remove(position+1);
			
						arraylist.add(0, bb);
					
						
						
						body=bb;
					}
				});
			}
			return v;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards the resume and pause lifecycle events to the statistics library.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	/**
	 * Maps an exact bank name to its icon drawable, looked up by resource name. An unmatched or
	 * null name returns null, so setImageBitmap clears the icon.
	 */
	private Bitmap bankImgBitmap(String card_name) {
		Bitmap bitmap = null;
		if ("工商银行".equals(card_name)) {
			
			bitmap=BitmapFactory.decodeResource(this.getResources(), Util.getResID(this, "ledi_bank_icbc", "drawable"));
				
		}else if("建设银行".equals(card_name)){
			
			bitmap=BitmapFactory.decodeResource(this.getResources(), Util.getResID(this, "ledi_bank_ccb", "drawable"));
				
			
		}else if("农业银行".equals(card_name)){
			
			bitmap=BitmapFactory.decodeResource(this.getResources(), Util.getResID(this, "ledi_bank_abc", "drawable"));
				
		
		}else if("招商银行".equals(card_name)){
			
			bitmap=BitmapFactory.decodeResource(this.getResources(), Util.getResID(this, "ledi_bank_cmbchin", "drawable"));
				
			
		}else if("中国银行".equals(card_name)){
			
			bitmap=BitmapFactory.decodeResource(this.getResources(), Util.getResID(this, "ledi_bank_boc", "drawable"));
				
		
		}else if("交通银行".equals(card_name)){
		
			bitmap=BitmapFactory.decodeResource(this.getResources(), Util.getResID(this, "ledi_bank__boco", "drawable"));
			
			
		}else if("广州银行".equals(card_name)){
		
			bitmap=BitmapFactory.decodeResource(this.getResources(), Util.getResID(this, "ledi_bank_gzcb", "drawable"));
			
			
		}else if("广发银行".equals(card_name)){
			
			bitmap=BitmapFactory.decodeResource(this.getResources(), Util.getResID(this, "ledi_bank_gdb", "drawable"));
			
	    }else if("上海浦东发展银行".equals(card_name)){
		
			bitmap=BitmapFactory.decodeResource(this.getResources(), Util.getResID(this, "ledi_bank_spdb", "drawable"));
				
			
		
		}else if("民生银行".equals(card_name)){
		
			bitmap=BitmapFactory.decodeResource(this.getResources(), Util.getResID(this, "ledi_bank_cmbc", "drawable"));
			
			
		}else if("中信银行".equals(card_name)){
		
			bitmap=BitmapFactory.decodeResource(this.getResources(),Util.getResID(this, "ledi_bank_ecitic", "drawable"));
			
			
		}else if("平安银行".equals(card_name)){
		
			bitmap=BitmapFactory.decodeResource(this.getResources(), Util.getResID(this, "ledi_bank_pingan", "drawable"));
			
		
		}else if("华夏银行".equals(card_name)){
			
			bitmap=BitmapFactory.decodeResource(this.getResources(), Util.getResID(this, "ledi_bank_hxb", "drawable"));
			
			
		}else if("光大银行".equals(card_name)){
		
			bitmap=BitmapFactory.decodeResource(this.getResources(), Util.getResID(this, "ledi_bank_ceb", "drawable"));
			
			
		}else if("兴业银行".equals(card_name)){
			
			bitmap=BitmapFactory.decodeResource(this.getResources(), Util.getResID(this, "ledi_bank_cib", "drawable"));
			
		}
			// Stays null when none of the names matched.
			return bitmap;
}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and tells the game listener, if one is set, that control returns
		// to the game.
		if( keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			if(Operate.onBack2GameLinstener!=null){
				Operate.onBack2GameLinstener.onBack2Game();
			}
		}
	
		// Returning false leaves the key event unconsumed, including for keys other than Back.
		return false;
	}
	
	
	/**
	 * Builds and shows a new centered loading dialog on each call, replacing the reference in the
	 * dialog field.
	 */
	public void dialogShow(){
		dialog=new Dialog(this,Util.getResID(this, "ledi_myDialogTheme", "style"));
		dialog.setContentView(Util.getResID(this, "ledi_load_dialog", "layout"));
		Window window=dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		dialog.show();
		
	}
	/**
	 * Safe to call before any dialog exists, since a null field is skipped.
	 */
	public void dialogDismiss(){
		if(dialog!=null){
			dialog.dismiss();
		}


	}

}
