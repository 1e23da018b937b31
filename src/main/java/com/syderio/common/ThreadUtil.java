/*
 * Runs background work on one static thread pool. Tasks given to backRun or execute are wrapped so
 * their thread drops to background priority before they run, while submit passes a Callable
 * straight to the pool and returns its Future.
 */
package com.syderio.common;

import android.os.Process;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtil {
	private static final int CORE_POOL_SIZE = 3;
	private static final int MAXIMUM_POOL_SIZE = 128;
	private static final int KEEP_ALIVE = 10;

	private static final BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>(
			10);

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "PokerKingTask #" + mCount.getAndIncrement());
		}
	};

	/**
	 * Up to 3 threads start first, then up to 10 tasks queue, and only a full queue adds threads
	 * up to 128. For example, with 3 busy threads and 10 queued tasks, the next task starts a
	 * fourth thread. Threads above the core end after 10 idle seconds.
	 */
	private static final ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
			sWorkQueue, sThreadFactory);

	static {
		mThreadPool.setRejectedExecutionHandler(new DiscardPolicy());
	}

	public static class DiscardPolicy implements RejectedExecutionHandler {
		/**
		 * A rejected task is logged and dropped, so the caller returns normally and the task never
		 * runs.
		 */
		public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
			Log.w("ThreadUtil", "rejected execution");
		}
	}

	public static void backRun(final Runnable task) {
		mThreadPool.execute(new Runnable() {
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				task.run();
			}
		});
	}

	public static void execute(Runnable task) {
		backRun(task);
	}

	public static <V> Future<V> submit(Callable<V> task) {
		return mThreadPool.submit(task);
	}
}
