/*
 * Runs a remote-driven screen that looks up one vehicle by plate number and the last five engine
 * digits, and that can also list earlier results. A sliding focus frame follows whichever field or
 * button gains focus. Pressing OK checks the three fields, sets isCheck to lock the keys and sends
 * a Volley GET from a pooled thread; the callback parses the record and posts a message code
 * through handler. processData switches on those same codes: on success it stores the record
 * locally and opens PoliceResultActivity with it, while the history button loads every stored
 * record into carList and opens the same screen.
 */
package com.eltevan.apps.zhcs.tv;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.j256.ormlite.dao.Dao;
import com.eltevan.apps.zhcs.tv.entity.PoliceCarEntity;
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

public class PoliceCarActivity extends BaseActivity{

    private static final String TAG = PoliceCarActivity.class.getSimpleName();
    /**
     * Message codes posted through handler for the network query; the database codes 300 and 301
     * are kept distinct so processData can tell all four outcomes apart.
     */
    private final int CAR_GET_SUCCESS = 200;
    private final int CAR_GET_FAIL = 201;
    private ImageView appFocus;
    private ViewWrapper wrapper;
    private ObjectAnimator animator;
    /**
     * True from the moment a query starts until processData handles its result message; while set,
     * dispatchKeyEvent swallows every key and the OK branch will not start a second request.
     */
    private boolean isCheck = false;
    /**
     * Animation state reused across focus changes: the holders are rebuilt on every focus gain,
     * while a single animator is created once and then retargeted.
     */
    private PropertyValuesHolder pvhW, pvhH, pvhX, pvhY;
    private int focusWidth, focusHeight, focusTranslationX, focusTranslationY;
    /**
     * Scratch buffer that getLocationInWindow fills with the focused view's x and y in window
     * pixels.
     */
    private int[] location = new int[2];
    private TextView head_title, tv_history;
    private LoadingView loadingView;
    private View viewOk;
    private EditText et_cardtype, et_card, et_last5;
    private PoliceCarEntity policeCarEntity;
    private final int GET_DB_SUCCESS = 300;
    private final int GET_DB_FAIL = 301;
    /**
     * Holds either the one record of the latest query or, after the history button, every stored
     * record; getDatabase replaces this reference from a worker thread before posting
     * GET_DB_SUCCESS.
     */
    private List<PoliceCarEntity> carList = new ArrayList<PoliceCarEntity>();

