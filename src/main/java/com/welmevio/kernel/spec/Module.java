package com.welmevio.kernel.spec;

/**
 * Feature interface that hides all implementation details.
 *
 */
public interface Module {

	/**
	 * File name of the module descriptor. KernelStarter treats a directory that holds this file as
	 * a single module.
	 */
	public static final String MODULE_DEFINITION_NAME = "module.xml";
	/**
	 * Same value as FileSystemModuleSpec.ALTERNATIVE_DIR; keep the two in step.
	 */
	public static final String ALTERNATIVES_DIRECTORY = "alternatives";

	public boolean hasLoadedSuccessfully();
	/**
	 * Start this feature so that normal operations can be performed.
	 */
	public void start();
	/**
	 * Stop this feature so that normal operations are stopped.
	 * This method MUST block and return control ONLY AFTER normal operations have completely STOPPED.
	 * This method however should not free any resources.
	 */
	public void stop();
	/**
	 * Stop this feature completely.
	 * This method MUST BLOCK until complete shutdown has occurred.
	 * All operations started previously should have terminated.
	 * This is an indication that kernel or application wants to stop this feature.
	 */
	public void shutdown();
	public boolean isRunning();
	public boolean isStopped();
	public boolean isShutdown();
	public void onKernelMessage(KernelMessage msg);
	/**
	 * Return actual version of the module.
	 * The return value should match to whatever is specified in the module.xml thru ModuleSpec.
	 * @return Textual representation of the version
	 */
	public String getVersion();
	/**
	 * This method is invoked just BEFORE an upgrade is triggered.
	 * The implementation should do anything necessary to unload a running module so that the upgrade can proceed.
	 */
	public void onPreUpgrade();
}
