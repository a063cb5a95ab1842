/*
 * Makes the running thread a looper thread and publishes its Handler as
 * ConnectionManager.workHandler. It then wakes threads waiting on workThread and blocks in the
 * message loop.
 */
package com.lorleza.wlan.sdk.connect;

import android.os.Handler;
import android.os.Looper;

final class HandlerInitTask implements Runnable {

	@Override
	public final void run() {
		Looper.prepare();
		
		try {
			ConnectionManager.workHandler = new Handler();

			synchronized (ConnectionManager.workThread) {
				ConnectionManager.workThread.notifyAll();
			}
		} catch (Exception e) {
		}
		
		Looper.loop();
	}
}
