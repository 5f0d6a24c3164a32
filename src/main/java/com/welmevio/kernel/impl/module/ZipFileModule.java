/*
 * Loads a module descriptor from a zip archive. fromZipFile parses the archive's module.xml into
 * the spec fields and keeps the archive open on the module. The first getLibraries call then
 * extracts the jar and zip entries under lib/ into a temporary folder and caches their URLs.
 * Alternatives are always empty, and the module has no parent spec.
 */
package com.welmevio.kernel.impl.module;

import com.welmevio.kernel.spec.ModuleSpec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import net.dramerio.mutil.FileUtil;
import net.dramerio.mutil.StringUtil;
import net.dramerio.mutil.log.Log;
import net.dramerio.mutil.xmap.XMapManager;
import net.dramerio.mutil.xmap.XMapParseException;

public class ZipFileModule extends ModuleSpecSupport {

    /**
     * The module archive.
     */
    protected ZipFile moduleFile;
    
    
    /**
     * Set only after an extraction succeeds, so a failed extraction is retried on the next call.
     */
    protected boolean librariesLoaded = false;

    public static ModuleSpec fromZipFile(File file) throws ZipException, IOException {
        return fromZipFile(file, new ZipFileModule());
    }

    /**
     * Fills the given empty module from the archive, or returns null.
     */
    protected static ZipFileModule fromZipFile(File file, ZipFileModule module) throws ZipException, IOException {
        ZipFileModule md = null;
        if (file == null) {
            Log.error("FileSystemModule() file is null.");
            return null;
        }
        ZipFile zipFile = new ZipFile(file);
        // An archive with fewer than two entries is rejected and closed.
        if (file != null && zipFile.size() >= 2) {
            try {
                ZipEntry entry = null;
                // Without module.xml the method returns null, and the finally block closes the
                // archive because md is still null.
                if ((entry = zipFile.getEntry("module.xml")) == null) {
                    Log.warn("module entry cannot be found in module definition file.");
                    return null;
                }
                InputStream def = zipFile.getInputStream(entry);
                Map m = XMapManager.getDefaultParser().loadFromInputStream(def, false);
                // md is set only after parsing succeeds, so a parse or read failure above leaves
                // it null and the archive is closed.
                md = module;
                md.moduleFile = zipFile;
                // The descriptor fields sit under the module key of the parsed map.
                md.fromXMap((Map) m.get("module"));
                md.setAlternatives(loadAlternatives(zipFile));
            } catch (XMapParseException e) {
                Log.error("FileSystemModule() error parsing module.xml", e);
            } catch (IOException e) {
                Log.error("FileSystemModule() error parsing module.xml", e);
            } finally {
                // The archive stays open only for a module that was read.
                if (md == null) {
                    zipFile.close();
                }
            }
            return md;
        } else {
            Log.error("FileSystemModule() invalid module.xml file: " + zipFile.getName());
            zipFile.close();
            return null;
        }
    }
    
    public synchronized URL[] getLibraries() {
    	// Because the method is synchronized, concurrent first calls extract the libraries only
    	// once.
    	if (!librariesLoaded) {
    		try {
    			libraries = loadLibraries(this, moduleFile);
    			setLibraries(libraries);
    			librariesLoaded = true;
    		} catch (IOException e) {
    			Log.error("getLibraries() error loading libraries from zip file: " + moduleFile, e);
    			// The IOException is logged together with the archive and replaced by an unchecked
    			// exception.
    			throw new RuntimeException("CANNOT_LOAD_LIBRARIES");
    		}
    	}
    	return libraries;
    }
    
    protected static List<ModuleSpec> loadAlternatives(ZipFile file){
    	return Collections.EMPTY_LIST;
    }

    protected static URL[] loadLibraries(ModuleSpec spec, ZipFile file) throws IOException {
        List<URL> libs = new ArrayList<URL>();
        Enumeration<? extends ZipEntry> entries = file.entries();
        // Requires a non-null version; for id core and version 2.1, the folder name is built from
        // core-2.1.
        File libFolder = FileUtil.createTempFolder(spec.getId() + "-" + spec.getVersion().getMajor() + "."
                + spec.getVersion().getMinor());
        while (entries.hasMoreElements()) {
            ZipEntry candidate = entries.nextElement();
            // Only entries whose names start with lib/ and whose suffix is jar or zip are
            // extracted.
            if (candidate.getName().startsWith("lib/") && ModuleSpecSupport.isLibrary(candidate.getName())) {
                String name = StringUtil.deleteFirstPart(candidate.getName(), "/");
                File libFile = new File(libFolder,  name);
                // skip entries that would be extracted outside the library folder
                if (!libFile.getCanonicalPath().startsWith(libFolder.getCanonicalPath() + File.separator)) {
                    Log.warn("loadLibraries() skipping entry outside library folder: " + candidate.getName());
                    continue;
                }
                FileUtil.copyInputStreamToFile(file.getInputStream(candidate), libFile);
                libs.add(libFile.toURI().toURL());
            }
        }
        return libs.toArray(new URL[libs.size()]);
    }

    protected ZipFileModule() {}

	@Override
	public ModuleSpec getParentModuleSpec() {
		return null;
	}
	
	public void clearAlternatives() throws IOException{
		Log.info("clearAlternatives() not available on a ZipFileModule");
	}

}
