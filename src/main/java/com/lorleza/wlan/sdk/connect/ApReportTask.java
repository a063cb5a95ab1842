package com.lorleza.wlan.sdk.connect;

import com.lorleza.wlan.sdk.server.ApiClient;

/**
 * Reports the access point that the user leaves through ApiClient on whichever thread runs it.
 */
final class ApReportTask implements Runnable {

	private final String ssid;

	ApReportTask(final String ssid) {
		this.ssid = ssid;
	}

	@Override
	public final void run() {
		ApiClient.getInstance().reportAp(ssid);
	}
}
