package com.welmevio.kernel.context;

import java.util.LinkedList;

/**
 * This class is used to provide context to a module. 
 * The context consists in:
 *  - baseDir: module file system directory
 *  - id: module id
 * 
 * This class is not intended for general use!! use ModuleContextUtil to access static methods.
 * Clients must use ModuleContextExecute class to run the module
 */
class ModuleContext {	
	private ModuleContext() {
		
	}
	
	/**
	 * One stack per thread, so nested module runs on the same thread only see the innermost item.
	 */
	private static final ThreadLocal context = new ThreadLocal();
	
	private LinkedList st = new LinkedList();
	
	static void pushContextItem(ModuleContextItem ctxt) {
		ModuleContext ct = (ModuleContext)context.get();
		if (ct == null) {
			ct = new ModuleContext();
			context.set(ct);
		}		
		// The newest item goes at the head, so getFirst and removeFirst always act on the most
		// recent push.
		ct.st.addFirst(ctxt);
	}
	
	static ModuleContextItem popContextItem() {
		ModuleContext ct = (ModuleContext)context.get();
		if (ct == null) {
			throw new RuntimeException("ModuleContext POPPING UNDEFINED CONTEXT1");
		}
		if (ct.isEmpty()) {
			throw new RuntimeException("ModuleContext POPPING UNDEFINED CONTEXT");
		}
		
		ModuleContextItem retval = (ModuleContextItem)ct.st.removeFirst();
		// Once the stack empties, the thread's context is dropped, and hasContext returns false
		// again.
		if (ct.st.isEmpty()) {
			//Help GC!
			context.remove();
		}
		return retval;
	}

	static ModuleContextItem getCurrentItem() {
		ModuleContext ct = (ModuleContext)context.get();
		if (ct == null) {
			throw new RuntimeException("ModuleContext POPPING UNDEFINED CONTEXT2");
		}
		if (ct.isEmpty()) {
			throw new RuntimeException("ModuleContext POPPING UNDEFINED CONTEXT3");
		}
		return (ModuleContextItem)ct.st.getFirst();
	}	
	
	boolean isEmpty() {
		return st.isEmpty();
	}
	
	public static boolean hasContext() {
		return context.get() != null;
	}
	
}
