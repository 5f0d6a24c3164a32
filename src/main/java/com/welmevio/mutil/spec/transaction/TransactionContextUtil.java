/*
 * Public entry points to the current thread's innermost transaction item. Every method except
 * hasContext goes through TransactionContext.getCurrentItem, so it throws a RuntimeException when
 * called outside an open context.
 */
package com.welmevio.mutil.spec.transaction;

import java.util.List;

public class TransactionContextUtil {
    private TransactionContextUtil() {
    }

    public static Object getAttribute(String attname) {
        return TransactionContext.getCurrentItem().getAttribute(attname);
    }

    public static void setAttribute(String attname, Object value) {
        TransactionContext.getCurrentItem().setAttribute(attname, value);
    }

    public static void resetAttribute(String attname) {
        TransactionContext.getCurrentItem().resetAttribute(attname);
    }

    public static boolean hasContext() {
        return TransactionContext.hasContext();
    }

    public static void resetTasks() {
        TransactionContext.getCurrentItem().clearTasks();
    }

    public static void addTask(TransactionTask task) {
        TransactionContext.getCurrentItem().addTask(task);
    }

    public static List<TransactionTask> getTasks() {
        return TransactionContext.getCurrentItem().getTasks();
    }

    public static void addTasks(List<TransactionTask> tasks) {
        // A null list is ignored.
        if (tasks != null) {
            TransactionContext.getCurrentItem().addTasks(tasks);
        }
    }
}
