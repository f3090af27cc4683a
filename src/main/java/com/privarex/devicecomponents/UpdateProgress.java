/*
 * Tracks one device's firmware update as a status machine whose changes start and stop a
 * DownloadDaemon and an install progress thread. Callbacks go only to the most recently added
 * listener, and the daemon's callback follows that listener. Entering Installing starts a thread
 * that estimates progress from elapsed time about once a second and reports each change. It ends
 * when the estimate reaches 100, on cancel(), or on Completed. cancel() and markCompleted() notify
 * the same lock the thread waits on, so it stops at once. Reaching 100 with neither flag set is
 * handled as a failed install.
 */
package com.privarex.devicecomponents;

import com.privarex.analytics.Analytics;
import com.arcsoft.privarex.IPCamApplication;
import com.v2.clsdk.core.ClSdkLog;
import java.util.ArrayList;
import java.util.HashMap;

public class UpdateProgress implements Cloneable {
	private final String tag = "TestUpdate";

	public enum UpdateStatus {
		NoUpdate, WaitingUpdate, Downloading, Installing, Completed
	}

	private UpdateStatus status = UpdateStatus.NoUpdate;

	private final String srcId;

	private ArrayList<UpdateListener> listeners;

	private int progress;
	private Thread progressThread;
	private final double maxProgress = 100;
	private long startTime = 0;
	private DownloadDaemon daemon;
	/**
	 * These flags are set under lock by cancel() and markCompleted(). They are cleared when
	 * Installing starts and when the thread ends normally.
	 */
	private boolean cancelled = false;
	private boolean completed = false;
	private final Object lock;
	private Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {

			ClSdkLog.logInfo(tag, "checkProgressRunnable enter");

			UpdateListener updateListener = null;

			// The newest listener is read again on every pass, so one added during install gets
			// later progress.
			if (listeners != null && listeners.size() > 0)
				updateListener = listeners.get(listeners.size() - 1);

			while (progress < maxProgress && !cancelled && !completed) {
				try {
					if (listeners != null && listeners.size() > 0)
						updateListener = listeners.get(listeners.size() - 1);

					int p = calculateProgress();

					if (p != progress) {
						progress = p;

						if (updateListener != null)
							updateListener.onProgress(srcId, progress);
					}

					synchronized (lock) {
						// The one-second wait ends early on notifyAll from cancel() or
						// markCompleted(), and the loop condition is then checked again.
						lock.wait(1000);
					}

				} catch (InterruptedException e) {
					// An interrupt from stopProgressThread returns here, which skips the failure
					// report and the reset below.
					ClSdkLog.logInfo(tag, "progress runner interrupted");
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			ClSdkLog.logInfo(
					tag,
					String.format(
							"break progress runner, progress=[%s], cancel=[%s], completed=[%s]",
							progress, cancelled, completed));

			boolean isCancel = false;
			boolean isComplete = false;

			synchronized (lock) {
				isCancel = cancelled;
				isComplete = completed;
			}

			// The estimate reached 100 without completion or cancel. The update returns to
			// WaitingUpdate, a failure is logged, and the listener gets onCancel.
			if (!isCancel && !isComplete) {
				cancel();

				setStatus(UpdateStatus.WaitingUpdate);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("result", "false");
				Analytics.getInstance().logEvent(IPCamApplication.getAppContext(),
						"Screen_result_FW_update_in_setup", map, 0);

				if (updateListener != null)
					updateListener.onCancel(srcId);
			}

			// After a normal end, getProgress returns 0 and the flags are clear for the next run.
			progress = 0;
			cancelled = false;
			completed = false;

			ClSdkLog.logInfo(tag, "Updating progress thread is end");

		}
	};

	public String getSrcId() {
		return srcId;
	}

	public UpdateProgress(String srcId, UpdateListener listener) {
		addListener(listener);
		this.srcId = srcId;
		lock = new Object();
	}

	public UpdateProgress(String srcId) {
		this(srcId, null);
	}

	public void setStatus(UpdateStatus status) {
		// Setting the current status again does nothing, so a repeated Installing keeps the
		// running thread and its start time.
		if (this.status.ordinal() == status.ordinal()) {
			ClSdkLog.logInfo(tag, srcId + " already in status of "
					+ this.status.name());
			return;
		}

		ClSdkLog.logInfo(tag, srcId + " is set status to " + status.name());

		this.status = status;

		switch (this.status) {
		// NoUpdate has no break and falls into WaitingUpdate, so it stops both the thread and the
		// daemon. Downloading has no case; the daemon is started separately by
		// startOrRestartDaemon.
		case NoUpdate:
			stopProgressThread();
		case WaitingUpdate:
			stopDaemon();
			break;
		case Installing:
			// Any earlier thread is interrupted first and the flags are cleared. Without clearing
			// them, a leftover cancel would end the new loop at once.
			startTime = System.currentTimeMillis();
			stopProgressThread();
			stopDaemon();
			cancelled = false;
			completed = false;
			progressThread = new Thread(progressRunnable, tag);
			progressThread.start();
			break;
		case Completed:
			stopDaemon();
			// This wakes the progress thread, which then exits without reporting failure.
			markCompleted();
			break;
		}
	}

	private void stopProgressThread() {
		try {
			if (progressThread != null)
				progressThread.interrupt();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The reference is dropped even though interrupt only signals; the old thread may
			// still be finishing.
			progressThread = null;
		}
	}

	public UpdateStatus getStatus() {
		return status;
	}

	public void addListener(UpdateListener listener) {

		if(listeners == null)
		{
			listeners = new ArrayList<UpdateListener>();
		}
		
		// Duplicates are ignored. A null listener from the one-argument constructor is stored too,
		// but every callback site checks the chosen listener for null.
		if (!listeners.contains(listener))
			listeners.add(listener);

		// The daemon's callback follows whichever listener is now last.
		if (daemon != null && listeners.size() > 0) {
			daemon.setCallback(listeners.get(listeners.size() - 1));
		}
	}

	public void removeListener(UpdateListener listener) {
		if (listeners != null)
			listeners.remove(listener);

		if (daemon != null) {
			if (listeners != null && listeners.size() > 0) {
				daemon.setCallback(listeners.get(listeners.size() - 1));
			}
			else
				daemon.setCallback(null);
		}
	}

	public int getProgress() {
		return progress;
	}

	// Estimated install progress over a 10-minute window, eased by a square root
	private int calculateProgress() {

		long now = System.currentTimeMillis();
		double pro = ((double) now - startTime) * 100.0 / 600000;

		if (pro > 100)
			pro = maxProgress;
		else if (pro < 0)
			pro = 0;

		// The linear percentage of 600000 ms is clamped to 0..100, then transformed as
		// sqrt(pro*100). After 60 s pro=10 gives 31; after 150 s pro=25 gives 50; at 600 s it
		// gives 100, which ends the loop.
		int tran = (int) Math.sqrt(pro * maxProgress);
		ClSdkLog.logInfo(
				tag,
				String.format("stamp=[%s], now=[%s], pro=[%s], tran=[%s]",
						startTime, now, pro, tran));

		return tran;
	}

	private void markCompleted() {
		synchronized (lock) {
			completed = true;
			lock.notifyAll();
		}
	}

	public void cancel() {
		try {
			ClSdkLog.logInfo(tag, "cancel update progress");

			synchronized (lock) {
				cancelled = true;
				lock.notifyAll();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startDaemon() {
		if (daemon != null) {
			daemon.cancel();
			daemon = null;
		}

		daemon = new DownloadDaemon(this);

		UpdateListener updateListener = null;

		if (listeners != null && listeners.size() > 0)
			updateListener = listeners.get(listeners.size() - 1);

		// If 90000 ms pass without a restart or cancel, the daemon cancels this object and calls
		// the listener's onComplete.
		daemon.start(90000, updateListener);
	}

	private void stopDaemon() {
		if (daemon != null) {
			daemon.cancel();
			daemon = null;
		}
	}

	public void startOrRestartDaemon() {
		// The first call creates the daemon. Later calls only restart its wait, moving the
		// deadline 90 s past that call.
		if (daemon == null) {
			ClSdkLog.logInfo(tag, "start downloading deamon");
			startDaemon();
		}
		else
		{
			ClSdkLog.logInfo(tag, "restart downloading deamon");
			daemon.restart();
		}
	}

	public void fail(int errorCode) {
		cancel();
		// WaitingUpdate normally stops the daemon itself. The later stopDaemon covers the case
		// where the status was already WaitingUpdate and setStatus returned early.
		setStatus(UpdateStatus.WaitingUpdate);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("result", "false");
		Analytics.getInstance().logEvent(IPCamApplication.getAppContext(),
				"Screen_result_FW_update_in_setup", map, 0);

		stopDaemon();

		if (listeners != null && listeners.size() > 0) {
			UpdateListener updateListener = listeners.get(listeners.size() - 1);
			if (updateListener != null)
				updateListener.onError(srcId, errorCode);
		}

	}

	public void finish() {
		// This only sets the cancel flag and sends onStop. The status and the daemon are left as
		// they are.
		cancel();

		if (listeners != null && listeners.size() > 0) {
			UpdateListener updateListener = listeners.get(listeners.size() - 1);
			if (updateListener != null)
				updateListener.onStop(srcId);
		}
	}

	public void reportEvent(String event, int wt, String tc, String dt) {
		if (listeners != null && listeners.size() > 0) {
			UpdateListener updateListener = listeners.get(listeners.size() - 1);
			if (updateListener != null)
				updateListener.onEvent(srcId, wt, tc, dt);
		}
	}

	public interface UpdateListener {
		
		public void onEvent(String srcId, int wt, String tc, String dt);
		
		public void onProgress(String srcId, int progress);

		public void onComplete(String srcId);

		public void onCancel(String srcId);

		public void onError(String srcId, int error);

		public void onStop(String srcId);

	}

	@Override
	public Object clone() throws CloneNotSupportedException {

		// The copy shares the listener list, lock and progress thread, and its progressRunnable
		// still belongs to this object. Only the daemon is copied, and that copy's owner is still
		// this object.
		UpdateProgress cloned = (UpdateProgress) super.clone();

		if (this.daemon != null)
			cloned.daemon = (DownloadDaemon) this.daemon.clone();

		return cloned;
	}

}
