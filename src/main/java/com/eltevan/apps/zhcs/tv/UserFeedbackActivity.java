/*
 * Lets a logged-in user type feedback and send it to a server, while a focus frame image moves
 * over whichever control has focus. onCreate binds the views and loads the stored user once.
 * Clicking the OK layout checks login and input, shows the loading view, sets isCheck and calls
 * setFeedback. setFeedback builds a GET URL from the text and the user and sends it from a
 * long-task pool; its callback posts a success or fail code, and processData clears isCheck and
 * hides the loading view for either. Both focus listeners share one animator, one location array
 * and the size and offset fields.
 */
package com.eltevan.apps.zhcs.tv;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.eltevan.apps.zhcs.tv.entity.UserBean;
import com.eltevan.apps.zhcs.tv.utils.ApiConstant;
import com.eltevan.apps.zhcs.tv.utils.DBHelper;
import com.eltevan.apps.zhcs.tv.utils.JsonObjectRequestManager;
import com.eltevan.apps.zhcs.tv.utils.ThreadManager;
import com.eltevan.apps.zhcs.tv.view.LoadingView;
import com.eltevan.apps.zhcs.tv.view.ViewWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

public class UserFeedbackActivity extends BaseActivity {
	private static final String TAG = UserFeedbackActivity.class.getSimpleName();
	private PropertyValuesHolder pvhW, pvhH, pvhX, pvhY;
	private ObjectAnimator animator;
	private ImageView appFocus;
	private ViewWrapper wrapper;
	private LoadingView loadingView;
	private TextView head_title;
	/**
	 * Null until queryUser finds a stored row; while null, the OK click only shows a login prompt
	 * and getparams is never reached.
	 */
	private UserBean userBean;
	private int focusWidth, focusHeight, focusTranslationX, focusTranslationY;

