/*
 * Shows one news item on a TV screen, either fetched by id from the news-detail API and rendered
 * as HTML in a WebView, or loaded straight from a URL, as chosen by the "newstype" extra. For the
 * "news" case, getNewsInfo runs the request off the UI thread, stores the parsed NewsEntity in a
 * field and sends GET_NEWS_SUCCESS or GET_NEWS_FAIL to handler. processData switches on those same
 * codes to fill in the title and the WebView. The WebView client runs setImg each time a page
 * finishes and hides the loading view a second later. While isCheck is true, every key event is
 * swallowed.
 */
package com.eltevan.apps.zhcs.tv;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.eltevan.apps.zhcs.tv.entity.NewsEntity;
import com.eltevan.apps.zhcs.tv.utils.ApiConstant;
import com.eltevan.apps.zhcs.tv.utils.JsonObjectRequestManager;
import com.eltevan.apps.zhcs.tv.utils.MD5;
import com.eltevan.apps.zhcs.tv.utils.ThreadManager;
import com.eltevan.apps.zhcs.tv.view.LoadingView;

import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity{
	private static final String TAG = NewsDetailActivity.class.getSimpleName();
	private TextView head_title;
	private TextView tv_news_title,tv_news;
	private LoadingView loadingView;
	private NewsEntity newsEntity;
	private WebView mWebView;
	private final int GET_NEWS_SUCCESS=200;
	private final int GET_NEWS_FAIL=201;
	private boolean isCheck=false;//为true时屏蔽按键事件
	/**
	 * Fixed CSS and script that processData appends after the article HTML; both are built in
	 * onCreate, so they are complete before any success message arrives.
	 */
	private StringBuffer CSS_STYLE = new StringBuffer();
	private StringBuffer JS_STYLE = new StringBuffer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		head_title=(TextView) findViewById(R.id.head_title);
		head_title.setTypeface(null,Typeface.BOLD);
		head_title.setText("新闻详情");
		
		// Every img is centred and sized to 720x405 px, and div text is white at 30px so it shows
		// on the transparent WebView.
		CSS_STYLE.append("<style>")
				.append("div {color:#ffffff;font-size:30px;}")
				.append("img {display:block; margin:0 auto;width:720px;height:405px;}")
				.append("</style>");
		// setImg strips the style attribute from every img, so inline sizes in the article cannot
		// override the CSS rules above.
		JS_STYLE.append("<script type='text/javascript'>")
				.append("function setImg() {")
				.append("var a=document.getElementsByTagName('img');")
				.append("for(var i=0; i<a.length; i++){")
				.append("a[i].removeAttribute('style');")
				.append("}")
				.append("}")
				.append("</script>");
		
		loadingView=(LoadingView) findViewById(R.id.lv_loading);
		tv_news_title=(TextView) findViewById(R.id.tv_news_title);
		tv_news=(TextView) findViewById(R.id.tv_news);
		mWebView = (WebView) findViewById(R.id.web_news);
		mWebView.setVerticalScrollBarEnabled(true);  
		mWebView.setHorizontalScrollBarEnabled(false);  
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		mWebView.setBackgroundColor(Color.TRANSPARENT); //设置Background透明
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Placeholder shown until real content loads; like any other page, it also triggers
		// onPageFinished.
		String initStr = "<div style='width:100px;font-size:20px;color:#ffffff;font-weight:bold;'>加载中......</div>";
		mWebView.loadDataWithBaseURL(null,  initStr,  "text/html",  "utf-8",  null);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 去掉图片的内联样式
				mWebView.loadUrl("javascript:setImg()");
				// The loading view is hidden 1000 ms after each finished page rather than at once.
				mWebView.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingView.setVisibility(View.GONE);
					}
				},1000);
			}
		});
		Intent intent=getIntent();
		if(intent!=null){
			// Only "news" and "url" are handled; any other type leaves the placeholder and the
			// loading view showing.
			if(intent.getStringExtra("newstype").equals("news")){
				getNewsInfo(intent.getStringExtra("newsid"));
			}
			if(intent.getStringExtra("newstype").equals("url")){
				tv_news_title.setText(intent.getStringExtra("newstitle"));
				Log.i(TAG,"url=="+intent.getStringExtra("url"));
				mWebView.loadUrl(intent.getStringExtra("url"));
				mWebView.setVisibility(View.VISIBLE);
				mWebView.requestFocus();
			}
		}
	}
	private void getNewsInfo(final String newsid){
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				// The request URL is MD5.setUrl's result for the API path and the current time in
				// milliseconds, followed by the news id as ab0101, appended as given.
				JsonObjectRequestManager.getManager().addJsonObjectRequest(Request.Method.GET,
						MD5.setUrl(ApiConstant.API_NEWS_DETAIL, Long.toString(System.currentTimeMillis()))+"&ab0101="+newsid,
						null, new JsonObjectRequestManager.TaskCallBack() {
							@Override
							public void callBack(JSONObject response,VolleyError error) {
								// A null response is a failed request and sends GET_NEWS_FAIL.
								if(response!=null){
									Log.i(TAG,"新闻详情接口=="+response.toString());
									try{
										// Only the first element of the "root" array is used; a
										// missing key, an empty array or a parse error lands in
										// the catch and sends GET_NEWS_FAIL.
										String jsonStr=response.getJSONArray("root").getJSONObject(0).toString();
										newsEntity=JSON.parseObject(jsonStr, NewsEntity.class);
										if(newsEntity!=null){
											handler.sendEmptyMessage(GET_NEWS_SUCCESS);
										}else{
											Toast.makeText(NewsDetailActivity.this,"接口数据格式不正确",Toast.LENGTH_LONG).show();
											handler.sendEmptyMessage(GET_NEWS_FAIL);
										}
									}catch(Exception e){
										Toast.makeText(NewsDetailActivity.this,"接口数据格式不正确",Toast.LENGTH_LONG).show();
										handler.sendEmptyMessage(GET_NEWS_FAIL);
									}
								}else{
									Toast.makeText(NewsDetailActivity.this,"接口请求失败!",Toast.LENGTH_LONG).show();
									handler.sendEmptyMessage(GET_NEWS_FAIL);
								}
							}
						});
			}
		});
	}

	@Override
	protected void processData(int msgWhat) {
		switch (msgWhat) {
			case GET_NEWS_SUCCESS:
				// The title comes from ab0102 and the body HTML from ab0205; the body is wrapped
				// in a div so the div rule in CSS_STYLE applies, and the style and script blocks
				// follow it.
				tv_news_title.setText(newsEntity.getAb0102().toString());
				mWebView.loadDataWithBaseURL("about:blank",
						"<div>" + newsEntity.getAb0205() + "</div>" + CSS_STYLE  + JS_STYLE,
						"text/html", "utf-8", null);
				mWebView.setVisibility(View.VISIBLE);
				mWebView.requestFocus();
				
				// Both outcomes clear isCheck and hide the loading view, so keys work again after
				// a success or a failure.
				isCheck=false;
				loadingView.setVisibility(View.GONE);
				break;
			case GET_NEWS_FAIL:
				isCheck=false;
				loadingView.setVisibility(View.GONE);
				break;
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.i(TAG,"dispatchKeyEvent----");
		// Returning true marks the event consumed, so no view sees it, including the back key.
		if(isCheck){
			return true;
		}else{
			return super.dispatchKeyEvent(event);
		}
	}
}