    public PoliceCarActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_police_car);
        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setTypeface(null, Typeface.BOLD);
        head_title.setText("机动车查询");
        appFocus = (ImageView) findViewById(R.id.app_focus);
        wrapper = new ViewWrapper(appFocus);
        loadingView = (LoadingView) findViewById(R.id.lv_loading);
        tv_history = (TextView) findViewById(R.id.tv_history);
        tv_history.setOnFocusChangeListener(onFocusChangeListener);
        tv_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading history neither sets isCheck nor shows the loading view, yet both GET_DB
                // branches still clear them.
                getDatabase();
            }
        });

        et_cardtype = (EditText) findViewById(R.id.et_cardtype);
        et_card = (EditText) findViewById(R.id.et_card);
        et_last5 = (EditText) findViewById(R.id.et_last5);
        viewOk = findViewById(R.id.layout_ok);

        // et_cardtype gets the click listener too, but onClickListenerImpl has no case for its id,
        // so a click on it does nothing.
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
                // The frame is sized from the focused view plus fixed dimensions; if those
                // dimensions were 20, 20, 10 and 10, a 200x60 view at (300, 400) would give a
                // 220x80 frame translated to (290, 390).
                v.getLocationInWindow(location);
                focusWidth = v.getWidth() + (int) getResources().getDimension(R.dimen.police_car_width);
                focusHeight = v.getHeight() + (int) getResources().getDimension(R.dimen.police_car_height);
                focusTranslationX = location[0] - (int) getResources().getDimension(R.dimen.police_car_leftMargin);
                focusTranslationY = location[1] - (int) getResources().getDimension(R.dimen.police_car_topMargin);
                pvhW = PropertyValuesHolder.ofInt("width", focusWidth);
                pvhH = PropertyValuesHolder.ofInt("height", focusHeight);
                // Translations start from the frame's current offset, so it slides over from the
                // previously focused view; width and height have only an end value, so the
                // animator reads their start from wrapper.
                pvhX = PropertyValuesHolder.ofFloat("TranslationX", appFocus.getTranslationX(), focusTranslationX);
                pvhY = PropertyValuesHolder.ofFloat("TranslationY", appFocus.getTranslationY(), focusTranslationY);
                if (animator == null) {
                    // Created once with a 100 ms duration; later focus changes load new holders
                    // into this same animator instead of building another.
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
                case R.id.et_card:
                    // toggleSoftInput shows the keyboard if it is hidden and hides it if shown, so
                    // a second click on the same field closes it.
                    setkeyboard();
                    break;
                case R.id.et_last5:
                    setkeyboard();
                    break;
                case R.id.layout_ok:
                    Log.i(TAG, "onClick R.id.layout_ok");
                    // Fields are checked in order and only the first empty one is reported; break
                    // leaves the switch without starting a request.
                    if (TextUtils.isEmpty(et_cardtype.getText().toString())) {
                        Toast.makeText(PoliceCarActivity.this, "请输入号牌种类", Toast.LENGTH_LONG).show();
                        break;
                    }
                    if (TextUtils.isEmpty(et_card.getText().toString())) {
                        Toast.makeText(PoliceCarActivity.this, "请输入号牌号码", Toast.LENGTH_LONG).show();
                        break;
                    }
                    if (TextUtils.isEmpty(et_last5.getText().toString())) {
                        Toast.makeText(PoliceCarActivity.this, "请输入发动机号后五位", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Blocks a second request while one is running; only processData clears
                    // isCheck again.
                    if (!isCheck) {
                        loadingView.setVisibility(View.VISIBLE);
                        isCheck = true;
                        getCarInfo();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i(TAG, "dispatchKeyEvent----");
        // Consuming every key while a query runs means the remote cannot move focus, press OK
        // again or leave with Back until the result message arrives.
        if (isCheck) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    private void setkeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private String getparams(String action) {
        // Builds the request URL: MD5.setUrl gets the action and the current time in milliseconds
        // as a decimal string, and the query fields are appended as typed. Cardtype is the fixed
        // value 02; the text of et_cardtype is only checked for being non-empty.
        return MD5.setUrl(action, Long.toString(System.currentTimeMillis())) + "&Cardtype=02&card=" + et_card.getText().toString() + "&last5enginecode=" + et_last5.getText().toString() +
                "&isdisplayall=1";
    }

    private void getCarInfo() {
        // The request is queued from a long-pool thread; the callback receives either a response
        // or a VolleyError, and only the response is examined.
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                JsonObjectRequestManager.getManager().addJsonObjectRequest(JsonObjectRequest.Method.GET, getparams(ApiConstant.API_POLICE_CAR), null, new JsonObjectRequestManager.TaskCallBack() {
                    @Override
                    public void callBack(JSONObject response, VolleyError e) {
                        if (response != null) {
                            Log.i(TAG, "机动车信息查询接口==" + response.toString());
                            try {
                                // A success value of false ends the query with the server's msg.
                                // If the success key is missing, the exception is only logged and
                                // parsing of datas goes on.
                                if (response.getString("success").equals("false")) {
                                    Toast.makeText(PoliceCarActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                                    handler.sendEmptyMessage(CAR_GET_FAIL);
                                    return;
                                }
                            } catch (Exception e1) {
                                Log.i(TAG, "Exception==" + e1.toString());
                            }

                            try {
                                // The record is the string under datas.data, parsed by fastjson
                                // into PoliceCarEntity; a missing key or bad JSON lands in the
                                // catch and is shown as a format error.
                                String str = response.getJSONObject("datas").getString("data");
                                policeCarEntity = JSON.parseObject(str, PoliceCarEntity.class);
                                if (policeCarEntity != null) {
                                    handler.sendEmptyMessage(CAR_GET_SUCCESS);
                                } else {
                                    Toast.makeText(PoliceCarActivity.this, "接口数据格式不正确", Toast.LENGTH_LONG).show();
                                    handler.sendEmptyMessage(CAR_GET_FAIL);
                                }
                            } catch (Exception e1) {
                                Toast.makeText(PoliceCarActivity.this, "接口数据格式不正确", Toast.LENGTH_LONG).show();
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
        // Intent and bundle are built up front but used only by the two branches that open the
        // result screen.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (msgWhat) {
            case CAR_GET_SUCCESS:
                // Saving is handed to a pool thread; this branch does not wait for it before
                // starting the result screen.
                setDatabase(policeCarEntity);
                // The result screen shows only this query's record, not earlier ones or the history.
                carList.clear();
                carList.add(policeCarEntity);
                intent.setClass(PoliceCarActivity.this, PoliceResultActivity.class);
                // The list goes as a Serializable extra along with the type and type1 strings; the
                // history branch below differs only in type1 and in sending every stored record.
                bundle.putSerializable("carList", (Serializable) carList);
                intent.putExtras(bundle);
                intent.putExtra("type", "car");
                intent.putExtra("type1", "query");
                startActivity(intent);
                isCheck = false;
                loadingView.setVisibility(View.GONE);
                break;
            case CAR_GET_FAIL:
                // Failure branches only release the key lock and hide the loading view, leaving
                // the entered fields as they are for another try.
                isCheck = false;
                loadingView.setVisibility(View.GONE);
                break;
            case GET_DB_SUCCESS:
                intent.setClass(PoliceCarActivity.this, PoliceResultActivity.class);
                bundle.putSerializable("carList", (Serializable) carList);
                intent.putExtras(bundle);
                intent.putExtra("type", "car");
                intent.putExtra("type1", "history");
                startActivity(intent);
                isCheck = false;
                loadingView.setVisibility(View.GONE);
                break;
            case GET_DB_FAIL:
                Toast.makeText(PoliceCarActivity.this, "没有查询结果！", Toast.LENGTH_LONG).show();
                isCheck = false;
                loadingView.setVisibility(View.GONE);
                break;
        }
    }

    private void getDatabase() {
        ThreadManager.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Dao<PoliceCarEntity, Integer> carDao = DBHelper.getInstance(getBaseContext()).getPoliceCarDao();
                    // Reads every row of the table with no filter or ordering; a SQLException is
                    // only logged and posts no message, so the screen stays as it was.
                    carList = carDao.queryBuilder().query();
                    // A null result posts nothing, the same as an exception.
                    if (carList != null && carList.size() == 0) {
                        handler.sendEmptyMessage(GET_DB_FAIL);
                    } else if (carList != null && carList.size() > 0) {
                        handler.sendEmptyMessage(GET_DB_SUCCESS);
                    }
                } catch (SQLException e) {
                    Log.i(TAG, "数据库查询异常==" + e.toString());
                }
            }
        });
    }

    private void setDatabase(final PoliceCarEntity info) {
        ThreadManager.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis());
                    info.setTime(formatter.format(curDate));
                    Dao<PoliceCarEntity, Integer> carDao = DBHelper.getInstance(getBaseContext()).getPoliceCarDao();
                    // Looks up stored rows by the hphm value of the new record; this local list
                    // shadows the carList field, so the history list is not touched.
                    List<PoliceCarEntity> carList = carDao.queryBuilder().where().eq("hphm", info.getHphm()).query();
                    if (carList != null && carList.size() == 0) {
                        // No row has this value yet, so the whole record is written, as a new row
                        // or over an existing one with the same id.
                        carDao.createOrUpdate(info);
                        Log.i(TAG, "写入数据库成功");
                    } else if (carList != null && carList.size() > 0) {
                        // Same plate already stored: refresh its time and record only
                        carList.get(0).setTime(formatter.format(curDate));
                        // Only the time and the Ah1101 value are copied onto the stored row; its
                        // other fields keep their earlier values.
                        carList.get(0).setAh1101(info.getAh1101());
                        carDao.update(carList.get(0));
                        Log.i(TAG, "更新数据库成功");
                    }
                } catch (SQLException e) {
                    Log.i(TAG, "数据库操作异常==" + e.toString());
                }
            }
        });
    }
}
