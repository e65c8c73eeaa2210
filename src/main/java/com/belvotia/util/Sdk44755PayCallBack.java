package com.belvotia.util;

/**
 * Payment result callbacks; money is passed as an int amount.
 */
public interface Sdk44755PayCallBack {
	/**
	 * 支付成功的回调
	 * @param orderId 订单ID
	 * @param money 支付金额
	 */
	public void paySuccess(String orderId, int money);
	
	
	/**
	 * 支付失败的回调
	 * @param errorMessage 失败原因描述
	 */
	public void payFail(String errorMessage);
}
