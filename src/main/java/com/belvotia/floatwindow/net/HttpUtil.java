/*
 * Runs the account-centre network calls of the floating window, and checks password and phone
 * input before it is sent. Each request method starts its own thread and posts form fields through
 * getData. It then parses the JSON reply and sends one Message to the caller's Handler, with what
 * set to a constant of the screen that asked. getData turns any transport error or non-200 status
 * into an empty string, so callers only check for empty text before parsing. The two judge methods
 * return STRINGVALID on success and an error text otherwise.
 */
package com.belvotia.floatwindow.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belvotia.floatwindow.activity.AccountCenterActivityphone;
import com.belvotia.floatwindow.activity.AccountCenterActivitypwd;
import com.belvotia.floatwindow.activity.AccountCenterChangephone;
import com.belvotia.floatwindow.util.Rebate;
import com.belvotia.util.Conet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	/**
	 * Returned by judgePassInvalid and judgePhoneNumberInvalid when the input passes; callers
	 * compare the result against it, and any other string is an error text to show.
	 */
	public static String STRINGVALID = "success";
	//发送验证码接口：绑定
	public static void sendMessage(final String userName,final String phoneNumber,
			final Handler handler){
		// The network work runs on a new thread; the result reaches the caller only through
		// handler, on the thread of that Handler's Looper.
		new Thread(new Runnable() {
			@Override
			public void run() {
				NameValuePair[] a = {
						new NameValuePair("user",userName),
						new NameValuePair("device","android"),
						new NameValuePair("phone",phoneNumber)
				};
				String strUrl = "http://api.gamecenter.example/ucenter/sendsms";
				String receiveMsg = getData(strUrl,a);
				Message msg = new Message();
				msg.what = AccountCenterActivityphone.HANDLER_BINDMOBILE_GETIDENTIFYCODE;
				try {
					int status = 0;
					String message = "";
					// An empty reply means getData failed, so status stays 0 and the failure text
					// is set. A non-empty reply without a status key also leaves status at 0, but
					// with an empty message.
					if(null != receiveMsg && !"".equals(receiveMsg)){
						JSONObject jsonInfo = new JSONObject(receiveMsg);
						if(jsonInfo.has("status")){
							status = jsonInfo.getInt("status");
						}
					}
					else{
						message = "发送验证码失败";
					}
					// arg1 carries the server status for the screen to branch on. If parsing
					// throws, these two lines are skipped and the message goes out with arg1 0 and
					// obj null.
					msg.arg1 = status;
					msg.obj = message;
					System.out.println("悬浮窗绑定手机发送验证码接口：" + receiveMsg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sent outside the try, so the screen is notified even when the reply is
				// malformed.
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	//发送验证码接口：改绑
		public static void changeSendMessage(final String userName,final String phoneNumber,
				final Handler handler){
			// Same flow as sendMessage, but with a different endpoint and a what constant from the
			// change-phone screen, so its replies can be told apart.
			new Thread(new Runnable() {
				@Override
				public void run() {
					NameValuePair[] a = {
							new NameValuePair("user",userName),
							new NameValuePair("device","android"),
							new NameValuePair("phone",phoneNumber)
					};
					String strUrl = "http://api.gamecenter.example/ucenter/sendyzm";
					String receiveMsg = getData(strUrl,a);
					Message msg = new Message();
					msg.what = AccountCenterChangephone.HANDLER_BINDMOBILE_GETIDENTIFYCODE;
					try {
						int status = 0;
						String message = "";
						if(null != receiveMsg && !"".equals(receiveMsg)){
							JSONObject jsonInfo = new JSONObject(receiveMsg);
							if(jsonInfo.has("status")){
								status = jsonInfo.getInt("status");
							}
						}
						else{
							message = "发送验证码失败";
						}
						msg.arg1 = status;
						msg.obj = message;
						System.out.println("悬浮窗改绑手机号发送验证码接口：" + receiveMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
		
	//绑定手机号，需要参数 code
	 public static void bindMobile(final String username,final String phonenumber,final String code,
			 final Handler handler){
		 	new Thread(new Runnable() {
		 		@Override
		 		public void run() {
		 		NameValuePair[] a = {
						new NameValuePair("user",username),
						new NameValuePair("phone",phonenumber),
						new NameValuePair("device","android"),
						new NameValuePair("code",code)};	 		
		 		String strUrl = "http://api.gamecenter.example/ucenter/bindmobile";
				String receiveMsg = getData(strUrl,a);
				Message msg = new Message();
				msg.what = AccountCenterActivityphone.HANDLER_BINDMOBILE;
				try {
					int status = 0;
					// This default text stands when the reply is empty or has no msg key; a server
					// msg replaces it. The screen receives only the text in obj, because this
					// method does not set arg1.
					String message = "绑定失败";
					if(null != receiveMsg && !"".equals(receiveMsg)){
						JSONObject jsonInfo = new JSONObject(receiveMsg);
						if(jsonInfo.has("status")){
							status = jsonInfo.getInt("status");
						}
						if(jsonInfo.has("msg")){
							message = jsonInfo.getString("msg");
						}
					}
					msg.obj = message;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
		 	}
		}).start();
	 }
	//改绑手机号，需要参数 code、old_phone
	 public static void changeBindMobile(final String username,final String phonenumber,final String oldphoneNumber,
			 final String code,final Handler handler){
		 	new Thread(new Runnable() {
		 		@Override
		 		public void run() {
		 		// Posts to the same endpoint as bindMobile; the only difference in the request is
		 		// the extra old_phone field.
		 		NameValuePair[] a = {
						new NameValuePair("user",username),
						new NameValuePair("phone",phonenumber),
						new NameValuePair("device","android"),
						new NameValuePair("code",code),
						new NameValuePair("old_phone",oldphoneNumber)};	 		
		 		String strUrl = "http://api.gamecenter.example/ucenter/bindmobile";
				String receiveMsg = getData(strUrl,a);
				System.out.println("绑定手机号返回的信息"+receiveMsg);
				Message msg = new Message();
				msg.what = AccountCenterChangephone.HANDLER_BINDMOBILE;
				try {
					int status = 0;
					String message = "绑定失败";
					if(null != receiveMsg && !"".equals(receiveMsg)){
						JSONObject jsonInfo = new JSONObject(receiveMsg);
						if(jsonInfo.has("status")){
							status = jsonInfo.getInt("status");
						}
						if(jsonInfo.has("msg")){
							message = jsonInfo.getString("msg");
						}
					}
					msg.obj = message;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
		 	}
		}).start();
	 }
		//修改密码
	public static void changePass(final String username,final String oldpass,final String newpass,
			final Handler handler){
		new Thread(new Runnable() {
			@Override
			public void run() {
				NameValuePair[] a = {
						new NameValuePair("user",username),
						new NameValuePair("oldpass",oldpass),
						new NameValuePair("device","android"),
						new NameValuePair("newpass",newpass)
				};
				// Posts over https, unlike the other endpoints here. Reply handling matches
				// bindMobile, with the text in obj for the password screen.
				String strUrl = "https://api.gamecenter.example/ucenter/changepass";
				String receiveMsg = getData(strUrl,a);
				System.out.println("_修改密码接口：" + receiveMsg);
				Message msg = new Message();
				msg.what = AccountCenterActivitypwd.HANDLER_CHANGEPWD;
				try {
					int status = 0;
					String message = "修改密码失败";
					if(null != receiveMsg && !"".equals(receiveMsg)){
						JSONObject jsonInfo = new JSONObject(receiveMsg);
						if(jsonInfo.has("status")){
							status = jsonInfo.getInt("status");
						}
						if(jsonInfo.has("msg")){
							message = jsonInfo.getString("msg");
						}
					}
					msg.obj = message;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Posts nvps as a form body and returns the whole response text, or an empty string on any
	 * failure. It never returns null, so the callers' null checks only matter for the empty case.
	 */
	public static String getData(String url, NameValuePair[] nvps) 
    {  	        
		PostMethod postMethod = new PostMethod(url);
        Log.e("sdk", "post"+nvps);        
    	// The UTF-8 content type makes the client encode the form fields as UTF-8.
    	if(nvps != null){
    		postMethod.addRequestHeader("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");  //以UTF-8格式提交
    	}
    	postMethod.setRequestBody(nvps);   
        Log.e("sdk", "posturl"+url);
        try 
        {
        	HttpClient client = new HttpClient();
        	
        	Log.e("sdk", "post"+postMethod.toString());
            // Transport errors are only printed, and execution continues so that the status check
            // below decides the result.
            client.executeMethod(postMethod);
        }
        catch(Exception e) 
        {
            e.printStackTrace();
        }
        
        int code = 0;
        // Any value other than 200 falls through to the empty-string return, including the 0 left
        // here when reading the status throws.
        try {code = postMethod .getStatusCode();} catch(Exception e){}
        
        String vback = "";
        if(code == 200) 
        {
            // 取得指定字符集编码的字符串  
           
			BufferedReader reader;
			try {
				reader = new BufferedReader(new InputStreamReader(
				        postMethod.getResponseBodyAsStream(),"utf-8"));
				String line="";   
				// Lines are joined without separators, so a reply split as {"status": and 1}
				// becomes {"status":1}; line breaks inside values are lost.
				while ((line = reader.readLine()) != null) {   
					vback += line;   
				}   
				reader.close();   
			} catch (IOException e) {
				e.printStackTrace();
			}        
			// The connection is released only after the body stream has been read and closed, on
			// both the success and the failure path.
			postMethod.releaseConnection();
			return vback;
	    }
	    
        System.out.println("else........:"+code);
        postMethod.releaseConnection();
        return "";
    } 
	/**
	 * GET version of the form-posting getData, with the same 200-only rule, the same line joining
	 * and an empty string on failure.
	 */
	public static String getData(String url) 
    {  	        
		GetMethod getMethod = new GetMethod(url);        
        Log.e("sdk", "posturl"+url);
        try 
        {
        	HttpClient client = new HttpClient();
            client.executeMethod(getMethod);
        }
        catch(Exception e) 
        {
            e.printStackTrace();
        }
        
        int code = 0;
        try {code = getMethod .getStatusCode();} catch(Exception e){}
        
        String vback = "";
        if(code == 200) 
        {
            // 取得指定字符集编码的字符串  
           
			BufferedReader reader;
			try {
				reader = new BufferedReader(new InputStreamReader(
				        getMethod.getResponseBodyAsStream(),"utf-8"));
				String line="";   
				while ((line = reader.readLine()) != null) {   
					vback += line;   
				}   
				reader.close();   
			} catch (IOException e) {
				e.printStackTrace();
			}        
			getMethod.releaseConnection();
			return vback;
	    }
	    
        System.out.println("else........:"+code);
        getMethod.releaseConnection();
        return "";
    } 
	/**
	 * 检查新密码是否合法
	 * @param username 用户名
	 * @param newPass 新密码
	 * @param pass 旧密码
	 * @param surePass 确认密码
	 * @return 合法时为 STRINGVALID，否则为错误提示
	 */
	public static String judgePassInvalid(String username, String newPass,
			String pass, String surePass) {
		Pattern pattern;
		Matcher matcher;
		// Checks run in a fixed order and the first failure wins: old empty, new empty, new equals
		// old, new equals username, confirmation mismatch, leading underscore, then length and
		// characters. A null surePass fails the confirmation check, because equals(null) is false.
		if(null == pass || "".equals(pass)){
			return "旧密码不能为空";
		}
		else if(null == newPass || "".equals(newPass)){
			return "新密码不能为空";
		}
		else if(newPass.equals(pass)){
			return "新密码不能与旧密码一致";
		}
		else if(newPass.equals(username)){
			return "用户名与密码不能一致";
		}
		else if(!newPass.equals(surePass)){
			return "2次输入新密码不一致";
		}
		else{
			String pre = "^_.*";
			pattern = Pattern.compile(pre);
			matcher = pattern.matcher(newPass);
			// ^_.* matches exactly when newPass starts with an underscore, so "_abc123" is
			// rejected here even though its characters would pass the later pattern.
			if(matcher.matches()){
				return "密码不能以“_”开头";
			}
		}
		String inValid = "ok"; 
		// Lengths 6 and 20 are accepted: "abc12" (5 characters) fails here, while "abc_12" (6)
		// goes on to the character check.
		if(newPass.length()<6||newPass.length()>20){
			inValid = "密码长度必须大于6位,小于20位";
		}
		else{
			// Only letters, digits and underscore are allowed; "abc-12" has a valid length but
			// returns the illegal-character text.
			pattern = Pattern.compile("[a-zA-Z0-9_]{6,20}");
			matcher = pattern.matcher(newPass);
			if(!matcher.matches()){
				inValid = "非法字符";
			}
			else{
				inValid = STRINGVALID;
			}
		}
		
		return inValid;
	}
	//对新输入的手机号合法性进行判定
		public static String judgePhoneNumberInvalid(String phoneNum) {
			if(null == phoneNum || "".equals(phoneNum)){
				return "手机号码不能为空";
			}
			else{
				// Requires exactly 11 digits whose first two are 13 to 19: "13912345678" passes,
				// while "12912345678" or a 10-digit number fails.
				Pattern pattern = Pattern.compile("^(13|14|15|16|17|18|19)\\d{9}$");
				Matcher matcher = pattern.matcher(phoneNum);
				if(!matcher.matches()){
					return "请输入正确的手机号";
				}
			}
			return STRINGVALID;
		}
		
		  public static void getPlatformCoin(final String uid,final String sid,final String cash,final Handler handler,final int msgWhat){
		    	new Thread(new Runnable() {
					@Override
					public void run() {
						// Every value in this map is a String except rebates, which is an
						// ArrayList<Rebate>. status starts as "0" so the screen finds it even when
						// the reply is empty or has no status key.
						Map<String,Object> datamapobj = new HashMap<String,Object>();
						datamapobj.put("status", "0");
		    		  	  NameValuePair[] a = {        
			    		  			new NameValuePair("uid",uid),
			    		  			new NameValuePair("sid",sid),
			    		  			new NameValuePair("cash",cash),
			    		  			new NameValuePair("channel_id", Conet.qid),
				    				new NameValuePair("game_id", Conet.gid),
				    				new NameValuePair("device", "android")	
			    		  };  
		    		  	  String strUrl = "http://api.gamecenter.example/wallet/mMoney";
		    		  	  String receiveMsg =  HttpUtil.getData(strUrl,a);
		    		  	  Message getPlatformValueMessage = new Message();
		    		  	  // msgWhat comes from the caller, so several screens can reuse this
		    		  	  // request and still tell their replies apart.
		    		  	  getPlatformValueMessage.what = msgWhat;
		    		  	  try{
		    		  		  if(null != receiveMsg && !"".equals(receiveMsg)){
				    		  	  JSONObject jsonInfo = new JSONObject(receiveMsg);
		    		  	  		 if (jsonInfo.has("status")) {
		    		  	  			 datamapobj.put("status", "" + jsonInfo.getInt("status"));
		    		  	  		 }
		    		  	  		 if(jsonInfo.has("rebates")){
		    		  	  			 JSONArray rebatearray = jsonInfo.getJSONArray("rebates");
		    		  	  			 datamapobj.put("rebates", parseList(rebatearray));
		    		  	  		 }
		    		  	  		 if (jsonInfo.has("usable_coupon")) {
		    		  		        datamapobj.put("usable_coupon", ""+jsonInfo.getInt("usable_coupon"));
		    		  	  		 }
		    		  	  		 if (jsonInfo.has("coupon")) {
		    		  	  			datamapobj.put("coupon", jsonInfo.getString("coupon"));
		    		  	  		 }
		    		  	  		 if (jsonInfo.has("money")) {
		    		  	  			datamapobj.put("money", jsonInfo.getString("money"));
		    		  	  		 }
		    		  	  	  }
		    				  // obj is set only after every field has parsed, so a JSONException
		    				  // leaves obj null while the message is still sent. An empty reply
		    				  // gives a map that holds only status "0".
		    				  getPlatformValueMessage.obj = datamapobj;
		    		  	  }catch (JSONException ex) {
								ex.printStackTrace();
						  }
		    		  	  handler.sendMessage(getPlatformValueMessage);
					}
				}).start();
		   }
		    
		    /**
		     * Builds one Rebate per array element, copying min, max and rebate when present; a
		     * missing key leaves that field as Rebate constructs it. An element whose value has
		     * the wrong type is printed and skipped, so the list can be shorter than the array.
		     */
		    public static ArrayList<Rebate> parseList(JSONArray se) {
		    	ArrayList<Rebate> list = new ArrayList<Rebate>();
				int length = se.length();
				for (int i = 0; i < length; i++) {
					JSONObject objson = (JSONObject) se.opt(i);
					try {
						Rebate re = new Rebate();
						if(objson.has("min"))
						   re.min = objson.getInt("min");
						if(objson.has("max"))
						   re.max = objson.getInt("max");
						if(objson.has("rebate"))
						   re.rebate = objson.getInt("rebate");
						list.add(re);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return list;
			}
}
