/*
 * Contract for committing or undoing work, with failures reported as TransactionException.
 */
package com.welmevio.mutil.spec.transaction;

public interface SimpleTransaction {
    public void commit() throws TransactionException;

    public void rollback() throws TransactionException;
}
