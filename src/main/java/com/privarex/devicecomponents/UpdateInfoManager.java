/*
 * Process-wide singleton keyed by device source id. It keeps one ConcurrentHashMap of
 * UpdateProgress objects and one of DownloadProgress reports. Every status query goes through
 * getProgressInfo, which returns a fresh UpdateProgress in NoUpdate state when none is stored.
 * getDownloadProgress does the same and turns the stored sizes into a percentage while
 * downloading, or returns the estimate while installing.
 */
package com.privarex.devicecomponents;

import com.camera.app.model.DownloadProgress;
import com.privarex.devicecomponents.UpdateProgress.UpdateStatus;
import com.v2.clsdk.core.ClSdkLog;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateInfoManager {

	private static final UpdateInfoManager instance = new UpdateInfoManager();

	private ConcurrentHashMap<String, UpdateProgress> progressInfos = new ConcurrentHashMap<String, UpdateProgress>();
	private ConcurrentHashMap<String, DownloadProgress> downloadInfos = new ConcurrentHashMap<String, DownloadProgress>();

	private UpdateInfoManager() {
	}

	public static UpdateInfoManager getInstance() {
		return instance;
	}

	void putDownloadInfo(String srcId, DownloadProgress info) {
		downloadInfos.put(srcId, info);
	}

	private DownloadProgress getDownloadInfo(String srcId) {
		return downloadInfos.get(srcId);
	}

	public void putProgressInfo(String srcId, UpdateProgress info) {
		ClSdkLog.logInfo("UpdateInfoManager",
				String.format("UPDATE_TEST：info is null %s", info == null));
		// ConcurrentHashMap rejects null keys and values, so a null srcId or info throws
		// NullPointerException here.
		progressInfos.put(srcId, info);
	}

	public UpdateProgress getProgressInfo(String srcId) {

		ClSdkLog.logInfo(
				"UpdateInfoManager",
				String.format("UPDATE_TEST：getUpdateProgressInfo is null %s",
						progressInfos.get(srcId) == null));

		// The fallback object is not stored. Changes made through it by setWaitingUpdate or
		// cancelUpdate are not kept.
		return progressInfos.get(srcId) == null ? new UpdateProgress(srcId)
				: progressInfos.get(srcId);
	}

	void cancelUpdate(String srcId) {
		getProgressInfo(srcId).cancel();
	}

	void setWaitingUpdate(String srcId) {
		getProgressInfo(srcId).setStatus(UpdateStatus.WaitingUpdate);
	}

	boolean isWaitingUpdate(String srcId) {
		return getProgressInfo(srcId).getStatus() == UpdateStatus.WaitingUpdate;
	}

	boolean isDownloading(String srcId) {
		ClSdkLog.logInfo(
				"UpdateInfoManager",
				String.format("UPDATE_TEST：isDownloading = %s", getProgressInfo(
						srcId).getStatus() == UpdateStatus.Downloading));

		return getProgressInfo(srcId).getStatus() == UpdateStatus.Downloading;
	}
	boolean isInstalling(String srcId) {
		ClSdkLog.logInfo(
				"UpdateInfoManager",
				String.format("UPDATE_TEST：isInstalling = %s", getProgressInfo(
						srcId).getStatus() == UpdateStatus.Installing));
		
		return getProgressInfo(srcId).getStatus() == UpdateStatus.Installing;
	}

	public int getDownloadProgress(String srcId) {
		if (getProgressInfo(srcId).getStatus() == UpdateStatus.Downloading) {
			if (getDownloadInfo(srcId) != null) {
				long currentSize = getDownloadInfo(srcId).getDownloadedSize();
				long totalSize = getDownloadInfo(srcId).getTotalSize();

				// Totals above 1024000 are divided by 100 first. For example, 51200000 of
				// 102400000 gives 102400000/100=1024000, then 51200000/1024000=50. Smaller totals
				// multiply first: 300 of 1000 gives 30000/1000=30.
				if (totalSize > 0) {
					// Large totals are divided first to avoid overflowing the product
					if (totalSize > 1024000) {
						totalSize = totalSize / 100;
						return (int) (currentSize / totalSize);
					} else {
						currentSize = currentSize * 100;
						return (int) (currentSize / totalSize);
					}
				}
			} else {
				ClSdkLog.logInfo("TestUpdate",
						"get downloading progress failed, downloadProgressInfo=null");
			}

		} else if (getProgressInfo(srcId).getStatus() == UpdateStatus.Installing) {
			// While installing, the value is the time-based estimate kept by UpdateProgress.
			return getProgressInfo(srcId).getProgress();
		}
		// Returns 0 for other statuses, a missing download report or a total of zero or less.
		return 0;
	}

	public void clear() {
		// This only empties the maps. Daemons and progress threads held by the removed objects
		// keep running.
		progressInfos.clear();
		downloadInfos.clear();
	}
}
