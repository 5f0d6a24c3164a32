package com.welmevio.kernel.impl.module;

import com.welmevio.kernel.spec.ModuleHistory;
import com.welmevio.kernel.spec.ModuleHistoryManagement;
import com.welmevio.kernel.spec.ModuleSpec;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.dramerio.mutil.log.Log;

public class PropsBasedModuleHistoryManagement implements ModuleHistoryManagement {

	@Override
	public ModuleHistory buildForModule(ModuleSpec spec) throws IOException {
		// Only the id, major and minor go into the file name: id "core" at version 2.5 maps to
		// core.2_5.db under the base directory.
		File f = new File(getBaseDir(), getUniqueModuleSpecId(spec) + ".db");
		Log.info("Module[" + spec.getId() + "] getting info from: " + f.getAbsolutePath());
		return new PropsBasedModuleHistory(spec, f);
	}
	
	/**
	 * Gets a ModuleHistory for the current ModuleSpec version.
	 */
	@Override
	public ModuleHistory getModuleHistory(final ModuleSpec spec) throws IOException {
		List<ModuleHistory> l = new ArrayList<ModuleHistory>();

		File base = new File(getBaseDir());
		// Any file whose name starts with the spec's file name matches, not just an exact name.
		File[] files = base.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				String moduleFilename = getUniqueModuleSpecId(spec) + ".db";
				return name.startsWith(moduleFilename);
			}
		});

		if (files != null && files.length > 0) {
			for (File f : files) {
				l.add(getModuleHistory(f));
			}
			// Zero matches or an unreadable directory gives null. More than one match fails
			// instead of choosing one.
			if (l.size() > 1) {
				throw new IOException("More than one ModuleHistory found for: " + spec);
			}
		}

		return l.size() > 0 ? l.get(0) : null;
	}

	/** {@inheritDoc} */
	@Override
	public List<ModuleHistory> getModuleHistoryList(final String moduleID) throws IOException {
		List<ModuleHistory> l = new ArrayList<ModuleHistory>();

		File base = new File(getBaseDir());
		// The "id." prefix followed by major_minor.db matches every version of the module. A missing
		// directory gives an empty list.
		File[] files = base.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith(moduleID + ".") && name.indexOf('.', moduleID.length() + 1) == name.lastIndexOf(".db");
			}
		});

		if (files != null) {
			for (File f : files) {
				l.add(getModuleHistory(f));
			}
		}

		return l;
	}

	private ModuleHistory getModuleHistory(File f) throws IOException {
		return new PropsBasedModuleHistory(f);
	}

	/**
	 * Gets the directory where we are going to store or find the ModuleHistory
	 * files.
	 * 
	 * @return Returns the directory where we are going to store or find the ModuleHistory
	 * files.
	 */
	private static String getBaseDir() {
		String home = System.getProperty("KERNEL_HOME");
		// Without KERNEL_HOME, "db" resolves against the working directory; "/opt/k" gives
		// "/opt/k/db".
		if (home == null) {
			home = "db";
		} else {
			home = home + "/" + "db";
		}

		return home;
	}

	/**
	 * Gets a unique identifier that relates a specific ModuleSpec version
	 * with a ModuleHistory instance.
	 * 
	 * @param info The ModuleSpec for which we want to get a unique id.
	 * @return  Returns a unique identifier that relates a specific ModuleSpec version
	 * with a ModuleHistory instance.
	 */
	private static String getUniqueModuleSpecId(ModuleSpec info) {
		return info.getId() + "." + info.getVersion().getMajor() + "_" + info.getVersion().getMinor();
	}

}
