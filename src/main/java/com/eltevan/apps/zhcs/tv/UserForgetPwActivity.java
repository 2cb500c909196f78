/*
 * Runs the forgot-password screen on a TV: the user requests an SMS verification code for a phone
 * number, then submits that code with a new 6-character password. Each click starts a request on a
 * pooled thread, and its callback posts one of four message codes through the inherited handler.
 * processData switches on those codes to hide the loading view and reset isCheck, and opens the
 * login screen after a successful change. While isCheck is true, dispatchKeyEvent swallows every
 * key, so the remote cannot move focus during a request. Focus changes slide and resize a single
 * focus-frame image over the focused control.
 */
package com.eltevan.apps.zhcs.tv;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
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
import com.android.volley.VolleyError;
import com.eltevan.apps.zhcs.tv.entity.VerificationEntity;
import com.eltevan.apps.zhcs.tv.utils.ApiConstant;
import com.eltevan.apps.zhcs.tv.utils.JsonObjectRequestManager;
import com.eltevan.apps.zhcs.tv.utils.MD5;
import com.eltevan.apps.zhcs.tv.utils.ThreadManager;
import com.eltevan.apps.zhcs.tv.view.LoadingView;
import com.eltevan.apps.zhcs.tv.view.ViewWrapper;

import org.json.JSONObject;

