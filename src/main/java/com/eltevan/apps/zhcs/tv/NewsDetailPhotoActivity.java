/*
 * Shows a news item's photos one at a time, full screen, from a JSON array in the "photo" extra
 * that is parsed into NewsPhotoEntity items. onCreate displays the first photo's ab1303 URL
 * through the application's image loader. Each right D-pad press then shows the next photo,
 * cycling back to the start. currentPhoto holds the index the next press will show. The loading
 * view is shown on each press and hidden only when an image finishes loading.
 */
package com.eltevan.apps.zhcs.tv;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.eltevan.apps.zhcs.tv.entity.NewsPhotoEntity;
import com.eltevan.apps.zhcs.tv.view.LoadingView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class NewsDetailPhotoActivity extends BaseActivity{
	private static final String TAG = NewsDetailPhotoActivity.class.getSimpleName();
	private TextView head_title;
	private TextView tv_news_title;
	private LoadingView loadingView;
	private ImageView imageView;
	private List<NewsPhotoEntity> photoList;
	/**
	 * Starts at 1 because onCreate already shows index 0.
	 */
	private int currentPhoto=1;
	private boolean LeftRight = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail_video);
		head_title=(TextView) findViewById(R.id.head_title);
		head_title.setTypeface(null,Typeface.BOLD);
		head_title.setText("新闻详情");
		tv_news_title=(TextView) findViewById(R.id.tv_news_title);

		// The image view is added at index 0 of the video_view container, so any other children of
		// that container draw over it.
		imageView = new ImageView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setLayoutParams(params);
		RelativeLayout videoLayout = (RelativeLayout) findViewById(R.id.video_view);
		videoLayout.addView(imageView, 0);
		loadingView=(LoadingView) findViewById(R.id.loadingView);
		loadingView.setVisibility(View.VISIBLE);
		Intent intent=getIntent();
		if(intent!=null){
			String url=intent.getStringExtra("photo");
			tv_news_title.setText(intent.getStringExtra("newstitle"));
			// A missing or empty extra, or an empty list, finishes the activity with a toast.
			if(TextUtils.isEmpty(url) || JSON.parseArray(url).isEmpty()){
				finish();
				Toast.makeText(this,"图片url为空！",Toast.LENGTH_LONG).show();
			}else{
				// The string is parsed twice: once above as a generic array for the emptiness
				// check, and here into typed entities.
				photoList= JSON.parseArray(url,NewsPhotoEntity.class);
				MyApplication.getInstance().imageLoader.displayImage(photoList.get(0).getAb1303(), imageView, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					// A failure leaves the loading view visible, since only onLoadingComplete
					// hides it.
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						loadingView.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					// 显示下一张图片，到末尾后从头开始
					loadingView.setVisibility(View.VISIBLE);
					// Example with 3 photos: presses show 1, 2, 0, 1, and so on. The counter wraps
					// to 0 at the end before it is shown, so a single photo is redisplayed.
					if (currentPhoto == photoList.size()) {
						currentPhoto = 0;
					}
					// After the wrap above, currentPhoto is always below the list size, so on a
					// non-empty list this check holds for every press.
					if (currentPhoto < photoList.size()) {
						MyApplication.getInstance().imageLoader.displayImage(photoList.get(currentPhoto).getAb1303(), imageView, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
								loadingView.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
						// The index is advanced as soon as the load starts, not when it completes.
						currentPhoto++;
					}
					break;
				default:
					break;
			}
		}
		// Every key, including the right press, still goes to the default dispatch.
		return super.dispatchKeyEvent(event);
	}
	@Override
	protected void onDestroy() {
		// The loading view is recycled before the activity is torn down.
		if (loadingView != null)
			loadingView.recycle();
		super.onDestroy();
	}
}
