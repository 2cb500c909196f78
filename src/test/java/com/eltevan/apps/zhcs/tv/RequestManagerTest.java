/*
 * Tests JsonObjectRequestManager, the shared manager that queues Volley JSON requests and reports
 * each one through a TaskCallBack. They cover GET and POST against the test server's class-list
 * endpoint, failures delivered as VolleyError, and cancelling by url or all at once. Tests poll an
 * Answer until it has been called, and its fields are volatile so that what the callback writes is
 * seen by the polling test.
 */
package com.eltevan.apps.zhcs.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.android.volley.VolleyError;
import com.eltevan.apps.zhcs.tv.utils.JsonObjectRequestManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

public class RequestManagerTest extends AppTestBase {

	/** What the callback got, and how often. */
	private static class Answer implements JsonObjectRequestManager.TaskCallBack {
		/**
		 * Counts deliveries: each request expects exactly one, or none once cancelled.
		 */
		volatile int calls;
		volatile JSONObject json;
		volatile VolleyError error;

		@Override
		public void callBack(JSONObject response, VolleyError e) {
			calls++;
			json = response;
			error = e;
		}
	}

	/**
	 * getManager returns one shared instance, so the cancelling tests also show that the same
	 * queue keeps working.
	 */
	private static final JsonObjectRequestManager manager = JsonObjectRequestManager.getManager();

	private static String classes(String query) {
		return server.baseUrl() + "/SearchNewsClass.action" + query;
	}

	/**
	 * method uses Volley's codes, 0 for GET and 1 for POST; a non-null aa0207 is sent as a
	 * one-entry parameter map, otherwise the map is null.
	 */
	private static Answer send(int method, String url, String aa0207) {
		Answer answer = new Answer();
		manager.addJsonObjectRequest(method, url,
				aa0207 == null ? null : Collections.singletonMap("aa0207", aa0207), answer);
		return answer;
	}

	private static void waitAnswered(final Answer answer) throws Exception {
		waitFor(() -> answer.calls > 0);
		// Checked after the first delivery, so a second one is caught only if it arrives before
		// this line.
		assertEquals(1, answer.calls);
	}

	private static void assertClasses(Answer answer, String first, String second) throws Exception {
		assertNull(answer.error);
		// The answer's "root" array must hold two classes, compared by their aa0202 names.
		JSONArray root = answer.json.getJSONArray("root");
		assertEquals(2, root.length());
		assertEquals(first, root.getJSONObject(0).getString("aa0202"));
		assertEquals(second, root.getJSONObject(1).getString("aa0202"));
	}

	@Test
	public void getDeliversTheJsonAnswer() throws Exception {
		Answer answer = send(0, classes("?aa0207=1200"), null);
		waitAnswered(answer);
		assertClasses(answer, "要闻", "民生");
	}

	@Test
	public void postSendsParamsAsFormBody() throws Exception {
		// The url has no query, yet the answer lists category 1210's classes, so the parameter
		// reached the server in the body.
		Answer answer = send(1, classes(""), "1210");
		waitAnswered(answer);
		assertClasses(answer, "美食", "出行");
	}

	@Test
	public void unreachableServerOrNonJsonAnswerDeliversError() throws Exception {
		Answer refused = send(0, UNREACHABLE, null);
		// The image url answers with bytes that are not JSON; like the refused connection, this
		// must give an error with no networkResponse.
		Answer image = send(1, server.baseUrl() + "/img/1.png", "1200");
		for (Answer answer : new Answer[] {refused, image}) {
			waitAnswered(answer);
			assertNull(answer.json);
			assertNotNull(answer.error);
			assertNull(answer.error.networkResponse);
		}
	}

	@Test
	public void removingByUrlCancelsAllPendingRequestsToThatUrlOnly() throws Exception {
		Answer first = send(0, classes("?aa0207=1200"), null);
		Answer duplicate = send(0, classes("?aa0207=1200"), null);
		Answer other = send(0, classes("?aa0207=1210"), null);
		// the caller builds the url anew, as a screen closing down would
		manager.removeJsonObjectRequest(classes("?aa0207=" + "1200"));
		waitAnswered(other);
		// After the 1210 answer, the cancelled ones get time to deliver by mistake before their
		// counts are checked.
		settle();
		assertEquals(0, first.calls);
		assertEquals(0, duplicate.calls);
	}

	@Test
	public void removingAllCancelsPendingRequestsAndQueueStaysUsable() throws Exception {
		Answer get = send(0, classes("?aa0207=1200"), null);
		Answer post = send(1, classes(""), "1210");
		manager.removeAllJsonObjectRequest();
		// A request queued after removeAll is still answered.
		Answer later = send(0, classes("?aa0207=1210"), null);
		waitAnswered(later);
		settle();
		assertEquals(0, get.calls);
		assertEquals(0, post.calls);
	}
}
