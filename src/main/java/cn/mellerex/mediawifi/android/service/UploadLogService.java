/*
 * Uploads the collected user-behaviour and ad log files as zip archives when the device is on an
 * allowed network, then stops itself. onStart marks both log types as tasks and runs uploadLogs
 * for each. uploadLogs takes a per-type lock file, moves the log folder to a temp folder, zips it
 * and hands the zip to UploadFileDataProvider, whose callback either records the upload time or
 * moves the files back. Every path ends in uploadDone, which stops the service once taskSet is
 * empty. onDestroy then removes the lock files, temp folders and zips recorded in the maps.
 */
package cn.mellerex.mediawifi.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.NetIOUtils;
import cn.mellerex.framework.android.utils.Utils;
import cn.mellerex.mediawifi.android.MediaWifiApplication;
import cn.mellerex.mediawifi.android.data.provider.UploadFileDataProvider;
import cn.mellerex.mediawifi.android.utils.ApacheZipTool;
import cn.mellerex.mediawifi.android.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UploadLogService extends Service {
	/**
	 * Type codes, used as keys of the maps and taskSet and passed to uploadFile as the log type.
	 */
	public static final int LOG_TYPE_UB = 0;
	public static final int LOG_TYPE_AD = 1;
	private final String TAG = "UploadLogService";
	private File logFolder = null;
	/**
	 * These four maps remember, per type, the files uploadLogs picked, so onDestroy can clean them
	 * up after the service stops.
	 */
	private Map<Integer, File> logFilesFolderMap = new HashMap<Integer, File>();
	private Map<Integer, File> logTempFolderMap = new HashMap<Integer, File>();
	private Map<Integer, File> logTempZipMap = new HashMap<Integer, File>();
	private Map<Integer, File> lockMap = new HashMap<Integer, File>();
	/**
	 * Holds the types whose upload has not yet reached uploadDone; the service stops when it
	 * empties.
	 */
	private Set<Integer> taskSet = new HashSet<Integer>();
	private SharedPreferencesUtil spu = null;
	private UploadFileDataProvider uploadFileDataProvider;

	/**
	 * No upload runs before the service is made, so a lock left by a process killed during an
	 * upload is stale.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		File logs = new File(MediaWifiApplication.getAppDataFolderPath(), "logs");
		new File(logs, "ubLock").delete();
		new File(logs, "adLock").delete();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// These fields are filled on each start, before uploadLogs reads them.
		logFolder = new File(MediaWifiApplication.getAppDataFolderPath(),
				"logs");
		spu = SharedPreferencesUtil.getInstance(this);
		uploadFileDataProvider = new UploadFileDataProvider(this);
		try {
			int netType = NetIOUtils.getNetworkType(this);
			Log.e(TAG, "Network Type is " + netType);
			// only upload on network types 1 and 3
			if (netType == NetIOUtils.NETWORK_TYPE_WIFI
					|| netType == NetIOUtils.NETWORK_TYPE_OTHER) {
				// Both count before either runs, so one that ends at once leaves the service to the
				// other. An upload still running from an earlier start goes on, not started again.
				boolean ub = taskSet.add(LOG_TYPE_UB);
				boolean ad = taskSet.add(LOG_TYPE_AD);
				if (ub) {
					uploadLogs(LOG_TYPE_UB);
				}
				if (ad) {
					uploadLogs(LOG_TYPE_AD);
				}
			} else {
				// No upload runs on other networks, so the service ends at once.
				stopSelf();
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			stopSelf();
		}
	}

	private void uploadLogs(int type) {

		File logFilesFolder = null;
		File logTempFolder = null;
		File logTempZip = null;
		File lock = null;
		// Repeats the add from onStart; the set ignores duplicates, so this only matters for a
		// call that did not come through onStart.
		taskSet.add(type);
		switch (type) {
		case LOG_TYPE_UB:
			logFilesFolder = new File(logFolder, "ub");
			logTempFolder = new File(logFolder, "ubLogsTemp");
			logTempZip = new File(logFolder, "ubLogsTemp.zip");
			lock = new File(logFolder, "ubLock");
			Log.d(TAG, "prepare to Upload UserBehavior Log.");
			break;
		case LOG_TYPE_AD:
			logFilesFolder = new File(logFolder, "ad");
			logTempFolder = new File(logFolder, "adLogsTemp");
			logTempZip = new File(logFolder, "adLogsTemp.zip");
			lock = new File(logFolder, "adLock");
			Log.d(TAG, "prepare to Upload ad Log.");
			break;
		default:
			Log.e(TAG, "Log type is not correct.");
			// Any other type code is counted off at once so taskSet can still empty.
			uploadDone(type);
			return;
		}

		// Stored before the lock check, so onDestroy also sees the paths of a type that found its
		// lock taken.
		logFilesFolderMap.put(type, logFilesFolder);
		logTempFolderMap.put(type, logTempFolder);
		logTempZipMap.put(type, logTempZip);
		lockMap.put(type, lock);

		try {
			// A lock file means an upload of this type is already under way since the service was
			// made, so this call only counts itself done.
			if (lock.exists()) {
				Log.d(TAG, "UploadLogService is running");
				uploadDone(type);
				return;
			}
			lock.createNewFile();

			// Renaming moves the current log files aside so only the temp folder is zipped and
			// uploaded; a missing or empty folder skips the upload.
			if (logFilesFolder.exists()
					&& logFilesFolder.listFiles().length > 0) {
				logFilesFolder.renameTo(logTempFolder);
				Log.d(TAG, "renamed log folder");
				ApacheZipTool.zip(logTempFolder.listFiles(), logTempZip);
				Log.d(TAG, "ziped log folder");
				// Final copies for the anonymous listener.
				final File tempFolderFinal = logTempFolder;
				final File filesFolderFinal = logFilesFolder;
				final int typeFinal = type;
				uploadFileDataProvider.uploadFile(spu.getMobile(),type, 0, "zipfile", logTempZip,
						new IDataListener<Result<Integer>>() {

							@Override
							public void onDataResponse(String key, int code,
									Result<Integer> data) {
								switch (code) {
								// Code 0 counts as success: the upload time is stored, and the
								// temp folder and zip are left for onDestroy to delete.
								case 0:
									Log.d(TAG, "logs upload success");
									spu.setLastLogUploadTime(System
											.currentTimeMillis());
									uploadDone(typeFinal);
									break;
								default:
									Log.d(TAG, "logs upload failure");
									// Any other code puts the files back into the log folder so
									// they are sent on a later start.
									moveFolder(tempFolderFinal,
											filesFolderFinal);
									uploadDone(typeFinal);
									break;
								}
							}

							@Override
							public void onError(String key, Throwable e) {
								Log.d(TAG, "logs upload failure");
								moveFolder(tempFolderFinal, filesFolderFinal);
								uploadDone(typeFinal);

							}

							@Override
							public void onProgress(String key,
									String url, int count, int current) {

								Log.d(TAG,
										"log upload "
												+ Utils.formatNumber(
														(double) count
																/ (double) current
																* 100.0, "0.00")
												+ "%");
							}
						});

			} else {
				Log.d(TAG, "there is no log need to upload");
				uploadDone(type);
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			// Restores the files if the rename had already happened; moveFolder returns at once
			// when the temp folder does not exist.
			moveFolder(logTempFolder, logFilesFolder);
			uploadDone(type);
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns no binder, so the service can only be started, not bound.
		return null;
	}

	/**
	 * 完成上传任务
	 * 
	 * @param k log type
	 */
	private void uploadDone(int type) {
		// Each type removes itself, and stopSelf waits until both started types are done, so one
		// type finishing early does not end the other's upload.
		taskSet.remove(type);
		if (taskSet.isEmpty()) {
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "destroy");
		// Runs after stopSelf. Deleting the locks lets the next start upload again. The temp
		// folders and zips hold already-sent data after a success; after a failure the temp
		// folders have been moved back.
		for (File lock : lockMap.values()) {
			if (lock.exists()) {
				lock.delete();
			}
		}

		for (File tempFolder : logTempFolderMap.values()) {
			if (tempFolder.exists()) {
				deleteFolder(tempFolder);
			}
		}

		for (File tempZip : logTempZipMap.values()) {
			if (tempZip.exists()) {
				tempZip.delete();
			}
		}

		super.onDestroy();
	}

	/**
	 * Deletes children first, because File.delete removes a directory only when it is empty.
	 */
	private void deleteFolder(File folder) {
		if (folder == null || !folder.exists()) {
			return;
		}
		if (folder.isDirectory()) {
			for (File file : folder.listFiles()) {
				deleteFolder(file);
			}
		}
		folder.delete();
	}

	private void moveFolder(File fromFolder, File toFolder) {
		if (fromFolder == null || !fromFolder.exists()) {
			return;
		}
		// If new logs were written since the rename, the destination exists again, so files are
		// moved one by one. On a name clash the moved file is renamed: for example, a
		// UserBehavior.csv arriving where one already exists becomes UserBehavior_old.csv. The
		// emptied source folder is then deleted.
		if (toFolder.exists()) {
			for (File fromFile : fromFolder.listFiles()) {
				File toFile = new File(toFolder, fromFile.getName());
				if (toFile.exists()) {
					toFile = new File(toFolder, fromFile.getName().replace(
							".csv", "_old.csv"));
				}
				fromFile.renameTo(toFile);
			}
			deleteFolder(fromFolder);
		} else {
			fromFolder.renameTo(toFolder);
		}

	}
}
