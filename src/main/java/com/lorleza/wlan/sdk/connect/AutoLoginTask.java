package com.lorleza.wlan.sdk.connect;

import com.lorleza.wlan.sdk.api.WLANSDKManager.Result;
import com.lorleza.wlan.sdk.portal.PortalManager;
import com.lorleza.wlan.sdk.server.ApiClient;
import com.lorleza.wlan.sdk.session.SessionManager;
import com.lorleza.wlan.sdk.scheduler.AccessLog;
import com.lorleza.wlan.sdk.scheduler.HttpUtils;

final class AutoLoginTask implements Runnable {

	private ConnectionManager manager;

	AutoLoginTask(final ConnectionManager cm) {
		manager = cm;
	}

	@Override
	public final void run() {
		Result lastResult = Result.Failed;
		Result result = Result.Failed;
		try {
			int guideTimes = 2;
			// Tries guide login at most twice, pausing 1 s after each attempt. A failure retries;
			// a success leaves the loop.
			while (guideTimes-- > 0) {// try method 'GuideType' login
				result = manager.portalLogin.login(PortalManager.AuthType.GuideType);
				
				// sleep 1s before next login attempt
				HttpUtils.sleep(1000);
				
				if (result != Result.Success) {
					continue;
				}

				int counts = 60;
				// Waits while connectivity tests pass, up to 60 rounds of 2 s, or about 120 s.
				while (counts-- > 0 && ApiClient.getInstance().testConnectivity()) {
					// wait 2s per round, at most 60 rounds
					HttpUtils.sleep(2000);
				}

				break;
			}

			// if Guide login succeed, execute Normal login
			if (result == Result.Success) {
				int tryTimes = 2;
				while (tryTimes-- > 0) {// try method 'NormalType' login
					// sleep 1s before next login attempt
					HttpUtils.sleep(1000);

					result = manager.portalLogin.login(PortalManager.AuthType.NormalType);
					
					if (result == Result.AlreadyLogin) {
						// tryTimes < 1 means this is the second try. AlreadyLogin then counts as
						// success only if the first try did not also return it.
						if (tryTimes < 1 && lastResult != Result.AlreadyLogin) {
							result = Result.Success;
							break;
						}
					} else if (result == Result.Success || result == Result.AccountError) {// online succeed or account error
						// AccountError stops retrying but is not a success.
						break;
					}

					lastResult = result;
				}

				if (result == Result.Success) {
					AccessLog.getInstance().logEvent(1);
					// submit data to cloud
					ApiClient.getInstance().submitData(ApListCache.getInstance().getCurrentAccount(), 1);
				}
			}
		} catch (Exception e) {
		}

		// login failed, clean local cache and temporary parameters
		if (result != Result.Success) {
			// Also runs when guide login never succeeded or an exception was thrown. The session
			// is logged as Break before the cache is reset.
			PortalManager.resetAuth();
			PortalManager.clearAccount(ApListCache.getInstance().getCurrentAccount());
			final long logoutTime = System.currentTimeMillis();
			AccessLog.getInstance().logSession(manager.lastLoginTime, Result.Break, logoutTime,
					SessionManager.getInstance().getElapsedSeconds(ApListCache.getInstance().getCurrentAccount()),
					SessionManager.getInstance().getTrafficUsedKb(ApListCache.getInstance().getCurrentAccount()));
			SessionManager.getInstance().stopSession(ApListCache.getInstance().getCurrentAccount());
			
			AccessLog.getInstance().logEvent(10);
			ApListCache.getInstance().reset();
		}
	}
}
