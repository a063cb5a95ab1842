/*
 * Delivers an access-point-available JSON object to the reachability callback if one is set, as a
 * Runnable; exceptions from the callback are swallowed.
 */
package com.lorleza.wlan.sdk.connect;

import org.json.JSONObject;

final class AccessPointNotifyTask implements Runnable {

	private final JSONObject json;

	AccessPointNotifyTask(final JSONObject json) {
		this.json = json;
	}

	@Override
	public final void run() {
		try {
			if (ConnectionManager.reachabilityCallback != null) {
				ConnectionManager.reachabilityCallback.accessPointAvailableNotification(json);
			}
		} catch (Exception e) {
		}
	}
}
