/*
 * Runs a timeout watchdog for a firmware download on a background task that waits on a private
 * lock. restart() wakes it and makes it wait a full timeout again. cancel() wakes it and ends it
 * without reporting anything. If the wait simply runs out, it cancels the owning UpdateProgress,
 * logs a failed-update analytics event and calls the current listener's onComplete with the
 * owner's source id. setCallback can swap that listener while the wait is still running.
 */
package com.privarex.devicecomponents;

import com.arcsoft.privarex.IPCamApplication;
import com.privarex.task.BackgroundTask;
import com.privarex.analytics.Analytics;
import com.privarex.devicecomponents.UpdateProgress.UpdateListener;
import com.v2.clsdk.core.ClSdkLog;
import java.util.HashMap;

/**
 * Watchdog for a firmware download: if neither a restart nor a cancel arrives
 * within the timeout, the update is treated as failed.
 */
public class DownloadDaemon implements Cloneable {

	private final Object lock = new Object();

	private boolean restarting = false;

	private BackgroundTask<Void, Void, Void> downloadTask;

	private boolean cancelled = false;

	private UpdateProgress owner;

	private UpdateListener callback;

	DownloadDaemon(UpdateProgress owner) {
		this.owner = owner;
	}

	public void start(final int timeout, UpdateListener callback) {
		
		this.callback = callback;
		downloadTask = new BackgroundTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				while (true) {
					synchronized (lock) {
						try {
							ClSdkLog.logInfo(
									"TestUpdate",
									"downloading deamon waiting start, timeout="
											+ timeout);
							// Returns on notifyAll from restart() or cancel(), when the timeout
							// passes, or spuriously. The flags below decide which case it was.
							lock.wait(timeout);
							ClSdkLog.logInfo(
									"TestUpdate",
									String.format(
											"downloading deamon waiting end, cancel=[%s], restart=[%s]",
											cancelled, restarting));
						} catch (InterruptedException e) {
							ClSdkLog.logInfo(
									"TestUpdate",
									"DownloadingDeamon wait exception: "
											+ e.getMessage());
							e.printStackTrace();
						}
					}
					// A restart clears its flag and waits a whole new timeout. With 90000 ms, a
					// restart at 80 s moves the deadline to 170 s. Any other wake-up leaves the
					// loop.
					if (restarting) {
						ClSdkLog.logInfo("TestUpdate",
								"prepare to restart downloading deamon");
						restarting = false;
					} else {
						break;
					}
				}

				boolean isCancel = false;
				synchronized (lock) {
					isCancel = cancelled;
				}
				// A cancel ends quietly and resets the flag. Otherwise the wait ran out, which
				// counts as a failed download.
				if (isCancel) {
					ClSdkLog.logInfo("TestUpdate",
							"downloading deamon canceled");
					cancelled = false;
				} else {
					ClSdkLog.logInfo("TestUpdate",
							"downloading deamon with error break");
					owner.cancel();
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("result", "false");
					Analytics.getInstance().logEvent(IPCamApplication.getAppContext(),
							"Screen_result_FW_update_in_setup", map, 0);
					// The callback is read only now, so the latest one set by setCallback gets the
					// result.
					if (DownloadDaemon.this.callback != null)
						DownloadDaemon.this.callback.onComplete(owner.getSrcId());
				}
				return null;
			}
		};
		downloadTask.execute();

	}

	void setCallback(UpdateListener callback) {
		this.callback = callback;
	}

	public void restart() {
		synchronized (lock) {
			// While a restart is still pending, further calls are dropped. Several calls before
			// the task wakes give just one extra wait.
			if (!restarting) {
				restarting = true;
				lock.notifyAll();
			} else {
				ClSdkLog.logInfo("TestUpdate",
						"skip restart download deamon, in process of restarting");
			}
		}
	}

	public void cancel() {
		synchronized (lock) {
			cancelled = true;
			lock.notifyAll();
		}

		// The flag is set and notified first, so the waiting loop ends as a cancel. Clearing the
		// field makes a second cancel skip this step.
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
