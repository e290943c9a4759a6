/*
 * Runs AsyncTasks on one shared thread pool on API 11 and later, and falls back to the task's own
 * execute on older versions.
 */
package com.talrivio.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {

	private static final int corePoolSize;
	private static final int maximumPoolSize;
	private static final int keepAliveTime;
	private static final TimeUnit keepAliveUnit;

	private static final BlockingQueue<Runnable> workQueue;
	private static final ThreadFactory threadFactory;

	private static final ThreadPoolExecutor threadPoolExecutor;

	static {
		corePoolSize = 5;
		maximumPoolSize = 128;
		keepAliveTime = 1;
		keepAliveUnit = TimeUnit.SECONDS;

		workQueue = new LinkedBlockingQueue<Runnable>(10);
		threadFactory = new NamedThreadFactory();

		// Standard ThreadPoolExecutor rules apply: up to 5 threads start first, then up to 10
		// tasks wait in the queue, then extra threads are added up to 128. A task arriving when
		// all 128 are busy and the queue is full is rejected with RejectedExecutionException.
		// Threads above the core 5 end after 1 second idle.
		threadPoolExecutor = new ThreadPoolExecutor(corePoolSize,
				maximumPoolSize, keepAliveTime, keepAliveUnit, workQueue,
				threadFactory);

	}

	private static class NamedThreadFactory implements ThreadFactory {

		private final AtomicInteger threadCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			// Threads are numbered from 1 in creation order: "AsyncTask #1", "AsyncTask #2", and
			// so on.
			return new Thread(r, "AsyncTask #" + threadCount.getAndIncrement());
		}
	}

	@SuppressLint("NewApi")
	public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeOnThreadPool( AsyncTask<Params, Progress, Result> asyncTask, Params... params) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			asyncTask.executeOnExecutor(threadPoolExecutor, params);
		else
			asyncTask.execute(params);
		// Returns the same task so the caller keeps a handle for cancel or get.
		return asyncTask;
	}

}