	private EditText et_feedback;
	private View layout_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_feedback);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(null, Typeface.BOLD);
		head_title.setText("意见反馈");
		appFocus = (ImageView) findViewById(R.id.app_focus);
		wrapper = new ViewWrapper(appFocus);
		loadingView = (LoadingView) findViewById(R.id.lv_loading);
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		et_feedback.setOnFocusChangeListener(onFocusChangeListener);
		layout_ok = findViewById(R.id.layout_ok);
		layout_ok.setOnFocusChangeListener(onFocusChangeListener1);
		queryUser();
		layout_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userBean == null) {
					Toast.makeText(UserFeedbackActivity.this, "请先登录！", Toast.LENGTH_LONG).show();
				} else {
					if (TextUtils.isEmpty(et_feedback.getText().toString())) {
						Toast.makeText(UserFeedbackActivity.this, "请输入反馈内容！", Toast.LENGTH_LONG).show();
					} else {
						// isCheck stays true until processData handles a result code, so repeated
						// clicks during a request send nothing more.
						if (!isCheck) {
							loadingView.setVisibility(View.VISIBLE);
							isCheck = true;
							setFeedback();
						}
					}

				}
			}
		});
	}

	/** 查询用户信息 */
	private void queryUser() {
		List<UserBean> userBeanlist;
		try {
			userBeanlist = DBHelper.getInstance(getBaseContext()).getUserDao().queryBuilder().query();
			// Takes the first row when the table has several; an empty or null result or a
			// SQLException leaves userBean null.
			if (userBeanlist != null && userBeanlist.size() != 0) {
				userBean = userBeanlist.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private String getparams(String url) {
		// 反馈内容需编码，避免特殊字符破坏请求参数
		String feedback = et_feedback.getText().toString();
		try {
			// Example: "a b&c" becomes "a+b%26c", so the & cannot start a new parameter; if
			// encoding throws, the raw text is sent.
			feedback = URLEncoder.encode(feedback, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The stored user's userid is sent as the telephone value; userBean is non-null here
		// because the click handler checks it before setFeedback runs.
		return url + "?customerid=" + userBean.getCustomerid() + "&aa0504=" + feedback + "&telephone=" + userBean.getUserid();
	}

	private void setFeedback() {
		// The URL and the request are built on a pool thread; the outcome returns only through the
		// message codes below.
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				JsonObjectRequestManager.getManager().addJsonObjectRequest(Method.GET, getparams(ApiConstant.API_FEEDBACK), null, new JsonObjectRequestManager.TaskCallBack() {
					@Override
					public void callBack(JSONObject jsonObject, VolleyError error) {
						// A "success" of "true" reports success; any other answer or an error
						// reports failure. Both release the submit button.
						if (jsonObject != null && jsonObject.optString("success").equals("true")) {
							Log.i(TAG, "反馈接口==" + jsonObject.toString());
							handler.sendEmptyMessage(GET_FEEDBACK_SUCCESS);
						} else {
							handler.sendEmptyMessage(GET_FEEDBACK_FAIL);
						}
					}
				});
			}
		});
	}

	private final int GET_FEEDBACK_SUCCESS = 200;// 反馈成功
	private final int GET_FEEDBACK_FAIL = 201;// 反馈失败
	private boolean isCheck = false;// 防止重复提交

	@Override
	protected void processData(int msgWhat) {
		switch (msgWhat) {
			case GET_FEEDBACK_FAIL:
				// Both outcomes only unlock the button and hide the loading view; no message is
				// shown for either.
				isCheck = false;
				loadingView.setVisibility(View.GONE);
				break;
			case GET_FEEDBACK_SUCCESS:
				isCheck = false;
				loadingView.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	/**
	 * Shared by both focus listeners to receive the focused view's window x at [0] and y at [1].
	 */
	private int[] location = new int[2];

	private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				v.getLocationInWindow(location);
				// The frame grows past the view and shifts up-left by dimension offsets; e.g. a
				// 400-pixel-wide view at x 100, with width 40 and left margin 20, gives a
				// 440-pixel frame at translation 80.
				focusWidth = v.getWidth() + (int) getResources().getDimension(R.dimen.user_feedback_width);
				focusHeight = v.getHeight() + (int) getResources().getDimension(R.dimen.user_feedback_height);
				focusTranslationX = location[0] - (int) getResources().getDimension(R.dimen.user_feedback_leftMargin);
				focusTranslationY = location[1] - (int) getResources().getDimension(R.dimen.user_feedback_topMargin);
				pvhW = PropertyValuesHolder.ofInt("width", focusWidth);
				pvhH = PropertyValuesHolder.ofInt("height", focusHeight);
				// Translations start from the frame's current position, so a move cut off
				// mid-animation continues from where the frame is; width and height give only an
				// end value, so the animator takes their start from the wrapper.
				pvhX = PropertyValuesHolder.ofFloat("TranslationX", appFocus.getTranslationX(), focusTranslationX);
				pvhY = PropertyValuesHolder.ofFloat("TranslationY", appFocus.getTranslationY(), focusTranslationY);
				// One 100 ms animator is created on first focus and later reused with new values,
				// so both listeners drive the same animation.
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
	/**
	 * Same steps as onFocusChangeListener but with the dimension set ending in 1, used for
	 * layout_ok.
	 */
	private OnFocusChangeListener onFocusChangeListener1 = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				v.getLocationInWindow(location);
				focusWidth = v.getWidth() + (int) getResources().getDimension(R.dimen.user_feedback_width1);
				focusHeight = v.getHeight() + (int) getResources().getDimension(R.dimen.user_feedback_height1);
				focusTranslationX = location[0] - (int) getResources().getDimension(R.dimen.user_feedback_leftMargin1);
				focusTranslationY = location[1] - (int) getResources().getDimension(R.dimen.user_feedback_topMargin1);
				pvhW = PropertyValuesHolder.ofInt("width", focusWidth);
				pvhH = PropertyValuesHolder.ofInt("height", focusHeight);
				pvhX = PropertyValuesHolder.ofFloat("TranslationX", appFocus.getTranslationX(), focusTranslationX);
				pvhY = PropertyValuesHolder.ofFloat("TranslationY", appFocus.getTranslationY(), focusTranslationY);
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
}
