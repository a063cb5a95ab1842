/*
 * Heartbeat chain: while any record is unpaused, it calls performAction(1) and reposts itself
 * every AppConfig.pollIntervalMs. If all records are paused it neither acts nor reposts. With no
 * records it clears pollScheduled and calls performAction(2) when scan and service are ready.
 * After an exception it reposts while records remain.
 */
package com.lorleza.wlan.sdk.session;

import com.lorleza.wlan.sdk.config.AppConfig;
import com.lorleza.wlan.sdk.connect.ApListCache;
import com.lorleza.wlan.sdk.server.ApiClient;

final class SessionPollTask implements Runnable {
	private SessionManager manager;

	SessionPollTask(SessionManager sessionManager) {
		manager = sessionManager;
	}

	@Override
	public final void run() {
		try {
			if (manager.hasSessions()) {
				String currentSessionId = manager.getActiveSessionId();
				if (currentSessionId != null) {
					ApiClient.getInstance().performAction(1);
					if (manager.firstRun) {
						manager.firstRun = false;
					}
					manager.pollScheduled = true;
					manager.handler.postDelayed(manager.pollTask,
							AppConfig.pollIntervalMs);
				}
			} else {
				manager.pollScheduled = false;
				if (ApListCache.getInstance().isScanReady()
						&& ApListCache.getInstance().isServiceReady()) {
					ApiClient.getInstance().performAction(2);
				}
			}
		} catch (Exception e) { /* do nothing */
			if (manager.hasSessions()) {
				manager.handler.postDelayed(manager.pollTask,
						AppConfig.pollIntervalMs);
			}
		}
	}
}
