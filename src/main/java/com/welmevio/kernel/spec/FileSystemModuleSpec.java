package com.welmevio.kernel.spec;

import java.io.File;

/**
 * A module spec that is based on file system.
 * Location along with classname of the module defines a module uniquely for a given version.
 * @see Module
 */

public interface FileSystemModuleSpec {
	/**
	 * Name of the subdirectory that holds alternative module versions.
	 * Module.ALTERNATIVES_DIRECTORY has the same value, so change both together.
	 */
	public static final String ALTERNATIVE_DIR = "alternatives";
	/**
	 * Base directory which forms root directory.
	 * Root directory can differ from the base directory depending on whether this is an alternative spec or not.
	 * For an alternative module spec, base directory is the top level directory.
	 * For non-alternative modules, base and root directory would be identical.
	 * @return Root directory of this module.
	 */
	public File getBaseDir();

	/**
	 * Is this an alternative spec or not.
	 * @return True if alternative.
	 */
	public boolean isAlternative();
	/**
	 * Root directory where contents of the module exist.
	 * @return Root directory of this module.
	 */
	public File getRootDir();
}
