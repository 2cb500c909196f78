/*
 * Shows a TV news screen: a horizontal row of category tabs above a four-column grid of news
 * titles, with one focus-frame image that moves onto whichever item has focus. onCreate reads the
 * screen type and category-group id from the intent and calls getNewsType, whose callback sends a
 * code that processData turns into the tab row. processData then selects the first category and
 * calls getNewsListInfo. Each list response is added to newsList and handed to the grid adapter,
 * which either replaces or extends the grid depending on isFirstPage. Focusing a different tab
 * switches newsTypeId and restarts from cursor "1", while focusing a row near the end of the grid
 * asks for the next page.
 */
package com.eltevan.apps.zhcs.tv;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.eltevan.apps.zhcs.tv.adapter.NewsHeadRecyclerViewAdapter;
import com.eltevan.apps.zhcs.tv.adapter.NewsRecyclerViewAdapter;
import com.eltevan.apps.zhcs.tv.entity.NewsTitleEntity;
import com.eltevan.apps.zhcs.tv.entity.NewsTitleListEntity;
import com.eltevan.apps.zhcs.tv.entity.NewsTypeEntity;
import com.eltevan.apps.zhcs.tv.entity.NewsTypeListEntity;
import com.eltevan.apps.zhcs.tv.utils.ApiConstant;
import com.eltevan.apps.zhcs.tv.utils.JsonObjectRequestManager;
import com.eltevan.apps.zhcs.tv.utils.MD5;
import com.eltevan.apps.zhcs.tv.utils.ThreadManager;
import com.eltevan.apps.zhcs.tv.view.LoadingView;
import com.eltevan.apps.zhcs.tv.view.MyRecyclerView;
import com.eltevan.apps.zhcs.tv.view.ViewWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Requests run on ThreadManager's long pool. The grid and tab adapters are changed only in
 * processData and in the focus listeners, so the fields below are shared between those places.
 */
