/*
 * Runs a method, found by name through reflection, on a worker thread and waits a given number of
 * milliseconds for it. execute wraps the call in an ExecutorCallable and submits it to a shared
 * pool. The callable calls simpleExecute, which finds the method with getMethod and invokes it.
 * Every outcome comes back as an ExecutionResult: either a return value, or an error flag with the
 * Throwable.
 */
package com.welmevio.mutil.concurrent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.dramerio.mutil.log.Log;

public class ThreadedExecutor {
    /**
     * Only this many calls run at once, and further submissions wait in the pool's queue. That
     * wait counts against the caller's timeout, because the clock starts at submit. For example,
     * with two 5000 ms calls already running, a third call with a timeout of 3000 times out before
     * its method has started.
     */
    private static final int EXECUTOR_THREADS = 2;

    private ExecutorService executors = Executors
            .newFixedThreadPool(EXECUTOR_THREADS);

    /**
     * Returns null for a null instance, and also when no method matches, because simpleExecute
     * then yields null as the task's result. Otherwise the result has error set when the wait was
     * interrupted, failed or timed out.
     */
    public ExecutionResult execute(Object instance, String methodName,
            Object[] parameters, long timeout) {
        if (instance == null) {
            Log.warn("Null instance.");
            return null;
        }

        ExecutorCallable callable = new ExecutorCallable(instance, methodName,
                parameters, timeout);

        Future<ExecutionResult> f = executors.submit(callable);
        ExecutionResult retValue = null;

        try {
            retValue = f.get(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.warn("InterruptedException executing method name: "
                    + methodName + " in instance: " + instance + " with params: "
                    + Arrays.toString(parameters), e);
            retValue = new ExecutionResult(null, true, e);
        } catch (ExecutionException e) {
            Log.warn("ExecutionException executing method name: " + methodName
                    + " in instance: " + instance + " with params: "
                    + Arrays.toString(parameters), e);
            retValue = new ExecutionResult(null, true, e);
        } catch (TimeoutException e) {
            Log.warn("TimeoutException executing method name: " + methodName
                    + " in instance: " + instance + " with params: "
                    + Arrays.toString(parameters));
            retValue = new ExecutionResult(null, true, e);
            // cancel(true) interrupts the worker if the method is still running. A task still in
            // the queue is never started.
            if (f.cancel(true)) {
                Log.warn("Task cancelled.");
            }
        }

        return retValue;
    }

    public void shutdownNow() {
        executors.shutdownNow();
    }

    /**
     * Adapter that lets the pool run simpleExecute. call catches every Throwable, Errors included,
     * and returns it as an error result instead of letting it reach the Future.
     */
    protected static class ExecutorCallable implements
            Callable<ExecutionResult> {
        private Object instance;
        private String methodName;
        private Object[] parameters;
        private boolean error = false;
        private Throwable throwable = null;
        private long timeout;

        public ExecutorCallable(Object instance, String methodName,
                Object[] parameters, long timeout) {
            this.instance = instance;
            this.methodName = methodName;
            this.parameters = parameters;
            this.timeout = timeout;
        }

        public boolean isError() {
            return error;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        @Override
        public ExecutionResult call() throws Exception {
            try {
                return simpleExecute(instance, methodName, parameters);
            } catch (Throwable e) {
                this.throwable = e;
                error = true;
                return new ExecutionResult(null, true, e);
            }
        }
    }

    /**
     * Invokes the method synchronously on the calling thread. An exception thrown by the method
     * itself arrives wrapped in the InvocationTargetException and becomes an error result.
     */
    protected static ExecutionResult simpleExecute(Object instance,
            String methodName, Object[] parameters) {
        if (instance == null) {
            Log.warn("Null instance.");
            return null;
        }

        Class cl = instance.getClass();

        Method m = getMethod(cl, methodName, parameters);
        ExecutionResult er = null;

        if (m != null) {
            try {
                Object retValue = m.invoke(instance, parameters);
                er = new ExecutionResult(retValue, false, null);
            } catch (IllegalArgumentException e) {
                Log.warn("SecurityException executing method name: "
                        + methodName + " in instance: " + instance
                        + " with params: " + Arrays.toString(parameters), e);
                er = new ExecutionResult(null, true, e);
            } catch (IllegalAccessException e) {
                Log.warn("IllegalAccessException executing method name: "
                        + methodName + " in instance: " + instance
                        + " with params: " + Arrays.toString(parameters), e);
                er = new ExecutionResult(null, true, e);
            } catch (InvocationTargetException e) {
                Log.warn("InvocationTargetException executing method name: "
                        + methodName + " in instance: " + instance
                        + " with params: " + Arrays.toString(parameters), e);
                er = new ExecutionResult(null, true, e);
            }
        }

        return er;
    }

    /**
     * Class.getMethod finds public methods, inherited ones included, by the exact runtime class of
     * each argument. An Integer argument therefore finds m(Integer) but not m(int) or m(Number). A
     * null params array looks up a no-argument method. Elements of params must be non-null, since
     * getClass is called on each one.
     */
    protected static Method getMethod(Class<?> cl, String name, Object[] params) {
        // Find parameter types
        Class<?>[] paramTypes = null;
        if (params != null) {
            paramTypes = new Class[params.length];
            int i = 0;
            for (Object obj : params) {
                paramTypes[i++] = obj.getClass();
            }
        }
        // Get method
        try {
            return cl.getMethod(name, paramTypes);
        } catch (SecurityException e) {
            Log.warn("SecurityException name: " + name + " params: "
                    + paramTypes, e);
        } catch (NoSuchMethodException e) {
            Log.warn("NoSuchMethodException name: " + name + " params: "
                    + paramTypes, e);
        }

        return null;
    }

    /**
     * Outcome of one execution, created only by the enclosing class. When error is false, retValue
     * is whatever the method returned, which is null for a void method.
     */
    public static class ExecutionResult {
        private Throwable throwable;
        private boolean error;
        private Object retValue;

        private ExecutionResult(Object retValue, boolean error,
                Throwable throwable) {
            this.retValue = retValue;
            this.error = error;
            this.throwable = throwable;
        }

        public Object getRetValue() {
            return retValue;
        }

        public boolean getError() {
            return error;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        @Override
        public String toString() {
            return "retValue: " + retValue + " error: " + error + " ex: "
                    + (throwable == null ? "" : throwable.getMessage());
        }
    }
}
