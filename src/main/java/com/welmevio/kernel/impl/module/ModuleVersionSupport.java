/*
 * Holds a module version as major, minor, optional update and date strings. It renders them as
 * major.minor-update:date and orders versions by major, then minor, then date.
 */
package com.welmevio.kernel.impl.module;

import com.welmevio.kernel.spec.ModuleSpec;

public abstract class ModuleVersionSupport implements ModuleSpec.ModuleVersion {

    protected String major = null;

    protected String minor = null;

    protected String update = null;

    protected String date = null;

    protected void setMajor(String major) {
        this.major = major;
    }

    public String getMajor() {
        return major;
    }

    protected void setMinor(String minor) {
        this.minor = minor;
    }

    public String getMinor() {
        return minor;
    }

    protected void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public String toString() {
        // Example: major 2, minor 1, update null and date d render as "2.1:d"; with update u the
        // result is "2.1-u:d".
        StringBuffer sb = new StringBuffer(major + "." + minor);
        if (update != null) {
            sb.append("-" + update);
        }
        sb.append(":" + date);
        return sb.toString();
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getUpdate() {
        return update;
    }

    /**
     * Each field is compared as a string with String.compareTo. Update takes no part in the order,
     * and a null other sorts below this version.
     */
    public int compareTo(ModuleSpec.ModuleVersion other) {
        if (other == null) {
            return 1;
        }

        // Example: this major 2 against other major 3 gives a positive other.compareTo, so this
        // returns -1 and orders first.
        if (other.getMajor().compareTo(major) > 0) {
            return -1;
        } else if (other.getMajor().compareTo(major) < 0) {
            return 1;
        }

        if (other.getMinor().compareTo(minor) > 0) {
            return -1;
        } else if (other.getMinor().compareTo(minor) < 0) {
            return 1;
        }

        // When major and minor tie, a missing date orders lower, and two missing dates are equal.
        if (other.getDate() == null && date != null) {
            return 1;
        }

        if (other.getDate() != null && date == null) {
            return -1;
        }

        if (other.getDate() == null && date == null) {
            return 0;
        }

        return date.compareTo(other.getDate());

    }

}
