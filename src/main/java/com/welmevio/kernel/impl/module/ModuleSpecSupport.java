/*
 * Base for module descriptors: it holds a module's identity, version, class name, disabled flag,
 * system properties, alternatives and upgrade settings. fromXMap fills these fields from a parsed
 * xmap map, and toXMap writes most of them back. Subclasses supply libraries and alternatives
 * through the protected setters. Upgrade settings are read back as a bit mask and a
 * comma-separated set of names.
 */
package com.welmevio.kernel.impl.module;

import com.welmevio.kernel.context.ModuleContextUtil;
import com.welmevio.kernel.spec.ModuleSpec;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dramerio.mutil.ObjectHelper;
import net.dramerio.mutil.StringUtil;
import net.dramerio.mutil.xmap.AbstractXMLMarshallable;
import net.dramerio.mutil.xmap.InvalidFormatException;
import net.dramerio.mutil.xmap.XMLMarshallable;
import net.dramerio.mutil.xmap.XMLMarshallableUtil;
import net.dramerio.mutil.xmap.XMapUtil;

public abstract class ModuleSpecSupport extends AbstractXMLMarshallable implements ModuleSpec {

    protected String id = null;

    protected String product = null;

    protected String description = null;

    protected String classname = null;

    protected boolean disabled;

    /**
     * Stays null until a subclass calls setLibraries; getLibraries returns it as it is.
     */
    protected URL[] libraries ;

    protected ModuleVersion version = null;

    /**
     * Filled by fromXMap from the property children and returned directly by getSystemProperties,
     * so callers share this map.
     */
    protected Map<String, String> properties = new HashMap<String, String>();
    
    protected List<ModuleSpec> alternatives = new ArrayList<ModuleSpec>();

    /**
     * Bit mask tested by isUpgradeOptionEnabled; it is 0 when the map has no upgradeOptions value.
     */
    private int upgradeOptions;

    /**
     * Empty until fromXMap finds a non-void upgradeKeepFiles value; this empty set cannot be
     * modified.
     */
    private Set<String> upgradeKeepFiles = Collections.EMPTY_SET;

    protected ModuleSpecSupport() {}

    @Override
    public Map toXMap() {
        Map result = super.toXMap();
        XMLMarshallableUtil.setString(result, "id", getId());
        XMLMarshallableUtil.setString(result, "product", getProduct());
        XMLMarshallableUtil.setString(result, "description", getDescription());
        XMLMarshallableUtil.setString(result, "classname", getClassname());
        XMLMarshallableUtil.setBoolean(result, "disabled", disabled);
        XMLMarshallableUtil.setInt(result, "upgradeOptions", upgradeOptions);
        // The set is flattened to one comma-separated string, the same form that fromXMap splits
        // on.
        XMLMarshallableUtil.setString(result, "upgradeKeepFiles", StringUtil.fromSet(upgradeKeepFiles, ","));
        // A version that is not XMLMarshallable fails this cast; null passes.
        XMLMarshallableUtil.setObject(result, "version", (XMLMarshallable) getVersion());
        return result;
    }

    @Override
    public void fromXMap(Map m) throws InvalidFormatException {
        super.fromXMap(m);
        this.setId(XMLMarshallableUtil.getStringParameter(m, "id", null, true));
        this.product = XMLMarshallableUtil.getStringParameter(m, "product", null, false);
        this.setDescription(XMLMarshallableUtil.getStringParameter(m, "description", null, true));
        this.setClassname(XMLMarshallableUtil.getStringParameter(m, "classname", null, true));
        this.disabled = XMLMarshallableUtil.getBoolean(m, "disabled", false);
        this.setVersion((ModuleVersion) XMLMarshallableUtil.getObjectWithClass(m, "version", XMLModuleVersion.class
                .getName()));
        this.upgradeOptions = XMLMarshallableUtil.getInt(m, "upgradeOptions", 0);
        // Entries are added to the existing map without clearing it, so a repeated key keeps the
        // last value read.
        List<Map<String, String>> l = XMapUtil.getMultipleChild(m, "properties", "property");
        for (Map<String, String> map : l) {
            this.properties.put(map.get("key"), map.get("value"));
        }
        String tmp = XMLMarshallableUtil.getString(m, "upgradeKeepFiles", null);
        // A void value leaves the previous set in place, which is the empty set on a fresh object.
        if (!ObjectHelper.isVoid(tmp)) {
            upgradeKeepFiles = StringUtil.toSet(tmp, ",");
        }
    }

    protected void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getProduct() {
        return product;
    }

    protected void setClassname(String classname) {
        this.classname = classname;
    }

    public String getClassname() {
        return classname;
    }

    private void setVersion(ModuleVersion version) {
        this.version = version;
    }

    public ModuleVersion getVersion() {
        return version;
    }

    public String getConfVersion() {
        if (ModuleContextUtil.hasContext()) {
            return ModuleContextUtil.getConfVersion();
        }
        return "";
    }

    public String toString() {
        // Produces id[version] classname and a line break, then the alternatives list's own string
        // form when that list is non-empty.
        StringBuffer sb = new StringBuffer(id + "[" + version + "] " + classname + System.getProperty("line.separator"));
        if (alternatives != null && alternatives.size() > 0) {
            sb.append(alternatives);
        }
        return sb.toString();
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
    
    public URL[] getLibraries() {
        return libraries;
    }
    
    public List<ModuleSpec> getAlternatives(){
    	return alternatives;
    }
    
    /**
     * A null list is ignored, so the current list stays; on a fresh object that is an empty
     * ArrayList.
     */
    protected void setAlternatives(List<ModuleSpec> modules){
    	if (modules != null){
    		alternatives = modules;
    	}
    }
    
    protected void setLibraries(URL[] libraries) {
        this.libraries = libraries;
    }

    public Map<String, String> getSystemProperties() {
        return this.properties;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Used by ZipFileModule to pick library entries; the suffix from StringUtil.getLastPart is
     * compared with jar and zip, ignoring case.
     */
    protected static boolean isLibrary(String libName) {
        String suffix = StringUtil.getLastPart(libName, ".");
        return "jar".equalsIgnoreCase(suffix) || "zip".equalsIgnoreCase(suffix);
    }

    public boolean isUpgradeOptionEnabled(int option) {
        // Any shared bit counts: with upgradeOptions 5 (bits 1 and 4), option 4 gives 4 > 0 and is
        // enabled, while option 2 gives 0 and is not.
        return (upgradeOptions & option) > 0;
    }

    @Override
    public Set<String> getUpgradeKeepFiles() {
        return upgradeKeepFiles;
    }
    
}
