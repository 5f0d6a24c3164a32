/*
 * Holds one process-wide manager that creates the kernel, module-management and module-history
 * implementations by class name through reflection and then hands out those same objects. The
 * other methods pass files or streams straight to the module and upgrade factory classes.
 */
package com.welmevio.kernel.spec;

import com.welmevio.kernel.impl.module.DefaultModuleUpgrade;
import com.welmevio.kernel.impl.module.JarFileModule;
import com.welmevio.kernel.impl.module.ZipFileModule;

import java.io.File;
import java.io.InputStream;

/**
 * Management interface for Kernel
 * <br>Provides:
 *  <li>Access to all kernel instances
 *  <li>Access to factory methods for creating module implementations
 */
public class KernelManager {
	private static KernelManager _global;
	/**
	 * Set only after the constructor returns, so a failed construction leaves it false and the
	 * next getGlobal call tries again.
	 */
	private static boolean inited = false;
	private Kernel kernel;
	private ModuleManagement moduleMgt;
	private ModuleHistory dropinHis;

	private KernelManager() {
		try {
			// Any load, construction or cast failure is printed and turned into a
			// RuntimeException, so no half-built manager is ever returned.
			this.kernel = (Kernel)Class.forName("com.welmevio.kernel.impl.DefaultKernel").newInstance();
			this.moduleMgt = (ModuleManagement)Class.forName("com.welmevio.kernel.impl.DefaultModuleManagement").newInstance();
			this.dropinHis = (ModuleHistory)Class.forName("com.welmevio.kernel.impl.module.PropsBasedModuleHistory").newInstance();
		}catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException("UNABLE_TO_INSTANTIATE_KERNEL");
		}
	}
	/**
	 * Synchronized so that concurrent first callers build only one instance.
	 */
	public static synchronized KernelManager getGlobal() {
		if(!inited) {
			_global = new KernelManager();
			inited = true;
		}
		return _global;
	}
	public Kernel getKernel() {
		return this.kernel;
	}

	public ModuleUpgrade getModuleUpdateFromJarFile(File file) throws Exception{
		return DefaultModuleUpgrade.fromFile(file);
	}

	/**
	 * Get module upgrade from a given input stream
	 * @param in InputStream consisting of upgrade zip
	 * @return Upgrade package
	 */
	public ModuleUpgrade getModuleUpdate(InputStream in) throws Exception {
		return DefaultModuleUpgrade.fromInputStream(in);
	}

	public ModuleSpec getModuleSpecFromZipFile(File zipFile) throws Exception {
		return ZipFileModule.fromZipFile(zipFile);
	}
	public ModuleSpec getModuleSpecFromJarFile(File jarFile) throws Exception {
		return JarFileModule.fromJarFile(jarFile);
	}
	public ModuleManagement getModuleManagement() {
		return this.moduleMgt;
	}
	public ModuleHistory getModuleHistory() {
		return dropinHis;
	}
}
