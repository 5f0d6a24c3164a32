package com.welmevio.kernel.impl.module;

import com.welmevio.kernel.spec.ModuleSpec;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;

import net.dramerio.mutil.FileUtil;
import net.dramerio.mutil.log.Log;

/**
 * Module spec read from a jar that holds "module.xml" at its root.
 */
public class JarFileModule extends ZipFileModule {

    /**
     * Returns null when the jar holds no module.xml.
     */
    public static ModuleSpec fromJarFile(File file) throws IOException {
        return fromZipFile(file, new JarFileModule());
    }

    protected JarFileModule() {}

    /**
     * Writes every file of the jar under dir, keeping its path inside the jar.
     */
    public void exportFiles(File dir) throws IOException {
        Enumeration<? extends ZipEntry> entries = moduleFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            File f = new File(dir, entry.getName());
            // skip entries that would be exported outside dir, as loadLibraries does
            if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                Log.warn("exportFiles() skipping entry outside folder: " + entry.getName());
            } else if (entry.isDirectory()) {
                FileUtil.makeSureDirectoryExists(f);
            } else {
                FileUtil.makeSureDirectoryExists(f.getParentFile());
                FileUtil.copyInputStreamToFile(moduleFile.getInputStream(entry), f);
            }
        }
    }
}
