/*
 * Runs the TV home screen: it loads a news list from a remote JSON endpoint, fills a two-row
 * horizontal grid with it, and shows either the stored user id or a placeholder in a login label.
 * Database and network work runs on ThreadManager pools, and the results are posted as message
 * codes through the inherited handler. processData turns each code into view changes. Key handling
 * opens a popup menu on Menu, opens the news list screen when Right is pressed at the end of the
 * grid, and needs a second Back press within about three seconds to finish.
 */
package com.eltevan.apps.zhcs.tv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.j256.ormlite.dao.Dao;
import com.eltevan.apps.zhcs.tv.adapter.MyRecyclerViewAdapter;
import com.eltevan.apps.zhcs.tv.entity.NewsTitleEntity;
import com.eltevan.apps.zhcs.tv.entity.NewsTitleListEntity;
import com.eltevan.apps.zhcs.tv.entity.UserBean;
import com.eltevan.apps.zhcs.tv.utils.ApiConstant;
import com.eltevan.apps.zhcs.tv.utils.DBHelper;
import com.eltevan.apps.zhcs.tv.utils.JsonObjectRequestManager;
import com.eltevan.apps.zhcs.tv.utils.MD5;
import com.eltevan.apps.zhcs.tv.utils.ThreadManager;
import com.eltevan.apps.zhcs.tv.utils.ToastUtil;
import com.eltevan.apps.zhcs.tv.view.CloundMenuWindow;
import com.eltevan.apps.zhcs.tv.view.LoadingView;
import com.eltevan.apps.zhcs.tv.view.MyRecyclerView;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class MainActivity extends BaseActivity {

	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * These message codes are posted to handler and matched in processData, so each value only has
	 * to differ from the others.
	 */
	private final int GET_NEWS_SUCCESS = 200;
	private final int GET_NEWS_FAIL = 201;
	private final int SET_USER_SUCCESS = 300;
	/**
	 * Set to true when getNewsList starts and back to false when processData handles either the
	 * success code or the failure code.
	 */
	private boolean isCheck = false;

	private RelativeLayout layout_login;
	private TextView tv_login;
	private TextView tv_time;

	private ImageView mAppFocus;
	private LoadingView loadingView;
	private MyRecyclerView mRecyclerView;
	private MyRecyclerViewAdapter mAdapter;
	private List<NewsTitleEntity> newsList;
	private LinearLayoutManager linearLayoutManager;

	/**
	 * Created on the first Menu press and then reused for every later press.
	 */
	private CloundMenuWindow mWindow = null;
	/**
	 * Seconds counted since the first Back press. A value of 0 means no exit prompt is pending.
	 */
	private int backTime = 0;
	Handler backHandler = new Handler();
	/**
	 * Re-posts itself every second, so the count keeps rising until removeCallbacks runs in the
	 * Back branch or in onDestroy.
	 */
	Runnable backRunnable = new Runnable() {

		@Override
		public void run() {
			backTime++;
			Log.i(TAG, "time==" + backTime);
			backHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		// initView must run first, because getNewsList immediately uses loadingView.
		getNewsList();
	}

	private void initView() {
		layout_login = (RelativeLayout) findViewById(R.id.layout_login);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_login.setText(queryUser());
		tv_login.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					layout_login.setBackgroundResource(R.drawable.home_login_bg);
					mAppFocus.setVisibility(View.GONE);
				} else {
					layout_login.setBackgroundResource(0);
					mAppFocus.setVisibility(View.VISIBLE);
				}
			}
		});
		tv_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login state is read off the label itself: "未登录" is the placeholder that
				// queryUser returns when no user row exists.
				if (tv_login.getText().equals("未登录")) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, UserLoginActivity.class);
					startActivity(intent);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setTitle("退出登录");
					builder.setMessage("您确定要退出登录吗？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The label is reset only if a user row matched and was
									// deleted.
									setUserDatabase();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
		});

		tv_time = (TextView) findViewById(R.id.tv_time);
		mAppFocus = (ImageView) findViewById(R.id.app_focus);
		loadingView = (LoadingView) findViewById(R.id.lv_loading);
		mRecyclerView = (MyRecyclerView) findViewById(R.id.myRecyclerView);
		// Two rows that scroll horizontally, so D-pad Right moves through the items column by
		// column.
		StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2,
				StaggeredGridLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(manager);
	}

	/**
	 * Finds the rows whose userid equals the current label text and deletes only the first match,
	 * then posts SET_USER_SUCCESS. If nothing matches, no message is sent and the label keeps its
	 * text. A SQLException is only logged.
	 */
	private void setUserDatabase() {
		ThreadManager.getShortPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					Dao<UserBean, Integer> userDao = DBHelper
							.getInstance(getBaseContext())
							.getUserDao();
					List<UserBean> userBeanlist = userDao
							.queryBuilder().where()
							.eq("userid", tv_login.getText()).query();
					if (userBeanlist != null
							&& userBeanlist.size() > 0) {
						userDao.delete(userBeanlist.get(0));
						handler.sendEmptyMessage(SET_USER_SUCCESS);
					}
				} catch (SQLException e) {
					Log.i(TAG, "退出登录更新数据库异常==" + e.toString());
				}
			}
		});
	}

	/**
	 * Returns the userid of the first row in the user table. It returns the placeholder when the
	 * table is empty or the query throws.
	 */
	private String queryUser() {
		String userId = "未登录";
		try {
			Dao<UserBean, Integer> userDao = DBHelper.getInstance(
					getBaseContext()).getUserDao();
			List<UserBean> userBeanlist = userDao.queryBuilder().query();
			if (userBeanlist == null || userBeanlist.size() == 0) {
				userId = "未登录";
			} else {
				userId = userBeanlist.get(0).getUserid();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return userId;
	}

	/**
	 * Passes the URL and the current time in milliseconds to MD5.setUrl, then appends two fixed
	 * query parameters to the result.
	 */
	private String getparams(String url) {
		return MD5.setUrl(url,
				Long.toString(System.currentTimeMillis())) + "&aa0207=1201&limit=27";
	}

	private void getNewsList() {
		loadingView.setVisibility(View.VISIBLE);
		isCheck = true;

		ThreadManager.getLongPool().execute(new Runnable() {

			@Override
			public void run() {

				JsonObjectRequestManager.getManager()
						.addJsonObjectRequest(
								Request.Method.GET,
								getparams(ApiConstant.API_NEWS_LIST),
								null, new JsonObjectRequestManager.TaskCallBack() {

									@Override
									public void callBack(JSONObject jsonObj,
											VolleyError error) {
										// A null jsonObj counts as a failed request. The
										// VolleyError is not inspected.
										if (jsonObj != null) {
											Log.i(TAG,
													"首页接口=="
															+ jsonObj
																	.toString());
											// Only a "success" value equal to "false" stops
											// processing here. If the key is missing, the
											// exception is swallowed and parsing goes on as for a
											// success.
											try {
												String success = jsonObj
														.getString("success");
												if (success.equals("false")) {
													Toast.makeText(
															MainActivity.this,
															jsonObj.optString("msg"),
															Toast.LENGTH_LONG)
															.show();

													handler.sendEmptyMessage(GET_NEWS_FAIL);
													return;
												}
											} catch (Exception e) {
											}

											// fastjson maps the whole response body onto
											// NewsTitleListEntity, and getRoot supplies the items
											// for the grid.
											NewsTitleListEntity newsTitleListEntity = JSON
													.parseObject(
															jsonObj.toString(),
															NewsTitleListEntity.class);
											if (newsTitleListEntity != null) {
												newsList = newsTitleListEntity
														.getRoot();
												// An empty list counts as a failure, so the loading
												// view is hidden and the grid stays empty.
												if (newsList.size() > 0) {
													handler.sendEmptyMessage(GET_NEWS_SUCCESS);
												} else {
													Toast.makeText(
															MainActivity.this,
															"没有数据",
															Toast.LENGTH_LONG)
															.show();
													handler.sendEmptyMessage(GET_NEWS_FAIL);
												}
											} else {
												Toast.makeText(
														MainActivity.this,
														"接口数据格式不正确",
														Toast.LENGTH_LONG)
														.show();
												handler.sendEmptyMessage(GET_NEWS_FAIL);
											}
										} else {
											Toast.makeText(MainActivity.this,
													"接口请求失败!",
													Toast.LENGTH_LONG).show();
											handler.sendEmptyMessage(GET_NEWS_FAIL);
										}
									}
								});
			}
		});

	}

	@Override
	protected void processData(int msgWhat) {
		// Both news codes clear isCheck and hide the loading view. SET_USER_SUCCESS only resets
		// the login label.
		switch (msgWhat) {
		case GET_NEWS_SUCCESS:
			initData();
			isCheck = false;
			loadingView.setVisibility(View.GONE);
			break;
		case GET_NEWS_FAIL:
			isCheck = false;
			loadingView.setVisibility(View.GONE);
			break;
		case SET_USER_SUCCESS:
			tv_login.setText("未登录");
			break;
		}
	}

	/**
	 * Builds a new adapter on each successful load. The post defers the focus request until after
	 * layout, when the grid's first child exists.
	 */
	private void initData() {
		mAdapter = new MyRecyclerViewAdapter(this, mAppFocus, newsList, mRecyclerView);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.post(new Runnable() {

			@Override
			public void run() {
				// If layout produced no child, no item takes focus and the focus image stays as it
				// was.
				if (mRecyclerView.getChildAt(0) != null) {
					mRecyclerView.getChildAt(0).requestFocus();
					mAppFocus.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Shows the HH:mm time of the latest onResume call. Nothing else in this class updates the
	 * clock.
	 */
	private void setTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		tv_time.setText(formatter.format(curDate));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN is examined. Key releases and other actions go straight to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_MENU:
					if (mWindow == null) {
						mWindow = new CloundMenuWindow(this);
					}
					mWindow.show();
				break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					// Opens the news list when focus is on the last laid-out child, or on the
					// third from last. With 10 children, that means index 9 or index 7. The key
					// event is then still passed to super.
					if(mRecyclerView.getChildCount() > 0 &&(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1).hasFocus() || (mRecyclerView.getChildCount() >= 3 && mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 3).hasFocus()))) {
						Log.i(TAG, "向右");
						Intent intent = new Intent();
						intent.putExtra("type", "news");
						intent.putExtra("type_id", "1200");
						intent.setClass(this,
								NewsListActivity.class);
						startActivity(intent);
					}
					break;
				// The first Back press sets a once-per-second counter to 1 and swallows the key. A
				// press while the counter reads 1 to 3 stops the counter and finishes. After 3
				// seconds it prompts again and sets the count back to 1 instead of leaving.
				case KeyEvent.KEYCODE_BACK:
					if (backTime == 0) {
						ToastUtil.showToast(this, "再按一次我就离开你了！");
						backTime = 1;
						backHandler.postDelayed(backRunnable, 1000);
						return true;
					} else {
						if (backTime > 3) {
							ToastUtil.showToast(this, "再按一次我就离开你了！");
							backTime = 1;
							return true;
						} else {
							// Stops the counter before finishing so it does not keep posting after
							// the exit.
							backHandler.removeCallbacks(backRunnable);
							finish();
						}
					}
					break;
			}
		}
		// Every key that reaches this line is passed on to super, including the Back press that
		// called finish.
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onRestart() {
		Log.i(TAG, "onRestart");
		super.onRestart();
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();

		// Refreshing the label on every resume makes a login or logout done on another screen show
		// up on return.
		tv_login.setText(queryUser());
		setTime();

	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		// Removes any pending counter tick so it cannot run after the activity is destroyed.
		backHandler.removeCallbacks(backRunnable);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent");
		super.onNewIntent(intent);
	}

}
