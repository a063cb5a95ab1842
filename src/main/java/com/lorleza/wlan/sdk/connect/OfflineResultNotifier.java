/*
 * Passes a disconnect result to the caller's callback when one is given. Unlike the login notifier
 * it tells no listeners, and exceptions from the callback are swallowed.
 */
package com.lorleza.wlan.sdk.connect;

import com.lorleza.wlan.sdk.api.WLANSDKManager;

final class OfflineResultNotifier implements Runnable {

	private final WLANSDKManager.Result result;
	private final WLANSDKManager.AsyncActionResult callback;

	OfflineResultNotifier(final WLANSDKManager.Result result, WLANSDKManager.AsyncActionResult callback) {
		this.result = result;
		this.callback = callback;
	}

	@Override
	public final void run() {
		
		try {
			// notify application
			if (callback != null) {
				callback.handleResult(result);
			}
		} catch (Exception e) {
		}
	}
}