public class UserForgetPwActivity extends BaseActivity{
	private static final String TAG = UserForgetPwActivity.class.getSimpleName();
	/**
	 * Message codes posted by the request callbacks; processData switches on exactly these four
	 * values.
	 */
	private final int VERIFICATION_SUCCESS = 200;//获取验证码成功
	private final int VERIFICATION_FAIL = 201;//获取验证码失败
	private final int REGISTER_SUCCESS = 300;//修改密码成功
	private final int REGISTER_FAIL = 301;//修改密码失败
	/**
	 * Holds the last parsed response; both the verification and the password callbacks overwrite
	 * it.
	 */
	private VerificationEntity verificationEntity;
	private TextView  head_title;
	private ImageView  appFocus;//焦点
	private EditText et_phone,et_verification,et_password;//手机号码、验证码、密码
	private View  layout_verification,viewOk;//TV端的按钮
	private LoadingView loadingView;
	/**
	 * True from the moment a request starts until processData handles its result code;
	 * dispatchKeyEvent and the layout_ok branch both read it.
	 */
	private boolean isCheck = false;//控制点击事件
	private ViewWrapper wrapper ;
	private ObjectAnimator animator;
	/**
	 * Target size and position of the focus frame, recomputed on every focus gain.
	 */
	private int focusWidth, focusHeight,focusTranslationX,focusTranslationY;
	private PropertyValuesHolder  pvhW,pvhH,pvhX,pvhY;
	/**
	 * Reused buffer that getLocationInWindow fills with window x and y.
	 */
	private int[] location = new int[2];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_forget_pw);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(null, Typeface.BOLD);
		head_title.setText("忘记密码");
		
		//获取验证码的按钮
		layout_verification = findViewById(R.id.layout_verification);
		layout_verification.setOnClickListener(onClickListenerImpl);
		layout_verification.setOnFocusChangeListener(onFocusChangeListener);
		
		//实现tv端的焦点框
		appFocus = (ImageView) findViewById(R.id.app_focus);
		// The animator targets this wrapper with "width" and "height" properties, not the
		// ImageView itself.
		wrapper = new ViewWrapper(appFocus);
		
		//初始化loading页面
		loadingView = (LoadingView) findViewById(R.id.lv_loading);
		
		//初始化手机号码、验证码、密码
		et_phone = (EditText) findViewById(R.id.et_phone);
		// Phone input type gives a numeric keypad for the number and the code.
		et_phone.setInputType(InputType.TYPE_CLASS_PHONE);
		et_verification = (EditText) findViewById(R.id.et_verification);
		et_verification.setInputType(InputType.TYPE_CLASS_PHONE);
		et_password = (EditText) findViewById(R.id.et_password);
		
		//修改密码按钮
		viewOk = findViewById(R.id.layout_ok);
		
		
		//pressed focus事件
		et_phone.setOnClickListener(onClickListenerImpl);
		et_verification.setOnClickListener(onClickListenerImpl);
		et_password.setOnClickListener(onClickListenerImpl);
		viewOk.setOnClickListener(onClickListenerImpl);
		
		//focus焦点框事件
		et_phone.setOnFocusChangeListener(onFocusChangeListener);
		et_verification.setOnFocusChangeListener(onFocusChangeListener);
		et_password.setOnFocusChangeListener(onFocusChangeListener);
		viewOk.setOnFocusChangeListener(onFocusChangeListener);
	}
	
	//点击
	private View.OnClickListener onClickListenerImpl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_verification://获取验证码的按钮
				// An empty phone number shows a toast and sends nothing; isCheck stays false, so
				// keys still work.
				if (TextUtils.isEmpty(et_phone.getText().toString())) {
					Toast.makeText(UserForgetPwActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();
					break;
				}
				// Set before the request so keys are blocked until processData clears it on
				// success or failure.
				isCheck = true;
				loadingView.setVisibility(View.VISIBLE);
				getVerifyCode();
				break;
				
			case R.id.layout_ok:// 修改密码按钮
				if (TextUtils.isEmpty(et_phone.getText().toString())) {
					Toast.makeText(UserForgetPwActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();
					break;
				}
				if (TextUtils.isEmpty(et_verification.getText().toString())) {
					Toast.makeText(UserForgetPwActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
					break;
				}
				// The length must be exactly 6: "12345" and "1234567" are both rejected before any
				// request is sent.
				if (et_password.getText().toString().length() != 6) {
					Toast.makeText(UserForgetPwActivity.this, "请输入6位密码", Toast.LENGTH_LONG).show();
					break;
				}
				// A second press while a change request is pending is ignored.
				if (isCheck == false) {
					loadingView.setVisibility(View.VISIBLE);
					isCheck = true;
					setPassword();// 修改密码
				}
				break;
			case R.id.et_phone://手机号码输入框
				//切换键盘
				setkeyboard();
				break;
			case R.id.et_verification:
				//切换键盘
				setkeyboard();
				break;
			case R.id.et_password:
				//切换键盘
				setkeyboard();
				break;
			case R.id.et_password1:
				//切换键盘
				setkeyboard();
				break;
			}
		}
	};
	//焦点动画的实现
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only focus gain moves the frame; on focus loss nothing happens, and the newly
			// focused view's callback moves it.
			if (hasFocus) {
				v.getLocationInWindow(location);
				// The frame is larger than the view by the dimension value: if user_login_width
				// were 20px, a 200px-wide field would get a 220px frame.
				focusWidth = v.getWidth() + (int) getResources().getDimension(R.dimen.user_login_width);
				focusHeight = v.getHeight() + (int) getResources().getDimension(R.dimen.user_login_height);
				
				// Window coordinates are shifted up and left by the margin dimensions so the
				// larger frame surrounds the view.
				focusTranslationX = location[0] - (int) getResources().getDimension(R.dimen.user_login_leftMargin);
				focusTranslationY = location[1] - (int) getResources().getDimension(R.dimen.user_login_topMargin);
				
				pvhW = PropertyValuesHolder.ofInt("width", focusWidth);
				pvhH = PropertyValuesHolder.ofInt("height", focusHeight);
				// X and Y animate from the frame's current translation, so it slides from the
				// previous control; width and height give only end values, so ObjectAnimator reads
				// their start values from the wrapper.
				pvhX = PropertyValuesHolder.ofFloat("TranslationX", appFocus.getTranslationX(), focusTranslationX);
				pvhY = PropertyValuesHolder.ofFloat("TranslationY", appFocus.getTranslationY(), focusTranslationY);

				// The animator is created once with a 100 ms duration; later focus changes reuse
				// it, replacing its values and restarting it.
				if (animator == null) {
					animator = ObjectAnimator.ofPropertyValuesHolder(wrapper, pvhW, pvhH, pvhX, pvhY).setDuration(100);
				} else {
					animator.setTarget(wrapper);
					animator.setValues(pvhW, pvhH, pvhX, pvhY);
				}
				animator.start();
			}
		}
	};
	//切换键盘的显示状态
	private void setkeyboard(){
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's visibility rather than forcing it open.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	//构建获取验证码参数
	private String getparams(String param) {
		// The URL comes from MD5.setUrl with the endpoint and the current time in milliseconds,
		// followed by the phone number and the fixed verifyCodeType 1002.
		return MD5.setUrl(param, Long.toString(System.currentTimeMillis())) + "&telephone="
				+ et_phone.getText().toString() + "&verifyCodeType=" + 1002;
	}
	
	
	private void getVerifyCode() {
		// The request is queued from a pooled thread; the callback receives a non-null result on
		// success, and only the result is checked, not the error.
		ThreadManager.getLongPool().execute(new Runnable() {
			
			@Override
			public void run() {
				JsonObjectRequestManager.getManager().addJsonObjectRequest(com.android.volley.Request.Method.GET, getparams(ApiConstant.API_PHONE_VERIFYCODE), null, 
						new JsonObjectRequestManager.TaskCallBack() {
					
					@Override
					public void callBack(JSONObject result, VolleyError error) {
						if (result != null) {
							Log.i(TAG, "验证码接口==" + result.toString());
							try {
								verificationEntity = JSON.parseObject(result.toString(), VerificationEntity.class);
								// Success means the response's success field is the string "true";
								// any other value shows the server's msg text and posts
								// VERIFICATION_FAIL.
								if (verificationEntity != null && verificationEntity.getSuccess().equals("true")) {
									Toast.makeText(UserForgetPwActivity.this, "验证码发送成功！", Toast.LENGTH_LONG).show();
									handler.sendEmptyMessage(VERIFICATION_SUCCESS);
								} else {
									Toast.makeText(UserForgetPwActivity.this, verificationEntity.getMsg(), Toast.LENGTH_LONG).show();
									handler.sendEmptyMessage(VERIFICATION_FAIL);
								}
							} catch (Exception e) {
								// A parse failure or a missing field lands here and still posts
								// the fail code, so the loading view is hidden and keys are
								// unblocked.
								Toast.makeText(UserForgetPwActivity.this, "接口数据格式不正确", Toast.LENGTH_LONG).show();
								handler.sendEmptyMessage(VERIFICATION_FAIL);
							}
						} else {
							Toast.makeText(UserForgetPwActivity.this, "接口请求失败!", Toast.LENGTH_LONG).show();
							handler.sendEmptyMessage(VERIFICATION_FAIL);
						}
					}
				});
			
			}
		});
	}
	
	//构建修改密码参数
	private String getPasswordParams(String param) {
		String data = MD5.setUrl(param, Long.toString(System.currentTimeMillis())) + "&Telephone="
				+ et_phone.getText().toString() + "&verifyCode=" + et_verification.getText().toString();
		// The new password is appended only as an MD5 digest of phone number + password_key +
		// password, never as plain text.
		data += "&newpassword=" + MD5.getMD5(et_phone.getText() + ApiConstant.password_key + et_password.getText());
		return data;
	}
	
	/**
	 * Follows the same flow as getVerifyCode, with the password endpoint and the REGISTER_ codes.
	 */
	private void setPassword() {
		
		ThreadManager.getLongPool().execute(new Runnable() {
			
			@Override
			public void run() {
				JsonObjectRequestManager.getManager().addJsonObjectRequest(com.android.volley.Request.Method.GET, getPasswordParams(ApiConstant.API_FORGET_PW), null, 
						new JsonObjectRequestManager.TaskCallBack() {
					
					@Override
					public void callBack(JSONObject result, VolleyError error) {
						if (result != null) {
							Log.i(TAG, "修改密码接口==" + result.toString());
							try {
								verificationEntity = JSON.parseObject(result.toString(), VerificationEntity.class);
								if (verificationEntity != null && verificationEntity.getSuccess().equals("true")) {
									Toast.makeText(UserForgetPwActivity.this, "密码修改成功，请登录", Toast.LENGTH_LONG).show();
									handler.sendEmptyMessage(REGISTER_SUCCESS);
								} else {
									Toast.makeText(UserForgetPwActivity.this, verificationEntity.getMsg(), Toast.LENGTH_LONG).show();
									handler.sendEmptyMessage(REGISTER_FAIL);
								}
							} catch (Exception e) {
								Toast.makeText(UserForgetPwActivity.this, "接口数据格式不正确", Toast.LENGTH_LONG).show();
								handler.sendEmptyMessage(REGISTER_FAIL);
							}
						} else {
							Toast.makeText(UserForgetPwActivity.this, "接口请求失败!", Toast.LENGTH_LONG).show();
							handler.sendEmptyMessage(REGISTER_FAIL);
						}
					}
				});
			}
		});
	}
	
	@Override
	protected void processData(int msgWhat) {
		switch (msgWhat) {
		case VERIFICATION_SUCCESS:
			// Every branch resets isCheck and hides the loading view, so any outcome returns
			// control to the remote.
			isCheck = false;
			loadingView.setVisibility(View.GONE);
			break;
		case VERIFICATION_FAIL:
			isCheck = false;
			loadingView.setVisibility(View.GONE);
			break;
		case REGISTER_SUCCESS:
			isCheck = false;
			loadingView.setVisibility(View.GONE);
			// A successful change opens the login screen; this activity is not finished here.
			Intent intent = new Intent();
			intent.setClass(this, UserLoginActivity.class);
			startActivity(intent);
			break;
		case REGISTER_FAIL:
			isCheck = false;
			loadingView.setVisibility(View.GONE);
			break;
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.i(TAG, "dispatchKeyEvent----");
		// Returning true consumes every key, including Back, while a request is pending.
		if (isCheck) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
