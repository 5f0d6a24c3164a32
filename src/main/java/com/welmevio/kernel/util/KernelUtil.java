/*
 * Static helpers shared by kernel code: a cached thread pool used for a delayed restart, and
 * system-property access whose keys are prefixed with the current module's id while a module
 * context is active. It also has naming rules that turn a spec's version into file names,
 * including numbered alternative names. Property lookup and relative-file resolution both depend
 * on ModuleContextUtil for the current module's id and base directory.
 */
package com.welmevio.kernel.util;

import com.welmevio.kernel.context.ModuleContextUtil;
import com.welmevio.kernel.spec.Kernel;
import com.welmevio.kernel.spec.KernelManager;
import com.welmevio.kernel.spec.ModuleSpec;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.dramerio.mutil.StringUtil;
import net.dramerio.mutil.log.Log;

public class KernelUtil {
    /**
     * Public and shared; threads are created on demand, as in any cached pool.
     */
    public static ExecutorService executors = Executors.newCachedThreadPool();

    /**
     * Restarts the kernel 2 seconds later on the shared pool, so that the caller can finish first
     * (answer a request, record a drop-in install).
     */
    public static void restartLater() {
        executors.submit(new Runnable() {
            @Override
            public void run() {
                Kernel k = KernelManager.getGlobal().getKernel();
                // wait 2 seconds before restarting
                try {
                    // An interrupt is only printed, so the restart still happens, just sooner.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                k.restart();
            }
        });
    }

    public static String getProperty(final String key) {
        return System.getProperty(getEffectiveKey(key));
    }

    /**
     * Returns null when the property is unset or names neither an existing file nor a directory.
     * Relative values resolve only against the current module's base directory, never the working
     * directory, and yield null when no module base directory exists.
     */
    public static File getPropertyAsFile(final String key) throws IOException {
        String sysPropVal = System.getProperty(getEffectiveKey(key));
        if (sysPropVal == null) {
            return null;
        }
        final File f = new File(sysPropVal);
        if (!f.isAbsolute()) {
            //relative paths are resolved against the base directory of the current module
            final File moduleBaseDir = ModuleContextUtil.getBaseDir();
            if (moduleBaseDir != null) {
                final File f1 = new File(moduleBaseDir, sysPropVal);
                if (f1.isDirectory() || f1.isFile()) {
                    return f1;
                }
            }
        } else if (f.isDirectory() || f.isFile()) {
            return f;
        }
        if (Log.isDebugEnabled()) {
            Log.debug("[WARN] cannot resolve valid file for: " + key);
        }
        return null;
    }

    /**
     * Returns the previous value under the same scoped key, or null if none was set. A null value
     * makes System.setProperty throw NullPointerException.
     */
    public static String setProperty(final String key, final String value) {
        String oldVal = getProperty(key);
        System.setProperty(getEffectiveKey(key), value);
        return oldVal;
    }

    /**
     * Utility to update system properties.
     * <br>This method also replaces all existing properties with their values.
     *
     * @see #setProperty(String, String)
     */
    public static void setProperties(final Map<String, String> systemProperties) {
        // Each entry goes through setProperty, so every key is scoped to the current module.
        for (final String key : systemProperties.keySet()) {
            setProperty(key, systemProperties.get(key));
        }
    }

    /**
     * Inside the context of a module with id core, the key dataDir becomes CORE-dataDir; outside
     * any context the key is used unchanged.
     */
    private static String getEffectiveKey(final String key) {
        if (ModuleContextUtil.hasContext()) {
            return ModuleContextUtil.getId().toUpperCase() + "-" + key;
        }
        return key;
    }

    /**
     * Joins major and minor with a dash and appends update with no separator: version 2, 1, update
     * 3 gives 2-13, and a null update gives 2-1.
     */
    public static String getFilenameForModule(final ModuleSpec spec) {
        String fileName = spec.getVersion().getMajor() + "-" + spec.getVersion().getMinor();
        if (spec.getVersion().getUpdate() != null) {
            fileName += (spec.getVersion().getUpdate());
        }
        return fileName;
    }

    /**
     * Builds the same base name as getFilenameForModule and appends a dot and a three-digit number
     * one past the highest numeric extension found in alternativeDir.
     */
    public static String getAlternativeNameForModule(final File alternativeDir, final ModuleSpec spec) {
        String highestAlternative = "000";
        // listFiles returns null when alternativeDir is not a readable directory, which leaves the
        // start value 000.
        final File[] files = alternativeDir.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                final String filename = f.getName();
                String tmp = null;
                // Only names with a dot count. The text after the last dot must parse as an
                // integer and is padded by zeroPadString to width 3 before the string comparison;
                // anything else is ignored.
                if (filename.indexOf('.') != -1) {
                    tmp = StringUtil.getLastPart(filename, ".");
                    try {
                        Integer.parseInt(tmp);
                        tmp = StringUtil.zeroPadString(tmp, 3);
                    } catch (final NumberFormatException nfe) {
                        tmp = null;
                    }
                }
                if (tmp != null) if (tmp.compareTo(highestAlternative) > 0) highestAlternative = tmp;
            }
        }
        // If the highest suffix found is 007, number becomes 8 and is expanded to 008, so version
        // 2, 1, update 3 yields 2-13.008. An empty directory stays at 000 and yields suffix 001.
        int number = Integer.parseInt(highestAlternative);
        number++;
        highestAlternative = highestAlternative.substring(0, highestAlternative.length() - 3) + "" + StringUtil.expandString("" + number, 3, '0', StringUtil.EXPAND_LEFT);
        String fileName = spec.getVersion().getMajor() + "-" + spec.getVersion().getMinor();
        if (spec.getVersion().getUpdate() != null) {
            fileName += (spec.getVersion().getUpdate());
        }
        fileName += ("." + highestAlternative);
        return fileName;
    }

    /**
     * Produces id[version], plus [confVersion] only when it is set; the version part is whatever
     * the ModuleVersion's toString returns.
     */
    public static String getInfo(final ModuleSpec info) {
        return info.getId() + "[" + info.getVersion() + "]" +
                (info.getConfVersion() != null ? "[" + info.getConfVersion() + "]" : "");
    }
}
