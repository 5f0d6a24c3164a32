/*
 * Commits or rolls back the task list of the current thread's innermost transaction item, so it
 * must run inside TransactionExecutor.start on the same thread. commit runs tasks in the order
 * they were added, and rollback undoes them in reverse.
 */
package com.welmevio.mutil.transaction;

import com.welmevio.mutil.spec.transaction.SimpleTransaction;
import com.welmevio.mutil.spec.transaction.TransactionContextUtil;
import com.welmevio.mutil.spec.transaction.TransactionException;
import com.welmevio.mutil.spec.transaction.TransactionTask;

import java.util.ArrayList;
import java.util.List;

import net.dramerio.mutil.log.Log;

public class SimpleTransactionSupport implements SimpleTransaction {

    public SimpleTransactionSupport() {
    }

    @Override
    public void commit() throws TransactionException {
        if (!TransactionContextUtil.hasContext()) {
            throw new TransactionException("NO_CONTEXT_FOUND");
        }

        List<TransactionTask> tasks = TransactionContextUtil.getTasks();

        // Stops at the first failing task and throws. Earlier tasks stay executed and the list is
        // kept, so rollback can still reach every task. With tasks A, B and C where B fails, A has
        // run and C has not.
        for (TransactionTask task : tasks) {
            try {
                Log.info("commit() executing task: " + task);
                task.execute();
            } catch (Exception e) {
                Log.error("commit() error executing task[" + task.getName()
                        + "]: " + task, e);
                throw new TransactionException("COMMIT_ERROR", e);
            }
        }
    }

    @Override
    public void rollback() throws TransactionException {
        if (!TransactionContextUtil.hasContext()) {
            throw new TransactionException("NO_CONTEXT_FOUND");
        }

        boolean error = false;
        List<Throwable> errors = new ArrayList<Throwable>();

        List<TransactionTask> tasks = TransactionContextUtil.getTasks();

        // Reverse order undoes later tasks before the ones they may build on. Every task is tried
        // even after a failure, and all failures are reported together.
        for (int i = tasks.size() - 1; i >= 0; i--) {
            TransactionTask task = tasks.get(i);
            try {
                Log.info("Rolling back task: " + task);
                task.rollback();
            } catch (Exception e) {
                Log.error("rollback() error rolling back task["
                        + task.getName() + "]: " + task, e);
                errors.add(e);
                error = true;
            }
        }

        // The list is cleared even when some rollbacks failed.
        TransactionContextUtil.resetTasks();

        if (error) {
            throw new TransactionException("ROLLBACK_ERROR", errors);
        }
    }
}
