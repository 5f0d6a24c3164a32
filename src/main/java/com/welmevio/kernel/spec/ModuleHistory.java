package com.welmevio.kernel.spec;

/**
 * Stores historical information on whether a Kernel module is installed or not.
 * This interface is useful for keeping track of modules even if the directory has been wiped off.
 * A new instance of this implementation must retrieve existing data from wherever it was previously saved. 
 *
 */
public interface ModuleHistory {
	/**
	 * Outcome of the last known operation recorded for a module.
	 */
	public enum Status {INSTALLED, NONE, FAILED};
	/**
	 * One record per module: the version at which the last operation ran and its outcome.
	 */
	public interface Entry {
		public String getVersion();
		public Status getStatus();
	}
	/**
	 * Returns status of installation for the given module id.
	 * @param moduleId ModuleID of the module to query
	 * @return Status of last known operation
	 */
	public Entry getModuleStatus(String moduleId);
	/**
	 * Updates status of the given Module's installation
	 * @param moduleId ModuleID whose status is updated
	 * @param version module version at which operation was performed
	 * @param status status to update for the given module
	 */
	public void installed(String moduleId, String version, Status status);
}
