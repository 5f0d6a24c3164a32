/*
 * Base for a module upgrade that wraps one module spec. It answers the id and module info from
 * that spec and exposes a set of files to remove, which subclasses fill.
 */
package com.welmevio.kernel.impl.module;

import com.welmevio.kernel.spec.ModuleSpec;
import com.welmevio.kernel.spec.ModuleUpgrade;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public abstract class ModuleUpgradeSupport implements ModuleUpgrade {

	protected ModuleSpec spec ;
	
	protected Set<String> filesToRemove = new HashSet<String>();

	public ModuleUpgradeSupport(ModuleSpec spec) {
		this.spec = spec;
	}

	@Override
	public String getId() {
		return spec.getId();
	}

	@Override
	public ModuleSpec getModuleInfo() {
		return spec;
	}
	
	@Override
	public Collection<String> getFilesToRemove() {
		return filesToRemove;
	}
}
