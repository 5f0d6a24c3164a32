/*
 * Marshallable major and minor version pair. fromXMap reads the two strings from a map after the
 * base class reads its part, toXMap adds them to the base class's map, and toString joins them
 * with a dot.
 */
package com.welmevio.kernel.impl.module;

import java.util.Map;

import net.dramerio.mutil.xmap.AbstractXMLMarshallable;
import net.dramerio.mutil.xmap.InvalidFormatException;
import net.dramerio.mutil.xmap.XMLMarshallableUtil;

public class XMLModuleUpgrade extends AbstractXMLMarshallable {

    /**
     * Module version information.
     */
    private String major = null;

    private String minor = null;

    public Map toXMap() {
        Map result = super.toXMap();
        XMLMarshallableUtil.setString(result, "major", getMajor());
        XMLMarshallableUtil.setString(result, "minor", getMinor());
        return result;
    }

    public void fromXMap(Map m) throws InvalidFormatException {
        super.fromXMap(m);
        setMajor(XMLMarshallableUtil.getStringParameter(m, "major", null, true));
        setMinor(XMLMarshallableUtil.getStringParameter(m, "minor", null, true));
    }

    private void setMajor(String major) {
        this.major = major;
    }

    public String getMajor() {
        return major;
    }

    private void setMinor(String minor) {
        this.minor = minor;
    }

    public String getMinor() {
        return minor;
    }

    /**
     * Example: major 3 and minor 0 give "3.0"; fields that were never read show as "null.null".
     */
    public String toString() {
        return major + "." + minor;
    }

}
