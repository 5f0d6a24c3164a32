package net.dramerio.mutil;

/**
 * Contract used to obtain the value of an identified parameter.
 */
public interface Configuration {
    /**
     * Obtain the value of the parameter associated with the given identifier.
     *
     * @param key The identifier (i.e. name) of the desired parameter.
     * @return The corresponding parameter value, or null if none.
     */
    public Object getConfigurationValue(String key);
}
