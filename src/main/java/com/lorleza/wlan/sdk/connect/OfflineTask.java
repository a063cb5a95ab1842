/*
 * Performs a disconnect with the given JSON on the thread that runs it and posts the result to the
 * UI handler through OfflineResultNotifier. Any non-Success result is kept in the manager's
 * lastResult.
 */
package com.lorleza.wlan.sdk.connect;

import com.lorleza.wlan.sdk.api.WLANSDKManager;

import org.json.JSONObject;

final class OfflineTask implements Runnable {

	private final WLANSDKManager.AsyncActionResult callback;
	private final JSONObject json;
	private ConnectionManager manager;

	OfflineTask(final ConnectionManager cm, final JSONObject json,
			final WLANSDKManager.AsyncActionResult callback) {

		this.manager = cm;
		this.json = json;
		this.callback = callback;
	}

	@Override
	public final void run() {
		final WLANSDKManager.Result result = manager.disconnect(json);
		// notify application
		ConnectionManager.uiHandler.post(new OfflineResultNotifier(result, callback));
		// set last offline result，record logout failed
		if (result != WLANSDKManager.Result.Success) {
			// LoginTask and RegisterTask write the same field, so it holds the most recent failure
			// recorded by any of them.
			manager.lastResult = result;
		}
	}
}
