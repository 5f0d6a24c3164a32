/*
 * Writes log lines to standard output and prints any throwable's stack trace after its line.
 * Messages below a level read once from the LOG_LEVEL system property are dropped. The display
 * options (date-time stamp, and nanosecond or microsecond elapsed time) are static and are read
 * from system properties when the class loads, so every instance shares them. Each instance holds
 * only the name printed in its lines. Levels run from 0=trace to 5=fatal, and the isXEnabled
 * checks and log compare against the same LOG_LEVEL.
 */
package net.dramerio.mutil.log;

import java.util.Date;

import net.dramerio.mutil.DateUtil;
import net.dramerio.mutil.ObjectHelper;

/** 
 * General Dummy Logger which not store any log but log to command line
 */
public class DummyLogger implements Logger {


	private static final String DATE_FORMAT = System.getProperty("net.dramerio.mutil.log.DummyLogger.dateTimeFormat", "yyyyMMdd.HHmmss.SSS");

	/**
	 * Kept mutable so the static block can override it; an unrecognised property value such as
	 * "verbose" leaves it at 1.
	 */
	private static int LOG_LEVEL = 1; // 1=debug. Default log level.

	private static boolean showDateTime   = true;
	private static boolean showThreadName = true;
	private static boolean useNanoTime    = false;
	private static boolean useMicroTime   = false;

	/**
	 * Baseline taken from System.nanoTime(), set only when an elapsed-time mode is on, so printed
	 * elapsed values count from class initialisation.
	 */
	private static long    initial  = -1;

	static {
		// levels: 0=trace, 1=debug, 2=info, 3=warn, 4=error, 5=fatal
		String level = System.getProperty("LOG_LEVEL", "1");
		if (!ObjectHelper.isVoid(level)) {
			// Either the digit or the level name is accepted, the name case-insensitively, so
			// "WARN", "warn" and "3" all give 3.
			if (level.equals(Integer.toString(0))|| level.equalsIgnoreCase("trace"))
				LOG_LEVEL = 0;
			else if (level.equals(Integer.toString(1))|| level.equalsIgnoreCase("debug"))
				LOG_LEVEL = 1;
			else if (level.equals(Integer.toString(2)) || level.equalsIgnoreCase("info"))
				LOG_LEVEL = 2;
			else if (level.equals(Integer.toString(3)) || level.equalsIgnoreCase("warn"))
				LOG_LEVEL = 3;
			else if (level.equals(Integer.toString(4))|| level.equalsIgnoreCase("error"))
				LOG_LEVEL = 4;
			else if (level.equals(Integer.toString(5))|| level.equalsIgnoreCase("fatal"))
				LOG_LEVEL = 5;
		}

		// If a lookup here throws, the stack trace is printed and the remaining flags keep their
		// field defaults.
		try {
			showDateTime = ObjectHelper.figureOutBoolean(System.getProperty("net.dramerio.mutil.log.DummyLogger.dateTime", "true"), true);
			showThreadName = ObjectHelper.figureOutBoolean(System.getProperty("net.dramerio.mutil.log.DummyLogger.showThreadName", "true"), true);
			useNanoTime = ObjectHelper.figureOutBoolean(System.getProperty("net.dramerio.mutil.log.DummyLogger.useNanoTime", "false"), false);
			useMicroTime = ObjectHelper.figureOutBoolean(System.getProperty("net.dramerio.mutil.log.DummyLogger.useMicroTime", "false"), false);
			
			if (useNanoTime || useMicroTime) {
				initial  = System.nanoTime();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private String classname;

	/**
	 * Class.toString() keeps the "class " or "interface " prefix, so the printed name looks like
	 * "class com.example.Foo".
	 */
	public DummyLogger(Class classname) {
		this(classname.toString());
	}

	public DummyLogger(String classname) {
		this.classname = classname;
	}

	public DummyLogger() {
		this("");
	}

	/**
	 * Each check is true when the configured level is at or below that level's number, so fatal
	 * (5) is enabled for every parsed level from 0 to 5.
	 */
	public boolean isTraceEnabled() {
		return (LOG_LEVEL <= 0) ? true : false;
	}

	public boolean isDebugEnabled() {
		return (LOG_LEVEL <= 1) ? true : false;
	}
	public boolean isErrorEnabled() {
		return (LOG_LEVEL <= 4) ? true : false;
	}
	public boolean isFatalEnabled() {
		return (LOG_LEVEL <= 5) ? true : false;
	}
	public boolean isInfoEnabled() {
		return (LOG_LEVEL <= 2) ? true : false;
	}
	public boolean isWarnEnabled() {
		return (LOG_LEVEL <= 3) ? true : false;
	}

	public void log(int type, Object message, String category, Throwable th, boolean generateEvent) {

		// Example: with LOG_LEVEL 2, a debug call (type 1) returns here, while a warn call (type
		// 3) goes on to print.
		if (type < LOG_LEVEL)
			return;

		// A type above 5 that passes the level check keeps this empty tag.
		String s = "";
		switch (type) {
			case 0:
				s = "[TRACE]";
				break;
			case 4:
				s = "[ERROR]";
				break;
			case 5:
				s = "[FATAL]";
				break;
			case 1:
				s = "[DEBUG]";
				break;
			case 2:
				s = "[INFO ]";
				break;
			case 3:
				s = "[WARN ]";
				break;
		}

		StringBuffer sb = new StringBuffer();
		if (showDateTime) {
			sb.append("[");
			sb.append(net.dramerio.mutil.DateUtil.toNiceDateString(new Date(), DATE_FORMAT));
			sb.append("] ");
		}
		
		// Nanoseconds win if both flags are set; microseconds use integer division, so 2,500,999
		// ns prints as 2500 us.
		if (useNanoTime) { sb.append("["); sb.append(System.nanoTime() - initial); sb.append(" ns] ");}
		else if (useMicroTime) { sb.append("["); sb.append((System.nanoTime() - initial)/1000); sb.append(" us] ");}
		
		sb.append(s);
		sb.append(' ');
		sb.append(classname);
		sb.append(" - ");
		sb.append(message);
		sb.append(" ");
		// A null category prints as empty, which leaves a trailing space after the message.
		sb.append((category == null) ? "" : category);

		System.out.println(sb.toString());
		// printStackTrace writes to standard error, so the trace can interleave differently with
		// the line printed on standard output.
		if (th != null) {
			th.printStackTrace();
		}
	}

	/**
	 * Change the classname for logging
	 * 
	 * @param cl
	 */
	public void setClassname(Class<?> cl) {
		setClassname(cl.toString());
	}

	public void setClassname(String cn) {
		this.classname = cn;
	}
}
