/*
 * Saves and reads one default game address in shared preferences through SPUtils under a fixed
 * key.
 */
package com.belvotia.util;

import android.content.Context;

/**
 * 默认地址缓存类
 *
 */
public class SharedDataHelper {
	private static String firstGameUrlKey="firstGameUrl";
	//设置默认地址
	public static void writeSharedDataFirstUrl(Context context, String firstUrl) {
		SPUtils.put(context, firstGameUrlKey, firstUrl);
	}
	//根据sp读取默认游戏地址
	public static String readSharedDataFirstUrl(Context context){
		// Passing null as the default makes an unset key return null; a stored value is cast to
		// String.
		Object value = SPUtils.get(context,firstGameUrlKey,null);
		if(value == null){
			return null;
		}else{
			return (String)value;
		}
	}
}
