/*
 * Marshals the four ModuleVersionSupport strings to and from an xmap map, and ignores hidden
 * attributes.
 */
package com.welmevio.kernel.impl.module;

import com.welmevio.kernel.spec.ModuleSpec;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.dramerio.mutil.xmap.InvalidFormatException;
import net.dramerio.mutil.xmap.XMLMarshallable;
import net.dramerio.mutil.xmap.XMLMarshallableUtil;

public class XMLModuleVersion extends ModuleVersionSupport implements ModuleSpec.ModuleVersion, XMLMarshallable {

    public Map toXMap() {
        // A LinkedHashMap keeps the keys in the order major, minor, update, date; no base class
        // map is involved.
        Map result = new LinkedHashMap();
        XMLMarshallableUtil.setString(result, "major", getMajor());
        XMLMarshallableUtil.setString(result, "minor", getMinor());
        XMLMarshallableUtil.setString(result, "update", getUpdate());
        XMLMarshallableUtil.setString(result, "date", getDate());
        return result;
    }

    public void fromXMap(Map m) throws InvalidFormatException {
        setMajor(XMLMarshallableUtil.getStringParameter(m, "major", null, true));
        setMinor(XMLMarshallableUtil.getStringParameter(m, "minor", null, false));
        // Update defaults to the empty string rather than null, so when that default is used,
        // toString adds a bare "-" before the date.
        setUpdate(XMLMarshallableUtil.getStringParameter(m, "update", "", false));
        setDate(XMLMarshallableUtil.getStringParameter(m, "date", "", true));
    }

    /**
     * Hidden attributes are accepted and dropped.
     */
    public void addHiddenAttribute(String att) {

    }

    public void addHiddenAttributes(Collection<String> atts) {

    }

}
