/*
 * Drives a TV-style user page of seven image tiles. A moving focus frame follows whichever tile
 * gains focus, and clicks go to login, daily sign-in, cache clearing or help pages. onCreate reads
 * the first stored user row into userId and customerid; setSign's request URL and
 * setSignDatabase's update both read those fields, so queryUser must run before any sign-in.
 * Sign-in runs as a GET request queued from a background pool, and its callback sends SIGN_SUCCESS
 * or SIGN_FAIL through handler. processData then hides the loading view and, on success, stores
 * today's date on the user row so getSign reports it on the next visit. The two labels double as
 * state: the click handler decides what to do by comparing their text.
 */
package com.eltevan.apps.zhcs.tv;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.j256.ormlite.dao.Dao;
import com.eltevan.apps.zhcs.tv.entity.UserBean;
import com.eltevan.apps.zhcs.tv.entity.VerificationEntity;
import com.eltevan.apps.zhcs.tv.utils.ApiConstant;
import com.eltevan.apps.zhcs.tv.utils.DBHelper;
import com.eltevan.apps.zhcs.tv.utils.DataCleanManager;
import com.eltevan.apps.zhcs.tv.utils.JsonObjectRequestManager;
import com.eltevan.apps.zhcs.tv.utils.MD5;
import com.eltevan.apps.zhcs.tv.utils.ThreadManager;
import com.eltevan.apps.zhcs.tv.view.LoadingView;
import com.eltevan.apps.zhcs.tv.view.ViewWrapper;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class UserActivity extends BaseActivity {
	private static final String TAG = UserActivity.class.getSimpleName();
	
	/**
	 * 标题
	 */
	private TextView head_title;
	/**
	 * Message codes sent through handler by setSign's callback and switched on in processData.
	 */
	private final int SIGN_SUCCESS = 200;
	private final int SIGN_FAIL = 201;
	/**
	 * 焦点状态
	 **/
	private ImageView appFocus;
	private ViewWrapper wrapper;
	private LoadingView loadingView;
	private PropertyValuesHolder pvhW, pvhH, pvhX, pvhY;
	private ObjectAnimator animator;
	/**
	 * Reused buffer that getLocationInWindow fills with the focused tile's window x and y on each
	 * focus change.
	 */
	private int[] location = new int[2];
	private int focusWidth, focusHeight, focusTranslationX, focusTranslationY;
	private boolean isCheck = false;
	
	private TextView tv_login;
	private TextView tv_sign;
	/**
	 * Default shown in tv_login and compared against in the click handler to mean logged out;
	 * queryUser overwrites it with the stored user id.
	 */
	private String userId = "未登录";
	private String customerid = "";

	/**
	 * todayDate is fixed as yyyyMMdd text when the activity object is built. getSign's lookup and
	 * setSignDatabase's write both use this value, so a page left open past midnight keeps the
	 * earlier day.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
	private Date curDate = new Date(System.currentTimeMillis());//获取当前时间
	private String todayDate = formatter.format(curDate);

	private ImageView imageView1,imageView2,imageView3,imageView4,imageView5,imageView6,imageView7;
	private VerificationEntity verificationEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);

		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(null,Typeface.BOLD);
		head_title.setText("个人主页");

		appFocus = (ImageView) findViewById(R.id.app_focus);
		wrapper = new ViewWrapper(appFocus);
		loadingView = (LoadingView) findViewById(R.id.lv_loading);
		
		tv_login = (TextView)findViewById(R.id.tv_login);
		// queryUser also fills userId and customerid, which setSign and setSignDatabase read
		// later.
		tv_login.setText(queryUser());
		tv_login.setTypeface(null,Typeface.BOLD );

		tv_sign = (TextView)findViewById(R.id.tv_sign);
		// getSign returns "已签到" when any stored row has today's signtime and "签到" otherwise;
		// imageView2's click reads this text back.
		tv_sign.setText(getSign());
		tv_sign.setTypeface(null,Typeface.BOLD );

		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		imageView4 = (ImageView) findViewById(R.id.imageView4);
		imageView5 = (ImageView) findViewById(R.id.imageView5);
		imageView6 = (ImageView) findViewById(R.id.imageView6);
		imageView7 = (ImageView) findViewById(R.id.imageView7);
		// All seven tiles share one focus listener and one click listener, and the click listener
		// tells them apart by view id.
		imageView1.setOnFocusChangeListener(onFocusChangeListener);
		imageView2.setOnFocusChangeListener(onFocusChangeListener);
		imageView3.setOnFocusChangeListener(onFocusChangeListener);
		imageView4.setOnFocusChangeListener(onFocusChangeListener);
		imageView5.setOnFocusChangeListener(onFocusChangeListener);
		imageView6.setOnFocusChangeListener(onFocusChangeListener);
		imageView7.setOnFocusChangeListener(onFocusChangeListener);
		imageView1.setOnClickListener(onClickListenerImpl);
		imageView2.setOnClickListener(onClickListenerImpl);
		imageView3.setOnClickListener(onClickListenerImpl);
		imageView4.setOnClickListener(onClickListenerImpl);
		imageView5.setOnClickListener(onClickListenerImpl);
		imageView6.setOnClickListener(onClickListenerImpl);
		imageView7.setOnClickListener(onClickListenerImpl);
		
		String[][] menuStrList = new String[][]{
				new String[]{Integer.toString(R.drawable.user1),Integer.toString(R.drawable.user2),Integer.toString(R.drawable.user3),Integer.toString(R.drawable.user4),Integer.toString(R.drawable.user5),
					Integer.toString(R.drawable.user6),Integer.toString(R.drawable.user7)},
				new String[]{"","","","2","","0","0"}
		};
	}

	/**
	 * Asks for confirmation before emptying the external cache directory; the cancel button only
	 * dismisses the dialog.
	 */
	private void CacheClearDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("缓存清理");
		builder.setMessage("确定清理缓存吗？");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Any exception here, including one raised while reading the cache path, shows the
				// failure toast and returns before the success toast.
				try {
					Log.i("123","清除缓存目录=="+ getExternalCacheDir().getAbsolutePath());
					DataCleanManager.deleteFolderFile(getExternalCacheDir().getAbsolutePath(), false);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(UserActivity.this, "清理缓存失败！", Toast.LENGTH_LONG).show();
					return;
				}

				Toast.makeText(UserActivity.this, "清理缓存成功！", Toast.LENGTH_LONG).show();
			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
	
	/**
	 * 跳转至各个子页面
	 * @param type
	 * 1 --- 登录
	 * 5 --- 帮助
	 * 6 --- 反馈
	 * 7 --- 关于我们
	* */
	private void setActivity(int type){
		// Types 5, 6 and 7 all open UserHelpActivity and differ only in the "type" extra; type 1
		// opens the login page with no extras.
		Intent intent = new Intent();

		if(type == 1){
			intent.setClass(UserActivity.this, UserLoginActivity.class);
		}

		if(type == 5){
			intent.putExtra("type","help");
			intent.setClass(UserActivity.this, UserHelpActivity.class);
		}

		if(type == 6){
			intent.putExtra("type","feedback");
			intent.setClass(UserActivity.this, UserHelpActivity.class);
		}

		if(type == 7){
			intent.putExtra("type","us");
			intent.setClass(UserActivity.this, UserHelpActivity.class);
		}
		
		startActivity(intent);  
	}
	
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only gaining focus moves the frame; losing focus is ignored because the next tile's
			// gain handles the move.
			if (hasFocus) {
				v.getLocationInWindow(location);
				// The frame is sized to the tile plus the user_width and user_height dimens and
				// placed at the tile's window position minus the margin dimens. For a tile at x
				// 300 with a 20-pixel left margin, the frame moves to translationX 280.
				focusWidth = v.getWidth() + (int) getResources().getDimension(R.dimen.user_width);
				focusHeight = v.getHeight() + (int) getResources().getDimension(R.dimen.user_height);
				focusTranslationX = location[0] - (int) getResources().getDimension(R.dimen.user_leftMargin);
				focusTranslationY = location[1] - (int) getResources().getDimension(R.dimen.user_topMargin);
				// Width and height get one value each, so ObjectAnimator reads their start from
				// the wrapper's current size. Translation starts from the frame's current offset,
				// so the frame slides over from the previously focused tile.
				pvhW = PropertyValuesHolder.ofInt("width", focusWidth);
				pvhH = PropertyValuesHolder.ofInt("height", focusHeight);
				pvhX = PropertyValuesHolder.ofFloat("TranslationX", appFocus.getTranslationX(), focusTranslationX);
				pvhY = PropertyValuesHolder.ofFloat("TranslationY", appFocus.getTranslationY(), focusTranslationY);
				
				// One 100 ms animator is built on first focus and then retargeted with fresh
				// values, so each new focus change restarts it from wherever the frame is.
				if (animator == null){
					animator = ObjectAnimator.ofPropertyValuesHolder(wrapper, pvhW,pvhH,pvhX,pvhY).setDuration(100);
				} else {
					animator.setTarget(wrapper);
					animator.setValues(pvhW, pvhH, pvhX, pvhY);
				}
					
				animator.start();
			}
		}
	};
	
	private View.OnClickListener onClickListenerImpl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.imageView1:
					// Login state is read from the label text: only the "未登录" default set in
					// queryUser counts as logged out.
					if(tv_login.getText().equals("未登录")){
						setActivity(1);
					}else{
						Toast.makeText(UserActivity.this, "已登录！", Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.imageView2:
					// Sign-in needs a logged-in user; when logged out, the click goes to the login
					// page instead.
					if(tv_login.getText().equals("未登录")){
						setActivity(1);
					}else{
						// Only the "签到" label starts a request, and the loading view stays visible
						// until processData receives either result code.
						if(tv_sign.getText().equals("签到")){
							isCheck = true;
							loadingView.setVisibility(View.VISIBLE);
							setSign();
						}else{
							Toast.makeText(UserActivity.this, "已签到！", Toast.LENGTH_LONG).show();
						}
					}
					break;
				case R.id.imageView3:
					Toast.makeText(UserActivity.this, "服务器未提供此接口！", Toast.LENGTH_LONG).show();
					break;
				case R.id.imageView4:
					CacheClearDialog();
					break;
				case R.id.imageView5:
					setActivity(5);
					break;
				case R.id.imageView6:
					setActivity(6);
					break;
				case R.id.imageView7:
					setActivity(7);
					break;
			}
		}
	};

	private String queryUser(){
		try {
			// Reads every user row and takes the first. With an empty table or a SQLException the
			// fields keep their defaults, so the label stays "未登录" and customerid stays empty.
			List<UserBean> userBeanlist = DBHelper.getInstance(UserActivity.this.getBaseContext()).getUserDao().queryBuilder().query();

			if(userBeanlist != null && userBeanlist.size() != 0){
				userId = userBeanlist.get(0).getUserid();
				customerid = userBeanlist.get(0).getCustomerid();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return userId ;
	}

	private String getSign(){
		String sign = "签到";
		try {
			// The query filters only on signtime, so a row for any stored user with today's date
			// counts as signed in.
			List<UserBean> userBeanlist = DBHelper.getInstance(UserActivity.this.getBaseContext()).getUserDao().queryBuilder().where().eq("signtime", todayDate).query();

			if(userBeanlist != null && userBeanlist.size() >0){
				sign = "已签到";
			}
		} catch (SQLException e) {
			Log.i(TAG,"查询签到数据库异常=="+ e.toString());
		}
		return sign;
	}

	private void setSign(){
		// The request is queued from a long-pool thread. Each branch of the callback below ends by
		// sending one of the two message codes, and that message is what lets processData hide the
		// loading view.
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				JsonObjectRequestManager.getManager().addJsonObjectRequest(Request.Method.GET, getparams(ApiConstant.API_SIGN), null,
						new JsonObjectRequestManager.TaskCallBack() {
					@Override
					public void callBack(JSONObject jsonObject, VolleyError error) {
						if (null != jsonObject) {
							Log.i(TAG,"签到接口=="+ jsonObject.toString());
							try {
								verificationEntity = JSON.parseObject(jsonObject.toString(), VerificationEntity.class);

								// Success requires the parsed success field to equal the string
								// "true"; any other value shows the server's msg and counts as
								// failure.
								if (null != verificationEntity && verificationEntity.getSuccess().equals("true")) {
									handler.sendEmptyMessage(SIGN_SUCCESS);
								} else {
									Toast.makeText(UserActivity.this, verificationEntity.getMsg(), Toast.LENGTH_LONG).show();
									handler.sendEmptyMessage(SIGN_FAIL);
								}
							}catch(Exception e){
								// A body that fastjson cannot map onto VerificationEntity lands
								// here and is reported as a format error.
								Toast.makeText(UserActivity.this, "接口数据格式不正确", Toast.LENGTH_LONG).show();
								handler.sendEmptyMessage(SIGN_FAIL);
							}
						} else {
							// A null jsonObject means the request produced no body, and it is
							// reported as a request failure.
							Toast.makeText(UserActivity.this, "接口请求失败!", Toast.LENGTH_LONG).show();
							handler.sendEmptyMessage(SIGN_FAIL);
						}
					}
				});
			}
		});
	}

	/**
	 * 签到成功后,把当前用户的签到日期写入数据库
	 */
	private void setSignDatabase() {
		ThreadManager.getShortPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					Dao<UserBean,Integer> userDao = DBHelper.getInstance(UserActivity.this.getBaseContext()).getUserDao();

					// Looks up the row by the userId captured in queryUser and writes today's date
					// into the first match. With no match nothing is stored, and getSign shows
					// "签到" again on the next visit.
					List<UserBean> userBeanlist = userDao.queryBuilder().where().eq("userid", userId).query();
					if(userBeanlist != null && userBeanlist.size() >0){

						UserBean userBean = userBeanlist.get(0);
						userBean.setSigntime(todayDate);
						Log.i(TAG, "date==" + todayDate);

						userDao.update(userBean);

					}

				} catch (SQLException e) {
					Log.i(TAG,"更新签到数据库异常=="+ e.toString());
				}
			}
		});
	}

	private String getparams(String ACTION){
		// Customerid is appended after MD5.setUrl returns, so it is not among the values passed to
		// that call. It stays empty when queryUser found no row.
		return MD5.setUrl(ACTION, Long.toString(System.currentTimeMillis()))+"&Customerid="+customerid;
	}

	@Override
	protected void processData(int msgWhat) {
		switch (msgWhat) {
			// Success clears the busy state and switches the label so later clicks only show the
			// "已签到" toast. It then saves the date on a background thread.
			case SIGN_SUCCESS: {
				isCheck = false;
				loadingView.setVisibility(View.GONE);
				tv_sign.setText("已签到");
				setSignDatabase();
				break;
			}
			// Failure leaves the label as "签到", so the user can try again.
			case SIGN_FAIL: {
				isCheck = false;
				loadingView.setVisibility(View.GONE);
				break;
			}
		}
	}
}
