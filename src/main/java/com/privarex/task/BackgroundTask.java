/*
 * Adapts AsyncTask by composition. A private Worker subclass forwards each AsyncTask callback to
 * the overridable method of the same name here, so onProgressUpdate, onPostExecute and onCancelled
 * still run on the main thread. execute hands the worker to a shared pool instead of AsyncTask's
 * serial default.
 */
package com.privarex.task;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's AsyncTask: the same callbacks on the same threads, but every task gets its own pooled
 * thread. Several tasks loop until they are cancelled (call timeouts, the live stats and time OSD
 * loops, device polling), so AsyncTask's one serial queue would hold every later task behind them.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }

    /**
     * A cached pool starts a thread whenever none is idle and reuses idle ones, so no task waits
     * behind a looping one.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    private final Worker worker = new Worker();

    /**
     * Runs onPreExecute on the calling thread, then doInBackground on a pool thread. A task runs
     * once; a second call throws IllegalStateException. Returns this task.
     */
    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        worker.executeOnExecutor(EXECUTOR, params);
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return worker.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return worker.isCancelled();
    }

    public final Status getStatus() {
        // Maps by name; the three constants match AsyncTask.Status, so valueOf always finds one.
        return Status.valueOf(worker.getStatus().name());
    }

    /**
     * true cancels without interrupting: onCancelled runs instead of onPostExecute.
     */
    public void setCancelled(boolean cancelled) {
        // false does nothing; a cancel cannot be undone.
        if (cancelled) {
            cancel(false);
        }
    }

    @SafeVarargs
    protected final void publishProgress(Progress... values) {
        // Goes through Worker because AsyncTask.publishProgress is protected and final, so only
        // the subclass can call it; the values arrive in onProgressUpdate on the main thread.
        worker.publish(values);
    }

    protected void onPreExecute() {
    }

    protected Result doInBackground(Params... params) {
        // A subclass that overrides neither this nor runInBackground gets a null result in
        // onPostExecute.
        return runInBackground(params);
    }

    /**
     * The name ApSettingCommands' tasks override instead of doInBackground.
     */
    protected Result runInBackground(Params... params) {
        return null;
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    private class Worker extends AsyncTask<Params, Progress, Result> {
        @Override
        protected void onPreExecute() {
            BackgroundTask.this.onPreExecute();
        }

        @Override
        protected Result doInBackground(Params... params) {
            return BackgroundTask.this.doInBackground(params);
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            BackgroundTask.this.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Result result) {
            BackgroundTask.this.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            BackgroundTask.this.onCancelled();
        }

        void publish(Progress... values) {
            publishProgress(values);
        }
    }
}
