package com.welmevio.kernel.spec;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Defines a uniquely identifiable kernel module. <br>
 * A kernel module can be of two types:
 * <ul>
 * <li>Chain: A chain module is made up of other submodules which can be
 * anything, included chain modules themselves.
 * <li>Normal: This is a regular module that implements the Module interface,
 * maybe starts up some service threads but most definitely does something real.
 * </ul>
 * 
 * 
 */
public interface ModuleSpec {

	/**
	 * Upgrade option to denote that no disparity check must be made across
	 * product codes.
	 */
	int UPGRADE_OPTION_IGNORE_PRODUCT_CHECK = 0x01;
	/**
	 * Upgrade option to denote that a module must replace existing one.
	 */
	int UPGRADE_OPTION_FRESH_INSTALL = 0x02;
	/**
	 * Allows an upgrade whose version equals the installed one. Otherwise ModuleUpgrade requires a
	 * higher version.
	 */
	int UPGRADE_OPTION_ALLOW_SAME_VERSION = 0x04;
	/**
	 * Keep this module file and apply upgrades to it
	 */
	int KEEP_AND_UPGRADE_MODULE_FILE = 0x08;
	/**
	 * Upgrade only libraries included with this spec
	 */
	int UPGRADE_LIBS_ONLY = 0x10;

	/**
	 * Forcibly upgrade the receiving module if it is a drop in module and install by replacing files in the kernel
	 * instance. This option can be useful for installation purpose of upgrading a module that is expected to be
	 * released at some point in the future. Typically, this location is the one being managed by KERNELDIR.
	 * <br>NOTE: It is the responsibility of the UpgradeStructureValidator to determine whether a given updation image
	 * can be successfully installed or not. If true, the necessary insatll operations are carried out
	 * by the implementation by looking at this flag.
	 */
	int UPGRADE_OPTION_FORCE_DROP_IN_INSTALL = 0x20;

	/**
	 * Module Id in lower case with first letter uppercase
	 * @return Module id
	 */
	String getId();

	/**
	 * Group whom this module belongs to. Typically, the id of the module that defines a group of modules.
	 * @return Group id, usually defining the product family.
	 */
	String getProduct();

	/**
	 * An arbitrary description of this module.
	 * @return Description text.
	 */
	String getDescription();

	/**
	 * @return an array of libraries
	 */
	URL[] getLibraries();

	/**
	 * @return Complete classname of the module
	 */
	String getClassname();

	/**
	 * @return Version information of the module
	 */
	ModuleVersion getVersion();

	/**
	 * confVersion is workspace based version
	 *
	 * @return Version information of the workspace
	 */
	String getConfVersion();

	/**
	 * Get type-safe complete list including original spec.
	 * @return Upgrade list of modules
	 */
	List<ModuleSpec> getAlternatives();

	/**
	 * Clear all alternatives defined for this spec.
	 */
	void clearAlternatives() throws IOException;

	/**
	 * Get the original implementation of the spec. Usually a ChainModuleSpec remains the original.
	 * @return ModuleSpec top level
	 */
	ModuleSpec getParentModuleSpec();

	/**
	 * Get optional system properties that this module needs to set.
	 *
	 * @return Map of properties.
	 */
	Map<String, String> getSystemProperties();

	boolean isDisabled();

	/**
	 * Options are bit flags, each a distinct power of two from 0x01 to 0x20, so they combine with
	 * OR. Example: 0x01 | 0x04 = 0x05 skips the product check and also allows the same version.
	 */
	boolean isUpgradeOptionEnabled(int opt);

	Set<String> getUpgradeKeepFiles();

	/**
	 * The version parts are Strings, so ordering depends entirely on the implementation's
	 * compareTo. VersionManager compares only the major part, by String equality.
	 */
	interface ModuleVersion extends Comparable<ModuleVersion> {
		/**
		 * major version
		 * @return Major version, usually fixed during a complete rewritten
		 */
		String getMajor();

		/**
		 * minor version
		 * @return Minor version
		 */
		String getMinor();

		/**
		 * update version
		 * @return Update version, for upgrades
		 */
		String getUpdate();

		/**
		 * build date of this module
		 * @return Build date
		 */
		String getDate();

	}
}
