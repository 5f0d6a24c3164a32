package com.welmevio.kernel.spec;

import java.util.Set;

/**
 * Kernel interface that hides all implementation details.
 *
 */
public interface Kernel {
	/**
	 * System exit code when a request to restart kernel has been issued.
	 */
	public static final int EXIT_RESTART = 45;
	/**
	 * Exit code for an interrupt by Control-C. It follows the shell convention of 128 plus the
	 * signal number, here signal 2 (SIGINT), so 128 + 2 = 130.
	 */
	public static final int EXIT_CONTROL_C = 130;
	/**
	 * Get module info for the given id
	 * @param moduleId Module ID
	 * @return ModuleInfo instance of the given ID
	 */
	public ModuleSpec getModule(String moduleId);
	/**
	 * Runtime handle of a deployed module, through which the module is started and stopped and its
	 * state is read. Unlike getModule, it describes the running instance rather than the declared
	 * spec.
	 */
	public ModuleRuntime getModuleRuntime(String moduleId);
	/**
	 * Returns an immutable set of all ID's of installed modules
	 * @return a set of all ID's
	 */
	public Set<String> getModuleIds();
	/**
	 * Method to deploy a module specification.
	 * Note that this operation simply registers the module and does not install resources.
	 * <br>The methods overwrites existing module spec on fail.
	 * @param moduleInfo module specification to deploy
	 * @return if successful, returns ModuleInfo of the supplied spec. if fails, existing spec with the same id.
	 */
	public ModuleSpec deployModule(ModuleSpec moduleInfo);
	/**
	 * Method to start module as per deployed spec of the given id.
	 * @param moduleId - module id of deployed module
	 * @return true if operation succeeded. false if install fails.
	 */
	public boolean startModule(String moduleId);
	/**
	 * Method to stop a running as per deployed spec of the given id.
	 * @param moduleId - module id of deployed module
	 * @param timeout - timeout to wait for module to stop in msecs
	 * @return true if operation succeeded. false if a problem encountered.
	 */
	public boolean stopModule(String moduleId, long timeout);
	/**
	 * Method to shutdown a running as per deployed spec of the given id. This would do the following:
	 * - stop m if it is running.
	 * - shuts down synchronously.
	 * Task must have completed its operation and should terminate on return from this call-
	 * @param moduleId - module id of deployed module
	 * @return true if operation succeeded. false if a problem encountered.
	 */
	public boolean shutdownModule(String moduleId);
	/**
	 * Update the specified module
	 * @param moduleId - module id of deployed module
	 * @param upgrade - implementation specific method object
	 */
	public void updateModule(String moduleId, ModuleUpgrade upgrade) throws Exception;
	/**
	 * Clear all data of the specified module
	 * <br>LEAVE AT YOUR OWN RISK
	 * @param moduleId - module id of deployed module
	 */
	public void clearModule(String moduleId) throws Exception;
	/**
	 * Restart the kernel
	 */
	public void restart();
	/**
	 * Shut down the kernel
	 */
	public void shutdown();
}
