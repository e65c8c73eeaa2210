/*
 * An activity that sets the recharge layout and stores itself in the static mContext so other code
 * can reach it. The click handler has no branches, so taps routed to it do nothing, and onCreate
 * fills none of the other fields.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvotia.bean.PayInfobean;
import com.belvotia.bean.User;
import com.belvotia.util.Util;

public class BuyRechargeActivity2 extends Activity implements View.OnClickListener{

	private Button pay_sure;
	private String Msg;
	private TextView info_goods_name, info_value, Pay_platform_Money,paymore;
	private RelativeLayout lift_info, lift_weixin,lift_zhifubao,lift_card,lift_xinyong_card;
	private ImageView lift_info_img, lift_weixin_img,lift_zhifubao_img,lift_card_img,lift_xinyong_card_img;
	private TextView mRechargeLebi;
	private TextView pay_back;

	 private String wxpayResult, alipayResult, platformPayResult,YiPayResult;

	/**
	 * Static, so its value is shared by all instances of this activity.
	 */
	private static int lift_id;
	private PayInfobean paybean;
	private String jumpUrl,orderid;
	private String isUseMoney="0";
	public String orderId;
	public static Context mContext;
	private TextView pay_shangping_name,infoGoods;
	private static Dialog payDialog;
	private User user;
	int versionCode; // 版本号
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResID(this, "ledi_g_buy_recharge2", "layout"));

		// Overwritten by each new instance, so it refers to the most recently created one.
		mContext=this;
	}




	@Override
	public void onClick(View v) {
	}

}
