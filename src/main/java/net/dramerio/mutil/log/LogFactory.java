/*
 * Builds a new Log for a class or name on each call, with no caching.
 */
package net.dramerio.mutil.log;

public class LogFactory {
    public static Log getLog(Class<?> cl) {
        return getLog(cl.toString());
    }
    
    public static Log getLog(String cn) {
        return new net.dramerio.mutil.log.Log(cn);
    }

}
