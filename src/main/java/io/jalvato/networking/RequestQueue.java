/*
 * Sends ABRequests when a network is available and holds the ones that cannot be sent or that fail
 * in failQueue, mirrored as a JSON array under "queue" in the "ab_session" preferences. While
 * offline, execute queues the request and registers a connectivity receiver. On reconnect, or on
 * the next execute while online, retrySending drains failQueue and sends each held request again.
 * Failures come back through responseCallback, so a request can cycle until its fail count passes
 * five.
 */
package io.jalvato.networking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.jalvato.JalvaTo;
import io.jalvato.Logger;
import io.jalvato.TransactionStore;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;

class RequestQueue {

	private static final IntentFilter RECONNECT_INTENT = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	private static RequestQueue instance;

	/**
	 * The first call needs JalvaTo.getContext() to return a non-null context.
	 */
	public static RequestQueue getInstance() {
		if (instance == null) {
			instance = new RequestQueue();
		}
		return instance;
	}

	private Context context;
	private SharedPreferences prefs;
	private Queue<ABRequest> failQueue = new LinkedBlockingQueue<>();
	/**
	 * Requests that RequestOperator holds until the install is finished.
	 */
	final Queue<ABRequest> requestQueue = new LinkedBlockingQueue<>();
	private ConnectivityManager cm;

	private RequestQueue() {
		context = JalvaTo.getContext();
		prefs = context.getSharedPreferences("ab_session", Context.MODE_PRIVATE);
		cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a transaction id the stored queue is neither loaded nor retried, though it stays
		// in the preferences.
		if (TransactionStore.getTransactionId() == null) {
			return;
		}

		loadOfflineQueue();
		if (!failQueue.isEmpty())
			retrySending();
	}

	private void loadOfflineQueue() {
		try {
			JSONArray jsonQueue = new JSONArray(prefs.getString("queue", "[]"));
			int length = jsonQueue.length();
			for (int i = 0; i < length; ++i) {
				// Each element is a JSON string written by saveOfflineQueue; a bad element ends
				// the loop, and the requests already added are kept.
				failQueue.add(ABRequest.fromJson(jsonQueue.get(i).toString()));
			}
		} catch (Exception e) {
			Logger.e("Failed to load offline request queue", e);
		}
	}

	/**
	 * Keeps failQueue in the "queue" preference, so held requests survive a restart.
	 */
	private void saveOfflineQueue() {
		JSONArray jsonQueue = new JSONArray();
		for (ABRequest request : failQueue) {
			jsonQueue.put(request.toString());
		}
		prefs.edit().putString("queue", jsonQueue.toString()).apply();
	}

	void retrySending() {
		ABRequest request;
		// poll empties the queue before any answer arrives, so the save below normally writes an
		// empty array, and failed sends are added back later by responseCallback.
		while ((request = failQueue.poll()) != null) {
			// Requests that failed too often are dropped
			if (request.getFailCount() > 5) {
				continue;
			}
			request.callAsync(responseCallback);
		}
		saveOfflineQueue();
		Logger.d("Retry sending all request");
	}

	public void execute(ABRequest request) {
		if (!isNetworkConnected()) {
			failQueue.add(request);
			saveOfflineQueue();
			context.registerReceiver(reconnectReceiver, RECONNECT_INTENT);
			Logger.d("Internet is not connected - pending request. [waitingQueueLength=%d]", failQueue.size());
		} else {
			request.callAsync(responseCallback);
			if (!failQueue.isEmpty())
				retrySending();
		}
	}

	private boolean isNetworkConnected() {
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// Connecting counts as connected, so a send can still fail and then land in failQueue
		// through responseCallback.
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

	private final ABRequest.OnResponse responseCallback = new ABRequest.OnResponse() {

		@Override
		public void done(ABRequest request, boolean isSucceed) {
			if (!isSucceed) {
				failQueue.add(request);
				saveOfflineQueue();
			}
		}
	};
	private final BroadcastReceiver reconnectReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The connectivity broadcast also arrives while offline, so the receiver checks the
			// connection itself and unregisters only once it is connected.
			if (isNetworkConnected()) {
				Logger.d("Internet reconnected!");
				retrySending();
				RequestQueue.this.context.unregisterReceiver(this);
			}
		}
	};

}
