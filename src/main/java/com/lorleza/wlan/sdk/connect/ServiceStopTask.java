package com.lorleza.wlan.sdk.connect;

import com.lorleza.wlan.sdk.listener.ListenerRegistry;

final class ServiceStopTask implements Runnable {

	private ConnectionManager manager;
	
	@Override
	public final void run() {
		// Only notifies listeners; it changes no connection or config state.
		ListenerRegistry.getInstance().notifyServiceStopped();
	}

}
