/*
 * A reversible unit of work, identified by name, used by transaction commit and rollback.
 */
package com.welmevio.mutil.spec.transaction;

public interface TransactionTask {
    public String getName();

    public void execute() throws Exception;

    public void rollback() throws Exception;
}
