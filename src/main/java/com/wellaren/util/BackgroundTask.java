/*
 * Runs a task's work on a new thread and hands the result back through a Handler on the main
 * looper. The volatile status field goes from PENDING to RUNNING when execute is called, and to
 * FINISHED only after onPostExecute has run.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on a thread of its own; onPreExecute and onPostExecute run on the main
 * thread, before and after it.
 */
public abstract class BackgroundTask {
    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * It is volatile because different threads write it (the thread that calls execute, and the
     * main thread) and any thread may read it.
     */
    public volatile Status status = Status.PENDING;

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }

    /**
     * onPreExecute runs on the calling thread, which is the main thread only if execute is called
     * from there. Each call starts a new thread.
     */
    public final void execute() {
        status = Status.RUNNING;
        onPreExecute();
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                // The result goes back through the main looper, so onPostExecute waits until that
                // looper runs. Under Robolectric that means the tests must idle it.
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                        status = Status.FINISHED;
                    }
                });
            }
        }).start();
    }
}
