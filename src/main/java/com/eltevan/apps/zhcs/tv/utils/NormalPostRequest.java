/*
 * Volley request that sends mParams as a form-encoded POST body through getParams. It decodes the
 * response bytes with the charset from the response headers and parses them into a JSONObject on
 * Volley's worker thread. deliverResponse then hands that object to the listener. A body that
 * fails to decode or to parse becomes a ParseError, which Volley passes to the error listener.
 */
package com.eltevan.apps.zhcs.tv.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POST whose params go in the form body; the answer is parsed as a JSONObject.
 */
public class NormalPostRequest extends Request<JSONObject> {

	private final Response.Listener<JSONObject> mListener;
	private final Map<String, String> mParams;

	public NormalPostRequest(String url, Response.Listener<JSONObject> listener,
							 Response.ErrorListener errorListener, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mParams = params;
	}

	@Override
	protected Map<String, String> getParams() {
		// Returned as given; Volley sends no body when this map is null or empty.
		return mParams;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// parseCharset falls back to Volley's default of ISO-8859-1 when Content-Type names no
			// charset.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The response's cache headers decide whether and for how long Volley may cache this
			// answer.
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
