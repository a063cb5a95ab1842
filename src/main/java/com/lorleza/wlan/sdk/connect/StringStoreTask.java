package com.lorleza.wlan.sdk.connect;

import com.lorleza.wlan.sdk.server.ApiClient;

/**
 * Reports one value through ApiClient on whichever thread runs it.
 */
final class StringStoreTask implements Runnable {

	private ConnectionManager manager;
	private final String value;

	StringStoreTask(final String value) {
		this.value = value;
	}

	@Override
	public final void run() {
		ApiClient.getInstance().reportAp(value);
	}
}
