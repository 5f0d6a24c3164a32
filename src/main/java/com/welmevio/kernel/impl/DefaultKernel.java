/*
 * Runs a plugin kernel that loads each module through its own class loader, runs it as a
 * ModuleRuntime submitted to a shared executor, and tracks it by id in the modules and futures
 * maps. Deployment tries a spec's alternatives before the spec itself. Stop, shutdown, reload and
 * update all work on those maps and are synchronized on the kernel. An update stops and shuts down
 * the running module, runs an optional shell command, then installs the upgrade inside a
 * transaction, and redeploys the old spec if that fails. A daemon timer feeds files dropped into a
 * directory into the same update path, and linkage errors reported by a runtime switch the module
 * to its next alternative.
 */
package com.welmevio.kernel.impl;

import com.welmevio.kernel.impl.module.DefaultModuleUpgrade;
import com.welmevio.kernel.impl.module.JarFileModule;
import com.welmevio.kernel.spec.FileSystemModuleSpec;
import com.welmevio.kernel.spec.Kernel;
import com.welmevio.kernel.spec.KernelManager;
import com.welmevio.kernel.spec.Module;
import com.welmevio.kernel.spec.ModuleHistory;
import com.welmevio.kernel.spec.ModuleManagement;
import com.welmevio.kernel.spec.ModuleRuntime;
import com.welmevio.kernel.spec.ModuleRuntimeListener;
import com.welmevio.kernel.spec.ModuleSpec;
import com.welmevio.kernel.spec.ModuleUpgrade;
import com.welmevio.kernel.util.KernelUtil;
import com.welmevio.mutil.OSUtil;
import com.welmevio.mutil.concurrent.ThreadedExecutor;
import com.welmevio.mutil.spec.transaction.TransactionException;
import com.welmevio.mutil.spec.transaction.TransactionExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;

import net.dramerio.mutil.FileUtil;
import net.dramerio.mutil.ObjectHelper;
import net.dramerio.mutil.log.Log;

/**
 * Acts as the Kernel facade and also as the listener for every DefaultRuntime it creates, because
 * realDeployModule registers this object on each runtime.
 */
public class DefaultKernel implements Kernel, ModuleRuntimeListener {
	public static String KVERSION = "180705";
	
	/**
	 * In milliseconds; updateModule and clearModule wait up to this long for a stopped module to
	 * reach STOPPED, and it is also the timeout they pass to stopModule.
	 */
	private static long DEFAULT_TIMEOUT = 15000;
	private static String UPGRADE_COMMAND = null;
	
	static private File DROP_IN_DIRECTORY = null;
	static private File INSTALLED_DIRECTORY = null;
	
