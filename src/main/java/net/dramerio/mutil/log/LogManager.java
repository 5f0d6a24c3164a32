/*
 * Creates one logger per name by instantiating the class named in loggerClassname reflectively and
 * setting its name. It caches that logger, so later calls with the same name return the same
 * object.
 */
package net.dramerio.mutil.log;

import java.util.HashMap;
import java.util.Map;

public class LogManager {

    private static String loggerClassname = "net.dramerio.mutil.log.DummyLogger";

    /**
     * Obtain Logger with given class name;
     * 
     * @param cl
     * @return
     */
    public static Logger getLogger(Class cl) {
        return getLogger(cl.toString());
    }

    private static Map<String, Logger> loggers = new HashMap<String, Logger>();

    /**
     * Obtain Logger with given class name;
     * 
     * @param cl
     * @return
     */
    public static Logger getLogger(String cl) {
        if (!loggers.containsKey(cl)) {
            Logger logg = null;
            try {
                // The named class needs a public no-argument constructor; on failure the stack
                // trace is printed and null is cached, so later calls for that name return null
                // without retrying.
                logg = (Logger)Class.forName(loggerClassname).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (logg != null)
                logg.setClassname(cl);
            loggers.put(cl, logg);
        }
        return loggers.get(cl);
    }



}
