/*
 * Drives checkSessions every AppConfig.wifiCheckIntervalMs while any record exists, reposting
 * itself after each run, even after an exception; with no records it cancels queued copies and
 * stops.
 */
package com.lorleza.wlan.sdk.session;

import com.lorleza.wlan.sdk.config.AppConfig;

final class SessionTickTask implements Runnable {
	private SessionManager manager;

	SessionTickTask(SessionManager sessionManager) {
		manager = sessionManager;
	}

	@Override
	public final void run() {
		try {
			if (manager.hasSessions()) {
				manager.checkSessions();
				manager.handler.postDelayed(manager.tickTask, 
						AppConfig.wifiCheckIntervalMs);
			} else {
				manager.handler.removeCallbacks(manager.tickTask);
			}
		} catch (Exception e) {
			if (manager.hasSessions()) {
				manager.handler.postDelayed(manager.tickTask,
						AppConfig.wifiCheckIntervalMs);
			}
		}
	}
}
