/*
 * Runs run inside a fresh transaction item for the current thread and pops it in finally. This
 * makes the stack unwind even when run throws.
 */
package com.welmevio.mutil.spec.transaction;

public abstract class TransactionExecutor {
	public Object start() {
		return start(null);
	}

	public Object start(Object param) {
		try {
			TransactionContext.pushContextItem(new TransactionContextItem());
			return run(param);
		} catch (RuntimeException rex) {
			rex.printStackTrace();
			throw rex;
		} finally {
			TransactionContext.popContextItem();
		}
	}

	protected abstract Object run(Object param);
}
