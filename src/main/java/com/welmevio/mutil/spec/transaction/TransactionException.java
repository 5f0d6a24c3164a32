/*
 * Transaction failure that carries a list of underlying throwables rather than a single cause.
 */
package com.welmevio.mutil.spec.transaction;

import java.util.ArrayList;
import java.util.List;

public class TransactionException extends Exception {
    private static final long serialVersionUID = 1L;
    private List<Throwable> causes;

    public TransactionException(String msg) {
        super(msg);
    }

    public TransactionException(List<Throwable> causes) {
        this.causes = causes;
    }

    public TransactionException(String msg, List<Throwable> causes) {
        super(msg);
        this.causes = causes;
    }

    /**
     * The throwable goes only into the causes list, so getCause() stays null. getCauses is null
     * after the message-only constructor.
     */
    public TransactionException(String msg, Throwable e) {
        super(msg);
        if (causes == null) {
            causes = new ArrayList<Throwable>();
        }
        causes.add(e);
    }

    public List<Throwable> getCauses() {
        return causes;
    }
}
