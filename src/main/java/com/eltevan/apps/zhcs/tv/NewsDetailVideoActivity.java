/*
 * Plays a news video full screen from the "video_url" extra in a VideoView added behind the other
 * children of the video_view container. The loading view is shown until the player is prepared,
 * shown again whenever buffering starts and hidden when buffering ends. The activity finishes when
 * playback completes, when the back key is pressed, or when the error dialog is confirmed or
 * backed out of. isActive tracks whether the activity is between onResume and onPause, and the
 * error dialog is shown only then.
 */
package com.eltevan.apps.zhcs.tv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.eltevan.apps.zhcs.tv.view.LoadingView;

public class NewsDetailVideoActivity extends BaseActivity {
	private static final String TAG = "NewsDetailVideoActivity";
	private VideoView videoView;
	private Dialog alertDialog;
	/**
	 * Created on the first error and then reused; each error resets its listeners and message
	 * before a new dialog is created from it.
	 */
	private AlertDialog.Builder builder = null;
	private TextView head_title;
	private TextView tv_news_title,tv_news;
	private LoadingView loadingView;
	/**
	 * True from construction, so an error raised during onCreate, before the first onResume, still
	 * shows the dialog.
	 */
	private boolean isActive = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail_video);
		tv_news_title=(TextView) findViewById(R.id.tv_news_title);
		tv_news=(TextView) findViewById(R.id.tv_news);

		videoView = new VideoView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoView.setLayoutParams(params);
		RelativeLayout videoLayout = (RelativeLayout) findViewById(R.id.video_view);
		videoLayout.addView(videoView, 0);

		loadingView=(LoadingView) findViewById(R.id.loadingView);
		loadingView.setVisibility(View.VISIBLE);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.i(TAG, "onPrepared");
				loadingView.setVisibility(View.GONE);
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@SuppressLint("NewApi")
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i(TAG, "onCompletion");
				finish();
			}
		});
		// Returns true only for the two buffering codes it handles; any other info code is
		// reported as unhandled.
		videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				boolean handled = false;
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					Log.i(TAG, "MEDIA_INFO_BUFFERING_END");
					loadingView.setVisibility(View.GONE);
					handled = true;
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					Log.i(TAG, "MEDIA_INFO_BUFFERING_START");
					loadingView.setVisibility(View.VISIBLE);
					handled = true;
				}
				return handled;
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.i(TAG, "onError");
				if (isActive) {
					if (builder == null) {
						builder = new AlertDialog.Builder(NewsDetailVideoActivity.this);
					}
					// Returning false lets the dialog still apply its own back-key handling after
					// finish is called.
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								finish();
							}
							return false;
						}
					});
					builder.setMessage("无法播放此视频");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
					});
					alertDialog = builder.create();
					alertDialog.show();
					loadingView.setVisibility(View.GONE);
				}
				// Returning true marks the error as handled, so MediaPlayer does not call the
				// completion listener and the activity stays open until the dialog is answered;
				// while inactive, no dialog appears.
				return true;
			}
		});
		Intent intent=getIntent();
		if(intent!=null){
			String url=intent.getStringExtra("video_url");
			// A missing or empty URL finishes the activity, but start() below still runs, with no URI
			// set.
			if(TextUtils.isEmpty(url)){
				finish();
				Toast.makeText(this,"视频地址为空！",Toast.LENGTH_LONG).show();
			}else{
				String title=intent.getStringExtra("newstitle");
				Log.i(TAG,"videoUrl->"+url);
				videoView.setVideoURI(Uri.parse(url));
				tv_news_title.setText(title);
			}
		}
		videoView.start();
	}
	
	@Override
	protected void onResume() {
		isActive = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isActive = false;
		super.onPause();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					// Seeks to the end before finishing; the event is still passed to super
					// afterwards.
					videoView.seekTo(videoView.getDuration());
					finish();
					break;
				default:
					break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		if (loadingView != null)
			loadingView.recycle();
		// A dialog still showing when its activity is destroyed would leak its window, so it is
		// dismissed first.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		if (videoView != null) {
			// stopPlayback stops the video and releases the underlying player.
			videoView.stopPlayback();
		}
		super.onDestroy();
	}
}
