/*
 * Runs a connect on whatever thread executes it, hands the result to LoginResultNotifier on the UI
 * handler, and records failures in the manager.
 */
package com.lorleza.wlan.sdk.connect;

import com.lorleza.wlan.sdk.api.WLANSDKManager;

import org.json.JSONObject;

final class LoginTask implements Runnable {

	private final WLANSDKManager.AsyncActionResult callback;
	private final JSONObject json;
	private ConnectionManager manager;

	LoginTask(final ConnectionManager cm, final JSONObject json,
			final WLANSDKManager.AsyncActionResult callback) {

		this.manager = cm;
		this.json = json;
		this.callback = callback;
	}

	@Override
	public final void run() {
		final WLANSDKManager.Result result = manager.connect(json);
		// notify application
		ConnectionManager.uiHandler.post(new LoginResultNotifier(result, callback));
		// set last login result
		if (result != WLANSDKManager.Result.Success) {
			// Only failures are stored, so a Success leaves any earlier failure in lastResult.
			manager.lastResult = result;
		}
	}
}
