/*
 * Contract for running an AsyncTask with its typed parameters.
 */
package com.smart.excutor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
	/**
	 * asynctask兼容方法，执行所有的异步任务
	 */
	public <T> void execute(AsyncTask<T, ?, ?> task, T... params);
}
