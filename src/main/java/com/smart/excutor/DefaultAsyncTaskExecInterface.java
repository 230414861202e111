/*
 * Runs a task by passing the parameters straight to AsyncTask.execute; an AsyncTask can run only
 * once, so each call needs a new task.
 */
package com.smart.excutor;

import android.os.AsyncTask;

/**
 * 默认实现：以给定参数执行异步任务
 */
public final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

	@Override
	public <T> void execute(AsyncTask<T, ?, ?> task, T... params) {
		task.execute(params);
	}
}
