package com.welmevio.kernel.context;

import java.io.File;

/**
 * This class is helper to provide context to a module. 
 * The context consists in:
 *  - baseDir: module file system directory
 *  - id: module id
 *  - moduleVersion: pre calculated conf version string
 */
public class ModuleContextUtil {

	private ModuleContextUtil() {}
	
	/**
	 * @return String of module's id
	 */
	public static String getId() {
		// Null if no id was set. Like every accessor here, it throws RuntimeException when the
		// thread has no pushed item.
		return (String)getAttribute("id");
	}

	/**
	 * @return File with the base directory of the module
	 */
	public static File getBaseDir() {
		// Set only for FileSystemModuleSpec modules, so null for others.
		return (File)getAttribute("baseDir");
	}


	/**
	 * Gets an attribute. You should only get attributes inside a ModuleContextExecute.start invocation
	 * @param attname
	 */
	public static Object getAttribute(String attname) {
		return ModuleContext.getCurrentItem().getAttribute(attname);
	}
	

	/**
	 * Sets an attribute. You should only set attributes inside a ModuleContextExecute.start invocation
	 * @param attname
	 * @param value
	 */
	public static void setAttribute(String attname, Object value) {
		ModuleContext.getCurrentItem().setAttribute(attname, value);
	}
	
	/**
	 * Removes an attribute
	 * @param attname
	 */
	public static void resetAttribute(String attname) {
		ModuleContext.getCurrentItem().resetAttribute(attname);
		
	}

	/**
	 * To know if there is a active module context
	 * @return true if the current thread has a module context
	 */
	public static boolean hasContext() {
		// Unlike the accessors, this never throws. Test it before calling them outside a start
		// invocation.
		return ModuleContext.hasContext();
	}
	
	
	/**
	 * Module system will set a pre calculated version string as a attribute of type String
	 * @return String with a pre calculated conf version or null if none set.
	 */
	public static String getConfVersion() {
		// Read from the innermost item only, so a value set on an outer item is not seen.
		return (String)ModuleContext.getCurrentItem().getAttribute("moduleVersion");
	}
	
	/**
	 * Module system will call this method to set a pre calculated version string as a attribute of type String
	 * @param version 
	 */
	public static void setConfVersion(String version) {
		ModuleContext.getCurrentItem().setAttribute("moduleVersion", version);
	}


}
