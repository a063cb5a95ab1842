/*
 * Logs a registration result under the WLANSDK tag and passes it to the caller's callback if
 * present. Any exception from logging or from the callback is swallowed.
 */
package com.lorleza.wlan.sdk.connect;

import android.util.Log;

import com.lorleza.wlan.sdk.api.WLANSDKManager;

final class RegisterResultNotifier implements Runnable {

	private final WLANSDKManager.Result result;
	private final WLANSDKManager.AsyncActionResult callback;

	RegisterResultNotifier(final WLANSDKManager.Result result, WLANSDKManager.AsyncActionResult callback) {
		this.result = result;
		this.callback = callback;
	}

	@Override
	public final void run() {
		try {
			Log.i("WLANSDK", "Register result: " + result);

			// notify application
			if (callback != null) {
				callback.handleResult(result);
			}
		} catch (Exception e) {
		}
	}
}
