/*
 * Shows one of three text pages (user help, about us, feedback), chosen by the "type" string
 * extra. onCreate shows the loading view and starts the request matching the type; each request
 * differs only in endpoint and paracode. The callbacks store root[0].paradetail in helpData and
 * post a success or fail code. processData hides the loading view and, on success, renders
 * helpData as HTML with clickable links. If the type matches none of the three strings, no request
 * starts and the loading view stays visible.
 */
package com.eltevan.apps.zhcs.tv;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.eltevan.apps.zhcs.tv.utils.ApiConstant;
import com.eltevan.apps.zhcs.tv.utils.JsonObjectRequestManager;
import com.eltevan.apps.zhcs.tv.utils.MD5;
import com.eltevan.apps.zhcs.tv.utils.MxgsaTagHandler;
import com.eltevan.apps.zhcs.tv.utils.ThreadManager;
import com.eltevan.apps.zhcs.tv.view.LoadingView;

import org.json.JSONObject;

public class UserHelpActivity extends BaseActivity {
	private static final String TAG = UserHelpActivity.class.getSimpleName();
	/**
	 * Message codes posted by the three request callbacks; processData switches on them.
	 */
	private final int GET_HELP_SUCCESS = 200;//获取内容成功
	private final int GET_HELP_FAIL = 201;//获取内容失败
	private TextView tv_help; //帮助内容
	private TextView  head_title;
	/**
	 * HTML text from whichever request ran; processData reads it only after GET_HELP_SUCCESS.
	 */
	private String helpData;
	private LoadingView loadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_help);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(null, Typeface.BOLD);
		tv_help = (TextView) findViewById(R.id.tv_help);
		//初始化loading
		loadingView = (LoadingView) findViewById(R.id.lv_loading);
		// Shown before any request starts; processData hides it on either result code.
		loadingView.setVisibility(View.VISIBLE);
		
		Intent intent = getIntent();
		if (intent != null) {
			String type = intent.getStringExtra("type");
			// The three type strings are mutually exclusive, so at most one request runs per
			// screen.
			if (type.equals("help")){//用户帮助
				head_title.setText("用户帮助");
				getHelpList();//请求用户帮助接口
			}
			if (type.equals("us")){//关于我们
				head_title.setText("关于我们");
				getAboutUs();//请求关于我们接口
			}
			if (type.equals("feedback")){//意见反馈
				head_title.setText("意见反馈");
				getFeedback();//请求意见反馈接口
			}
		}
	}
	
	//获取参数
	private String getparams(String url,String paracode) {
		// paracode selects the content on the server: "USERHELP", "ABOUTUS" or "QUESTIONBACK".
		return MD5.setUrl(url, Long.toString(System.currentTimeMillis())) + "&paracode=" + paracode;
	}
	
	//用户帮助接口
	private void getHelpList() {
		ThreadManager.getLongPool().execute(new Runnable() {
			
			@Override
			public void run() {
				 JsonObjectRequestManager.getManager().addJsonObjectRequest(com.android.volley.Request.Method.GET, 
						 getparams(ApiConstant.API_HELP,"USERHELP"), 
						 null, new JsonObjectRequestManager.TaskCallBack() {  
						@Override
						public void callBack(JSONObject result, VolleyError error) {
							if (result != null) {
								Log.i(TAG, "帮助接口==" + result.toString());
								try {
									// A missing "root" array, an empty array or a missing
									// "paradetail" key throws JSONException, which is caught and
									// reported as GET_HELP_FAIL.
									helpData = result.getJSONArray("root").getJSONObject(0).getString("paradetail");
									handler.sendEmptyMessage(GET_HELP_SUCCESS);
								} catch (Exception e) {
									Toast.makeText(UserHelpActivity.this, "接口数据异常", Toast.LENGTH_LONG).show();
									handler.sendEmptyMessage(GET_HELP_FAIL);
								}
							} else {
								Toast.makeText(UserHelpActivity.this, "接口请求失败!", Toast.LENGTH_LONG).show();
								handler.sendEmptyMessage(GET_HELP_FAIL);
							}
						}
					});	
				}
			});
		}
	
	//关于我们接口
	private void getAboutUs() {
		// Same flow as getHelpList, with the about-us endpoint and paracode "ABOUTUS".
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				 JsonObjectRequestManager.getManager().addJsonObjectRequest(com.android.volley.Request.Method.GET, 
						 getparams(ApiConstant.API_ABOUTUS,"ABOUTUS"), 
						 null, new JsonObjectRequestManager.TaskCallBack() {
						@Override
						public void callBack(JSONObject result, VolleyError error) {
							if (result != null) {
								Log.i(TAG, "关于我们接口==" + result.toString());
								try {
									helpData = result.getJSONArray("root").getJSONObject(0).getString("paradetail");
									handler.sendEmptyMessage(GET_HELP_SUCCESS);
								} catch (Exception e) {
									Toast.makeText(UserHelpActivity.this, "接口数据异常", Toast.LENGTH_LONG).show();
									handler.sendEmptyMessage(GET_HELP_FAIL);
								}
							} else {
								Toast.makeText(UserHelpActivity.this, "接口请求失败!", Toast.LENGTH_LONG).show();
								handler.sendEmptyMessage(GET_HELP_FAIL);
							}
						}
					});	
				}
			});
		}
	//意见反馈接口
	
	private void getFeedback() {
		// Same flow as getHelpList, with the feedback endpoint and paracode "QUESTIONBACK".
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				 JsonObjectRequestManager.getManager().addJsonObjectRequest(com.android.volley.Request.Method.GET, 
						 getparams(ApiConstant.API_FEEDBACK,"QUESTIONBACK"), 
						 null, new JsonObjectRequestManager.TaskCallBack() {
						@Override
						public void callBack(JSONObject result, VolleyError error) {
							if (result != null) {
								Log.i(TAG, "意见反馈接口==" + result.toString());
								try {
									helpData = result.getJSONArray("root").getJSONObject(0).getString("paradetail");
									handler.sendEmptyMessage(GET_HELP_SUCCESS);
								} catch (Exception e) {
									Toast.makeText(UserHelpActivity.this, "接口数据异常", Toast.LENGTH_LONG).show();
									handler.sendEmptyMessage(GET_HELP_FAIL);
								}
							} else {
								Toast.makeText(UserHelpActivity.this, "接口请求失败!", Toast.LENGTH_LONG).show();
								handler.sendEmptyMessage(GET_HELP_FAIL);
							}
						}
					});	
				}
			});
		}
	
	@Override
	protected void processData(int msgWhat) {
		switch (msgWhat) {
		case GET_HELP_SUCCESS:
			loadingView.setVisibility(View.GONE);
			// No image getter is passed, and MxgsaTagHandler handles tags that Html does not know.
			tv_help.setText(Html.fromHtml(helpData, null,new MxgsaTagHandler(this)));
			tv_help.setClickable(true);
			// LinkMovementMethod makes links in the rendered HTML respond to clicks and focus.
			tv_help.setMovementMethod(LinkMovementMethod.getInstance());
			break;
		case GET_HELP_FAIL:
			// On failure the text view keeps its layout content; only the loading view is hidden.
			loadingView.setVisibility(View.GONE);
			break;

		}
	}
}
