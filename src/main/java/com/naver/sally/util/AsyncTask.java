/*
 * executeOnExecutor marks the task started and calls onPreExecute. A pool thread then runs
 * doInBackground and posts the result to the main looper, where either onCancelled or
 * onPostExecute fires. The task's state is shared through atomic started and cancelled flags and a
 * volatile finished flag set on the main thread. The worker thread reference is guarded by the
 * task's own monitor, so cancel can interrupt that thread safely from any other thread.
 */
package com.naver.sally.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs doInBackground on an executor and hands progress and the result to the main looper, from
 * whatever thread the task was started. A cancelled task gets onCancelled instead of
 * onPostExecute, and no more progress.
 */
public abstract class AsyncTask<Params, Progress, Result> {

	/** Grows with the tasks, so a task may wait for another one that it started. */
	public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool();

	/** execute() runs tasks one after the other. */
	private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();

	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private final AtomicBoolean fStarted = new AtomicBoolean();
	private final AtomicBoolean fCancelled = new AtomicBoolean();
	private volatile boolean fFinished;
	private Thread fThread;

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return fCancelled.get();
	}

	/**
	 * Returns false when the task had already finished or been cancelled. With mayInterruptIfRunning
	 * a running doInBackground is interrupted.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		// compareAndSet lets only the first of several concurrent cancel calls return true. Once
		// the main-thread callback has set fFinished, cancel has no effect.
		if (fFinished || !fCancelled.compareAndSet(false, true)) {
			return false;
		}
		synchronized (this) {
			if (mayInterruptIfRunning && fThread != null) {
				fThread.interrupt();
			}
		}
		return true;
	}

	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(SERIAL_EXECUTOR, params);
	}

	/** onPreExecute runs at once on the calling thread. A task runs only once. */
	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
		if (!fStarted.compareAndSet(false, true)) {
			throw new IllegalStateException("The task has already been executed");
		}
		onPreExecute();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Result result = null;
				// A task cancelled before its turn skips doInBackground, yet the posted callback
				// still runs and calls onCancelled.
				if (!isCancelled()) {
					synchronized (AsyncTask.this) {
						fThread = Thread.currentThread();
					}
					try {
						result = doInBackground(params);
					} finally {
						synchronized (AsyncTask.this) {
							fThread = null;
							// Clears any interrupt that cancel delivered, under the same lock
							// cancel uses. The pool thread therefore does not carry the flag into
							// its next task, and no interrupt can land after this point.
							Thread.interrupted();
						}
					}
				}
				final Result finalResult = result;
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						fFinished = true;
						if (isCancelled()) {
							onCancelled();
						} else {
							onPostExecute(finalResult);
						}
					}
				});
			}
		});
		return this;
	}

	protected final void publishProgress(final Progress... values) {
		if (!isCancelled()) {
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again on delivery because cancel may come between posting and
					// running.
					if (!isCancelled()) {
						onProgressUpdate(values);
					}
				}
			});
		}
	}
}
