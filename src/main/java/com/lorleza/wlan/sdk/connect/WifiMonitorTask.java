/*
 * Checks Wi-Fi periodically. On the target network it flushes pending uploads and starts
 * auto-login; when a weak signal is still at or below the weak threshold after a short re-check,
 * it refreshes and retries login. Each run reschedules itself on the cache's handler after
 * monitorIntervalMs times sampleCount, so repeated weak samples stretch the gap and reaching the
 * target resets it.
 */
package com.lorleza.wlan.sdk.connect;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.lorleza.wlan.sdk.config.AppConfig;
import com.lorleza.wlan.sdk.session.SessionManager;
import com.lorleza.wlan.sdk.scheduler.AccessLog;
import com.lorleza.wlan.sdk.scheduler.HttpUtils;

import java.util.Map;

final class WifiMonitorTask implements Runnable {

	private ApListCache service;

	WifiMonitorTask(final ApListCache service) {
		this.service = service;
	}

	@Override
	public final void run() {

		// The do-while(false) lets each break skip the remaining checks while still reaching the
		// rescheduling below.
		do {
			try {
				if (!AppConfig.serviceEnabled) {
					service.sampleCount = 1;
					break;
				}

				if (service.wifiManager == null) {
					ConnectionManager.getInstance();
					service.wifiManager = (WifiManager) ConnectionManager.getContext().getSystemService(Context.WIFI_SERVICE);
				}

				if (service.wifiManager == null) {
					break;
				}

				if (!service.isWifiReady()) {
					ApListCache.refreshCache(service);
				}

				if (service.isConnectedToTarget()) {
					service.sampleCount = 1;

					if (service.pendingMap != null) {
						for (final Map.Entry<String, String> element : service.pendingMap.entrySet()) {
							final String value = element.getValue();
							service.uploadEntry(value, element.getKey());
						}

						service.pendingMap.clear();
					}
					if (SessionManager.getInstance().hasSessions() || ConnectionManager.getInstance().isLoginInProgress()) {
						break;
					}
					service.startAutoLogin();
				} else if (service.isWeakSignal()) {
					// Above the threshold the sample is recorded and the backoff grows, and event
					// 2 is logged at counts 5, 10 and so on. For example, with the default 120000
					// ms interval and sampleCount raised to 3, the next run is 360000 ms away.
					if (service.wifiManager.getConnectionInfo().getRssi() > AppConfig.weakRssiThreshold) {
						service.recordSample(service.lastSample);
						service.sampleCount++;
						if (service.sampleCount % 5 == 0) {
							AccessLog.getInstance().logEvent(2);
						}
					} else {
						service.sampleCount = 1;

						// On the first low reading the task re-checks after scanDelayMs (7000 ms
						// by default) and skips the regular schedule. A second consecutive low
						// reading falls through to refresh and auto-login.
						if (!service.retryPending) {
							service.retryPending = true;
							service.handler.postDelayed(this, AppConfig.scanDelayMs);
							// the delayed re-check replaces the regular schedule
							return;
						}

						service.retryPending = false;
						if (!SessionManager.getInstance().hasSessions() &&
								!ConnectionManager.getInstance().isLoginInProgress()) {
							ApListCache.getInstance().refresh();
							HttpUtils.sleep(1000);
							service.startAutoLogin();
						}
					}
				}
			} catch (final Exception e) {
			}
		} while (false);

		if (service.handler != null) {
			service.handler.postDelayed(this, AppConfig.monitorIntervalMs * service.sampleCount);
		}
	}
}
