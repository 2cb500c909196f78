/*
 * Runs a TV screen for looking up traffic violations. The user moves focus with the remote between
 * three input fields and an OK button, and a focus frame image animates to the size and position
 * of the focused view. Pressing OK checks the fields in order, shows the loading view, sets
 * isCheck and sends the query from a pooled thread. The reply callback stores the returned items
 * and posts a success or fail code through handler, which processData handles. Success opens
 * PoliceResultActivity with the items, and both outcomes clear isCheck and hide the loading view.
 * While isCheck is set, every key event is swallowed, so the remote does nothing until the reply
 * arrives.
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
import com.eltevan.apps.zhcs.tv.entity.PoliceIllegalEntity;
import com.eltevan.apps.zhcs.tv.entity.PoliceIllegalItemEntity;
import com.eltevan.apps.zhcs.tv.utils.ApiConstant;
import com.eltevan.apps.zhcs.tv.utils.JsonObjectRequestManager;
import com.eltevan.apps.zhcs.tv.utils.MD5;
import com.eltevan.apps.zhcs.tv.utils.ThreadManager;
import com.eltevan.apps.zhcs.tv.view.LoadingView;
import com.eltevan.apps.zhcs.tv.view.ViewWrapper;

import java.util.List;

import org.json.JSONObject;

/**
 * 交通违法
 */
public class PoliceIllegalActivity extends BaseActivity {
    private static final String TAG = PoliceIllegalActivity.class.getSimpleName();

    private TextView head_title, tv_history;
    private EditText et_card, et_cardtype, et_last5;
    private View viewOk;
    private LoadingView loadingView;
    private ImageView appFocus;

    /**
     * Message codes that the request callback sends through handler; processData tells the
     * outcomes apart by these values.
     */
    private final int CAR_GET_SUCCESS = 200;
    private final int CAR_GET_FAIL = 201;

    /**
     * Set from the moment a query starts until processData handles its outcome. It blocks a second
     * OK press, and through dispatchKeyEvent it blocks every key as well.
     */
    private boolean isCheck = false;

    /**
     * Written in the request callback and read in processData. CAR_GET_SUCCESS is sent only after
     * this holds a non-empty list.
     */
    private List<PoliceIllegalItemEntity> policeIllegalEntityList;

