/*
 * Builds a module upgrade from a jar file, or from a stream first copied to a temporary file, with
 * the module spec read through the global kernel manager. The result holds the open jar and a
 * buffered stream over the same file. getUpgradeImage hands out that stream, while getUpgradeFiles
 * walks the jar's entries lazily and wraps each kept entry with its own entry stream.
 * fromInputStream passes the copied file to fromFile, so both entry points share the same
 * validation.
 */
package com.welmevio.kernel.impl.module;

import com.welmevio.kernel.spec.KernelManager;
import com.welmevio.kernel.spec.ModuleSpec;
import com.welmevio.kernel.spec.ModuleUpgrade;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import net.dramerio.mutil.FileUtil;

public class DefaultModuleUpgrade extends ModuleUpgradeSupport {

    /**
     * Buffered stream over the whole jar file, opened in fromFile; getUpgradeImage returns this
     * same object on every call.
     */
    protected InputStream is;

    /**
     * Open jar whose entries feed ZipEntryIterator; it is assigned in fromFile.
     */
    protected JarFile jar;

    protected DefaultModuleUpgrade (ModuleSpec spec) {
        super(spec);
    }
    
    public static ModuleUpgrade fromFile(File file) throws Exception {
        if (file == null)
            throw new IllegalArgumentException();
        JarFile jarFile = null;
        try {
            // The spec is checked before the jar is opened, so a file without a valid spec fails
            // with an Exception naming the file and leaves no jar open.
            ModuleSpec spec = KernelManager.getGlobal().getModuleSpecFromJarFile(file);
            if (spec == null)
                throw new Exception("Module upgrade data is not valid: " + file.getName());
            jarFile = new JarFile(file);
            DefaultModuleUpgrade mu = new DefaultModuleUpgrade(spec);
            mu.jar = jarFile;
            // A second, independent stream is opened on the jar's file path, which is what
            // JarFile.getName returns.
            mu.is = new BufferedInputStream(new FileInputStream(jarFile.getName()));
            return mu;
        } catch (FileNotFoundException e) {
            // Both I/O exception kinds are wrapped in a plain Exception, so callers handle a
            // single checked type.
            throw new Exception(e);
        } catch (IOException e) {
            throw new Exception(e);
        }
    }
    
    /**
     * Copies the stream to a temporary file and loads the upgrade from it.
     * The stream is always closed.
     */
    public static ModuleUpgrade fromInputStream(InputStream is) throws Exception {
        if (is == null)
            throw new IllegalArgumentException();
        try {
            File tmpFile = FileUtil.createTempFileFromName("module-upgrade-zip-file");
            FileUtil.copyInputStreamToFile(is, tmpFile);
            // The upgrade then reads from the temporary copy, not from the caller's stream.
            return fromFile(tmpFile);
        } catch (FileNotFoundException e) {
            throw new Exception(e);
        } catch (IOException e) {
            throw new Exception(e);
        } finally {
            if (is != null) is.close();
        }
    }
    
    @Override
    public InputStream getUpgradeImage() {
        return is;
    }
    
    /**
     * Each call builds a fresh iterator. The filter drops only an entry whose full name is exactly
     * module-upgrade.xml, so an entry such as conf/module-upgrade.xml is still returned.
     */
    public Iterator<UpgradeableFile> getUpgradeFiles () throws IOException {
        return new ZipEntryIterator(new FilenameFilter() {
            @Override
            public boolean accept (File dir, String name) {
                if ("module-upgrade.xml".equals(name))
                    return false;
                return true;
            }
        });
    }

    /**
     * Raw iterator that reads one entry ahead: next holds the prepared UpgradeableFile, or null
     * once the entries run out, and hasNext tests only that.
     */
    private class ZipEntryIterator implements Iterator {
        
        private FilenameFilter filter;
        private Enumeration<? extends ZipEntry> entries;
        private Object next;
        
        public ZipEntryIterator(FilenameFilter filter) throws IOException {
            this.filter = filter;
            entries = jar.entries();
            // Priming the first element here lets hasNext answer without doing I/O; a read error
            // at this point surfaces as the constructor's IOException.
            next = getRealNext();
        }
        
        private Object getRealNext () throws IOException {
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // The filter gets a null directory and only the entry name.
                if (filter.accept(null, entry.getName())) {
                    // Directory entries are returned too, flagged by isDirectory, and each match
                    // opens its own entry stream from the jar.
                    return new UpgradeableFile(entry.getName(), jar.getInputStream(entry), entry.isDirectory());
                }
            }
            return null;
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }

        @Override
        public Object next() {
            if (!hasNext()) throw new NoSuchElementException();
            Object old = next;
            try {
                // An I/O error while reading ahead is thrown on to the caller, so an upgrade is
                // never applied in part.
                next = getRealNext();
            } catch (IOException e) {
                e.printStackTrace();
                throw new UncheckedIOException(e);
            }
            return old;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
        
    }
    
    /**
     * Mutable holder for an entry's full name within the jar, its open input stream and whether it
     * is a directory.
     */
    public static class UpgradeableFile {
        public String name;
        public InputStream is;
        public boolean isDirectory;
        public UpgradeableFile (String name, InputStream is, boolean isDirectory) {
            this.name = name;
            this.is = is;
            this.isDirectory = isDirectory;
        }
    }
}
