/*
 * Notifies ListenerRegistry that the service has stopped, as a postable Runnable.
 */
package com.lorleza.wlan.sdk.connect;

import com.lorleza.wlan.sdk.listener.ListenerRegistry;

final class ServiceStopTask implements Runnable {

	@Override
	public final void run() {
		ListenerRegistry.getInstance().notifyServiceStopped();
	}

}
