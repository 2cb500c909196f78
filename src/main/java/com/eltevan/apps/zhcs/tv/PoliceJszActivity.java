/*
 * Lets a TV user look up driving licence data from two typed values and shows the answer in
 * PoliceResultActivity. A click on the OK view checks both EditTexts, sets isCheck and shows the
 * loading view. getJszInfo then builds a signed GET URL on a pool thread and parses the JSON reply
 * into policeJszEntity. Outcomes go out as message codes on handler, and processData saves the
 * entity locally, starts the result screen and clears isCheck. The history view reads every stored
 * row through getDatabase and hands them over the same way. One shared ObjectAnimator slides the
 * appFocus frame onto whichever view gains focus.
 */
package com.eltevan.apps.zhcs.tv;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.j256.ormlite.dao.Dao;
import com.eltevan.apps.zhcs.tv.entity.PoliceJszEntity;
import com.eltevan.apps.zhcs.tv.utils.ApiConstant;
import com.eltevan.apps.zhcs.tv.utils.DBHelper;
import com.eltevan.apps.zhcs.tv.utils.JsonObjectRequestManager;
import com.eltevan.apps.zhcs.tv.utils.MD5;
import com.eltevan.apps.zhcs.tv.utils.ThreadManager;
import com.eltevan.apps.zhcs.tv.view.LoadingView;
import com.eltevan.apps.zhcs.tv.view.ViewWrapper;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PoliceJszActivity extends BaseActivity{
	
	private static final String TAG = PoliceJszActivity.class.getSimpleName();
	
	/**
	 * processData switches on these codes and on GET_DB_SUCCESS and GET_DB_FAIL, so all four
	 * values must stay distinct.
	 */
	private final int CAR_GET_SUCCESS = 200;
	private final int CAR_GET_FAIL = 201;
	
	/**
	 * Stays true from the OK click until processData handles a result code. While it is true,
	 * dispatchKeyEvent consumes every key, and further OK clicks start no new request.
	 */
	private boolean isCheck = false;
	
	private TextView head_title;
	
	private TextView tv_history;
	
	private EditText etSfz, etDabh;
	private View viewOk;
	
	private LoadingView loadingView;
	
	private ImageView appFocus;
	private ViewWrapper wrapper;
	private int focusWidth;
	private int focusHeight;
	private int focusTranslationX;
	private int focusTranslationY;
	/**
	 * Reused by getLocationInWindow: it holds the focused view's window x at index 0 and y at
	 * index 1.
	 */
	private int[] location = new int[2];
	/**
	 * Created on the first focus change and retargeted after that, so a single animator serves
	 * every focus move.
	 */
	private ObjectAnimator animator;
	private PropertyValuesHolder pvhW, pvhH, pvhX, pvhY;
	
	/**
	 * Set on a pool thread by the query callback, then read by processData when it handles
	 * CAR_GET_SUCCESS.
	 */
	private PoliceJszEntity policeJszEntity;
	
	private final int GET_DB_SUCCESS = 300;
	private final int GET_DB_FAIL = 301;
	/**
	 * getDatabase replaces this with every stored row. A successful query replaces the contents
	 * with its single entity.
	 */
	private List<PoliceJszEntity> carList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_police_jsz);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(null, Typeface.BOLD);
		head_title.setText("驾驶证查询");
		
		appFocus = (ImageView) findViewById(R.id.app_focus);
    	wrapper = new ViewWrapper(appFocus);
    	loadingView = (LoadingView) findViewById(R.id.lv_loading);
		tv_history = (TextView) findViewById(R.id.tv_history);
		tv_history.setOnFocusChangeListener(onFocusChangeListener);
		tv_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDatabase();
			}
		});
		
		etSfz = (EditText) findViewById(R.id.et_sfz);
		etDabh = (EditText) findViewById(R.id.et_dabh);
		viewOk = findViewById(R.id.layout_ok);
		
		etSfz.setOnClickListener(onClickListenerImpl);
		etDabh.setOnClickListener(onClickListenerImpl);
		viewOk.setOnClickListener(onClickListenerImpl);
		
		etSfz.setOnFocusChangeListener(onFocusChangeListener);
		etDabh.setOnFocusChangeListener(onFocusChangeListener);
		viewOk.setOnFocusChangeListener(onFocusChangeListener);
	}
	
	/**
	 * toggleSoftInput opens the keyboard if it is hidden and closes it if it is shown, so a second
	 * click on a field hides it again.
	 */
	private void setkeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
	}
	
	/** 
	 * @Title: getparams 
	 * @Description: 拼接查询请求的URL及参数 
	 * @return 
	 * String 
	 */
	private String getparams(String url){
		// MD5.setUrl gets the endpoint and the current time in milliseconds as a string, and its
		// output starts the URL. Both field values are appended as typed, giving a tail of
		// &sfzmhm=X&dahm=Y&isdisplayall=1.
		StringBuffer params = new StringBuffer();
		params.append(MD5.setUrl(url, Long.toString(System.currentTimeMillis())));
		
		//参数
		params.append("&sfzmhm=" + etSfz.getText().toString());
		params.append("&dahm=" + etDabh.getText().toString());
		params.append("&isdisplayall=1");
		
		return params.toString();
	}
	
	/** 
	 * @Title: getJszInfo 
	 * @Description: 获取信息 
	 */
	private void getJszInfo(){
		// The request is queued from a long-pool thread. Every path in the callback sends exactly
		// one CAR_GET_SUCCESS or CAR_GET_FAIL, so isCheck is always released.
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				JsonObjectRequestManager.getManager().addJsonObjectRequest(Request.Method.GET, getparams(ApiConstant.API_POLICE_JSZ), null, new JsonObjectRequestManager.TaskCallBack() {
					@Override
					public void callBack(JSONObject result, VolleyError error) {
						if (result != null) {
							Log.i(TAG, "驾驶证信息查询接口==" + result.toString());
							try {
								// If the success key is missing, this throws and the error is only
								// logged, so parsing goes on below. Only the literal string false
								// stops the flow here.
								if(result.getString("success").equals("false")){
									Toast.makeText(PoliceJszActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
									handler.sendEmptyMessage(CAR_GET_FAIL);
									return;
								}
							} catch (Exception e) {
								Log.i(TAG, "Exception==" + e.toString());
							}
							try {
								//解析一层集合
								String json = result.getJSONObject("datas").getString("data");
								policeJszEntity = JSON.parseObject(json, PoliceJszEntity.class);
								if(policeJszEntity != null){
									handler.sendEmptyMessage(CAR_GET_SUCCESS);
								}else{
									Toast.makeText(PoliceJszActivity.this, "接口数据格式不正确", Toast.LENGTH_LONG).show();
									handler.sendEmptyMessage(CAR_GET_FAIL);
								}
							} catch (Exception e) {
								Toast.makeText(PoliceJszActivity.this, "接口数据格式不正确", Toast.LENGTH_LONG).show();
								handler.sendEmptyMessage(CAR_GET_FAIL);
							}
						} else {
							// request failed: release the key lock and hide the loading view
							handler.sendEmptyMessage(CAR_GET_FAIL);
						}
					}
				});
			}
		});
	}

	@Override
	protected void processData(int msgWhat) {
		// The intent and bundle are built up front but only the two success cases use them.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (msgWhat) {
		case CAR_GET_SUCCESS:
			// Saving runs on a pool thread and is not awaited, so the result screen may start
			// before the row is written.
			setDatabase(policeJszEntity);
			
			// The list is replaced by the one fresh entity, so the result screen shows this query
			// alone rather than the stored history.
			carList.clear();
			carList.add(policeJszEntity);
			intent.setClass(PoliceJszActivity.this, PoliceResultActivity.class);
			// PoliceResultActivity reads this list back from the carList extra, and type jsz with
			// type1 query picks its title.
			bundle.putSerializable("carList", (Serializable) carList);
			intent.putExtras(bundle);
			intent.putExtra("type", "jsz");
			intent.putExtra("type1", "query");
			startActivity(intent);
			
			isCheck = false;
			loadingView.setVisibility(View.GONE);
			break;
		case CAR_GET_FAIL:
			isCheck = false;
			loadingView.setVisibility(View.GONE);
			break;
			
		case GET_DB_SUCCESS:
			intent.setClass(PoliceJszActivity.this, PoliceResultActivity.class);
			bundle.putSerializable("carList", (Serializable) carList);
			intent.putExtras(bundle);
			intent.putExtra("type", "jsz");
			intent.putExtra("type1", "history");
			startActivity(intent);
			
			isCheck = false;
			loadingView.setVisibility(View.GONE);
			break;
			
		case GET_DB_FAIL:
			Toast.makeText(PoliceJszActivity.this, "没有查询结果！", Toast.LENGTH_LONG).show();
			isCheck = false;
			loadingView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Replaces carList with every stored row on a short-pool thread. An empty result sends
	 * GET_DB_FAIL and a non-empty one sends GET_DB_SUCCESS. A null list or a SQLException sends no
	 * message, only a log line.
	 */
	private void getDatabase(){
		ThreadManager.getShortPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					Dao<PoliceJszEntity, Integer> carDao = DBHelper.getInstance(getBaseContext()).getPoliceJszDao();
					carList = carDao.queryBuilder().query();
					if(carList != null && carList.size() == 0){
						handler.sendEmptyMessage(GET_DB_FAIL);
					}else if(carList != null && carList.size() > 0){
						handler.sendEmptyMessage(GET_DB_SUCCESS);
					}
				} catch (SQLException e) {
					Log.i(TAG, "数据库查询异常==" + e.toString());
				}
			}
		});
	}
	
	/**
	 * Stamps info with the current time as yyyy-MM-dd HH:mm:ss, then looks up rows with the same
	 * sfzmhm. If there are none, info is written with createOrUpdate. Otherwise only the time on
	 * the first match is refreshed and that row updated, so its other fields keep their stored
	 * values.
	 */
	private void setDatabase(final PoliceJszEntity info){
		ThreadManager.getShortPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());  
					info.setTime(formatter.format(curDate));
					Dao<PoliceJszEntity, Integer> carDao = DBHelper.getInstance(getBaseContext()).getPoliceJszDao();
					List<PoliceJszEntity> carList = carDao.queryBuilder().where().eq("sfzmhm", info.getSfzmhm()).query();
					if(carList != null && carList.size() == 0){
						carDao.createOrUpdate(info);
						Log.i(TAG, "写入数据库成功");
					}else if(carList != null && carList.size() > 0){
						carList.get(0).setTime(formatter.format(curDate));
						carDao.update(carList.get(0));
						Log.i(TAG, "更新数据库成功");
					}
				} catch (SQLException e) {
					Log.i(TAG, "数据库操作异常==" + e.toString());
				}
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.i(TAG, "dispatchKeyEvent----");
		// 查询进行中时屏蔽按键
		return isCheck ? true : super.dispatchKeyEvent(event);	
	}
	
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				v.getLocationInWindow(location);
				
				// The frame is the focused view's size plus fixed padding, moved up and left by
				// fixed margins. For example, a 200x60 view at (100,50), with 20 px padding and 10
				// px margins, gives a 220x80 frame at (90,40).
				focusWidth = v.getWidth() + (int)getResources().getDimension(R.dimen.police_car_width);
				focusHeight = v.getHeight() + (int)getResources().getDimension(R.dimen.police_car_height);

				focusTranslationX = location[0] - (int)getResources().getDimension(R.dimen.police_car_leftMargin);
				focusTranslationY = location[1] - (int)getResources().getDimension(R.dimen.police_car_topMargin);
				
				// Width and height animate from the wrapper's current values to the targets. The
				// translations start from appFocus's current offsets, and the whole move lasts 100
				// ms.
				pvhW = PropertyValuesHolder.ofInt("width", focusWidth);
				pvhH = PropertyValuesHolder.ofInt("height", focusHeight);
				pvhX = PropertyValuesHolder.ofFloat("TranslationX", appFocus.getTranslationX(), focusTranslationX);
				pvhY = PropertyValuesHolder.ofFloat("TranslationY", appFocus.getTranslationY(), focusTranslationY);
				if(animator == null){
					animator = ObjectAnimator.ofPropertyValuesHolder(wrapper, pvhW, pvhH, pvhX, pvhY).setDuration(100);
				}else{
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
			//身份证号码
			case R.id.et_sfz:
				setkeyboard();
				break;
			//档案编号
			case R.id.et_dabh:
				setkeyboard();
				break;
			//查询
			case R.id.layout_ok:
				Log.i(TAG, "onClick R.id.layout_ok");
				// Both fields must be non-empty. The first empty one gets a toast, and nothing
				// else happens.
				String sfz = etSfz.getText().toString();
				String dabh = etDabh.getText().toString();
				if(TextUtils.isEmpty(sfz)){
					Toast.makeText(PoliceJszActivity.this, "请输入身份证号码", Toast.LENGTH_LONG).show();
					return;
				}
				if(TextUtils.isEmpty(dabh)){
					Toast.makeText(PoliceJszActivity.this, "请输入档案编号", Toast.LENGTH_LONG).show();
					return;
				}
				// The loading view and the lock are set before the request starts, so a click
				// during a running query does nothing.
				if(!isCheck){
					loadingView.setVisibility(View.VISIBLE);
					isCheck = true;
					getJszInfo();
				}
				break;
			default:
				break;
			}
		}
	};
}
