package net.dramerio.mutil;

import java.util.Iterator;

/**
 * Contract used to register and list child configurations.
 */
public interface ConfigurationParent {

    /**
     * Registers c as a child; getConfigurationChildren lists the registered children.
     */
    public void addConfigurationChild(Configuration c);

    public Iterator getConfigurationChildren();

}
