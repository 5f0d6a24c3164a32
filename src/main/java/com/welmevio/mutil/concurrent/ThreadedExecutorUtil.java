/*
 * Gives static access to one shared ThreadedExecutor, so every caller of this class shares its
 * two-thread pool and queue.
 */
package com.welmevio.mutil.concurrent;

public class ThreadedExecutorUtil {
    private static final ThreadedExecutor executor = new ThreadedExecutor();

    public static ThreadedExecutor.ExecutionResult execute(Object instance,
            String methodName, Object[] parameters, long timeout) {
        return executor.execute(instance, methodName, parameters, timeout);
    }
}
