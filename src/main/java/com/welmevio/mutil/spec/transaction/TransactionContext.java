/*
 * Keeps a stack of TransactionContextItem objects for each thread, with the newest on top.
 * pushContextItem creates the thread's stack on first use. popContextItem removes the top item and
 * drops the stack from the ThreadLocal once it is empty. As a result, hasContext is true only
 * between a push and its matching pop on the same thread.
 */
package com.welmevio.mutil.spec.transaction;

import java.util.LinkedList;

class TransactionContext {
    private TransactionContext() {
    }

    private static final ThreadLocal context=new ThreadLocal();
    
    private LinkedList st=new LinkedList();
    
    static void pushContextItem(TransactionContextItem ctxt) {
        TransactionContext ct=(TransactionContext)context.get();
        if(ct==null) {
            ct=new TransactionContext();
            context.set(ct);
        }
        // addFirst makes the new item the one getCurrentItem returns, hiding outer items until it
        // is popped.
        ct.st.addFirst(ctxt);
    }
    
    static TransactionContextItem popContextItem() {
        TransactionContext ct=(TransactionContext)context.get();
        if(ct==null) {
            throw new RuntimeException("TransactionContext POPPING UNDEFINED CONTEXT1");
        }
        if(ct.isEmpty()) {
            throw new RuntimeException("TransactionContext POPPING UNDEFINED CONTEXT");
        }
        TransactionContextItem retval=(TransactionContextItem)ct.st.removeFirst();
        if(ct.st.isEmpty()) {
            context.remove();
        }
        return retval;
    }
    
    static TransactionContextItem getCurrentItem() {
        TransactionContext ct=(TransactionContext)context.get();
        if(ct==null) {
            throw new RuntimeException("TransactionContext POPPING UNDEFINED CONTEXT2");
        }
        if(ct.isEmpty()) {
            throw new RuntimeException("TransactionContext POPPING UNDEFINED CONTEXT3");
        }
        // Reached only with an open context; otherwise a RuntimeException is thrown above.
        return (TransactionContextItem)ct.st.getFirst();
    }

    boolean isEmpty() {
        return st.isEmpty();
    }

    public static boolean hasContext() {
        return context.get() != null;
    }
}
