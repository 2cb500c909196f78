/*
 * Signs a user in on a remote-driven screen and moves a highlight frame onto whichever control
 * gains focus. A click on the OK layout checks that the phone field is not empty and the password
 * has exactly six characters, then sets the busy flag, shows the spinner and sends a signed GET
 * request on a pooled thread. The callback parses the reply into a VerificationEntity and posts
 * LOGIN_SUCCESS or LOGIN_FAIL through handler. processData then clears the flag and, on success,
 * stores the user on another pooled thread and opens MainActivity. While the flag is set, key
 * events are swallowed.
 */
package com.eltevan.apps.zhcs.tv;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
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
import com.j256.ormlite.dao.Dao;
import com.eltevan.apps.zhcs.tv.entity.UserBean;
import com.eltevan.apps.zhcs.tv.entity.VerificationEntity;
import com.eltevan.apps.zhcs.tv.utils.ApiConstant;
import com.eltevan.apps.zhcs.tv.utils.DBHelper;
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

public class UserLoginActivity extends BaseActivity {

    private TextView head_title;
    private ImageView appFocus;
    /**
     * The animator targets this wrapper rather than appFocus and sets "width" and "height" on it
     * by name, so the wrapper must expose those properties.
     */
    private ViewWrapper wrapper;
    private ObjectAnimator animator;
    private PropertyValuesHolder pvhW;
    private PropertyValuesHolder pvhH;
    private PropertyValuesHolder pvhX;
    private PropertyValuesHolder pvhY;
    private int focusWidth;
    private int focusHeight;
    private int focusTranslationX;
    private int focusTranslationY;
    /**
     * Reused buffer that getLocationInWindow fills on each focus change, with x at index 0 and y
     * at index 1.
     */
    private int[] location = new int[2];

    /**
     * Message codes sent through handler by the login callback and matched in processData.
     */
    private final int LOGIN_SUCCESS = 200, LOGIN_FAIL = 201;

    private EditText et_phone;
    private EditText et_password;
    private View layout_ok;
    private View layout_register;
    private View layout_password;
    /**
     * Filled by the login callback; setActivity(1) later reads its userid and hands it to
     * setUserDatabase.
     */
    private VerificationEntity verificationEntity;

    private LoadingView loadingView; //旋转控件
    private final static String TAG = UserLoginActivity.class.getSimpleName();

    /**
     * Set true just before getLogin and cleared only in processData, so it blocks repeat submits
     * and key input until a reply arrives.
     */
    private boolean isCheck = false; //是否正在处理登录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);

        head_title = (TextView) findViewById(R.id.head_title);
        // A null family with BOLD gives the default typeface in bold.
        head_title.setTypeface(null, Typeface.BOLD);
        head_title.setText("登录");

        appFocus = (ImageView) findViewById(R.id.app_focus);
        // Created once here, so every focus animation drives the same appFocus view.
        wrapper = new ViewWrapper(appFocus);

        loadingView = (LoadingView) findViewById(R.id.lv_loading);

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone.setInputType(InputType.TYPE_CLASS_PHONE);
        et_phone.setOnClickListener(onClickListenerImpl);
        et_phone.setOnFocusChangeListener(onFocusChangeListener);

        et_password = (EditText) findViewById(R.id.et_password);
        et_password.setOnClickListener(onClickListenerImpl);
        et_password.setOnFocusChangeListener(onFocusChangeListener);

        layout_ok = findViewById(R.id.layout_ok);
        layout_ok.setOnClickListener(onClickListenerImpl);
        layout_ok.setOnFocusChangeListener(onFocusChangeListener);

        layout_register = findViewById(R.id.layout_register);
        layout_register.setOnClickListener(onClickListenerImpl);
        layout_register.setOnFocusChangeListener(onFocusChangeListener);

