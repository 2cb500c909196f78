/*
 * Runs a phone-number registration screen: the user requests a verification code for a phone
 * number, then submits that code plus a six-character password typed twice. Both requests are
 * built as GET URLs and queued from a background pool through JsonObjectRequestManager. Each
 * callback parses the reply into VerificationEntity and posts a result code that processData
 * switches on. The isCheck flag links these steps: it is set before a request starts, makes
 * dispatchKeyEvent swallow every key event while true, and is cleared by every result code. One
 * focus listener, shared by the wired controls, animates a single highlight image onto whichever
 * of them gains focus.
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
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.eltevan.apps.zhcs.tv.entity.VerificationEntity;
import com.eltevan.apps.zhcs.tv.utils.ApiConstant;
import com.eltevan.apps.zhcs.tv.utils.JsonObjectRequestManager;
import com.eltevan.apps.zhcs.tv.utils.MD5;
import com.eltevan.apps.zhcs.tv.utils.ThreadManager;
import com.eltevan.apps.zhcs.tv.view.LoadingView;
import com.eltevan.apps.zhcs.tv.view.ViewWrapper;

import org.json.JSONObject;

public class UserRegisterActivity extends BaseActivity {

    private static final String TAG = UserRegisterActivity.class.getSimpleName();
    private TextView head_title;
    private EditText et_phone, et_verification, et_password, et_password1;
    private LoadingView loadingView;
    /**
     * Holds the last parsed reply; the code request and the register request both write it, so it
     * reflects whichever callback ran last.
     */
    private VerificationEntity verificationEntity;
    /**
     * Result codes posted from the request callbacks and read back by one switch in processData,
     * so all four values must differ or the case labels would not compile.
     */
    private final int VERIFICATION_SUCCESS = 200;//获取验证码成功
    private final int VERIFICATION_FAIL = 201;//获取验证码失败
    private final int REGISTER_SUCCESS = 300;//注册成功
    private final int REGISTER_FAIL = 301;//注册失败
    private View layout_verification, viewOk;
    /**
     * True from the moment a request starts until processData receives its result code; meanwhile
     * key input is swallowed and a second register submit is skipped.
     */
    private boolean isCheck = false;
    private ImageView appFocus;
    /**
     * Animation target standing in for appFocus; the animator sets width, height and translation
     * through it, so it must exist before the first focus change arrives.
     */
    private ViewWrapper wrapper;
    /**
     * Property holders rebuilt on each focus gain and swapped into the shared animator.
     */
    private PropertyValuesHolder pvhW;
    private PropertyValuesHolder pvhH;
    private PropertyValuesHolder pvhX;
    private PropertyValuesHolder pvhY;
    /**
     * Created on the first focus gain and retargeted afterwards, so one animator object serves
     * every highlight move.
     */
    private ObjectAnimator animator;
    private int focusTranslationX;
    private int focusTranslationY;
    private int focusWidth;
    private int focusHeight;
    /**
     * Reused buffer for getLocationInWindow, filled with the focused view's x and y in window
     * pixels.
     */
    private int[] location = new int[2];

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Losing focus does nothing; the highlight stays where it is until the next view gains
            // focus and pulls it over.
            if (hasFocus) {
                v.getLocationInWindow(location);
                // The highlight is larger than the view and shifted up-left by the dimen margins;
                // for example, a view at x=400 and 300 wide, with a width dimen of 20 and a left
                // margin of 10, gives a highlight 320 wide at translationX 390. getDimension
                // returns pixels as a float, and the cast truncates it.
                focusWidth = v.getWidth() + (int) getResources().getDimension(R.dimen.user_login_width);
                focusHeight = v.getHeight() + (int) getResources().getDimension(R.dimen.user_login_height);
                focusTranslationX = location[0] - (int) getResources().getDimension(R.dimen.user_login_leftMargin);
                focusTranslationY = location[1] - (int) getResources().getDimension(R.dimen.user_login_topMargin);

                // With only an end value, ObjectAnimator reads the start width and height from the
                // wrapper's getters when the animation starts.
                pvhW = PropertyValuesHolder.ofInt("width", focusWidth);
                pvhH = PropertyValuesHolder.ofInt("height", focusHeight);
                // Starting from the current translation lets a new move continue smoothly from
                // wherever the highlight sits, even partway through the previous animation.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or every findViewById call below would return null.
        setContentView(R.layout.activity_user_register);
        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setTypeface(null, Typeface.BOLD);
        head_title.setText("注册");

        layout_verification = findViewById(R.id.layout_verification);
        layout_verification.setOnClickListener(onClickListenerImpl);
        layout_verification.setOnFocusChangeListener(onFocusChangeListener);

        appFocus = (ImageView) findViewById(R.id.app_focus);
        wrapper = new ViewWrapper(appFocus);

        loadingView = (LoadingView) findViewById(R.id.lv_loading);
        et_phone = (EditText) findViewById(R.id.et_phone);
        // Phone input type brings up a numeric keypad for the phone number and the verification
        // code.
        et_phone.setInputType(InputType.TYPE_CLASS_PHONE);
        et_verification = (EditText) findViewById(R.id.et_verification);
        et_verification.setInputType(InputType.TYPE_CLASS_PHONE);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password1 = (EditText) findViewById(R.id.et_password1);
        viewOk = findViewById(R.id.layout_ok);

        // The four edit fields only toggle the keyboard when clicked; just layout_verification and
        // layout_ok start requests.
        et_phone.setOnClickListener(onClickListenerImpl);
        et_verification.setOnClickListener(onClickListenerImpl);
        et_password.setOnClickListener(onClickListenerImpl);
        et_password1.setOnClickListener(onClickListenerImpl);
        viewOk.setOnClickListener(onClickListenerImpl);


        et_phone.setOnFocusChangeListener(onFocusChangeListener);
        et_verification.setOnFocusChangeListener(onFocusChangeListener);
        et_password.setOnFocusChangeListener(onFocusChangeListener);
        et_password1.setOnFocusChangeListener(onFocusChangeListener);
        viewOk.setOnFocusChangeListener(onFocusChangeListener);

    }

    private View.OnClickListener onClickListenerImpl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.et_phone:
                    setkeyboard();
                    break;
                case R.id.et_verification:
                    setkeyboard();
                    break;
                case R.id.et_password:
                    setkeyboard();
                    break;
                case R.id.et_password1:
                    setkeyboard();
                    break;

                case R.id.layout_verification:
                    // Only the phone is required before a code is requested; isCheck is set before
                    // the request so key input stays blocked until the result code clears it.
                    if (TextUtils.isEmpty(et_phone.getText().toString())) {
                        Toast.makeText(UserRegisterActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();
                        return;
                    }
                    isCheck = true;
                    loadingView.setVisibility(View.VISIBLE);
                    getVerifyCode();
                    break;
                case R.id.layout_ok:
                    // Checks run in a fixed order and stop at the first failure: phone, code,
                    // password length, confirmation length, then whether the two match.
                    if (TextUtils.isEmpty(et_phone.getText().toString())) {
                        Toast.makeText(UserRegisterActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (TextUtils.isEmpty(et_verification.getText().toString())) {
                        Toast.makeText(UserRegisterActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the character count is checked: "12345" and "1234567" both stop here,
                    // while any six characters pass.
                    if (et_password.getText().toString().length() != 6) {
                        Toast.makeText(UserRegisterActivity.this, "请输入6位密码", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (et_password1.getText().toString().length() != 6) {
                        Toast.makeText(UserRegisterActivity.this, "请输入6位密码", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!et_password.getText().toString().equals(et_password1.getText().toString())) {
                        Toast.makeText(UserRegisterActivity.this, "两次输入密码不一致", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Skips the submit while another request is still in flight, so at most one
                    // register request runs from this button at a time.
                    if (!isCheck) {
                        loadingView.setVisibility(View.VISIBLE);
                        isCheck = true;
                        getRegister();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置键盘
     */
    private void setkeyboard() {
        InputMethodManager imd = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling opens the soft keyboard when it is hidden and closes it when it is shown, so
        // each click on a field flips it.
        imd.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * MD5.setUrl builds the signed base URL from the API path and the current millisecond time;
     * the phone number and code type are then appended as plain query parameters.
     */
    private String getparams(String api) {
        String params = MD5.setUrl(api, Long.toString(System.currentTimeMillis()));
        params = params + "&telephone=" + et_phone.getText().toString() + "&verifyCodeType=1001";
        return params;
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // The request is only queued from a pool thread; the reply arrives later in the callback
        // below.
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                JsonObjectRequestManager.getManager().addJsonObjectRequest(Request.Method.GET,
                        getparams(ApiConstant.API_PHONE_VERIFYCODE), null,
                        new JsonObjectRequestManager.TaskCallBack() {
                            @Override
                            public void callBack(JSONObject jsonObject,
                                                 VolleyError volleyError) {

                                // A null jsonObject covers every failed request; volleyError is
                                // not read.
                                if (jsonObject != null) {
                                    Log.i(TAG, "验证码接口==" + jsonObject.toString());
                                    try {
                                        verificationEntity = JSON.parseObject(jsonObject.toString(), VerificationEntity.class);

                                        // success is compared as the string "true"; a null entity
                                        // or a null success field throws inside the try, so such a
                                        // reply ends in the catch branch with the format message.
                                        if (verificationEntity != null
                                                && verificationEntity.getSuccess().equals("true")) {
                                            Toast.makeText(UserRegisterActivity.this, "验证码发送成功", Toast.LENGTH_LONG).show();
                                            handler.sendEmptyMessage(VERIFICATION_SUCCESS);
                                        } else {
                                            // Whatever the server sent as msg is shown, then the
                                            // fail code releases isCheck.
                                            Toast.makeText(UserRegisterActivity.this, verificationEntity.getMsg(), Toast.LENGTH_LONG).show();
                                            handler.sendEmptyMessage(VERIFICATION_FAIL);
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(UserRegisterActivity.this, "接口数据格式不正确", Toast.LENGTH_LONG).show();
                                        handler.sendEmptyMessage(VERIFICATION_FAIL);
                                    }
                                } else {
                                    Toast.makeText(UserRegisterActivity.this, "接口请求失败!", Toast.LENGTH_LONG).show();
                                    handler.sendEmptyMessage(VERIFICATION_FAIL);
                                }

                            }
                        });
            }
        });

    }

    /**
     * Builds the register URL from the same signed base as getparams, adding the phone, the
     * verification code and a hash of the password.
     */
    private String getRegisterParams(String api) {
        String params = MD5.setUrl(api, Long.toString(System.currentTimeMillis()));
        params = params + "&Telephone=" + et_phone.getText().toString() + "&verifyCode=" + et_verification.getText().toString();
        // The query carries only an MD5 of the phone, password_key and password joined in that
        // order, not the password itself; concatenating the Editable values uses their text.
        params = params + "&password=" + MD5.getMD5(et_phone.getText() + ApiConstant.password_key + et_password.getText());
        return params;
    }

    /**
     * 注册
     */
    private void getRegister() {
        // Same request flow as getVerifyCode, but the result codes lead to the login screen on
        // success.
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                JsonObjectRequestManager.getManager().addJsonObjectRequest(Request.Method.GET,
                        getRegisterParams(ApiConstant.API_REGISTER), null,
                        new JsonObjectRequestManager.TaskCallBack() {
                            @Override
                            public void callBack(JSONObject jsonObject,
                                                 VolleyError volleyError) {
                                if (jsonObject != null) {
                                    Log.i(TAG, "注册接口==" + jsonObject.toString());
                                    try {
                                        // Register replies use the same entity type and
                                        // success/msg fields as the code reply, and overwrite the
                                        // shared field.
                                        verificationEntity = JSON.parseObject(jsonObject.toString(), VerificationEntity.class);
                                        if (verificationEntity != null
                                                && verificationEntity.getSuccess().equals("true")) {
                                            Toast.makeText(UserRegisterActivity.this, "注册成功,请登录！", Toast.LENGTH_LONG).show();
                                            handler.sendEmptyMessage(REGISTER_SUCCESS);
                                        } else {
                                            Toast.makeText(UserRegisterActivity.this, verificationEntity.getMsg(), Toast.LENGTH_LONG).show();
                                            handler.sendEmptyMessage(REGISTER_FAIL);
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(UserRegisterActivity.this, "接口数据格式不正确！", Toast.LENGTH_LONG).show();
                                        handler.sendEmptyMessage(REGISTER_FAIL);
                                    }
                                } else {
                                    Toast.makeText(UserRegisterActivity.this, "接口请求失败!", Toast.LENGTH_LONG).show();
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
                Intent intent = new Intent();
                // Opens the login screen on success; this activity is not finished, so it remains
                // on the back stack.
                intent.setClass(UserRegisterActivity.this, UserLoginActivity.class);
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
        if (isCheck) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }

    }
}
