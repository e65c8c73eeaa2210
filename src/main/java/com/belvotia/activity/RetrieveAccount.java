/*
 * Builds the find-account panel shown inside a password dialog, letting the player look up
 * accounts either by mobile number or by real name plus ID card number. The constructor inflates
 * the layout and wires the two search buttons. Each click that passes its checks clears the list
 * and calls networkrequest with type 1 or 2, which queries the server on a new thread and posts
 * the outcome to the main thread. There the panel either lists the found accounts through
 * AccountAdapter or hides the list and shows a not-found message. The host gets the panel from
 * getView.
 */
package com.belvotia.activity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvotia.controller.QTController;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.model.QLData;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回账号页面，通过手机号或实名信息查询账号
 * 
 */
public class RetrieveAccount {
	/**
	 * mActivity, pwdmainDialog and view are static, so each new RetrieveAccount replaces them for
	 * every instance, including the activity that adapters use to inflate rows.
	 */
	private static Activity mActivity;
	private static PwdMainPagerActivityDialog pwdmainDialog;
	private EditText ledi_bound_cell_phone_number_et,ledi_bound_id_card_name_et,ledi_bound_id_card;
	private TextView ledi_bound_cell_phone_number_btn,ledi_bound_id_card_name_btn,ledi_retrieve_account_tv;
	private static View view;
	private Context mContext;
	private ListView ledi_retrieve_account_lv;
	/**
	 * Backing list for the ListView; the search results replace its contents on the main thread
	 * just before a new adapter is set.
	 */
	private List<QLData> accountList = new ArrayList<QLData>();
	
