/*
 * Wraps one app-wide Volley RequestQueue for JSON requests: init creates the queue, getManager
 * returns the shared instance, and addJsonObjectRequest builds a GET or POST request, tags it with
 * its url, gives it a retry policy and queues it. Volley then calls the success or error listener,
 * which logs and forwards to the caller's TaskCallBack with one of response or error set. Requests
 * can be cancelled by url or all at once. All state is static, so init must run before any add or
 * cancel call.
 */
package com.eltevan.apps.zhcs.tv.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONObject;

/**
 * JsonObjectRequest请求管理
 */
public class JsonObjectRequestManager {

    private static final String TAG = JsonObjectRequestManager.class.getSimpleName();
    //重试机制 等待时间
    public static final int OUT_TIME = 5000;
    //重试机制 重试次数
    public static final int RETRY_COUNT = 3;
    private static JsonObjectRequestManager manager;
    /**
     * Null until init runs, so add and cancel calls before then throw NullPointerException.
     */
    private static RequestQueue mQueue;

    private JsonObjectRequestManager() {

    }

    /**
     * Calling init again replaces the queue, and the cancel methods then no longer reach requests
     * left in the old one.
     */
    public static void init(Context context) {
        mQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    //获取单例
    public static synchronized JsonObjectRequestManager getManager() {
        // Created lazily under the class lock; the instance has no fields of its own, so every
        // caller shares the static queue.
        if (manager == null) {
            manager = new JsonObjectRequestManager();
        }
        return manager;
    }

    /**
     * 添加一个请求
     *
     * @param method      请求方式>  0：GET请求；1：POST请求
     * @param jsonUrl：url
     * @param params:请求参数
     * @param callBack：请求回调
     */
    public void addJsonObjectRequest(int method, final String jsonUrl,
                                     Map<String, String> params, final TaskCallBack callBack) {
        Log.d(TAG, "RequestUrl:" + jsonUrl + "params:" + params);
        // A null or empty url queues nothing and never calls the callback.
        if (!TextUtils.isEmpty(jsonUrl)) {
            Request<JSONObject> request = null;
            // Only Request.Method.GET (0) and POST (1) build a request; any other value leaves
            // request null, so nothing is queued and the callback is never called.
            switch (method) {
                case Request.Method.GET:
                    request = get(jsonUrl, callBack);
                    break;
                case Request.Method.POST:
                    request = post(jsonUrl, params, callBack);
                    break;
            }
            if (request != null) {
                // The url is the tag removeJsonObjectRequest matches on, so requests to the same
                // url are cancelled together.
                request.setTag(jsonUrl);
                // 重试机制: each request gets its own, since the policy counts its retries and grows
                // its timeout as it goes.
                request.setRetryPolicy(new DefaultRetryPolicy(OUT_TIME, RETRY_COUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                mQueue.add(request);
            }
        }
    }

    /**
     * 取消某一个请求
     *
     * @param jsonUrl：url
     */
    public void removeJsonObjectRequest(final String jsonUrl) {
        if (!TextUtils.isEmpty(jsonUrl)) {
            // RequestQueue.cancelAll(Object) matches tags by identity; compare the url's text.
            mQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return jsonUrl.equals(request.getTag());
                }
            });
        }
    }

    /**
     * 取消所有的JsonObjectRequest
     */
    public void removeAllJsonObjectRequest() {
        // 请求以url为tag，这里匹配所有请求
        mQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * 返回的Json数据 > 获取成功通知回调
     */
    private void notifyResponse(final JSONObject response,
                                final String jsonUrl, final TaskCallBack callBack) {
        Log.d(TAG, "Request jsonUrl:" + jsonUrl + "response:"
                + response.toString());
        Log.d(TAG, "Response:" + response.toString());
        // Volley delivers on the main thread, so the callback may touch views; with a null
        // callback the response is only logged.
        if (callBack != null) {
            callBack.callBack(response, null);
        }
    }

    /**
     * 返回的Json数据 > 显示获取失败通知回调
     */
    private void notifyErrorResponse(final VolleyError error,
                                    final String jsonUrl, final TaskCallBack callBack) {
        // Forwarded only when both the error and the callback are non-null; the response argument
        // is then null.
        if (error != null && callBack != null) {
            Log.i(TAG, "error->" + error.getMessage());
            callBack.callBack(null, error);
        }
    }

    /**
     * 请求的回调接口 call 方法
     */
    public interface TaskCallBack {
        /**
         * On success response is non-null and error null; on failure response is null and error
         * carries the VolleyError.
         */
        void callBack(JSONObject response, VolleyError error);
    }

    /**
     * post请求，发出一个post请求,成功监听和失败监听
     */
    private Request<JSONObject> post(final String jsonUrl,
                                     Map<String, String> params, final TaskCallBack callBack) {
        // params are passed through to NormalPostRequest; the getPriority override just returns
        // the inherited value.
        return new NormalPostRequest(jsonUrl,
                // 成功
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // 下载成功
                        notifyResponse(response, jsonUrl, callBack);
                    }
                },
                // 失败
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The empty-string prefix turns a null message into the text null before
                        // logging.
                        Log.e(TAG, "" + volleyError.getMessage());
                        // 下载失败
                        notifyErrorResponse(volleyError, jsonUrl, callBack);
                    }
                }, params) {
            @Override
            public Priority getPriority() {
                return super.getPriority();
            }
        };
    }

    /**
     * 默认Get请求，发出一个Get请求,成功监听和失败监听
     *
     * @param jsonUrl 请求路径
     * @param callBack 请求回调
     */
    private Request<JSONObject> get(final String jsonUrl,
                                    final TaskCallBack callBack) {
        // 1、创建JsonRequest
        return new JsonObjectRequest(jsonUrl, null,
                // 2、下载成功
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // 下载成功
                        notifyResponse(response, jsonUrl, callBack);
                    }
                },
                // 3、下载失败
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // 下载失败
                        notifyErrorResponse(volleyError, jsonUrl, callBack);
                    }
                });
    }

    /**
     * 默认put请求
     */
    private Request<JSONObject> put(final String jsonUrl,
                                    final TaskCallBack callBack) {
        // 1、创建JsonRequest
        return new JsonObjectRequest(jsonUrl, null,
                // 2、下载成功
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // 下载成功
                        notifyResponse(response, jsonUrl, callBack);
                    }
                },
                // 3、下载失败
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // 下载失败
                        notifyErrorResponse(volleyError, jsonUrl, callBack);
                    }
                });
    }
}
