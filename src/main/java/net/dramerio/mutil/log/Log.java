/*
 * Offers static level methods that forward to one shared logger, obtained from LogManager under
 * the empty name. They pass the numeric levels 1 to 5 that DummyLogger reads as debug through
 * fatal. The debug, info and most warn methods first check the morelog flag and do nothing when it
 * is off, while the error and fatal methods always forward. Every forwarding method skips the call
 * when the shared logger is null, which happens when LogManager could not create one. Shorter
 * overloads fill category with null or generateEvent with false and then delegate to the longer
 * ones.
 */
package net.dramerio.mutil.log;

import java.util.HashMap;
import java.util.Map;

/**
 * General class for logging
 */
public class Log {
	/**
	 * Fixed at class load; each static logging method below goes through this logger rather than
	 * the per-name cache.
	 */
	private static Logger _logger = LogManager.getLogger("");
	/**
	 * Filled lazily by getLogger(String), on top of LogManager's own per-name cache.
	 */
	private static Map<String, Logger> _loggerMaps = new HashMap<String, Logger>();

	private static boolean loggerLoaded = true;

	/**
	 * True when the morelog property is unset or exactly "X"; any other value, even "true",
	 * silences debug, info and most warn output through this class.
	 */
	private static boolean morelog = System.getProperty("morelog", "X").equals("X");

	private String cl;

	public Log(String cl) {
		this.cl = cl;
	}
	
	/**
	 * Prints straight to standard output and bypasses both the logger and the level check.
	 */
	public static void info(Object obj) {
		System.out.println(obj);
	}
	public static void error(Exception exx, Exception exx2) {
		System.out.println(exx);
	}

    /**
     * If LogManager gave null, the lookup repeats on the next call; LogManager then returns its
     * cached entry for the name.
     */
    public static Logger getLogger(String classname) {
    	if (_loggerMaps.get(classname) == null) {
    		_loggerMaps.put(classname, LogManager.getLogger(classname));
    	}
    	return _loggerMaps.get(classname);
    }

	public static Logger getLogger() {
		return _logger;
	}

	/**
	 * Reports the shared logger's level only, not morelog, so this can be true while debug calls
	 * print nothing.
	 */
	public static final boolean isDebugEnabled() {
		Logger logger = getLogger();
		return logger != null ? logger.isDebugEnabled() : false;
	}

	public static final void debug(String txt) {
		if (morelog) {
			Logger logger = getLogger();
			if (logger != null) {
				// Level 1 is debug in the numbering that DummyLogger uses.
				logger.log(1, txt, null, null, false);
			}
		}
	}

	public static final void debug(String txt, Throwable th) {
		if (morelog) {
			Logger logger = getLogger();
			if (logger != null) {
				logger.log(1, txt, null, th, false);
			}
		}
	}

	private static final boolean isInfoEnabled() {
		Logger logger = getLogger();
		return logger != null ? logger.isInfoEnabled() : false;
	}

	public static final void info(String txt) {
		if (morelog) {
			Logger logger = getLogger();
			if (logger != null) {
				logger.log(2, txt, null, null, false);
			}
		}
	}

	public static final void info(String txt, Throwable th) {
		if (morelog) {
			Logger logger = getLogger();
			if (logger != null) {
				logger.log(2, txt, null, th, false);
			}
		}
	}

	public static final boolean isWarnEnabled() {
		Logger logger = getLogger();
		return logger != null ? logger.isWarnEnabled() : false;
	}

	public static final void warn(String txt) {
		if (morelog) {
			Logger logger = getLogger();
			if (logger != null) {
				logger.log(3, txt, null, null, false);
			}
		}
	}

	/**
	 * There is no morelog check here, so this overload reaches the logger even when morelog is
	 * off.
	 */
	public static final void warn(String txt, Throwable th) {
		Logger logger = getLogger();
		if (logger != null) {
			logger.log(3, txt, null, th, false);
		}
	}

	private static final boolean isErrorEnabled() {
		Logger logger = getLogger();
		return logger != null ? logger.isErrorEnabled() : false;
	}

	/**
	 * The error and fatal methods skip the morelog check and depend only on the logger's level.
	 */
	public static final void error(String txt) {
		Logger logger = getLogger();
		if (logger != null) {
			logger.log(4, txt, null, null, false);
		}
	}