    /**
     * Reused buffer that getLocationInWindow fills with the window x and y each time a view gains
     * focus.
     */
    private int[] location = new int[2];
    private int focusWidth, focusHeight, focusTranslationX, focusTranslationY;
    private PropertyValuesHolder pvhW, pvhH, pvhX, pvhY;
    private ObjectAnimator animator;
    /**
     * The animator targets this wrapper rather than appFocus directly, so that it can animate the
     * width and height properties.
     */
    private ViewWrapper wrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_police_illegal);

        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setTypeface(null, Typeface.BOLD);
        head_title.setText("违法查询");
        appFocus = (ImageView) findViewById(R.id.app_focus);
        wrapper = new ViewWrapper(appFocus);
        loadingView = (LoadingView) findViewById(R.id.lv_loading);
        tv_history = (TextView) findViewById(R.id.tv_history);
        // The history entry gets the same focus frame as the other controls, but clicking it only
        // shows a toast.
        tv_history.setOnFocusChangeListener(onFocusChangeListener);
        tv_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(PoliceIllegalActivity.this, "此功能正在建设中！", Toast.LENGTH_LONG).show();
            }
        });
        et_cardtype = (EditText) findViewById(R.id.et_cardtype);
        et_card = (EditText) findViewById(R.id.et_card);
        et_last5 = (EditText) findViewById(R.id.et_last5);
        viewOk = findViewById(R.id.layout_ok);
        et_cardtype.setOnClickListener(onClickListenerImpl);
        et_card.setOnClickListener(onClickListenerImpl);
        et_last5.setOnClickListener(onClickListenerImpl);
        viewOk.setOnClickListener(onClickListenerImpl);
        et_cardtype.setOnFocusChangeListener(onFocusChangeListener);
        et_card.setOnFocusChangeListener(onFocusChangeListener);
        et_last5.setOnFocusChangeListener(onFocusChangeListener);
        viewOk.setOnFocusChangeListener(onFocusChangeListener);
    }

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // The frame is the view grown by the dimen sizes and shifted up and left by the
                // margins. For example, a view at x=300 that is 200 wide, with a width dimen of 20
                // and a left margin of 10, gives a frame 220 wide at translationX 290.
                v.getLocationInWindow(location);
                focusWidth = v.getWidth() + (int) getResources().getDimension(R.dimen.police_car_width);
                focusHeight = v.getHeight() + (int) getResources().getDimension(R.dimen.police_car_height);
                focusTranslationX = location[0] - (int) getResources().getDimension(R.dimen.police_car_leftMargin);
                focusTranslationY = location[1] - (int) getResources().getDimension(R.dimen.police_car_topMargin);
                // Width and height get one value each, so ObjectAnimator takes their start from
                // the target's current value. The translations start explicitly from where
                // appFocus is now.
                pvhW = PropertyValuesHolder.ofInt("width", focusWidth);
                pvhH = PropertyValuesHolder.ofInt("height", focusHeight);
                pvhX = PropertyValuesHolder.ofFloat("TranslationX", appFocus.getTranslationX(), focusTranslationX);
                pvhY = PropertyValuesHolder.ofFloat("TranslationY", appFocus.getTranslationY(), focusTranslationY);
                // One animator is created and then reused for each focus change. The 100 ms
                // duration is set only at creation and is kept when new values are swapped in.
                if (animator == null)
                    animator = ObjectAnimator.ofPropertyValuesHolder(wrapper, pvhW,
                            pvhH, pvhX, pvhY).setDuration(100);
                else {
                    animator.setTarget(wrapper);
                    animator.setValues(pvhW, pvhH, pvhX, pvhY);
                }
                animator.start();
            }
        }
    };

    private void setkeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so a
        // second click on the same field closes it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private View.OnClickListener onClickListenerImpl = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The card type field has no case here, so clicking it does nothing beyond focusing
            // it.
            switch (v.getId()) {
                case R.id.et_card:
                    setkeyboard();
                    break;
                case R.id.et_last5:
                    setkeyboard();
                    break;
                case R.id.layout_ok:
                    Log.i(TAG, "onClick R.id.layout_ok");
                    // The fields are checked in screen order. Only the first empty one is
                    // reported, and no query is sent.
                    if (TextUtils.isEmpty(et_cardtype.getText().toString())) {
                        Toast.makeText(PoliceIllegalActivity.this, "请输入号牌种类",
                                Toast.LENGTH_LONG).show();
                    } else if (TextUtils.isEmpty(et_card.getText().toString())) {
                        Toast.makeText(PoliceIllegalActivity.this, "请输入号牌号码",
                                Toast.LENGTH_LONG).show();
                    } else if (TextUtils.isEmpty(et_last5.getText().toString())) {
                        Toast.makeText(PoliceIllegalActivity.this, "请输入发动机号码后五位",
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Ignores OK while a query is still pending, so only one request is in
                        // flight at a time.
                        if (!isCheck) {
                            loadingView.setVisibility(View.VISIBLE);
                            isCheck = true;
                            getWfInfo();
                        }
                    }
                    break;
            }
        }
    };

    private String getparams(String url) {
        // Appends card and fdjhm, taken from the inputs as typed, to the string that MD5.setUrl
        // builds from the URL and the current time in milliseconds.
        return MD5.setUrl(url, Long.toString(System.currentTimeMillis()))
                + "&Cardtype=02&card=" + et_card.getText().toString()
                + "&fdjhm=" + et_last5.getText().toString();
    }

    private void getWfInfo() {
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                JsonObjectRequestManager.getManager().addJsonObjectRequest(
                        Request.Method.GET,
                        getparams(ApiConstant.API_POLICE_ILLEGAL), null,
                        new JsonObjectRequestManager.TaskCallBack() {
                            @Override
                            public void callBack(JSONObject jsonObject,
                                                 VolleyError volleyError) {
                                if (jsonObject != null) {
                                    Log.i(TAG, "机动车信息查询接口==" + jsonObject.toString());
                                    try {
                                        // A reply with success equal to "false" shows the server's
                                        // msg and ends as a failure. If success is missing,
                                        // getString throws, the exception is only logged, and
                                        // parsing continues.
                                        if (jsonObject.getString("success").equals("false")) {
                                            Toast.makeText(PoliceIllegalActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                            handler.sendEmptyMessage(CAR_GET_FAIL);
                                            return;
                                        }
                                    } catch (Exception e) {
                                        Log.i(TAG, "Exception==" + e.toString());
                                    }

                                    // fastjson maps the whole reply onto PoliceIllegalEntity, and
                                    // the items are read from its datas list.
                                    PoliceIllegalEntity policeIllegalEntity = JSON.parseObject(jsonObject.toString(),
                                            PoliceIllegalEntity.class);
                                    if (policeIllegalEntity != null) {
                                        policeIllegalEntityList = policeIllegalEntity
                                                .getDatas();
                                        // An empty or missing list is reported as no records and
                                        // handled like a failure, so no result screen opens.
                                        if (policeIllegalEntityList != null && policeIllegalEntityList.size() > 0) {
                                            handler.sendEmptyMessage(CAR_GET_SUCCESS);
                                        } else {
                                            Toast.makeText(
                                                    PoliceIllegalActivity.this,
                                                    "没有违法记录",
                                                    Toast.LENGTH_LONG).show();
                                            handler.sendEmptyMessage(CAR_GET_FAIL);
                                        }
                                    } else {
                                        Toast.makeText(PoliceIllegalActivity.this,
                                                "接口数据格式不正确",
                                                Toast.LENGTH_LONG).show();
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
        switch (msgWhat) {
            case CAR_GET_SUCCESS:
                Intent intent = new Intent();
                intent.setClass(PoliceIllegalActivity.this, PoliceResultActivity.class);
                // The list is passed as an array under "datas", and "wf" tells the result screen
                // which kind of data it holds.
                intent.putExtra("datas", policeIllegalEntityList.toArray());
                intent.putExtra("type", "wf");
                startActivity(intent);
                // The lock is released only after the result screen has been started, and also on
                // failure below.
                isCheck = false;
                loadingView.setVisibility(View.GONE);
                break;
            case CAR_GET_FAIL:
                isCheck = false;
                loadingView.setVisibility(View.GONE);
                break;
        }
    }

    private void setDatabase(List<PoliceIllegalItemEntity> info) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        Log.i(TAG, "dispatchKeyEvent----");
        // Returning true consumes the event, so no key, including Back, reaches the screen while a
        // query is pending.
        if (isCheck)
            return true;
        else
            return super.dispatchKeyEvent(ev);
    }
}