        layout_password = findViewById(R.id.layout_password);
        layout_password.setOnClickListener(onClickListenerImpl);
        layout_password.setOnFocusChangeListener(onFocusChangeListener);

    }


    /***
     * 存储用户数据
     *
     * @param verificationEntity
     */
    private void setUserDatabase(final VerificationEntity verificationEntity) {
        // The database work runs on the short pool, off the UI thread; the runnable uses the
        // entity passed in, not the field.
        ThreadManager.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 创建SimpleDateFormat对象实例并定义好转换格式
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                    // 然后使用SimpleDateFormat对象的format方法来格式化当前日期
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    // Stamps the entity with today as an eight-digit year, month, day string
                    // before it is copied into a new row.
                    verificationEntity.setSigntime(formatter.format(curDate)); //登录时间

                    //没有用户信息就添加，有就更新
                    Dao<UserBean, Integer> userDao = DBHelper.getInstance(getBaseContext()).getUserDao();
                    // Looks up rows whose userid column equals the returned userid, so each user
                    // is matched by that id.
                    List<UserBean> userBeanlist = userDao.queryBuilder().where().eq("userid", verificationEntity.getUserid()).query();
                    // No row yet: a UserBean built from the entity is saved. Otherwise only the
                    // first match's customerid is changed and written back.
                    if (userBeanlist != null && userBeanlist.size() == 0) {
                        UserBean userBean = UserBean.clone(verificationEntity);
                        Log.i(TAG, "openCount->1");
                        userDao.createOrUpdate(userBean);
                    } else if (userBeanlist != null && userBeanlist.size() > 0) {
                        userBeanlist.get(0).setCustomerid(verificationEntity.getCustomerid());
                        Log.i(TAG, "openCount->" + verificationEntity.getCustomerid());
                        userDao.update(userBeanlist.get(0));
                    }
                } catch (SQLException e) {
                    // A database failure is only logged; the switch to MainActivity has already
                    // been started and is not undone.
                    Log.i(TAG, "登录成功更新数据库异常==" + e.toString());
                }
            }
        });
    }

    /***
     * 设置提交后的跳转事件
     */
    private void setActivity(int type) {
        // Type 1 opens MainActivity with the userid, 2 opens registration and 3 opens password
        // recovery.
        Intent intent = new Intent();
        if (type == 1) {
            // The save is only queued on a pool thread, so startActivity below does not wait for
            // the row to be written.
            setUserDatabase(verificationEntity);
            intent.setClass(this, MainActivity.class);
            intent.putExtra("userid", verificationEntity.getUserid());
        }
        if (type == 2) {
            intent.setClass(this, UserRegisterActivity.class);
        }
        if (type == 3) {
            intent.setClass(this, UserForgetPwActivity.class);
        }
        startActivity(intent);
    }


    /***
     * 强制调用键盘
     */
    private void setkeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard if it is hidden and hides it if shown;
        // HIDE_NOT_ALWAYS is passed as the hide flag.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //拼接网址
    private String getparams(String url) {
        // MD5.setUrl builds the base query from the URL and the current time in milliseconds;
        // userid and password are appended after it.
        String params = MD5.setUrl(url, Long.toString(System.currentTimeMillis()));
        params += "&userid=" + et_phone.getText().toString();
        // The digest covers phone, key and password joined in that order, so the typed password
        // enters the URL only as that digest.
        String keyString = et_phone.getText() + ApiConstant.password_key + et_password.getText();
        params += "&password=" + MD5.getMD5(keyString);
        return params;
    }

    /***
     * 提交信息
     */
    private void getLogin() {
        // The request is queued from the long pool; either the JSON or the error comes back
        // through callBack.
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                JsonObjectRequestManager.getManager().addJsonObjectRequest(Request.Method.GET,
                        getparams(ApiConstant.API_LOGIN), null,
                        new JsonObjectRequestManager.TaskCallBack() {
                            @Override
                            public void callBack(JSONObject jsonObject, VolleyError error) {
                                if (jsonObject != null) {
                                    Log.i(TAG, "登录接口==" + jsonObject.toString());
                                    try {
                                        verificationEntity = JSON.parseObject(jsonObject.toString(), VerificationEntity.class);
                                        // Success means the success field equals the string
                                        // "true"; any other value shows the server's msg and
                                        // counts as a failure.
                                        if (verificationEntity != null && verificationEntity.getSuccess().equals("true")) {
                                            Toast.makeText(UserLoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                                            handler.sendEmptyMessage(LOGIN_SUCCESS);
                                        } else {
                                            Toast.makeText(UserLoginActivity.this, verificationEntity.getMsg(), Toast.LENGTH_LONG).show();
                                            handler.sendEmptyMessage(LOGIN_FAIL);
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(UserLoginActivity.this, "接口数据格式不正确", Toast.LENGTH_LONG).show();
                                        handler.sendEmptyMessage(LOGIN_FAIL);
                                    }
                                } else {
                                    // A null JSON object means the request failed, so the busy
                                    // state still has to be cleared through LOGIN_FAIL.
                                    Toast.makeText(UserLoginActivity.this, "接口请求失败!", Toast.LENGTH_LONG).show();
                                    handler.sendEmptyMessage(LOGIN_FAIL);
                                }
                            }
                        }
                );
            }
        });
    }

    /***
     * 焦点变化时移动焦点框到获得焦点的控件
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus is handled; when focus leaves a view, the next view's gain moves
            // the frame.
            if (hasFocus) {
                v.getLocationInWindow(location);
                // The frame is the view's size plus fixed dimensions: a 300 px wide view with
                // user_login_width of 40 px gives a 340 px frame.
                focusWidth = v.getWidth() + (int) getResources().getDimension(R.dimen.user_login_width);
                focusHeight = v.getHeight() + (int) getResources().getDimension(R.dimen.user_login_height);
                // Subtracting the margins shifts the larger frame up and left of the view: a view
                // at x = 500 with a 20 px left margin gives 480.
                focusTranslationX = location[0] - (int) getResources().getDimension(R.dimen.user_login_leftMargin);
                focusTranslationY = location[1] - (int) getResources().getDimension(R.dimen.user_login_topMargin);
                pvhW = PropertyValuesHolder.ofInt("width", focusWidth);
                pvhH = PropertyValuesHolder.ofInt("height", focusHeight);
                // Starting from the frame's current translation lets a new move begin wherever the
                // last one stopped, even partway through.
                pvhX = PropertyValuesHolder.ofFloat("TranslationX", appFocus.getTranslationX(), focusTranslationX);
                pvhY = PropertyValuesHolder.ofFloat("TranslationY", appFocus.getTranslationY(), focusTranslationY);
                // One 100 ms animator is kept; later focus changes swap in new value holders and
                // restart it.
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

    private View.OnClickListener onClickListenerImpl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_ok:
                    if (TextUtils.isEmpty(et_phone.getText().toString())) {
                        Toast.makeText(UserLoginActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The password must be exactly six characters, so five or seven are both
                    // rejected before any request.
                    if (et_password.getText().toString().length() != 6) {
                        Toast.makeText(UserLoginActivity.this, "请输入6位密码", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // A click while a request is pending does nothing, so only one login runs at a
                    // time.
                    if (!isCheck) {
                        loadingView.setVisibility(View.VISIBLE);
                        isCheck = true;
                        getLogin();
                    }
                    break;
                // Clicking either text field toggles the soft keyboard, which the remote cannot
                // open otherwise.
                case R.id.et_phone:
                    setkeyboard();
                    break;
                case R.id.et_password:
                    setkeyboard();
                    break;
                case R.id.layout_register:
                    setActivity(2);
                    break;
                case R.id.layout_password:
                    setActivity(3);
                    break;
            }
        }
    };


    @Override
    protected void processData(int msgWhat) {
        switch (msgWhat) {
            case LOGIN_SUCCESS: //成功
                // The flag is cleared on both outcomes so the user can try again or move on.
                isCheck = false;
                loadingView.setVisibility(View.GONE);
                // Runs only after the callback has set verificationEntity, which setActivity(1)
                // reads.
                setActivity(1);
                break;
            case LOGIN_FAIL:
                isCheck = false;
                loadingView.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i(TAG, "dispatchKeyEvent----");
        // Returning true consumes every key event, including navigation and back, until
        // processData clears the flag.
        if (isCheck) { //是否已经处理登录
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
