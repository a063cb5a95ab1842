/*
 * Reports a finished login first to ListenerRegistry and then to the caller's callback. LoginTask
 * posts it to ConnectionManager.uiHandler.
 */
package com.lorleza.wlan.sdk.connect;

import com.lorleza.wlan.sdk.api.WLANSDKManager;
import com.lorleza.wlan.sdk.listener.ListenerRegistry;

final class LoginResultNotifier implements Runnable {

	private final WLANSDKManager.Result result;
	private final WLANSDKManager.AsyncActionResult callback;

	LoginResultNotifier(final WLANSDKManager.Result result, WLANSDKManager.AsyncActionResult callback) {
		this.result = result;
		this.callback = callback;
	}

	@Override
	public final void run() {
		
		try {
			
			// AlreadyLogin counts as success for listeners, and every other non-Success result
			// reports failure. The callback still receives the exact result.
			if (result != WLANSDKManager.Result.Success && result != WLANSDKManager.Result.AlreadyLogin) {//login failed
				ListenerRegistry.getInstance().notifyLoginFailed();
			} else {// login succeed
				ListenerRegistry.getInstance().notifyLoginSuccess();
			}

			// notify application
			if (callback != null) {
				callback.handleResult(result);
			}
		} catch (Exception e) {
		}
	}
}
