/*
 * Runs doInBackground on a shared cached thread pool and discards its return value; results reach
 * the UI only through publishProgress, which posts onProgressUpdate to the main thread.
 */
package com.belredor.baihui.soap.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 简单的后台任务：doInBackground 在线程池里执行，结果只通过 publishProgress 交回主线程
 */
public abstract class AsyncTask<Params, Progress, Result> {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private static Handler handler;

	public AsyncTask() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onProgressUpdate(Progress... values) {
	}

	/**
	 * 把进度交给主线程的 onProgressUpdate
	 */
	protected final void publishProgress(final Progress... values) {
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				onProgressUpdate(values);
			}
		});
	}

	public AsyncTask<Params, Progress, Result> execute(final Params... params) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				doInBackground(params);
			}
		});
		// Returning this allows chaining; each call schedules a new run, so one task can execute
		// more than once.
		return this;
	}

	private static synchronized Handler mainHandler() {
		Looper looper = Looper.getMainLooper();
		// Created lazily under the class lock and rebuilt if the main looper differs from the
		// cached handler's.
		if (handler == null || handler.getLooper() != looper) {
			handler = new Handler(looper);
		}
		return handler;
	}
}
