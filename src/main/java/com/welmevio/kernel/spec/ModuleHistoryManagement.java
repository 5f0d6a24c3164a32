package com.welmevio.kernel.spec;

import java.io.IOException;
import java.util.List;

public interface ModuleHistoryManagement {

	/**
	 * Gets a new implementation of a ModuleHistory for the given ModuleSpec.
	 * 
	 * @param spec
	 *            The ModuleSpec to get the ModuleHistory
	 * @return Returns a ModuleHistory instance for the given ModuleSpec.
	 */
	public abstract ModuleHistory buildForModule(ModuleSpec spec) throws IOException;

	/**
	 * Gets the ModuleHistory for the given ModuleSpec.
	 * 
	 * @param spec The ModuleSpec
	 * @return The ModuleHistory instance, if any, associated to the given ModuleSpec.
	 */
	public abstract ModuleHistory getModuleHistory(ModuleSpec spec) throws IOException;

	/**
	 * Returns the histories stored for every version of the module id, possibly an empty list,
	 * rather than the one for a single ModuleSpec version.
	 */
	public abstract List<ModuleHistory> getModuleHistoryList(String moduleID) throws IOException;

}
