/*
 * Builds a JSON request carrying the app token as a JWT Authorization header, sends it through one
 * shared OkHttpClient and reports the outcome asynchronously. The no-argument constructor and
 * fromJson both give a POST to the stat URL, and setParameter fills the body from a Param plus
 * fixed default keys. Each failed send, whether an IOException or a non-2xx status, raises
 * failCount. The Callback form of callAsync wraps the OnResponse form and passes on the stored
 * response body.
 */
package io.jalvato.networking;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import io.jalvato.JalvaTo;
import io.jalvato.Logger;
import io.jalvato.TransactionStore;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ABRequest {

	private static final MediaType TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
	/**
	 * Shared by every request, so all calls reuse one client and its connection pool.
	 */
	private static OkHttpClient client = new OkHttpClient();

	private final String method;
	private final String url;
	private JSONObject param = new JSONObject();
	private int failCount;
	private String responseBody;

	/**
	 * A stat request, sent to the stat URL.
	 */
	public ABRequest() {
		this("POST", "https://api.example/stat/mobile/" + JalvaTo.appId);
	}

	public ABRequest(String method, String url) {
		this.method = method;
		this.url = url;
	}

	/**
	 * Restores a request from the JSON body that toString writes; the result always targets the
	 * stat URL with POST and starts with a fail count of zero.
	 */
	public static ABRequest fromJson(String json) throws JSONException {
		ABRequest request = new ABRequest();
		request.param = new JSONObject(json);
		return request;
	}

	/**
	 * JSONObject.put replaces existing keys, so these defaults win over same-named keys from a
	 * Param.
	 */
	private void fillDefaultParam() {
		try {
			param.put("checkFunctionality", 0)
					.put("sdkVersion", "M_A_v0.5.0")
					.put("transactionId", TransactionStore.getTransactionId())
					.put("originUrl", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The system property jalvato.server, when set, replaces the scheme and host of the URL.
	 */
	private static HttpUrl serverUrl(String url) {
		HttpUrl httpUrl = HttpUrl.parse(url);
		String server = System.getProperty("jalvato.server");
		if (server == null) {
			return httpUrl;
		}
		HttpUrl serverUrl = HttpUrl.parse(server);
		// Only scheme, host and port come from the property, while path and query stay as in url;
		// a property naming an http host on port 8080 sends the same path over http to that host
		// and port.
		return httpUrl.newBuilder().scheme(serverUrl.scheme()).host(serverUrl.host()).port(serverUrl.port()).build();
	}

	/**
	 * Hands the response body on, or a null body when the request failed without an answer.
	 */
	public void callAsync(final Callback callback) {
		callAsync(new OnResponse() {

			@Override
			public void done(ABRequest request, boolean isSucceed) {
				ABResponse response = new ABResponse();
				response.body = responseBody;
				callback.done(request, response);
			}
		});
	}

	public void callAsync(OnResponse callback) {
		Logger.d("Request " + param);

		Request request = new Request.Builder()
				.url(serverUrl(url))
				.method(method, RequestBody.create(TYPE_JSON, param.toString()))
				.header("Authorization", "JWT " + JalvaTo.appToken)
				.build();

		// enqueue returns at once, and both methods below run later on OkHttp's worker thread
		// rather than the caller's.
		client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {

			public void onFailure(Request request, IOException e) {
				Logger.e("Request failed - " + request, e);
				failCount++;
				callback.done(ABRequest.this, false);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// The body can only be read once
				String body = response.body().string();
				responseBody = body;
				// A non-2xx status also counts as a failure: it raises failCount and reports
				// false, though the body is still kept in responseBody.
				if (!response.isSuccessful()) {
					failCount++;
					if (response.code() == 401) {
						Logger.e("Unauthorized Error. Please reissue the app token in Dashboard.");
					} else if (response.code() == 500) {
						Logger.e("Internal server error : " + body);
					} else {
						Logger.e("HTTP " + response.code() + " : " + body);
					}
				} else {
					Logger.d(" => Success");
				}
				Logger.d(body);
				callback.done(ABRequest.this, response.isSuccessful());
			}
		});
	}

	public ABRequest setParameter(Param param) {
		this.param = param.toJson();
		fillDefaultParam();
		return this;
	}

	public int getFailCount() {
		return failCount;
	}

	@Override
	public String toString() {
		return param.toString();
	}

	public interface OnResponse {

		void done(ABRequest request, boolean isSucceed);
	}

	public interface Callback {

		void done(ABRequest req, ABResponse res);
	}
}
