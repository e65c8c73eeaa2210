package com.belvotia.util;

/**
 * Callbacks the host app gets from the SDK; onLoginSuccess is called from over() with the three
 * init strings.
 */
public interface Sdk44755InitListener {
	/**
	 * 初始化回调
	 * @param status
	 */
	public boolean onInitResult(boolean status);
	
	/**
	 * 登录成功/注册成功
	 * @param uid 用户uid
	 * @param username 用户name
	 * @param token 用户token
	 */
	public void onLoginSuccess(String uid, String username, String token);
}
