/*
 * Records the version and status each module was installed with, in a properties file whose path
 * comes from a system property with a default. The file is read once when an instance is built and
 * rewritten in full on every installed call. Each value is the version and the status joined by a
 * semicolon. Failures are printed and otherwise ignored.
 */
package com.welmevio.kernel.impl.module;

import com.welmevio.kernel.spec.ModuleHistory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import net.dramerio.mutil.FileUtil;
import net.dramerio.mutil.ObjectHelper;

public class PropsBasedModuleHistory implements ModuleHistory {

	private static final String VERSION = "Drop-in history. version 1.0";

	/**
	 * Resolved once per class load, and its parent directory is created at that time.
	 */
	private static File PROPS_FILE = null;

	static {
		try {
			PROPS_FILE = new File(System.getProperty(
					"com.welmevio.kernel.DropInHostoryFile",
					"/home/welmevio/kernel/db/drop-in.props"));
			FileUtil.makeSureDirectoryExists(PROPS_FILE.getParentFile());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Properties properties = new Properties();

	public PropsBasedModuleHistory() {
		try {
			if (PROPS_FILE.exists())
				try (FileInputStream in = new FileInputStream(PROPS_FILE)) {
					properties.load(in);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Entry getModuleStatus(String moduleID) {
		if (!ObjectHelper.isVoid(moduleID)) {
			try {
				if (!properties.containsKey(moduleID))
					return null;

				String tmp = properties.getProperty(moduleID);
				return new DummyEntry(tmp);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void installed(String moduleID, String version, Status status) {
		if (!ObjectHelper.isVoid(moduleID)) {
			// Example: installed("core", "2.1", s) stores core=2.1;s, where s is the status's
			// toString.
			this.properties.setProperty(moduleID, version + ";"
					+ status.toString());

			try (FileOutputStream out = new FileOutputStream(PROPS_FILE)) {
				properties.store(out, VERSION);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class DummyEntry implements Entry {

		private String version;

		private Status status;

		/**
		 * A value without a semicolon leaves status null after the caught exception, while version
		 * keeps the text before the first semicolon.
		 */
		public DummyEntry(String tmp) {
			try {
				String[] array = tmp.split(";");
				this.version = array[0];
				this.status = Status.valueOf(array[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public String getVersion() {
			return version;
		}

		public Status getStatus() {
			return status;
		}

	}

}
