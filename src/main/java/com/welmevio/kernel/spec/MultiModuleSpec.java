package com.welmevio.kernel.spec;

import java.util.Iterator;

/**
 * Defines a set of modules that are picked up from a single resource location.
 * Pickup of modules from multiple locations is NOT AVAILABLE.
 * Classes implementating this interface MUST HAVE a 2-arg constructor:
 *  - Object to access setup information.
 *  - Implementation specific argument to make the instance readable
 *
 *
 */
public interface MultiModuleSpec {
	/**
	 * Iterator over ModuleInfo instances
	 * @return Iterator of ModuleInfo
	 */
	public Iterator<ModuleSpec> getModules();
}
