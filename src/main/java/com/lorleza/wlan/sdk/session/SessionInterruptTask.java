/*
 * One-shot check queued by SessionManager.scheduleInterruptCheck. When the cached current AP is
 * available, it runs the connectivity test up to AppConfig.maxAttempts times, calling
 * HttpUtils.sleep(5000L) after each failure. It interrupts the current AP's session only once
 * every attempt has failed, and a passing test ends the loop.
 */
package com.lorleza.wlan.sdk.session;

import com.lorleza.wlan.sdk.config.AppConfig;
import com.lorleza.wlan.sdk.connect.ApListCache;
import com.lorleza.wlan.sdk.server.ApiClient;
import com.lorleza.wlan.sdk.scheduler.HttpUtils;

final class SessionInterruptTask implements Runnable {
	private SessionManager manager;

	SessionInterruptTask(SessionManager sessionManager) {
		manager = sessionManager;
	}

	@Override
	public final void run() {
		try {
			if (ApListCache.getInstance().isApAvailable()) {
				// retry the connectivity test; end the session when all attempts fail
				for (int remainingCount = AppConfig.maxAttempts; remainingCount > 0 && !ApiClient.getInstance()
						.testConnectivity();) {
					if (--remainingCount == 0) {
						manager.interruptSession(ApListCache
								.getInstance().getCurrentAp());
					}
					HttpUtils.sleep(5000L);
				}
			}
		} catch (Exception e) { /* do nothing */
		}
	}
}
