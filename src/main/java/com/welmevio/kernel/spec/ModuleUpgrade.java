package com.welmevio.kernel.spec;

import java.io.InputStream;
import java.util.Collection;

/**
 * Specifies structure for a particular upgrade to be applied to a module.
 * This contains information as specified by a module-upgrade.xml
 */
public interface ModuleUpgrade {
	/**
	 * Name of the upgrade descriptor inside an upgrade image. Module.MODULE_DEFINITION_NAME names
	 * the descriptor of the module itself.
	 */
	public final static String UPGRADE_DEFINITION_NAME = "module-upgrade.xml";
	/**
	 * Get ModuleId to be upgraded
	 * @return Module ID
	 */
	public String getId();
	/**
	 * Provide module specification.
	 * Module version specified here must be greater than previous version.
	 * @return Spec of the module if success, else exception
	 */
	public ModuleSpec getModuleInfo();
	/**
	 * InputStream on the image of the upgrade to be applied.
	 * Contract for the stream depends on the upgrade structure that needs to be applied.
	 * Usually, this is a ZIP stream.
	 * @return InputStream of the upgrade image in some format/structure
	 */
	public InputStream getUpgradeImage();

	/**
	 * Files the upgrade removes from the installed module, in addition to whatever the image
	 * writes.
	 */
	public Collection<String> getFilesToRemove();
}