	/**
	 * @param activity
	 *            上下文，必传！
	 * @param pwdmainDialog
	 */
	public RetrieveAccount(Activity activity,
			PwdMainPagerActivityDialog pwdmainDialog) {
		this.mActivity = activity;
		this.mContext = activity;
		this.pwdmainDialog = pwdmainDialog;
		// Inflated without a parent; the host places it by calling getView.
		view = View.inflate(activity, Util.getResID(mActivity, "ledi_login_retrieve_account", "layout"), null);
		ledi_bound_cell_phone_number_et = (EditText) view.findViewById(Util.getResID(mActivity, "ledi_bound_cell_phone_number_et", "id"));
		ledi_bound_id_card_name_et = (EditText) view.findViewById(Util.getResID(mActivity, "ledi_bound_id_card_name_et", "id"));
		ledi_bound_id_card = (EditText) view.findViewById(Util.getResID(mActivity, "ledi_bound_id_card", "id"));
		ledi_bound_cell_phone_number_btn = (TextView) view.findViewById(Util.getResID(mActivity, "ledi_bound_cell_phone_number_btn", "id"));		
		ledi_bound_id_card_name_btn = (TextView) view.findViewById(Util.getResID(mActivity, "ledi_bound_id_card_name_btn", "id"));		
		ledi_retrieve_account_tv = (TextView) view.findViewById(Util.getResID(mActivity, "ledi_retrieve_account_tv", "id"));
		
		
		ledi_retrieve_account_lv = (ListView) view
				.findViewById(Util.getResID(mActivity, "ledi_retrieve_account_lv", "id"));
		
		ledi_bound_cell_phone_number_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(ledi_bound_cell_phone_number_et.getText().toString())){
					QTController.getInstance().showToast("请输入正确的信息！");
				}
				if (!Util.isMobileNO(ledi_bound_cell_phone_number_et.getText().toString())) {
					QTController.getInstance().showToast("请输入正确的手机号！");
				} else {
					if (accountList.size() > 0) {
						accountList.clear();
					}
					networkrequest("1");
				}
			}
		});
		ledi_bound_id_card_name_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fields are checked one at a time and the method returns at the first empty
				// one, so only one toast appears; neither the name nor the ID number is
				// format-checked here.
				if(ledi_bound_id_card_name_et.getText().toString().trim().equals("")){
					QTController.getInstance().showToast("请输入正确的信息");
					return;
				}
				if(ledi_bound_id_card.getText().toString().trim().equals("")){
					QTController.getInstance().showToast("请输入正确的信息");
					return;
				}else{
					if (accountList.size() > 0) {
						accountList.clear();
					}
					networkrequest("2");
				}
			}
		});
		
		
	}
	
	/**
	 * type "1" searches by mobile number and type "2" by real name plus ID card; the same value
	 * picks the row labels in AccountAdapter.
	 */
	private void networkrequest(final String type) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				NameValuePair[] nameValuePairs=null;
				String totaldata = null;
				// Type 1 sends the trimmed mobile number and type 2 the trimmed name and ID
				// number; both go to the same endpoint with the oaid and are told apart by the
				// type parameter.
				if(type.equals("1")){
					nameValuePairs=new NameValuePair[]{
							new NameValuePair("type",type),
							new NameValuePair("oaid",Conet.oaid),
							new NameValuePair("mobile",ledi_bound_cell_phone_number_et.getText().toString().trim()),
						};
					totaldata = HttpUtil.getData(Conet.RetrieveAccount, nameValuePairs);
					System.out.println("networkrequest:"+totaldata);
				}
				if(type.equals("2")){
					System.out.println("networkrequest:type"+type);
					System.out.println("networkrequest:ssss"+ledi_bound_id_card_name_et.getText().toString().trim());
					System.out.println("networkrequest:id"+ledi_bound_id_card.getText().toString().trim());
					nameValuePairs=new NameValuePair[]{
							new NameValuePair("type",type),
							new NameValuePair("oaid",Conet.oaid),
							new NameValuePair("realname",ledi_bound_id_card_name_et.getText().toString().trim()),
							new NameValuePair("id_card",ledi_bound_id_card.getText().toString().trim()),							
						};
					totaldata = HttpUtil.getData(Conet.RetrieveAccount, nameValuePairs);
					System.out.println("networkrequest:"+totaldata);
				}
				
				JSONArray dataJson;
				try {
					// An empty response body is treated like a search with no results.
					if(totaldata.equals("")){
						QTController.getInstance().post2MainThread(new Runnable() {
							
							@Override
							public void run() {
								ledi_retrieve_account_lv.setVisibility(View.GONE);
								ledi_retrieve_account_tv.setText("未查询到账号");
							}
						});
						return;
					}
					JSONObject jsonObject = new JSONObject(totaldata);
					// A reply without a code key leaves the panel as it was, and a code other than
					// 200 shows the not-found message.
					if(jsonObject.has("code")){
						if(jsonObject.getInt("code")==200){
							dataJson =  jsonObject.getJSONArray("result");
							System.out.println("networkrequest dataJson:"+dataJson);
							if(dataJson.length()>0){
								// The rows are read on the worker thread into a list of their own;
								// the shown list changes only on the main thread, with its adapter.
								final List<QLData> found = new ArrayList<QLData>();
								for (int i = 0; i < dataJson.length(); i++) {
									JSONObject jsonObject1 = dataJson.getJSONObject(i);
									// Each row must carry username and bind strings; otherwise
									// getString throws, nothing is posted to the main thread, and
									// the reply is dropped in the catch below.
									QLData qldata = new QLData(jsonObject1.getString("username"),
											jsonObject1.getString("bind"));
									System.out.println("networkrequest dataJson:"+1);
									found.add(qldata);
								}
								
								QTController.getInstance().post2MainThread(new Runnable() {
									
									@Override
									public void run() {
										ledi_retrieve_account_lv.setVisibility(View.VISIBLE);
										// The list is replaced wholesale on the main thread, and
										// the new adapter gets the search type so it can word each
										// bind status.
										accountList.clear();
										accountList.addAll(found);
										AccountAdapter accountAdapter = new AccountAdapter(accountList,type);
										ledi_retrieve_account_lv.setAdapter(accountAdapter);
									}
								});
							}else{
								QTController.getInstance().post2MainThread(new Runnable() {
									
									@Override
									public void run() {
										ledi_retrieve_account_lv.setVisibility(View.GONE);
										ledi_retrieve_account_tv.setText("未查询到账号");
									}
								});
							}
							
						}else{
							QTController.getInstance().post2MainThread(new Runnable() {
								
								@Override
								public void run() {
									ledi_retrieve_account_lv.setVisibility(View.GONE);
									ledi_retrieve_account_tv.setText("未查询到账号");
								}
							});
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).start();
		
	}

	public View getView() {
		return view;
	}
	/**
	 * Holds a row's two text views in the row's tag so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder{
		TextView listview_item1;
		TextView listview_item2;
	}
	/**
	 * Shares the outer accountList instance; the holder field is reused across calls and points to
	 * the row being bound.
	 */
	private class AccountAdapter extends BaseAdapter{
		
		private List<QLData> accountList;
		private String type;
		ViewHolder holder;
		public AccountAdapter(List list,String type){
			this.accountList=list;
			this.type=type;
		}
		
		@Override
	    public int getCount() {
	        return accountList.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return accountList.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
        	// A null convertView means a fresh row must be inflated; otherwise the recycled row's
        	// holder is reused.
        	if (convertView == null) {
        		holder = new ViewHolder();
        		convertView = LayoutInflater.from(mActivity).inflate(Util.getResID(mActivity, "ledi_login_retrieve_account_listview_item", "layout"), null);
				holder.listview_item1 = (TextView) convertView.findViewById(Util.getResID(mActivity, "ledi_login_retrieve_account_listview_item_tv", "id"));
				holder.listview_item2 = (TextView) convertView.findViewById(Util.getResID(mActivity, "ledi_login_retrieve_account_listview_item_tv1", "id"));
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
        	// The bind value is read against the search type: on a mobile search, 1 reads as bound
        	// to this phone and 0 as no real name bound; on an ID search, 1 reads as real name
        	// bound and 0 as no phone bound; any other value sets no label.
        	String status = accountList.get(position).getBind();
        	switch (status) {
			case "0":
				if(type.equals("1")){
					holder.listview_item2.setText("未绑定实名");
				}else{
					holder.listview_item2.setText("未绑定手机号");
				}
				break;
			case "1":
				if(type.equals("2")){
					holder.listview_item2.setText("已绑定实名");
				}else{
					holder.listview_item2.setText("已绑定本手机号");
				}
				break;

			default:
				break;
			}
			holder.listview_item1.setText(accountList.get(position).getUsername());
        	return convertView;
	    }

		
	}
	
}
