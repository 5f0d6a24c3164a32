package net.dramerio.mutil;

/**
 * Extension to the Configuration contract used to specify the parent configuration source.
 */
public interface ConfigurationChild {

    /*
     * Specifies the source configuration object where the configuration settings can be obtained.
     * @param p Parent configuration object.
     */
    public void setConfigurationParent(Configuration p);

    /*
     * Returns the source configuration object where the configuration settings can be obtained.
     */
    public Configuration getConfigurationParent();
}
