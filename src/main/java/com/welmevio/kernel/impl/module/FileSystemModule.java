/*
 * Loads one module from a directory. It requires module.xml, parses it through the default XMap
 * parser into the inherited spec fields, collects URLs for the lib files accepted by isLibrary,
 * and records the base directory. A module whose containing directory is named alternatives is
 * marked as an alternative. Any other module loads each subdirectory of its own alternatives
 * folder by a recursive fromBaseDir call and links it back to itself as parent. clearAlternatives
 * follows that parent link up to the main module.
 */
package com.welmevio.kernel.impl.module;

import com.welmevio.kernel.spec.FileSystemModuleSpec;
import com.welmevio.kernel.spec.ModuleSpec;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.dramerio.mutil.FileUtil;
import net.dramerio.mutil.StringUtil;
import net.dramerio.mutil.log.Log;
import net.dramerio.mutil.xmap.XMapManager;
import net.dramerio.mutil.xmap.XMapParseException;

public class FileSystemModule extends ModuleSpecSupport implements FileSystemModuleSpec {

    /**
     * Assigned only at the end of a fromBaseDir run.
     */
    private File baseDir;

    private boolean alternative = false;

    /**
     * Main module of an alternative; it stays null for a main module, and getParentModuleSpec then
     * returns this.
     */
    private ModuleSpec parent;

    public static FileSystemModule fromBaseDir(File baseDir) {
        FileSystemModule md = null;
        File def = new File(baseDir, "module.xml");

        if (!def.exists() || !def.isFile()) {
            Log.error("FileSystemModule() invalid module.xml file: " + def);
            return null;
        }

        try (FileInputStream is = new FileInputStream(def)) {
            // Libraries are read before parsing. A missing lib directory throws
            // IllegalArgumentException, which none of the catches below handle, so it reaches the
            // caller.
            URL[] libs = loadLibraries(baseDir);

            Map m = XMapManager.getDefaultParser().loadFromInputStream(is, false);

            md = new FileSystemModule();

            md.fromXMap((Map) m.get("module"));
            md.setLibraries(libs);

            // a module whose parent directory is named "alternatives" is itself an alternative
            File parentDir = FileUtil.parent(baseDir, 1);
            if (parentDir != null) {
                String parentPath = parentDir.getAbsolutePath();
                // A trailing separator is stripped so that getLastPart sees the directory's own
                // name rather than an empty part.
                if (parentPath.endsWith(File.separator)) {
                    parentPath = parentPath.substring(0, parentPath.length() - 1);
                }
                String lastName = StringUtil.getLastPart(parentPath, File.separator);
                if ("alternatives".equals(lastName)) {
                    md.setAlternative(true);
                }
            }
            // Alternatives are not searched inside an alternative, so nesting stops at one level.
            // A failure here is printed, and the module still loads without alternatives.
            if (!md.isAlternative()) {
                try {
                    md.setAlternatives(loadAlternatives(baseDir, md));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            md.setBaseDir(baseDir);
        } catch (XMapParseException e) {
            Log.error("FileSystemModule() error parsing module.xml", e);
        } catch (IOException e) {
            Log.error("FileSystemModule() error parsing module.xml", e);
        }
        // Returns null when module.xml is absent or when parsing fails before md is built.
        return md;
    }

    private void setBaseDir(File baseDir) {
        this.baseDir = baseDir;
    }

    private FileSystemModule() {
    }

    private static URL[] loadLibraries(File baseDir) throws MalformedURLException {
        File libPath = new File(baseDir, "lib");
        if (libPath == null || !libPath.isDirectory()) {
            Log.error("loadLibraries() Invalid libraryPath: " + libPath);
            throw new IllegalArgumentException();
        }

        File[] files = libPath.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return isLibrary(name);
            }
        });

        // One URL per accepted file, in listFiles order; going through toURI escapes characters
        // such as spaces in the path.
        URL[] libraries = new URL[files.length];
        int i = 0;
        for (File f : files) {
            libraries[i++] = f.toURI().toURL();
        }
        return libraries;
    }

    private static List<ModuleSpec> loadAlternatives(File baseDir, ModuleSpec parent) throws Exception {
        LinkedList<ModuleSpec> l = new LinkedList<ModuleSpec>();
        File f = new File(baseDir, "alternatives");
        if (!f.exists() || !f.isDirectory()) {
            if (Log.isWarnEnabled())
                Log.debug("loadAlternatives() cannot found alternatives.");
            // Returns null rather than an empty list, and setAlternatives receives that null.
            return null;
        }

        File[] ff = f.listFiles(new FileFilter() {

            @Override
            public boolean accept(File f) {
                return f.isDirectory();
            }
        });

        // order by numeric name suffix; unsuffixed directories get negative keys
        int notSuffixed = -1;
        Map<Integer, File> ordered = new TreeMap<Integer, File>();
        for (File alternative : ff) {
            try {
                // With suffixes 2 and 10, the ascending TreeMap visits 2 then 10. Unsuffixed names
                // get -1, -2 and so on, so they sort before every non-negative suffix. Two
                // directories with the same suffix overwrite each other, and the later one listed
                // is kept.
                int suffix = Integer.parseInt(StringUtil.getLastPart(alternative.getName(), "."));
                ordered.put(suffix, alternative);
            } catch (NumberFormatException e) {
                ordered.put(notSuffixed--, alternative);
            }
        }

        for (File alternative : ordered.values()) {
            try {
                // A missing lib throws IllegalArgumentException, and a null result makes the cast
                // call throw NullPointerException; both are logged below, and that directory is
                // skipped.
                ModuleSpec mi = FileSystemModule.fromBaseDir(alternative);
                ((FileSystemModule) mi).setParentModuleSpec(parent);
                // offerFirst reverses the ascending traversal, so the list puts the highest key
                // first: suffixes 2 and 10 end as 10, 2, with unsuffixed directories last.
                l.offerFirst(mi);
            } catch (Exception e) {
                Log.error("loadAlternatives() Error loading alternative for[" + baseDir.getName() + "]: "
                        + alternative.getName(), e);
            }
        }
        return l;
    }

    private void setParentModuleSpec(ModuleSpec parent) {
        this.parent = parent;
    }

    @Override
    public File getBaseDir() {
        return baseDir;
    }

    @Override
    public boolean isAlternative() {
        return alternative;
    }

    private void setAlternative(boolean b) {
        this.alternative = b;
    }

    @Override
    public File getRootDir() {
        // An alternative lives at main/alternatives/name, two levels below its main module, so its
        // root is the main module's directory.
        if (isAlternative()) return FileUtil.parent(getBaseDir(), 2);
        return getBaseDir();
    }

    @Override
    public ModuleSpec getParentModuleSpec() {
        return (parent != null) ? parent : this;
    }

    @Override
    public void clearAlternatives() throws IOException {
        FileSystemModule ms = this;
        // Climbs to the main module, so calling this on an alternative deletes the main module's
        // whole alternatives folder, this alternative's own directory included.
        while (ms.isAlternative()) {
            ms = (FileSystemModule) ms.getParentModuleSpec();
        }
        File f = new File(ms.getBaseDir(), "alternatives");
        FileUtil.deleteDir(f);
    }

}
