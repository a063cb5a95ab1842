/*
 * Calls the manager's initialize with the registration JSON and posts the outcome to the UI
 * handler through RegisterResultNotifier. Any non-Success result is stored as the manager's last
 * result.
 */
package com.lorleza.wlan.sdk.connect;

import com.lorleza.wlan.sdk.api.WLANSDKManager;

import org.json.JSONObject;

final class RegisterTask implements Runnable {

	private final WLANSDKManager.AsyncActionResult callback;
	private final JSONObject json;
	private ConnectionManager manager;

	RegisterTask(final ConnectionManager cm, final JSONObject json,
			final WLANSDKManager.AsyncActionResult callback) {

		this.manager = cm;
		this.json = json;
		this.callback = callback;
	}

	@Override
	public final void run() {
		// Runs synchronously on the executing thread, so the notifier is posted only after it
		// returns.
		final WLANSDKManager.Result result = manager.initialize(json);
		// notify application
		ConnectionManager.uiHandler.post(new RegisterResultNotifier(result, callback));
		// set last result
		if (result != WLANSDKManager.Result.Success) {
			manager.lastResult = result;
		}
	}
}