	static {
		try {
			// Read from a system property, with 15000 as the fallback value passed to
			// figureOutInteger.
			DEFAULT_TIMEOUT = ObjectHelper.figureOutInteger(System.getProperty("com.welmevio.kernel.DefaultTimeout"), 15000);
			// Run by updateModule through /bin/sh -c before each non-OS upgrade; the system
			// property can replace the default, and a value that ObjectHelper.isVoid treats as
			// void skips the step.
			UPGRADE_COMMAND = System.getProperty("com.welmevio.kernel.UpgradeCommand", "rm -rf /home/appuser/tmp/AdvanNet*");
			
			// Both directories come from system properties with defaults; if this block throws
			// before they are set, they stay null and the constructor disables drop-in scanning.
			DROP_IN_DIRECTORY = new File( System.getProperty("com.welmevio.kernel.DropInDirectory", "/home/appuser/kernel/drop-in"));
			INSTALLED_DIRECTORY = new File( System.getProperty("com.welmevio.kernel.InstalledDirectory", "/home/appuser/kernel/installed"));
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only shut down and exposed through getThreadedExecutor; module runtimes themselves are
	 * submitted to KernelUtil.executors.
	 */
	private ThreadedExecutor threadedExecutor = new ThreadedExecutor();
	/**
	 * Keyed by module id and holding the runtime of each deployed module; every lifecycle method
	 * checks this map first.
	 */
	private Map<String, ModuleRuntime> modules = new HashMap<String, ModuleRuntime>();
	/**
	 * Future from each runtime's submission, kept next to modules and removed with it in
	 * shutdownModule.
	 */
	private Map<String, Future<?>> futures = new HashMap<String, Future<?>>();
	private Timer timer;
	/**
	 * Accepts only regular files, so subdirectories in the drop-in directory are never deployed.
	 */
	private FileFilter filter = new FileFilter() {
	    @Override
	    public boolean accept(File pathname) {
	        return pathname.isFile();
	    }
	};
	
	/**
	 * Creates both directories and starts the drop-in scanner; any exception here leaves the
	 * kernel working without drop-in support instead of failing construction.
	 */
	public DefaultKernel() {
		Log.info("Kernel version: " + KVERSION);
		if(DROP_IN_DIRECTORY==null || INSTALLED_DIRECTORY == null) {
			Log.debug("DefaultKernel. Drop-on feature disabled. DROP_IN_DIRECTORY:"+DROP_IN_DIRECTORY + " INSTALLED_DIRECTORY:"+INSTALLED_DIRECTORY);
			return;
		}
		
		try {
			FileUtil.makeSureDirectoryExists(DROP_IN_DIRECTORY);
			FileUtil.makeSureDirectoryExists(INSTALLED_DIRECTORY);
			
			// periodically scan the drop-in directory for upgrade files
			timer = new Timer(true);			
			// First scan after 60000 ms, then every 60000 ms; the timer thread was created as a
			// daemon, so it does not keep the JVM alive.
			timer.schedule(new TimerTask() {
				private File[] files;
				@Override
				public void run() {
					// Each file found goes to dropinDeploy, which is synchronized and tries to
					// delete the file afterwards, so scans do not overlap with other kernel
					// operations.
					files = DROP_IN_DIRECTORY.listFiles(filter);
					if(files!=null && files.length > 0) {
						for(File f : files) {
							Log.info("Kernel[drop-in] detected potential module: " + f.getName());
							dropinDeploy(f);
						}
					}
				}
			}, 60000, 60000);
			
			Log.debug("DefaultKernel. Drop-on feature enabled. DROP_IN_DIRECTORY:"+DROP_IN_DIRECTORY + " INSTALLED_DIRECTORY:"+INSTALLED_DIRECTORY);
		}catch(Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * Reads an upgrade from the file and applies it through updateModule unless the module history
	 * already records the same major version; the force-drop-in option overrides that check.
	 * Example: history holds version 3 and the file carries major 3, so it is skipped; major 4 is
	 * installed and a restart is requested.
	 */
	private synchronized void dropinDeploy(File f) {
		boolean success = false;
		ModuleUpgrade upgrade = null;
		String version = null;
		
		try {
			Log.info("Kernel[drop-in] Starting processing of upgrade file: " + f.getName());
			upgrade = DefaultModuleUpgrade.fromFile(f);
			// Only the major part is kept, and it is compared as a string with the version in the
			// history entry.
			version = upgrade.getModuleInfo().getVersion().getMajor();
			
			ModuleHistory.Entry entry = KernelManager.getGlobal().getModuleHistory().getModuleStatus(upgrade.getId());
			if(upgrade.getModuleInfo().isUpgradeOptionEnabled(ModuleSpec.UPGRADE_OPTION_FORCE_DROP_IN_INSTALL) 
					|| entry == null 
					|| !version.equals(entry.getVersion())){
			
				updateModule(upgrade.getId(), upgrade);
				success = true;
				// Reached only when updateModule returned without throwing; a thrown update leaves
				// success false and requests no restart.
				KernelUtil.restartLater();
			}else {
				Log.info("Kernel[drop-in] module["+upgrade.getId()+"] is already installed: " +entry.getStatus());
				Log.info("Kernel[drop-in] installation aborted.");
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}finally {
			// History is written for every upgrade that parsed, and a skipped one is recorded as
			// FAILED because success stays false; a file that fails to parse leaves upgrade null
			// and writes nothing.
			if(upgrade!=null) {
				KernelManager.getGlobal().getModuleHistory().installed(
						upgrade.getId(), 
						upgrade.getModuleInfo().getVersion().getMajor(), 
						success?ModuleHistory.Status.INSTALLED:ModuleHistory.Status.FAILED);
			}
			
			try {
				// The file is deleted whatever the outcome, so a failed drop-in is not retried on
				// the next scan.
				FileUtil.deleteFile(f);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Set<String> getModuleIds() {
		// Returns the map's live key set, so it reflects later deploys and removals.
		return modules.keySet();
	}

	@Override
	public ModuleRuntime getModuleRuntime(String id) {
		return modules.get(id);
	}



	@Override
	public synchronized ModuleSpec deployModule(ModuleSpec info) {
		
		if(modules.containsKey(info.getId())) {
			Log.info("deployModule. Module["+KernelUtil.getInfo(info)+"] is already deployed.");
			return null;
		}
		
		// getAlternatives must not return null, since size() is called on it directly.
		List<ModuleSpec> alternatives = info.getAlternatives();
		if(alternatives.size() == 0) {
			Log.info("deployModule() module " +  info.getId() + " does not have any alternative.");
		}else if(alternatives.size() == 1){
			Log.info("deployModule() module " +  info.getId() + " has one alternative.");
		}else if(alternatives.size() > 1) {
			Log.info("deployModule() module " +  info.getId() + " has " + alternatives.size() + " alternatives.");
		}
		
		Module m = null;
		for(ModuleSpec alternative : alternatives) {
			m = realDeployModule(alternative);
			if(m!=null) {
				return alternative;
			}
		}
		
		// The spec itself is the last resort, used when every alternative failed or when there are
		// none.
		m = realDeployModule(info);
		if(m!=null) {
			return info;
		}else {
			Log.warn("deployModule() module "+info.getId()+" has no valid module installation. Deployment aborted.");
			return null;
		}
	}

	/**
	 * Builds a class loader over the spec's libraries, creates the main class through its
	 * single-String constructor with the module id, wraps it in a DefaultRuntime and submits that
	 * to KernelUtil.executors. Returns the module, or null when the spec has no id, is disabled,
	 * did not load, or a reflective step fails. An IOException or any other uncaught Throwable
	 * ends the JVM with EXIT_CONTROL_C.
	 */
	private Module realDeployModule(ModuleSpec info) {
		try {			
			
			if(info.getId()==null) {
				Log.info("deployModule. Wrong module definition " + KernelUtil.getInfo(info));
				return null;
			}
			
			if(info.isDisabled()) {
				Log.info("deployModule. Module["+KernelUtil.getInfo(info)+"] is disabled.");
				return null;
			}
			
			if(Log.isDebugEnabled())
				Log.debug("deployModule. Starting deployment for module["+KernelUtil.getInfo(info)+"]");
			
			// The parent is the system class loader, so a module sees its own libraries plus the
			// application classpath.
			ClassLoader cl = getClassLoader(info.getLibraries());
			
			if(Log.isDebugEnabled())
				Log.debug("deployModule. Module["+KernelUtil.getInfo(info)+"] classloader: " + cl);
			
			Class mainClass =  cl.loadClass(info.getClassname());
			Constructor constructor = mainClass.getConstructor(new Class[] {String.class});
			Module module = (Module)constructor.newInstance(new Object[] {info.getId()});
			
			// A module can refuse deployment from inside its constructor by reporting that it did
			// not load; nothing is submitted or registered in that case.
			if(!module.hasLoadedSuccessfully()) {
				Log.warn("deployModule() module["+KernelUtil.getInfo(info)+"] has not loaded successfully.");
				return null;
			}
			
			DefaultRuntime executor = new DefaultRuntime(module, info, this);
			
			// Lets the runtime report Errors back to onModuleError.
			executor.registerListener(this);

			Future<?> f = KernelUtil.executors.submit(executor);
			// The future is stored on the runtime as well as in the futures map.
			executor.setFuture(f);
			
			try {
				// Waits 50 ms after submission before registering the runtime; an interrupt is
				// only printed and does not stop deployment.
				Thread.sleep(50);
			} catch (InterruptedException e) {			
				e.printStackTrace();
			}
			
			// Reached only after submission, so every entry added here belongs to a runtime
			// already handed to the executor.
			modules.put(info.getId(), executor);
			futures.put(info.getId(), f);
			
			Log.info("deployModule() Module["+KernelUtil.getInfo(info)+"] successfully deployed.");
			
			if(info instanceof FileSystemModuleSpec) {
				FileSystemModuleSpec fsms = ((FileSystemModuleSpec)info);
				Log.info("deployModule() Module["+KernelUtil.getInfo(info)+"] baseDir: " + fsms.getBaseDir().getAbsolutePath());
				}
			
			return module;
			
		} catch (ClassNotFoundException e) {
			Log.error("deployModule() Classname " + info.getClassname() + " cannot be found.");
			Log.warn("deployModule() Module " + KernelUtil.getInfo(info) + " not deployed");
		} catch (InstantiationException e) {
			Log.error("deployModule() Classname " + info.getClassname() + " cannot be instantiated.", e);
			Log.warn("deployModule() Module " + KernelUtil.getInfo(info) + " not deployed");
		} catch (IllegalAccessException e) {
			Log.error("deployModule() Illegal access instantiating " + info.getClassname(), e);
			Log.warn("deployModule() Module " + KernelUtil.getInfo(info) + " not deployed");
		} catch (MalformedURLException e) {
			Log.error("deployModule() Malformed URL building classloader for module " + info.getId(), e);
			Log.warn("deployModule() Module " + KernelUtil.getInfo(info) + " not deployed");
		} catch (SecurityException e) {
			Log.error("deployModule() Security exception getting constructorfor module " + info.getId(), e);
			Log.warn("deployModule() Module " + KernelUtil.getInfo(info) + " not deployed");
		} catch (NoSuchMethodException e) {
			Log.error("deployModule() constructor with string argument not found for module " + info.getId(), e);
			Log.warn("deployModule() Module " + KernelUtil.getInfo(info) + " not deployed");
		} catch (IllegalArgumentException e) {
			Log.error("deployModule() Illegal argument invoking constructor for module " + info.getId(), e);
			Log.warn("deployModule() Module " + KernelUtil.getInfo(info) + " not deployed");
		} catch (InvocationTargetException e) {
			Log.error("deployModule() Invocation exception invoking constructor for module " + info.getId(), e);
			Log.warn("deployModule() Module " + KernelUtil.getInfo(info) + " not deployed");
		} catch(IOException e) {
			// Treated as unrecoverable: the process exits instead of returning null.
			Log.fatal("Unable to create or access module db " + e.getMessage(), e);
			System.exit(EXIT_CONTROL_C);
		} catch(Throwable e) {
			Log.fatal("Fatal error " + e.getMessage(), e);
			System.exit(EXIT_CONTROL_C);
		}
		return null;
	}

	@Override
	public synchronized boolean startModule(String id) {
		
		if(modules.containsKey(id)) {
			ModuleRuntime m = modules.get(id);
			// containsKey has already passed, so null here means null was stored under this id.
			if(m==null) {
				Log.warn("startModule() module " + id + " not found.");
				return false;
			}else if(m.isInError()) {
				Log.info("startModule() module is in error. Unable to operate with it.");
				return false;
			}
			ModuleRuntime.State cState = m.getState();
			if(cState.equals(ModuleRuntime.State.RUNNING) || cState.equals(ModuleRuntime.State.STARTING)
					|| cState.equals(ModuleRuntime.State.SHUTTING_DOWN) || cState.equals(ModuleRuntime.State.STOPPING)) {
				Log.info("startModule() module["+id+"] is already in a running state: " + m.getState());
				return false;
			}
			
			if(Log.isDebugEnabled())
				Log.debug("startModule() starting module " + id + "["+KernelUtil.getInfo(m.getModuleInfo())+"]");
			
			try {
				m.startModule();
				Log.info("startModule() module " + id + " started successfully.");
				return true;
			} catch (Throwable e) {
				Log.error("startModule() error while starting module: " + id, e);
				return false;
			}
		}
		Log.warn("startModule() module " + id + " not found.");
		return false;
	}

	@Override
	public synchronized boolean stopModule(String id, long timeout) {
		if(modules.containsKey(id)) {
			ModuleRuntime m = modules.get(id);
			if(m==null) {
				Log.warn("stopModule() module " + id + " not found.");
				return false;
			}else if(m.isInError()) {
				Log.info("stopModule() module is in error. Unable to operate with it.");
				return false;
			}
			Log.info("stopModule() stopping module " + id + "["+m.getModuleInfo().getVersion()+"].");
			try {
				ModuleRuntime.RuntimeState state = m.stopModule();
				if(ModuleRuntime.OperationState.CANCELED_THREAD.equals(state.getState())) {
					Log.info("stopModule() reloading module as it was forced to stop...");
					// reload
					ModuleSpec info = m.getModuleInfo();
					// The removal must come first, because deployModule returns null for an id
					// still present in modules.
					modules.remove(id);				
					deployModule(info);
				}else if(ModuleRuntime.OperationState.CANCELED_ERROR.equals(state.getState())) {
					Log.info("stopModule() module could not be stopped, unloading...");
					modules.remove(id);
				}
			} catch (Throwable e) {
				Log.error("stopModule() error while stopping module: " + id);
				return false;
			}
			
			return true;
		}
		
		Log.warn("stopModule() module " + id + " not found.");
		return false;
	}

	/**
	 * Stops and unloads a module
	 */
	@Override
	public synchronized boolean shutdownModule(String id){
		// Both map entries are removed only after the runtime's shutdown returns; a throw leaves
		// them in place and returns false.
		if(modules.containsKey(id)) {
			ModuleRuntime m = modules.get(id);
			if(m==null) {
				Log.warn("shutdownModule() module["+id+"] is null???.");
				return false;
			}else if(m.isInError()) {
				Log.info("shutdownModule() module is in error. Unable to operate with it.");
				return false;
			}
			Log.info("shutdownModule() shutting down module["+id+"]");
			try {
				m.shutdownModule();
				modules.remove(id);
				futures.remove(id);
				return true;
			} catch (Throwable e) {
				Log.error("shutdownModule() error while shutting down module: " + id);
				return false;
			}
		}
		Log.warn("shutdownModule() module["+id+"] not deployed.");
		return false;
	}
	
	/**
	 * Stops and restarts the same runtime. When the stop reports CANCELED_THREAD, the runtime is
	 * discarded and the spec redeployed, and m is set to null so the restart step below is
	 * skipped, which leaves the redeployed module not started. Any other result keeps m, and
	 * startModule is called on it.
	 */
	public synchronized boolean reloadModule(String id){
		if(modules.containsKey(id)) {
			ModuleRuntime m = modules.get(id);
			if(m==null) {
				Log.warn("reloadModule() module " + id + " not found.");
				return false;
			}else if(m.isInError()) {
				Log.info("reloadModule() module is in error. Unable to operate with it.");
				return false;
			}
			Log.info("reloadModule() stopping module " + id + ".");
			try {
				ModuleRuntime.RuntimeState state = m.stopModule();
				if(ModuleRuntime.OperationState.CANCELED_THREAD.equals(state.getState())) {
					Log.info("stopModule() reloading module thread...");
					// reload
					ModuleSpec info = m.getModuleInfo();
					m = null;
					modules.remove(id);				
					deployModule(info);					
				}
			} catch (Throwable e) {
				Log.error("reloadModule() error while stopping module: " + id);
				return false;
			}
			
			if(m!=null) {
				Log.info("reloadModule() starting module " + id + ".");
				try {
					m.startModule();
				} catch (Throwable e) {
					Log.error("reloadModule() error while starting module: " + id, e);
					return false;
				}
			}
			Log.info("reloadModule() module reload successfully");
			return true;
		}
		
		Log.warn("stopModule() module " + id + " not found.");
		return false;
	}

	@Override
	public void shutdown() {
		KernelUtil.executors.shutdownNow();
		threadedExecutor.shutdownNow();
	}

	@Override
	public void restart() {
		// Exits with EXIT_RESTART after shutdown; the exit code is how a restart is told apart
		// from the EXIT_CONTROL_C used on fatal deployment errors.
		shutdown();
		System.exit(EXIT_RESTART);
		
	}
	
	/**
	 * Creates a new loader on each call, so two deployments of the same spec load separate copies
	 * of its classes.
	 */
	private ClassLoader getClassLoader(URL[] urls) throws MalformedURLException {
		return new URLClassLoader(urls, ClassLoader.getSystemClassLoader());
	}

	@Override
	public synchronized void updateModule(String id, ModuleUpgrade upgrade) throws Exception {
		
		if("OS".equals(id)) {
			try {
				performHostOSUpgrade(upgrade);
				return;
			}catch(Exception e) {
				e.printStackTrace();
				throw e; 
			}
		}
		
		if(!id.equals(upgrade.getModuleInfo().getId())) {
			Log.warn("updateModule(). New module["+upgrade.getModuleInfo().getId()+"] does not match with id: " + id);
			Log.warn("updateModule(). Upgrade aborted.");
			throw new Exception("Module["+id+"] and Upgrade["+upgrade.getModuleInfo().getId()+"] id does not match");
		}
		
		ModuleRuntime runtime = modules.get(id);
		
		if(runtime==null) {
			Log.warn("updateModule(). Module["+id+"] is not installed.");
			Log.warn("updateModule(). Upgrade aborted.");
			throw new Exception("Module id["+id+"] is not installed");
		}
		
		// Compares full version strings, unlike the major-only check in dropinDeploy; equal
		// strings are rejected unless the upgrade enables ALLOW_SAME_VERSION.
		if(!upgrade.getModuleInfo().isUpgradeOptionEnabled(ModuleSpec.UPGRADE_OPTION_ALLOW_SAME_VERSION) && 
				runtime.getModuleInfo().getVersion().toString().equals(upgrade.getModuleInfo().getVersion().toString())) {
			
			Log.warn("updateModule(). Version " + upgrade.getModuleInfo().getVersion().toString() + " is already installed.");
			throw new Exception("Version " + upgrade.getModuleInfo().getVersion().toString() + " is already installed");
		}
		
		ModuleSpec oldSPec = runtime.getModuleInfo();
		// With the product check on, the installed spec must name a product equal to the
		// upgrade's; the null test comes first so that equals is never called on null.
		if(!upgrade.getModuleInfo().isUpgradeOptionEnabled(ModuleSpec.UPGRADE_OPTION_IGNORE_PRODUCT_CHECK) && oldSPec.getProduct() == null) {
			Log.warn("updateModule(). Current module product is not defined");
			Log.warn("updateModule(). Upgrade aborted.");
			throw new Exception("Current module product is not defined");
		}else if(!upgrade.getModuleInfo().isUpgradeOptionEnabled(ModuleSpec.UPGRADE_OPTION_IGNORE_PRODUCT_CHECK) && !oldSPec.getProduct().equals(upgrade.getModuleInfo().getProduct())) {
			Log.warn("updateModule(). New module product[" + upgrade.getModuleInfo().getProduct() + "] does not match with upgrade product: " + oldSPec.getProduct());
			Log.warn("updateModule(). Upgrade aborted.");
			throw new Exception("New module product["+upgrade.getModuleInfo().getProduct()+"] does not match with upgrade product: " + oldSPec.getProduct());
		}
		
		boolean wasRunning = false;
		// stop module
		try {
			if(runtime.isRunning()) {
				wasRunning = true;				
				Log.info("updateModule(). Module["+id+"] is running. Stopping it.");
				stopModule(id, DEFAULT_TIMEOUT);
				
				long ts = System.nanoTime();
				// DEFAULT_TIMEOUT is in milliseconds and is multiplied by 1,000,000 to compare
				// with nanoTime differences; with 15000 the loop polls every 500 ms for at most 15
				// s, and running out of time does not abort the update.
				while(((System.nanoTime()-ts)<(DEFAULT_TIMEOUT)*1000000) && ModuleRuntime.State.STOPPED != runtime.getState()) {
					Thread.sleep(500);
				}
			}
		} catch (Throwable e) {
			Log.error("updateModule() error stopping module. Update aborted.");
			throw e;
		}
		
		// shutdown module
		try {
			// Removes the id from modules; the local runtime still refers to the old runtime,
			// which the later steps keep using for onPreUpgrade and the transaction.
			shutdownModule(id);
		}catch(Throwable e) {
			Log.error("updateModule() error shuting down current module.");
			throw e;
		}
		
		try {
			// A failing pre-upgrade hook is logged but does not stop the upgrade.
			runtime.getModule().onPreUpgrade();
		}catch(Throwable e) {
			e.printStackTrace();
			Log.error("updateModule() error executing pre-upgrade method");
		}
		
		// upgrade
		ModuleSpec newSpec = null;
		if(!ObjectHelper.isVoid(UPGRADE_COMMAND)) {
			try {
				Log.info("updateModule() executing upgrade command: " + UPGRADE_COMMAND);
				// exec starts the process without waiting for it to finish, so the transaction
				// below can begin while the command is still running.
				Runtime.getRuntime().exec(new String [] {"/bin/sh", "-c", UPGRADE_COMMAND});
			} catch (Exception e) {
				e.printStackTrace();
				Log.error("updateModule() error executing upgrade command: " + UPGRADE_COMMAND);
			}
		}
		
		// The value start() returns is cast to the upgraded spec; run returns null after rolling
		// back any failure, and the check below treats that null as a failed upgrade.
		newSpec = (ModuleSpec)new TransactionExecutor() {	
						
			@Override
			protected Object run(Object param) {
				ModuleManagement mgt = KernelManager.getGlobal().getModuleManagement();				
				try {
					Log.info("updateModule(). Upgrading module["+id+"].");
					// Both install and postUpgrade receive the parent spec of the old runtime's
					// spec, together with the old runtime itself.
					mgt.install(runtime.getModuleInfo().getParentModuleSpec(), runtime, upgrade);					
					mgt.commit();					
					mgt.postUpgrade(runtime.getModuleInfo().getParentModuleSpec(), runtime, upgrade);					
					return mgt.getUpgradedSpec();
				} catch (Exception e) {
					Log.error("updateModule() error upgrading module["+runtime.getModuleInfo().getId()+"]. Update aborted.", e);
					try {
						mgt.rollback();
					} catch (TransactionException e1) {
						Log.error("updateModule() error rolling back upgrade process.");
						Log.warn("updateModule() module "+runtime.getModuleInfo().getId()+" might be in an inconsistent state.");
					}					
					return null;
				}
			}
		}.start();
				
		if(newSpec==null) {
			Log.warn("updateModule() upgrade/patch process failed.");		
			Log.info("updateModule(). Restarting old module["+id+"].");
			// Redeployment can succeed here because shutdownModule already removed the id from
			// modules.
			deployModule(oldSPec);
			if(wasRunning) {
				Log.info("updateModule(). Module["+id+"] was running. Starting old module: " + id);
				startModule(id);
			}
			throw new Exception("Module["+id+"] upgrade failed for an unknown reason.");
		}
	}

	/**
	 * Extracts a JarFileModule's files into a temp folder and requires restore.sh,
	 * prepare-restore.sh and at least one other .sh script. It runs prepare-restore.sh, then each
	 * other script in the order File.list returns, which is unspecified. If a script fails,
	 * restore.sh runs and an IOException names the failing script. Once the files are exported,
	 * the folder is deleted whatever the outcome.
	 */
	private void performHostOSUpgrade(ModuleUpgrade upgrade) throws IOException {
		ModuleSpec spec = upgrade.getModuleInfo();
		if(!(spec instanceof JarFileModule)) {
			throw new RuntimeException("INVALID_UPGRADE_FILE");
		}		
		JarFileModule jfm = (JarFileModule)spec;
		File tmp = FileUtil.createTempFolder("os-upgrade");
		jfm.exportFiles(tmp);
		try {
			File prepareRestore = new File(tmp, "prepare-restore.sh");
			File restore = new File(tmp, "restore.sh");
			if(!restore.exists()){
				throw new IOException("Missing required script restore.sh. Aborting upgrade.");
			}
		
			if(!prepareRestore.exists()){
				throw new IOException("Missing required script prepare-restore.sh. Aborting upgrade.");
			}
			String[] scripts = tmp.list(new FilenameFilter() {							
				@Override
				public boolean accept(File dir, String name) {
					// Leaves out the two control scripts so they never run as upgrade steps; for
					// example, a.sh, restore.sh and notes.txt yield only a.sh.
					if(name.endsWith(".sh") && !name.equals("restore.sh") && !name.equals("prepare-restore.sh")) {
						return true;
					}
					return false;
				}
			});
		
			if(scripts==null || scripts.length == 0){
				throw new IOException("No scripts found in the OS upgrade file.");
			}
		
			try {
				executeScript(prepareRestore);
			}catch(Exception e) {
				throw new IOException("Error executing prepare-restore.sh: " + e.getMessage(), e);
			}
		
			Log.info("Found " + scripts.length + " scripts in the OS upgrade file.");
			// Holds the name of the current script so that the log and the exception can name the
			// one that failed.
			String s = "";
			try {
				for(int i = 0; i<scripts.length; i++) {
					s = scripts[i];
					File sf = new File(tmp, s);
					executeScript(sf);
				}
			}catch(Exception e) {
				Log.error("Error executing " + s + ": " + e.getMessage(), e);
				// unrecoverable error, trying to restore
				try {
					executeScript(restore);
				}catch(Exception e2) {
					// If restore.sh itself fails, its error is thrown in place of the original
					// script's error.
					throw new IOException("Error executing restore.sh: " + e2.getMessage(), e2);
				}
				throw new IOException("Error executing " + s + ": " + e.getMessage(), e);
			}
		}finally {
			FileUtil.deleteDir(tmp);
		}
		
	}

	/**
	 * Makes the file executable through a shell chmod, logs the script's contents, then runs it by
	 * absolute path; each command's collected output is logged.
	 */
	private void executeScript(File sf) throws IOException, InterruptedException {
		String[] cmd = new String[] {"/bin/sh", "-c", "chmod +x " + sf.getAbsolutePath()};
		Log.info("Granting executing permission to : " + sf.getAbsolutePath());
		Log.info(executeCommand(cmd));
		Log.info("Executing script from file: " + sf.getAbsolutePath());
		Log.info(FileUtil.fileToString(sf));
		Log.info(executeCommand(sf.getAbsolutePath()));
	}

	/**
	 * Runs the path as a single command and returns the text OSUtil builds from the readers it
	 * returned.
	 */
	private String executeCommand(String scriptFile) throws IOException {
		BufferedReader[] brs = OSUtil.runOSCommandX(scriptFile);
		return OSUtil.processRunOSCommandX(brs);
	}
	
	/**
	 * Same as the single-path version, but passes the command as separate arguments, as in the
	 * /bin/sh -c chmod call.
	 */
	private String executeCommand(String[] command) throws IOException, InterruptedException {
		BufferedReader[] brs = OSUtil.runOSCommandX(command);
		return OSUtil.processRunOSCommandX(brs);
	}

	@Override
	public synchronized void clearModule(String id) throws Exception {

		ModuleRuntime runtime = modules.get(id);

		if(runtime==null) {
			Log.warn("updateModule(). Module["+id+"] is not installed.");
			Log.warn("updateModule(). Upgrade aborted.");
			throw new Exception("Module id["+id+"] is not installed");
		}

		boolean wasRunning = false;
		// stop module
		try {
			if(runtime.isRunning()) {
				wasRunning = true;				
				Log.info("updateModule(). Module["+id+"] is running. Stopping it.");
				stopModule(id, DEFAULT_TIMEOUT);

				long ts = System.nanoTime();
				while(((System.nanoTime()-ts)<(DEFAULT_TIMEOUT)*1000000) && ModuleRuntime.State.STOPPED != runtime.getState()) {
					Thread.sleep(500);
				}
			}
		} catch (Throwable e) {
			Log.error("updateModule() error stopping module. Update aborted.");
			throw e;
		}

		// shutdown module
		try {
			shutdownModule(id);
		}catch(Throwable e) {
			Log.error("updateModule() error shuting down current module.");
			throw e;
		}

		try {
			// With the alternatives cleared, a later deployModule of this spec goes straight to
			// the spec itself.
			runtime.getModuleInfo().clearAlternatives();
		}catch(Throwable e) {
			Log.error("updateModule() error clearing module alternatives.");
			throw e;
		}

	}

	protected ThreadedExecutor getThreadedExecutor() {
		return threadedExecutor;
	}

	@Override
	public ModuleSpec getModule(String id) {
		// Returns null for an id that is not deployed.
		if(modules.containsKey(id)) {
			return modules.get(id).getModuleInfo();
		}
		return null;
	}

	/**
	 * Pairs an operation with a target module id and optional parameters; the two-argument
	 * constructor leaves params null.
	 */
	private static class KernelCommand {
		enum Operation { START, STOP, SHUTDOWN, RESTART, STATUS, UPGRADE, LIST };
		
		public KernelCommand(Operation op, String moduleId, Object params) {
			this.op = op;
			this.moduleId = moduleId;
			this.params = params;
		}

		public KernelCommand(Operation op, String moduleId) {
			this(op, moduleId, null);
		}

		String moduleId;
		Operation op;
		Object params;
	}

	@Override
	public synchronized void onModuleError(ModuleSpec module, Error error) {
		String moduleId = module.getId();

		Log.error("Module[" + moduleId + "] Error caught["+error.getClass().getName()+"]: " + error.getMessage());

		if(error instanceof java.lang.LinkageError) {
			try {
				ModuleSpec root = module;
				// a top-level spec may be its own parent
				while(root.getParentModuleSpec() != null && root.getParentModuleSpec() != root) {
					root = root.getParentModuleSpec();
				}
				// For a spec that is itself the root, the list is empty, so a LinkageError in a
				// module deployed from its default spec gets no fallback.
				List<ModuleSpec> usable = getFirstAlternativesLastDefault(module, root);
				if(usable.size()!=0) {
					ModuleSpec alternative = usable.get(0);
					if(alternative!=null) {
						Log.info("Module[" + moduleId + "] has alternatives available. Trying to start alternative: "+alternative.getVersion());
						if(alternative instanceof FileSystemModuleSpec) {
							FileSystemModuleSpec fsms = ((FileSystemModuleSpec)alternative);
							Log.info("Module[" + moduleId + "] alternative base dir: " + fsms.getBaseDir().getAbsolutePath());
							}
												
						// Stops, with a 500 ms timeout, and shuts down whatever is registered
						// under the alternative's id before deploying it; realDeployModule, unlike
						// deployModule, does not skip ids already in modules and would overwrite
						// the entry.
						stopModule(alternative.getId(), 500);
						shutdownModule(alternative.getId());
						
						realDeployModule(alternative);
						startModule(alternative.getId());
					}
					return;
				}else {
					Log.info("Module[" + moduleId + "] has no alternative available. Please fix module runtime or add an alternative");
					return;
				}
				
			}catch(Exception e) {
				Log.error("Module[" + moduleId + "] Unable to deploy an alternative for module. Please fix the module runtime problems.");
				Log.error("", e);
			}
		}else if(error instanceof java.lang.VirtualMachineError) {
			Log.info("Try to adjust the VM memory to avoid VirtualMachineError errors. Shutting down kernel");
			shutdown();
		}

	}

	/**
	 * Returns the alternatives of root that come after spec in list order, then root itself; spec
	 * is matched by identity. Example: root alternatives [A, B, C] and spec B give [C, root]; a
	 * spec not in the list gives [root]; spec equal to root gives an empty list.
	 */
	private List<ModuleSpec> getFirstAlternativesLastDefault(ModuleSpec spec, ModuleSpec root) {

		if(spec == root)
			return Collections.EMPTY_LIST;

		List<ModuleSpec> l = new ArrayList<ModuleSpec>();

		boolean add = false;
		for(int i = 0; i < root.getAlternatives().size(); i++) {
			ModuleSpec candidate = root.getAlternatives().get(i);
			if(candidate == spec) {
				add = true;
			}else {
				if(add) {
					l.add(candidate);
				}
			}
		}

		// Root is always added last, so any spec other than the root gets at least one candidate.
		l.add(root);

		return l;
	}
	

}
