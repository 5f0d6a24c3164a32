package com.welmevio.kernel.context;

import com.welmevio.kernel.spec.FileSystemModuleSpec;
import com.welmevio.kernel.spec.ModuleSpec;
import com.welmevio.kernel.util.KernelUtil;

/**
 * Use this when running module
 * new ModuleContextExecute(ModuleSpec info) { protected Object run(Object param) { //What to run} }.start(param);
 */
public abstract class ModuleContextExecute {

	private static boolean inited = false;
	private ModuleSpec info;
	
	public ModuleContextExecute(ModuleSpec info) {
		this.init();
		this.info = info;
	}
	
	private synchronized void init() {
		if (!inited) {
			inited = true;
		}
	}
	
	public Object start() {
		return start(null);
	}
	
	/**
	 * Pushes a fresh item and sets "id" before run. "baseDir" is set only for FileSystemModuleSpec
	 * specs. The module reads both through ModuleContextUtil.
	 */
	public Object start(Object param) {
		try {
			ModuleContext.pushContextItem(new ModuleContextItem());
			ModuleContextUtil.setAttribute("id", info.getId());
			if (info instanceof FileSystemModuleSpec) {
				ModuleContextUtil.setAttribute("baseDir", ((FileSystemModuleSpec)info).getBaseDir());
			}
			//Load and set System properties
			KernelUtil.setProperties(info.getSystemProperties());
			
			return run(param);
		}
		catch (RuntimeException rex) {
			rex.printStackTrace();
			// The exception is printed and then rethrown, so the caller still sees it. The finally
			// pop runs either way.
			throw rex;
		}
		finally {
			//This pop never calls onPop method
			ModuleContext.popContextItem();
		}
		
	}

	protected abstract Object run(Object param);

}
