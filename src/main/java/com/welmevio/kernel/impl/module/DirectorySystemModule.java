/*
 * Treats each immediate subdirectory of a base directory as a module and keeps those that load
 * through FileSystemModule.fromBaseDir in a list exposed by getModules. The static factory checks
 * the base directory first; when it is missing or is not a directory, it logs the problem and
 * returns null. The aggregate itself is never an alternative and reports no root directory.
 */
package com.welmevio.kernel.impl.module;

import com.welmevio.kernel.spec.FileSystemModuleSpec;
import com.welmevio.kernel.spec.ModuleSpec;
import com.welmevio.kernel.spec.MultiModuleSpec;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.dramerio.mutil.log.Log;

/**
 * Just a handy class to abstract multi module implemented by Directory Structure.
 */
public class DirectorySystemModule implements MultiModuleSpec, FileSystemModuleSpec {

    /**
     * Filled once by loadModules; getModules returns an iterator over this same list.
     */
    private List<ModuleSpec> modules = new ArrayList<ModuleSpec>();
    private File baseDir;

    public static DirectorySystemModule fromBaseDir(File baseDir) {
        if (!baseDir.exists() || !baseDir.isDirectory()) {
            Log.error("DirectorySystemModule() invalid directory: " + baseDir);
            return null;
        }
        DirectorySystemModule md = new DirectorySystemModule();
        md.loadModules(baseDir);
        return md;
    }

    private DirectorySystemModule() {
    }

    private void loadModules(File baseDir) {
        this.baseDir = baseDir;

        File[] ff = baseDir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File f) {
                return f.isDirectory();
            }
        });
        // Subdirectories that do not load as a module, such as one without lib, are skipped.
        // Module order follows listFiles.
        for (File moduleDir : ff) {
            ModuleSpec mi = null;
            try {
                // fromBaseDir returns null when a subdirectory has no module.xml and throws
                // IllegalArgumentException when it has no lib directory; in both cases the
                // directory is left out.
                mi = FileSystemModule.fromBaseDir(moduleDir);
            } catch (IllegalArgumentException e) {
                Log.error("DirectorySystemModule() invalid module directory: " + moduleDir, e);
            }
            if (mi != null) {
                modules.add(mi);
            }
        }
    }

    @Override
    public Iterator<ModuleSpec> getModules() {
        return modules.iterator();
    }

    @Override
    public File getBaseDir() {
        return baseDir;
    }

    @Override
    public boolean isAlternative() {
        return false;
    }

    @Override
    public File getRootDir() {
        // Returns null, whereas FileSystemModule falls back to its own base directory.
        return null;
    }

}
