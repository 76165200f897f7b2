/*
 * Eagerly created singleton that runs every added Runnable on one shared pool of five threads.
 * Extra tasks wait in the pool's queue, and nothing here shuts the pool down.
 */
package com.obrinor.run.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理: 网络请求任务在固定大小的线程池中执行
 */
public class ThreadPoolManager {
	private static ThreadPoolManager instance = new ThreadPoolManager();
	private ExecutorService service = Executors.newFixedThreadPool(5);

	private ThreadPoolManager() {
	}

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	public void addTask(Runnable runnable) {
		service.execute(runnable);
	}
}
