/*
 * Base for tasks that stores the name returned by getName. Subclasses supply execute and rollback.
 */
package com.welmevio.mutil.transaction;

import com.welmevio.mutil.spec.transaction.TransactionTask;

public abstract class TransactionTaskSupport implements TransactionTask {
    private String name;

    public TransactionTaskSupport(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
