/*
 * Supplies an AsyncTaskExecInterface by giving PlatformSupportManager the interface type and a
 * default implementation.
 */
package com.smart.excutor;

public final class AsyncTaskExecManager extends PlatformSupportManager<AsyncTaskExecInterface> {

    public AsyncTaskExecManager() {
        super(AsyncTaskExecInterface.class,
                new DefaultAsyncTaskExecInterface());
    }
}