public class NewsListActivity extends BaseActivity {
    private static final String TAG = NewsListActivity.class.getSimpleName();
    /**
     * Message codes sent by the request callbacks and matched in processData; all four must stay
     * distinct because a single switch handles them.
     */
    private final int GET_NEWS_TYPE_SUCCESS = 200;
    private final int GET_NEWS_TYPE_FAIL = 201;
    private final int GET_NEWS_SUCCESS = 300;
    private final int GET_NEWS_FAIL = 301;
    private TextView head_title;
    private RelativeLayout headLayout;
    private MyRecyclerView mRecyclerView;
    private MyRecyclerView headRecyclerView;
    private NewsHeadRecyclerViewAdapter headAdapter;
    private NewsRecyclerViewAdapter mAdapter;
    private ImageView mAppFocus;
    private LoadingView loadingView;
    /**
     * Index of the grid item that last gained focus; the paging check in the grid listener also
     * reads it.
     */
    private int newsPosition;
    /**
     * True when the next list response should replace the grid rather than extend it; set back to
     * true on every tab focus and set to false just before a next-page request.
     */
    private boolean isFirstPage = true;
    private boolean isCheck = false; // a list request is on its way, so no next page is asked for
    /**
     * Every news item loaded for the current category, across pages; it is cleared only when the
     * answer to a cursor "1" request arrives.
     */
    private List<NewsTitleEntity> newsList = new ArrayList<>();
    private List<NewsTypeEntity> newsTypeList;
    private List<TextView> headList = new ArrayList<>();
    private TextView newsTypeTv;
    /**
     * Id of the selected category, taken from aa0207 of the first type at start and from the
     * focused tab's tag later; list callbacks compare against it to drop answers for another
     * category.
     */
    private String newsTypeId;
    /**
     * Paging cursor sent as ab0302: "1" asks for the first page, otherwise it holds ab0302 of the
     * last loaded item.
     */
    private String newsId = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setTypeface(null, Typeface.BOLD);
        mAppFocus = (ImageView) findViewById(R.id.app_focus);
        // wrapper is the animation target for the focus image in setFocus, and it is created here
        // before any tab can gain focus.
        wrapper = new ViewWrapper(mAppFocus);
        loadingView = (LoadingView) findViewById(R.id.lv_loading);
        loadingView.setVisibility(View.VISIBLE);
        headRecyclerView = (MyRecyclerView) findViewById(R.id.headRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        headRecyclerView.setLayoutManager(layoutManager);
        headRecyclerView.setHasFixedSize(true);

        mRecyclerView = (MyRecyclerView) findViewById(R.id.myRecyclerView);
        // Four columns, so each grid row holds four positions; the four positions size-12 to
        // size-9 in the paging check form one whole row when the list size is a multiple of four.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new NewsRecyclerViewAdapter(this, mAppFocus, mRecyclerView);
        mAdapter.setOnItemFocusListener(new NewsRecyclerViewAdapter.OnItemFocusChangeListener() {
            @Override
            public void onItemFocus(View v, int position, boolean hasFocus) {
                if (hasFocus){
                    Log.i("123", "position==" + position);
                    newsPosition = position;
                    mAdapter.appView = v;
                    // The frame is moved only while the grid is idle; during a scroll the item's
                    // window position is still changing.
                    if (mRecyclerView.getScrollState() == MyRecyclerView.SCROLL_STATE_IDLE) {
                        v.getLocationInWindow(location);
                        mAdapter.setFocus(v, location);
                    }
                    // Load the next page once focus reaches the last rows of the list
                    if (!isCheck && (position == newsList.size() - 12 || position == newsList.size() - 11 || position ==
                            newsList.size() - 10 || newsPosition == newsList.size() - 9)) {
                        // Example: with 20 items loaded, focusing position 8, 9, 10 or 11 starts a
                        // request. isFirstPage false makes processData append, and the cursor
                        // becomes the last item's ab0302.
                        isFirstPage = false;
                        newsId = newsList.get(newsList.size() - 1)
                                         .getAb0302();
                        getNewsListInfo();
                    }
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // type picks the title text and type_id is sent as aa0207 when fetching the tabs; any
        // other type leaves the layout's title as it is.
        Intent intent = getIntent();
        if (intent != null) {
            String type = intent.getStringExtra("type");
            String type_id = intent.getStringExtra("type_id");
            if (type.equals("news")) {
                head_title.setText("新闻资讯");
            }
            if (type.equals("local_life")) {
                head_title.setText("本地生活");
            }
            getNewsType(type_id);
        }

    }

    /**
     * One animator is built on the first setFocus call and then reused, with only its target and
     * values replaced on later calls.
     */
    private ObjectAnimator animator;
    private PropertyValuesHolder pvhW;
    private PropertyValuesHolder pvhH;
    private PropertyValuesHolder pvhX;
    private PropertyValuesHolder pvhY;
    private ViewWrapper wrapper;
    /**
     * Reused buffer that getLocationInWindow fills with x at index 0 and y at index 1.
     */
    private int[] location = new int[2];

    /**
     * Target size and position of the focus frame from the last setFocus call.
     */
    private int focusWidth;
    private int focusHeight;
    private int focusTranslationX;
    private int focusTranslationY;

    /**
     * Moves the focus frame onto a tab: the frame is larger than the view by news_width and
     * news_height, and shifted up and left by news_leftMargin and news_topMargin. Example: a
     * 200x60 view at (100, 40), with those dimensions at 20, 20, 10 and 10 px, gives a 220x80
     * frame at (90, 30).
     */
    private void setFocus(View v, int[] location) {
        focusWidth = v.getWidth() + (int) getResources().getDimension(R.dimen.news_width);
        focusHeight = v.getHeight() + (int) getResources().getDimension(R.dimen.news_height);
        focusTranslationX = location[0] - (int) getResources().getDimension(R.dimen.news_leftMargin);
        focusTranslationY = location[1] - (int) getResources().getDimension(R.dimen.news_topMargin);
        pvhW = PropertyValuesHolder.ofInt("width", focusWidth);
        pvhH = PropertyValuesHolder.ofInt("height", focusHeight);
        // Translation starts from the frame's current values, so the frame slides over from the
        // previous item; width and height give only an end value.
        pvhX = PropertyValuesHolder.ofFloat("TranslationX", mAppFocus.getTranslationX(), focusTranslationX);
        pvhY = PropertyValuesHolder.ofFloat("TranslationY", mAppFocus.getTranslationY(), focusTranslationY);
        // The 100 ms duration is set once here; later calls keep it and only swap the target and
        // values.
        if (animator == null) {
            animator = ObjectAnimator.ofPropertyValuesHolder(wrapper, pvhW, pvhH, pvhX, pvhY)
                                     .setDuration(100);
        } else {
            animator.setTarget(wrapper);
            animator.setValues(pvhW, pvhH, pvhX, pvhY);
        }
        animator.start();
    }

    private String getparams(String url) {
        final Point size = new Point();
        getWindowManager().getDefaultDisplay()
                          .getSize(size);
        return url + "?phonewidth=" + size.x + "&phoneheight=" + size.y + "&aa0201=" + "00000000040001";
    }

    /**
     * Fetches the categories for type_id off the UI thread, using a URL built by MD5.setUrl from
     * the API path and the current time in milliseconds, with aa0207 appended. Success needs a
     * non-null response that parses and holds at least one category. Every other outcome shows a
     * toast and sends GET_NEWS_TYPE_FAIL.
     */
    private void getNewsType(final String type_id) {
        loadingView.setVisibility(View.VISIBLE);
        ThreadManager.getLongPool()
                     .execute(new Runnable() {
                         @Override
                         public void run() {
                             JsonObjectRequestManager.getManager()
                                                     .addJsonObjectRequest(Request.Method.GET, MD5.setUrl(
                                                             ApiConstant.API_NEWS_TYPE,
                                                             Long.toString(System.currentTimeMillis()))
                                                             + "&aa0207=" + type_id, null,
                                                             new JsonObjectRequestManager.TaskCallBack() {
                                                                 @Override
                                                                 public void callBack(JSONObject jsonObject,
                                                                                      VolleyError error) {
                                                                     // A null response (for example on a VolleyError)
                                                                     // reports failure, which hides the loading view.
                                                                     if (jsonObject != null) {
                                                                         Log.i(TAG, "新闻类型接口==" + jsonObject.toString());
                                                                         NewsTypeListEntity newsTypeListEntity =
                                                                                 JSON.parseObject(jsonObject.toString(),
                                                                                         NewsTypeListEntity.class);
                                                                         if (newsTypeListEntity != null) {
                                                                             // newsTypeList is read later in processData, so it
                                                                             // is stored before the success code is sent.
                                                                             newsTypeList = newsTypeListEntity.getRoot();
                                                                             if (newsTypeList.size() > 0) {
                                                                                 handler.sendEmptyMessage
                                                                                         (GET_NEWS_TYPE_SUCCESS);
                                                                             } else {
                                                                                 Toast.makeText(NewsListActivity.this
                                                                                         , "没有新闻", Toast
                                                                                         .LENGTH_LONG)
                                                                                      .show();
                                                                                 handler.sendEmptyMessage
                                                                                         (GET_NEWS_TYPE_FAIL);
                                                                             }
                                                                         } else {
                                                                             Toast.makeText(NewsListActivity.this,
                                                                                     "接口数据格式不正确", Toast.LENGTH_LONG)
                                                                                  .show();
                                                                             handler.sendEmptyMessage(GET_NEWS_TYPE_FAIL);
                                                                         }
                                                                     } else {
                                                                         Toast.makeText(NewsListActivity.this, "接口请求失败!",
                                                                                 Toast.LENGTH_LONG).show();
                                                                         handler.sendEmptyMessage(GET_NEWS_TYPE_FAIL);
                                                                     }
                                                                 }
                                                             });
                         }
                     });
    }

    /**
     * Requests up to 20 items of category newsTypeId after cursor newsId. Both values are copied
     * at call time, so later focus changes do not alter a request already queued.
     */
    private void getNewsListInfo() {
        // The category and cursor of this request: an answer for another category is dropped.
        final String typeId = newsTypeId, cursor = newsId;
        // Set before the request is queued, so focus near the end of the grid cannot start a
        // second page load meanwhile; processData clears it for success and for failure.
        isCheck = true;
        ThreadManager.getLongPool()
                     .execute(new Runnable() {
                         @Override
                         public void run() {
                             JsonObjectRequestManager.getManager()
                                                     .addJsonObjectRequest(Request.Method.GET, MD5.setUrl(
                                                             ApiConstant.API_NEWS_LIST,
                                                             Long.toString(System.currentTimeMillis()))
                                                             + "&aa0207=" + typeId + "&ab0302=" + cursor
                                                             + "&limit=20", null,
                                                             new JsonObjectRequestManager.TaskCallBack() {
                                                                 @Override
                                                                 public void callBack(JSONObject jsonObject,
                                                                                      VolleyError error) {
                                                                     // Example: the user moves from tab A to tab B before
                                                                     // A's answer arrives. newsTypeId is now B, so A's
                                                                     // items never reach newsList, and isCheck stays set
                                                                     // until B's answer clears it.
                                                                     if (!typeId.equals(newsTypeId)) {
                                                                         return;
                                                                     }
                                                                     if (jsonObject != null) {
                                                                         Log.i(TAG, "新闻列表接口==" + jsonObject.toString());
                                                                         NewsTitleListEntity newsTitleListEntity =
                                                                                 JSON.parseObject(jsonObject.toString(),
                                                                                         NewsTitleListEntity.class);
                                                                         if (newsTitleListEntity != null) {
                                                                             // A cursor of "1" marks a first-page request, so the
                                                                             // items of an earlier category or an earlier load
                                                                             // are discarded before adding.
                                                                             if (cursor.equals("1")) {
                                                                                 newsList.clear();
                                                                             }
                                                                             newsList.addAll(newsTitleListEntity
                                                                                     .getRoot());
                                                                             // The check is on the whole accumulated list, so an
                                                                             // empty later page still reports success as long as
                                                                             // earlier pages hold items.
                                                                             if (newsList.size() > 0) {
                                                                                 handler.sendEmptyMessage
                                                                                         (GET_NEWS_SUCCESS);
                                                                             } else {
                                                                                 Toast.makeText(NewsListActivity.this
                                                                                         , "没有新闻", Toast
                                                                                         .LENGTH_LONG)
                                                                                      .show();
                                                                                 handler.sendEmptyMessage
                                                                                         (GET_NEWS_FAIL);
                                                                             }
                                                                         } else {
                                                                             Toast.makeText(NewsListActivity.this,
                                                                                     "接口数据格式不正确", Toast.LENGTH_LONG)
                                                                                  .show();
                                                                             handler.sendEmptyMessage(GET_NEWS_FAIL);
                                                                         }
                                                                     } else {
                                                                         Toast.makeText(NewsListActivity.this, "接口请求失败!",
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
        // Handles the codes sent by the request callbacks; both list outcomes reset isCheck and
        // hide the loading view.
        switch (msgWhat) {
            case GET_NEWS_TYPE_SUCCESS:
                // The first category becomes the selected one before the tabs are built, so the
                // list request below and the tab focus check compare against its id.
                newsTypeId = newsTypeList.get(0)
                                         .getAa0207();
                headAdapter = new NewsHeadRecyclerViewAdapter(this, mAppFocus, newsTypeList, headRecyclerView);
                headAdapter.setOnItemFocusListener(new NewsHeadRecyclerViewAdapter.OnItemFocusChangeListener() {
                    @Override
                    public void onItemFocus(View v, int position, boolean hasFocus) {
                        TextView tView = (TextView) v.findViewById(R.id.tv_name);
                        if (hasFocus) {
                            // Any tab focus, even on the tab already selected, resets the cursor
                            // and makes the next response replace the grid.
                            newsId = "1";
                            isFirstPage = true;
                            if (headRecyclerView.getScrollState() == MyRecyclerView.SCROLL_STATE_IDLE) {
                                v.getLocationInWindow(location);
                                setFocus(v, location);
                            }
                            // Only a tab whose tag differs from the selected id restyles the tabs
                            // and loads its list; focusing the current tab again sends no request.
                            if (!v.getTag()
                                  .equals(newsTypeId)) {
                                newsTypeId = v.getTag()
                                              .toString();
                                // The previous tab goes back to 20 sp normal text and the focused
                                // tab becomes 25 sp bold.
                                newsTypeTv.setTextSize(20);
                                newsTypeTv.setTypeface(null, Typeface.NORMAL);
                                newsTypeTv = tView;
                                newsTypeTv.setTextSize(25);
                                newsTypeTv.setTypeface(null, Typeface.BOLD);
                                getNewsListInfo();
                            }
                        }
                    }
                });
                headRecyclerView.setAdapter(headAdapter);
                // Posted to run later on the UI thread, after the adapter set just above has had a
                // chance to lay out its items; if the first child is still missing, no tab is
                // styled or focused and the frame stays hidden.
                headRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // newsTypeTv is first assigned here; giving the first tab focus also moves
                        // the frame onto it through the tab listener.
                        if (headRecyclerView.getChildAt(0) != null) {
                            newsTypeTv = (TextView) headRecyclerView.getChildAt(0)
                                                                    .findViewById(R.id.tv_name);
                            newsTypeTv.setTextSize(25);
                            newsTypeTv.setTypeface(null, Typeface.BOLD);
                            headRecyclerView.getChildAt(0)
                                            .requestFocus();
                            mAppFocus.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // The first category's list is requested right away; this call copies cursor "1"
                // before the posted runnable can run.
                getNewsListInfo();
                break;
            case GET_NEWS_TYPE_FAIL:
                // With no tabs there is no list request, so hiding the loader is all that remains.
                loadingView.setVisibility(View.GONE);
                break;
            case GET_NEWS_SUCCESS:
                Log.i("123", "newsList.size()==" + newsList.size());
                // isFirstPage picks between replacing the grid and appending to it. addData receives
                // the whole accumulated list together with the adapter's current count.
                if (isFirstPage) {
                    mAdapter.initData(newsList);
                } else {
                    mAdapter.addData(newsList, mAdapter.getItemCount());
                }
                // Clearing isCheck lets focus near the end of the grid ask for the next page
                // again.
                isCheck = false;
                loadingView.setVisibility(View.GONE);
                break;
            case GET_NEWS_FAIL:
                // Failure also clears isCheck, so focusing the last rows again repeats the request
                // with the same cursor, since newsList has not changed.
                isCheck = false;
                loadingView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            int key = event.getKeyCode();
            switch (key) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
