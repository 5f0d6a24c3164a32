package com.welmevio.kernel.spec;

import com.welmevio.kernel.impl.module.XMLModuleVersion;

import java.util.Map;

/**
 * Lazily created process-wide singleton, built the same way as KernelManager.
 */
public class VersionManager {
	private static VersionManager _global;
	private static boolean inited = false;
	
	private VersionManager() {
	}
	
	public static synchronized VersionManager getGlobal() {
		if(!inited) {
			_global = new VersionManager();
			inited = true;
		}
		return _global;
	}
	
	public ModuleSpec.ModuleVersion fromXmap(Map map) {
		XMLModuleVersion v = new XMLModuleVersion();
		v.fromXMap(map);
		return v;
	}
	
	/**
	 * Patch upgrade means that previous installation has the SAME MAJOR VERSION.
	 * MAJOR version forms the base of upgrade paths.
	 * @param chk Module to check
	 * @param cmp Module to check against
	 * @return True if modules have same MAJOR VERSION
	 */
	public boolean isPatchUpgradeable(ModuleSpec chk, ModuleSpec cmp) {
		ModuleSpec.ModuleVersion v1 = chk.getVersion();
		ModuleSpec.ModuleVersion v2 = cmp.getVersion();
		// Majors are compared as Strings with equals, so "1" and "01" count as different majors.
		// Minor and update parts are ignored. A null major on chk throws NullPointerException.
		if(v1.getMajor().equals(v2.getMajor())) return true;
		return false;
	}
}