	public static final void error(String txt, Throwable th) {
		Logger logger = getLogger();
		if (logger != null) {
			logger.log(4, txt, null, th, false);
		}
	}

	private static final boolean isFatalEnabled() {
		Logger logger = getLogger();
		return logger != null ? logger.isFatalEnabled() : false;
	}

	public static final void fatal(String txt) {
		Logger logger = getLogger();
		if (logger != null) {
			logger.log(5, txt, null, null, false);
		}
	}

	public static final void fatal(String txt, Throwable th) {
		Logger logger = getLogger();
		if (logger != null) {
			logger.log(5, txt, null, th, false);
		}
	}

	public static final void debug(String txt, String category, boolean generateEvent) {
		if (morelog) {
			Logger logger = getLogger();
			if (logger != null) {
				logger.log(1, txt, category, null, generateEvent);
			}
		}
	}

	public static final void debug(String txt, Throwable th, String category, boolean generateEvent) {
		if (morelog) {
			Logger logger = getLogger();
			if (logger != null) {
				logger.log(1, txt, category, th, generateEvent);
			}
		}
	}

	/**
	 * The outer morelog check repeats the one inside the delegate, so either one is enough to
	 * silence the call.
	 */
	public static final void debug(String txt, String category) {
		if (morelog)
			debug(txt, category, false);
	}

	public static final void debug(String txt, Throwable th, String category) {
		if (morelog)
			debug(txt, th, category, false);
	}

	public static final void info(String txt, String category, boolean generateEvent) {
		if (morelog) {
			Logger logger = getLogger();
			if (logger != null) {
				logger.log(2, txt, category, null, generateEvent);
			}
		}
	}

	public static final void info(String txt, Throwable th, String category, boolean generateEvent) {
		if (morelog) {
			Logger logger = getLogger();
			if (logger != null) {
				logger.log(2, txt, category, th, generateEvent);
			}
		}
	}

	public static final void info(String txt, String category) {
		if (morelog)
			info(txt, category, false);
	}

	public static final void info(String txt, Throwable th, String category) {
		if (morelog)
			info(txt, th, category, false);
	}

	public static final void warn(String txt, String category, boolean generateEvent) {
		if (morelog) {
			Logger logger = getLogger();
			if (logger != null) {
				logger.log(3, txt, category, null, generateEvent);
			}
		}
	}

	public static final void warn(String txt, Throwable th, String category, boolean generateEvent) {
		if (morelog) {
			Logger logger = getLogger();
			if (logger != null) {
				logger.log(3, txt, category, th, generateEvent);
			}
		}
	}

	public static final void warn(String txt, String category) {
		if (morelog)
			warn(txt, category, false);
	}

	public static final void warn(String txt, Throwable th, String category) {
		if (morelog)
			warn(txt, th, category, false);
	}

	public static final void error(String txt, String category, boolean generateEvent) {
		Logger logger = getLogger();
		if (logger != null) {
			logger.log(4, txt, category, null, generateEvent);
		}
	}

	public static final void error(String txt, Throwable th, String category, boolean generateEvent) {
		Logger logger = getLogger();
		if (logger != null) {
			logger.log(4, txt, category, th, generateEvent);
		}
	}

	public static final void error(String txt, String category) {
		error(txt, category, false);
	}

	public static final void error(String txt, Throwable th, String category) {
		error(txt, th, category, false);
	}

	public static final void fatal(String txt, String category, boolean generateEvent) {
		Logger logger = getLogger();
		if (logger != null) {
			logger.log(5, txt, category, null, generateEvent);
		}
	}

	public static final void fatal(String txt, Throwable th, String category, boolean generateEvent) {
		Logger logger = getLogger();
		if (logger != null) {
			logger.log(5, txt, category, th, generateEvent);
		}
	}

	public static final void fatal(String txt, String category) {
		fatal(txt, category, false);
	}

	public static final void fatal(String txt, Throwable th, String category) {
		fatal(txt, th, category, false);
	}

	/**
	 * Throwing and catching an exception records the caller's position in its stack trace, which
	 * is logged at debug level and therefore prints only when morelog is on and the level allows
	 * debug.
	 */
	public static final void debugCurrentStackTrace() {
		try {
			throw new Exception();
		} catch (Exception ex) {
			debug("*** REMOVE THIS CALL IN PRODUCTION SYSTEMS ***", ex);
		}
	}
}
